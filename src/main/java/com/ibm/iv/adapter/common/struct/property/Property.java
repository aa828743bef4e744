package com.ibm.iv.adapter.common.struct.property;

/**
 * A flexible method for retrieving a value of a provided type.
 * <p>
 * Internally a {@link Property Property} may be modified or changed at any moment and
 * what is retrieved could be different at any point in time.
 * </p>
 * 
 *
 * @param <T> The type specifying what a {@link Property Property} represents.
 * @param <E> A {@link Exception Exception} definition that should represent possible errors while retrieving a value. 
 */
public interface Property<T, E extends Exception> {
	
	/**
	 * Gets the current {@link Property Property} representative 
	 * of its concept type.
	 * 
	 * @return Magnitude representation as of now.
	 * @throws E if an {@link Exception Exception} occurs while attempting to retrieve the current value.
	 */
	public T getValue() throws E;
}
