package com.ibm.iv.adapter.common.endpoint.impl.rest.postprocess.info.impl;

import com.ibm.iv.adapter.common.endpoint.impl.rest.postprocess.component.ResponseDocumentTransformer;
import com.ibm.iv.adapter.common.endpoint.impl.rest.postprocess.info.Response;
import com.ibm.iv.adapter.common.function.Function;
import com.ibm.iv.adapter.common.function.chain.FunctionChain;
import com.ibm.iv.adapter.common.function.impl.DocumentToStringConverter;
import com.ibm.iv.adapter.common.struct.pair.KVPair;

import java.util.List;

import org.w3c.dom.Document;

/**
 * Immutable value. The constructor stores the header list as given, without copying it.
 */
public class DefaultResponse implements Response {
	
	/**
	 * Shared by all instances: the chain turns a Response into a document, then the document into
	 * a string.
	 */
	private static final Function<Response, String, RuntimeException> responseStringTransformer = new FunctionChain<Response, Document, RuntimeException>(new ResponseDocumentTransformer())
			.postpend(new DocumentToStringConverter());
	
	private final int status;
	private final List<KVPair<String, String>> headers;
	private final String body;
	
	public DefaultResponse(int status, List<KVPair<String, String>> headers, String body) {
		this.status = status;
		this.headers = headers;
		this.body = body;
	}
	
	@Override
	public int getStatus() {
		return status;
	}
	
	@Override
	public List<KVPair<String, String>> getHeaders() {
		return headers;
	}
	
	@Override
	public String getBody() {
		return body;
	}
	
	@Override
	public String toString() {
		return responseStringTransformer.execute(this);
	}
}
