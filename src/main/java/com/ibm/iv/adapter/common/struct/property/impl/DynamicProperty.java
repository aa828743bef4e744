package com.ibm.iv.adapter.common.struct.property.impl;

import com.ibm.iv.adapter.common.struct.property.Property;

/**
 * An implementation that can be dynamically changed in an atomic manner.
 * <p>
 * Because the value of this {@link Property Property} is held in a <code>volatile</code> field,
 * the value may change at any point in time by another process.
 * </p>
 * 
 *
 * @param <T> Representative type.
 */
public class DynamicProperty<T> implements Property<T, RuntimeException> {
	/* ***************************************************************
	 *                         Instance Fields
	 **************************************************************** */
	private volatile T value;
	
	
	/* ***************************************************************
	 *                         Constructor
	 **************************************************************** */
	/**
	 * Constructor that passes in the initial magnitude of the {@link DynamicProperty DynamicProperty}.
	 * 
	 * @param value Default and initial magnitude.
	 */
	public DynamicProperty(final T value) {
		this.value = value;
	}
	
	
	/* (non-Javadoc)
	 * @see com.ibm.iv.adapter.common.struct.property.Property#getValue()
	 */
	@Override
	public T getValue() {
		return value;
	}
	
	
	/**
	 * Sets the dynamic value within this {@link Property Property}.
	 * 
	 * @param newValue The new value to set.
	 */
	public void setValue(final T newValue) {
		value = newValue;
	}
	
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "Dynamic Property: " + getValue();
	}
}
