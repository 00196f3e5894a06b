/*
 * Gives subclasses one shared ad helper whose view is resumed, paused and destroyed in step with
 * the fragment lifecycle; a subclass sets mUtilAdMob while creating its view, and the null checks
 * let fragments without an ad skip each step.
 */
package jp.co.garrelor.datausagecat_android;

import android.app.Fragment;

/**
 * 各フラグメントの基底クラス
 * ライフサイクルメソッドに応じた処理を実装
 *
 */
public class BaseFragment extends Fragment {
    UtilAdMob mUtilAdMob;

    @Override
    public void onResume() {
        super.onResume();

        // AdMob広告があれば再開させる
        if(mUtilAdMob != null && mUtilAdMob.adView != null) mUtilAdMob.adView.resume();
    }

    @Override
    public void onPause() {
        super.onPause();

        // AdMob広告があれば一時停止させる
        if(mUtilAdMob != null && mUtilAdMob.adView != null) mUtilAdMob.adView.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // AdMob広告があれば終了させる
        if(mUtilAdMob != null && mUtilAdMob.adView != null) mUtilAdMob.adView.destroy();
    }
}
