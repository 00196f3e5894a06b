/*
 * Shows data usage as a rotating meter needle, a status image and a summary button whose text
 * depends on the checked radio button. A caller passes a TrafficDataUsagePack to
 * updateFragmentContent. updateFragmentView then moves the needle at once and posts a message that
 * comes back through the handler one second later to refresh the label and status image. Changing
 * the radio button takes the same delayed route without moving the needle. The usage limit used
 * for scaling is read from the default shared preferences on every use, with 7 when unset.
 */
package jp.co.garrelor.datausagecat_android;

import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.math.BigDecimal;

public class DispDataUsageFragment extends BaseFragment {

    /**
     * Half of the needle sweep in degrees: the needle runs from -45 (OFFSET_START_ANGLE, no usage)
     * to +45 (usage at the limit).
     */
    static final float ADJUST_ANGLE = 45F;
    static final float OFFSET_START_ANGLE = ADJUST_ANGLE * -1F;
    /**
     * Used both as the delay before the label refresh message and as the duration of the needle
     * sweep.
     */
    static final int TIME_DELAY_1SECOND = 1000;

    /**
     * Message codes for mHandler: the first refreshes the label and status image, the second
     * redraws the needle from the current pack.
     */
    private static final int MESSAGE_START_STATUS_ANIMATION = 0;
    private static final int MESSAGE_SET_NEEDLE_POTISION = 1;

    private View mRootView;
    private RadioGroup mRadioGroup;
    private ImageButton mUsageStatusImage;
    private ImageView mMeterNeedleImageView;
    /**
     * Last animation started on the needle; onDestroyView uses it being non-null to decide whether
     * to snap the needle back.
     */
    private RotateAnimation mMeterNeedleRotateAnimation;
    /**
     * Clamped end angle of the last usage-based sweep; onDestroyView starts its reset from here.
     */
    private float mAngleValue = 0F;
    private Button mButtonUsageSummary;
    /**
     * Latest usage data; until updateFragmentContent sets it, every view update returns without
     * doing anything.
     */
    private TrafficDataUsagePack mTrafficDataUsagePack;
    private SharedPreferences mSharedPreferences;

    public static final String TAG = DataUsageCat_AndroidUtils.TAG;

    /**
     * Message 受信用 Handler
     */
    final Handler mHandler = new DispDataUsageFragmentHandler();

    /**
     * The no-argument Handler constructor binds to the looper of the thread that creates the
     * fragment, so the delayed messages run their view work on that thread.
     */
    class DispDataUsageFragmentHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "msg.what = " + msg.what);
            switch (msg.what) {
            case MESSAGE_START_STATUS_ANIMATION:
                Log.d(TAG, "MESSAGE_START_STATUS_ANIMATION");
                // Second half of the delayed refresh: with isTriggerMessage true the label is
                // updated and no further message is posted, so the cycle ends here.
                updateFragmentView(mRootView, false, true);
                break;
            case MESSAGE_SET_NEEDLE_POTISION:
                Log.d(TAG, "MESSAGE_SET_NEEDLE_POTISION");
                // Without a pack there is nothing to draw, so the message is dropped.
                if (mTrafficDataUsagePack != null) {
                    // 計測データの計算
                    final long wwanSent = mTrafficDataUsagePack.getWwanSent();
                    final long wwanReceived = mTrafficDataUsagePack.getWwanReceived();
                    // The needle reflects only cellular (wwan) traffic; Wi-Fi traffic is left out.
                    final float usageValue = DataUsageCat_AndroidUtils.calcByteDataValueToFloat(
                            wwanSent + wwanReceived);
                    setNeedlePosition(usageValue);
                }
                break;
            default:
                break;
            }
        }
    }

    /**
     * Opens DetailNetworkUsageActivity when the status image is tapped.
     */
    View.OnClickListener mActionDetailNetworkUsageListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), DetailNetworkUsageActivity.class);
            startActivity(intent);
        }
    };

    View.OnClickListener mActionShowChartListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            final Intent intent = new Intent();
            // Names the platform Settings data usage screen explicitly; startActivity throws
            // ActivityNotFoundException on a device without that activity.
            intent.setComponent(new ComponentName(
                    "com.android.settings",
                    "com.android.settings.Settings$DataUsageSummaryActivity"));
            startActivity(intent);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Loaded before any view update, since every update reads the usage limit from these
        // preferences.
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(
                R.layout.fragment_disp_data_usage, container, false);
        mRootView = rootView;

        mRadioGroup = (RadioGroup)mRootView.findViewById(R.id.radiogroup_selected_radio);
        loadUsageStatusImage();

        // Load Usage Summary
        loadButtonUsageSummary();

        mMeterNeedleImageView = (ImageView)mRootView.findViewById(R.id.image_meter_needle);

        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A new selection only changes which value the label shows, so the needle is left
                // alone and the label follows after the one-second delay.
                updateFragmentView(mRootView, false, false);
            }
        });

        // The ad area is optional in the layout; without it no UtilAdMob is created.
        RelativeLayout admoblayout = (RelativeLayout)mRootView.findViewById(R.id.include_admob);
        if (admoblayout != null) {
            mUtilAdMob = new UtilAdMob();
            mUtilAdMob.loadAdMobView(admoblayout);
        }

        // The views are not laid out yet at this point, so startAnimationMeterNeedle normally
        // finds a zero size and returns without animating.
        resetMeterNeedleAngle();

        return rootView;
    }

    private void loadButtonUsageSummary() {
        mButtonUsageSummary = (Button)mRootView.findViewById(R.id.button_usage_summary);
        mButtonUsageSummary.setOnClickListener(null);
        mButtonUsageSummary.setOnClickListener(mActionShowChartListener);
    }

    private void loadUsageStatusImage() {
        mUsageStatusImage = (ImageButton)mRootView.findViewById(R.id.image_state);
        mUsageStatusImage.setOnClickListener(null);
        mUsageStatusImage.setOnClickListener(mActionDetailNetworkUsageListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Snaps the needle from its last usage angle back to the start angle with a zero-length
        // animation that fillAfter holds in place.
        if (mMeterNeedleRotateAnimation != null) {
            mMeterNeedleRotateAnimation = new RotateAnimation(
                    mAngleValue,
                    OFFSET_START_ANGLE,
                    mMeterNeedleImageView.getWidth() / 2,
                    mMeterNeedleImageView.getHeight());
            mMeterNeedleRotateAnimation.setDuration(0);
            mMeterNeedleRotateAnimation.setFillAfter(true);
            mMeterNeedleImageView.startAnimation(mMeterNeedleRotateAnimation);
        }
    }

    /**
     * コンテンツ更新
     * @param newPack
     */
    public void updateFragmentContent(TrafficDataUsagePack newPack) {
        mTrafficDataUsagePack = newPack;
        // New data moves the needle now; the label and status image follow one second later.
        updateFragmentView(mRootView, true, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Repeats the refresh for the stored pack; before the first pack arrives this does
        // nothing.
        updateFragmentView(mRootView, true, false);
    }

    @Override
    public void onPause() {
        super.onPause();
    }
    /**
     * コンテンツ更新
     * @param rootView
     * @param updateNeedle
     * @param isTriggerMessage
     */
    private void updateFragmentView(View rootView, boolean updateNeedle, boolean isTriggerMessage) {
        // rootView is null before onCreateView, and without a pack there is nothing to show.
        if (rootView != null
                && mTrafficDataUsagePack != null) {

            // 計測データの計算
            final long wifiSent = mTrafficDataUsagePack.getWifiSent();
            final long wifiReceived = mTrafficDataUsagePack.getWifiReceived();
            final long wwanSent = mTrafficDataUsagePack.getWwanSent();
            final long wwanReceived = mTrafficDataUsagePack.getWwanReceived();

            float usermax = Float.valueOf(
                    mSharedPreferences.getString(DataUsageCat_AndroidUtils.PREF_KEY_LIMIT_USAGE_VALUE, "7"));
            // Wi-Fi bytes are shown as the saved amount and cellular bytes as the used amount.
            final float savingUsageValue = DataUsageCat_AndroidUtils.calcByteDataValueToFloat(
                    wifiSent + wifiReceived);
            final float usageValue = DataUsageCat_AndroidUtils.calcByteDataValueToFloat(
                    wwanSent + wwanReceived);

            // 指針の設定
            if (updateNeedle) {
                setNeedlePosition(usageValue);
            }

            // メーターの周辺のラベル設定
            if (isTriggerMessage) {
                setCurrentMonthValueLabel(usermax, savingUsageValue, usageValue);
            } else {
                // Start Animation Status
                if (mHandler != null) {
                    mHandler.sendEmptyMessageDelayed(MESSAGE_START_STATUS_ANIMATION, TIME_DELAY_1SECOND);
                }
            }
        }
    }

    /**
     * 指針の設定
     * @param usageValue
     */
    private void setNeedlePosition(float usageValue) {
        // Both calls start an animation from OFFSET_START_ANGLE, and the second replaces the first
        // on the view. The needle therefore sweeps from -45 degrees to the usage angle over one
        // second.
        resetMeterNeedleAngle();
        updateMeterNeedleAngle(usageValue);
    }

    /**
     * 指針のリセット
     */
    private void resetMeterNeedleAngle() {
        startAnimationMeterNeedle(OFFSET_START_ANGLE, 0);
    }

    /**
     * 指針の向き
     * @param dataUsage
     */
    private void updateMeterNeedleAngle(float dataUsage) {

        float usermax = Float.valueOf(
                mSharedPreferences.getString(DataUsageCat_AndroidUtils.PREF_KEY_LIMIT_USAGE_VALUE, "7"));
        // Maps usage linearly so that half the limit points straight up. With a limit of 7: usage
        // 0 gives -3.5 * 45 / 3.5 = -45, usage 3.5 gives 0, usage 5.25 gives 22.5, and usage 10
        // gives about 83.6, which the next step clamps.
        float angleValue = (dataUsage - (usermax / 2F)) * (ADJUST_ANGLE / (usermax / 2F));

        // Keeps the angle within the meter scale of -45 to +45.
        if (OFFSET_START_ANGLE > angleValue) {
            angleValue = OFFSET_START_ANGLE;
        } else if (ADJUST_ANGLE < angleValue) {
            angleValue = ADJUST_ANGLE;
        }
        mAngleValue = angleValue;
        startAnimationMeterNeedle(angleValue, TIME_DELAY_1SECOND);
    }

    /**
     * 指針メーターのアニメーション
     * @param angleValue
     * @param duration
     */
    private void startAnimationMeterNeedle(float angleValue, long duration) {
        // The pivot is the bottom centre of the needle image; integer division drops the half
        // pixel, so a width of 101 gives 50.
        float pivotX = mMeterNeedleImageView.getWidth()/2;
        float pivotY = mMeterNeedleImageView.getHeight();
        Log.d(TAG,"angleValue = " + angleValue);
        Log.d(TAG,"pivotX = " + pivotX);
        Log.d(TAG,"pivotY = " + pivotY);
        // A view that has not been measured yet has no usable pivot, so nothing is animated.
        if ((0F >= pivotX) || (0F >= pivotY)) {
            return;
        }
        // Every sweep starts from the no-usage position, not from the previous angle, and
        // fillAfter keeps the needle at the end angle.
        mMeterNeedleRotateAnimation = new RotateAnimation(
                OFFSET_START_ANGLE, angleValue, pivotX, pivotY);
        mMeterNeedleRotateAnimation.setDuration(duration);
        mMeterNeedleRotateAnimation.setFillAfter(true);
        mMeterNeedleImageView.startAnimation(mMeterNeedleRotateAnimation);
    }

    /**
     * 上部状態表示テキストの設定
     * @param usageValue
     */
    private void setCurrentMonthValueLabel(float usermax, float savingUsageValue, float usageValue) {

        // 今月の残量
        float remainValue = usermax - usageValue;
        // Usage over the limit shows 0 remaining instead of a negative value.
        if (0F > remainValue) {
            remainValue = 0F;
        }

        BigDecimal formatedValue;
        TextView tvUsageSummary = (TextView)mRootView.findViewById(R.id.text_usage_summary);
        if (mButtonUsageSummary == null) {
            mButtonUsageSummary = (Button)mRootView.findViewById(R.id.button_usage_summary);
        }
        int radioButtonID = mRadioGroup.getCheckedRadioButtonId();
        // The default branch covers the usage radio button and also the case where nothing is
        // checked.
        switch (radioButtonID) {
        case R.id.radiobutton_month_remain:
            tvUsageSummary.setText(R.string.month_remain);
            // Building from String.valueOf uses the float's short decimal text. 2.45f becomes
            // "2.45", which setScale with HALF_UP turns into "2.5 GB".
            formatedValue = new BigDecimal(String.valueOf(remainValue));
            break;
        case R.id.radiobutton_month_save:
            tvUsageSummary.setText(R.string.month_save);
            formatedValue = new BigDecimal(String.valueOf(savingUsageValue));
            break;
        default:
            tvUsageSummary.setText(R.string.month_usage);
            formatedValue = new BigDecimal(String.valueOf(usageValue));
            break;
        }

        mButtonUsageSummary.setText(formatedValue.setScale(1, BigDecimal.ROUND_HALF_UP)
                + " GB");

        // 上部状態表示変更
        updateTopStatusImage(usageValue);
    }

    /**
     * 上部状態表示画像の設定
     * @param usageValue
     */
    private void updateTopStatusImage(float usageValue) {

        if (mUsageStatusImage == null) {
            if (mRootView == null) {
                return;
            }
            mUsageStatusImage = (ImageButton)mRootView.findViewById(R.id.image_state);
        }

        float usermax = Float.valueOf(
                mSharedPreferences.getString(DataUsageCat_AndroidUtils.PREF_KEY_LIMIT_USAGE_VALUE, "7"));

        // With a limit of 7, usage above 5.25 shows dangerous, above 3.5 caution, above 1.75 fine,
        // and anything else good.
        if (usageValue > (usermax * 0.75)) {
            mUsageStatusImage.setImageResource(R.drawable.duc_state_dangerous);
        } else if (usageValue > (usermax * 0.5)) {
            mUsageStatusImage.setImageResource(R.drawable.duc_caution);
        } else if (usageValue > (usermax * 0.25)) {
            mUsageStatusImage.setImageResource(R.drawable.duc_state_fine);
        } else {
            mUsageStatusImage.setImageResource(R.drawable.duc_state_good);
        }
    }

}
