/*
 * Registers request handlers, keyed by path, for points, the shop, tasks and sign-in, two prize
 * draws, the weight-loss event and world cup votes, all working on the in-memory tables of q.db
 * and throwing Refused when a check fails. Point changes for tasks and shop orders go through
 * points(), which refuses a balance below zero and appends a points_log row. Draws pick a prize
 * weighted by its remaining amount and lower that amount by one. Votes are kept as marks of the
 * form "player-vote:player:user" or "session-vote:session:user:side", which the counts and prize
 * codes later match by prefix and suffix.
 */
package com.valrara.thin.server;

import com.valrara.thin.server.ThinServer.Api;
import com.valrara.thin.server.ThinServer.Refused;
import com.valrara.thin.server.ThinServer.Req;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.stream.Collectors;

/** Server stand-in: points, shop, tasks and sign-in, the lotteries, the weight-loss event and the world cup. */
final class RewardApi {
	private static final Random RANDOM = new Random();
	private static final long DAY = 24 * 3600 * 1000L;

	static void routes(Map<String, Api> r) {
		r.put("points/query_points", q -> Row.of("points", q.user().s("points").isEmpty() ? "0" : q.user().s("points")));
		r.put("user/account_coin", q -> String.valueOf(q.user().l("points")));
		r.put("points/list_points_log", q -> q.rows(Store.newest(mine(q, "points_log"))));
		r.put("shop/list_item", q -> q.rows(q.db.all("items", i -> SocialApi.in(q, i, "user_type")).stream().map(i -> i.pick("id", "name", "pic", "points", "surplus")).collect(Collectors.toList())));
		r.put("shop/query_item", q -> q.db.get("items", q.s("item_id"), "商品").pick("id", "name", "pic", "points", "surplus", "description"));
		r.put("shop/exchange_item", RewardApi::exchangeItem);
		r.put("shop/list_order", q -> q.rows(Store.newest(mine(q, "orders")).stream().map(o -> o.pick("id", "status", "amount", "created_at", "item")).collect(Collectors.toList())));
		r.put("shop/query_user_address", q -> q.user().row("address").pick("name", "phone", "address"));
		r.put("shop/edit_user_address", q -> {
			q.user().put("address", Row.of("name", q.s("name"), "phone", q.s("phone"), "address", q.s("address")));
			return q.user().get("address");
		});
		r.put("task/list_task", q -> Row.of("timestamp", q.db.seed.s("tasks_updated_at"), "tasks", q.s("timestamp").equals(q.db.seed.s("tasks_updated_at")) ? List.of()
				: q.db.t("tasks").stream().map(t -> t.pick("id", "max_times", "name", "points", "type")).collect(Collectors.toList())));
		r.put("task/list_user_task", q -> q.db.t("tasks").stream().map(t -> Row.of("task_id", t.id(), "times", today(q, t).size(), "status", today(q, t).size() >= t.i("max_times") ? 1 : 0)).collect(Collectors.toList()));
		// The activity tasks, and the daily sign-in, which the app opens from that list.
		r.put("task/list_activity_task", q -> Row.of("activity_tasks", q.page(q.db.all("tasks", t -> t.s("kind").equals("activity") || t.id().equals(q.db.seed.s("sign_task_id"))).stream().map(t -> t.pick("id", "name", "points", "pic")).collect(Collectors.toList()))));
		r.put("task/list_everyday_task", q -> q.page(q.db.all("tasks", t -> t.s("kind").equals("everyday")).stream().map(t -> t.s("name") + "," + t.s("points") + "积分").collect(Collectors.toList())));
		r.put("task/list_task_status", q -> {
			Row t = q.db.get("tasks", q.s("id"), "任务");
			List<String> days = mine(q, "task_log").stream().filter(l -> l.s("task_id").equals(t.id())).map(l -> l.s("day")).collect(Collectors.toList());
			return Row.of("times", SocialApi.streak(days), "last_doing", mine(q, "task_log").stream().filter(l -> l.s("task_id").equals(t.id())).mapToLong(l -> l.l("created_at")).max().orElse(0));
		});
		r.put("task/execute_task", q -> execute(q, q.db.get("tasks", q.s("id"), "任务")));
		r.put("user/user_sign", q -> "签到成功，积分+" + execute(q, q.db.get("tasks", q.db.seed.s("sign_task_id"), "任务")).s("points"));
		r.put("lottery/list_prize", q -> q.db.t("lottery_prizes"));
		r.put("vote/getOpenIdByToken", q -> {
			Row u = q.user();
			String promo = "promo" + AccountApi.md5(q.db.token(u)).substring(0, 16);
			q.db.tokens.put(promo, u.id());
			return Row.of("token", promo, "open_id", "open" + u.id());
		});
		r.put("vote/getLotteryDrawNumByOpenId", q -> Row.of("lottery_number", q.db.seed.row("lottery").i("draws"), "complete_number", mine(q, "lottery_draws").size()));
		r.put("vote/draw_prize", RewardApi::drawLottery);
		r.put("vote/get_openId_prize", q -> Store.newest(mine(q, "lottery_draws")));
		r.put("vote/end_time_for_draw", q -> q.db.seed.row("lottery").pick("jdEndTime", "interactionRules"));
		r.put("activity/lottery/list_prize", q -> Row.of("bg", q.db.seed.row("turntable").s("bg"), "prizes", q.db.t("turntable_prizes").stream().map(p -> p.pick("id", "name", "level_name", "description")).collect(Collectors.toList())));
		r.put("activity/lottery/draw_prize", RewardApi::spin);
		r.put("activity/lottery/clear_user_prize", q -> Row.of("count", clear(q.db.t("turntable_draws"))));
		r.put("activity/lottery/list_user_prize", q -> Store.newest(mine(q, "turntable_draws")).stream().map(d -> d.pick("id", "name", "url", "code", "created_at", "description")).collect(Collectors.toList()));
		r.put("activity/activity_info", q -> {
			Row e = event(q.db), a = application(q.db, q.user());
			long now = Store.now();
			return e.pick("apply_start", "apply_end", "publication_time", "event_time").with("join_activity", a == null ? 0 : 1,
					"apply_status", now < e.l("apply_start") ? 0 : now <= e.l("apply_end") ? 1 : 2);
		});
		r.put("activity/apply", RewardApi::applyEvent);
		r.put("activity/weighed", q -> weigh(q, false));
		r.put("activity/end_weighed", q -> weigh(q, true));
		r.put("activity/init_customer_info", q -> {
			Row a = application(q.db, q.user());
			return a != null ? a.pick("phone", "name") : Row.of("phone", q.user().s("phone"), "name", q.user().s("nickname"));
		});
		r.put("activity/activity_customer_status", RewardApi::eventStatus);
		r.put("activity/acitity_lottery", q -> q.page(q.db.t("event_prizes")).stream().map(p -> p.pick("id", "name", "url", "surplus").with("level_name", p.s("points"))).collect(Collectors.toList()));
		r.put("activity/exchange", RewardApi::exchangeEventPrize);
		r.put("activity/list_user_prize", q -> q.page(Store.newest(mine(q, "coupons"))));
		r.put("activity/send_topic", q -> {
			Row a = joined(q);
			q.db.get("topics", q.s("topic_id"), "话题");
			return q.db.add("event_topics", Row.of("application_id", a.id(), "user_id", a.s("user_id"), "topic_id", q.s("topic_id"), "level", q.s("level"))).pick("id");
		});
		r.put("worldcup/list_player", q -> Row.of("end_date", q.db.seed.row("worldcup").l("player_end_date") / 1000, "players", q.page(q.db.t("players")).stream().map(p -> player(q, p)).collect(Collectors.toList())));
		r.put("worldcup/vote_player", q -> {
			Row u = q.user(), p = q.db.get("players", q.s("player_id"), "球员");
			if (!q.db.marks.stream().noneMatch(m -> m.startsWith("player-vote:") && m.endsWith(":" + u.id()))) throw new Refused(4009, "您已经投过票了");
			q.db.mark("player-vote:" + p.id() + ":" + u.id(), true);
			return player(q, p);
		});
		r.put("worldcup/get_player_code", q -> prizeCode(q, "player-vote:" + q.db.seed.row("worldcup").s("winner_player") + ":" + q.user().id(), q.db.seed.row("worldcup").s("player_term"), "1", ""));
		r.put("worldcup/current_session", RewardApi::currentSession);
		r.put("worldcup/vote_session", q -> {
			Row u = q.user(), s = q.db.get("sessions", q.s("session_id"), "比赛");
			if (Store.now() > s.l("end_date")) throw new Refused(4003, "投票已截止");
			if (sessionVote(q.db, s.id(), u.id()) > 0) throw new Refused(4009, "您已经投过票了");
			q.db.mark("session-vote:" + s.id() + ":" + u.id() + ":" + ("2".equals(q.s("state")) ? 2 : 1), true);
			return Row.of("vote_state", sessionVote(q.db, s.id(), u.id()));
		});
		r.put("worldcup/get_session_code", q -> {
			Row u = q.user();
			return q.db.t("sessions").stream().filter(s -> s.i("winner") > 0 && sessionVote(q.db, s.id(), u.id()) == s.i("winner")).findFirst()
					.map(s -> prizeCode(q, "session-vote:" + s.id() + ":" + u.id() + ":" + s.i("winner"), s.s("term"), "2", s.id())).orElse(null);
		});
	}

	/** The viewer's records of a table. */
	private static List<Row> mine(Req q, String table) {
		String uid = q.user().id();
		return q.db.all(table, r -> r.s("user_id").equals(uid));
	}

	private static int clear(List<Row> rows) {
		int n = rows.size();
		rows.clear();
		return n;
	}

	/** Adds delta points to the account with a log line; a balance below zero is refused. */
	static void points(Store db, Row user, long delta, String description) {
		if (user.l("points") + delta < 0) throw new Refused(4003, "积分不足");
		user.put("points", user.l("points") + delta);
		db.add("points_log", Row.of("user_id", user.id(), "delta", delta, "description", description));
	}

	private static List<Row> today(Req q, Row task) {
		String day = BodyApi.day(Store.now());
		return mine(q, "task_log").stream().filter(l -> l.s("task_id").equals(task.id()) && l.s("day").equals(day)).collect(Collectors.toList());
	}

	/** Does the task once more today, up to its max_times, for its points. */
	private static Row execute(Req q, Row task) {
		if (today(q, task).size() >= task.i("max_times")) throw new Refused(4009, "今天已经完成过了");
		q.db.add("task_log", Row.of("user_id", q.user().id(), "task_id", task.id(), "day", BodyApi.day(Store.now())));
		points(q.db, q.user(), task.l("points"), task.s("name"));
		return Row.of("points", task.l("points"), "times", today(q, task).size());
	}

	private static Object exchangeItem(Req q) {
		Row u = q.user(), item = q.db.get("items", q.s("item_id"), "商品");
		if (item.i("surplus") <= 0) throw new Refused(4003, "商品已兑换完");
		points(q.db, u, -item.l("points"), "兑换" + item.s("name"));
		item.put("surplus", item.i("surplus") - 1);
		return q.db.add("orders", Row.of("user_id", u.id(), "item", item.pick("id", "name"), "amount", item.l("points"), "status", 0, "address", u.row("address"))).pick("id", "status", "amount");
	}

	/** A prize drawn with its stock as the weight; null when none is left. */
	private static Row draw(List<Row> prizes) {
		int total = prizes.stream().mapToInt(p -> Math.max(0, p.i("amount"))).sum(), n = total == 0 ? -1 : RANDOM.nextInt(total);
		for (Row p : prizes) if ((n -= Math.max(0, p.i("amount"))) < 0) return p;
		return null;
	}

	private static String code() {
		return String.format("%08d", RANDOM.nextInt(100000000));
	}

	private static Object drawLottery(Req q) {
		Row u = q.user(), lottery = q.db.seed.row("lottery");
		if (mine(q, "lottery_draws").size() >= lottery.i("draws")) throw new Refused(4003, "抽奖次数已用完");
		if (Store.now() > lottery.l("jdEndTime")) throw new Refused(4003, "活动已结束");
		Row p = draw(q.db.t("lottery_prizes"));
		if (p == null) throw new Refused(4003, "奖品已抽完");
		p.put("amount", p.i("amount") - 1);
		Row d = q.db.add("lottery_draws", p.pick("name", "level_name", "price", "description", "pic").with("user_id", u.id(), "prize_id", p.id(), "open_id", "open" + u.id(),
				"code", code(), "source_type", "1", "expiration_days", lottery.s("expiration_days")));
		// The reply's id is the prize's place in list_prize: the cell where the app's board stops.
		return d.pick("name", "level_name", "price", "description", "pic", "open_id", "code", "created_at").with("id", q.db.t("lottery_prizes").indexOf(p));
	}

	/** One turn of the wheel per stage. */
	private static Object spin(Req q) {
		Row u = q.user();
		if (!q.db.all("turntable_draws", d -> d.s("user_id").equals(u.id()) && d.s("stage").equals(q.s("stage"))).isEmpty()) throw new Refused(4009, "您已经抽过奖了");
		Row p = draw(q.db.t("turntable_prizes"));
		if (p == null) throw new Refused(4003, "奖品已抽完");
		p.put("amount", p.i("amount") - 1);
		Row d = q.db.add("turntable_draws", p.pick("name", "url", "description").with("user_id", u.id(), "stage", q.s("stage"), "prize_id", p.id(), "code", code()));
		return Row.of("id", p.l("id"), "name", p.s("name"), "record_id", d.id());
	}

	static Row event(Store db) {
		return db.seed.row("event");
	}

	static Row application(Store db, Row user) {
		return db.all("applications", a -> a.s("user_id").equals(user.id())).stream().findFirst().orElse(null);
	}

	private static Row joined(Req q) {
		Row a = application(q.db, q.user());
		if (a == null) throw new Refused(4004, "您还没有报名");
		return a;
	}

	private static Object applyEvent(Req q) {
		Row u = q.user(), e = event(q.db);
		if (Store.now() < e.l("apply_start") || Store.now() > e.l("apply_end")) throw new Refused(4003, "不在报名时间内");
		if (application(q.db, u) != null) throw new Refused(4009, "您已经报名了");
		q.db.get("stores", q.s("store_id"), "门店");
		if (q.d("initial_weight") <= 0) throw new Refused(4000, "请填写初始体重");
		return q.db.add("applications", Row.of("user_id", u.id(), "phone", q.s("phone"), "name", q.s("name"), "store_id", q.s("store_id"), "initial_weight", q.d("initial_weight"))).pick("id");
	}

	private static Object weigh(Req q, boolean last) {
		Row a = joined(q);
		if (a.l("ended_at") > 0) throw new Refused(4003, "您已完成最终称重");
		if (q.d("weight") <= 0) throw new Refused(4000, "体重无效");
		q.db.add("event_weights", Row.of("application_id", a.id(), "weight", q.d("weight")));
		if (last) a.put("ended_at", Store.now());
		return Row.of("loss", loss(q.db, a));
	}

	private static List<Row> eventWeights(Store db, Row a) {
		return Store.newest(db.all("event_weights", w -> w.s("application_id").equals(a.id())));
	}

	/** Kilograms lost since the sign-up weight. */
	private static double loss(Store db, Row a) {
		List<Row> w = eventWeights(db, a);
		return w.isEmpty() ? 0 : Math.round((a.d("initial_weight") - w.get(0).d("weight")) * 10) / 10.0;
	}

	/** Event points: those of the levels reached, less those spent on prizes. */
	private static int integral(Store db, Row a) {
		double loss = loss(db, a);
		int earned = db.t("event_levels").stream().filter(l -> loss >= l.d("task_weight")).mapToInt(l -> l.i("task_integral")).sum();
		return earned - db.all("coupons", c -> c.s("user_id").equals(a.s("user_id"))).stream().mapToInt(c -> c.i("points")).sum();
	}

	/** The member's day in the event, the levels reached and their ranking among the members. */
	private static Object eventStatus(Req q) {
		Row a = joined(q), e = event(q.db);
		long now = Store.now(), end = e.l("apply_end") + e.l("days") * DAY;
		double loss = loss(q.db, a);
		List<Row> weights = eventWeights(q.db, a), tasks = new ArrayList<>();
		int level = 0;
		for (Row l : q.db.t("event_levels")) {
			boolean done = loss >= l.d("task_weight");
			if (done) level++;
			long better = q.db.t("applications").stream().filter(o -> loss(q.db, o) >= l.d("task_weight") && loss(q.db, o) > loss).count();
			tasks.add(l.pick("task_day", "task_weight", "task_integral").with("task_status", done ? 1 : 0, "ranking", done ? String.valueOf(better + 1) : "",
					"send_topic", q.db.all("event_topics", t -> t.s("application_id").equals(a.id()) && t.s("level").equals(l.s("task_level"))).isEmpty() ? 0 : 1));
		}
		return e.pick("apply_start", "apply_end", "publication_time", "event_time").with("task_level", level, "underway_day", (now - a.l("created_at")) / DAY + 1,
				"distance_day", Math.max(0, (end - now) / DAY), "last_weght_day", weights.isEmpty() ? -1 : (now - weights.get(0).l("created_at")) / DAY,
				"end_activity", now > end ? 1 : 0, "customer_end_activity", a.l("ended_at") > 0 ? 1 : 0, "integral", integral(q.db, a),
				"weight", weights.isEmpty() ? a.s("initial_weight") : weights.get(0).s("weight"), "task", tasks);
	}

	private static Object exchangeEventPrize(Req q) {
		Row a = joined(q), p = q.db.get("event_prizes", q.s("id"), "奖品");
		if (p.i("surplus") <= 0) throw new Refused(4003, "奖品已兑换完");
		if (integral(q.db, a) < p.i("points")) throw new Refused(4003, "积分不足");
		p.put("surplus", p.i("surplus") - 1);
		long now = Store.now();
		return q.db.add("coupons", p.pick("name", "level_name", "description", "url", "points").with("user_id", a.s("user_id"), "prize_id", p.id(), "code", code(),
				"received_at", now, "expiry_date", now + p.l("valid_days") * DAY)).pick("id", "code");
	}

	private static Row player(Req q, Row p) {
		long all = q.db.marks.stream().filter(m -> m.startsWith("player-vote:")).count(), mine = SocialApi.count(q.db, "player-vote", p.id());
		Row v = q.userOrNull();
		return p.pick("id", "name", "icon", "country", "age", "team").with("like_percent", all == 0 ? "0" : String.valueOf((double) mine / all),
				"is_like", v != null && q.db.marked("player-vote:" + p.id() + ":" + v.id()) ? "1" : "0");
	}

	/** The side (1 or 2) the user chose in a session, 0 for none. */
	private static int sessionVote(Store db, String session, String uid) {
		return db.marked("session-vote:" + session + ":" + uid + ":1") ? 1 : db.marked("session-vote:" + session + ":" + uid + ":2") ? 2 : 0;
	}

	private static Object currentSession(Req q) {
		Row u = q.user(), s = q.db.t("sessions").stream().filter(x -> x.i("current") == 1).findFirst().orElseThrow(() -> new Refused(4004, "暂无比赛"));
		long one = SocialApi.count(q.db, "session-vote", s.id()), two = q.db.marks.stream().filter(m -> m.startsWith("session-vote:" + s.id() + ":") && m.endsWith(":2")).count();
		Row d = Row.of("session_info", s.pick("id", "icon", "icon2", "country", "country2", "winner", "current", "end_date").with("people_num", one - two, "people_num2", two));
		if (sessionVote(q.db, s.id(), u.id()) > 0) d.put("vote_state", sessionVote(q.db, s.id(), u.id()));
		return d;
	}

	/** The winner's prize code, issued once, for a user whose vote (the mark) was right; else no data. */
	private static Object prizeCode(Req q, String mark, String term, String type, String id) {
		if (!q.db.marked(mark)) return null;
		Row c = q.db.all("prize_codes", x -> x.s("mark").equals(mark)).stream().findFirst()
				.orElseGet(() -> q.db.add("prize_codes", Row.of("mark", mark, "phone", q.user().s("phone"), "term", term, "code", code(), "type", type, "id", id.isEmpty() ? q.db.nextId() : id)));
		return c.pick("phone", "term", "code", "type", "id");
	}
}
