/*
 * Fills the about screen inside its host activity: it inflates the layout, turns on the action
 * bar's up button, shows the about message and, when the layout includes the ad container, starts
 * an ad whose pause, resume and destroy calls BaseFragment handles. Pressing up closes the whole
 * host activity rather than popping a fragment.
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

/**
 * アプリ概要フラグメント
 */
public class AboutThisAppFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_about_this_app, container, false);

        // ActionBar戻るボタンの押下を受け取る
        setHasOptionsMenu(true);

        // ActionBar戻るボタンを表示
        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // 概要メッセージを設定し、TextViewに表示
        TextView textViewAboutThisApp = (TextView) rootView.findViewById(R.id.textview_about_this_app);
        textViewAboutThisApp.setText(R.string.about_this_app_message);

        // AdMob広告表示処理
        RelativeLayout admoblayout = (RelativeLayout) rootView.findViewById(R.id.include_admob);
        // Layouts without the include_admob container skip the ad, which leaves mUtilAdMob null so
        // the base class lifecycle hooks do nothing.
        if(admoblayout != null) {
            mUtilAdMob = new UtilAdMob();
            mUtilAdMob.loadAdMobView(admoblayout);
        }

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the home (up) item is handled here and true reports it consumed; other items return
        // the superclass result.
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
