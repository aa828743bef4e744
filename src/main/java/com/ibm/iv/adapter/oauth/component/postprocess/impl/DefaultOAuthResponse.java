/*
 * Immutable holder for the fields of one parsed OAuth token response, set once in the constructor
 * and handed back unchanged by the getters.
 */
package com.ibm.iv.adapter.oauth.component.postprocess.impl;

import com.ibm.iv.adapter.oauth.component.postprocess.OAuthResponse;

import java.util.Date;

public class DefaultOAuthResponse implements OAuthResponse {
	private final String accessToken;
	private final String refreshToken;
	private final String tokenType;
	private final Date expiryDate;
	
	public DefaultOAuthResponse(String accessToken, String refreshToken, String tokenType, Date expiryDate) {
		this.accessToken = accessToken;
		this.refreshToken = refreshToken;
		this.tokenType = tokenType;
		this.expiryDate = expiryDate;
	}
	
	@Override public String getAccessToken() {return accessToken;}
	@Override public String getRefreshToken() {return refreshToken;}
	@Override public String getTokenType() {return tokenType;}
	@Override public Date getExpiryDate() {return expiryDate;}

	@Override 
	public String toString() {
		// Joins the four labelled fields into one string for exception messages; a null field
		// prints as null rather than failing.
		return "Access Token : " + getAccessToken() + 
				"Refresh Token: " + getRefreshToken() + 
				"Token Type   : " + getTokenType() + 
				"Expiry Date  : " + getExpiryDate();
	}
}
