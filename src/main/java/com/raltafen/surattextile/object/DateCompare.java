package com.raltafen.surattextile.object;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Orders rows by the "yyyy-MM-dd HH:mm:ss" date under key, oldest first. Rows whose date is
 * missing or unparseable come last, equal to each other.
 */
public class DateCompare implements Comparator<HashMap<String, String>> {

	private final String key;
	private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

	public DateCompare(String key) {
		this.key = key;
		format.setLenient(false);
	}

	@Override
	public int compare(HashMap<String, String> lhs, HashMap<String, String> rhs) {
		Date a = parse(lhs);
		Date b = parse(rhs);
		if (a == null || b == null) {
			return a == null ? (b == null ? 0 : 1) : -1;
		}
		return a.compareTo(b);
	}

	private Date parse(HashMap<String, String> row) {
		String value = row == null ? null : row.get(key);
		if (value == null) {
			return null;
		}
		try {
			return format.parse(value.trim());
		} catch (ParseException e) {
			return null;
		}
	}
}
