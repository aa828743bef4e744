package com.ibm.iv.adapter;

import com.ibm.iv.adapter.common.endpoint.Endpoint;
import com.ibm.iv.adapter.common.endpoint.impl.rest.RestEndpointBuilder;
import com.ibm.iv.adapter.common.endpoint.impl.rest.postprocess.ResponseHandler;
import com.ibm.iv.adapter.common.endpoint.impl.rest.postprocess.component.ResponseDocumentTransformer;
import com.ibm.iv.adapter.common.endpoint.impl.rest.postprocess.component.SuccessfulRestStatusValidator;
import com.ibm.iv.adapter.common.endpoint.impl.rest.preprocess.RequestHandler;
import com.ibm.iv.adapter.common.endpoint.impl.rest.preprocess.component.DocumentRequestTransformer;
import com.ibm.iv.adapter.conn.man.RestClientManager;
import com.ibm.iv.adapter.exception.CustomRemoteInvocationException;
import com.ibm.iv.adapter.properties.GlobalAdapterProperties;
import com.yantra.interop.japi.YIFCustomApi;
import com.yantra.yfs.japi.YFSEnvironment;

import java.util.Properties;

import org.apache.http.impl.client.CloseableHttpClient;
import org.w3c.dom.Document;

/**
 * This is the base RemoteAPI class, which implements the YIFCustomApi
 * interface. It invokes a rest api call and formats the response as a
 * document.
 */
public class RemoteAPI implements YIFCustomApi {

	private final Endpoint<Document, Document, RuntimeException> restEndpoint;

	public RemoteAPI() {
		this(GlobalAdapterProperties.implicitlyTrustConnection());
	}

	public RemoteAPI(boolean implicitlyTrust) {
		this(implicitlyTrust ? RestClientManager.TRUSTING.getClient() : RestClientManager.DEFAULT.getClient());
	}

	public RemoteAPI(CloseableHttpClient client) {
		restEndpoint = assembleRestEndpoint(client);
	}

	@Override
	public Document invoke(YFSEnvironment env, Document document) {
		try {
			return getRestEndpoint().execute(document);
		} catch (RuntimeException ex) {
			// Intercept any underlying failures and raise a declared exception
			// type
			throw new CustomRemoteInvocationException(getRestEndpoint(), document, ex);
		}
	}

	@Override
	public void setProperties(Properties properties) {
	}

	protected Endpoint<Document, Document, RuntimeException> getRestEndpoint() {
		return restEndpoint;
	}

	protected static Endpoint<Document, Document, RuntimeException> assembleRestEndpoint(CloseableHttpClient client) {
		// Preparation for the endpoint invoke: transform the incoming document
		// into the request
		DocumentRequestTransformer inputDocumentParser = new DocumentRequestTransformer();
		RequestHandler<Document, RuntimeException> requestHandler = new RequestHandler<Document, RuntimeException>(
				inputDocumentParser);

		// Processing of output data: validate the rest status, then convert
		// the response to a Document
		ResponseDocumentTransformer outputDocumentWriter = new ResponseDocumentTransformer();
		SuccessfulRestStatusValidator responseValidator = new SuccessfulRestStatusValidator();
		ResponseHandler<Document, RuntimeException> responseHandler = new ResponseHandler<Document, RuntimeException>(
				outputDocumentWriter).prepend(responseValidator);

		return RestEndpointBuilder.getCoreEndpointBuilder(client)
				// incorporate the request handling
				.prepend(requestHandler, inputDocumentParser)
				// incorporate the response handling
				.postpend(responseHandler)
				// create the combined endpoint object
				.build();
	}
}
