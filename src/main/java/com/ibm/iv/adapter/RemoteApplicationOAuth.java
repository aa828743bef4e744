/*
 * Adds an OAuth token to XML documents passed in by the Yantra platform: invoke turns the Document
 * into a Request, runs it through OAuthTokenStamper and turns the result back into a Document. The
 * token comes from an endpoint assembled here, where a formatter resolves the token path, an
 * application stamper adds the client id and secret, the core REST endpoint sends the request, a
 * status check runs and a parser builds the OAuthResponse. The assembled chain is given the same
 * DynamicProperty objects this class keeps, so setProperties changes those objects in place rather
 * than rebuilding the chain.
 */
package com.ibm.iv.adapter;

import com.ibm.iv.adapter.common.endpoint.Endpoint;
import com.ibm.iv.adapter.common.endpoint.impl.rest.RestEndpointBuilder;
import com.ibm.iv.adapter.common.endpoint.impl.rest.postprocess.ResponseHandler;
import com.ibm.iv.adapter.common.endpoint.impl.rest.postprocess.component.RequestDocumentTransformer;
import com.ibm.iv.adapter.common.endpoint.impl.rest.postprocess.component.SuccessfulRestStatusValidator;
import com.ibm.iv.adapter.common.endpoint.impl.rest.postprocess.info.Response;
import com.ibm.iv.adapter.common.endpoint.impl.rest.preprocess.RequestHandler;
import com.ibm.iv.adapter.common.endpoint.impl.rest.preprocess.component.DocumentRequestTransformer;
import com.ibm.iv.adapter.common.endpoint.impl.rest.preprocess.info.Request;
import com.ibm.iv.adapter.common.function.Function;
import com.ibm.iv.adapter.common.function.chain.FunctionChain;
import com.ibm.iv.adapter.common.struct.property.Property;
import com.ibm.iv.adapter.common.struct.property.impl.DynamicProperty;
import com.ibm.iv.adapter.common.time.DateResolver;
import com.ibm.iv.adapter.common.time.impl.SystemDateResolver;
import com.ibm.iv.adapter.conn.man.RestClientManager;
import com.ibm.iv.adapter.exception.CustomRemoteInvocationException;
import com.ibm.iv.adapter.oauth.OAuthTokenStamper;
import com.ibm.iv.adapter.oauth.component.postprocess.OAuthResponse;
import com.ibm.iv.adapter.oauth.component.postprocess.OAuthResponseParser;
import com.ibm.iv.adapter.oauth.component.postprocess.impl.DefaultOAuthResponseParser;
import com.ibm.iv.adapter.oauth.component.preprocess.OAuthRequestStamper;
import com.ibm.iv.adapter.oauth.component.preprocess.impl.ApplicationOAuthRequestStamper;
import com.ibm.iv.adapter.oauth.component.preprocess.impl.OAuthRequestFormatter;
import com.ibm.iv.adapter.properties.GlobalAdapterProperties;
import com.yantra.interop.japi.YIFCustomApi;
import com.yantra.yfs.japi.YFSEnvironment;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.apache.http.impl.client.CloseableHttpClient;
import org.w3c.dom.Document;

/**
 * Yantra Custom API that uses 2-legged OAuth (client id and secret) for
 * application-to-application log-ins.
 * 
 */
public class RemoteApplicationOAuth implements YIFCustomApi {
	/**
	 * Relative token path used when none is configured, resolved against whatever base the request
	 * formatter applies.
	 */
	private static final URI DEFAULT_OAUTH_PARTIAL_PATH;
	static {
		URI partialPath;
		try {
			partialPath = new URI("oauth2/token");
		} catch (final URISyntaxException ex) {
			// A parse failure leaves the default as null instead of failing class loading.
			partialPath = null;
		}

		DEFAULT_OAUTH_PARTIAL_PATH = partialPath;
	}

	/**
	 * Built once in the constructor and reused by every invoke call.
	 */
	private final Function<Document, Document, RuntimeException> oauthStampingFunction;

	private final DynamicProperty<String> clientId;
	private final DynamicProperty<String> clientSecret;
	private final DynamicProperty<URI> oauthEndpointPartialPath;
	private final DynamicProperty<Long> oauthTokenRefreshCutoffMillis;
	private final DynamicProperty<Boolean> oauthEncodeCredentials;

	public RemoteApplicationOAuth() {
		// Whether the connection is trusted implicitly is read from the global adapter properties.
		this(GlobalAdapterProperties.implicitlyTrustConnection());
	}

	public RemoteApplicationOAuth(final boolean implicitlyTrust) {
		// Picks the trusting or the default shared client. Client id and secret start as null and
		// are expected from setProperties. The 15-minute refresh cutoff becomes 900,000 ms, and
		// credential encoding starts off.
		this(implicitlyTrust ? RestClientManager.TRUSTING.getClient()
				: RestClientManager.DEFAULT.getClient(), null, null, DEFAULT_OAUTH_PARTIAL_PATH,
				TimeUnit.MILLISECONDS.convert(15, TimeUnit.MINUTES), false);
	}

	public RemoteApplicationOAuth(final CloseableHttpClient client, final String clientId,
			final String clientSecret, final URI oauthPartialPath,
			final long oauthTokenRefreshCutoffMillis, final boolean encodeCredentials) {
		// Wraps each plain value in a DynamicProperty so setProperties can replace it later, and
		// uses the system clock for token timing.
		this(client, new DynamicProperty<>(clientId), new DynamicProperty<>(clientSecret),
				new DynamicProperty<>(oauthPartialPath),
				new DynamicProperty<>(oauthTokenRefreshCutoffMillis),
				new DynamicProperty<>(encodeCredentials), new SystemDateResolver());
	}

	public RemoteApplicationOAuth(final CloseableHttpClient client,
			final DynamicProperty<String> clientId, final DynamicProperty<String> clientSecret,
			final DynamicProperty<URI> oauthEndpointPartialPath,
			final DynamicProperty<Long> oauthTokenRefreshCutoffMillis,
			final DynamicProperty<Boolean> oauthEncodeCredentials,
			final DateResolver dateResolver) {
		this.clientId = clientId;
		this.clientSecret = clientSecret;
		this.oauthEndpointPartialPath = oauthEndpointPartialPath;
		this.oauthTokenRefreshCutoffMillis = oauthTokenRefreshCutoffMillis;
		this.oauthEncodeCredentials = oauthEncodeCredentials;

		// The token endpoint and the stamper share one DateResolver and one partial-path property,
		// so a path set later reaches both.
		this.oauthStampingFunction = assembleOauthStampingFunction(
				assembleOauthRequestEndpoint(client, clientId, clientSecret, oauthEndpointPartialPath,
						oauthEncodeCredentials, dateResolver),
				dateResolver, oauthTokenRefreshCutoffMillis, oauthEndpointPartialPath);
	}

	@Override
	public Document invoke(final YFSEnvironment env, final Document document) {
		try {
			return getStampingFunction().execute(document);
		} catch (final RuntimeException ex) {
			// Any runtime failure is rethrown wrapped together with the chain and the input
			// document that caused it.
			throw new CustomRemoteInvocationException(getStampingFunction(), document, ex);
		}
	}

	@Override
	public void setProperties(final Properties properties) throws URISyntaxException {
		// A key missing from the properties leaves the current value unchanged, so defaults from
		// the constructor survive.
		final String IV_CLIENT_ID = properties.getProperty("IV_CLIENT_ID", null);
		final String IV_SECRET = properties.getProperty("IV_SECRET", null);
		final String OAUTH_ENDPOINT = properties.getProperty("OAUTH_ENDPOINT", null);
		final String OAUTH_REFRESH_TIME_CUTOFF_MINUTES =
				properties.getProperty("OAUTH_REFRESH_TIME_CUTOFF_MINUTES", null);
		final String OAUTH_ENCODE_CREDENTIALS =
				properties.getProperty("OAUTH_ENCODE_CREDENTIALS", null);

		if (IV_CLIENT_ID != null) {
			getClientId().setValue(IV_CLIENT_ID);
		}

		if (IV_SECRET != null) {
			getClientSecret().setValue(IV_SECRET);
		}

		if (OAUTH_ENDPOINT != null) {
			// A malformed endpoint throws URISyntaxException after any client id and secret above
			// have already been applied.
			getRelativeOAuthEndpoint().setValue(new URI(OAUTH_ENDPOINT));
		}

		if (OAUTH_REFRESH_TIME_CUTOFF_MINUTES != null) {
			// Minutes are converted to milliseconds, e.g. "5" gives 300,000; a non-numeric value
			// throws NumberFormatException.
			getOauthTokenRefreshCutoff()
					.setValue(TimeUnit.MILLISECONDS.convert(
							Long.parseLong(OAUTH_REFRESH_TIME_CUTOFF_MINUTES), TimeUnit.MINUTES));
		}

		if (OAUTH_ENCODE_CREDENTIALS != null) {
			// The Boolean(String) constructor gives true only for "true" in any letter case, so
			// every other value, including typos, turns encoding off.
			getOauthEncodeCredentials().setValue(new Boolean(OAUTH_ENCODE_CREDENTIALS));
		}
	}

	protected Function<Document, Document, RuntimeException> getStampingFunction() {
		return this.oauthStampingFunction;
	}

	protected DynamicProperty<String> getClientId() {
		return this.clientId;
	}

	protected DynamicProperty<String> getClientSecret() {
		return this.clientSecret;
	}

	protected DynamicProperty<URI> getRelativeOAuthEndpoint() {
		return this.oauthEndpointPartialPath;
	}

	protected DynamicProperty<Long> getOauthTokenRefreshCutoff() {
		return this.oauthTokenRefreshCutoffMillis;
	}

	protected DynamicProperty<Boolean> getOauthEncodeCredentials() {
		return this.oauthEncodeCredentials;
	}

	/**
	 * Order matters: the Document is first turned into a Request, the token stamper then works on
	 * that Request, and the result is turned back into a Document.
	 */
	protected static Function<Document, Document, RuntimeException> assembleOauthStampingFunction(
			final Endpoint<Request, OAuthResponse, RuntimeException> oauthEndpoint,
			final DateResolver dateResolver,
			final DynamicProperty<Long> refreshCutoffMillis,
			final DynamicProperty<URI> oauthPartialPath) {
		return new FunctionChain<Document, Request, RuntimeException>(
				new DocumentRequestTransformer())
						.postpend(
								new OAuthTokenStamper(oauthEndpoint, dateResolver, refreshCutoffMillis, oauthPartialPath))
						.postpend(new RequestDocumentTransformer());
	}

	/**
	 * Request side: the formatter sets the target from the OAuth URI, then the stamper adds
	 * credentials. The formatter is also passed to the builder's prepend as its own argument.
	 */
	protected static Endpoint<Request, OAuthResponse, RuntimeException> assembleOauthRequestEndpoint(
			final CloseableHttpClient client,
			final Property<String, ? extends RuntimeException> clientId,
			final Property<String, ? extends RuntimeException> clientSecret,
			final Property<URI, ? extends RuntimeException> oauthURI,
			final Property<Boolean, ? extends RuntimeException> encodeCredentials,
			final DateResolver dateResolver) {
		final OAuthRequestFormatter requestFormatter = new OAuthRequestFormatter(oauthURI);
		final OAuthRequestStamper<Request, ? extends RuntimeException> requestStamper =
				new ApplicationOAuthRequestStamper(clientId, clientSecret, encodeCredentials);

		final RequestHandler<Request, RuntimeException> requestHandler =
				new RequestHandler<Request, RuntimeException>(requestFormatter)
						.postpend(requestStamper);
		final OAuthResponseParser<Response, OAuthResponse, ? extends RuntimeException> oAuthResponseParser =
				new DefaultOAuthResponseParser(dateResolver);
		final SuccessfulRestStatusValidator responseValidator =
				new SuccessfulRestStatusValidator();

		// prepend places the status validator ahead of the parser, so an unsuccessful status is
		// handled before any parsing is attempted.
		final ResponseHandler<OAuthResponse, RuntimeException> responseHandler =
				new ResponseHandler<OAuthResponse, RuntimeException>(oAuthResponseParser)
						.prepend(responseValidator);

		return RestEndpointBuilder.getCoreEndpointBuilder(client)
				.prepend(requestHandler, requestFormatter)
				.postpend(responseHandler)
				.build();
	}
}
