/*
 * Helpers for a banner ad: loadAdMobView finds the AdView with id admobView inside the given view
 * and loads it with a default AdRequest, keeping the view in adView. getDeviceId hashes the
 * ANDROID_ID setting with md5 and uppercases the hex text.
 */
package jp.co.garrelor.datausagecat_android;

import android.content.Context;
import android.provider.Settings;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * AdMob系のUtility
 *
 */
public class UtilAdMob {
    public static final String TAG = "UtilAdMob";

    AdView adView;


    /**
     * onCreateView時に呼ぶ
     */
    void loadAdMobView(View view){

        adView = (AdView) view.findViewById(R.id.admobView);

        AdRequest request = new AdRequest.Builder().build();


        adView.loadAd(request);
    }

	private final String md5(String s) {
		String md5s = "";
		try {
			// Create MD5 Hash
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(s.getBytes());
			byte messageDigest[] = digest.digest();

			// Create Hex String
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++) {
				// Masking with 0xFF maps negative bytes to 0–255 before hex conversion; the loop
				// below pads one-digit values, so 0x0A becomes 0a.
				String h = Integer.toHexString(0xFF & messageDigest[i]);
				while (h.length() < 2)
					h = "0" + h;
				hexString.append(h);
			}
			md5s = hexString.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// Returns the empty string if MD5 is unavailable.
		return md5s;
	}

	/**
	 * デバイスIDを取得します.
	 *
	 * @return 端末固有のID
	 */
	private String getDeviceId(Context context){

		String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

		// Locale.ENGLISH makes the uppercasing independent of the device's default locale.
		return md5(android_id).toUpperCase(Locale.ENGLISH);
	}


}
