// Stand-in for the host platform's API, which can't be had here: only the members the adapter calls.
package com.yantra.interop.japi;

import com.yantra.yfs.japi.YFSEnvironment;

import java.util.Properties;

import org.w3c.dom.Document;

/** A custom API that the host runs in a service flow, after handing it the flow's properties. */
public interface YIFCustomApi {
	void setProperties(Properties properties) throws Exception;

	Document invoke(YFSEnvironment env, Document input);
}
