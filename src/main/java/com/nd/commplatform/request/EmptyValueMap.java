/*
 * HashMap whose putWithEmptyDefault skips null keys and returns null for them, and stores an empty
 * string in place of a null value.
 */
package com.nd.commplatform.request;

import java.util.HashMap;

public class EmptyValueMap<K, V> extends HashMap<K, V> {

	public V putWithEmptyDefault(K key, V value) {
		if (key == null)
			return null;
		if (value == null)
			return put(key, (V) "");
		return put(key, value);
	}

}
