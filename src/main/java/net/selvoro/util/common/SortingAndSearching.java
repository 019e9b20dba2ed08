/*
 * Reorders a map's entries by their values, and answers membership or insertion-position questions
 * on sorted arrays and lists using the JDK binary searches. Each map sort method makes two passes.
 * The first groups keys under their value in a TreeMap whose order is picked by the ascending
 * flag. The second copies the groups into a LinkedHashMap, so that iterating the result follows
 * value order. The search methods sort the caller's array or list in place when told it is not
 * already ascending, then test whether the search result is non-negative. The insertion-index
 * methods need an ascending list and turn a miss into the position where the value would go.
 */
package net.selvoro.util.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;

/**
 * Has only static methods and no fields; the nine map sort methods differ only in key and value
 * types and share the same two-pass algorithm.
 */
public class SortingAndSearching {
	
	
	/**
	 * This method will return sorted map based on value in asc or desc order.
	 * All items which have same value will be in some order next to each other.
	 */
	public static Map<String, Integer> sortStringMapByValuesInteger(
			Map<String, Integer> unsortedMap, boolean ascending) {
		// The result is a LinkedHashMap so that its iteration order is the order in which the
		// second pass inserts keys, which is value order; the input map is only read.
		Map<String, Integer> sortedByValuesMap = new LinkedHashMap<String, Integer>();

		Map<Integer, List<String>> valueKeys;
		// With natural ordering the TreeMap yields the smallest value first, and reverseOrder
		// flips that, so values 3, 1, 2 come out as 1, 2, 3 when ascending and 3, 2, 1 otherwise.
		// A null value makes the TreeMap get or put throw NullPointerException.
		if (!ascending) {
			valueKeys = new TreeMap<Integer, List<String>>(Collections.reverseOrder());
		} else {
			valueKeys = new TreeMap<Integer, List<String>>();
		}

		String unsortedMapKey;
		Integer unsortedMapValue;
		List<String> unsortedMapKeys;

		for (Iterator<Entry<String, Integer>> iterUnsorted = unsortedMap
				.entrySet().iterator(); iterUnsorted.hasNext();) {
			Entry<String, Integer> mapEntry = iterUnsorted.next();
			unsortedMapKey = mapEntry.getKey();
			unsortedMapValue = mapEntry.getValue();

			// First pass buckets each key under its value, appending keys that share a value in
			// the input map's iteration order, so input {a=2, b=1, c=2} in that order gives the
			// bucket for 2 as [a, c].
			unsortedMapKeys = valueKeys.get(unsortedMapValue);
			if (unsortedMapKeys == null) {
				unsortedMapKeys = new ArrayList<String>();
				valueKeys.put(unsortedMapValue, unsortedMapKeys);
			}

			// No duplicate check is needed because map keys are already unique, so each key lands
			// in exactly one bucket once.
			unsortedMapKeys.add(unsortedMapKey);
		}

		// Second pass walks values in tree order and emits each bucket's keys; continuing the
		// example, ascending gives b=1, a=2, c=2 and descending gives a=2, c=2, b=1. An empty
		// input leaves both maps empty and returns an empty map.
		for (Iterator<Entry<Integer, List<String>>> iterValueKeys = valueKeys
				.entrySet().iterator(); iterValueKeys.hasNext();) {
			Entry<Integer, List<String>> mapEntry = iterValueKeys.next();
			Integer value = mapEntry.getKey();
			List<String> keys = mapEntry.getValue();

			for (int i = 0; i < keys.size(); i++) {
				String key = keys.get(i);
				// Every key put here is new to the result, so the order of these puts is exactly
				// the final iteration order.
				sortedByValuesMap.put(key, value);
			}
		}

		return sortedByValuesMap;

	}

	/**
	 * This method will return sorted map based on value in asc or desc order.
	 * All items which have same value will be in some order next to each other.
	 */
	public static Map<Integer, Integer> sortIntegerMapByValuesInteger(
			Map<Integer, Integer> unsortedMap, boolean ascending) {
		// Same two passes as the String-keyed version, with Integer keys bucketed under Integer
		// values.
		Map<Integer, Integer> sortedByValuesMap = new LinkedHashMap<Integer, Integer>();

		Map<Integer, List<Integer>> valueKeys;
		if (!ascending) {
			valueKeys = new TreeMap<Integer, List<Integer>>(Collections.reverseOrder());
		} else {
			valueKeys = new TreeMap<Integer, List<Integer>>();
		}

		Integer unsortedMapKey;
		Integer unsortedMapValue;
		List<Integer> unsortedMapKeys;

		for (Iterator<Entry<Integer, Integer>> iterUnsorted = unsortedMap
				.entrySet().iterator(); iterUnsorted.hasNext();) {
			Entry<Integer, Integer> mapEntry = iterUnsorted.next();
			unsortedMapKey = mapEntry.getKey();
			unsortedMapValue = mapEntry.getValue();

			// Integer values compare numerically, so a value of -5 sorts before 0 when ascending
			// and after it when descending.
			unsortedMapKeys = valueKeys.get(unsortedMapValue);
			if (unsortedMapKeys == null) {
				unsortedMapKeys = new ArrayList<Integer>();
				valueKeys.put(unsortedMapValue, unsortedMapKeys);
			}

			unsortedMapKeys.add(unsortedMapKey);
		}

		for (Iterator<Entry<Integer, List<Integer>>> iterValueKeys = valueKeys
				.entrySet().iterator(); iterValueKeys.hasNext();) {
			Entry<Integer, List<Integer>> mapEntry = iterValueKeys.next();
			Integer value = mapEntry.getKey();
			List<Integer> keys = mapEntry.getValue();

			for (int i = 0; i < keys.size(); i++) {
				Integer key = keys.get(i);
				sortedByValuesMap.put(key, value);
			}
		}

		return sortedByValuesMap;

	}


	/**
	 * This method will return sorted map based on value in asc or desc order.
	 * All items which have same value will be in some order next to each other.
	 */
	public static Map<Long, Integer> sortLongMapByValuesInteger(
			Map<Long, Integer> unsortedMap, boolean ascending) {
		// Same two passes with Long keys; only the key type differs from the Integer-keyed version
		// above.
		Map<Long, Integer> sortedByValuesMap = new LinkedHashMap<Long, Integer>();

		Map<Integer, List<Long>> valueKeys;
		if (!ascending) {
			valueKeys = new TreeMap<Integer, List<Long>>(Collections.reverseOrder());
		} else {
			valueKeys = new TreeMap<Integer, List<Long>>();
		}

		Long unsortedMapKey;
		Integer unsortedMapValue;
		List<Long> unsortedMapKeys;

		for (Iterator<Entry<Long, Integer>> iterUnsorted = unsortedMap
				.entrySet().iterator(); iterUnsorted.hasNext();) {
			Entry<Long, Integer> mapEntry = iterUnsorted.next();
			unsortedMapKey = mapEntry.getKey();
			unsortedMapValue = mapEntry.getValue();

			// Each key is bucketed under its Integer value; keys of equal value keep the input
			// map's iteration order.
			unsortedMapKeys = valueKeys.get(unsortedMapValue);
			if (unsortedMapKeys == null) {
				unsortedMapKeys = new ArrayList<Long>();
				valueKeys.put(unsortedMapValue, unsortedMapKeys);
			}

			unsortedMapKeys.add(unsortedMapKey);
		}

		for (Iterator<Entry<Integer, List<Long>>> iterValueKeys = valueKeys
				.entrySet().iterator(); iterValueKeys.hasNext();) {
			Entry<Integer, List<Long>> mapEntry = iterValueKeys.next();
			Integer value = mapEntry.getKey();
			List<Long> keys = mapEntry.getValue();

			for (int i = 0; i < keys.size(); i++) {
				Long key = keys.get(i);
				sortedByValuesMap.put(key, value);
			}
		}

		return sortedByValuesMap;

	}


	/**
	 * This method will return sorted map based on value in asc or desc order.
	 * All items which have same value will be in some order next to each other.
	 */
	public static Map<String, Long> sortStringMapByValuesLong(
			Map<String, Long> unsortedMap, boolean ascending) {
		Map<String, Long> sortedByValuesMap = new LinkedHashMap<String, Long>();

		// Values are Long here, compared numerically by Long.compareTo, so the full long range
		// orders correctly.
		Map<Long, List<String>> valueKeys;
		if (!ascending) {
			valueKeys = new TreeMap<Long, List<String>>(Collections.reverseOrder());
		} else {
			valueKeys = new TreeMap<Long, List<String>>();
		}

		String unsortedMapKey;
		Long unsortedMapValue;
		List<String> unsortedMapKeys;

		for (Iterator<Entry<String, Long>> iterUnsorted = unsortedMap
				.entrySet().iterator(); iterUnsorted.hasNext();) {
			Entry<String, Long> mapEntry = iterUnsorted.next();
			unsortedMapKey = mapEntry.getKey();
			unsortedMapValue = mapEntry.getValue();

			// A null value throws here, as the TreeMap must compare it with existing keys.
			unsortedMapKeys = valueKeys.get(unsortedMapValue);
			if (unsortedMapKeys == null) {
				unsortedMapKeys = new ArrayList<String>();
				valueKeys.put(unsortedMapValue, unsortedMapKeys);
			}

			unsortedMapKeys.add(unsortedMapKey);
		}

		for (Iterator<Entry<Long, List<String>>> iterValueKeys = valueKeys
				.entrySet().iterator(); iterValueKeys.hasNext();) {
			Entry<Long, List<String>> mapEntry = iterValueKeys.next();
			Long value = mapEntry.getKey();
			List<String> keys = mapEntry.getValue();

			for (int i = 0; i < keys.size(); i++) {
				String key = keys.get(i);
				sortedByValuesMap.put(key, value);
			}
		}

		return sortedByValuesMap;

	}


	/**
	 * This method will return sorted map based on value in asc or desc order.
	 * All items which have same value will be in some order next to each other.
	 */
	public static Map<Integer, Long> sortIntegerMapByValuesLong(
			Map<Integer, Long> unsortedMap, boolean ascending) {
		// Same two passes with Integer keys and Long values.
		Map<Integer, Long> sortedByValuesMap = new LinkedHashMap<Integer, Long>();

		Map<Long, List<Integer>> valueKeys;
		if (!ascending) {
			valueKeys = new TreeMap<Long, List<Integer>>(Collections.reverseOrder());
		} else {
			valueKeys = new TreeMap<Long, List<Integer>>();
		}

		Integer unsortedMapKey;
		Long unsortedMapValue;
		List<Integer> unsortedMapKeys;

		for (Iterator<Entry<Integer, Long>> iterUnsorted = unsortedMap
				.entrySet().iterator(); iterUnsorted.hasNext();) {
			Entry<Integer, Long> mapEntry = iterUnsorted.next();
			unsortedMapKey = mapEntry.getKey();
			unsortedMapValue = mapEntry.getValue();

			// Equal Long values share one bucket because TreeMap matches keys by compareTo
			// returning zero.
			unsortedMapKeys = valueKeys.get(unsortedMapValue);
			if (unsortedMapKeys == null) {
				unsortedMapKeys = new ArrayList<Integer>();
				valueKeys.put(unsortedMapValue, unsortedMapKeys);
			}

			unsortedMapKeys.add(unsortedMapKey);
		}

		for (Iterator<Entry<Long, List<Integer>>> iterValueKeys = valueKeys
				.entrySet().iterator(); iterValueKeys.hasNext();) {
			Entry<Long, List<Integer>> mapEntry = iterValueKeys.next();
			Long value = mapEntry.getKey();
			List<Integer> keys = mapEntry.getValue();

			for (int i = 0; i < keys.size(); i++) {
				Integer key = keys.get(i);
				sortedByValuesMap.put(key, value);
			}
		}

		return sortedByValuesMap;

	}


	/**
	 * This method will return sorted map based on value in asc or desc order.
	 * All items which have same value will be in some order next to each other.
	 */
	public static Map<Long, Long> sortLongMapByValuesLong(
			Map<Long, Long> unsortedMap, boolean ascending) {
		// Same two passes with Long keys and Long values.
		Map<Long, Long> sortedByValuesMap = new LinkedHashMap<Long, Long>();

		Map<Long, List<Long>> valueKeys;
		if (!ascending) {
			valueKeys = new TreeMap<Long, List<Long>>(Collections.reverseOrder());
		} else {
			valueKeys = new TreeMap<Long, List<Long>>();
		}

		Long unsortedMapKey;
		Long unsortedMapValue;
		List<Long> unsortedMapKeys;

		for (Iterator<Entry<Long, Long>> iterUnsorted = unsortedMap
				.entrySet().iterator(); iterUnsorted.hasNext();) {
			Entry<Long, Long> mapEntry = iterUnsorted.next();
			unsortedMapKey = mapEntry.getKey();
			unsortedMapValue = mapEntry.getValue();

			// Keys with equal value collect in input iteration order, so a LinkedHashMap input
			// yields a stable grouping.
			unsortedMapKeys = valueKeys.get(unsortedMapValue);
			if (unsortedMapKeys == null) {
				unsortedMapKeys = new ArrayList<Long>();
				valueKeys.put(unsortedMapValue, unsortedMapKeys);
			}

			unsortedMapKeys.add(unsortedMapKey);
		}

		for (Iterator<Entry<Long, List<Long>>> iterValueKeys = valueKeys
				.entrySet().iterator(); iterValueKeys.hasNext();) {
			Entry<Long, List<Long>> mapEntry = iterValueKeys.next();
			Long value = mapEntry.getKey();
			List<Long> keys = mapEntry.getValue();

			for (int i = 0; i < keys.size(); i++) {
				Long key = keys.get(i);
				sortedByValuesMap.put(key, value);
			}
		}

		return sortedByValuesMap;

	}


	/**
	 * This method will return sorted map based on value in asc or desc order.
	 * All items which have same value will be in some order next to each other.
	 */
	public static Map<String, Double> sortStringMapByValuesDouble(
			Map<String, Double> unsortedMap, boolean ascending) {
		Map<String, Double> sortedByValuesMap = new LinkedHashMap<String, Double>();

		Map<Double, List<String>> valueKeys;
		if (!ascending) {
			// Double values are ordered by Double.compareTo: -0.0 sorts before 0.0 and forms its
			// own bucket, NaN sorts above positive infinity, and all NaN values share one bucket,
			// so descending puts NaN keys first.
			valueKeys = new TreeMap<Double, List<String>>(Collections.reverseOrder());
		} else {
			valueKeys = new TreeMap<Double, List<String>>();
		}

		String unsortedMapKey;
		Double unsortedMapValue;
		List<String> unsortedMapKeys;

		for (Iterator<Entry<String, Double>> iterUnsorted = unsortedMap
				.entrySet().iterator(); iterUnsorted.hasNext();) {
			Entry<String, Double> mapEntry = iterUnsorted.next();
			unsortedMapKey = mapEntry.getKey();
			unsortedMapValue = mapEntry.getValue();

			unsortedMapKeys = valueKeys.get(unsortedMapValue);
			if (unsortedMapKeys == null) {
				unsortedMapKeys = new ArrayList<String>();
				valueKeys.put(unsortedMapValue, unsortedMapKeys);
			}

			unsortedMapKeys.add(unsortedMapKey);
		}

		for (Iterator<Entry<Double, List<String>>> iterValueKeys = valueKeys
				.entrySet().iterator(); iterValueKeys.hasNext();) {
			Entry<Double, List<String>> mapEntry = iterValueKeys.next();
			Double value = mapEntry.getKey();
			List<String> keys = mapEntry.getValue();

			for (int i = 0; i < keys.size(); i++) {
				String key = keys.get(i);
				sortedByValuesMap.put(key, value);
			}
		}

		return sortedByValuesMap;

	}


	/**
	 * This method will return sorted map based on value in asc or desc order.
	 * All items which have same value will be in some order next to each other.
	 */
	public static Map<Integer, Double> sortIntegerMapByValuesDouble(
			Map<Integer, Double> unsortedMap, boolean ascending) {
		// Same two passes with Integer keys and Double values, following the Double ordering
		// described for the String-keyed version.
		Map<Integer, Double> sortedByValuesMap = new LinkedHashMap<Integer, Double>();

		Map<Double, List<Integer>> valueKeys;
		if (!ascending) {
			valueKeys = new TreeMap<Double, List<Integer>>(Collections.reverseOrder());
		} else {
			valueKeys = new TreeMap<Double, List<Integer>>();
		}

		Integer unsortedMapKey;
		Double unsortedMapValue;
		List<Integer> unsortedMapKeys;

		for (Iterator<Entry<Integer, Double>> iterUnsorted = unsortedMap
				.entrySet().iterator(); iterUnsorted.hasNext();) {
			Entry<Integer, Double> mapEntry = iterUnsorted.next();
			unsortedMapKey = mapEntry.getKey();
			unsortedMapValue = mapEntry.getValue();

			// Doubles that differ only in tiny fractions, such as 0.1 + 0.2 versus 0.3, are
			// distinct values and go to separate buckets.
			unsortedMapKeys = valueKeys.get(unsortedMapValue);
			if (unsortedMapKeys == null) {
				unsortedMapKeys = new ArrayList<Integer>();
				valueKeys.put(unsortedMapValue, unsortedMapKeys);
			}

			unsortedMapKeys.add(unsortedMapKey);
		}

		for (Iterator<Entry<Double, List<Integer>>> iterValueKeys = valueKeys
				.entrySet().iterator(); iterValueKeys.hasNext();) {
			Entry<Double, List<Integer>> mapEntry = iterValueKeys.next();
			Double value = mapEntry.getKey();
			List<Integer> keys = mapEntry.getValue();

			for (int i = 0; i < keys.size(); i++) {
				Integer key = keys.get(i);
				sortedByValuesMap.put(key, value);
			}
		}

		return sortedByValuesMap;

	}


	/**
	 * This method will return sorted map based on value in asc or desc order.
	 * All items which have same value will be in some order next to each other.
	 */
	public static Map<Long, Double> sortLongMapByValuesDouble(
			Map<Long, Double> unsortedMap, boolean ascending) {
		// Same two passes with Long keys and Double values.
		Map<Long, Double> sortedByValuesMap = new LinkedHashMap<Long, Double>();

		Map<Double, List<Long>> valueKeys;
		if (!ascending) {
			valueKeys = new TreeMap<Double, List<Long>>(Collections.reverseOrder());
		} else {
			valueKeys = new TreeMap<Double, List<Long>>();
		}

		Long unsortedMapKey;
		Double unsortedMapValue;
		List<Long> unsortedMapKeys;

		for (Iterator<Entry<Long, Double>> iterUnsorted = unsortedMap
				.entrySet().iterator(); iterUnsorted.hasNext();) {
			Entry<Long, Double> mapEntry = iterUnsorted.next();
			unsortedMapKey = mapEntry.getKey();
			unsortedMapValue = mapEntry.getValue();

			// Each Long key is appended to the bucket of its Double value, creating the bucket on
			// first use.
			unsortedMapKeys = valueKeys.get(unsortedMapValue);
			if (unsortedMapKeys == null) {
				unsortedMapKeys = new ArrayList<Long>();
				valueKeys.put(unsortedMapValue, unsortedMapKeys);
			}

			unsortedMapKeys.add(unsortedMapKey);
		}

		for (Iterator<Entry<Double, List<Long>>> iterValueKeys = valueKeys
				.entrySet().iterator(); iterValueKeys.hasNext();) {
			Entry<Double, List<Long>> mapEntry = iterValueKeys.next();
			Double value = mapEntry.getKey();
			List<Long> keys = mapEntry.getValue();

			for (int i = 0; i < keys.size(); i++) {
				Long key = keys.get(i);
				sortedByValuesMap.put(key, value);
			}
		}

		return sortedByValuesMap;

	}
	
	
	
	/**
	 * Returns whether valueToSearch occurs in array. When the flag is false the array is sorted in
	 * place first, so the caller sees its order changed. When the flag is true the array must
	 * already be ascending, or the answer is unreliable.
	 */
	public static boolean binarySearchInIntegerArray(int[] array, boolean isSortedInAscendingOrder, int valueToSearch){
		boolean found = false;
		if(!isSortedInAscendingOrder){
			Arrays.sort(array);
		}
		
		// Arrays.binarySearch returns a match index, or -(insertion point) - 1 on a miss, so only
		// a non-negative result means found; for example, [1, 3, 5] searched for 4 returns -3.
		int index = Arrays.binarySearch(array, valueToSearch);
		if(index >= 0){
			found = true;
		}
		
		return found;
	}
	
	
	
	/**
	 * The long-array counterpart, with the same in-place sort when the flag is false.
	 */
	public static boolean binarySearchInLongArray(long[] array, boolean isSortedInAscendingOrder, long valueToSearch){
		boolean found = false;
		if(!isSortedInAscendingOrder){
			Arrays.sort(array);
		}
		
		// A negative result, even -1, means absent; an empty array always gives -1 and so false.
		int index = Arrays.binarySearch(array, valueToSearch);
		if(index >= 0){
			 found = true;
		}
		return found;
	}
	
	
	/**
	 * Sorts the caller's list in place when the flag is false; Collections.sort can throw
	 * UnsupportedOperationException for an unmodifiable list and NullPointerException for null
	 * elements.
	 */
	public static boolean binarySearchInIntegerList(List<Integer> list, boolean isSortedInAscendingOrder, int valueToSearch){
		boolean found = false;
		if(!isSortedInAscendingOrder){
			Collections.sort(list);
		}
		
		// valueToSearch is autoboxed to Integer; Collections.binarySearch uses indexed access for
		// random-access lists and iterator steps otherwise.
		int index = Collections.binarySearch(list, valueToSearch);
		if(index >= 0){
			 found = true;
		}
		
		return found;
	}
	
	
	
	/**
	 * The Long-list counterpart, with the same in-place sort and exceptions.
	 */
	public static boolean binarySearchInLongList(List<Long> list, boolean isSortedInAscendingOrder, long valueToSearch){
		boolean found = false;
		if(!isSortedInAscendingOrder){
			Collections.sort(list);
		}
		
		// valueToSearch is boxed to Long, so elements are compared by Long.compareTo.
		int index = Collections.binarySearch(list, valueToSearch);
		if(index >= 0){
			 found = true;
		}
		
		return found;
	}
	
	
	
	// use method to use built in binary search & find out where an element should be placed
	public static int getInsertionIndexInSortedIntegerList(List<Integer> listSortedInAscendingOrder, Integer valueToSearch){
		// The list must be ascending and free of null elements, since each probe calls compareTo;
		// an empty list returns -1, which becomes index 0.
		int insertionIndex  = Collections.binarySearch(listSortedInAscendingOrder, valueToSearch);
	    if (insertionIndex < 0) {
	    	// XOR with -1 flips every bit, giving -x - 1 and undoing the miss encoding. For [10,
	    	// 20, 30], searching 25 gives -3 and -3 ^ -1 = 2, searching 5 gives -1 then 0, and
	    	// searching 40 gives -4 then 3, the list size, meaning append at the end.
	    	insertionIndex ^= -1;
	    }
	    			
		// On a hit the match index is returned, which among duplicates may be any equal element;
		// inserting there places the value before that element and keeps the list ascending.
		return insertionIndex;
	}
	
	
	
	// use method to use built in binary search & find out where an element should be placed
	public static int getInsertionIndexInSortedLongList(List<Long> listSortedInAscendingOrder, Long valueToSearch){
		// The Long-list counterpart, with the same encoding and the same ascending precondition.
		int insertionIndex  = Collections.binarySearch(listSortedInAscendingOrder, valueToSearch);
	    if (insertionIndex < 0) {
	    	// Same bit flip, for example -1 becomes 0 for a value smaller than every element.
	    	insertionIndex ^= -1;
	    }
	    			
		return insertionIndex;
	}
	
	
	

}
