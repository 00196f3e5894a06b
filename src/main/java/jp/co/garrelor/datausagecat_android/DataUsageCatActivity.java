/*
 * Runs the main screen: it starts NetworkInterfaceService, asks for a usage calculation by
 * broadcasting ACTION_CHECK_NETWORK_USAGE, and shows results in the meter fragment. Results arrive
 * as ACTION_NOTIFY_NETWORK_USAGE_TO_ACTIVITY broadcasts carrying a TrafficDataUsagePack under
 * EXTRA_USAGE_DATA; the receiver wraps each pack in a Message, and the handler stores it and
 * passes it to the fragment. The receiver is built in onCreate, registered in onResume and
 * unregistered in onPause, so updates reach the screen only while it is in the foreground. On
 * resume, a pack the service already holds is shown at once instead of waiting for a broadcast.
 */
package jp.co.garrelor.datausagecat_android;

import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import static jp.co.garrelor.datausagecat_android.DataUsageCat_AndroidUtils.ACTION_CHECK_NETWORK_USAGE;
import static jp.co.garrelor.datausagecat_android.DataUsageCat_AndroidUtils.ACTION_NOTIFY_NETWORK_USAGE_TO_ACTIVITY;
import static jp.co.garrelor.datausagecat_android.DataUsageCat_AndroidUtils.ACTION_START_CHECK_NETWORK_USAGE;
import static jp.co.garrelor.datausagecat_android.DataUsageCat_AndroidUtils.EXTRA_USAGE_DATA;

/**
 * メインアクティビティ
 */
public class DataUsageCatActivity extends AppCompatActivity {
    /**
     * ログ用タグ
     */
    public static final String TAG = DataUsageCat_AndroidUtils.TAG;

    /**
     * 利用状況更新時、ハンドラに送信するメッセージの識別ID
     */
    private static final int MESSAGE_ACTION_NOTIFY_NETWORK_USAGE_TO_ACTIVITY = 0;

    /**
     * 各画面ごとの識別タグ
     */
    private final String tagStrDispDataUsage = "DispDataUsage";
    private final String tagStrDetailNetworkUsage = "DetailNetworkUsage";
    private final String tagStrAboutThisApp = "AboutThisApp";

    /**
     * ブロードキャストレシーバ
     */
    private BroadcastReceiver mBroadcastReceiver;

    /**
     * 利用状況データを格納したインスタンス
     */
    private TrafficDataUsagePack mTrafficDataUsagePack;

    /**
     * 利用状況計算完了メッセージを受け取るハンドラ
     */
    final Handler mHandler = new DataUsageCatActivityHandler();

    /**
     * Runs on the thread the activity was constructed on. The pack in msg.obj is stored for every
     * message, even one whose what matches no case, and it is null when the broadcast carried no
     * extra.
     */
    class DataUsageCatActivityHandler extends Handler{
        @Override
        public void handleMessage(Message msg){
            Log.d(DataUsageCat_AndroidUtils.TAG, "msg.what = " + msg.what);

            mTrafficDataUsagePack = (TrafficDataUsagePack)msg.obj;

            switch(msg.what){
                // ネットワークインターフェイスの利用状況更新結果をメインアクティビティへ通知
                case MESSAGE_ACTION_NOTIFY_NETWORK_USAGE_TO_ACTIVITY:
                    Log.d(DataUsageCat_AndroidUtils.TAG, "MESSAGE_ACTION_NOTIFY_NETWORK_USAGE_TO_ACTIVITY");
                    updateFragmentContent(mTrafficDataUsagePack);
                    break;
            }
        }
    }

    /**
     * フラグメント表示を更新
     * @param newTrafficDataUsagePack 利用状況データ
     */
    private void updateFragmentContent(TrafficDataUsagePack newTrafficDataUsagePack) {
        // データ利用状況フラグメント取得
        FragmentManager fm = getFragmentManager();
        // The meter fragment is looked up by its container id; if the current layout has no
        // fragment there, the update is dropped.
        DispDataUsageFragment dispDataUsageFragment = (DispDataUsageFragment)fm.findFragmentById(R.id.layout_data_usage_cat);
        if(dispDataUsageFragment != null) {
            dispDataUsageFragment.updateFragmentContent(newTrafficDataUsagePack);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(DataUsageCat_AndroidUtils.TAG, "DataUsageCatActivity#onResume()");

        // ブロードキャストレシーバを登録
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_NOTIFY_NETWORK_USAGE_TO_ACTIVITY);
        // mBroadcastReceiver is set here because onCreate, which builds it, runs before onResume;
        // this registration must be matched by the unregister in onPause.
        registerReceiver(mBroadcastReceiver, intentFilter);

        // 利用状況データインスタンスを取得
        mTrafficDataUsagePack = NetworkInterfaceService.getTrafficDataUsagePack();
        // 保持データが無い場合、利用状況の計算を依頼する
        if (mTrafficDataUsagePack == null) {
            // ブロードキャスト発行
            Intent checkIntent = new Intent(ACTION_CHECK_NETWORK_USAGE);
            sendBroadcast(checkIntent);
            // 待機メッセージを表示
            Toast.makeText(this, R.string.please_wait_calculating, Toast.LENGTH_LONG).show();
        // 保持データが有る場合、利用状況を画面に表示する
        } else {
            updateFragmentContent(mTrafficDataUsagePack);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // ブロードキャストレシーバ登録解除
        unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_data_usage_cat);

        // ネットワークインターフェイスのトラフィックデータ利用状況監視サービスを起動
        Intent serviceIntent = new Intent(getApplicationContext(), NetworkInterfaceService.class);
        // Started through the application context so the service is not tied to this activity
        // instance; a repeated start on a later onCreate is delivered to the already running
        // service.
        getApplicationContext().startService(serviceIntent);

        // ブロードキャストレシーバの生成
        // 利用状況計算完了メッセージを受け取り、
        // ハンドラへ橋渡しする。
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String intentAction = intent.getAction();
                if(intentAction.equals(ACTION_NOTIFY_NETWORK_USAGE_TO_ACTIVITY)){
                    // 利用状況計算完了通知

                    // 送信された利用状況計算結果を格納したインスタンスを取得
                    TrafficDataUsagePack newTrafficDataUsagePack = (TrafficDataUsagePack)intent.getSerializableExtra(EXTRA_USAGE_DATA);
                    // ブロードキャストを受け取ったことをハンドラに通知する
                    // この際、識別IDと利用状況計算結果を格納したインスタンスを送信する
                    Message msg = new Message();
                    // The receiver does not touch the fragment itself; it hands the pack to
                    // mHandler, which stores it and updates the view.
                    msg.what = MESSAGE_ACTION_NOTIFY_NETWORK_USAGE_TO_ACTIVITY;
                    msg.obj = newTrafficDataUsagePack;
                    mHandler.sendMessage(msg);
                } else if(intentAction.equals(ACTION_START_CHECK_NETWORK_USAGE)) {
                    // 利用状況計算開始通知
                    // 特に処理が無い
                }
            }
        } ;

        // 利用状況計算開始を促す通知を発行
        Intent intent = new Intent( ACTION_CHECK_NETWORK_USAGE ) ;
        // Sent once per creation, before onResume registers the receiver; onResume also reads the
        // pack the service already holds, so a result can be shown even if no notify broadcast is
        // received.
        sendBroadcast( intent );
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.data_usage_cat, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // 押されたItemのidを取得
        int id = item.getItemId();

        // Settings and about each open their own activity through an explicit intent; returning
        // true marks the item handled, while unknown ids defer to the superclass.
        switch (id) {
            // 設定ボタン処理(設定アクティビティを開く)
            case R.id.action_settings:
                Intent newIntent = new Intent(getApplicationContext(), DataUsageCatPreferenceActivity.class);
                startActivity(newIntent);
                break;

            case R.id.action_about_this_app:
                newIntent = new Intent(getApplicationContext(), AboutThisAppActivity.class);
                startActivity(newIntent);
                break;

            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

}
