// Stand-in for the host platform's API, which can't be had here: only the members the adapter calls.
package com.yantra.interop.japi;

public class YIFClientCreationException extends Exception {
	private static final long serialVersionUID = 1L;

	public YIFClientCreationException(String message) {
		super(message);
	}
}
