// Stand-in for the host platform's API, which can't be had here: only the members the adapter calls.
package com.yantra.yfs.japi;

import org.w3c.dom.Document;

/** The host's environment of one call. */
public interface YFSEnvironment {
	void setApiTemplate(String apiName, Document template);
}
