package com.ibm.iv.adapter.common.endpoint;

import com.ibm.iv.adapter.common.function.Function;

/**
 * Generically represents a (possibly) non-local endpoint. Transforms an input
 * into an output, but may allow (or happily accept) invocation failures, as with
 * a network or communication failure (or otherwise).
 * 
 *
 * @param <I> The input type for this endpoint.
 * @param <O> The output type for this endpoint.
 * @param <E> The (checked or Runtime) exception type that can be thrown when calling this endpoint.
 */
public interface Endpoint<I, O, E extends Exception> extends Function<I, O, E> {
}
