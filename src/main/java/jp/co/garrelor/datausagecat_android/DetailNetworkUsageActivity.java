/*
 * Hosts the detail fragment and, on each resume, pushes it the pack currently held by
 * NetworkInterfaceService, so returning to this screen shows the latest stored figures without
 * waiting for a broadcast.
 */
package jp.co.garrelor.datausagecat_android;

import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

/**
 * 詳細なネットワークインターフェイス利用状況アクティビティ
 */
public class DetailNetworkUsageActivity extends AppCompatActivity {
    /**
     * ログ用タグ
     */
    public static final String TAG = DataUsageCat_AndroidUtils.TAG;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_detail_network_usage);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(DataUsageCat_AndroidUtils.TAG, "DetailNetworkUsageActivity#onResume()");

        updateFragmentContent(NetworkInterfaceService.getTrafficDataUsagePack());
    }

    private void updateFragmentContent(TrafficDataUsagePack newTrafficDataUsagePack) {
        FragmentManager fm = getFragmentManager();
        // 詳細トラフィック利用状況フラグメント取得
        DetailNetworkUsageFragment detailNetworkUsageFragment = (DetailNetworkUsageFragment) fm.findFragmentById(R.id.detail_network_usage_fragment);
        // If the layout has no fragment under detail_network_usage_fragment, the update is
        // skipped; a null pack is passed on unchanged, and the fragment then leaves its text as it
        // was.
        if(detailNetworkUsageFragment != null) {
            detailNetworkUsageFragment.updateFragmentContent(newTrafficDataUsagePack);
        }
    }
}
