/*
 * Factory creates an output from an input; FunctionalFactory adapts a factory to Function by
 * forwarding each execute input to getInstance, letting factories sit in function chains.
 */
package com.ibm.iv.adapter.common.creation;

import com.ibm.iv.adapter.common.function.Function;

public interface Factory<I, O, E extends Exception> {
	public O getInstance(final I input) throws E;

	public static class FunctionalFactory<I, O, E extends Exception>
			implements
				Function<I, O, E> {
		private final Factory<? super I, ? extends O, ? extends E> factory;

		public FunctionalFactory(final Factory<? super I, ? extends O, ? extends E> factory) {
			this.factory = factory;
		}

		@Override
		public O execute(final I input) throws E {
			return getFactory().getInstance(input);
		}

		protected Factory<? super I, ? extends O, ? extends E> getFactory() {
			return this.factory;
		}
	}
}
