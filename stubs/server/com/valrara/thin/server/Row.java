package com.valrara.thin.server;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/** One record of the server stand-in: an ordered JSON object with typed reads. */
final class Row extends LinkedHashMap<String, Object> {

	static Row of(Object... kv) {
		return new Row().with(kv);
	}

	Row with(Object... kv) {
		for (int i = 0; i < kv.length; i += 2) put((String) kv[i], kv[i + 1]);
		return this;
	}

	/** A copy holding only the given keys that are present. */
	Row pick(String... keys) {
		Row r = new Row();
		for (String k : keys) if (containsKey(k)) r.put(k, get(k));
		return r;
	}

	String s(String k) {
		Object v = get(k);
		if (v instanceof Double && (Double) v == Math.rint((Double) v)) return String.valueOf(((Double) v).longValue());
		return v == null ? "" : v instanceof Map || v instanceof Collection ? Store.GSON.toJson(v) : v.toString();
	}

	double d(String k) {
		try {
			return Double.parseDouble(s(k));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	long l(String k) {
		return (long) d(k);
	}

	int i(String k) {
		return (int) d(k);
	}

	String id() {
		return s("id");
	}

	@SuppressWarnings("unchecked")
	Row row(String k) {
		Object v = get(k);
		if (v instanceof Row) return (Row) v;
		Row r = new Row();
		if (v instanceof Map) r.putAll((Map<String, Object>) v);
		return r;
	}
}
