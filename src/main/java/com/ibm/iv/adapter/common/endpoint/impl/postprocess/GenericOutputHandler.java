/*
 * Post-processing function that runs its input through a FunctionChain started from a transformer.
 * prepend adds a function or Strategy in front of the chain and passes the new chain to
 * getInstance, the Factory method that concrete subclasses must supply. The self-type T lets each
 * prepend return the concrete handler type, so calls can be chained.
 */
package com.ibm.iv.adapter.common.endpoint.impl.postprocess;

import com.ibm.iv.adapter.common.creation.Factory;
import com.ibm.iv.adapter.common.function.Function;
import com.ibm.iv.adapter.common.function.chain.FunctionChain;
import com.ibm.iv.adapter.common.strategy.Strategy;

public abstract class GenericOutputHandler<T extends GenericOutputHandler<T, I, O, E, FE>, I, O, E extends RuntimeException, FE extends RuntimeException> implements Function<I, O, E>, Factory<Function<? super I, ? extends O, ? extends E>, T, FE> {

    /**
     * Built once in the constructor; prepend never reassigns it and produces a new handler
     * instead.
     */
    private final FunctionChain<I, O, E> functionChain;

    protected GenericOutputHandler(Function<? super I, ? extends O, ? extends E> inputTransformer) {

        functionChain = new FunctionChain<I, O, E>(inputTransformer);

    }

    @Override
    public O execute(I input) throws E {

        // All work happens in the chain, so a handler behaves exactly like its current chain.
        return getFunctionChain().execute(input);

    }

    public T prepend(Function<? super I, ? extends I, ? extends E> outputFunction) {

        FunctionChain<I, O, E> newChain = getFunctionChain().prepend(outputFunction);

        // getInstance is abstract here, so each subclass decides how a chain becomes a new T.
        return getInstance(newChain);

    }

    public T prepend(Strategy<? super I, ? extends E> outputStrategy) {

        FunctionChain<I, O, E> newChain = getFunctionChain().prepend(outputStrategy);

        return getInstance(newChain);
    }

    @Override
    public String toString() {

        return getFunctionChain().toString();

    }

    protected FunctionChain<I, O, E> getFunctionChain() {

        return functionChain;

    }

}
