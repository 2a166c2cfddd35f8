/*
 * Fetches the Sprinkle ad list from the server as JSON, making one blocking request per call with
 * no caching. The caller handles any failure, because the I/O and parse exceptions propagate out
 * of getSprinkleData.
 */
package com.games.gp.sdks.ad.channel.sprinkle.net;

import android.content.Context;

import com.games.gp.sdks.ad.util.DataCenter;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.net.URLEncoder;

import org.json.JSONObject;

public class SprinkleNet {

	private static SprinkleNet instance = null;

	public static SprinkleNet getInstance(Context context) {
		if (instance == null) {
			instance = new SprinkleNet();
		}
		return instance;
	}

	/** GET <server>/sprinkle; the installed packages go along so that the server leaves them out */
	public JSONObject getSprinkleData(boolean isLandScape, String packageList) throws Exception {
		// landscape is sent as 1 or 0. The package list is URL-encoded so that its separators
		// cannot break the query string.
		String url = DataCenter.serverUrl + "/sprinkle?landscape=" + (isLandScape ? 1 : 0)
				+ "&packages=" + URLEncoder.encode(packageList, "UTF-8");
		try (InputStream in = new URL(url).openStream()) {
			// The whole body is parsed as one JSON object; an empty body makes next() throw.
			return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
		}
	}
}
