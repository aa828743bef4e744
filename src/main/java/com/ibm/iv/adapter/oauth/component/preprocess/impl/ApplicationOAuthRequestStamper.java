/*
 * Prepares a client-credentials OAuth token request by adding the grant type as a parameter and
 * the client credentials either as plain parameters or as an HTTP Basic Authorization header.
 * perform first checks that the client ID, secret and grant type are set, then picks the
 * credential form from encodeCredentials. refresh ignores the token response and returns this same
 * instance.
 */
package com.ibm.iv.adapter.oauth.component.preprocess.impl;

import com.ibm.iv.adapter.common.endpoint.impl.rest.preprocess.info.Request;
import com.ibm.iv.adapter.common.struct.pair.KVPair;
import com.ibm.iv.adapter.common.struct.property.Property;
import com.ibm.iv.adapter.common.struct.property.impl.FixedProperty;
import com.ibm.iv.adapter.oauth.component.postprocess.OAuthResponse;
import com.ibm.iv.adapter.oauth.component.preprocess.OAuthRequestStamper;

import javax.xml.bind.DatatypeConverter;

public class ApplicationOAuthRequestStamper implements OAuthRequestStamper<Request, ApplicationOAuthRequestStamper.OAuthRequestInformationInvalidException> {
	
	public static class OAuthRequestInformationInvalidException extends RuntimeException {
		private static final long serialVersionUID = 1L;
		public OAuthRequestInformationInvalidException(String message) {super(message);}
	}
	
	private final Property<String, ? extends RuntimeException> grantType, clientId, clientSecret;
	private final Property<Boolean, ? extends RuntimeException> encodeCredentials;
	
	public ApplicationOAuthRequestStamper(
			Property<String, ? extends RuntimeException> clientId,
			Property<String, ? extends RuntimeException> clientSecret,
			Property<Boolean, ? extends RuntimeException> encodeCredentials) {
		// The public constructor fixes the grant type to client_credentials; the protected one
		// lets subclasses supply another.
		this(new FixedProperty<String>("client_credentials"),clientId,clientSecret,encodeCredentials);
	}
	
	protected ApplicationOAuthRequestStamper (
			Property<String, ? extends RuntimeException> grantType, 
			Property<String, ? extends RuntimeException> clientId,
			Property<String, ? extends RuntimeException> clientSecret,
			Property<Boolean, ? extends RuntimeException> encodeCredentials) {
		this.grantType = grantType;
		this.clientId = clientId;
		this.clientSecret = clientSecret;
		this.encodeCredentials = encodeCredentials;
	}

	@Override
	public void perform(Request input) {
		// Each missing value throws before anything is added, so a rejected request gets no
		// partial OAuth fields.
		if(clientId.getValue() == null) 
			throw new OAuthRequestInformationInvalidException("OAuth Client ID Unset");
		if(clientSecret.getValue() == null)
			throw new OAuthRequestInformationInvalidException("OAuth Client Secret Unset");
		if(grantType.getValue() == null)
			throw new OAuthRequestInformationInvalidException("OAuth Grant Type Unset");
		
		Boolean shouldEncodeCredentials = encodeCredentials.getValue();
		
		// Set Up Grant
		input.getParameters().add(new KVPair("grant_type",grantType.getValue()));
		
		// Check If We Should Perform Basic String Unencoded Credentials
		if(shouldEncodeCredentials != null && !shouldEncodeCredentials) {
			input.getParameters().add(new KVPair("client_id",clientId.getValue()));
			input.getParameters().add(new KVPair("client_secret",clientSecret.getValue()));
		}
		
		// Otherwise Convert To Base64 String
		else {
			// Encodes "id:secret" in the platform default charset; for ID a and secret b the
			// header reads Basic YTpi.
			String encodedCredentials = DatatypeConverter.printBase64Binary(
					(clientId.getValue() + ":" + clientSecret.getValue()).getBytes());
			input.getHeaders().add(new KVPair("Authorization","Basic " + encodedCredentials));
		}
	}
	
	/**
	 * Credentials come only from the properties, so no token response changes what gets stamped.
	 */
	@Override public ApplicationOAuthRequestStamper refresh(OAuthResponse input) {return this;}
	
	@Override public String toString() {return "OAuth Request Attribute Stamper";}
}
