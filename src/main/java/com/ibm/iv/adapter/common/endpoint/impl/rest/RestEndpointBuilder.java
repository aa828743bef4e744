/*
 * Specialises the generic endpoint builder to the REST_ACTION enum, so every REST endpoint keeps
 * one chain per REST_ACTION constant. The static factory wires a core endpoint that invokes
 * requests through the given HTTP client, using raw request and response transformers, and routes
 * each Request by its method. Callers then use the inherited prepend and postpend methods to add
 * steps around this core.
 */
package com.ibm.iv.adapter.common.endpoint.impl.rest;

import com.ibm.iv.adapter.common.endpoint.impl.builder.GenericEndpointBuilder;
import com.ibm.iv.adapter.common.endpoint.impl.rest.postprocess.info.Response;
import com.ibm.iv.adapter.common.endpoint.impl.rest.preprocess.info.Request;
import com.ibm.iv.adapter.common.endpoint.impl.rest.process.RequestInvocationHandler;
import com.ibm.iv.adapter.common.endpoint.impl.rest.process.transformer.RawRequestTransformer;
import com.ibm.iv.adapter.common.endpoint.impl.rest.process.transformer.RawResponseTransformer;
import com.ibm.iv.adapter.common.endpoint.impl.rest.type.REST_ACTION;
import com.ibm.iv.adapter.common.function.Function;

import org.apache.http.impl.client.CloseableHttpClient;

public class RestEndpointBuilder<I, O, E extends RuntimeException> extends GenericEndpointBuilder<REST_ACTION, I, O, E> {

    public RestEndpointBuilder(Function<? super I, ? extends O, ? extends E> coreEndpointFunction, Function<? super I, ? extends REST_ACTION, ? extends E> mapper) {

        super(REST_ACTION.class, coreEndpointFunction, mapper);

    }

    /**
     * Wraps an EndpointInfo already typed to REST_ACTION, as produced by the inherited generate
     * methods.
     */
    protected RestEndpointBuilder(EndpointInfo<REST_ACTION, I, O, E> input) {

        super(input);

    }

    public static RestEndpointBuilder<Request, Response, RuntimeException> getCoreEndpointBuilder(CloseableHttpClient client) {

        // One RequestInvocationHandler is the core function for every REST_ACTION chain, so all
        // actions share the same client until heads or tails are added per action.
        return new RestEndpointBuilder<Request, Response, RuntimeException>(new RequestInvocationHandler(client, new RawRequestTransformer(), new RawResponseTransformer()), new Function<Request, REST_ACTION, RuntimeException>() {

            @Override
            public REST_ACTION execute(Request input) {

                // Enum.valueOf needs the method string to equal a constant name exactly, case
                // included; any other string throws IllegalArgumentException, and a null method
                // throws NullPointerException.
                return REST_ACTION.valueOf(input.getMethod());

            }

            @Override
            public String toString() {

                // Gives the mapper a readable name instead of the anonymous class's default
                // toString.
                return "Method to Rest Action Converter";

            }

        });

    }

}
