/*
 * Takes the last path segment of a URL. For example, "x/a/b.png" gives "b.png", and a string with
 * no '/' is returned whole, since -1 + 1 is 0.
 */
package com.games.gp.sdks.ad.channel.sprinkle.util;

public class FileUtil {

	/** The part after the last '/' */
	public static String getFileNameFromDownloadUrl(String url) {
		return url.substring(url.lastIndexOf('/') + 1);
	}
}
