// Stand-in for the host platform's API, which can't be had here: only the members the adapter calls.
package com.yantra.interop.japi;

import com.yantra.yfs.japi.YFSEnvironment;
import com.yantra.yfs.japi.YFSException;

import java.rmi.RemoteException;

import org.w3c.dom.Document;

/** The host's APIs and service flows. */
public interface YIFApi {
	Document executeFlow(YFSEnvironment env, String flowName, Document input) throws YFSException, RemoteException;

	Document invoke(YFSEnvironment env, String apiName, Document input) throws YFSException, RemoteException;
}
