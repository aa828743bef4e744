/*
 * Models an HTTP-style request: method, URI, body, and string key-value lists of headers and
 * parameters. Setters return a Request so calls chain; an implementation may return a new object
 * instead of changing this one.
 */
package com.ibm.iv.adapter.common.endpoint.impl.rest.preprocess.info;

import com.ibm.iv.adapter.common.struct.pair.KVPair;

import java.net.URI;
import java.util.List;

public interface Request {
	
	public String getMethod();
	public Request setMethod(String method);
	
	public URI getURI();
	public Request setURI(URI uri);
	
	public String getBody();
	public Request setBody(String body);
	
	public List<KVPair<String, String>> getHeaders();
	public Request setHeaders(List<KVPair<String, String>> headers);
	
	public List<KVPair<String, String>> getParameters();
	public Request setParameters(List<KVPair<String, String>> parameters);
	
}
