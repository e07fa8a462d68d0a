package com.valrara.thin.server;

import com.valrara.thin.server.ThinServer.Api;
import com.valrara.thin.server.ThinServer.Refused;
import com.valrara.thin.server.ThinServer.Req;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import static java.time.format.DateTimeFormatter.BASIC_ISO_DATE;

/** Server stand-in: topics, replies, likes, rewards, check-in groups, articles and debates. */
final class SocialApi {
	private static final String[] REPLY = {"id", "user_id", "created_at", "topic_id", "quote_id", "quote_user_id", "floor", "content"};

	static void routes(Map<String, Api> r) {
		r.put("topic/list_topic", q -> topics(q, Store.newest(q.db.all("topics", t -> in(q, t, "channel") && thread(q, t) && in(q, t, "user_id")))));
		r.put("topic/list_hot_topic", q -> {
			List<Row> l = q.db.all("topics", t -> in(q, t, "channel"));
			l.sort(Comparator.comparingInt((Row t) -> -count(q.db, "topic-like", t.id()) - replies(q.db, "topic", t.id(), "").size()));
			return topics(q, l);
		});
		r.put("topic/list_user_dynamic", q -> topics(q, Store.newest(q.db.all("topics", t -> t.s("user_id").equals(q.s("user_id")) && in(q, t, "channel") && thread(q, t)))));
		r.put("topic/list_user_answer", q -> Row.of("rows", q.page(Store.newest(q.db.all("topics", t -> replies(q.db, "topic", t.id(), "").stream()
				.anyMatch(x -> x.s("user_id").equals(q.s("user_id")))))).stream().map(t -> topicRow(q, t)).collect(Collectors.toList())));
		r.put("topic/search_topic", q -> topics(q, Store.newest(q.db.all("topics", t -> in(q, t, "channel")
				&& (t.s("title").contains(q.s("keyword")) || text(t.s("content")).contains(q.s("keyword")))))));
		r.put("topic/query_topic", q -> detail(q, "topic", q.db.get("topics", q.s("id"), "话题"), "topic"));
		r.put("debate/query_debate", q -> detail(q, "topic", q.db.get("topics", q.s("id"), "辩题"), "topic"));
		r.put("topic/query_reply", q -> replyDetail(q, "topic"));
		r.put("debate/query_reply", q -> replyDetail(q, "topic"));
		r.put("article/query_reply", q -> replyDetail(q, "article"));
		r.put("topic/create_topic", SocialApi::createTopic);
		r.put("topic/reply_topic", q -> reply(q, "topic", q.db.get("topics", q.s("topic_id"), "话题")).pick(REPLY));
		r.put("article/reply_article", q -> reply(q, "article", q.db.get("articles", q.s("article_id"), "文章")).pick(REPLY));
		r.put("topic/like_topic", q -> like(q, "topic", q.db.get("topics", q.s("id"), "话题").id()));
		r.put("topic/like_reply", q -> like(q, "reply", q.db.get("replies", q.s("id"), "回复").id()));
		r.put("topic/reward_topic", q -> reward(q, "topic", q.db.get("topics", q.s("target_id"), "话题")));
		r.put("topic/reward_user_answer", q -> reward(q, "reply", q.db.get("replies", q.s("reply_id"), "回复")));
		r.put("topic/add_topic_view", q -> count(q.db.get("topics", q.s("topic_id"), "话题"), "view_num"));
		r.put("topic/add_share_count", q -> count(q.db.get("topics", q.s("topic_id"), "话题"), "share_count"));
		r.put("signin/list_group_category", q -> q.db.t("group_categories"));
		r.put("signin/list_group", q -> q.rows(q.db.all("groups", g -> in(q, g, "category_id")).stream().map(g -> group(q.db, g)).collect(Collectors.toList())));
		r.put("signin/list_user_signin", q -> {
			String uid = q.has("user_id") ? q.s("user_id") : q.user().id();
			return q.rows(q.db.all("groups", g -> !days(q.db, g.id(), uid).isEmpty()).stream().map(g -> group(q.db, g)).collect(Collectors.toList()));
		});
		r.put("signin/query_group", SocialApi::queryGroup);
		r.put("signin/signin", SocialApi::signin);
		r.put("signin/list_signin_calender", q -> {
			String month = BodyApi.day(q.l("time")).substring(0, 6);
			return days(q.db, q.s("group_id"), q.user().id()).stream().filter(d -> d.startsWith(month)).map(d -> Integer.parseInt(d.substring(6))).collect(Collectors.toList());
		});
		r.put("article/list_article", q -> q.rows(Store.newest(q.db.all("articles", a -> in(q, a, "type"))).stream().map(a -> article(q, a)).collect(Collectors.toList())));
		r.put("article/query_article", q -> {
			Row a = q.db.get("articles", q.s("id"), "文章");
			a.put("view_count", a.i("view_count") + 1);
			Row d = detail(q, "article", a, "article");
			return d.with("liked", d.row("article").get("liked"), "like_num", d.row("article").get("like_num"), "reply_num", d.row("article").get("reply_num"));
		});
		r.put("article/like_article", q -> like(q, "article", q.db.get("articles", q.s("id"), "文章").id()));
		r.put("article/share", q -> count(q.db.get("articles", q.s("id"), "文章"), "share_count"));
		r.put("diagnosis/article_recommend", q -> {
			List<Row> all = Store.newest(q.db.all("articles", a -> !a.s("recommend").isEmpty()));
			return Row.of("loss_weight", all.stream().filter(a -> a.s("recommend").equals("loss_weight")).map(SocialApi::brief).collect(Collectors.toList()),
					"recommend", q.rows(all.stream().filter(a -> a.s("recommend").equals("recommend")).map(SocialApi::brief).collect(Collectors.toList())));
		});
		r.put("diagnosis/is_article_recommend", q -> Row.of("status", CareApi.advisors(q.db, q.user().id()).isEmpty() ? "0" : "1"));
		r.put("debate/query_user_state", q -> {
			String uid = q.user().id(), id = q.db.get("topics", q.s("id"), "辩题").id();
			Row d = new Row();
			q.db.all("debate_applies", a -> a.s("topic_id").equals(id) && a.s("user_id").equals(uid)).forEach(a -> d.put("apply_state", a.i("apply_state")));
			if (q.db.marked("debate-vote:" + id + ":" + uid + ":1")) d.put("vote_state", 1);
			if (q.db.marked("debate-vote:" + id + ":" + uid + ":0")) d.put("vote_state", 0);
			return d;
		});
		r.put("debate/query_question", q -> Row.of("question", Store.GSON.toJson(q.page((List<?>) q.db.get("topics", q.s("id"), "辩题").row("activity_info").getOrDefault("questions", List.of())))));
		r.put("debate/create_apply", q -> {
			String uid = q.user().id(), id = q.db.get("topics", q.s("id"), "辩题").id();
			if (!q.db.all("debate_applies", a -> a.s("topic_id").equals(id) && a.s("user_id").equals(uid)).isEmpty()) throw new Refused(4009, "您已提交过申请");
			return q.db.add("debate_applies", Row.of("topic_id", id, "user_id", uid, "content", q.s("content"), "apply_state", 0)).pick("id", "apply_state");
		});
		r.put("debate/vote_debate", q -> {
			String uid = q.user().id(), id = q.db.get("topics", q.s("id"), "辩题").id();
			if (count(q.db, "debate-vote", id + ":" + uid) > 0) throw new Refused(4009, "您已经投过票了");
			q.db.mark("debate-vote:" + id + ":" + uid + ":" + ("1".equals(q.s("state")) ? 1 : 0), true);
			return votes(q.db, id);
		});
	}

	/** The number of flags "kind:target:…". */
	static int count(Store db, String kind, String target) {
		String prefix = kind + ":" + target + ":";
		return (int) db.marks.stream().filter(m -> m.startsWith(prefix)).count();
	}

	/** Adds one to a counter of the record and answers it. */
	private static Row count(Row r, String key) {
		r.put(key, r.i(key) + 1);
		return r.pick("id", key);
	}

	static String text(String content) {
		try {
			return Store.GSON.fromJson(content, Row.class).s("text");
		} catch (RuntimeException e) {
			return content;
		}
	}

	private static Row votes(Store db, String id) {
		int yes = (int) db.marks.stream().filter(m -> m.startsWith("debate-vote:" + id + ":") && m.endsWith(":1")).count();
		return Row.of("positive_num", yes, "negative_num", count(db, "debate-vote", id) - yes);
	}

	/** Liked (1), disliked (-1) or neither (0) by the viewer. */
	private static int state(Req q, String kind, String id) {
		Row v = q.userOrNull();
		return v == null ? 0 : q.db.marked(kind + "-like:" + id + ":" + v.id()) ? 1 : q.db.marked(kind + "-dislike:" + id + ":" + v.id()) ? -1 : 0;
	}

	/** state 1 likes, -1 dislikes, anything else takes both back; a guest's like is anonymous. */
	private static Row like(Req q, String kind, String id) {
		Row v = q.userOrNull();
		String uid = v == null ? "guest" + q.db.nextId() : v.id(), state = q.has("state") ? q.s("state") : "1";
		q.db.mark(kind + "-like:" + id + ":" + uid, state.equals("1"));
		q.db.mark(kind + "-dislike:" + id + ":" + uid, state.equals("-1"));
		return Row.of("id", id, "liked", state(q, kind, id), "like_num", count(q.db, kind + "-like", id), "dislike_num", count(q.db, kind + "-dislike", id));
	}

	/** Replies to a topic, article or log ("" = top level), oldest first. */
	static List<Row> replies(Store db, String kind, String target, String parent) {
		return db.all("replies", r -> r.s("kind").equals(kind) && r.s("target").equals(target) && r.s("parent_id").equals(parent));
	}

	private static List<Row> rewards(Store db, String kind, String id) {
		return db.all("rewards", r -> r.s("kind").equals(kind) && r.s("target").equals(id));
	}

	private static boolean rewardedBy(Req q, String kind, String id) {
		Row v = q.userOrNull();
		return v != null && rewards(q.db, kind, id).stream().anyMatch(r -> r.s("user_id").equals(v.id()));
	}

	private static List<Row> latest(Store db, String kind, String target, String parent) {
		return replies(db, kind, target, parent).stream().sorted(Comparator.comparingLong((Row r) -> -r.l("created_at")))
				.limit(3).map(r -> r.pick("content", "user_id", "created_at").with("like_num", count(db, "reply-like", r.id()))).collect(Collectors.toList());
	}

	static Row topicRow(Req q, Row t) {
		String id = t.id();
		String summary = text(t.s("content"));
		return t.pick("id", "title", "channel", "created_at", "updated_at", "user_id", "master_id", "content", "url", "icon").with("status", t.i("status"),
				"view_num", t.i("view_num"), "view_count", t.i("view_num"), "share_count", t.i("share_count"), "summary", summary.substring(0, Math.min(50, summary.length())),
				"reply_num", replies(q.db, "topic", id, "").size(), "like_num", count(q.db, "topic-like", id), "dislike_num", count(q.db, "topic-dislike", id),
				"liked", state(q, "topic", id), "reward_num", rewards(q.db, "topic", id).size(), "is_reward", rewardedBy(q, "topic", id) ? 1 : 0, "replies", latest(q.db, "topic", id, ""));
	}

	private static Row replyRow(Req q, Row r) {
		String id = r.id();
		return r.pick("id", "user_id", "created_at", "floor", "quote_id", "quote_user_id", "quote_content", "content", "topic_id", "title").with(
				"reply_num", replies(q.db, r.s("kind"), r.s("target"), id).size(), "like_num", count(q.db, "reply-like", id), "dislike_num", count(q.db, "reply-dislike", id),
				"liked", state(q, "reply", id), "reward_count", rewards(q.db, "reply", id).size(), "rewarded", rewardedBy(q, "reply", id) ? 1 : 0,
				"replies", latest(q.db, r.s("kind"), r.s("target"), id));
	}

	private static Row article(Req q, Row a) {
		String id = a.id();
		return a.pick("id", "title", "url", "icon", "category_id", "created_at", "updated_at", "content", "labels", "type").with("view_count", a.i("view_count"),
				"share_count", a.i("share_count"), "vote_num", 0, "like_num", count(q.db, "article-like", id), "liked", state(q, "article", id),
				"reply_num", replies(q.db, "article", id, "").size());
	}

	private static Row brief(Row a) {
		return a.pick("id", "title", "url", "icon", "created_at", "content_desc");
	}

	/** The public profiles of the authors and quoted users of the rows and their latest replies. */
	@SuppressWarnings("unchecked")
	static List<Row> users(Store db, Collection<Row> rows) {
		Set<String> ids = new LinkedHashSet<>();
		for (Row r : rows) {
			ids.add(r.s("user_id"));
			ids.add(r.s("quote_user_id"));
			for (Object o : (List<Object>) r.getOrDefault("replies", List.of())) ids.add(Store.row(o).s("user_id"));
		}
		List<Row> out = new ArrayList<>();
		for (String id : ids) if (db.find("users", id) != null || db.find("advisors", id) != null) out.add(AccountApi.publicUser(db, id, false));
		return out;
	}

	/** Whether the record matches the parameter k, when it is sent. */
	static boolean in(Req q, Row r, String k) {
		return !q.has(k) || r.s(k).equals(q.s(k));
	}

	/** Whether the topic is the share "master_id" or one continuing it, when master_id is sent. */
	private static boolean thread(Req q, Row t) {
		return !q.has("master_id") || t.id().equals(q.s("master_id")) || t.s("master_id").equals(q.s("master_id"));
	}

	/** A page of topics and their people. */
	private static Row topics(Req q, List<Row> sorted) {
		List<Row> page = q.page(sorted).stream().map(t -> topicRow(q, t)).collect(Collectors.toList());
		return Row.of("topics", Row.of("rows", page), "users", users(q.db, page));
	}

	/** A topic or article with a page of its replies, their authors and a debate's figures. */
	private static Row detail(Req q, String kind, Row target, String key) {
		List<Row> rows = q.page(replies(q.db, kind, target.id(), "")).stream().map(r -> replyRow(q, r)).collect(Collectors.toList());
		List<Row> people = new ArrayList<>(rows);
		people.add(target);
		Row d = Row.of(key, kind.equals("topic") ? topicRow(q, target) : article(q, target), "replies", Row.of("rows", rows), "users", users(q.db, people));
		if (target.containsKey("activity_info")) {
			Row info = target.row("activity_info").pick("title", "description", "positive", "negative", "content");
			info.putAll(votes(q.db, target.id()));
			d.put("activity_info", info);
		}
		return d;
	}

	private static Row replyDetail(Req q, String kind) {
		Row r = q.db.get("replies", q.s("id"), "回复");
		List<Row> rows = q.page(replies(q.db, kind, r.s("target"), r.id())).stream().map(x -> replyRow(q, x)).collect(Collectors.toList());
		List<Row> people = new ArrayList<>(rows);
		people.add(r);
		return Row.of("reply", replyRow(q, r), "replies", Row.of("rows", rows), "users", users(q.db, people));
	}

	/** A new topic, or an edit of the author's own topic "id"; answers the topic id. */
	private static Object createTopic(Req q) {
		Row u = q.user(), t = q.has("id") ? q.db.get("topics", q.s("id"), "话题") : q.db.add("topics", Row.of("user_id", u.id(), "status", 0));
		if (!t.s("user_id").equals(u.id())) throw new Refused(4003, "只能修改自己的话题");
		for (String k : new String[]{"title", "channel", "master_id", "content"}) if (q.p.containsKey(k)) t.put(k, q.s(k));
		if (t.s("channel").equals("2") && !q.has("title")) t.put("title", text(t.s("content")));
		t.put("updated_at", Store.now());
		return t.id();
	}

	/** A reply (to the target, or to reply "parent_id"), quoting "quote_id" if given. */
	static Row reply(Req q, String kind, Row target) {
		Row u = q.user(), quote = q.has("quote_id") && !"0".equals(q.s("quote_id")) ? q.db.get("replies", q.s("quote_id"), "回复") : new Row();
		String parent = q.has("parent_id") && !"0".equals(q.s("parent_id")) ? q.db.get("replies", q.s("parent_id"), "回复").id() : "";
		Row r = q.db.add("replies", Row.of("kind", kind, "target", target.id(), "topic_id", target.id(), "parent_id", parent, "user_id", u.id(), "content", q.s("content"),
				"quote_id", quote.id(), "quote_user_id", quote.s("user_id"), "quote_content", quote.s("content"), "quote_name", q.s("quote_name"),
				"floor", replies(q.db, kind, target.id(), parent).size() + 1));
		target.put("updated_at", Store.now());
		return r;
	}

	/** Points from the viewer to the author of a topic or reply. */
	private static Object reward(Req q, String kind, Row target) {
		Row u = q.user(), author = q.db.get("users", target.s("user_id"), "用户");
		long coin = q.l("coin");
		if (coin <= 0) throw new Refused(4000, "打赏积分无效");
		if (author == u) throw new Refused(4003, "不能打赏自己");
		RewardApi.points(q.db, u, -coin, "打赏");
		RewardApi.points(q.db, author, coin, "获得打赏");
		q.db.add("rewards", Row.of("kind", kind, "target", target.id(), "user_id", u.id(), "target_user_id", author.id(), "coin", coin));
		return Row.of("points", u.l("points"), "reward_num", rewards(q.db, kind, target.id()).size());
	}

	private static List<String> days(Store db, String group, String uid) {
		return db.all("signins", s -> s.s("group_id").equals(group) && s.s("user_id").equals(uid)).stream().map(s -> s.s("day")).collect(Collectors.toList());
	}

	/** Days in a row up to today (or yesterday, before today's check-in). */
	static int streak(Collection<String> days) {
		Set<String> set = new TreeSet<>(days);
		LocalDate d = LocalDate.now();
		if (!set.contains(d.format(BASIC_ISO_DATE))) d = d.minusDays(1);
		int n = 0;
		for (; set.contains(d.format(BASIC_ISO_DATE)); d = d.minusDays(1)) n++;
		return n;
	}

	private static Row group(Store db, Row g) {
		return g.pick("id", "category_id", "name", "description", "image", "created_at").with("member_count", db.all("signins", s -> s.s("group_id").equals(g.id())).stream().map(s -> s.s("user_id")).distinct().count());
	}

	/** The group, its ranking by total (rank_type 1) or continuous days, and the viewer's own state. */
	private static Object queryGroup(Req q) {
		Row g = q.db.get("groups", q.s("group_id"), "小组");
		List<Row> ranks = new ArrayList<>();
		for (String uid : q.db.all("signins", s -> s.s("group_id").equals(g.id())).stream().map(s -> s.s("user_id")).distinct().collect(Collectors.toList())) {
			Row u = q.db.find("users", uid);
			List<String> days = days(q.db, g.id(), uid);
			if (u != null) ranks.add(Row.of("user", u.pick("id", "nickname", "phone", "sex", "head_image"), "total_days", new TreeSet<>(days).size(), "continuous_days", streak(days)));
		}
		String key = "2".equals(q.s("rank_type")) ? "continuous_days" : "total_days";
		ranks.sort(Comparator.comparingInt((Row x) -> -x.i(key)));
		Row d = Row.of("group", g.pick("id", "name", "description", "category_id", "image"), "rank_list", q.page(ranks));
		Row v = q.userOrNull();
		if (v != null && !days(q.db, g.id(), v.id()).isEmpty()) {
			List<String> mine = days(q.db, g.id(), v.id());
			int total = new TreeSet<>(mine).size(), run = streak(mine);
			d.put("signin_state", Row.of("signin_at", q.db.all("signins", s -> s.s("group_id").equals(g.id()) && s.s("user_id").equals(v.id())).stream().mapToLong(s -> s.l("created_at")).max().orElse(0),
					"total_days", total, "continuous_days", run, "total_rank", 1 + ranks.stream().filter(x -> x.i("total_days") > total).count(),
					"continuous_rank", 1 + ranks.stream().filter(x -> x.i("continuous_days") > run).count()));
		}
		return d;
	}

	/** Today's check-in to a group (once a day), with the weight or the post that come with it. */
	private static Object signin(Req q) {
		Row u = q.user(), g = q.db.get("groups", q.s("group_id"), "小组");
		String today = BodyApi.day(Store.now());
		if (days(q.db, g.id(), u.id()).contains(today)) throw new Refused(4009, "今天已经打过卡了");
		Row s = q.db.add("signins", Row.of("group_id", g.id(), "user_id", u.id(), "day", today, "body_data", q.s("body_data")));
		if (q.has("content")) {
			// The post shows in the community with the group's tag, which opens the group.
			Row c = Store.GSON.fromJson(q.s("content"), Row.class).with("data", Row.of("signin_group_id", g.id()));
			c.put("text", "#" + g.s("name") + "#" + c.s("text"));
			Row t = q.db.add("topics", Row.of("user_id", u.id(), "status", 0, "channel", "1", "title", q.s("title"), "content", Store.GSON.toJson(c), "group_id", g.id()));
			s.put("topic_id", t.id());
		}
		List<String> days = days(q.db, g.id(), u.id());
		return Store.GSON.toJson(Row.of("signin_prompt", "打卡成功！\n已连续打卡" + streak(days) + "天，累计打卡" + days.size() + "天", "topic_id", s.s("topic_id")));
	}
}
