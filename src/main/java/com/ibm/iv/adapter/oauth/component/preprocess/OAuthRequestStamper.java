/*
 * Request strategy for OAuth token requests that can also take a token response through refresh,
 * returning the stamper to use next.
 */
package com.ibm.iv.adapter.oauth.component.preprocess;

import com.ibm.iv.adapter.common.endpoint.impl.rest.preprocess.info.Request;
import com.ibm.iv.adapter.common.strategy.Strategy;
import com.ibm.iv.adapter.oauth.component.postprocess.OAuthResponse;

public interface OAuthRequestStamper<T extends Request,E extends Exception> extends Strategy<T, E> {
	public OAuthRequestStamper<T,E> refresh (OAuthResponse input);
}
