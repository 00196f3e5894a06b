/*
 * Drives NetworkInterfaceService under Robolectric through the StartDataUsageCat helpers: counters
 * sets fake TrafficStats values and check fires the service's next scheduled alarm. The tests then
 * read the results from the service's static usage pack, the current_usage and day_network_usage
 * tables, the notification, toasts and alarms. Each test instance opens its own database handle,
 * which is closed after each test. setStored writes straight into current_usage to fake a reboot
 * or a change of month.
 */
package jp.co.garrelor.datausagecat_android;

import static jp.co.garrelor.datausagecat_android.StartDataUsageCat.check;
import static jp.co.garrelor.datausagecat_android.StartDataUsageCat.counters;
import static jp.co.garrelor.datausagecat_android.StartDataUsageCat.startService;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.util.Calendar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NetworkInterfaceServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new instance for every test, so each test opens its own writable handle on the
     * app's database.
     */
    private final SQLiteDatabase db = new DataUsageCatDatabaseHelper(app).getWritableDatabase();

    @After
    public void closeDatabase() {
        db.close();
    }

    /**
     * Creates the service and runs one start command, which leaves the alarm that check then
     * fires.
     */
    private ServiceController<NetworkInterfaceService> start() {
        return startService(new Intent(app, NetworkInterfaceService.class));
    }

    /** Mobile and Wi-Fi sent: only the sent counters move in these runs. */
    private static void sent(int mobile, int total) {
        // Received counters are held at zero, so Wi-Fi sent is total minus mobile: sent(30, 50)
        // gives 30 mobile and 20 Wi-Fi bytes.
        counters(mobile, 0, total, 0);
        check();
    }

    private static String totals() {
        // Reads the running totals from the service's static pack, not from the database, as
        // mobile sent then Wi-Fi sent.
        TrafficDataUsagePack pack = NetworkInterfaceService.getTrafficDataUsagePack();
        return pack.getWwanSent() + "/" + pack.getWifiSent();
    }

    /**
     * Flattens a query into text: each column value followed by a space, each row closed by '|',
     * in cursor order.
     */
    private String rows(String sql) {
        StringBuilder text = new StringBuilder();
        Cursor cursor = db.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                text.append(cursor.getString(i)).append(' ');
            }
            text.append('|');
        }
        cursor.close();
        return text.toString();
    }

    private void setStored(String column, long value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        // There is no where clause, so the value goes into every current_usage row, both the
        // current row and the offset row.
        db.update("current_usage", values, null, null);
    }

    @Test
    public void checksStoreTheSnapshotThenAddEachDeltaAcrossAReboot() {
        start();
        counters(200, 100, 300, 150);
        // The first check only records a snapshot: Wi-Fi is total minus mobile, 300 - 200 = 100
        // sent and 150 - 100 = 50 received, in both rows.
        check();
        String columns = "select index_name, wifi_sent, wifi_received, wwan_sent, wwan_received from ";
        assertEquals("index_name_current 100 50 200 100 |index_name_offset 100 50 200 100 |",
                rows(columns + "current_usage order by index_name"));

        counters(250, 130, 400, 200);
        // Both rows move to the new snapshot, and the day table gets the difference: Wi-Fi 50 and
        // 20, mobile 50 and 30.
        check();
        assertEquals("index_name_current 150 70 250 130 |index_name_offset 150 70 250 130 |",
                rows(columns + "current_usage order by index_name"));
        assertEquals("50 20 50 30 |", rows("select wifi_sent, wifi_received, wwan_sent, wwan_received from day_network_usage"));

        // the counters restart at a reboot: the uptime stored before it is longer than now
        setStored("last_boot_time", Long.MAX_VALUE);
        // After the reboot the whole new reading counts as usage: mobile 250 + 30 = 280, Wi-Fi 150
        // + (50 - 30) = 170.
        sent(30, 50);
        assertEquals("280/170", totals());
        // Later checks add only the change since the post-reboot reading, +10 each for 290/180,
        // and a reading that has not changed adds nothing.
        sent(40, 70);
        assertEquals("290/180", totals());
        sent(40, 70);
        assertEquals("290/180", totals());
    }

    @Test
    public void newMonthStartsOverOnlyWhenTheSettingSaysSo() {
        start();
        sent(200, 300);
        // Two checks bring the totals to mobile 250 and Wi-Fi 150, with 50 mobile bytes in the day
        // table.
        sent(250, 400);
        // A month number other than the current one, with December wrapping to 0, so the stored
        // save time falls in another month.
        int otherMonth = (Calendar.getInstance().get(Calendar.MONTH) + 1) % 12;

        setStored("last_save_time", otherMonth);
        // With the reset setting off, the totals keep growing by the delta to 260/160, and the day
        // table gains a second row holding the 10-byte delta.
        sent(260, 420);
        assertEquals("260/160", totals());
        assertEquals("50 |10 |", rows("select wwan_sent from day_network_usage"));

        // commit writes synchronously, so the next check already sees the setting.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("key_reset_to_month", true).commit();
        setStored("last_save_time", otherMonth);
        // With the setting on, the change of month clears the totals and the earlier day rows, so
        // only this check's 10-byte deltas remain.
        sent(270, 440);
        assertEquals("10/10", totals());
        assertEquals("10 |", rows("select wwan_sent from day_network_usage"));
    }

    @Test
    public void notificationShowsTheTotalsAndStopIsToldInAToast() {
        ServiceController<NetworkInterfaceService> service = start();
        // Wi-Fi is 0.6 GB sent plus 0.4 GB received and mobile is 1.0 plus 0.5; the text shows
        // each sum in units of 10^9 bytes with one decimal.
        counters(1000000000, 500000000, 1600000000, 900000000);
        check();

        Notification notification = shadowOf((NotificationManager) app.getSystemService(
                Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("wifi = 1.0 GB wwan = 1.5 GB", shadowOf(notification).getContentText().toString());
        // Tapping the notification is expected to open the main screen.
        assertEquals(DataUsageCatActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // Destroying the service is expected to raise the stopped toast.
        service.destroy();
        assertEquals(app.getString(R.string.remote_service_stopped), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void receiverStartsTheServiceAtBootRearmsTheAlarmAtATimeChangeAndIgnoresNoAction() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Running the main looper delivers the queued broadcast, so the receiver's service start
        // gets recorded.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(NetworkInterfaceService.class.getName(), started.getComponent().getClassName());

        startService(started);
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Cancels the service's alarm so the check below passes only if the time-change broadcast
        // schedules a new one.
        alarmManager.cancel(shadowOf(alarmManager).peekNextScheduledAlarm().operation);
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(shadowOf(alarmManager).peekNextScheduledAlarm());

        // Clears the recorded broadcasts so any broadcast the receiver sends next would show up.
        shadowOf(app).clearBroadcastIntents();
        // Calls the first receiver registered for boot completed directly, with an intent that has
        // no action; it should start no service and send no broadcast.
        shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_BOOT_COMPLETED)).get(0)
                .onReceive(app, new Intent());
        assertNull(shadowOf(app).getNextStartedService());
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
    }
}
