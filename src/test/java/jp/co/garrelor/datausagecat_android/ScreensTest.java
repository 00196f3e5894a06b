/*
 * Launches the main screen with fixed traffic counters and checks what it and the screens around
 * it show: the usage summary and the meter needle, the radio-button choices, the status image
 * against the limit set on the settings screen, the screen each tap or menu item starts, the
 * detail figures and the ad banner's lifecycle. Each test starts from a fresh launch. Most tests
 * fire the service's alarm with check before reading any label, because the figures come from the
 * service's totals.
 */
package jp.co.garrelor.datausagecat_android;

import static jp.co.garrelor.datausagecat_android.StartDataUsageCat.check;
import static jp.co.garrelor.datausagecat_android.StartDataUsageCat.counters;
import static jp.co.garrelor.datausagecat_android.StartDataUsageCat.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * Kept so the banner test can drive pause, resume and destroy.
     */
    private ActivityController<DataUsageCatActivity> controller;
    private DataUsageCatActivity main;

    /** Mobile 1.0 GB sent and 0.5 GB received, Wi-Fi 0.6 GB sent and 0.4 GB received. */
    @Before
    public void launchWithUsage() {
        counters(1000000000, 500000000, 1600000000, 900000000);
        // launch clears the service's static totals first, so the service starts from this test's
        // counters.
        controller = launch();
        main = controller.get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String summary() {
        // Joins the label and the button text with one space, for example the month usage label
        // then "1.5 GB".
        return text(main, R.id.text_usage_summary) + " " + text(main, R.id.button_usage_summary);
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        // Idles one second of main-looper time so the screen's once-a-second label refresh runs
        // after the click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private String nextStarted() {
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void launchShowsTheServiceTotalsOnTheMeter() {
        // Before any alarm has fired, the launch is expected to show the please-wait toast.
        assertEquals(main.getString(R.string.please_wait_calculating), ShadowToast.getTextOfLatestToast());

        check();

        // Month usage is the mobile total, 1.0 + 0.5 = 1.5 GB; the 1.0 GB of Wi-Fi does not count.
        assertEquals(main.getString(R.string.month_usage) + " 1.5 GB", summary());
        // 1.5 GB of the default 7 GB: -45 degrees at 0, +45 at the limit
        float needleAngle = ReflectionHelpers.getField(
                main.findViewById(R.id.image_meter_needle).getAnimation(), "mToDegrees");
        // -45 + 90 * 1.5 / 7 is about -25.71 degrees, compared within 0.01.
        assertEquals(-45F + 90F * 1.5F / 7F, needleAngle, 0.01F);
    }

    @Test
    public void summaryFollowsTheCheckedRadioButton() {
        check();
        click(R.id.radiobutton_month_remain);
        // Remaining is the 7 GB default limit minus the 1.5 GB used, which is 5.5 GB; the saved
        // figure, 1.0 GB, equals the Wi-Fi total of 0.6 + 0.4.
        assertEquals(main.getString(R.string.month_remain) + " 5.5 GB", summary());
        click(R.id.radiobutton_month_save);
        assertEquals(main.getString(R.string.month_save) + " 1.0 GB", summary());

        // A 1 GB limit is below the 1.5 GB used, so remaining shows 0.0 GB rather than -0.5; the
        // one-second idle after the click refreshes it, with no alarm fired.
        setLimitInSettings("1");
        click(R.id.radiobutton_month_remain);
        assertEquals(main.getString(R.string.month_remain) + " 0.0 GB", summary());
    }

    private void setLimitInSettings(String limit) {
        // Builds the settings screen each time; setting the text through its EditTextPreference
        // stores the limit in shared preferences, where the main screen picks it up.
        DataUsageCatPreferenceActivity settings =
                Robolectric.buildActivity(DataUsageCatPreferenceActivity.class).setup().get();
        // The month-reset checkbox is expected to start unchecked.
        assertFalse(((CheckBoxPreference) settings.findPreference("key_reset_to_month")).isChecked());
        ((EditTextPreference) settings.findPreference("key_limit_usage_value")).setText(limit);
    }

    @Test
    public void statusImageShowsEachQuarterOfTheLimitFromTheSettings() {
        // Limits in GB against 1.5 GB used: 5 is 30% used (fine), 6 is exactly 25% (good), 2 is
        // exactly 75% (caution) and 1.9 is about 79% (dangerous), so both sides of each quarter
        // boundary are covered.
        String[][] limitAndImage = {{"5", "duc_state_fine"}, {"6", "duc_state_good"},
                {"2", "duc_caution"}, {"1.9", "duc_state_dangerous"}};
        for (String[] expected : limitAndImage) {
            setLimitInSettings(expected[0]);
            check();
            ImageButton state = main.findViewById(R.id.image_state);
            // The limit serves as the failure message, so a failure names the row that broke.
            assertEquals(expected[0], expected[1],
                    main.getResources().getResourceEntryName(shadowOf(state.getDrawable()).getCreatedFromResId()));
        }
    }

    @Test
    public void tapsAndMenuOpenTheirScreens() {
        // No alarm is needed here: the taps only start activities, which the shadow records in
        // order.
        main.findViewById(R.id.image_state).performClick();
        assertEquals(DetailNetworkUsageActivity.class.getName(), nextStarted());
        main.findViewById(R.id.button_usage_summary).performClick();
        // The summary button opens the system's data usage settings screen.
        assertEquals("com.android.settings.Settings$DataUsageSummaryActivity", nextStarted());

        shadowOf(main).clickMenuItem(R.id.action_settings);
        assertEquals(DataUsageCatPreferenceActivity.class.getName(), nextStarted());
        shadowOf(main).clickMenuItem(R.id.action_about_this_app);
        assertEquals(AboutThisAppActivity.class.getName(), nextStarted());
    }

    @Test
    public void detailShowsGigabytesAndItsBackArrowCloses() {
        check();
        DetailNetworkUsageActivity detail = Robolectric.buildActivity(DetailNetworkUsageActivity.class).setup().get();
        // Detail shows each direction on its own with one decimal: Wi-Fi 0.6 and 0.4 GB, mobile
        // 1.0 and 0.5 GB.
        assertEquals("0.6 GB 0.4 GB 1.0 GB 0.5 GB", text(detail, R.id.textview_send_wifi) + " "
                + text(detail, R.id.textview_received_wifi) + " " + text(detail, R.id.textview_send_wwan)
                + " " + text(detail, R.id.textview_received_wwan));
        // A non-null background means loadAd ran, because AdView.loadAd is what sets it.
        assertNotNull(detail.findViewById(R.id.admobView).getBackground());

        // The action bar's home arrow is expected to finish the activity.
        shadowOf(detail).clickMenuItem(android.R.id.home);
        assertTrue(detail.isFinishing());
    }

    @Test
    public void aboutShowsItsMessageAndItsBackArrowCloses() {
        AboutThisAppActivity about = Robolectric.buildActivity(AboutThisAppActivity.class).setup().get();
        assertEquals(about.getString(R.string.about_this_app_message), text(about, R.id.textview_about_this_app));
        assertNotNull(about.findViewById(R.id.admobView).getBackground());

        shadowOf(about).clickMenuItem(android.R.id.home);
        assertTrue(about.isFinishing());
    }

    @Test
    public void bannerFollowsTheFragmentLifecycle() {
        View ad = main.findViewById(R.id.admobView);
        // AdView maps resume to VISIBLE, pause to INVISIBLE and destroy to GONE, so its visibility
        // shows which of those the screen called last.
        assertNotNull(ad.getBackground());
        assertEquals(View.VISIBLE, ad.getVisibility());
        controller.pause();
        assertEquals(View.INVISIBLE, ad.getVisibility());
        controller.resume();
        assertEquals(View.VISIBLE, ad.getVisibility());
        // Destroy is reached through pause and stop in lifecycle order; GONE shows the screen
        // passed destroy on to the banner.
        controller.pause().stop().destroy();
        assertEquals(View.GONE, ad.getVisibility());
    }
}
