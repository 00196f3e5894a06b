/*
 * Hosts the about screen: onCreate only inflates activity_about_this_app, whose layout supplies
 * all of the content, and the activity holds no state of its own.
 */
package jp.co.garrelor.datausagecat_android;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * アプリ概要アクティビティ
 */
public class AboutThisAppActivity extends AppCompatActivity {
    /**
     * ログ用タグ
     */
    public static final String TAG = DataUsageCat_AndroidUtils.TAG;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about_this_app);
    }
}
