/*
 * Base for the Robolectric tests. Before each test it resets the static state of the SDK and the
 * test app, so that one test's singletons, flags or config cannot leak into the next. It also
 * provides helpers to set private static fields, record listener calls as strings, and search the
 * captured log.
 */
package com.games.gp.sdk;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.biz.AdController;
import com.games.gp.sdks.ad.channel.BaseChannel;
import com.games.gp.sdks.ad.channel.sprinkle.SprinkleManager;
import com.games.gp.sdks.ad.channel.sprinkle.biz.SprinkleBiz;
import com.games.gp.sdks.ad.channel.sprinkle.util.ImageDownloader;
import com.games.gp.sdks.ad.util.DataCenter;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Each test starts the app anew, against the stand-in server */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/**
	 * Read when the class loads, before any test changes serverUrl, so tests can append "/missing"
	 * and later restore the URL.
	 */
	protected static final String SERVER = DataCenter.serverUrl;

	@Before
	public void newApp() throws Exception {
		set(AdSDKApi.class, "isInitialized", false);
		set(AdSDKApi.class, "mContext", null);
		set(AdController.class, "instance", null);
		set(SprinkleManager.class, "instance", null);
		set(ImageDownloader.class, "instance", null);
		// This field is public, so it is cleared directly without reflection.
		SprinkleBiz.instance = null;
		BaseChannel.mCurrentBannerChannel = null;
		DataCenter.isPlaying = false;
		DataCenter.config = null;
		DataCenter.serverUrl = SERVER;
		// Logging is turned on so that logged() can find messages; the marker test turns it off
		// again itself.
		Logger.openLogging();
	}

	protected static void set(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		// null as the target means only static fields can be set.
		field.set(null, value);
	}

	/** A listener or callback that adds each call, with its last argument, to calls */
	protected static <T> T recorder(Class<T> type, List<String> calls) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			// For example, OnCD(2.5f, 1) is recorded as "OnCD 1", and a call with no arguments
			// records just the method name.
			calls.add(method.getName() + (args == null ? "" : " " + args[args.length - 1]));
			return null;
		}));
	}

	protected static boolean logged(String text) {
		// Matches a substring in any log line captured during the test.
		return ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains(text));
	}
}
