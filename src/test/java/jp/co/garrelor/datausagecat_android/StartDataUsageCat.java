package jp.co.garrelor.datausagecat_android;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the app under Robolectric, its host, and prints what the main screen shows. It does the
 * device's part only: the traffic counters, the launcher's intent, the service that the activity
 * asked for, its alarm and the passing second. Left out of the normal test run; run as
 * mvn -q test -Dtest=StartDataUsageCat -Dmobile.sent=N -Dmobile.received=N -Dtotal.sent=N -Dtotal.received=N
 */
@RunWith(RobolectricTestRunner.class)
public class StartDataUsageCat {

    /** Sets the device's traffic counters: mobile and all interfaces, sent and received. */
    static void counters(int mobileSent, int mobileReceived, int totalSent, int totalReceived) {
        // The parameters are ints, so no counter can be set above 2147483647 bytes, about 2.1 GB.
        ShadowTrafficStats.setMobileTxBytes(mobileSent);
        ShadowTrafficStats.setMobileRxBytes(mobileReceived);
        ShadowTrafficStats.setTotalTxBytes(totalSent);
        ShadowTrafficStats.setTotalRxBytes(totalReceived);
    }

    /** Launches the main screen in a new process and creates the service that it started. */
    static ActivityController<DataUsageCatActivity> launch() {
        // Clearing the service's static totals makes the launch look like a new process; otherwise
        // totals from an earlier test stay.
        ReflectionHelpers.setStaticField(NetworkInterfaceService.class, "sTrafficDataUsagePack", null);
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<DataUsageCatActivity> activity =
                Robolectric.buildActivity(DataUsageCatActivity.class, launcher).setup();
        // Robolectric only records the start request, so the service that the activity asked for
        // is created here.
        startService(shadowOf(app).getNextStartedService());
        return activity;
    }

    static ServiceController<NetworkInterfaceService> startService(Intent intent) {
        ServiceController<NetworkInterfaceService> service =
                Robolectric.buildService(NetworkInterfaceService.class, intent).create().startCommand(0, 1);
        // The service's posted work, such as scheduling its alarm, runs only when the looper is
        // idled.
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    /** Fires the service's hourly alarm and lets the screen's one-second label update run. */
    static void check() {
        AlarmManager alarmManager = (AlarmManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ALARM_SERVICE);
        // This needs a started service: with no alarm scheduled, the peek gives null.
        shadowOf(alarmManager).fireAlarm(shadowOf(alarmManager).peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void start() {
        // Unset properties count as 0; a value that is not a number or is above the int range
        // makes parseInt throw.
        counters(Integer.parseInt(System.getProperty("mobile.sent", "0")),
                Integer.parseInt(System.getProperty("mobile.received", "0")),
                Integer.parseInt(System.getProperty("total.sent", "0")),
                Integer.parseInt(System.getProperty("total.received", "0")));
        DataUsageCatActivity activity = launch().get();
        // The toast is read before check, which may show a later one.
        String toast = ShadowToast.getTextOfLatestToast();
        check();

        ImageButton state = activity.findViewById(R.id.image_state);
        System.out.println("toast:   " + toast);
        System.out.println("summary: " + ((TextView) activity.findViewById(R.id.text_usage_summary)).getText()
                + " " + ((Button) activity.findViewById(R.id.button_usage_summary)).getText());
        System.out.println("status:  " + activity.getResources().getResourceEntryName(
                shadowOf(state.getDrawable()).getCreatedFromResId()));
    }
}
