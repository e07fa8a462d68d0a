/*
 * Static logging front end that writes to the Android log only when the level is ALL.
 */
package com.fenvatia.blesdk.log;

/**
 * sdk日志，按setLogShow设置的级别输出
 */
public class Log {

	public enum LoglevelType {
		NONE, ALL
	}

	/**
	 * Starts at NONE, so debug, verbose and error print nothing until setLogShow(ALL) is called.
	 */
	private static LoglevelType logShow = LoglevelType.NONE;

	public static void setLogShow(LoglevelType type) {
		logShow = type;
	}

	public static void debug(String tag, String msg) {
		if (logShow == LoglevelType.ALL)
			android.util.Log.d(tag, msg);
	}

	public static void verbose(String tag, String msg) {
		if (logShow == LoglevelType.ALL)
			android.util.Log.v(tag, msg);
	}

	public static void error(String tag, String msg) {
		if (logShow == LoglevelType.ALL)
			android.util.Log.e(tag, msg);
	}
}
