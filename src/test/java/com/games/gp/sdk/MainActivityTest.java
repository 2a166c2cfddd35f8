package com.games.gp.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.biz.AdController;
import com.games.gp.sdks.ad.channel.sprinkle.biz.SprinkleBiz;
import com.games.gp.sdks.ad.channel.sprinkle.entity.SprinkleAd;
import com.games.gp.sdks.ad.channel.sprinkle.ui.SprinkleAdActivity;
import com.games.gp.sdks.ad.models.ShowData.PushType;
import com.games.gp.sdks.ad.util.DataCenter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * Drives the test app through Device. It checks the screen the app opens with, what the init
 * button fetches, how the show button reads the field, the banner close button, and the marker
 * file that turns logging on.
 */
public class MainActivityTest extends AppTest {

	@Test
	public void theAppOpensWithItsFieldAndButtonsAndLoadsTheConfig() throws Exception {
		List<String> shown = new ArrayList<>();
		// The lambda only records visible text and returns false for every view.
		Device.find(Device.start().findViewById(android.R.id.content), view -> {
			if (view instanceof TextView && view.getVisibility() == View.VISIBLE) shown.add(((TextView) view).getText().toString());
			return false;
		});
		// The expected texts are the empty field and the three buttons, in screen order.
		assertEquals(List.of("", "初始化", "展示全屏", "关闭banner"), shown);
		// The config has loaded once the app starts.
		assertTrue(AdController.getInstance().HasData(PushType.Null));
	}

	@Test
	public void initFetchesTheSprinkleAdsWhereTheConfigHasNotStartedThem() throws Exception {
		// The config load at start fails, so init does not start the Sprinkle channel; the URL is
		// restored before the button is clicked.
		DataCenter.serverUrl += "/missing";
		Device.start();
		DataCenter.serverUrl = SERVER;
		assertNull(SprinkleBiz.getInstance().getFullSprinkleAdList());
		Device.step("click 初始化");
		List<SprinkleAd> full = SprinkleBiz.getInstance().getFullSprinkleAdList();
		// The first click fetches two full-screen ads.
		assertEquals(2, full.size());
		Device.step("click 初始化");
		// assertSame shows that the second click keeps the same list instead of fetching a new
		// one.
		assertSame(full, SprinkleBiz.getInstance().getFullSprinkleAdList());
	}

	@Test
	public void showFullScreenShowsThePositionInTheField() throws Exception {
		Device.start();
		Device.step("click 展示全屏");
		// With the field empty, showAd logs the parse failure, and no new screen opens.
		assertTrue(logged("not a position"));
		assertTrue(Device.top() instanceof MainActivity);
		Device.step("type 2");
		Device.step("click 展示全屏");
		// Position 2 is a banner position, so the banner appears over the current screen.
		assertTrue(AdSDKApi.HasBannerShow());
		Device.step("type 1");
		Device.step("click 展示全屏");
		// Position 1 is the full-screen position, so the ad screen opens on top.
		assertTrue(Device.top() instanceof SprinkleAdActivity);
	}

	@Test
	public void closeBannerHidesTheBanner() throws Exception {
		Device.start();
		Device.step("type 2");
		Device.step("click 展示全屏");
		Device.step("click 关闭banner");
		// The close button's HideBanner sets the layer to GONE, so HasBannerShow is false.
		assertFalse(AdSDKApi.HasBannerShow());
	}

	@Test
	public void theMarkerFileTurnsLoggingOnAtInit() throws Exception {
		set(Logger.class, "openLog", false);
		Device.start();
		// With logging off and no marker file, init writes nothing to the log.
		assertFalse(logged("initAd"));

		// newApp turns logging back on, so it is switched off again before the second start.
		newApp();
		set(Logger.class, "openLog", false);
		File marker = new File(Environment.getExternalStorageDirectory(), ".aa/aa/aa/aaa.txt");
		marker.getParentFile().mkdirs();
		marker.createNewFile();
		Device.start();
		// With the marker file present, init turns logging on.
		assertTrue(logged("initAd"));
	}
}
