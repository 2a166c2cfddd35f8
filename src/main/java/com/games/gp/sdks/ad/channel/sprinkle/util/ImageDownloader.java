/*
 * Downloads and caches ad images in the cache folder of the first Context passed in. getPic checks
 * the cache file, downloads into a ".part" file when the image is missing, renames it, and then
 * decodes it. hasPic checks only the cache without downloading.
 */
package com.games.gp.sdks.ad.channel.sprinkle.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.games.gp.sdks.Logger;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** Images are cached in the app's cache folder under the file name of their URL */
public class ImageDownloader {

	private static ImageDownloader instance = null;
	private File mDir;

	private ImageDownloader(Context context) {
		// The cache folder comes from the first Context; later calls to getInstance ignore their
		// context.
		mDir = context.getCacheDir();
	}

	public static ImageDownloader getInstance(Context context) {
		if (instance == null) {
			instance = new ImageDownloader(context);
		}
		return instance;
	}

	public boolean hasPic(String url) {
		return getFile(url).exists();
	}

	/** Downloads the image first when it is not cached; null when that or decoding fails */
	public Bitmap getPic(String url) {
		File file = getFile(url);
		if (!file.exists()) {
			// The download goes into a ".part" file first, so an interrupted download never sits
			// under the real name that hasPic counts.
			File part = new File(mDir, file.getName() + ".part");
			try (InputStream in = new URL(url).openStream()) {
				// REPLACE_EXISTING overwrites a ".part" file left by an earlier failed attempt.
				Files.copy(in, part.toPath(), StandardCopyOption.REPLACE_EXISTING);
			} catch (Exception e) {
				Logger.e("download " + url + " failed: " + e);
				return null;
			}
			part.renameTo(file);
		}
		// decodeFile returns null when the file is not an image it can read.
		return BitmapFactory.decodeFile(file.getPath());
	}

	private File getFile(String url) {
		// Two URLs that end in the same file name share one cache file.
		return new File(mDir, FileUtil.getFileNameFromDownloadUrl(url));
	}
}
