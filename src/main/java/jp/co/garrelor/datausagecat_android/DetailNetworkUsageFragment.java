/*
 * Shows the detail view of Wi-Fi and mobile sent and received totals, each in gigabytes to one
 * decimal place. The pack comes from NetworkInterfaceService when the view is created and is
 * replaced by updateFragmentContent, which the host activity calls on resume; rendering reads the
 * stored root view and does nothing while either the pack or the root is null. Up in the action
 * bar finishes the host activity, and any ad is handled by BaseFragment.
 */
package jp.co.garrelor.datausagecat_android;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.math.BigDecimal;

/**
 * 詳細な通信状況を表示する画面
 */
public class DetailNetworkUsageFragment extends BaseFragment {
    /**
     * ログ用タグ
     */
    public static final String TAG = DataUsageCat_AndroidUtils.TAG;

    /**
     * ルートView
     */
    private View mRootView;

    /**
     * トラフィックデータ利用状況管理インスタンス
     */
    private TrafficDataUsagePack mTrafficDataUsagePack;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // inflate fragment_detail_network_usage.xml
        final View rootView = inflater.inflate(R.layout.fragment_detail_network_usage, container, false);

        // ActionBar戻るボタンの押下を受け取る
        setHasOptionsMenu(true);

        // ActionBar戻るボタンを表示
        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // 通信情報を保持したインスタンス取得
        mTrafficDataUsagePack = NetworkInterfaceService.getTrafficDataUsagePack();

        // 通信情報を表す各Viewに反映
        updateFragmentView(rootView);

        // AdMob広告表示処理
        RelativeLayout admoblayout = (RelativeLayout) rootView.findViewById(R.id.include_admob);
        if(admoblayout != null) {
            mUtilAdMob = new UtilAdMob();
            mUtilAdMob.loadAdMobView(admoblayout);
        }

        // Later renders from updateFragmentContent and onResume depend on this stored root.
        mRootView = rootView;
        return rootView;
    }

    public void updateFragmentContent(TrafficDataUsagePack newTrafficDataUsagePack) {
        // 新しいデータを設定し、Viewを更新する
        mTrafficDataUsagePack = newTrafficDataUsagePack;
        // If called before the view exists, this only stores the pack, since rendering is skipped
        // while mRootView is null.
        updateFragmentView(mRootView);
    }

    private void updateFragmentView(View rootView) {
        setViewTextByUsageResult(mRootView);
    }

    /**
     * 各Viewに文字列を設定し、データ量の状態を表す
     * @param rootView ルートView
     */
    private void setViewTextByUsageResult(View rootView) {
        // With either value null nothing is written, so the text views keep their layout text or
        // earlier text.
        if(mTrafficDataUsagePack != null && rootView != null) {
            // 各計測した通信データ量表記値を取得
            long wifiSent = mTrafficDataUsagePack.getWifiSent();
            long wifiReceived = mTrafficDataUsagePack.getWifiReceived();
            long wwanSent = mTrafficDataUsagePack.getWwanSent();
            long wwanReceived = mTrafficDataUsagePack.getWwanReceived();

            // 計算誤差をなくすためにBigDecimalへ変換
            BigDecimal biWifiSent = new BigDecimal(String.valueOf(DataUsageCat_AndroidUtils.calcByteDataValueToFloat(wifiSent)));
            BigDecimal biWifiReceived = new BigDecimal(String.valueOf(DataUsageCat_AndroidUtils.calcByteDataValueToFloat(wifiReceived)));
            BigDecimal biWwanSent = new BigDecimal(String.valueOf(DataUsageCat_AndroidUtils.calcByteDataValueToFloat(wwanSent)));
            BigDecimal biWwanReceived = new BigDecimal(String.valueOf(DataUsageCat_AndroidUtils.calcByteDataValueToFloat(wwanReceived)));

            // 表示文字列にセットし、BigDecimalでフォーマット指定して四捨五入
            // 小数点第1位に丸める
            String strWifiSent =  biWifiSent.setScale(1, BigDecimal.ROUND_HALF_UP) + " GB";
            String strWifiReceived =  biWifiReceived.setScale(1, BigDecimal.ROUND_HALF_UP) + " GB";
            String strWwanSent = biWwanSent.setScale(1, BigDecimal.ROUND_HALF_UP) + " GB";
            String strWwanReceived = biWwanReceived.setScale(1, BigDecimal.ROUND_HALF_UP) + " GB";

            // 文字列を各テキストビューにセットする
            TextView tvWifiSent = (TextView)rootView.findViewById(R.id.textview_send_wifi);
            tvWifiSent.setText(strWifiSent);
            TextView tvWifiReceived = (TextView)rootView.findViewById(R.id.textview_received_wifi);
            tvWifiReceived.setText(strWifiReceived);
            TextView tvWwanSent = (TextView)rootView.findViewById(R.id.textview_send_wwan);
            tvWwanSent.setText(strWwanSent);
            TextView tvWwanReceived = (TextView)rootView.findViewById(R.id.textview_received_wwan);
            tvWwanReceived.setText(strWwanReceived);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on each resume, so the views are refreshed from the held pack once the root view
        // has been stored.
        updateFragmentView(mRootView);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Up finishes the host activity and returns true as handled; other items are left to the
        // superclass.
        switch (id) {
            case android.R.id.home:
                // 戻るボタン処理
                getActivity().finish();
                break;

            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }
}
