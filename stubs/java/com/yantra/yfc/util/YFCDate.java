// Stand-in for the host platform's API, which can't be had here: only the members the adapter calls.
package com.yantra.yfc.util;

import java.util.Date;

public class YFCDate extends Date {
	private static final long serialVersionUID = 1L;

	public YFCDate() {
		super();
	}

	public YFCDate(Date date) {
		super(date.getTime());
	}
}
