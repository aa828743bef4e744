/*
 * Converts a Request into an Apache HttpUriRequest through RequestBuilder, checking each field
 * before use. Method and URI are required, headers and parameters are copied in list order, and
 * the body, if present, becomes a string entity. A missing required field or an incomplete pair
 * aborts the whole conversion with RawRequestGenerationException.
 */
package com.ibm.iv.adapter.common.endpoint.impl.rest.process.transformer;

import com.ibm.iv.adapter.common.endpoint.impl.rest.preprocess.info.Request;
import com.ibm.iv.adapter.common.function.Function;
import com.ibm.iv.adapter.common.struct.pair.KVPair;

import java.io.UnsupportedEncodingException;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.methods.RequestBuilder;
import org.apache.http.entity.StringEntity;

public class RawRequestTransformer implements Function<Request, HttpUriRequest, RawRequestTransformer.RawRequestGenerationException> {

	@Override
	public HttpUriRequest execute(Request input) {
		// These checks run before the builder is created, so an unset method or URI is reported
		// together with the request's text.
		if(input.getMethod() == null)
		{
			throw new RawRequestGenerationException("Request Method Unset For Input:\n" + input.toString());
		}
		if(input.getURI() == null)
		{
			throw new RawRequestGenerationException("Request URI Unset For Input:\n" + input.toString());
		}
		RequestBuilder builder = RequestBuilder.create(input.getMethod()).setUri(input.getURI());
		// A null list means no headers; within a list, one entry with a null key or value rejects
		// the whole request rather than being skipped. Each entry is added, so repeated names give
		// repeated headers.
		if(input.getHeaders() != null)
		{
			for(KVPair<String, String> header : input.getHeaders())
			{
				if(header.getKey() != null && header.getValue() != null)
				{
					builder = builder.addHeader(header.getKey(), header.getValue());
				}
				else
				{
					throw new RawRequestGenerationException("Invalid Header Passed For Input:\n" + input.toString());
				}
			}
		}
		if(input.getParameters() != null)
		{
			for(KVPair<String, String> parameter : input.getParameters())
			{
				if(parameter.getKey() != null && parameter.getValue() != null)
				{
					builder = builder.addParameter(parameter.getKey(), parameter.getValue());
				}
				else
				{
					throw new RawRequestGenerationException("Invalid Parameter Passed For Input:\n" + input.toString());
				}
			}
		}
		if(input.getBody() != null)
		{
			try {
				// StringEntity encodes the text with the library's default charset and content
				// type; an encoding failure is wrapped with the request text.
				builder = builder.setEntity(new StringEntity(input.getBody()));
			} catch (UnsupportedEncodingException ex) {
				throw new RawRequestGenerationException(ex, "Body Tranformation Failed For Input:\n" + input.toString());
			}
		}
		return builder.build();
	}
	
	@Override
	public String toString() {
		return "Request to Raw Request Transformer";
	}
	
	public static class RawRequestGenerationException extends RuntimeException {

		private static final long serialVersionUID = 1L;
		
		public RawRequestGenerationException(Exception ex, String message) {
			super(message, ex);
		}
		
		public RawRequestGenerationException(String message) {
			super(message);
		}
		
	}
	
}
