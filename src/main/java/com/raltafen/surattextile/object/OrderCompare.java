package com.raltafen.surattextile.object;

import java.util.Comparator;
import java.util.HashMap;

/**
 * Orders rows by the decimal number under key (the order id), smallest first. Rows whose value
 * is missing or not a number come last, equal to each other.
 */
public class OrderCompare implements Comparator<HashMap<String, String>> {

	private final String key;

	public OrderCompare(String key) {
		this.key = key;
	}

	@Override
	public int compare(HashMap<String, String> lhs, HashMap<String, String> rhs) {
		Long a = parse(lhs);
		Long b = parse(rhs);
		if (a == null || b == null) {
			return a == null ? (b == null ? 0 : 1) : -1;
		}
		return a.compareTo(b);
	}

	private Long parse(HashMap<String, String> row) {
		String value = row == null ? null : row.get(key);
		if (value == null) {
			return null;
		}
		try {
			return Long.valueOf(value.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
