/*
 * Entry points the Unity game calls. They start logging and the ad SDK, show a position given as
 * text, and hide the banner.
 */
package com.ltad.core;

import android.app.Activity;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.ad.AdSDKApi;

/** What the Unity game calls */
public class Adunion4Unity {

	public static void init(Activity activity) {
		// The logger is set up before initAd, so the marker-file test can find initAd's own log
		// lines.
		Logger.initLog(activity);
		AdSDKApi.initAd(activity);
	}

	/** text is a position; one that is not a whole number shows nothing */
	public static void showAd(Activity activity, String text) {
		int position;
		try {
			// parseInt rejects "", "1.5" and " 1"; the empty field logs "not a position" and shows
			// nothing.
			position = Integer.parseInt(text);
		} catch (NumberFormatException e) {
			Logger.e("showAd: not a position: \"" + text + "\"");
			return;
		}
		// There is no callback, so only the ad itself shows.
		AdSDKApi.Show(position, null);
	}

	public static void closeBannerAd(Activity activity) {
		AdSDKApi.HideBanner();
	}
}
