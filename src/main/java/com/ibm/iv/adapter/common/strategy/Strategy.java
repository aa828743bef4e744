package com.ibm.iv.adapter.common.strategy;

import com.ibm.iv.adapter.common.function.Function;

/**
 * A simple strategy definition used to perform some operation against an underlying
 * type.
 * 
 * The definition also provides a static {@link Function Function} implementation that
 * can be utilized to execute {@link Strategy Strategy} classes in a Functional
 * manner. Additionally, a base implementation of {@link Strategy Strategy} that
 * does not perform any action is provided.
 * <p>
 * When implementing a {@link Strategy Strategy}, it is advised that a cohesive
 * supporting class should be utilized to indicate what type is acceptable.
 * </p>
 * <p>
 * For greater reuse, it is recommended that the
 * {@link FunctionalStrategy FunctionalStrategy} class of this definition is
 * utilized when writing a {@link Strategy Strategy} as a {@link Function Function}.
 * </p>
 * 
 *
 * @param <I> The type needed for execution.
 * @param <E> The exception thrown while executing the operation.
 */
public interface Strategy<I, E extends Exception> {
	/* ***************************************************************
	 *                   Strategy Specific Methods 
	 **************************************************************** */
	/**
	 * Executes some operation which performs a series of actions with the provided
	 * argument.
	 * <p>
	 * Care should be taken to ensure that sufficient data is defined as a parameter.
	 * </p>
	 * 
	 * @param input The argument to perform an operation on.
	 * @throws E This will be thrown if the operation fails.
	 */
	public void perform(I input) throws E;
	
	
	/* ***************************************************************
	 *                         Inner Classes
	 **************************************************************** */
	/**
	 * A {@link Function Function} implementation which performs an operation based on the provided input.
	 * <p>
	 * This will always return the same object that was provided to it.
	 * </p>
	 * 
	 *
	 * @param <I> The definition of the object to consume/return.
	 * @param <E> The exception this function might actually throw.
	 */
	public static class FunctionalStrategy<I, E extends Exception> implements Function<I, I, E> {
		/* ***************************************************************
		 *                         Instance Fields
		 **************************************************************** */
		private final Strategy<? super I, ? extends E> strategy;
		
		
		/* ***************************************************************
		 *                        Constructor
		 **************************************************************** */
		/**
		 * Sole constructor, passes in an underlying strategy to execute.
		 * 
		 * @param strategy Performs an action in a {@link Strategy Strategy} manner.
		 */
		public FunctionalStrategy(final Strategy<? super I, ? extends E> strategy) {
			this.strategy = strategy;
		}
		
		/* (non-Javadoc)
		 * @see com.ibm.iv.adapter.common.function.Function#execute(java.lang.Object)
		 */
		@Override
		public I execute(final I input) throws E {
			getStrategy().perform(input);
			return input;
		}
		
		/* (non-Javadoc)
		 * @see java.lang.Object#toString()
		 */
		@Override
		public String toString() {
			return getStrategy().toString();
		}
		
		/**
		 * Retrieves the underlying strategy to execute.
		 * 
		 * @return {@link Strategy Strategy} definition.
		 */
		protected Strategy<? super I, ? extends E> getStrategy() {
			return strategy;
		}
		
	}
}
