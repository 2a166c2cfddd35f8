/*
 * Sends one ad log entry to the server as JSON, on a new background thread, without blocking the
 * caller.
 */
package com.games.gp.sdks.ad.log;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.ad.util.DataCenter;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class LogApi {

	/** POSTs the log as one JSON line to <server>/log on a background thread */
	public static void sendLog(final BaseLog log) {
		// Each call starts its own thread, so entries may reach the server in any order.
		new Thread() {
			public void run() {
				try {
					// The key order gives the line that tests look for, for example
					// {"sendType":1,"adName":"sprinkle","adType":"full","position":"1"}.
					String line = new JSONObject().put("sendType", log.sendType).put("adName", log.adName)
							.put("adType", log.adType).put("position", log.position).toString();
					HttpURLConnection conn = (HttpURLConnection) new URL(DataCenter.serverUrl + "/log").openConnection();
					conn.setDoOutput(true);
					try (OutputStream out = conn.getOutputStream()) {
						out.write((line + "\n").getBytes("UTF-8"));
					}
					// getResponseCode waits for the server's answer; any failure along the way is
					// only logged.
					Logger.i("sendLog " + conn.getResponseCode() + ": " + line);
					conn.disconnect();
				} catch (Exception e) {
					Logger.e("sendLog failed: " + e);
				}
			}
		}.start();
	}
}
