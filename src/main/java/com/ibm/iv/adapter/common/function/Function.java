/*
 * A single operation turning an input into an output, possibly throwing E.
 */
package com.ibm.iv.adapter.common.function;

public interface Function<I, O, E extends Exception> {
	
	public O execute(I input) throws E;
	
}
