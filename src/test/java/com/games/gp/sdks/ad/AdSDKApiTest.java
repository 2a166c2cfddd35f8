package com.games.gp.sdks.ad;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.games.gp.sdk.AppTest;
import com.games.gp.sdk.Device;
import com.games.gp.sdks.ad.biz.AdController;
import com.games.gp.sdks.ad.channel.BaseChannel;
import com.games.gp.sdks.ad.channel.ChannelManager;
import com.games.gp.sdks.ad.channel.ChannelType;
import com.games.gp.sdks.ad.channel.sprinkle.ui.SprinkleAdActivity;
import com.games.gp.sdks.ad.inf.AdResultCallback;
import com.games.gp.sdks.ad.models.ReverseItem;
import com.games.gp.sdks.ad.models.ShowData.PushType;
import com.games.gp.sdks.ad.util.DataCenter;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * Calls AdSDKApi directly after the app has started and checks what the recorded callback hears.
 * The tests cover config loading, full-screen and banner shows, play limits, channel error counts,
 * banner placement and visibility, and the loading dialog's hiding and timeouts.
 */
public class AdSDKApiTest extends AppTest {

	private final List<String> calls = new ArrayList<>();
	/**
	 * Every callback answer is added to calls as "<method> <type value>".
	 */
	private final AdResultCallback callback = recorder(AdResultCallback.class, calls);

	@Test
	public void initAdLoadsTheConfigAndLoadDataLoadsItAgain() throws Exception {
		Device.start();
		ReverseItem item = AdController.getInstance().CheckTypeOfPosition(1);
		assertEquals(PushType.AD, item.mPushType);
		assertEquals(ChannelType.sprinkle, item.signChannel);
		// Position 1 is a full-screen Sprinkle position with a play limit of 2, which the rules
		// test relies on.
		assertEquals(2, item.maxPlayTime);
		// The config's "8" replaces the default "9".
		assertEquals("8", DataCenter.GetStringFromConfig("bannerPos", "9"));

		DataCenter.serverUrl += "/missing";
		AdSDKApi.LoadData();
		Device.settle();
		assertTrue(logged("load ad config failed"));
		// The failed reload leaves the banner position in place.
		assertTrue(AdController.getInstance().HasData(PushType.Banner));
	}

	@Test
	public void showOfAFullScreenPositionShowsTheSprinkleAd() throws Exception {
		Device.start();
		AdSDKApi.Show(1, callback);
		Device.settle();
		assertTrue(Device.top() instanceof SprinkleAdActivity);
		assertEquals(List.of("OnSuccess 1"), calls);
		// The log line shows sendType 1 and the position as a string.
		assertTrue(logged("sendLog 200: {\"sendType\":1,\"adName\":\"sprinkle\",\"adType\":\"full\",\"position\":\"1\"}"));
	}

	@Test
	public void showFollowsTheRulesOfThePosition() throws Exception {
		Device.start();
		AdSDKApi.Show(7, callback);
		AdSDKApi.Show(-5, callback);
		Device.settle();
		AdSDKApi.Show(3, callback);
		for (int i = 0; i < 3; i++) {
			// With maxPlayTime 2, the first two shows succeed and the third is answered with
			// OnLimit.
			AdSDKApi.Show(1, callback);
			Device.settle();
		}
		// The order is pinned: positions 7, -5 and 3 give the first three answers, and position 1
		// gives the last three.
		assertEquals(List.of("OnFail 1", "OnNoData 2", "OnFail 1", "OnSuccess 1", "OnSuccess 1", "OnLimit 1"), calls);
	}

	@Test
	public void aChannelWithThreeErrorsIsPassedOverUntilItLoads() throws Exception {
		Device.start();
		BaseChannel sprinkle = ChannelManager.GetChannel(ChannelType.sprinkle);
		sprinkle.TimeOut(PushType.AD);
		// Two timeouts and one error reach the limit of 3 only once the third one arrives.
		sprinkle.OnError(PushType.AD, "no fill");
		assertFalse(sprinkle.IsErrorMax(PushType.AD));
		sprinkle.TimeOut(PushType.AD);
		assertTrue(sprinkle.IsErrorMax(PushType.AD));
		AdSDKApi.Show(1, callback);
		Device.settle();
		// OnLoaded resets the count to 0, so the next show succeeds.
		sprinkle.OnLoaded(PushType.AD);
		AdSDKApi.Show(1, callback);
		Device.settle();
		assertEquals(List.of("OnNoData 1", "OnSuccess 1"), calls);
	}

	@Test
	public void showOfABannerPositionShowsTheSprinkleBanner() throws Exception {
		Device.start();
		AdSDKApi.Show(2, callback);
		Device.settle();
		FrameLayout.LayoutParams banner = (FrameLayout.LayoutParams) Device.find(AdSDKApi.GetContext().findViewById(android.R.id.content),
				view -> view instanceof ImageView).getLayoutParams();
		// Bottom centre is keypad position 8.
		assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, banner.gravity);
		assertEquals(List.of("OnSuccess 3"), calls);

		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// System.out is captured because the Unity message is only printed; finally restores it
		// even when the show throws.
		System.setOut(new PrintStream(printed, true));
		try {
			AdSDKApi.ShowBanner(2, "Obj");
			Device.settle();
		} finally {
			System.setOut(out);
		}
		// The Unity object named in ShowBanner gets the Banner value 3.
		assertTrue(printed.toString().contains("UnitySendMessage Obj OnSuccess 3"));
	}

	@Test
	public void hideResumeAndDestroyTheBanner() throws Exception {
		Device.start();
		assertFalse(AdSDKApi.HasBannerShow());
		AdSDKApi.Show(2, callback);
		Device.settle();
		assertTrue(AdSDKApi.HasBannerShow());
		AdSDKApi.HideBanner();
		assertFalse(AdSDKApi.HasBannerShow());
		AdSDKApi.ResumeBanner();
		assertTrue(AdSDKApi.HasBannerShow());
		// DestroyBanner removes the layer from the activity, so HasBannerShow is false.
		AdSDKApi.DestroyBanner();
		assertFalse(AdSDKApi.HasBannerShow());
	}

	@Test
	public void aBannerHiddenOrDestroyedShowsAgain() throws Exception {
		Device.start();
		AdSDKApi.Show(2, callback);
		Device.settle();
		AdSDKApi.HideBanner();
		// A hidden layer is made visible again on show.
		AdSDKApi.Show(2, callback);
		Device.settle();
		assertTrue(AdSDKApi.HasBannerShow());
		AdSDKApi.DestroyBanner();
		// A removed layer is added back on show.
		AdSDKApi.Show(2, callback);
		Device.settle();
		assertTrue(AdSDKApi.HasBannerShow());
	}

	@Test
	public void bannerGravityIsAPhoneKeypadPosition() {
		// Entries 0 and 10 are out of range and both give bottom centre, the same as 8.
		int[] expected = { Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.CENTER_HORIZONTAL,
				Gravity.TOP | Gravity.RIGHT, Gravity.CENTER_VERTICAL | Gravity.LEFT, Gravity.CENTER, Gravity.CENTER_VERTICAL | Gravity.RIGHT,
				Gravity.BOTTOM | Gravity.LEFT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, Gravity.BOTTOM | Gravity.RIGHT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL };
		for (int pos = 0; pos <= 10; pos++) {
			assertEquals("pos " + pos, expected[pos], new BaseChannel().getBannerGravity(pos));
		}
	}

	@Test
	public void theLoadingDialogHidesOnlyForItsChannelAndType() throws Exception {
		Device.start();
		AdSDKApi.ShowLoading(ChannelType.sprinkle, PushType.AD);
		shadowOf(getMainLooper()).idle();
		ProgressDialog first = (ProgressDialog) ShadowDialog.getLatestDialog();
		AdSDKApi.ShowLoading(ChannelType.sprinkle, PushType.AD);
		shadowOf(getMainLooper()).idle();
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		// A second ShowLoading replaces the first dialog rather than stacking another one.
		assertFalse(first.isShowing());
		assertEquals("Loading...", shadowOf(dialog).getMessage().toString());
		AdSDKApi.HideLoading(ChannelType.sprinkle, PushType.Banner);
		// A Hide with the wrong type or the wrong channel leaves the dialog open.
		AdSDKApi.HideLoading(ChannelType.admob, PushType.AD);
		shadowOf(getMainLooper()).idle();
		assertTrue(dialog.isShowing());
		AdSDKApi.HideLoading(ChannelType.sprinkle, PushType.AD);
		shadowOf(getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		// Hiding the dialog clears the isPlaying flag that getChannel checks.
		assertFalse(DataCenter.isPlaying);
	}

	@Test
	public void theLoadingDialogLeftAloneTimesOut() throws Exception {
		Device.start();
		AdSDKApi.Show(1, callback);
		Device.settle();
		AdSDKApi.ShowLoading(ChannelType.sprinkle, PushType.AD);
		shadowOf(getMainLooper()).idle();
		// The show made while the dialog is up is answered OnPlaying by getChannel.
		AdSDKApi.Show(1, callback);
		Device.settle();

		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(20));
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		// After 20 seconds the dialog offers a "close" button.
		assertEquals("close", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		// After 10 more seconds it closes itself and answers the latest AD request with OnFail.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertFalse(dialog.isShowing());
		assertFalse(DataCenter.isPlaying);
		assertEquals(List.of("OnSuccess 1", "OnPlaying 1", "OnFail 1"), calls);
	}

	@Test
	public void theCloseButtonTimesTheLoadingOutOnce() throws Exception {
		Device.start();
		AdSDKApi.ShowLoading(ChannelType.sprinkle, PushType.AD);
		shadowOf(getMainLooper()).idle();
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(20));
		((ProgressDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
		BaseChannel sprinkle = ChannelManager.GetChannel(ChannelType.sprinkle);
		// The count stays below 3, so the close click and the later deadline together added at
		// most one error.
		sprinkle.TimeOut(PushType.AD);
		assertFalse(sprinkle.IsErrorMax(PushType.AD));
		assertFalse(DataCenter.isPlaying);
	}
}
