/*
 * Request with final fields whose setters each return a new copy with one field replaced, leaving
 * the receiver unchanged. Its string form comes from converting the request to an XML DOM document
 * and then to text. The transformer and invocation classes put that text in their error messages.
 */
package com.ibm.iv.adapter.common.endpoint.impl.rest.preprocess.info.impl;

import com.ibm.iv.adapter.common.endpoint.impl.rest.postprocess.component.RequestDocumentTransformer;
import com.ibm.iv.adapter.common.endpoint.impl.rest.preprocess.info.Request;
import com.ibm.iv.adapter.common.function.Function;
import com.ibm.iv.adapter.common.function.chain.FunctionChain;
import com.ibm.iv.adapter.common.function.impl.DocumentToStringConverter;
import com.ibm.iv.adapter.common.struct.pair.KVPair;

import java.net.URI;
import java.util.List;

public class DefaultRequest implements Request {
	
	/**
	 * Shared by all instances; the chain runs RequestDocumentTransformer first and
	 * DocumentToStringConverter on its result, so toString yields the converted document text.
	 */
	private static final Function<Request, String, RuntimeException> requestStringTransformer = new FunctionChain<Request, org.w3c.dom.Document, RuntimeException>(new RequestDocumentTransformer())
			.postpend(new DocumentToStringConverter());

	private final String method;
	private final URI uri;
	private final List<KVPair<String, String>> headers;
	private final List<KVPair<String, String>> parameters;
	private final String body;
	
	/**
	 * The header and parameter lists are kept by reference, not copied, so later changes to a
	 * caller's list show through this request and every copy made by its setters.
	 */
	public DefaultRequest(String method, URI uri, List<KVPair<String, String>> headers, 
			List<KVPair<String, String>> parameters, String body) {
		this.method = method;
		this.uri = uri;
		this.headers = headers;
		this.parameters = parameters;
		this.body = body;
	}
	
	@Override
	public String getMethod() {
		return method;
	}
	
	@Override
	public URI getURI() {
		return uri;
	}
	
	@Override
	public List<KVPair<String, String>> getHeaders() {
		return headers;
	}
	
	@Override
	public List<KVPair<String, String>> getParameters() {
		return parameters;
	}
	
	@Override
	public String getBody() {
		return body;
	}
	
	/**
	 * Example: r.setMethod("GET") returns a new request sharing r's URI, lists and body, while r
	 * still reports its old method; callers must keep the returned object.
	 */
	@Override
	public DefaultRequest setMethod(String method) {
		return new DefaultRequest(method, getURI(), getHeaders(), getParameters(), getBody());
	}
	
	@Override
	public DefaultRequest setURI(URI uri) {
		return new DefaultRequest(getMethod(), uri, getHeaders(), getParameters(), getBody());
	}
	
	@Override
	public DefaultRequest setHeaders(List<KVPair<String, String>> headers) {
		return new DefaultRequest(getMethod(), getURI(), headers, getParameters(), getBody());
	}
	
	@Override
	public DefaultRequest setParameters(List<KVPair<String, String>> parameters) {
		return new DefaultRequest(getMethod(), getURI(), getHeaders(), parameters, getBody());
	}
	
	@Override
	public DefaultRequest setBody(String body) {
		return new DefaultRequest(getMethod(), getURI(), getHeaders(), getParameters(), body);
	}
	
	@Override
	public String toString() {
		return requestStringTransformer.execute(this);
	}
	
}
