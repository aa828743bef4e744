package com.ibm.iv.adapter.common.struct.pair;

/**
 * An immutable key and its value, as used for headers and parameters.
 *
 * @param <K> The key type.
 * @param <V> The value type.
 */
public class KVPair<K, V> {
	private final K key;
	private final V value;
	
	public KVPair(final K key, final V value) {
		this.key = key;
		this.value = value;
	}
	
	public K getKey() {
		return key;
	}
	
	public V getValue() {
		return value;
	}
	
	@Override
	public String toString() {
		return getKey() + "=" + getValue();
	}
}
