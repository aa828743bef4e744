// Stand-in for the host platform's API, which can't be had here: only the members the adapter calls.
package com.yantra.interop.japi;

/** Hands out the YIFApi that the host (here: its example) set. */
public class YIFClientFactory {
	private static final YIFClientFactory INSTANCE = new YIFClientFactory();

	private volatile YIFApi api;

	public static YIFClientFactory getInstance() throws YIFClientCreationException {
		return INSTANCE;
	}

	public void setApi(YIFApi api) {
		this.api = api;
	}

	public YIFApi getApi() throws YIFClientCreationException {
		if (api == null) {
			throw new YIFClientCreationException("No host API is set");
		}
		return api;
	}
}
