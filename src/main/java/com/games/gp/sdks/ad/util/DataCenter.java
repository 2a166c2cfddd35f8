/*
 * Static state shared across the SDK: the base URL for all server calls, the loading flag checked
 * by AdController.getChannel, and the loaded config.
 */
package com.games.gp.sdks.ad.util;

import org.json.JSONObject;

public class DataCenter {

	/** 广告、sprinkle和日志服务器的地址，host可在initAd前修改 */
	public static String serverUrl = "http://127.0.0.1:8765";

	/** 等待窗显示期间为true */
	public static boolean isPlaying = false;

	/** 已加载的广告配置中的"config" */
	public static JSONObject config = null;

	public static String GetStringFromConfig(String key, String def) {
		// Returns def when no config is loaded or the key is missing. For example, ("bannerPos",
		// "9") gives "8" once the loaded config has "bannerPos" set to "8".
		return config == null ? def : config.optString(key, def);
	}
}
