// Stand-in for the host platform's API, which can't be had here: only the members the adapter calls.
package com.yantra.yfs.japi;

public class YFSUserExitException extends Exception {
	private static final long serialVersionUID = 1L;

	public YFSUserExitException(String message) {
		super(message);
	}
}
