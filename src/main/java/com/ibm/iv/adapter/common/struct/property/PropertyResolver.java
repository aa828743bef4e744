package com.ibm.iv.adapter.common.struct.property;

/**
 * Maps a key directly to a value which should remain static unless specifically
 * altered.
 * 
 *
 * @param <K> The key type.
 * @param <V> The value type.
 * @param <E> The definition of a possible {@link Exception Exception} to be thrown.
 */
public interface PropertyResolver<K, V, E extends Exception> {
	
	/**
	 * Generates a resolution definition to map a requested key to 
	 * its referred to value.
	 * <p>
	 * This value <b>should</b> remain static unless given instructions or
	 * for some reason the internal properties have been modified.
	 * <p>
	 * This operation <b>must</b> return a non-null {@link Property Property},
	 * but the value retrieved <b>may</b> be <i>null</i>.
	 * </p>
	 * 
	 * @param key The key to resolve.
	 * @return Value descriptor that represents hard values within this definition.
	 */
	public Property<? extends V, ? extends E> getProperty(K key);
}
