/*
 * Registers request handlers, keyed by path, for advisor links, stores, diagnosis archives and
 * logs, agreements, postils and product trials; each reads parameters from the Req, reads or
 * changes the in-memory tables of q.db, and returns a Row, a list, a string, an HTML Page or null,
 * while a failed check throws Refused with a code and a message. Archives belong to a user through
 * a matching phone, and a signature row is created at its first lookup. A trial application's
 * status is worked out on every read from the product's select_at time, the application's place
 * among that product's applications and whether a report exists.
 */
package com.valrara.thin.server;

import com.valrara.thin.server.ThinServer.Api;
import com.valrara.thin.server.ThinServer.Page;
import com.valrara.thin.server.ThinServer.Refused;
import com.valrara.thin.server.ThinServer.Req;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static java.nio.charset.StandardCharsets.UTF_8;

/** Server stand-in: advisors, customer service, diagnosis archives, logs, agreements, annotations and product trials. */
final class CareApi {
	/** Advisor link states: asked, and accepted (1 = none, as query_advisor_info answers it). */
	private static final int ASKED = 0, BOUND = 2;

	static void routes(Map<String, Api> r) {
		r.put("advisor/list_user_advisor", q -> links(q.db, q.user().id()).stream().map(l -> Row.of("status", l.i("status"), "is_timeout", timedOut(q.db, l) ? 1 : 0,
				"user", advisor(q.db, q.db.get("advisors", l.s("advisor_id"), "顾问")).pick("id", "name", "head_image", "store"))).collect(Collectors.toList()));
		r.put("advisor/query_advisor_info", q -> {
			Row a = q.db.get("advisors", q.s("advisor_id"), "顾问"), u = q.userOrNull();
			Row link = u == null ? null : links(q.db, u.id()).stream().filter(l -> l.s("advisor_id").equals(a.id())).findFirst().orElse(null);
			return Row.of("code", String.valueOf(link == null ? 1 : link.i("status")), "advisor", advisor(q.db, a));
		});
		r.put("advisor/apply_advisor", q -> {
			Row u = q.user(), a = q.db.get("advisors", q.s("advisor_id"), "顾问");
			if (links(q.db, u.id()).stream().anyMatch(l -> l.s("advisor_id").equals(a.id()))) throw new Refused(4009, "已经申请过了");
			return q.db.add("advisor_links", Row.of("user_id", u.id(), "advisor_id", a.id(), "status", "1".equals(a.s("auto_accept")) ? BOUND : ASKED)).pick("id", "status");
		});
		r.put("advisor/release_advisor", q -> {
			Row u = q.user();
			if (!q.db.t("advisor_links").removeIf(l -> l.s("user_id").equals(u.id()) && l.s("advisor_id").equals(q.s("advisor_id")))) throw new Refused(4004, "没有绑定该顾问");
			return null;
		});
		r.put("advisor/list_advisor_by_store", q -> q.rows(q.db.all("advisors", a -> a.s("store_id").equals(q.s("store_id"))).stream().map(a -> advisor(q.db, a)).collect(Collectors.toList())));
		r.put("advisor/list_advisor_by_name", q -> q.rows(q.db.all("advisors", a -> a.s("name").contains(q.s("name"))).stream().map(a -> advisor(q.db, a)).collect(Collectors.toList())));
		r.put("user/im/query_kefu_id", q -> q.db.seed.s("kefu_id"));
		r.put("store/list_store", q -> q.s("timestamp").equals(q.db.seed.s("stores_updated_at")) ? Row.of("timestamp", q.s("timestamp"))
				: Row.of("timestamp", q.db.seed.s("stores_updated_at"), "provinces", provinces(q.db)));
		r.put("diagnosis/archive_list", q -> archives(q).stream().map(a -> a.pick("id", "course", "start_date", "end_date").with("loss_weight", loss(q.db, a))).collect(Collectors.toList()));
		r.put("diagnosis/archive_detail", q -> {
			Row a = archive(q), sign = signature(q.db, a);
			return a.pick("course", "agreement_id", "finishing").with("agreement", a.s("agreement_id").isEmpty() ? 0 : 1, "agreement_status", sign.i("status"), "loss_weight", loss(q.db, a));
		});
		r.put("diagnosis/archive_follow_list", q -> {
			Row a = archive(q);
			return q.db.all("diagnosis_logs", l -> l.s("archive_id").equals(a.id())).stream().map(l -> {
				double start = weightAt(q.db, a, a.l("start_date")), now = weightAt(q.db, a, l.l("created_at")), lost = start > 0 && now > 0 ? start - now : 0;
				return l.pick("id", "advisor_id", "group_id", "status", "created_at", "updated_at", "name").with("abnorma_loss_weight", (int) Math.round(lost),
						"abnorma_weight", now > 0 ? String.valueOf(now) : "", "abnorma_color", lost < 0 ? "#FF4A4A" : "#16A18A");
			}).collect(Collectors.toList());
		});
		r.put("diagnosis/archive_loss_weight", q -> {
			Map<String, Row> byDay = new LinkedHashMap<>();
			for (Row w : archiveWeights(q.db, archive(q))) byDay.put(BodyApi.day(w.l("client_id")), Row.of("date", w.l("client_id"), "weight", w.s("weight")));
			return new ArrayList<>(byDay.values());
		});
		r.put("diagnosis/agreement/query", q -> {
			Row a = q.has("archive_id") ? own(q, q.s("archive_id")) : archives(q).stream().filter(x -> !x.s("agreement_id").isEmpty()).reduce((x, y) -> y)
					.orElseThrow(() -> new Refused(4004, "没有需要签署的协议")), sign = signature(q.db, a);
			return Row.of("agreement_url", q.base + "/thin/api/v1/diagnosis/agreement/page?archive_id=" + a.id(),
					"customer_info", sign.pick("signature", "cardno").with("status", sign.i("status"), "original_weight", a.s("original_weight"), "target_weight", a.s("target_weight")));
		});
		r.put("diagnosis/agreement/page", q -> {
			Row a = q.db.get("archives", q.s("archive_id"), "档案"), t = q.db.get("agreements", a.s("agreement_id"), "协议");
			return new Page("text/html; charset=utf-8", ("<html><head><title>" + t.s("title") + "</title></head><body><h3>" + t.s("title") + "</h3><p>" + t.s("text")
					.replace("{course}", a.s("course")).replace("{original_weight}", a.s("original_weight")).replace("{target_weight}", a.s("target_weight")) + "</p></body></html>").getBytes(UTF_8));
		});
		r.put("diagnosis/agreement/sign_by_customer", q -> {
			Row u = q.user(), a = q.db.all("archives", x -> x.s("phone").equals(u.s("phone")) && !x.s("agreement_id").isEmpty()).stream()
					.reduce((x, y) -> y).orElseThrow(() -> new Refused(4004, "没有需要签署的协议")), sign = signature(q.db, a);
			if (sign.i("status") == 2 || sign.i("status") == 4) throw new Refused(4009, "协议已签署");
			return sign.with("status", 2, "signature", q.s("pic"), "signed_at", Store.now()).pick("status", "signature");
		});
		r.put("diagnosis/transfer_archive", q -> {
			q.user();
			return q.db.get("archives", q.s("archive_id"), "档案").with("phone", q.db.get("users", q.s("customer_id"), "用户").s("phone")).pick("id", "phone");
		});
		r.put("diagnosis/set_log_status", q -> {
			Row l = q.db.get("diagnosis_logs", q.s("id"), "日志");
			if (!l.s("advisor_id").equals(q.user().id())) own(q, l.s("archive_id"));
			l.with("status", q.s("status"), "updated_at", Store.now());
			return l.pick("id", "status");
		});
		r.put("diagnosis/query_customer_info", q -> {
			q.user();
			Row a = archives(q).stream().filter(x -> !x.s("agreement_id").isEmpty()).reduce((x, y) -> y).orElse(null), adv = a == null ? null : q.db.find("advisors", a.s("advisor_id"));
			return a == null ? new Row() : Row.of("customer_info", Row.of("status", signature(q.db, a).i("status"), "created_at", a.l("start_date")),
					"advisor", adv == null ? new Row() : adv.pick("sex", "name", "head_image").with("advisor_id", adv.id()));
		});
		r.put("diagnosis/list_customer_log", q -> {
			q.user();
			List<String> ids = archives(q).stream().map(Row::id).collect(Collectors.toList());
			return q.rows(Store.newest(q.db.all("diagnosis_logs", l -> ids.contains(l.s("archive_id")) && (!q.has("advisor_id") || l.s("advisor_id").equals(q.s("advisor_id"))))).stream().map(l -> {
				Row adv = q.db.find("advisors", l.s("advisor_id"));
				return l.pick("id", "advisor_id", "status", "created_at").with("advisor", adv == null ? new Row() : adv.pick("sex", "name", "head_image"));
			}).collect(Collectors.toList()));
		});
		r.put("diagnosis/list_log_question", q -> {
			q.user();
			Row log = q.has("log_id") ? q.db.get("diagnosis_logs", q.s("log_id"), "日志") : null;
			Row form = log != null ? log : archives(q).stream().reduce((x, y) -> y).orElse(new Row()), answers = form.row("answers");
			List<Row> questions = q.db.all("log_questions", x -> x.s("form").equals(q.s("type"))).stream()
					.map(x -> x.pick("id", "title", "type", "answer_list", "label", "tip", "required").with("answer", answers.s(x.id()))).collect(Collectors.toList());
			return log == null ? Row.of("questions", questions, "archive_id", form.id()) : Row.of("questions", questions, "log", log.pick("status", "created_at"));
		});
		r.put("diagnosis/query_customer_state", q -> {
			q.user();
			List<Row> mine = archives(q);
			Row a = mine.stream().reduce((x, y) -> y).orElse(new Row());
			return Row.of("finishing", a.i("finishing"), "customer_log", q.db.all("diagnosis_logs", l -> mine.contains(q.db.find("archives", l.s("archive_id")))).size());
		});
		r.put("diagnosis/save_log", q -> {
			Row staff = q.user(), answers = q.json("answers"), c = q.db.get("users", q.s("customer_id"), "用户");
			List<Row> questions = q.db.all("log_questions", x -> x.s("form").equals(q.s("type")));
			boolean complete = questions.stream().allMatch(x -> x.i("required") != 1 || !answers.s(x.id()).isEmpty());
			if ("0".equals(q.s("type"))) {
				Row a = q.has("archive_id") ? q.db.get("archives", q.s("archive_id"), "档案")
						: q.db.add("archives", Row.of("phone", c.s("phone"), "course", "", "advisor_id", staff.id(), "start_date", Store.now(), "end_date", 0, "agreement_id", ""));
				return a.with("answers", answers, "finishing", complete ? 1 : 0).pick("id", "finishing");
			}
			if (!complete) throw new Refused(4000, "还有必填的问题没有回答");
			Row l = q.has("log_id") ? q.db.get("diagnosis_logs", q.s("log_id"), "日志") : q.db.add("diagnosis_logs", Row.of("archive_id",
					(q.has("archive_id") ? archive(q) : archives(q).stream().reduce((x, y) -> y).orElseThrow(() -> new Refused(4004, "顾客还没有档案"))).id(),
					"advisor_id", staff.id(), "group_id", "", "status", "0", "name", "随诊日志"));
			return l.with("answers", answers, "images", q.has("images") ? Store.GSON.fromJson(q.s("images"), List.class) : List.of(), "updated_at", Store.now()).pick("id", "status");
		});
		r.put("diagnosis_postil/query_postil", q -> {
			List<Row> page = q.page(SocialApi.replies(q.db, "postil", q.s("log_id"), ""));
			List<Row> users = SocialApi.users(q.db, page).stream().map(x -> x.pick("id", "nickname", "position")).collect(Collectors.toList());
			return Row.of("replies", Row.of("rows", page.stream().map(CareApi::postil).collect(Collectors.toList())), "users", users);
		});
		r.put("diagnosis_postil/postil", q -> postil(SocialApi.reply(q, "postil", q.db.get("diagnosis_logs", q.s("log_id"), "日志"))));
		r.put("product/list_apply", q -> q.rows(Store.newest(q.db.all("trial_applies", a -> a.s("user_id").equals(q.user().id()))).stream().map(a -> apply(q.db, a)).collect(Collectors.toList())));
		r.put("product/query_apply_state", q -> {
			Row p = q.db.get("trial_products", q.s("product_id"), "产品");
			Row a = q.db.all("trial_applies", x -> x.s("user_id").equals(q.user().id()) && x.s("product_id").equals(p.id())).stream().findFirst().orElse(null);
			return a == null ? Row.of("status", -1, "trial_product", p.pick("id", "product_name", "product_pic", "url")) : apply(q.db, a);
		});
		r.put("product/query_state", q -> Store.newest(q.db.all("trial_applies", a -> a.s("user_id").equals(q.user().id()))).stream().findFirst()
				.map(a -> apply(q.db, a).pick("id", "status", "product_id")).orElse(Row.of("status", -1)));
		r.put("product/create_apply", q -> {
			Row u = q.user(), p = q.db.get("trial_products", q.s("product_id"), "产品");
			if (!q.db.all("trial_applies", x -> x.s("user_id").equals(u.id()) && x.s("product_id").equals(p.id())).isEmpty()) throw new Refused(4009, "您已经申请过了");
			return q.db.add("trial_applies", Row.of("user_id", u.id(), "product_id", p.id(), "name", q.s("name"), "phone", q.s("phone"), "age", q.s("age"), "address", q.s("address"))).pick("id");
		});
		r.put("product/list_question_detail", q -> q.rows(q.db.all("report_questions", x -> SocialApi.in(q, x, "group_id"))));
		r.put("product/create_report", q -> {
			Row a = q.db.get("trial_applies", q.s("apply_id"), "申请");
			if (!a.s("user_id").equals(q.user().id())) throw new Refused(4003, "不是您的申请");
			if (apply(q.db, a).i("status") != 2) throw new Refused(4003, "当前不能填写报告");
			Row p = q.db.get("trial_products", a.s("product_id"), "产品");
			a.put("report", Row.of("url", q.base + "/thin/api/v1/product/report?apply_id=" + a.id(), "title", p.s("product_name") + "试用报告", "score", q.s("score"),
					"group_id", q.s("group_id"), "answers", q.s("content"), "content_image", Store.GSON.toJson(Row.of("images", List.of()))));
			return a.row("report").pick("url", "title");
		});
		r.put("product/report", q -> {
			Row a = q.db.get("trial_applies", q.s("apply_id"), "申请"), rep = a.row("report");
			return new Page("text/html; charset=utf-8", ("<html><body><h3>" + rep.s("title") + "</h3><p>评分：" + rep.s("score") + "</p><p>" + rep.s("answers") + "</p></body></html>").getBytes(UTF_8));
		});
	}

	/** The stores as provinces of cities of areas of stores. */
	private static List<Row> provinces(Store db) {
		List<Row> provinces = new ArrayList<>();
		for (Row s : db.t("stores")) {
			Row city = child(list(child(provinces, "cities", s.l("province_id"), s.s("province")), "cities"), "areas", s.l("city_id"), s.s("city"));
			list(child(list(city, "areas"), "stores", s.l("area_id"), s.s("area")), "stores").add(s.pick("id", "name"));
		}
		return provinces;
	}

	private static Row child(List<Row> list, String listKey, long id, String name) {
		for (Row r : list) if (r.l("id") == id) return r;
		Row r = Row.of("id", id, "name", name, listKey, new ArrayList<Row>());
		list.add(r);
		return r;
	}

	@SuppressWarnings("unchecked")
	private static List<Row> list(Row r, String key) {
		return (List<Row>) r.get(key);
	}

	/** The user's advisor links. */
	private static List<Row> links(Store db, String uid) {
		return db.all("advisor_links", l -> l.s("user_id").equals(uid));
	}

	/** The advisors who accepted the user. */
	static List<Row> advisors(Store db, String uid) {
		return links(db, uid).stream().filter(l -> l.i("status") == BOUND).collect(Collectors.toList());
	}

	private static boolean timedOut(Store db, Row link) {
		return link.i("status") == ASKED && Store.now() - link.l("created_at") > db.seed.l("advisor_timeout_hours") * 3600 * 1000;
	}

	private static Row advisor(Store db, Row a) {
		Row store = db.find("stores", a.s("store_id"));
		return a.pick("id", "sex", "name", "work_start", "description", "head_image").with("store", store == null ? new Row() : store.pick("id", "name"));
	}

	/** The archives of customer_id, matched to the seed's archives by phone. */
	private static List<Row> archives(Req q) {
		Row c = q.db.get("users", q.has("customer_id") ? q.s("customer_id") : q.user().id(), "用户");
		return q.db.all("archives", a -> a.s("phone").equals(c.s("phone")));
	}

	private static Row archive(Req q) {
		return archives(q).stream().filter(a -> a.id().equals(q.s("archive_id"))).findFirst().orElseThrow(() -> new Refused(4004, "档案不存在"));
	}

	/** An archive of the viewer. */
	private static Row own(Req q, String id) {
		Row a = q.db.get("archives", id, "档案");
		if (!a.s("phone").equals(q.user().s("phone"))) throw new Refused(4003, "不是您的档案");
		return a;
	}

	private static Row signature(Store db, Row archive) {
		return db.all("signatures", s -> s.s("archive_id").equals(archive.id())).stream().findFirst()
				.orElseGet(() -> db.add("signatures", Row.of("archive_id", archive.id(), "status", 1, "signature", "", "cardno", "")));
	}

	/** The customer's weights within the archive's course, oldest first. */
	private static List<Row> archiveWeights(Store db, Row a) {
		Row c = AccountApi.byPhone(db, a.s("phone"));
		long end = a.l("end_date") > 0 ? a.l("end_date") : Long.MAX_VALUE;
		List<Row> w = c == null ? new ArrayList<>() : db.all("weights", x -> x.s("user_id").equals(c.id()) && x.l("client_id") >= a.l("start_date") && x.l("client_id") <= end);
		w.sort((x, y) -> Long.compare(x.l("client_id"), y.l("client_id")));
		return w;
	}

	/** The last weight on or before the time (the first after it when none), 0 without any. */
	private static double weightAt(Store db, Row a, long at) {
		List<Row> w = archiveWeights(db, a);
		return w.stream().filter(x -> x.l("client_id") <= at).reduce((x, y) -> y).orElse(w.isEmpty() ? new Row() : w.get(0)).d("weight");
	}

	private static String loss(Store db, Row a) {
		List<Row> w = archiveWeights(db, a);
		return w.isEmpty() ? "0" : String.valueOf(Math.round((w.get(0).d("weight") - w.get(w.size() - 1).d("weight")) * 10) / 10.0);
	}

	private static Row postil(Row r) {
		return r.pick("id", "created_at", "quote_id", "quote_user_id", "content", "quote_content").with("advisor_id", r.s("user_id"));
	}

	/** The application with its state: waiting until the product's selection time, then chosen (2) within the quota or not (1), 3 once reported. */
	private static Row apply(Store db, Row a) {
		Row p = db.get("trial_products", a.s("product_id"), "产品");
		List<Row> all = db.all("trial_applies", x -> x.s("product_id").equals(p.id()));
		int status = a.containsKey("report") ? 3 : Store.now() < p.l("select_at") ? 0 : all.indexOf(a) < p.i("quota") ? 2 : 1;
		Row rep = a.row("report");
		return a.pick("id", "product_id", "created_at").with("status", status, "trial_product", p.pick("id", "product_name", "product_pic", "url"),
				"report", rep.pick("url", "title", "content_image"), "report_url", rep.s("url"));
	}
}
