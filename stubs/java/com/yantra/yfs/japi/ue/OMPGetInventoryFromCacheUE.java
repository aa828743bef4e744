// Stand-in for the host platform's API, which can't be had here: only the members the adapter calls.
package com.yantra.yfs.japi.ue;

import com.yantra.yfs.japi.YFSEnvironment;
import com.yantra.yfs.japi.YFSUserExitException;

import org.w3c.dom.Document;

/** The user exit the host calls to read availability from a cache. */
public interface OMPGetInventoryFromCacheUE {
	Document getInventoryFromCache(YFSEnvironment env, Document input) throws YFSUserExitException;
}
