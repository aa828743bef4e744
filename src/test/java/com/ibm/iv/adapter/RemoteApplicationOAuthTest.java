/*
 * Tests how RemoteApplicationOAuth fetches a client-credentials access token from a LoopbackServer
 * and stamps it onto an InventoryVisibilityAPI request document as a Bearer Authorization header.
 * Each test gets a fresh server whose responder answers token calls with tokens numbered by
 * `issued`, so "tokN" marks the Nth token fetched in that test. The oauth, request and settings
 * helpers build the adapter and its input. Most tests then read back the stamped document and what
 * the server recorded. The last test calls the response parser directly, with no server call.
 */
package com.ibm.iv.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.iv.adapter.common.endpoint.impl.rest.postprocess.component.SuccessfulRestStatusValidator.InvalidRestStatusCodeException;
import com.ibm.iv.adapter.common.endpoint.impl.rest.postprocess.info.impl.DefaultResponse;
import com.ibm.iv.adapter.common.time.impl.SystemDateResolver;
import com.ibm.iv.adapter.exception.CustomRemoteInvocationException;
import com.ibm.iv.adapter.oauth.component.postprocess.impl.DefaultOAuthResponseParser;
import com.ibm.iv.adapter.oauth.component.postprocess.impl.DefaultOAuthResponseParser.MalformattedOAuthResponseException;
import com.ibm.iv.adapter.oauth.component.preprocess.impl.ApplicationOAuthRequestStamper.OAuthRequestInformationInvalidException;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Document;

/** OAuth token stamping. Tokens are cached per request host, path and token endpoint, so each test uses its own path. */
public class RemoteApplicationOAuthTest {
	/**
	 * Replaced before each test, so the recorded requests and counts start empty every time.
	 */
	private LoopbackServer server;
	private final AtomicInteger issued = new AtomicInteger();
	/**
	 * Volatile because the responder reads it when it answers, which may be on a server thread
	 * rather than the test's.
	 */
	private volatile long expiresIn = 3600;

	@Before
	public void startServer() throws Exception {
		server = new LoopbackServer();
		// Only paths ending in oauth2/token get a token; any other path gets an empty body.
		server.responder = request -> request.path.endsWith("oauth2/token")
				? "{\"access_token\": \"tok" + issued.incrementAndGet() + "\", \"token_type\": \"Bearer\", \"expires_in\": " + expiresIn + "}"
				: "";
	}

	@After
	public void stopServer() {
		server.close();
	}

	/**
	 * Builds a fresh adapter from key/value pairs; see settings for how the pairs are read.
	 */
	private RemoteApplicationOAuth oauth(String... settings) throws Exception {
		RemoteApplicationOAuth oauth = new RemoteApplicationOAuth(false);
		oauth.setProperties(settings(settings));
		return oauth;
	}

	private Document request(String path) {
		return Xml.parse("<InventoryVisibilityAPI URL=\"" + server.url(path) + "\" HTTPMethod=\"POST\"><Input>{}</Input></InventoryVisibilityAPI>");
	}

	/**
	 * Checks the default token endpoint: /form/v1/availability leads to a POST to
	 * /form/v1/oauth2/token, with the credentials in the form body and no Authorization header.
	 */
	@Test
	public void tokenFromFormCredentialsIsStampedAndReused() throws Exception {
		RemoteApplicationOAuth oauth = oauth("IV_CLIENT_ID", "id", "IV_SECRET", "s3cret");
		Document output = oauth.invoke(null, request("/form/v1/availability"));

		LoopbackServer.Received token = server.received.get(0);
		assertEquals("POST", token.method);
		assertEquals("/form/v1/oauth2/token", token.path);
		assertTrue(token.body, token.body.contains("grant_type=client_credentials"));
		assertTrue(token.body, token.body.contains("client_id=id") && token.body.contains("client_secret=s3cret"));
		assertNull(token.headers.getFirst("Authorization"));

		// invoke returns the request with a RequestHeaders entry added, while the URL and Input
		// are kept as they were.
		assertEquals("Bearer tok1", Xml.header(output, "RequestHeaders", "Authorization"));
		assertEquals(server.url("/form/v1/availability"), Xml.root(output).getAttribute("URL"));
		assertEquals("{}", Xml.root(output).getChildElement("Input").getNodeValue());

		Document again = oauth.invoke(null, request("/form/v1/availability"));
		assertEquals("Bearer tok1", Xml.header(again, "RequestHeaders", "Authorization"));
		// The second invoke reused tok1, which had 3600 seconds left, so the token endpoint was
		// called only once.
		assertEquals(1, server.count("oauth2/token"));
	}

	@Test
	public void tokensAreNotSharedAcrossHostsOrAuthEndpoints() throws Exception {
		RemoteApplicationOAuth oauth = oauth("IV_CLIENT_ID", "id", "IV_SECRET", "s3cret");
		oauth.invoke(null, request("/shared/v1/availability"));
		try (LoopbackServer other = new LoopbackServer()) {
			other.responder = request -> "{\"access_token\": \"other\", \"expires_in\": 3600}";
			// The other server answers every path with the token "other". Getting it shows that
			// the token cached for the first host was not reused.
			Document otherHost = oauth.invoke(null, Xml.parse("<InventoryVisibilityAPI URL=\"" + other.url("/shared/v1/availability") + "\" HTTPMethod=\"POST\"/>"));
			assertEquals("Bearer other", Xml.header(otherHost, "RequestHeaders", "Authorization"));
		}

		// This is a new adapter with the same host, path and credentials but another endpoint.
		// tok2 shows it fetched its own token instead of taking tok1.
		Document otherAuth = oauth("IV_CLIENT_ID", "id", "IV_SECRET", "s3cret", "OAUTH_ENDPOINT", "/alt/oauth2/token")
				.invoke(null, request("/shared/v1/availability"));
		assertEquals("Bearer tok2", Xml.header(otherAuth, "RequestHeaders", "Authorization"));
		// Index 1 because the other host's call was recorded on `other`. So `server` holds only
		// the first token call and this one.
		assertEquals("/alt/oauth2/token", server.received.get(1).path);
	}

	@Test
	public void encodedCredentialsGoInABasicHeader() throws Exception {
		oauth("IV_CLIENT_ID", "id", "IV_SECRET", "s3cret", "OAUTH_ENCODE_CREDENTIALS", "true", "OAUTH_ENDPOINT", "/auth/oauth2/token")
				.invoke(null, request("/basic/v1/availability"));

		LoopbackServer.Received token = server.received.get(0);
		assertEquals("/auth/oauth2/token", token.path);
		assertEquals("Basic " + Base64.getEncoder().encodeToString("id:s3cret".getBytes(StandardCharsets.UTF_8)),
				token.headers.getFirst("Authorization"));
		assertFalse(token.body, token.body.contains("client_secret"));
	}

	@Test
	public void tokenIsRefreshedOnlyWithinTheCutoff() throws Exception {
		// The token now lasts 600 seconds. The second invoke gets tok2, so with the default cutoff
		// a token with ten minutes left is already due for refresh.
		expiresIn = 600;
		RemoteApplicationOAuth oauth = oauth("IV_CLIENT_ID", "id", "IV_SECRET", "s3cret");
		oauth.invoke(null, request("/refresh/a"));
		Document refreshed = oauth.invoke(null, request("/refresh/a"));
		assertEquals("Bearer tok2", Xml.header(refreshed, "RequestHeaders", "Authorization"));

		// With a 5-minute cutoff, tok2's roughly 600 remaining seconds are outside the cutoff. The
		// next invoke keeps tok2, and the count stays at 2.
		oauth.setProperties(settings("OAUTH_REFRESH_TIME_CUTOFF_MINUTES", "5"));
		oauth.invoke(null, request("/refresh/a"));
		assertEquals(2, server.count("oauth2/token"));
	}

	@Test
	public void unsetSecretAndRefusedTokenRequestRaise() throws Exception {
		// A missing secret fails before any HTTP call, which is why the server has recorded
		// nothing. Each case uses its own path so that no cached token can hide the failure.
		assertFails(oauth("IV_CLIENT_ID", "id"), request("/unset/a"), OAuthRequestInformationInvalidException.class);
		assertEquals(0, server.received.size());

		server.status = 401;
		assertFails(oauth("IV_CLIENT_ID", "id", "IV_SECRET", "wrong"), request("/refused/a"), InvalidRestStatusCodeException.class);
	}

	@Test
	public void tokenAnswerWithoutTokenOrExpiryOrBalanceIsRejected() {
		DefaultOAuthResponseParser parser = new DefaultOAuthResponseParser(new SystemDateResolver());
		for (String body : new String[] {"{\"token_type\": \"Bearer\", \"expires_in\": 60}", "{\"access_token\": \"t\"}",
				"{\"access_token\": \"t\", \"expires_in\": 60"}) {
			try {
				parser.execute(new DefaultResponse(200, new ArrayList<>(), body));
				fail("accepted " + body);
			} catch (MalformattedOAuthResponseException expected) {
				// each body lacks something the token needs
			}
		}
	}

	/**
	 * Reads the arguments as key, value pairs. An odd count throws on the missing value: for ("A",
	 * "1", "B"), i = 2 reads index 3. A repeated key keeps its last value.
	 */
	private static Properties settings(String... keysAndValues) {
		Properties properties = new Properties();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			properties.setProperty(keysAndValues[i], keysAndValues[i + 1]);
		}
		return properties;
	}

	/**
	 * Checks the cause's type and not the wrapper's. fail throws an AssertionError, which this
	 * catch does not take.
	 */
	private static void assertFails(RemoteApplicationOAuth oauth, Document input, Class<? extends Exception> cause) {
		try {
			oauth.invoke(null, input);
			fail("no exception");
		} catch (CustomRemoteInvocationException ex) {
			assertTrue(ex.getCause().toString(), cause.isInstance(ex.getCause()));
		}
	}
}
