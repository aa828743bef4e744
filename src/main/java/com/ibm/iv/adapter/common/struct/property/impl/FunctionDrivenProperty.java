package com.ibm.iv.adapter.common.struct.property.impl;

import com.ibm.iv.adapter.common.function.Function;
import com.ibm.iv.adapter.common.struct.property.Property;

/**
 * An implementation of a {@link Property Property} to use a function to generate the required value.
 * <p>
 * A {@link FunctionDrivenProperty FunctionDrivenProperty} especially may be used when un-cohesive data is used
 * to generate a certain magnitude value. 
 * </p>
 * 
 *
 * @param <I> The type used to generate the value.
 * @param <O> The type the {@link Property Property} returns.
 * @param <E> The definition of a possible {@link Exception Exception} to be thrown.
 */
public class FunctionDrivenProperty<I, O, E extends Exception> implements Property<O, E> {
	/* ***************************************************************
	 *                         Instance Fields
	 **************************************************************** */
	private final Function<I, O, E> function;
	private final I input;
	
	
	/* ***************************************************************
	 *                          Constructor
	 **************************************************************** */
	/**
	 * Constructor taking in the {@link Function Function} to generate the property
	 * and the actual argument.
	 * 
	 * @param function The {@link Function Function} definition.
	 * @param input The runtime argument the {@link Function Function} should receive.
	 */
	public FunctionDrivenProperty(final Function<I, O, E> function, final I input) {
		this.function = function;
		this.input = input;
	}
	
	
	/* ***************************************************************
	 *                         Property
	 **************************************************************** */
	/* (non-Javadoc)
	 * @see com.ibm.iv.adapter.common.struct.property.Property#getValue()
	 */
	@Override
	public O getValue() throws E {
		return getFunction().execute(getInput());
	}
	
	/* ***************************************************************
	 *                         Protected Methods
	 **************************************************************** */
	/**
	 * Gets the {@link Function Function} definition used to generate a value.
	 * 
	 * @return Referenced {@link Function Function} definition.
	 */
	protected Function<I, O, E> getFunction() {
		return function;
	}
	
	/**
	 * Gets the runtime argument that is to be passed into the
	 * {@link Function Function} referenced by this {@link Property Property}.
	 * 
	 * @return The underlying {@link Function Function}'s real runtime argument.
	 */
	protected I getInput() {
		return input;
	}
	
	
	/* ***************************************************************
	 *                         Object Methods
	 **************************************************************** */
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "Functional Property For: " + getFunction().toString() + ", Receiving Value: " + getInput();
	}
}
