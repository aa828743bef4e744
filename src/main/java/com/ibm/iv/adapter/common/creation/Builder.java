/*
 * Builder produces an object on demand; FunctionalBuilder adapts one to Function by ignoring its
 * Void input and calling build on every execute.
 */
package com.ibm.iv.adapter.common.creation;

import com.ibm.iv.adapter.common.function.Function;

public interface Builder<O, E extends Exception> {
	public O build() throws E;

	public static class FunctionalBuilder<O, E extends Exception> implements Function<Void, O, E> {
		private final Builder<? extends O, ? extends E> builder;

		public FunctionalBuilder(final Builder<? extends O, ? extends E> builder) {
			this.builder = builder;
		}

		@Override
		public O execute(final Void input) throws E {
			return getBuilder().build();
		}

		protected Builder<? extends O, ? extends E> getBuilder() {
			return this.builder;
		}
	}
}
