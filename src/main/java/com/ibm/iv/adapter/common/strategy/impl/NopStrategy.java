package com.ibm.iv.adapter.common.strategy.impl;

import com.ibm.iv.adapter.common.strategy.Strategy;

/**
 * An implementation of a {@link Strategy Strategy} to never perform any operation,
 * similar in approach to the {@link com.ibm.iv.adapter.common.function.impl.IdentityFunction IdentityFunction}.
 * <p>
 * This type will <b>never</b> declare that a type is thrown.
 * </p>
 * 
 *
 * @param <I> The type needed for execution.
 */
public class NopStrategy<I> implements Strategy<I, RuntimeException> {
	/* (non-Javadoc)
	 * @see com.ibm.iv.adapter.common.strategy.Strategy#perform(java.lang.Object)
	 */
	@Override
	public void perform(I input) {}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "Identity Strategy (NOP)";
	}
}
