package com.games.gp.sdks;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;

/**
 * All output is gated by one static flag that starts off. initLog or openLogging turns it on, and
 * only a failing initLog turns it back off.
 */
public class Logger {

	private static final String TAG = "Logger";
	private static boolean openLog = false;

	public static void initLog(Context context) {
		try {

			// 外部存储上存在该标记文件时打开日志
			String path = ".aa/aa/aa/aaa.txt";
			// The marker path sits under the external storage root. Any exception while checking
			// it leaves logging off.
			path = Environment.getExternalStorageDirectory().getPath() + "/" + path;

			File file = new File(path);
			if (file.exists()) {
				openLog = true;
			}

		} catch (Exception e) {
			openLog = false;
		}
	}

	/**
     * 打开Log打印
     */
    public static void openLogging() {
    	// This turns logging on regardless of the marker file.
    	openLog = true;
    }

    /**
     * Send an INFO log message.
     *
     * @param msg
     *            The message you would like logged.
     */
    public static void i(String msg) {
	if (openLog) {
	    Log.i(TAG, msg);
	}
    }

    /**
     * Send an ERROR log message.
     *
     * @param msg
     *            The message you would like logged.
     */
    public static void e(String msg) {
	if (openLog) {
	    Log.e(TAG, msg);
	}
    }

    /**
     * Send a WARN log message.
     *
     * @param msg
     *            The message you would like logged.
     */
    public static void w(String msg) {
	if (openLog) {
	    Log.w(TAG, msg);
	}
    }

    /**
     * Send an DEBUG log message.
     *
     * @param msg
     *            The message you would like logged.
     */
    public static void d(String msg) {
	if (openLog) {
	    Log.d(TAG, msg);
	}
    }

    public static void v(String msg) {
	if (openLog) {
	    Log.v(TAG, msg);
	}
    }

    /**
     * 详细异常日志输出
     */
    public static void printStackTrace(Exception ex) {
	if (ex == null || ex.getStackTrace() == null) {
	    return;
	}
	if (openLog) {
	    if (ex.getMessage() == null) {
		return;
	    }
	    Log.d(TAG, ex.getMessage());
	    Log.d(TAG, Log.getStackTraceString(ex));
	}

	ex.printStackTrace();
    }

    /**
     * java原生的输出
     */
    public static void println(String str) {
	if (openLog) {
	    System.out.println(str);
	}
    }
}
