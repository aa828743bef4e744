package com.ibm.iv.adapter.common.struct.property.impl;

import com.ibm.iv.adapter.common.struct.property.Property;
import com.ibm.iv.adapter.common.struct.property.PropertyResolver;

/**
 * An implementation to back the resolver with a series of properties, as defined by
 * the <i>implementing</i> class designation.
 * <p>
 * This generic definition does not determine the source of what will be resolved, and
 * the <i>implementing</i> class must declare the various properties directly.
 * </p>
 * 
 *
 * @param <K> The key type.
 * @param <V> The value type.
 * @param <E> The definition of a possible {@link Exception Exception} to be thrown.
 */
public abstract class BackedPropertyResolver<K, V, E extends Exception> implements PropertyResolver<K, V, E> {
	
	/* ***************************************************************
	 *                         PropertyResolver
	 **************************************************************** */
	/**
	 * Generates a new {@link Property Property} instance to resolve the
	 * value with reference to the key, as in the defined external resolution.
	 * <p>
	 * The created {@link Property Property} instance will contain a reference
	 * to this {@link PropertyResolver PropertyResolver}, as well as the user provided
	 * key.
	 * </p>
	 * 
	 * @return A newly generated {@link Property Property}.
	 * @see com.ibm.iv.adapter.common.struct.property.PropertyResolver#getProperty(java.lang.Object)
	 * @see BackedProperty BackedProperty
	 */
	@Override
	public Property<? extends V, ? extends E> getProperty(final K key) {
		return new BackedProperty<K, V, E>(this, key);
	}
	
	
	/* ***************************************************************
	 *                         Protected Methods
	 **************************************************************** */
	/**
	 * Retrieves a value based on the provided key.
	 * 
	 * @param key Key of the value to resolve.
	 * @return Value resolved by the key.
	 * @throws E Potential exception while retrieving the value from the resolver.
	 */
	protected abstract V getValue(K key) throws E;
	
	
	/* ***************************************************************
	 *                         Inner Classes
	 **************************************************************** */
	/**
	 * A concrete {@link Property Property} implementation which
	 * is aware of both the external {@link BackedPropertyResolver BackedPropertyResolver}
	 * that created it, as well as the originally passed in key definition.
	 * <p>
	 * When a value is to be retrieved, the {@link Property Property} will defer to
	 * the originating {@link BackedPropertyResolver BackedPropertyResolver} to actually
	 * handle the resolution.
	 * </p>
	 * 
	 *
	 * @param <K> The key type.
	 * @param <V> The value type.
	 * @param <E> The definition of a possible {@link Exception Exception} to be thrown.
	 */
	protected static final class BackedProperty<K, V, E extends Exception> implements Property<V, E> {
		/* ***************************************************************
		 *                         Instance Fields
		 **************************************************************** */
		private final BackedPropertyResolver<K, V, E> propertyResolver;
		private final K key;
		
		
		/* ***************************************************************
		 *                         Constructor
		 **************************************************************** */
		/**
		 * The sole constructor which assigns the instance fields.
		 * 
		 * @param propertyResolver The resolver which retrieves the value.
		 * @param key The key that the resolver should use to resolve the value.
		 */
		public BackedProperty(final BackedPropertyResolver<K, V, E> propertyResolver, final K key) {
			this.propertyResolver = propertyResolver;
			this.key = key;
		}
		
		/* (non-Javadoc)
		 * @see com.ibm.iv.adapter.common.struct.property.Property#getValue()
		 */
		@Override
		public V getValue() throws E {
			return getResolver().getValue(getKey());
		}
		
		/* (non-Javadoc)
		 * @see java.lang.Object#toString()
		 */
		@Override
		public String toString() {
			return "Property: " + getKey().toString();
		}
		
		/**
		 * Gets the {@link PropertyResolver PropertyResolver} used to resolve
		 * the value.
		 * 
		 * @return Resolver used by this {@link Property Property}.
		 */
		protected BackedPropertyResolver<K, V, E> getResolver() {
			return propertyResolver;
		}
		
		/**
		 * Gets the key used to resolve the value.
		 * 
		 * @return The key used to resolve this {@link Property Property}.
		 */
		protected K getKey() {
			return key;
		}
	}
}
