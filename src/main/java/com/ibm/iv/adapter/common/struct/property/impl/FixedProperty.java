package com.ibm.iv.adapter.common.struct.property.impl;

import com.ibm.iv.adapter.common.struct.property.Property;

/**
 * A {@link Property Property} whose value is fixed when it is constructed.
 *
 * @param <T> Representative type.
 */
public class FixedProperty<T> implements Property<T, RuntimeException> {
	private final T value;
	
	public FixedProperty(final T value) {
		this.value = value;
	}
	
	@Override
	public T getValue() {
		return value;
	}
	
	@Override
	public String toString() {
		return "Fixed Property: " + getValue();
	}
}
