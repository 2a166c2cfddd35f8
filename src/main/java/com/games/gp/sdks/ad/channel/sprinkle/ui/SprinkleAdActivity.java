/*
 * Full-screen Sprinkle ad built entirely in code. The ad image fills the screen, and a close
 * button sits on top at the top right. Tapping the image opens the app's store page and reports
 * onClick. Close reports onClose and then finishes the screen. The ad and listener are read from
 * static fields, so they must be set before the activity starts.
 */
package com.games.gp.sdks.ad.channel.sprinkle.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.games.gp.sdks.ad.channel.sprinkle.entity.SprinkleAd;
import com.games.gp.sdks.ad.channel.sprinkle.listener.SprinkleListener;
import com.games.gp.sdks.ad.channel.sprinkle.util.ImageDownloader;

/** The full-screen ad: SprinkleBiz sets the ad and the listener before it starts this screen */
public class SprinkleAdActivity extends Activity {

	public static SprinkleAd sprinkleAd = null;
	public static SprinkleListener listener = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Captured once, so the click handler keeps this ad even if the static field changes
		// later.
		final SprinkleAd ad = sprinkleAd;
		FrameLayout layout = new FrameLayout(this);

		ImageView image = new ImageView(this);
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		// getPic may download the image on this thread before decoding it. If it returns null, the
		// image view shows nothing.
		image.setImageBitmap(ImageDownloader.getInstance(this).getPic(ad.getImgUrl()));
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + ad.getPackageName()));
				// Limits the VIEW intent to the Play Store app.
				intent.setPackage("com.android.vending");
				startActivity(intent);
				// Reported after the store page has been started; the ad screen stays open.
				if (listener != null) listener.onClick("full");
			}
		});
		layout.addView(image, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

		Button close = new Button(this);
		close.setText("close");
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener hears onClose before the screen finishes.
				if (listener != null) listener.onClose("full");
				finish();
			}
		});
		// Added after the image, so the button is drawn above it.
		layout.addView(close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
		setContentView(layout);
	}
}
