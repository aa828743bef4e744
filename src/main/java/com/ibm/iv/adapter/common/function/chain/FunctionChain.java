/*
 * Composes Function steps into pipelines. Each chain wraps one function; prepend and postpend
 * return a new chain whose function runs the added step before or after the current one, leaving
 * the original chain unchanged. Strategy arguments are first wrapped as functions that keep the
 * same type.
 */
package com.ibm.iv.adapter.common.function.chain;

import com.ibm.iv.adapter.common.function.Function;
import com.ibm.iv.adapter.common.strategy.Strategy;

public class FunctionChain<I, O, E extends Exception> implements Function<I, O, E> {

	private final Function<? super I, ? extends O, ? extends E> function;
	
	public FunctionChain(Function<? super I, ? extends O, ? extends E> function) {
		this.function = function;
	}
	
	public FunctionChain<I, O, E> prepend(Strategy<? super I, ? extends E> headStrategy) {
		return prepend(new Strategy.FunctionalStrategy<>(headStrategy));
	}
	
	public <NI> FunctionChain<NI, O, E> prepend(Function<? super NI, ? extends I, ? extends E> headFunction) {
		return new FunctionChain<>(new ChainedFunction<>(headFunction, getFunction()));
	}
	
	public FunctionChain<I, O, E> postpend(Strategy<? super O, ? extends E> tailStrategy) {
		return postpend(new Strategy.FunctionalStrategy<>(tailStrategy));
	}
	
	/**
	 * Example: new FunctionChain<>(f).postpend(g) runs g(f(x)); the string transformer in
	 * DefaultRequest is built this way.
	 */
	public <NO> FunctionChain<I, NO, E> postpend(Function<? super O, ? extends NO, ? extends E> tailFunction) {
		return new FunctionChain<>(new ChainedFunction<>(getFunction(), tailFunction));
	}
	
	@Override
	public O execute(I input) throws E {
		return getFunction().execute(input);
	}
	
	@Override
	public String toString() {
		return getFunction().toString();
	}
	
	protected Function<? super I, ? extends O, ? extends E> getFunction() {
		return function;
	}
	
	/**
	 * Nesting grows with each call: chain(f).postpend(g).postpend(h) holds
	 * ChainedFunction(ChainedFunction(f, g), h), which executes h(g(f(x))) and prints as f->g->h.
	 */
	protected static class ChainedFunction<I, H, O, E extends Exception> implements Function<I, O, E> {
		
		private final Function<? super I, ? extends H, ? extends E> thisFunction;
		private final Function<? super H, ? extends O, ? extends E> nextFunction;
		
		public ChainedFunction(Function<? super I, ? extends H, ? extends E> thisFunction,
				Function<? super H, ? extends O, ? extends E> nextFunction) {
			this.thisFunction = thisFunction;
			this.nextFunction = nextFunction;
		}
		
		@Override
		public O execute(I input) throws E {
			// An exception from the first function ends execution before the next function runs.
			return getNextFunction().execute(getThisFunction().execute(input));
		}
		
		protected Function<? super I, ? extends H, ? extends E> getThisFunction() {
			return thisFunction;
		}
		
		protected Function<? super H, ? extends O, ? extends E> getNextFunction() {
			return nextFunction;
		}
		
		@Override
		public String toString() {
			return getThisFunction() + "->" + getNextFunction();
		}
		
	}

}
