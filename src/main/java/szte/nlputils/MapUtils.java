package szte.nlputils;

import java.util.Comparator;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class MapUtils {

	/**
	 * Adds n to the count of the key; a new key starts at 0.
	 */
	public static <K> void addToMap(Map<K, Integer> map, K key, int n) {
		Integer old = map.get(key);
		map.put(key, old == null ? n : old + n);
	}

	public static <K> void addToMap(Map<K, Double> map, K key, double n) {
		Double old = map.get(key);
		map.put(key, old == null ? n : old + n);
	}

	/**
	 * Returns the entries of the map ordered by value, highest first.
	 */
	public static <K, V extends Comparable<V>> SortedMap<K, V> sortMapByValue(Map<K, V> map) {
		return sortMapByValue(map, true);
	}

	/**
	 * Returns the entries of the map ordered by value, highest first when descending, lowest first
	 * otherwise; entries with equal values are all kept, ordered by their key's hash code.
	 */
	public static <K, V extends Comparable<V>> SortedMap<K, V> sortMapByValue(final Map<K, V> map,
			final boolean descending) {
		Comparator<K> byValue = new Comparator<K>() {
			public int compare(K a, K b) {
				// Values are read from map on each comparison. The result therefore sorts
				// correctly only while map is unchanged, and looking up a key map lacks throws.
				int c = map.get(a).compareTo(map.get(b));
				if (descending)
					c = -c;
				if (c == 0)
					c = Integer.compare(a.hashCode(), b.hashCode());
				// Keys with equal hash codes are ordered by toString, so two different keys merge
				// only when their text is also equal.
				if (c == 0 && !a.equals(b))
					c = a.toString().compareTo(b.toString());
				return c;
			}
		};
		SortedMap<K, V> sorted = new TreeMap<K, V>(byValue);
		// putAll goes through the comparator, so keys tied on value, hash code and text collapse
		// into one entry.
		sorted.putAll(map);
		return sorted;
	}
}
