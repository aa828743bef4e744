/*
 * Tests the pipeline pieces one by one with small lambdas. Covered are how prepend and postpend
 * order a chain's steps, an endpoint that picks per-action steps from a mapped action, request and
 * response handlers, the document transformers in both directions, and the property kinds. No test
 * uses a field, so no state passes between tests.
 */
package com.ibm.iv.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.ibm.iv.adapter.common.creation.Builder;
import com.ibm.iv.adapter.common.creation.Factory;
import com.ibm.iv.adapter.common.endpoint.impl.GenericEndpoint;
import com.ibm.iv.adapter.common.endpoint.impl.GenericEndpoint.InvalidEndpointActionException;
import com.ibm.iv.adapter.common.endpoint.impl.rest.RestEndpointBuilder;
import com.ibm.iv.adapter.common.endpoint.impl.rest.postprocess.ResponseHandler;
import com.ibm.iv.adapter.common.endpoint.impl.rest.postprocess.component.ResponseDocumentTransformer;
import com.ibm.iv.adapter.common.endpoint.impl.rest.postprocess.component.SuccessfulRestStatusValidator;
import com.ibm.iv.adapter.common.endpoint.impl.rest.postprocess.component.SuccessfulRestStatusValidator.InvalidRestStatusCodeException;
import com.ibm.iv.adapter.common.endpoint.impl.rest.postprocess.info.Response;
import com.ibm.iv.adapter.common.endpoint.impl.rest.postprocess.info.impl.DefaultResponse;
import com.ibm.iv.adapter.common.endpoint.impl.rest.preprocess.RequestHandler;
import com.ibm.iv.adapter.common.endpoint.impl.rest.preprocess.component.DocumentResponseTransformer;
import com.ibm.iv.adapter.common.endpoint.impl.rest.preprocess.component.DocumentResponseTransformer.MalformattedDocumentException;
import com.ibm.iv.adapter.common.endpoint.impl.rest.preprocess.info.Request;
import com.ibm.iv.adapter.common.endpoint.impl.rest.preprocess.info.impl.DefaultRequest;
import com.ibm.iv.adapter.common.endpoint.impl.rest.type.REST_ACTION;
import com.ibm.iv.adapter.common.function.Function;
import com.ibm.iv.adapter.common.function.chain.FunctionChain;
import com.ibm.iv.adapter.common.function.impl.IdentityFunction;
import com.ibm.iv.adapter.common.strategy.Strategy;
import com.ibm.iv.adapter.common.strategy.impl.NopStrategy;
import com.ibm.iv.adapter.common.struct.pair.KVPair;
import com.ibm.iv.adapter.common.struct.property.Property;
import com.ibm.iv.adapter.common.struct.property.impl.BackedPropertyResolver;
import com.ibm.iv.adapter.common.struct.property.impl.DynamicProperty;
import com.ibm.iv.adapter.common.struct.property.impl.FixedProperty;
import com.ibm.iv.adapter.common.struct.property.impl.FunctionDrivenProperty;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/** The pipeline building blocks the adapter is made of. */
public class BuildingBlocksTest {

	@Test
	public void chainsRunTheirStepsInOrderAndStayUnchanged() {
		Function<String, String, RuntimeException> head = s -> s + "head-", tail = s -> s + "-tail";
		FunctionChain<String, String, RuntimeException> core = new FunctionChain<>(s -> s + "core");
		// Trace for ">": head gives ">head-", core gives ">head-core", tail gives
		// ">head-core-tail"; the NopStrategy and IdentityFunction added last leave the text as it
		// is.
		FunctionChain<String, String, RuntimeException> chain = core.prepend(head).postpend(tail)
				.prepend(new NopStrategy<String>()).postpend(new IdentityFunction<String>());
		assertEquals(">head-core-tail", chain.execute(">"));
		// core still gives ">core", so prepend and postpend build new chains and leave the one
		// they are called on unchanged.
		assertEquals(">core", core.execute(">"));

		StringBuilder seen = new StringBuilder();
		// Steps of different types are joined: the builder ignores its input and gives "built",
		// the strategy sees that value and passes it on, and the factory maps it to its length.
		FunctionChain<Void, Integer, RuntimeException> adapted = new FunctionChain<Void, String, RuntimeException>(
				new Builder.FunctionalBuilder<String, RuntimeException>(() -> "built"))
				.postpend((Strategy<String, RuntimeException>) seen::append).postpend(new Factory.FunctionalFactory<String, Integer, RuntimeException>(String::length));
		// "built" has length 5; the null input is harmless because the builder never reads it.
		assertEquals(Integer.valueOf(5), adapted.execute(null));
		// The strategy saw the value exactly once, so it ran once and in the middle of the chain.
		assertEquals("built", seen.toString());
	}

	@Test
	public void endpointRoutesByActionWithPerActionSteps() {
		// The core wraps the text in brackets; the mapper reads the action name before the first
		// space, and an empty input maps to null.
		GenericEndpoint<REST_ACTION, String, String, RuntimeException> endpoint = new RestEndpointBuilder<String, String, RuntimeException>(
				s -> "[" + s + "]", s -> s.isEmpty() ? null : REST_ACTION.valueOf(s.substring(0, s.indexOf(' '))))
				.postpend(REST_ACTION.GET, s -> s + " cached")
				.prepend(REST_ACTION.POST, s -> s.toUpperCase())
				.postpend(s -> s + "!")
				.build();
		// For GET the per-action postpend runs before the endpoint-wide one: "[GET x]", then "
		// cached", then "!".
		assertEquals("[GET x] cached!", endpoint.execute("GET x"));
		// For POST the prepend upper-cases before the core: "POST X", then "[POST X]", then "!".
		assertEquals("[POST X]!", endpoint.execute("POST x"));
		// PUT has no steps of its own, so only the shared "!" is added.
		assertEquals("[PUT x]!", endpoint.execute("PUT x"));
		try {
			// The empty input maps to no action, which must raise InvalidEndpointActionException
			// and not run the core.
			endpoint.execute("");
			fail("routed an input without an action");
		} catch (InvalidEndpointActionException expected) {
			// the mapper found no action
		}
	}

	@Test
	public void handlersAndTransformersConvertBetweenDocumentsRequestsAndResponses() {
		// The handler's postpend step receives the built request, and its result is the value the
		// handler returns.
		Request request = new RequestHandler<String, RuntimeException>(
				s -> new DefaultRequest("GET", URI.create(s), new ArrayList<>(), new ArrayList<>(), null))
				.postpend((Function<Request, Request, RuntimeException>) r -> r.setMethod("PUT")).execute("http://localhost/a");
		assertEquals("PUT", request.getMethod());

		Response response = new DefaultResponse(201, Collections.singletonList(new KVPair<>("X-Id", "7")), "made");
		// A response taken to a document and back keeps its status, its header pair and its body.
		Response back = new DocumentResponseTransformer().execute(new ResponseDocumentTransformer().execute(response));
		assertEquals(201, back.getStatus());
		assertEquals("X-Id=7", back.getHeaders().get(0).getKey() + "=" + back.getHeaders().get(0).getValue());
		assertEquals("made", back.getBody());

		// The status validator is prepended, so a bad status is rejected before the body is read.
		ResponseHandler<String, RuntimeException> bodies = new ResponseHandler<String, RuntimeException>(Response::getBody)
				.prepend(new SuccessfulRestStatusValidator());
		assertEquals("made", bodies.execute(back));
		assertRejected(() -> bodies.execute(new DefaultResponse(500, new ArrayList<>(), "down")), InvalidRestStatusCodeException.class);
		// A document with only an empty root has none of the parts a response needs and must be
		// rejected as malformed.
		assertRejected(() -> new DocumentResponseTransformer().execute(Xml.parse("<InventoryVisibilityAPI/>")),
				MalformattedDocumentException.class);
	}

	@Test
	public void propertiesGiveTheirCurrentValue() {
		DynamicProperty<String> dynamic = new DynamicProperty<>("a");
		dynamic.setValue("b");
		Property<String, RuntimeException> derived = new FunctionDrivenProperty<>(s -> s + "!", "c");
		Map<String, String> backing = new HashMap<>();
		// The backed property is taken before the key is put, yet it gives "d", so the lookup
		// happens at getValue time and not at getProperty time.
		Property<? extends String, ? extends RuntimeException> backed = new BackedPropertyResolver<String, String, RuntimeException>() {
			@Override
			protected String getValue(String key) {
				return backing.get(key);
			}
		}.getProperty("k");
		backing.put("k", "d");
		// Expected parts: the last value set ("b"), the function applied to "c" ("c!"), the late
		// backing value "d", and the fixed "e".
		assertEquals("b c! d e", dynamic.getValue() + " " + derived.getValue() + " " + backed.getValue() + " "
				+ new FixedProperty<>("e").getValue());
	}

	/**
	 * Requires the exact class, so a subclass fails; fail's AssertionError is not a
	 * RuntimeException and passes through the catch.
	 */
	private static void assertRejected(Runnable call, Class<? extends RuntimeException> expected) {
		try {
			call.run();
			fail("accepted");
		} catch (RuntimeException ex) {
			assertEquals(expected, ex.getClass());
		}
	}
}
