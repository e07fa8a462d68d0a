package com.valrara.thin.server;

import com.valrara.thin.server.ThinServer.Api;
import com.valrara.thin.server.ThinServer.Raw;
import com.valrara.thin.server.ThinServer.Refused;
import com.valrara.thin.server.ThinServer.Req;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/** Server stand-in: weights, body composition, reminders, diet records, period info and the scale vendor's parse service. */
final class BodyApi {
	private static final String[] BODY = {"weight", "bmi", "muscle_rate", "moisture", "protein", "visceral_fat", "bone_mass", "basal_metabolism", "body_fat_rate", "body_age"};

	static void routes(Map<String, Api> r) {
		r.put("weight/get_weight", BodyApi::getWeight);
		r.put("weight/add_weight", BodyApi::addWeight);
		r.put("weight/remove_weight", BodyApi::removeWeight);
		r.put("weight/getICBodyFatAlgorithms", q -> composition(q.d("weight"), q.d("height"), q.i("age", 30), q.i("sex", 1) == 1, q.d("adc"), 0));
		r.put("activity/get_weight_info", q -> eventImage(q.db, q.user()));
		r.put("reminder/list_today_reminder", BodyApi::todayReminder);
		r.put("reminder/record_today_reminder", BodyApi::recordReminder);
		r.put("diet/list_customer_diet", BodyApi::listDiet);
		r.put("diet/set_diet_record", BodyApi::setDiet);
		r.put("diet/delete_diet_record", BodyApi::deleteDiet);
		r.put("diet/list_diet_calendar", BodyApi::dietCalendar);
		r.put("diet/list_food", q -> q.s("timestamp").equals(q.db.seed.s("foods_updated_at")) ? Row.of("timestamp", q.s("timestamp"))
				: Row.of("timestamp", q.db.seed.s("foods_updated_at"), "categories", q.db.t("food_categories")));
		r.put("user/query_physiology_info", q -> q.db.all("periods", p -> p.s("user_id").equals(q.user().id())).stream().findFirst().orElse(null));
		r.put("user/set_physiology_info", BodyApi::setPeriod);
		r.put("operation.d", BodyApi::vendor);
	}

	static String day(long ms) {
		return new SimpleDateFormat("yyyyMMdd").format(new Date(ms));
	}

	static long dayStart(String yyyyMMdd) {
		try {
			return new SimpleDateFormat("yyyyMMdd").parse(yyyyMMdd).getTime();
		} catch (ParseException e) {
			throw new Refused(4000, "日期格式错误");
		}
	}

	/** A morning weighing is one between 3 and 12 h. */
	static boolean morning(long ms) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(ms);
		return c.get(Calendar.HOUR_OF_DAY) >= 3 && c.get(Calendar.HOUR_OF_DAY) < 12;
	}

	/** Today at "HH:mm". */
	static long today(String hhmm) {
		Calendar c = Calendar.getInstance();
		String[] t = hhmm.split(":");
		c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(t[0]));
		c.set(Calendar.MINUTE, Integer.parseInt(t[1]));
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	private static double round(double v) {
		return Math.round(v * 10) / 10.0;
	}

	/**
	 * Body composition from weight (kg), height (cm), age and sex: the fat rate is the one measured,
	 * else from the impedance (adc), else from the BMI; the rest follows from the lean mass.
	 */
	static Row composition(double w, double h, int age, boolean male, double adc, double fat) {
		if (w <= 0 || h <= 0) throw new Refused(4000, "体重或身高无效");
		double bmi = w / (h * h / 10000), sex = male ? 1 : 0;
		if (fat <= 0) fat = adc > 0 ? (w - (-4.104 + 0.518 * h * h / adc + 0.231 * w + 4.229 * sex)) / w * 100 : 1.2 * bmi + 0.23 * age - 10.8 * sex - 5.4;
		fat = Math.max(3, Math.min(60, fat));
		double lean = w * (1 - fat / 100), bone = lean * 0.05;
		return Row.of("weight", round(w), "bmi", round(bmi), "fat", round(fat), "muscle", round((lean - bone) / w * 100), "water", round(lean * 0.73 / w * 100),
				"protein", round(lean * 0.2 / w * 100), "bone", round(bone), "bmr", Math.round(10 * w + 6.25 * h - 5 * age + (male ? 5 : -161)),
				"visceraFat", round(Math.max(1, Math.min(30, bmi - 13 + fat / 10))), "somaAge", Math.max(18, Math.round(age + (fat - (male ? 15 : 23)) / 2)));
	}

	private static List<Row> weights(Req q, Predicate<Row> p) {
		String uid = q.user().id();
		return Store.newest(q.db.all("weights", w -> w.s("user_id").equals(uid) && p.test(w)));
	}

	private static Object getWeight(Req q) {
		long from = q.has("start_date") ? q.l("start_date") : Long.MIN_VALUE, to = q.has("end_date") ? q.l("end_date") : Long.MAX_VALUE;
		return q.rows(weights(q, w -> w.l("client_id") >= from && w.l("client_id") <= to));
	}

	/** Stores each measurement once per client time; answers the event's image for its members. */
	private static Object addWeight(Req q) {
		String uid = q.user().id();
		for (Row m : q.jsonList("body_data")) {
			long at = m.containsKey("created_at") ? m.l("created_at") : Store.now();
			Row w = q.db.all("weights", o -> o.s("user_id").equals(uid) && o.l("client_id") == at).stream().findFirst()
					.orElseGet(() -> q.db.add("weights", Row.of("user_id", uid, "client_id", String.valueOf(at), "created_at", at)));
			for (String k : BODY) w.put(k, m.containsKey(k) ? m.s(k) : "0"); // unmeasured values read as 0
		}
		return eventImage(q.db, q.user());
	}

	static Row eventImage(Store db, Row user) {
		Row apply = RewardApi.application(db, user);
		return apply == null ? new Row() : Row.of("img", RewardApi.event(db).s("weight_img"));
	}

	private static Object removeWeight(Req q) {
		List<String> ids = List.of(q.s("ids").split(","));
		List<Row> gone = weights(q, w -> ids.contains(w.id()));
		q.db.t("weights").removeAll(gone);
		return Row.of("count", gone.size());
	}

	/** The two latest weights of the morning or the evening, one a day, newest first. */
	private static List<Row> dayWeights(List<Row> all, boolean morning) {
		Map<String, Row> byDay = new LinkedHashMap<>();
		for (Row w : all) {
			if (morning(w.l("client_id")) == morning) byDay.putIfAbsent(day(w.l("client_id")), Row.of("weight", w.d("weight")));
		}
		return byDay.values().stream().limit(2).collect(Collectors.toList());
	}

	private static Object todayReminder(Req q) {
		Row u = q.user();
		long now = q.has("current_time") ? q.l("current_time") : Store.now();
		String today = day(now);
		List<Row> all = weights(q, w -> true), mor = dayWeights(all, true), eve = dayWeights(all, false);
		Row meals = new Row();
		List<Row> diet = new ArrayList<>(), weight = new ArrayList<>(), recommend = new ArrayList<>();
		for (Row d : q.db.t("diet_reminders")) {
			Row rec = q.db.all("reminder_records", r -> r.s("user_id").equals(u.id()) && r.s("day").equals(today) && r.s("type").equals(d.s("type"))).stream().findFirst().orElse(new Row());
			meals.with(d.s("type") + "type", rec.isEmpty() ? 0 : 1, d.s("type") + "record", rec.s("content"));
			diet.add(Row.of("type", d.s("type"), "time", today(d.s("time")), "content", rec.s("content")));
		}
		for (Row d : q.db.t("weight_reminders")) weight.add(Row.of("type", d.i("type"), "time_out_date", today(d.s("time"))));
		for (Row d : q.db.t("diet_recommend")) recommend.add(Row.of("type", d.s("type"), "time", today(d.s("time")), "content", d.s("content")));
		boolean bound = !CareApi.advisors(q.db, u.id()).isEmpty();
		return Row.of("status", bound ? 0 : 1, "diet_recommend", bound ? recommend : List.of(), "reminderVO", Row.of("weight_reminder_vos", weight, "diet_reminder_vos", diet),
				"mor_weight", all.stream().anyMatch(w -> day(w.l("client_id")).equals(today) && morning(w.l("client_id"))) ? 1 : 0,
				"eve_weight", all.stream().anyMatch(w -> day(w.l("client_id")).equals(today) && !morning(w.l("client_id"))) ? 1 : 0,
				"morWeight", mor, "eveWeight", eve, "mealsStatus", meals);
	}

	private static Object recordReminder(Req q) {
		String uid = q.user().id(), today = day(q.has("current_time") ? q.l("current_time") : Store.now());
		q.db.t("reminder_records").removeIf(r -> r.s("user_id").equals(uid) && r.s("day").equals(today) && r.s("type").equals(q.s("type")));
		return q.db.add("reminder_records", Row.of("user_id", uid, "day", today, "type", q.s("type"), "content", q.s("record_content"))).pick("id");
	}

	private static List<Row> diets(Req q, Predicate<Row> p) {
		String uid = q.user().id();
		return q.db.all("diets", d -> d.s("user_id").equals(uid) && p.test(d));
	}

	/** The day's records in all five meals, in type order, empty meals too: the diary builds its groups in reply order. */
	private static Object listDiet(Req q) {
		String day = day(q.l("time"));
		List<Row> contents = new ArrayList<>();
		for (int type = 1; type <= 5; type++) {
			String t = String.valueOf(type);
			contents.add(Row.of("type", type, "diet_content_vos", diets(q, d -> d.s("type").equals(t) && day(d.l("time")).equals(day)).stream()
					.map(d -> d.pick("id", "food_id", "name", "gram").with("calories", d.i("calories"))).collect(Collectors.toList())));
		}
		return Row.of("user_id", q.user().id(), "diet_contents", contents);
	}

	/** Each food of the meal (its day as yyyyMMdd); its name comes from the food list. */
	private static Object setDiet(Req q) {
		String uid = q.user().id();
		List<Row> added = new ArrayList<>();
		for (Row d : q.jsonList("data")) {
			Row food = q.db.t("food_categories").stream().flatMap(c -> ((List<?>) c.getOrDefault("food_volist", List.of())).stream().map(Store::row))
					.filter(f -> f.id().equals(d.s("food_id"))).findFirst().orElse(new Row());
			added.add(q.db.add("diets", Row.of("user_id", uid, "type", d.s("type"), "time", dayStart(d.s("time")), "food_id", d.s("food_id"), "name", food.s("name"), "gram", d.s("gram"), "calories", d.s("calories"))).pick("id"));
		}
		return Row.of("rows", added);
	}

	private static Object deleteDiet(Req q) {
		Row d = diets(q, r -> r.id().equals(q.s("diet_content_id"))).stream().findFirst().orElseThrow(() -> new Refused(4004, "记录不存在"));
		q.db.t("diets").remove(d);
		return null;
	}

	/** The days of the month of "time" that have a diet record. */
	private static Object dietCalendar(Req q) {
		String month = day(q.l("time")).substring(0, 6);
		TreeSet<Integer> days = new TreeSet<>();
		for (Row d : diets(q, d -> day(d.l("time")).startsWith(month))) days.add(Integer.parseInt(day(d.l("time")).substring(6)));
		return new ArrayList<>(days);
	}

	private static Object setPeriod(Req q) {
		String uid = q.user().id();
		Row p = q.db.all("periods", r -> r.s("user_id").equals(uid)).stream().findFirst().orElseGet(() -> q.db.add("periods", Row.of("user_id", uid)));
		for (String k : new String[]{"start_date", "continue_date", "remind_date", "cycle_date"}) if (q.has(k)) p.put(k, q.s(k));
		return p;
	}

	/**
	 * The scale vendor's service (not enveloped): DEVICE_RECOGNIZATION answers the product list;
	 * CONNECTION binds the user and answers the user frame for the scale; DATA_PARSE decodes a
	 * stable-weight frame (0D ver len 02 …, kg×100 at bytes 13-14, fat×100 at 17-18 from version 0x1E).
	 */
	private static Object vendor(Req q) {
		if ("DEVICE_RECOGNIZATION".equals(q.s("msgType"))) return new Raw(q.db.t("scales"));
		Row data = q.json("data"), user = data.row("user");
		double basis = user.d("basisWeight");
		int age = user.s("birthday").length() >= 4 ? Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(user.s("birthday").substring(0, 4)) : 30;
		boolean male = user.i("sex") != 2;
		if ("CONNECTION".equals(q.s("msgType"))) {
			String key = user.s("phone") + "/" + user.s("id");
			Row bound = q.db.all("scale_users", s -> s.s("key").equals(key)).stream().findFirst().orElseGet(() -> q.db.add("scale_users", Row.of("key", key)));
			int uid = bound.i("id"), w = (int) Math.round(basis * 100), h = user.i("height");
			byte[] f = {0x0D, 17, 0x10, 0x01, (byte) (uid >> 24), (byte) (uid >> 16), (byte) (uid >> 8), (byte) uid, (byte) h, (byte) (male ? 1 : 2), (byte) (age < 18 ? 0 : age), 85, 90, (byte) (w >> 8), (byte) w, 1, 0};
			for (int i = 1; i < 16; i++) f[16] ^= f[i];
			StringBuilder hex = new StringBuilder();
			for (byte b : f) hex.append(String.format("%02x", b));
			return new Raw(Row.of("user", Row.of("fenvatiaUserId", uid, "sex", male ? 1 : 2, "basisWeight", basis, "height", h, "birthday", user.s("birthday")), "protocols", List.of(hex.toString())));
		}
		List<?> protocols = (List<?>) data.getOrDefault("protocols", List.of());
		String hex = protocols.isEmpty() ? "" : String.valueOf(protocols.get(0));
		if (!hex.matches("(?i)0d[0-9a-f]{4}02[0-9a-f]{32,}")) return new Raw(Row.of("code", 40001, "msg", "数据无法解析"));
		int ver = Integer.parseInt(hex.substring(2, 4), 16);
		double w = Integer.parseInt(hex.substring(26, 30), 16) / 100.0, fat = ver >= 0x1E ? Integer.parseInt(hex.substring(34, 38), 16) / 100.0 : 0;
		if (basis > 0 && Math.abs(w - basis) > basis * 0.2) return new Raw(Row.of("code", 40008, "weight", w, "msg", "体重超出范围"));
		return new Raw(Row.of("records", List.of(composition(w, user.d("height") > 0 ? user.d("height") : 170, age, male, 0, fat))));
	}
}
