/*
 * Shows a settings screen built from the preferences XML resource; PreferenceActivity draws and
 * stores the entries, so the class adds no logic.
 */
package jp.co.garrelor.datausagecat_android;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * 設定アクティビティ
 * 月間通信上限値と月替わりのリセットを既定のSharedPreferencesに保存する
 */
public class DataUsageCatPreferenceActivity extends PreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.preferences);
    }
}
