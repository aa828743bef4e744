/*
 * Converts an Apache HttpResponse into a DefaultResponse holding the status code, the headers as
 * key-value pairs, and the body read fully into a string. It reads the entity stream to its end,
 * so it must run while the response is still open.
 */
package com.ibm.iv.adapter.common.endpoint.impl.rest.process.transformer;

import com.ibm.iv.adapter.common.endpoint.impl.rest.postprocess.info.Response;
import com.ibm.iv.adapter.common.endpoint.impl.rest.postprocess.info.impl.DefaultResponse;
import com.ibm.iv.adapter.common.function.Function;
import com.ibm.iv.adapter.common.struct.pair.KVPair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

public class RawResponseTransformer implements Function<HttpResponse, Response, RawResponseTransformer.RawResponseTransformationException> {

	@Override
	public Response execute(HttpResponse input) {
		int statusCode = input.getStatusLine().getStatusCode();
		List<KVPair<String, String>> responseHeaders = new ArrayList<>();
		String entity = null;
		// Headers are copied in the order the response gives them; repeated names stay as separate
		// pairs.
		if(input.getAllHeaders() != null)
		{
			for(Header header : input.getAllHeaders())
			{
				responseHeaders.add(new KVPair<>(header.getName(), header.getValue()));
			}
		}
		if(input.getEntity() != null)
		{
			try(InputStream contentStream = input.getEntity().getContent())
			{
				try(ByteArrayOutputStream stream = new ByteArrayOutputStream())
				{
					// The body is copied in chunks of up to 2048 bytes: a 5000-byte body could
					// take reads of 2048, 2048 and 904 bytes before read returns -1.
					byte[] buffer = new byte[2048];
					int length;
					while((length = contentStream.read(buffer)) != -1)
					{
						stream.write(buffer, 0, length);
					}
					// Bytes are decoded with the platform default charset, not any charset named
					// in the response headers.
					entity = stream.toString();
				}
			}
			catch(UnsupportedOperationException | IOException ex)
			{
				throw new RawResponseTransformationException(ex, "Response Body Parsing Failed for Input");
			}
		}
		return new DefaultResponse(statusCode, responseHeaders, entity);
	}

	@Override
	public String toString() {
		return "Raw Response to Response Transformer"; 
	}
	
	public static class RawResponseTransformationException extends RuntimeException
	{
		private static final long serialVersionUID = 1L;
		
		public RawResponseTransformationException(String message) {
			super(message);
		}
		
		public RawResponseTransformationException(Exception ex, String message) {
			super(message, ex);
		}
		
	}
	
}
