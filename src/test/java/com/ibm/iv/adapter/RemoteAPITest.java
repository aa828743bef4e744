/*
 * Tests RemoteAPI against a new LoopbackServer for each test. It checks how a request document
 * becomes an HTTP call: URL, HTTPMethod, an extra root attribute, header and parameter children,
 * and an Input body. It also checks how the answer becomes a document. Every failure must surface
 * as CustomRemoteInvocationException, with the underlying cause and a message naming the method.
 */
package com.ibm.iv.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.iv.adapter.common.endpoint.impl.rest.postprocess.component.SuccessfulRestStatusValidator.InvalidRestStatusCodeException;
import com.ibm.iv.adapter.common.endpoint.impl.rest.preprocess.component.DocumentRequestTransformer.MalformattedDocumentException;
import com.ibm.iv.adapter.exception.CustomRemoteInvocationException;
import com.yantra.yfc.dom.YFCElement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Document;

/** The generic REST call. */
public class RemoteAPITest {
	private LoopbackServer server;
	private final RemoteAPI api = new RemoteAPI(false);

	@Before
	public void startServer() throws Exception {
		server = new LoopbackServer();
	}

	@After
	public void stopServer() {
		server.close();
	}

	private Document request(String method, String url) {
		// Besides URL and HTTPMethod, the root carries X-Tenant; one header and one parameter are
		// children, and Input holds the JSON body.
		return Xml.parse("<InventoryVisibilityAPI URL=\"" + url + "\" HTTPMethod=\"" + method + "\" X-Tenant=\"t1\">"
				+ "<RequestHeaders><Header Name=\"X-Trace\" Value=\"abc\"/></RequestHeaders>"
				+ "<RequestParameters><Parameter Name=\"q\" Value=\"1\"/></RequestParameters>"
				+ "<Input>{\"item\":\"SHIRT\"}</Input></InventoryVisibilityAPI>");
	}

	@Test
	public void requestDocumentIsSentAndAnswerComesBackAsDocument() {
		server.responder = request -> "{\"answer\":42}";
		Document output = api.invoke(null, request("POST", server.url("/items")));

		LoopbackServer.Received received = server.received.get(0);
		assertEquals("POST", received.method);
		assertEquals("/items", received.path);
		// The Parameter named q with value 1 arrives as the query string "q=1".
		assertEquals("q=1", received.query);
		// The extra root attribute arrives as a header, next to the RequestHeaders entry.
		assertEquals("t1", received.headers.getFirst("X-Tenant"));
		assertEquals("abc", received.headers.getFirst("X-Trace"));
		assertEquals("{\"item\":\"SHIRT\"}", received.body);

		// The answer comes back in the same root element, with the body as Output's text, the
		// status as its attribute, and response headers under ResponseHeaders.
		YFCElement out = Xml.root(output).getChildElement("Output");
		assertEquals("InventoryVisibilityAPI", Xml.root(output).getNodeName());
		assertEquals("200", out.getAttribute("Status"));
		assertEquals("{\"answer\":42}", out.getNodeValue());
		assertEquals("loopback", Xml.header(output, "ResponseHeaders", "X-Answered-By"));
	}

	@Test
	public void eachMethodReachesTheServerAsThatMethod() {
		// GET is included, and the body is still sent with it.
		for (String method : new String[] {"POST", "PUT", "DELETE", "GET"}) {
			api.invoke(null, request(method, server.url("/route")));
			assertEquals(method, server.received.get(server.received.size() - 1).method);
		}
	}

	@Test
	public void failuresRaiseWithTheInputDocument() {
		// Every answer from now on has status 503, so the first call fails on its status.
		server.status = 503;
		assertFails(request("POST", server.url("/down")), InvalidRestStatusCodeException.class);
		// PATCH is refused as an IllegalArgumentException before any request is sent.
		assertFails(request("PATCH", server.url("/patch")), IllegalArgumentException.class);
		// A document without URL is rejected as malformed before any request is sent.
		assertFails(Xml.parse("<InventoryVisibilityAPI HTTPMethod=\"GET\"/>"), MalformattedDocumentException.class);
		// Only the 503 call reached the server.
		assertEquals(1, server.received.size());
	}

	private void assertFails(Document input, Class<? extends Exception> cause) {
		try {
			api.invoke(null, input);
			fail("no exception for " + Xml.root(input).getAttributes());
		} catch (CustomRemoteInvocationException ex) {
			assertTrue(ex.getCause().toString(), cause.isInstance(ex.getCause()));
			// The message must contain the input's HTTPMethod, so the failing call can be traced.
			assertTrue(ex.getMessage(), ex.getMessage().contains(Xml.root(input).getAttribute("HTTPMethod")));
		}
	}
}
