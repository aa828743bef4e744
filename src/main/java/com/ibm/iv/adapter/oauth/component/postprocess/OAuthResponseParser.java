/*
 * Type for functions that turn a REST response into an OAuth token response, each with its own
 * exception type.
 */
package com.ibm.iv.adapter.oauth.component.postprocess;

import com.ibm.iv.adapter.common.endpoint.impl.rest.postprocess.info.Response;
import com.ibm.iv.adapter.common.function.Function;

public interface OAuthResponseParser<I extends Response,O extends OAuthResponse,E extends Exception> extends Function<I, O, E> {}
