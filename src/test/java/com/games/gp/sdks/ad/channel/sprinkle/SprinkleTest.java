/*
 * Exercises the sprinkle ad channel through the Device harness. Device.start launches MainActivity
 * and settle waits for the app's background work, after which SprinkleBiz is expected to hold a
 * full-screen list and a banner list. Each test drives the channel through a public entry point
 * (AdController.showAd with the request from fullScreenRequest, AdSDKApi.Show, or
 * SprinkleManager's banner and error methods). It then checks the callbacks recorded in calls, the
 * foreground activity, the cached files or Device.lastIntent. One test points DataCenter.serverUrl
 * at a local HttpServer to control the answer.
 */
package com.games.gp.sdks.ad.channel.sprinkle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.games.gp.sdk.AppTest;
import com.games.gp.sdk.Device;
import com.games.gp.sdk.MainActivity;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.biz.AdController;
import com.games.gp.sdks.ad.channel.ChannelType;
import com.games.gp.sdks.ad.channel.sprinkle.biz.SprinkleBiz;
import com.games.gp.sdks.ad.channel.sprinkle.entity.SprinkleAd;
import com.games.gp.sdks.ad.channel.sprinkle.listener.SprinkleListener;
import com.games.gp.sdks.ad.channel.sprinkle.ui.SprinkleAdActivity;
import com.games.gp.sdks.ad.inf.AdResultCallback;
import com.games.gp.sdks.ad.models.PushAdConfig;
import com.games.gp.sdks.ad.models.ShowData.PushType;
import com.games.gp.sdks.ad.util.DataCenter;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.Test;

public class SprinkleTest extends AppTest {

	/**
	 * Every recorder built in a test appends to this list. JUnit makes a new instance for each
	 * test method, so each test starts with it empty.
	 */
	private final List<String> calls = new ArrayList<>();

	/**
	 * Builds a full-screen AD request pinned to the sprinkle channel. Its callback writes into
	 * calls, so showAd outcomes show up there as entries such as "OnSuccess 1" or "OnNoData 1".
	 */
	private PushAdConfig fullScreenRequest() {
		PushAdConfig config = new PushAdConfig();
		config.type = PushType.AD;
		config.signChannel = ChannelType.sprinkle;
		config.callback = recorder(AdResultCallback.class, calls);
		return config;
	}

	/**
	 * Keeps list order, so the equality checks below test both which ads are present and their
	 * order.
	 */
	private static List<String> packages(List<SprinkleAd> ads) {
		List<String> names = new ArrayList<>();
		for (SprinkleAd ad : ads) names.add(ad.getPackageName());
		return names;
	}

	@Test
	public void initFetchesBothListsAndCachesEachImageOnce() throws Exception {
		Activity main = Device.start();
		SprinkleBiz biz = SprinkleBiz.getInstance();
		List<SprinkleAd> full = biz.getFullSprinkleAdList();
		assertEquals(List.of("com.example.one", "com.example.two"), packages(full));
		assertEquals(List.of("com.example.three", "com.example.four"), packages(biz.getBannerSprinkleAdList()));
		SprinkleManager.getInstance().InitBanner();
		Device.settle();
		// The same list object after InitBanner and a settle shows that initialising the banner
		// does not refetch or replace the full-screen list.
		assertSame(full, biz.getFullSprinkleAdList());

		// Emptying the cache first means the file set checked below is exactly what this second
		// init downloads, one file per image.
		for (File file : main.getCacheDir().listFiles()) file.delete();
		biz.init(main, recorder(SprinkleListener.class, calls));
		Device.settle();
		// Expects two onSuccess callbacks per list, with both full-screen ones before both banner
		// ones.
		assertEquals(List.of("onSuccess full", "onSuccess full", "onSuccess banner", "onSuccess banner"), calls);
		assertEquals(Set.of("full1.png", "full2.png", "banner1.png", "banner2.png"), Set.of(main.getCacheDir().list()));
	}

	@Test
	public void anAnswerWithStatusZeroCountsALoadErrorAndLeavesNoAds() throws Exception {
		// Port 0 lets the system pick a free port, which is read back through getAddress to build
		// the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// The HTTP answer is 200, but the body carries status 0, which the channel is expected
			// to treat as no ads.
			byte[] body = "{\"status\":0}".getBytes();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		DataCenter.serverUrl = "http://127.0.0.1:" + server.getAddress().getPort();
		try {
			Device.start();
			SprinkleManager sprinkle = SprinkleManager.getInstance();
			sprinkle.InitAd();
			Device.settle();
			AdController.getInstance().showAd(fullScreenRequest());
			// With no ads loaded, showAd reports OnNoData instead of opening an activity.
			assertEquals(List.of("OnNoData 1"), calls);
			for (PushType type : new PushType[] { PushType.AD, PushType.Banner }) {
				sprinkle.TimeOut(type);
				sprinkle.TimeOut(type);
				// The test expects the failed load plus two timeouts to reach the error maximum
				// for AD and for Banner alike.
				assertTrue(sprinkle.IsErrorMax(type));
			}
		} finally {
			// Runs in finally so the server stops at once even when an assertion fails, and it
			// cannot answer later tests.
			server.stop(0);
		}
	}

	@Test
	public void showAdOpensTheNextAdOfTheDayThenStartsAgain() throws Exception {
		Device.start();
		List<String> shown = new ArrayList<>();
		for (int i = 0; i < 3; i++) {
			AdController.getInstance().showAd(fullScreenRequest());
			Device.settle();
			assertTrue(Device.top() instanceof SprinkleAdActivity);
			shown.add(SprinkleAdActivity.sprinkleAd.getPackageName());
		}
		// After the last ad of the list the rotation wraps: the third show gives the first ad
		// again.
		assertEquals(List.of("com.example.one", "com.example.two", "com.example.one"), shown);
		assertEquals(List.of("OnSuccess 1", "OnSuccess 1", "OnSuccess 1"), calls);
	}

	@Test
	public void anInstalledPackageIsLeftOutAndSentWithTheNextFetch() throws Exception {
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.example.one";
		// Installing the package before start lets the first fetch see it as installed.
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
		Activity main = Device.start();
		SprinkleBiz biz = SprinkleBiz.getInstance();
		assertEquals(List.of("com.example.two"), packages(biz.getFullSprinkleAdList()));
		// The only installed ad package comes back as this single name.
		assertEquals("com.example.one", biz.getPackageList(main));

		shadowOf(main.getPackageManager()).deletePackage("com.example.one");
		// getPackageList is called again after the uninstall, so this fetch gets the current
		// installed list, not the one asserted above.
		biz.getSprinkleAdList(main, false, biz.getPackageList(main));
		assertEquals(List.of("com.example.two"), packages(biz.getFullSprinkleAdList()));
	}

	@Test
	public void showBannerAddsTheBannerSwapsItAndOpensTheShownStorePage() throws Exception {
		Activity main = Device.start();
		SprinkleManager sprinkle = SprinkleManager.getInstance();
		sprinkle.ShowBanner(2);
		ImageView banner = (ImageView) Device.find(sprinkle.GetBannerContainer(), view -> view instanceof ImageView);
		FrameLayout.LayoutParams size = (FrameLayout.LayoutParams) banner.getLayoutParams();
		float density = main.getResources().getDisplayMetrics().density;
		// The 320 by 50 size is in dp, scaled by density and truncated: at density 1.5 this gives
		// 480 by 75 pixels.
		assertEquals((int) (320 * density), size.width);
		assertEquals((int) (50 * density), size.height);
		int first = ((BitmapDrawable) banner.getDrawable()).getBitmap().getPixel(0, 0);
		sprinkle.ShowBanner(2);
		// The same ImageView now holds a different image, so a second ShowBanner swaps the picture
		// in place rather than adding a view.
		assertNotEquals(first, ((BitmapDrawable) banner.getDrawable()).getBitmap().getPixel(0, 0));

		banner.performClick();
		Device.settle();
		// The store link names the second banner ad, so a click follows the ad that is currently
		// shown. The package pins the intent to the Play Store app.
		assertEquals("market://details?id=com.example.four", Device.lastIntent.getDataString());
		assertEquals("com.android.vending", Device.lastIntent.getPackage());
	}

	@Test
	public void theFullScreenAdOpensItsStorePageAndCloses() throws Exception {
		Device.start();
		AdSDKApi.Show(1, null);
		Device.settle();
		// Clicks the first ImageView in the foreground content, which is the ad image.
		Device.step("click image");
		assertEquals("market://details?id=com.example.one", Device.lastIntent.getDataString());
		assertEquals("com.android.vending", Device.lastIntent.getPackage());
		assertTrue(logged("sprinkle AD clicked"));
		Device.step("click close");
		assertTrue(logged("sprinkle AD closed"));
		// Closing finishes the ad activity, and Device pops it, which leaves MainActivity in
		// front.
		assertTrue(Device.top() instanceof MainActivity);
	}
}
