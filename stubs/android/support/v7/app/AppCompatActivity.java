package android.support.v7.app;

import android.app.ActionBar;
import android.app.Activity;

/**
 * Stand-in for Google's AppCompat AppCompatActivity, which no registry here serves: a plain
 * platform Activity whose support action bar is the platform action bar of its theme.
 */
public class AppCompatActivity extends Activity {
    public ActionBar getSupportActionBar() {
        // Returns the platform ActionBar; AppCompat returns its own support ActionBar type.
        return getActionBar();
    }
}
