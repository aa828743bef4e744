// Stand-in for the host platform's API, which can't be had here: only the members the adapter calls.
package com.yantra.yfc.util;

public class YFCCommon {
	/** True for null and for text that is empty or blank. */
	public static boolean isVoid(String value) {
		return value == null || value.trim().isEmpty();
	}
}
