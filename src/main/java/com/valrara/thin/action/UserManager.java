/*
 * Keeps the signed-in account state in static fields: a master user, an optional active sub-user
 * and an optional current user, each getter falling back to the next one. Users are read from the
 * local user content provider by queryUser, and switchUser decides whether a row becomes the
 * master or the active user. saveLoginResult writes the master and its sub-users to the provider,
 * switches to the master and calls reload. reload connects chat, requests the task list and asks
 * for the default address at most once a day per user.
 */
package com.valrara.thin.action;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.valrara.thin.ThinApp;
import com.valrara.thin.config.PrefsHelper;
import com.valrara.thin.model.UserInfo;
import com.valrara.thin.net.RequestHelper;
import com.valrara.thin.net.callback.JsonCallback;
import com.valrara.thin.provider.ThinContract;
import com.valrara.thin.util.CommonUtils;
import com.fenvatia.blesdk.external.ClientBleFactory;

import io.rong.imlib.RongIMClient;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class UserManager {

	/**
	 * Filled lazily by getMasterUser. connectRongIm, syncUserAddress, checkLoginTimestamp and
	 * queryUserInfo read it directly, so they must only run after getMasterUser has set it, which
	 * reload does first.
	 */
	static UserInfo masterUser;
	/**
	 * Null means the master acts as the active user. It is set by switchUser for a non-master row,
	 * or by setActiveUser.
	 */
	private static UserInfo activeUser;
	private static UserInfo currentUser;

	/**
	 * Each callback is one shared instance, reused for every request of its kind.
	 */
	private static JsonCallback userInfoCallback = new LoginCallback();
	private static JsonCallback addressCallback = new DefaultAddressCallback();
	private static JsonCallback syncCallback = new LoginTimestampCallback();

	public static Listener listener;

	public static void loadTaskList() {
		Map<String, String> params = new HashMap<String, String>();
		// Defaults to an empty timestamp when none has been stored yet.
		String ts = PrefsHelper.getString(ThinApp.instance, "prefs_mission_timestamp", "");
		params.put("timestamp", ts);
		RequestHelper.requestJson(ThinApp.instance, "https://backend.example/thin/api/v1/task/list_task.json", params, new MissionSyncCallback(), false);
	}

	public UserManager() {
		super();
	}


	public static UserInfo getActiveUser() {
		// Resolves as current, then active, then master. With no active user set, getActiveUser
		// returns the master.
		return activeUser == null ? getMasterUser() : activeUser;
	}

	public static UserInfo getMasterUser() {
		// Loads from the provider only once per cleared state, and only when the application
		// instance exists.
		if (masterUser == null && ThinApp.instance != null) {
			masterUser = loadMasterUser(ThinApp.instance);
		}
		// Guarantees a non-null result: a blank UserInfo stands in when nothing could be loaded.
		if (masterUser == null) {
			masterUser = new UserInfo();
		}
		return masterUser;
	}

	public static String getUserId() {
		return getMasterUser().userId;
	}

	public static String getToken() {
		return getMasterUser().token;
	}

	/**
	 * Falls back to the active user while no current user has been set.
	 */
	public static UserInfo getCurrentUser() {
		return currentUser == null ? getActiveUser() : currentUser;
	}

	public static String getCurrentUserId() {
		return getCurrentUser().userId;
	}

	/**
	 * The visitor's weights are stored under user id "-1".
	 */
	public static UserInfo getVisitorUser() {
		return queryUser(ThinApp.instance, "-1");
	}

	/**
	 * Reads masterUser directly, so reload makes sure masterUser is set before calling it.
	 */
	private static void connectRongIm() {
		// Chat is connected only when the stored row has an im_token.
		if (!TextUtils.isEmpty(masterUser.im_token)) {
			RongIMClient.connect(masterUser.im_token, new ChatConnectCallback());
		}
	}

	private static void syncUserAddress() {
		// The yyyyMMdd string is compared as a number, so any later day is larger. The "0" default
		// means a user with no stored value is always queried.
		String today = CommonUtils.formatNow("yyyyMMdd");
		if (!TextUtils.isEmpty(masterUser.token)) {
			// The key is suffixed with the user id, so each account keeps its own daily limit.
			String ts = PrefsHelper.getString(ThinApp.instance, "prefs_default_address_timestamp"+masterUser.userId, "0");
			if(CommonUtils.toLong(today) > CommonUtils.toLong(ts)){
				Map<String, String> params = new HashMap<String, String>();
				params.put("token", masterUser.token);
				RequestHelper.requestJson(ThinApp.instance, "https://backend.example/thin/api/v1/shop/query_user_address.json", params, addressCallback, false);
			}
		}
	}

	private static void checkLoginTimestamp() {
		String today = CommonUtils.formatNow("yyyyMMdd");
		if (!TextUtils.isEmpty(masterUser.token)) {
			String ts = PrefsHelper.getString(ThinApp.instance, "prefs_login_timestamp"+masterUser.userId, "0");
			if(CommonUtils.toLong(today) > CommonUtils.toLong(ts)){
			}
		}
	}

	public static void setListener(Listener listener) {
		UserManager.listener = listener;
	}

	public static void init(final Context context) {
		// Only reloads the cached users without asking the server for the profile.
		reload(false);
	}

	public static void logout(Context context) {
		try {
			// The BLE logout runs only in connect modes 0 and 2.
			if(ThinApp.CONNECT_MODE_BLE == 2 || ThinApp.CONNECT_MODE_BLE == 0){
				//断开绑定
				ClientBleFactory.getInstance().Logout();
			}

			context.getContentResolver().delete(ThinContract.Mission.contentUri, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		activeUser = null;
		// Clearing both makes the next getMasterUser read the user again from preferences and the
		// provider.
		masterUser = null;

	}

	public static boolean hasNewItems(Context context) {
		Cursor cursor = null;

		String master_uid = PrefsHelper.getString(context, "prefs_user_master_uid", null);

		// The prefs_default_log flag short-circuits the check before any query is made.
		if (PrefsHelper.getBoolean(context, "prefs_default_log",false)) {
			return true;
		}

		try {
			// Counts notifications with is_new=1 for the stored master uid, using "0" when none is
			// stored. A failed query ends up returning false.
			cursor = context.getContentResolver().query(ThinContract.MessageNotify.contentUri, new String[]{"is_new"}, "is_new=? AND userId=?", new String[]{"1", TextUtils.isEmpty(master_uid) ? "0" : master_uid}, null);
			if (cursor != null && cursor.getCount() > 0) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return false;
	}

	/**
	 * Requires masterUser to be set, because its token is read without a null check.
	 */
	private static void queryUserInfo(Context context, JsonCallback callback) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", masterUser.token);

		RequestHelper.requestJson(context, "https://backend.example/thin/api/v1/user/query_user_info.json", params, callback, false);
	}


	public static UserInfo loadMasterUser(Context context) {
		// When prefs_uid is missing, queryUser returns a blank non-master UserInfo. switchUser
		// then loads the master from prefs_user_master_uid and makes that blank user the
		// activeUser.
		String tmp = PrefsHelper.getString(context, "prefs_uid", null);
		switchUser(tmp);
		return masterUser;
	}


	/**
	 * Same check as hasNewItems, but on the Message2 table with its "new" column and without the
	 * preference shortcut.
	 */
	public static boolean hasUnreadMessages(Context context) {
		Cursor cursor = null;
		String master_uid = PrefsHelper.getString(context, "prefs_user_master_uid", null);

		try {
			cursor = context.getContentResolver().query(ThinContract.Message2.contentUri, new String[]{"new"}, "new=? AND userId=?", new String[]{"1", TextUtils.isEmpty(master_uid) ? "0" : master_uid}, null);
			if (cursor != null && cursor.getCount() > 0) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return false;
	}


	public static void saveUserInfo(JSONObject obj) {
		JSONObject data = obj.optJSONObject("data");
		if (data != null) {
			String uid = "";
			uid = data.optString("id");
			// Nothing is saved unless the response has a data object with a non-empty id.
			if(!TextUtils.isEmpty(uid)) {
				ContentValues cv = new ContentValues();

				cv.put("user_id", uid);
				cv.put("nick_name", data.optString("nickname", ""));
				cv.put("sex", data.optString("sex", ""));
				cv.put("head_icon", data.optString("head_image", ""));
				cv.put("height", data.optString("height", ""));
				cv.put("birthday", data.optString("birthday", ""));
				cv.put("target_weight", data.optString("target_weight", ""));
				String tt = data.optString("target_weight", "");
				// type 取 tags 中的第一个标签
				if(data.has("tags")){
					String tags = data.optString("tags");
					if(!TextUtils.isEmpty(tags)){
						cv.put("type", "t"+tags.split(",")[0]);
					}
				}else{
					cv.put("type", "");
				}

				if(!TextUtils.isEmpty(tt)) {
					cv.put("target_weight", tt);
				}
				// optLong yields 0 when birthday is missing or not numeric, and that 0 is what
				// getAge receives.
				cv.put("age", CommonUtils.getAge(data.optLong("birthday")));


				cv.put("slogan", data.optString("declaration", ""));

				cv.put("update_on_insert_failure", true);
				cv.put("update_on_insert_failure_key", "user_id");

				if (ThinApp.instance != null) {
					Uri uri = ThinApp.instance.getContentResolver().insert(ThinContract.User.contentUri, cv);
					if (uri != null) {
						String masterId = PrefsHelper.getString(ThinApp.instance, "prefs_uid", null);
						// The cache is refreshed through switchUser only when the saved row is the
						// prefs_uid user, so cached objects for other users stay as they were.
						if (TextUtils.equals(uid, masterId)) {
							switchUser(uid);
						}
					}
				}
			}
		}
	}

	public static void saveLoginResult(JSONObject obj, String phone,String pa) {
		try {
			int i = 0;

			JSONObject data = obj.optJSONObject("data");
			if (data != null) {
				String token = data.optString("token");
				String imToken = data.optString("im_token");
				// user arrives as a string and is parsed again. A missing or malformed value
				// throws JSONException, which is caught below, so reload is skipped.
				JSONObject user = new JSONObject(data.optString("user"));
				String master_uid = user.optString("id");
				PrefsHelper.putString(ThinApp.instance, "prefs_user_token", token);
				PrefsHelper.putString(ThinApp.instance, "prefs_user_master_uid", master_uid);

				//用户登录过
				PrefsHelper.saveLogin(ThinApp.instance, phone, master_uid);

				JSONArray subs = user.optJSONArray("sub_users");
				int length = subs == null ? 0 : subs.length();
				// Slot 0 holds the master and slot i holds sub-user i-1, e.g. two sub_users give
				// three rows.
				ContentValues[] values = new ContentValues[length + 1];

				for (i = 0; i < length + 1; i++) {
					if (!TextUtils.isEmpty(master_uid)) {

						ContentValues cv = new ContentValues();
						JSONObject sub = i == 0 ? user : subs.getJSONObject(i - 1);

						if (i == 0) {
							//master
							cv.put("user_id", sub.optString("id", ""));
							// The phone argument is overwritten with the master's phone from the
							// response, and that value is reused for every sub-user row.
							cv.put("phone", phone = sub.optString("phone", ""));
							String tt = sub.optString("target_weight", "");
							if(!TextUtils.isEmpty(tt)) {
								cv.put("target_weight", tt);
							}
							cv.put("type", sub.optString("1", ""));
							cv.put("create_time", sub.optString("created_at", "0"));

							cv.put("nick_name", user.optString("nickname", ""));
							cv.put("sex", sub.optString("sex", ""));
							cv.put("birthday", sub.optString("birthday", ""));
							cv.put("age", CommonUtils.getAge(sub.optLong("birthday")));
							cv.put("height", sub.optString("height", ""));
							cv.put("head_icon", sub.optString("head_image", ""));

							// is_master defaults to 1 for the master row and to 0 for sub-user
							// rows.
							cv.put("is_master", sub.optInt("is_master", 1));
							cv.put("slogan", user.optString("declaration", ""));
							// Only the master row stores the token and im_token; sub-user rows
							// leave them unset.
							cv.put("token", token);
							cv.put("im_token", imToken);
							// type 取 tags 中的第一个标签
							if(user.has("tags")){
								String tags = user.optString("tags");
								if(!TextUtils.isEmpty(tags)){
									cv.put("type", "t"+tags.split(",")[0]);
								}
							}else{
								cv.put("type", "");
							}
						} else {
							sub = subs.getJSONObject(i - 1);
							cv.put("user_id", sub.optString("id", ""));
							cv.put("phone", phone);
							cv.put("nick_name", sub.optString("nickname", ""));
							cv.put("sex", sub.optString("sex", ""));
							cv.put("birthday", sub.optString("birthday", ""));
							cv.put("age", CommonUtils.getAge(sub.optLong("birthday")));
							cv.put("height", sub.optString("height", ""));
							cv.put("is_master", sub.optInt("is_master", 0));
							cv.put("head_icon", sub.optString("head_image", ""));
						}

						values[i] = cv;
					}
				}

				int count = ThinApp.instance.getContentResolver().bulkInsert(ThinContract.User.contentUri, values);
				// Switches to the master only when the bulk insert reports at least one row.
				if (ThinApp.instance != null && count > 0) {
					switchUser(master_uid);
				}
			}

			// Runs even when the response had no data object, so the existing cached master is
			// reconnected.
			reload(false);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void login(Context context, String phone, String v) {
		// Empty input only shows the listener message ("username or password is empty") and sends
		// no request.
		if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(v)) {
			if (listener != null) {
				listener.showMessage("用户名或密码为空", false);
			}
			return;
		}
			long timeSeconds = System.currentTimeMillis();

			Map<String, String> params = new HashMap<String, String>();
			params.put("phone", phone);
			// The password is hashed twice with the current millisecond time as salt, e.g.
			// md5(md5(v) + "1000") for time 1000, and the same value is sent as secure_str.
			params.put("password", CommonUtils.md5(CommonUtils.md5(v) + timeSeconds));
			params.put("secure_str", String.valueOf(timeSeconds));
			params.put("platform", "2");
			params.put("device", DeviceInfo.getDeviceUuid(ThinApp.instance));

			RequestHelper.requestJson(context, "https://backend.example/thin/api/v1/user/login.json", params, new PasswordLoginCallback(v, phone), true);

	}

	public static void reload(boolean query) {
		String uid = PrefsHelper.getString(ThinApp.instance, "prefs_uid", null);
		// Must come first, because every later step reads masterUser directly.
		getMasterUser();
		if (query) {
			// The server profile is requested only when query is true.
			queryUserInfo(ThinApp.instance, userInfoCallback);
		}

		RequestHelper.dismissProgressDialog();

		connectRongIm();
		loadTaskList();
		checkLoginTimestamp();
		//检查默认地址，每天最多查询一次
		syncUserAddress();
	}

	public static void setCurrentUser(UserInfo user) {
			currentUser = user;
	}

	public interface Listener {

		void showMessage(String msg, boolean success);

		void onData(JSONObject result);
	}

	public static void switchUser(String uid) {

		// queryUser never returns null here while ThinApp.instance is set, so reading user.master
		// is safe only under that condition.
		UserInfo user = queryUser(ThinApp.instance, uid);
		if (user.master) {
			masterUser = user;
		} else {
			// A non-master row keeps the master taken from prefs_user_master_uid and becomes the
			// active user. A master row leaves activeUser unchanged.
			masterUser = queryUser(ThinApp.instance, PrefsHelper.getString(ThinApp.instance, "prefs_user_master_uid", ""));
			activeUser = user;
		}
	}

	public static void setActiveUser(final String uid, boolean isMaster) {
		if (isMaster) {
			// Clearing activeUser makes getActiveUser fall back to the master.
			activeUser = null;
		} else {
			activeUser = queryUser(ThinApp.instance, uid);
		}
	}

	public static UserInfo queryUser(Context context, String uid) {
		Cursor cursor = null;
		UserInfo user = null;

		// A null context is the only case that returns null.
		if (context == null) {
			return null;
		}

		try {
			if (!TextUtils.isEmpty(uid)) {
				cursor = context.getContentResolver().query(ThinContract.User.contentUri, null, "user_id=?", new String[]{uid}, null);
				if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
					user = new UserInfo();
					user.userId = cursor.getString(cursor.getColumnIndex("user_id"));
					if (TextUtils.isEmpty(user.userId)) {
						user.userId = uid;
					}
					user.nickName = cursor.getString(cursor.getColumnIndex("nick_name"));
					if (TextUtils.isEmpty(user.nickName)) {
						// An empty nick name falls back to the user id.
						user.nickName = user.userId;
					}
					user.phone = cursor.getString(cursor.getColumnIndex("phone"));
					user.master = cursor.getInt(cursor.getColumnIndex("is_master")) == 1;
					user.slogan = cursor.getString(cursor.getColumnIndex("slogan"));
					user.gender = cursor.getInt(cursor.getColumnIndex("sex"));
					user.height = cursor.getInt(cursor.getColumnIndex("height"));
					user.point = cursor.getInt(cursor.getColumnIndex("points"));
					user.birthday = cursor.getLong(cursor.getColumnIndex("birthday"));
					user.head = cursor.getString(cursor.getColumnIndex("head_icon"));
					user.target_weight = cursor.getFloat(cursor.getColumnIndex("target_weight")); //返回float
					user.location = cursor.getString(cursor.getColumnIndex("location"));
					user.age = cursor.getInt(cursor.getColumnIndex("age"));
					user.type = cursor.getString(cursor.getColumnIndex("type"));

					user.token = cursor.getString(cursor.getColumnIndex("token"));
					user.im_token = cursor.getString(cursor.getColumnIndex("im_token"));
					// master_token comes from preferences, not from the row, so every user read
					// here carries the master's login token.
					user.master_token = PrefsHelper.getString(context, "prefs_user_token", null);
				}

			}
		} catch (Exception e) {
			// An exception partway through still returns the partly filled user.
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		if (user == null) {
			// An empty uid or a missing row yields a blank UserInfo that carries only the
			// requested uid.
			user = new UserInfo();
			user.userId = uid;
		}

		return user;
	}
}
