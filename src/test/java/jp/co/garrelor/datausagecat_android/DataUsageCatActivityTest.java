package jp.co.garrelor.datausagecat_android;

import static jp.co.garrelor.datausagecat_android.StartDataUsageCat.check;
import static jp.co.garrelor.datausagecat_android.StartDataUsageCat.counters;
import static jp.co.garrelor.datausagecat_android.StartDataUsageCat.launch;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DataUsageCatActivityTest {

    @Test
    public void launchShowsTheServiceTotalsOnTheMeter() {
        counters(1000000000, 500000000, 1600000000, 900000000);
        DataUsageCatActivity activity = launch().get();
        assertEquals(activity.getString(R.string.please_wait_calculating), ShadowToast.getTextOfLatestToast());

        check();

        assertEquals(activity.getString(R.string.month_usage),
                ((TextView) activity.findViewById(R.id.text_usage_summary)).getText().toString());
        assertEquals("1.5 GB", ((TextView) activity.findViewById(R.id.button_usage_summary)).getText().toString());
        // 1.5 GB of the default 7 GB: -45 degrees at 0, +45 at the limit
        float needleAngle = ReflectionHelpers.getField(
                activity.findViewById(R.id.image_meter_needle).getAnimation(), "mToDegrees");
        assertEquals(-45F + 90F * 1.5F / 7F, needleAngle, 0.01F);
    }
}
