package DorsaTec;

import java.util.HashMap;

/**
 * A map safe for use from several threads.
 */
public class Cache<K, V> {
	private final HashMap<K, V> map = new HashMap<K, V>();

	public synchronized boolean containsKey(K key) {
		return map.containsKey(key);
	}

	public synchronized V get(K key) {
		return map.get(key);
	}

	public synchronized void put(K key, V value) {
		map.put(key, value);
	}
}
