/*
 * Sends one Request over a shared Apache HTTP client and turns the reply into a Response. A
 * request transformer first builds the HTTP request, the client executes it, and a response
 * transformer converts the raw reply while it is still open. Transport failures are rethrown as
 * RequestInvocationException carrying the request's string form.
 */
package com.ibm.iv.adapter.common.endpoint.impl.rest.process;

import com.ibm.iv.adapter.common.endpoint.impl.rest.postprocess.info.Response;
import com.ibm.iv.adapter.common.endpoint.impl.rest.preprocess.info.Request;
import com.ibm.iv.adapter.common.function.Function;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.CloseableHttpClient;

/**
 * E is the runtime exception type the two transformers may throw; it is not caught here and passes
 * straight to the caller.
 */
public class RequestInvocationHandler<REQ extends Request, RES extends Response, E extends RuntimeException> 
		implements Function<REQ, RES, RequestInvocationHandler.RequestInvocationException> {

	private final CloseableHttpClient client;
	
	private final Function<? super REQ, ? extends HttpUriRequest, ? extends E> requestTransformer;
	private final Function<? super HttpResponse, ? extends RES, ? extends E> responseTransformer;	
	
	public RequestInvocationHandler(CloseableHttpClient client,
			Function<? super REQ, ? extends HttpUriRequest, ? extends E> requestTransformer,
			Function<? super HttpResponse, ? extends RES, ? extends E> responseTransformer) {
		this.client = client;
		
		this.requestTransformer = requestTransformer;
		this.responseTransformer = responseTransformer;
	}
	
	@Override
	public RES execute(REQ input)
	{
		// The try-with-resources closes the raw response only after the response transformer
		// returns, so that transformer must read the whole body before returning; a result that
		// reads later would find the stream closed.
		try(CloseableHttpResponse rawResponse = getClient().execute(getRequestTransformer().execute(input)))
		{
			return getResponseTransformer().execute(rawResponse);
		}
		catch(IOException ex)
		{
			throw new RequestInvocationException(ex, "Underlying Core Invocation Failed For Raw Request:\n" + input.toString());
		}
	}
	
	@Override
	public String toString() {
		return "Underlying Client Invocation";
	}
	
	protected CloseableHttpClient getClient() {
		return client;
	}
	
	protected Function<? super REQ, ? extends HttpUriRequest, ? extends E> getRequestTransformer() {
		return requestTransformer;
	}
	
	protected Function<? super HttpResponse, ? extends RES, ? extends E> getResponseTransformer() {
		return responseTransformer;
	}
	
	public static class RequestInvocationException extends RuntimeException {

		private static final long serialVersionUID = 1L;
		
		public RequestInvocationException(Exception ex, String message) {
			super(message, ex);
		}
		
	}
	
}
