package com.valrara.thin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Data of the stand-in for the app's servers: what the app creates lives in memory, what only an
 * administrator creates (lists of records and single settings) comes from seed.json.
 */
final class Store {
	static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).disableHtmlEscaping().create();
	static final Type MAP = new TypeToken<Map<String, Object>>() {}.getType();

	private final Map<String, List<Row>> tables = new HashMap<>();
	/** The seed's single settings (release, config, messages ...). */
	final Row seed = new Row();
	final Map<String, String> tokens = new HashMap<>();
	/** Verification codes by phone. */
	final Map<String, String> codes = new HashMap<>();
	/** Likes, votes and other per-user flags, as "kind:target:user". */
	final Set<String> marks = new HashSet<>();
	final Map<String, byte[]> files = new HashMap<>();
	private long nextId = 1000;

	Store(String seedJson) {
		Map<String, Object> m = GSON.fromJson(seedJson, MAP);
		m.forEach((k, v) -> {
			if (v instanceof List) tables.put(k, ((List<?>) v).stream().map(Store::row).collect(Collectors.toList()));
			else seed.put(k, v);
		});
	}

	@SuppressWarnings("unchecked")
	static Row row(Object o) {
		Row r = new Row();
		if (o instanceof Map) r.putAll((Map<String, Object>) o);
		return r;
	}

	static long now() {
		return System.currentTimeMillis();
	}

	/** Newest first. */
	static List<Row> newest(List<Row> rows) {
		rows.sort(Comparator.comparingLong((Row r) -> r.l("created_at")).thenComparingLong(r -> r.l("id")).reversed());
		return rows;
	}

	synchronized long nextId() {
		return nextId++;
	}

	List<Row> t(String table) {
		return tables.computeIfAbsent(table, k -> new ArrayList<>());
	}

	/** Stores r with a new id and creation time unless it has them. */
	Row add(String table, Row r) {
		r.putIfAbsent("id", nextId());
		r.putIfAbsent("created_at", now());
		r.putIfAbsent("updated_at", r.get("created_at"));
		t(table).add(r);
		return r;
	}

	Row find(String table, String id) {
		for (Row r : t(table)) if (r.id().equals(id)) return r;
		return null;
	}

	/** The record, or a refusal naming what is missing. */
	Row get(String table, String id, String what) {
		Row r = find(table, id);
		if (r == null) throw new ThinServer.Refused(4004, what + "不存在");
		return r;
	}

	List<Row> all(String table, Predicate<Row> p) {
		return t(table).stream().filter(p).collect(Collectors.toList());
	}

	/** Sets a flag (on = null toggles it) and answers its new state. */
	boolean mark(String key, Boolean on) {
		boolean v = on == null ? !marks.contains(key) : on;
		if (v) marks.add(key);
		else marks.remove(key);
		return v;
	}

	boolean marked(String key) {
		return marks.contains(key);
	}

	Row user(String token) {
		String id = token == null ? null : tokens.get(token);
		return id == null ? null : find("users", id);
	}

	/** The account's token, made on first use. */
	String token(Row user) {
		if (user.s("token").isEmpty()) {
			user.put("token", UUID.randomUUID().toString().replace("-", ""));
			tokens.put(user.s("token"), user.id());
		}
		return user.s("token");
	}
}
