// Stand-in for the host platform's API, which can't be had here: only the members the adapter calls.
package com.yantra.yfc.date;

import com.yantra.yfc.util.YFCDate;

public class YTimestamp extends YFCDate {
	private static final long serialVersionUID = 1L;

	/** Now. */
	public static YTimestamp newTimestamp() {
		return new YTimestamp();
	}
}
