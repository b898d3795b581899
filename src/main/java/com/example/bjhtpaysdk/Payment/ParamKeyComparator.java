/*
 * Orders Map.Entry objects by String key in natural order, the same rule as EntryKeyComparator.
 * PayUtils.buildSortedQuery sorts parameters with it.
 */
package com.example.bjhtpaysdk.Payment;

import java.util.Comparator;
import java.util.Map;

final class ParamKeyComparator implements
		Comparator {
	public int compareKeys(Map.Entry<String, String> obj1,
			Map.Entry<String, String> obj2) {
		return ((String) obj1.getKey()).compareTo((String) obj2.getKey());
	}

	@Override
	public int compare(Object obj1, Object obj2) {
		return compareKeys((Map.Entry<String, String>) obj1,
				(Map.Entry<String, String>) obj2);
	}
}
