package com.ibm.iv.adapter.common.function.impl;

import com.ibm.iv.adapter.common.function.Function;

/**
 * A {@link Function Function} implementation which always returns the exact
 * input it was given, without modification.
 * <p>
 * This {@link Function Function} will <b>never</b> throw any {@link Exception Exception} classes.
 * </p>
 * 
 *
 * @param <I> Function input definition.
 */
public class IdentityFunction<I> implements Function<I, I, RuntimeException> {
	
	/* (non-Javadoc)
	 * @see com.ibm.iv.adapter.common.function.Function#execute(java.lang.Object)
	 */
	@Override
	public I execute(I input) {
		return input;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "Identity Function(NOP)";
	}
}
