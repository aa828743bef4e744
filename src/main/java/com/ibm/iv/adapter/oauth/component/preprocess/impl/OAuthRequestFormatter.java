/*
 * Derives the token request for an API request: a new POST whose URI is the API request's URI
 * resolved against a configured relative path, with empty parameter and header lists. When either
 * URI is null it throws MalformattedRequestException instead.
 */
package com.ibm.iv.adapter.oauth.component.preprocess.impl;

import com.ibm.iv.adapter.common.endpoint.impl.rest.preprocess.info.Request;
import com.ibm.iv.adapter.common.endpoint.impl.rest.preprocess.info.impl.DefaultRequest;
import com.ibm.iv.adapter.common.function.Function;
import com.ibm.iv.adapter.common.struct.pair.KVPair;
import com.ibm.iv.adapter.common.struct.property.Property;

import java.net.URI;
import java.util.ArrayList;

public class OAuthRequestFormatter implements Function<Request, Request, OAuthRequestFormatter.MalformattedRequestException> {

	private final Property<URI, ? extends RuntimeException> oauthRelativePath;
	
	public OAuthRequestFormatter(Property<URI, ? extends RuntimeException> oauthRelativePath) {
		this.oauthRelativePath = oauthRelativePath;
	}
	
	@Override
	public Request execute(Request input) {
		// Resolution follows java.net.URI rules: against a path of /api/items, oauth/token yields
		// /api/oauth/token while /oauth/token yields /oauth/token. The input's headers and
		// parameters are not carried over.
		if(input.getURI() != null && getRelativePathProperty().getValue() != null)
			return new DefaultRequest(
					"POST",
					input.getURI().resolve(getRelativePathProperty().getValue()),
					new ArrayList<KVPair<String, String>>(),
					new ArrayList<KVPair<String, String>>(),
					null);
		
		throw new MalformattedRequestException("OAuth URI Unresolvable For Request:\n" + input.toString());
	}

	@Override public String toString() {return "OAuth Request Formatter";}
	
	// Accession Of Attributes
	protected Property<URI, ? extends RuntimeException> getRelativePathProperty() {
		return oauthRelativePath;
	}
	
	/*********************\
	|* Helper Exceptions *|
	\*********************/
	
	/**
	 * Exception Thrown When URI Is Malformatted
	 */
	public static class MalformattedRequestException extends RuntimeException {
		private static final long serialVersionUID = 1L;
		public MalformattedRequestException(String message) {super(message);}
	}
}
