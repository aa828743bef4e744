// Stand-in for the host platform's API, which can't be had here: only the members the adapter calls.
package com.yantra.yfc.log;

import java.util.logging.Level;
import java.util.logging.Logger;

public class YFCLogCategory {
	private final Logger logger;

	private YFCLogCategory(Logger logger) {
		this.logger = logger;
	}

	public static YFCLogCategory instance(Class<?> owner) {
		return new YFCLogCategory(Logger.getLogger(owner.getName()));
	}

	public void debug(Object message) {
		logger.log(Level.FINE, String.valueOf(message));
	}
}
