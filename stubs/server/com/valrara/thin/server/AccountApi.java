package com.valrara.thin.server;

import com.valrara.thin.server.ThinServer.Api;
import com.valrara.thin.server.ThinServer.Refused;
import com.valrara.thin.server.ThinServer.Req;
import com.valrara.thin.server.ThinServer.Upload;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import java.util.Random;

import static java.nio.charset.StandardCharsets.UTF_8;

/** Server stand-in: accounts, sub-users, profile, verification codes, system settings, feedback, FAQ, uploads. */
final class AccountApi {
	static final String[] PROFILE = {"id", "nickname", "declaration", "tags", "phone", "target_weight", "created_at", "sex", "birthday", "height", "head_image", "temperature"};
	private static final String[] EDITABLE = {"nickname", "declaration", "tags", "target_weight", "sex", "birthday", "height", "head_image", "temperature"};
	private static final Random RANDOM = new Random();

	static void routes(Map<String, Api> r) {
		r.put("user/login", AccountApi::login);
		r.put("user/register", AccountApi::register);
		r.put("user/register_by_staff", AccountApi::registerByStaff);
		r.put("user/add_sub_user", AccountApi::addSubUser);
		r.put("user/is_registered", q -> Row.of("isRegister", byPhone(q.db, q.s("phone")) != null));
		r.put("user/is_nickname_registered", q -> q.db.all("users", u -> u.s("nickname").equals(q.s("nickname"))).isEmpty() ? 0 : 1);
		r.put("verification_code/send", AccountApi::sendCode);
		r.put("verification_code/check", AccountApi::checkCode);
		r.put("user/find_password", AccountApi::findPassword);
		r.put("user/modify_password", AccountApi::modifyPassword);
		r.put("user/set_user_info", AccountApi::setUserInfo);
		r.put("user/query_user_info", q -> q.has("customer_id") ? publicUser(q.db, q.s("customer_id"), true) : profile(q.user()));
		r.put("user/delete_sub_user", AccountApi::deleteSubUser);
		r.put("user/switch_sub_user", AccountApi::switchSubUser);
		r.put("statistics/submit", q -> {
			Row d = q.json("data"), u = q.user();
			List<?> views = (List<?>) d.getOrDefault("list", List.of());
			views.forEach(v -> q.db.add("page_views", Store.row(v).with("user_id", u.id(), "device", d.s("device"))));
			return Row.of("count", views.size());
		});
		r.put("statistics/submit_version", q -> q.db.add("versions", Row.of("version", q.s("version"), "platform", q.s("platform"), "channel", q.s("channel"))).pick("id"));
		r.put("system/get_release_version", AccountApi::releaseVersion);
		r.put("system/query_global_config", AccountApi::globalConfig);
		r.put("system/system_message", q -> notice(q.db.seed.row("system_message").s(q.s("type")), "content"));
		r.put("system/signin_message", q -> notice(q.db.seed.s("signin_prompt"), "signin_prompt"));
		r.put("system/add_error_msg", q -> q.db.add("errors", Row.of("ids", q.s("ids"), "app_name", q.s("app_name"), "device_type", q.s("device_type"), "error_msg", q.s("error_msg"))).pick("id"));
		r.put("feedback/list_feedback", q -> q.rows(Store.newest(q.db.all("feedback", f -> f.s("user_id").equals(q.user().id())))));
		r.put("feedback/create_feedback", q -> q.db.add("feedback", Row.of("user_id", q.user().id(), "type", q.has("type") ? q.s("type") : "1", "status", 0, "reply", "", "content", q.s("content"))).pick("id"));
		r.put("issue/list_issue", q -> q.rows(sortBy(q.db.t("issues"), "seq")));
		r.put("upload/image", AccountApi::upload);
	}

	static String md5(String s) {
		try {
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8))));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static Row byPhone(Store db, String phone) {
		List<Row> l = db.all("users", u -> !phone.isEmpty() && u.s("phone").equals(phone) && u.s("master_id").isEmpty());
		return l.isEmpty() ? null : l.get(0);
	}

	static Row profile(Row u) {
		return u.pick(PROFILE).with("is_master", u.s("master_id").isEmpty() ? 1 : 0);
	}

	/** What others see of an account or an advisor; with detail, also the profile's own fields. */
	static Row publicUser(Store db, String id, boolean detail) {
		Row u = db.find("users", id);
		if (u != null) return (detail ? profile(u) : u.pick("id", "nickname", "sex", "head_image", "tags")).with("type", "0", "status", 0);
		Row a = db.find("advisors", id);
		if (a == null) throw new Refused(4004, "用户不存在");
		return a.pick("id", "name", "sex", "head_image", "position").with("nickname", a.s("name"), "type", "2", "status", 0);
	}

	/** The login reply: token, IM token and the user (a JSON text) with its sub-users. */
	static Row loginData(Store db, Row u) {
		Row user = profile(u).with("sub_users", db.all("users", s -> s.s("master_id").equals(u.id())).stream().map(AccountApi::profile).toArray());
		return Row.of("token", db.token(u), "im_token", u.id() + "@im", "user", Store.GSON.toJson(user));
	}

	/** The password is checked as the hex MD5 of (stored + secure_str), the stored value being what register sent. */
	private static Object login(Req q) {
		Row u = byPhone(q.db, q.s("phone"));
		if (u == null) throw new Refused(4002, "该手机号未注册");
		String stored = u.s("password");
		if (stored.isEmpty() || !(q.has("secure_str") ? md5(stored + q.s("secure_str")) : stored).equalsIgnoreCase(q.s("password")))
			throw new Refused(4002, "手机号或密码错误");
		u.put("device", q.s("device"));
		return loginData(q.db, u);
	}

	/** A new account for the phone, with its code checked when sent. */
	private static Object register(Req q) {
		if (!q.s("phone").matches("1\\d{10}")) throw new Refused(4000, "手机号格式不正确");
		if (byPhone(q.db, q.s("phone")) != null) throw new Refused(4009, "该手机号已注册");
		if (q.has("code")) checkCode(q);
		return loginData(q.db, newUser(q, Row.of("phone", q.s("phone"), "password", q.s("password"), "master_id", "")));
	}

	/** A customer's account, made by a signed-in staff member with the customer's code; answers the user as a JSON text. */
	private static Object registerByStaff(Req q) {
		q.user();
		if (byPhone(q.db, q.s("phone")) != null) throw new Refused(4009, "该手机号已注册");
		checkCode(q);
		q.db.codes.remove(q.s("phone"));
		return Row.of("user", Store.GSON.toJson(profile(newUser(q, Row.of("phone", q.s("phone"), "password", "", "master_id", "", "standard_weight", q.s("standard_weight"))))));
	}

	/** A family member of the token's master; answers the master's login data with it among the sub-users. */
	private static Object addSubUser(Req q) {
		Row m = master(q);
		newUser(q, Row.of("phone", m.s("phone"), "master_id", m.id()));
		return loginData(q.db, m);
	}

	private static Row newUser(Req q, Row u) {
		if (q.has("nickname") && !q.db.all("users", o -> o.s("nickname").equals(q.s("nickname"))).isEmpty()) throw new Refused(4009, "昵称已被使用");
		for (String k : EDITABLE) if (q.has(k)) u.put(k, q.s(k));
		return q.db.add("users", u);
	}

	private static Object sendCode(Req q) {
		String phone = q.s("phone");
		if (!phone.matches("1\\d{10}")) throw new Refused(4000, "手机号格式不正确");
		boolean registered = byPhone(q.db, phone) != null;
		if ("1".equals(q.s("type")) && registered) throw new Refused(4009, "该手机号已注册");
		if ("2".equals(q.s("type")) && !registered) throw new Refused(4004, "该手机号未注册");
		// The code is only kept in the store's codes map under the phone number, and nothing is
		// sent: unlike the real service, which delivers it to the phone, this one answers null and
		// the code reaches no one.
		q.db.codes.put(phone, String.format("%04d", RANDOM.nextInt(10000)));
		return null;
	}

	private static Object checkCode(Req q) {
		String code = q.db.codes.get(q.s("phone"));
		if (code == null || !code.equals(q.s("code"))) throw new Refused(4002, "验证码错误");
		return null;
	}

	private static Object findPassword(Req q) {
		checkCode(q);
		Row u = byPhone(q.db, q.s("phone"));
		if (u == null) throw new Refused(4004, "该手机号未注册");
		u.put("password", q.has("new_password") ? q.s("new_password") : q.s("password"));
		q.db.codes.remove(q.s("phone"));
		return null;
	}

	private static Object modifyPassword(Req q) {
		Row u = q.user();
		if (!u.s("password").equals(q.s("old_password"))) throw new Refused(4002, "原密码错误");
		u.put("password", q.s("new_password"));
		return null;
	}

	private static Object setUserInfo(Req q) {
		Row u = q.user();
		for (String k : EDITABLE) if (q.p.containsKey(k)) u.put(k, q.s(k));
		u.put("updated_at", Store.now());
		return profile(u);
	}

	private static Row master(Req q) {
		Row u = q.user();
		return u.s("master_id").isEmpty() ? u : q.db.get("users", u.s("master_id"), "用户");
	}

	private static Row subUser(Req q) {
		Row m = master(q), s = q.db.get("users", q.s("sub_user_id"), "用户");
		if (s != m && !s.s("master_id").equals(m.id())) throw new Refused(4003, "不是您的家庭成员");
		return s;
	}

	private static Object deleteSubUser(Req q) {
		Row s = subUser(q);
		if (s.s("master_id").isEmpty()) throw new Refused(4003, "不能删除主账号");
		q.db.t("users").remove(s);
		q.db.tokens.remove(s.s("token"));
		return null;
	}

	private static Object switchSubUser(Req q) {
		Row s = subUser(q);
		return Row.of("token", q.db.token(s), "user", profile(s));
	}

	/** Newer than the version sent: the seed's release; otherwise no data (up to date). */
	private static Object releaseVersion(Req q) {
		Row r = q.db.seed.row("release");
		String[] mine = q.s("version").split("\\."), latest = r.s("version").split("\\.");
		for (int i = 0; i < Math.max(mine.length, latest.length); i++) {
			int a = i < mine.length ? num(mine[i]) : 0, b = i < latest.length ? num(latest[i]) : 0;
			if (a != b) return b > a ? r : null;
		}
		return null;
	}

	private static int num(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The setting, unless the client already has it (last_update not older). */
	private static Object globalConfig(Req q) {
		Row c = q.db.seed.row("config").row(q.s("key"));
		if (c.isEmpty()) throw new Refused(4004, "配置不存在");
		if (q.has("last_update") && q.l("last_update") >= c.l("updated_at")) return null;
		return c.pick("updated_at", "expired_at").with("value", c.s("value"));
	}

	private static Object notice(String text, String key) {
		return text.isEmpty() ? "" : Store.GSON.toJson(Row.of(key, text));
	}

	static List<Row> sortBy(List<Row> rows, String key) {
		rows.sort((a, b) -> Double.compare(a.d(key), b.d(key)));
		return rows;
	}

	/** Keeps the file and answers the URL it is served at. */
	private static Object upload(Req q) {
		Upload f = q.files.get("file");
		if (f == null) throw new Refused(4000, "没有文件");
		String name = q.db.nextId() + f.name().replaceAll("^[^.]*|[^\\w.]", "");
		q.db.files.put(name, f.bytes());
		q.db.add("uploads", Row.of("name", name, "type", q.s("type"), "user_id", q.userOrNull() == null ? "" : q.userOrNull().id()));
		return Row.of("url", q.base + "/files/" + name);
	}
}
