/*
 * Read-only view of an OAuth token response: access and refresh tokens, token type and expiry
 * date.
 */
package com.ibm.iv.adapter.oauth.component.postprocess;

import java.util.Date;

public interface OAuthResponse {
	// Accession Of Information
	public Date getExpiryDate();
	public String getAccessToken();
	public String getRefreshToken();
	public String getTokenType();
}
