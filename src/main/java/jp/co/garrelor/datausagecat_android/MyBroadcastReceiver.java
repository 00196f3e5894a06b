/*
 * Reacts to system broadcasts. After boot it starts NetworkInterfaceService. After a clock or time
 * zone change it sends the app-defined ACTION_START_CHECK_NETWORK_USAGE broadcast.
 */
package jp.co.garrelor.datausagecat_android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * BroadcastReceiver
 */
public class MyBroadcastReceiver extends BroadcastReceiver {

    public static final String TAG = DataUsageCat_AndroidUtils.TAG;

    /* (非 Javadoc)
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String intentAction = intent.getAction();

        // A missing action is only logged, and any action other than the three handled ones is
        // ignored.
        if (intentAction == null) {
            Log.w(TAG, "can not receive action.");
        } else if (intentAction.equals(
                Intent.ACTION_BOOT_COMPLETED)) {
            // ブートの完了
            Intent serviceIntent = new Intent(context, NetworkInterfaceService.class);
            // Only the service class is named in the intent, so the service gets no extras from
            // here.
            context.startService(serviceIntent);

        } else if (intentAction.equals(
                Intent.ACTION_TIME_CHANGED)
                || intentAction.equals(
                        Intent.ACTION_TIMEZONE_CHANGED)) {
            // システムの時間の変更
            Intent newIntent = new Intent(DataUsageCat_AndroidUtils.ACTION_START_CHECK_NETWORK_USAGE);
            // Sent as an ordinary broadcast built from the action string alone; any receiver
            // registered for that action gets it.
            context.sendBroadcast(newIntent);
        }
    }

}
