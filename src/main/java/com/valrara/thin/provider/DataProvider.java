/*
 * Exposes a local SQLite database as a content provider: each request URI is matched to a code
 * that picks a table, with codes below the table count meaning the whole table and codes above it
 * meaning one row by _id. query, insert, update, delete and bulkInsert all go through matchUri and
 * the parallel tableNames and notifyUris arrays. After a write they notify observers of the URI,
 * and sometimes of related URIs, so cursors registered through setNotificationUri re-query.
 * Several tables are id lists: their rows hold list_ids pointing into a detail table chosen by a
 * numeric list type, which bulkInsert fills through insertOrUpdate and query reads back through
 * buildJoinQuery. bulkInsert also honours a first_page marker in the first row that clears old
 * rows before a new page is stored, and the nested DatabaseHelper rebuilds most tables on any
 * upgrade or downgrade.
 */
package com.valrara.thin.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;

import com.valrara.thin.action.UserManager;
import com.valrara.thin.config.PathConfig;
import com.valrara.thin.config.PrefsHelper;
import com.valrara.thin.provider.ThinContract.*;
import com.valrara.thin.util.CommonUtils;
import com.valrara.thin.util.Logger;

/**
 * Every method reaches the database through dbHelper, which onCreate creates.
 */
public final class DataProvider extends ContentProvider {

	/**
	 * Indexed in step with tableNames: entry i is the change URI for table i, so insert() can
	 * notify notifyUris[type]. Adding a table means appending to both arrays and to both matcher
	 * blocks at the same position. The trailing numbers are running counts, not indices; for
	 * example, 7 follows feedback, which is the seventh entry at index 6.
	 */
	public static final Uri[] notifyUris = { ThinContract.User.contentUri,
			ThinContract.Staff.contentUri, ThinContract.Weight.contentUri,
			ThinContract.Mission.contentUri, ThinContract.Message2.contentUri,
			ThinContract.MessageNotify.contentUri, ThinContract.Feedback.contentUri, /* 7 */
			ThinContract.WeightIds.contentUri,
			ThinContract.UserIds.contentUri,
			ThinContract.StaffIds.contentUri,
			ThinContract.Period.contentUri, ThinContract.Store2.contentUri,   /* 12 */
			ThinContract.Food2.contentUri, ThinContract.Faq.contentUri, 
			ThinContract.Statistic.contentUri, ThinContract.SetFood.contentUri,  /* 16 */
			ThinContract.Banner2.contentUri,ThinContract.FoodList.contentUri,  
			ThinContract.Topic.contentUri, ThinContract.TopicIds.contentUri,     /* 20 */
			ThinContract.Reply.contentUri, ThinContract.ReplyIds.contentUri,
			ThinContract.FoodDetail.contentUri,ThinContract.Groups.contentUri,     /* 24 */
			ThinContract.GroupLabel.contentUri, ThinContract.GroupRank.contentUri,
			ThinContract.PointRecord.contentUri,ThinContract.PointMission.contentUri,/*28*/
			ThinContract.ShopItem.contentUri,ThinContract.LogQuestion.contentUri,
			ThinContract.Diagnosis.contentUri,ThinContract.EventRank.contentUri,/*32*/
			ThinContract.PrizeRecord.contentUri,ThinContract.WeightMission.contentUri,
			ThinContract.CourseHistory.contentUri,ThinContract.EventDataCollection.contentUri,/*36*/
			ThinContract.Annotation.contentUri,ThinContract.ZhongtangArchive.contentUri,
			ThinContract.ZhongtangLog.contentUri,ThinContract.RecommendedArticles.contentUri,/*40*/
			ThinContract.EventProcess.contentUri,ThinContract.EventCoupon.contentUri,
			ThinContract.RecentStore.contentUri,ThinContract.ForumList.contentUri,/*44*/
			ThinContract.Draft.contentUri,ThinContract.RewordPoint.contentUri,
			ThinContract.Question.contentUri,ThinContract.Report.contentUri,/*48*/
			ThinContract.UserApply.contentUri,ThinContract.LocalException.contentUri,
			ThinContract.Competition.contentUri,ThinContract.CompetitionApply.contentUri,/*52*/
			ThinContract.TestReportList.contentUri,ThinContract.Apply.contentUri,
			/*世界杯*/
			ThinContract.WorldCupPlayer.contentUri,ThinContract.BannerArgument.contentUri,/*56*/
			ThinContract.MissionActivity2.contentUri};

	/**
	 * Table names indexed by match code. The same strings are the URI paths registered below. The
	 * array length of 57 is also the offset between a table's collection code and its item code,
	 * and matchUri, delete, query and update all rely on that offset.
	 */
	private static final String[] tableNames = { "user",
			"staff", "weight",
			"mission", "message",
			"message_notify", "feedback", /* 7 */
			"weight_ids", "user_ids",
			"staff_ids", "period",
			"store",  /* 12 */
			"food", "faq",
			"statistic", "set_food",  /* 16 */
			"banner", "food_list", 
			"topic", "topic_ids",    /*20*/
			"reply", "reply_ids",
			"fooddetail","groups",     /* 24 */
			"group_label", "grouprank",
			"point_reocrd","point_mission",/*28*/
			"shopitem","log_question",
			"diagnosis","eventrank",/*32*/
			"prize_record","weight_mission",
			"course_history","event_data_collection",/*36*/
			"annotation","zhongtang_archive",
			"zhongtang_log","recommended_articles",/*40*/
			"event_process","event_coupon",
			"recent_store","forum_list",/*44*/
			"draft","reword_point",
			"question","report",/*48*/
			"user_apply","local_exception",/*50*/
			"competition","competition_apply",
			"test_report_list","apply",/*54*/
			/*世界杯*/
			"world_cup_player","banner_argument",/*56*/
			"mission_activity" };
	/**
	 * Codes 0 to 56 are collection URIs and codes 57 to 113 are single-row URIs. Subtracting
	 * tableNames.length from an item code gives the table index; for example, "weight/15" matches
	 * 59, and 59 - 57 = 2 = weight.
	 */
	private static final UriMatcher sUriMatcher = new UriMatcher(
			UriMatcher.NO_MATCH);
	static {
		// Collection URIs: each code equals the path's index in tableNames, so the order here must
		// stay aligned with that array.
		sUriMatcher.addURI("com.valrara.thin", "user", 0);
		sUriMatcher.addURI("com.valrara.thin", "staff", 1);
		sUriMatcher.addURI("com.valrara.thin", "weight", 2);
		sUriMatcher.addURI("com.valrara.thin", "mission", 3);
		sUriMatcher.addURI("com.valrara.thin", "message", 4);
		sUriMatcher.addURI("com.valrara.thin", "message_notify", 5);
		sUriMatcher.addURI("com.valrara.thin", "feedback", 6);/* 7 */
		sUriMatcher.addURI("com.valrara.thin", "weight_ids", 7);
		sUriMatcher.addURI("com.valrara.thin", "user_ids", 8);
		sUriMatcher.addURI("com.valrara.thin", "staff_ids", 9);
		sUriMatcher.addURI("com.valrara.thin", "period", 10);
		sUriMatcher.addURI("com.valrara.thin", "store", 11);/* 12 */
		sUriMatcher.addURI("com.valrara.thin", "food", 12);
		sUriMatcher.addURI("com.valrara.thin", "faq", 13);
		sUriMatcher.addURI("com.valrara.thin", "statistic", 14);
		sUriMatcher.addURI("com.valrara.thin", "set_food", 15);/* 16 */
		sUriMatcher.addURI("com.valrara.thin", "banner", 16);
		sUriMatcher.addURI("com.valrara.thin", "food_list", 17);
		sUriMatcher.addURI("com.valrara.thin", "topic", 18);
		sUriMatcher.addURI("com.valrara.thin", "topic_ids", 19);/* 20 */
		sUriMatcher.addURI("com.valrara.thin", "reply", 20);
		sUriMatcher.addURI("com.valrara.thin", "reply_ids", 21);
		sUriMatcher.addURI("com.valrara.thin", "fooddetail", 22);
		sUriMatcher.addURI("com.valrara.thin", "groups", 23);/* 24 */
		sUriMatcher.addURI("com.valrara.thin", "group_label", 24);
		sUriMatcher.addURI("com.valrara.thin", "grouprank", 25);
		sUriMatcher.addURI("com.valrara.thin", "point_reocrd", 26);
		sUriMatcher.addURI("com.valrara.thin", "point_mission", 27);
		sUriMatcher.addURI("com.valrara.thin", "shopitem", 28);
		sUriMatcher.addURI("com.valrara.thin", "log_question", 29);
		sUriMatcher.addURI("com.valrara.thin", "diagnosis", 30);
		sUriMatcher.addURI("com.valrara.thin", "eventrank", 31);/*32*/
		sUriMatcher.addURI("com.valrara.thin", "prize_record", 32);
		sUriMatcher.addURI("com.valrara.thin", "weight_mission", 33);
		sUriMatcher.addURI("com.valrara.thin", "course_history", 34);
		sUriMatcher.addURI("com.valrara.thin", "event_data_collection", 35);/*36*/
		sUriMatcher.addURI("com.valrara.thin", "annotation", 36);
		sUriMatcher.addURI("com.valrara.thin", "zhongtang_archive", 37);
		sUriMatcher.addURI("com.valrara.thin", "zhongtang_log", 38);
		sUriMatcher.addURI("com.valrara.thin", "recommended_articles", 39);
		sUriMatcher.addURI("com.valrara.thin", "event_process", 40);
		sUriMatcher.addURI("com.valrara.thin", "event_coupon", 41);
		sUriMatcher.addURI("com.valrara.thin", "recent_store", 42);
		sUriMatcher.addURI("com.valrara.thin", "forum_list", 43);/*44*/
		sUriMatcher.addURI("com.valrara.thin", "draft", 44);
		sUriMatcher.addURI("com.valrara.thin", "reword_point", 45);
		sUriMatcher.addURI("com.valrara.thin", "question", 46);
		sUriMatcher.addURI("com.valrara.thin", "report", 47);/*48*/
		sUriMatcher.addURI("com.valrara.thin", "user_apply", 48);
		sUriMatcher.addURI("com.valrara.thin", "local_exception", 49);
		sUriMatcher.addURI("com.valrara.thin", "competition", 50);
		sUriMatcher.addURI("com.valrara.thin", "competition_apply", 51);
		sUriMatcher.addURI("com.valrara.thin", "test_report_list", 52);
		sUriMatcher.addURI("com.valrara.thin", "apply", 53);/*54*/
		sUriMatcher.addURI("com.valrara.thin", "world_cup_player", 54);
		sUriMatcher.addURI("com.valrara.thin", "banner_argument", 55);
		sUriMatcher.addURI("com.valrara.thin", "mission_activity", 56);

		sUriMatcher.addURI("com.valrara.thin", "user" + "/*", 57);
		sUriMatcher.addURI("com.valrara.thin", "staff" + "/*", 58);
		sUriMatcher.addURI("com.valrara.thin", "weight" + "/*", 59);
		sUriMatcher.addURI("com.valrara.thin", "mission" + "/*", 60);
		sUriMatcher.addURI("com.valrara.thin", "message" + "/*", 61);
		sUriMatcher.addURI("com.valrara.thin", "message_notify" + "/*", 62);
		sUriMatcher.addURI("com.valrara.thin",/*64*/
				"feedback" + "/*", 63);
		sUriMatcher.addURI("com.valrara.thin", "weight_ids" + "/*", 64);
		sUriMatcher.addURI("com.valrara.thin", "user_ids" + "/*", 65);
		sUriMatcher.addURI("com.valrara.thin", "staff_ids" + "/*", 66);
		sUriMatcher.addURI("com.valrara.thin", "period" + "/*", 67);
		sUriMatcher.addURI("com.valrara.thin", "store" + "/*", 68);
		sUriMatcher.addURI("com.valrara.thin", "food" + "/*", 69);
		sUriMatcher.addURI("com.valrara.thin", "faq" + "/*", 70);
		sUriMatcher.addURI("com.valrara.thin", "statistic" + "/*", 71);
		sUriMatcher.addURI("com.valrara.thin", "set_food" + "/*", 72);
		sUriMatcher.addURI("com.valrara.thin", "banner" + "/*", 73);
		sUriMatcher.addURI("com.valrara.thin", "food_list" + "/*", 74);
		sUriMatcher.addURI("com.valrara.thin", "topic" + "/*", 75);
		sUriMatcher.addURI("com.valrara.thin", "topic_ids" + "/*", 76);
		sUriMatcher.addURI("com.valrara.thin", "reply" + "/*", 77);
		sUriMatcher.addURI("com.valrara.thin", "reply_ids" + "/*", 78);
		sUriMatcher.addURI("com.valrara.thin", "fooddetail" + "/*", 79);
		sUriMatcher.addURI("com.valrara.thin", "groups" + "/*", 80);
		sUriMatcher.addURI("com.valrara.thin", "group_label" + "/*", 81);
		sUriMatcher.addURI("com.valrara.thin", "grouprank" + "/*", 82);
		sUriMatcher.addURI("com.valrara.thin", "point_reocrd" + "/*", 83);
		sUriMatcher.addURI("com.valrara.thin", "point_mission" + "/*", 84);
		sUriMatcher.addURI("com.valrara.thin", "shopitem" + "/*", 85);
		sUriMatcher.addURI("com.valrara.thin", "log_question" + "/*", 86);
		sUriMatcher.addURI("com.valrara.thin", "diagnosis" + "/*", 87);
		sUriMatcher.addURI("com.valrara.thin", "eventrank" + "/*", 88);
		sUriMatcher.addURI("com.valrara.thin", "prize_record" + "/*", 89);
		sUriMatcher.addURI("com.valrara.thin", "weight_mission" + "/*", 90);
		sUriMatcher.addURI("com.valrara.thin", "course_history" + "/*", 91);
		sUriMatcher.addURI("com.valrara.thin", "event_data_collection" + "/*", 92);
		sUriMatcher.addURI("com.valrara.thin", "annotation" + "/*", 93);
		sUriMatcher.addURI("com.valrara.thin", "zhongtang_archive" + "/*", 94);
		sUriMatcher.addURI("com.valrara.thin", "zhongtang_log" + "/*", 95);
		sUriMatcher.addURI("com.valrara.thin", "recommended_articles" + "/*", 96);
		sUriMatcher.addURI("com.valrara.thin", "event_process" + "/*", 97);
		sUriMatcher.addURI("com.valrara.thin", "event_coupon" + "/*", 98);
		sUriMatcher.addURI("com.valrara.thin", "recent_store" + "/*", 99);
		sUriMatcher.addURI("com.valrara.thin", "forum_list" + "/*", 100);
		sUriMatcher.addURI("com.valrara.thin", "draft" + "/*", 101);
		sUriMatcher.addURI("com.valrara.thin", "reword_point" + "/*", 102);
		sUriMatcher.addURI("com.valrara.thin", "question" + "/*", 103);
		sUriMatcher.addURI("com.valrara.thin", "report" + "/*", 104);
		sUriMatcher.addURI("com.valrara.thin", "user_apply" + "/*", 105);
		sUriMatcher.addURI("com.valrara.thin", "local_exception" + "/*", 106);
		sUriMatcher.addURI("com.valrara.thin", "competition" + "/*", 107);
		sUriMatcher.addURI("com.valrara.thin", "competition_apply" + "/*", 108);
		sUriMatcher.addURI("com.valrara.thin", "test_report_list" + "/*", 109);
		sUriMatcher.addURI("com.valrara.thin", "apply" + "/*", 110);/*110*/
		sUriMatcher.addURI("com.valrara.thin", "world_cup_player" + "/*", 111);
		sUriMatcher.addURI("com.valrara.thin", "banner_argument" + "/*", 112);
		sUriMatcher.addURI("com.valrara.thin", "mission_activity" + "/*", 113);

	}

	/**
	 * Shared by all provider methods and set once in onCreate.
	 */
	private DatabaseHelper dbHelper;

	/**
	 * Builds raw SQL that joins an id table (alias B) with the detail table for the list type
	 * given in selectionArgs[0] (alias A). Returns null when that list type is unknown.
	 */
	private String buildJoinQuery(String table, String columns[],
			String selection, String[] selectionArgs, String sortOrder) {
		// Yields a two-element {table, key column} pair for list types 1 to 6; any other value, a
		// missing array or non-numeric text gives null, and the method then returns null.
		String related[] = getRelatedTable(selectionArgs);
		if (related == null || related.length != 2) {
			return null;
		}
		String query = null;
		// With no projection, the result holds every detail column (A.*) plus the id-table row id
		// as B_ID, limited to the id rows of the current user.
		if (columns == null || columns.length == 0) {
			// Topic and reply lists also join the user table on the publisher id (puser_id) that
			// bulkInsert stores on the link row, which adds author columns such as nick_name and
			// head_icon.
			if(TextUtils.equals(related[0], "topic")||TextUtils.equals(related[0], "reply")){
				// Falls back to "0" when nobody is logged in. This is the same rule bulkInsert
				// uses when it stores link rows, so lists saved while logged out are found again.
				String userId = "0";
				if (CommonUtils.isLoggedIn() && UserManager.getUserId() != null)
					userId = UserManager.getUserId();
				query = "SELECT A.*, B._ID AS B_ID"+",C.nick_name,C.is_staff,C.nick_name,C.name,C.sex,C.head_icon,C.user_id,C.type"
						+" FROM "+ related[0]
						+ " AS A, " + table + " AS B, user AS C"
						+" WHERE " + "B.list_ids"
						+ "=A." + related[1]
						+" AND " + "B.user_id"
						+ "=" + userId
						+" AND " + "B.puser_id"
						+ "=C." + "user_id";
			}else if(TextUtils.equals(related[0], "staff")){
				// Staff lists also return every id-table column (B.*), which is where bulkInsert
				// keeps chat_content and unread for staff ids. Here the user id falls back to "0"
				// only when getUserId returns null, with no login check.
				String userId = "0";
				query = "SELECT A.*,  "+"B.*"+", B._ID AS B_ID" 
						+ " FROM " + related[0]
						+ " AS A, " + table + " AS B"
						+" WHERE " + "B.list_ids"
						+ "=A." + related[1]
						+" AND " + "B.user_id"
						+ "=" + ((UserManager.getUserId() != null) ? UserManager.getUserId() : userId);
			}else {
				// Every other known list type (users and weights) returns only the detail columns
				// and B_ID.
				String userId = "0";
				query = "SELECT A.*"+",  B._ID AS B_ID" 
 			+ " FROM " + related[0]
						+ " AS A, " + table + " AS B"
						+" WHERE " + "B.list_ids"
						+ "=A." + related[1]
						+" AND " + "B.user_id"
						+ "=" + ((UserManager.getUserId() != null) ? UserManager.getUserId() : userId);
			}
			// The caller's selection is ANDed in unchanged, and rawQuery binds the whole
			// selectionArgs array to it. The selection therefore needs one ? per argument,
			// including the list type read above; for example "B.list_type=? AND
			// B.category_type=?" with {"3","1"}.
			if(!TextUtils.isEmpty(selection))
				query +=  " AND ("+selection+")";
			// Without a sort order, rows are ordered by B._ID ascending.
			if(TextUtils.isEmpty(sortOrder)){
				query +=" ORDER BY " + "B._ID" + " ASC";
			}else{
				query +=" ORDER BY " + sortOrder;
			}
		} else {
			// With a projection, the requested column names are not selected. The array is only
			// scanned for the LEFT_JOIN marker, and the result always holds just B_ID and
			// B_LIST_IDS.
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT ");
			boolean hasListJoin = false;
			for (String column : columns) {
				if (!hasListJoin && column.equals("LEFT_JOIN"))
					hasListJoin = true;
			}
			sb.append(" B._ID AS B_ID" + ", B.list_ids");
			sb.append(" AS B_LIST_IDS");
			sb.append(" FROM " + table);
			// LEFT_JOIN keeps id rows whose detail row is missing, with null A columns. The
			// selection then follows WHERE instead of AND.
			if (hasListJoin) {
				sb.append(" AS B LEFT JOIN " + related[0] + " AS A ON " + "B.list_ids" + "="
						+ "A." + related[1]);
				if (!TextUtils.isEmpty(selection))
					sb.append(" WHERE (" + selection + ")");
			} else {
				// Without the marker, an inner join drops id rows that have no detail row.
				sb.append(" AS B, " + related[0] + " AS A WHERE " + "B.list_ids" + "="
						+ "A." + related[1]);
				if (!TextUtils.isEmpty(selection))
					sb.append(" AND (" + selection + ")");
			}
			// A sort order starting with "limit" or "," is added after the default ordering. For
			// example, "limit 20" becomes "ORDER BY B._ID ASC limit 20", and ", A.x DESC" adds a
			// second key. Any other text replaces the ordering, and an empty one leaves the rows
			// unordered.
			if (!TextUtils.isEmpty(sortOrder)) {
				if (sortOrder.startsWith("limit") || sortOrder.startsWith(","))
					sb.append(" ORDER BY " + "B._ID" + " ASC " + sortOrder);
				else
					sb.append(" ORDER BY " + sortOrder);
			}
			query = sb.toString();
		}
		return query;
	}

	@Override
	public int bulkInsert(Uri uri, ContentValues[] _values) {
		// An empty array returns 0 before the URI is even matched.
		if(_values.length <= 0){
			return 0;
		}
		int type = matchUri(uri);
		if(type < 0){
			return 0;
		}
		// Item codes (57 and above) are turned away, since a bulk write targets a whole table.
		if (type >= tableNames.length) {
			return 0;
		}
		
		SQLiteDatabase db = null;
		ContentResolver cr = null;
		String table = tableNames[type];
		String listIds = null;
		String listType = null;
		String userId = null;
		switch (type) {
		// Users: a first_page flag clears the rows with the first row's phone. Each row is then
		// updated by user_id, or inserted when nothing matched; rows without a user_id are skipped
		// and not counted.
		case 0:// 更新用户数据
			db = dbHelper.getWritableDatabase();
			int impact0 = 0;
			try {
				db.beginTransaction();
				if(_values.length>0){
					ContentValues d1 = _values[0];
					// The flag is removed before the loop so it is not written as a column; the
					// later cases remove it the same way.
					if(d1.containsKey("first_page")){
						d1.remove("first_page");
						db.delete(table, "phone =? ",
								new String[] { d1.getAsString("phone") });
					}
				}
				for (ContentValues values : _values) {
					String user_id = values.getAsString("user_id");
					// The || short-circuits, so insert runs only when update changed no row. A
					// failed insert returns -1 and fails the 0 < test, so each row is counted at
					// most once.
					if (!TextUtils.isEmpty(user_id)
							&& (db.update(table, values, "user_id =? ",
									new String[] { user_id }) > 0 || 0 < db
									.insert(table, BaseColumns._ID, values))) {
						impact0++;
					}
					// Lets other threads reach the database between rows of a long transaction.
					db.yieldIfContendedSafely();
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
				Log.e("TH.dev", "bulkInsert " + table + " failed: ", e);
			} finally {
				db.endTransaction();
			}
			// Observers are notified only when at least one row was counted.
			if (impact0 > 0) {
				getContext().getContentResolver().notifyChange(uri, null);
			}
			return impact0;
		/* 更新数据时，先删除用户的老数据 */
		case 2:// 更新用户体重数据
			// Weights: a first_page flag clears every weight of the first row's weight_user_id.
			// Each row is matched on create_time plus weight_user_id, so a reading sent again with
			// the same create_time overwrites the stored one instead of adding a second row. Rows
			// without a create_time are skipped.
			db = dbHelper.getWritableDatabase();
			int impact1 = 0;
			try {
				db.beginTransaction();
				if(_values.length>0){
					ContentValues d1 = _values[0];
					if(d1.containsKey("first_page")){
						d1.remove("first_page");
						db.delete(table, "weight_user_id =? ",
								new String[] { d1.getAsString("weight_user_id") });
					}
				}
				for (ContentValues values : _values) {
					String date_time = values.getAsString("create_time");
					String weightUserId = values.getAsString("weight_user_id");
					if (!TextUtils.isEmpty(date_time)
							&& (db.update(table, values,
									"create_time =? AND weight_user_id =? ",
									new String[] { date_time, weightUserId }) > 0 || 0 < db
									.insert(table, BaseColumns._ID, values))) {
						impact1++;
					}
					db.yieldIfContendedSafely();
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
				Log.e("TH.dev", "bulkInsert " + table + " failed: ", e);
			} finally {
				db.endTransaction();
			}
			if (impact1 > 0) {
				getContext().getContentResolver().notifyChange(uri, null);
			}
			return impact1;
		case 12:// 更新用户饮食数据
			// Food entries: the page flag clears rows of the first row's user_id, and rows are
			// upserted by their ID column. Null elements are skipped but still yield.
			db = dbHelper.getWritableDatabase();
			int impact10 = 0;
			try {
				db.beginTransaction();
				if(_values.length>0){
					ContentValues d1 = _values[0];
					if(d1.containsKey("first_page")){
						d1.remove("first_page");
						String user_id = d1.getAsString("user_id");
						db.delete(table, "user_id = ? ",
								new String[] { user_id });
					}
				}
				
				for (ContentValues values : _values) {
					if(values!=null){
						String id = values.getAsString("ID");
						if (db.update(table, values, "ID =? ",
								new String[] { id }) > 0 || 0 < db
								.insert(table, BaseColumns._ID, values)) {
							impact10++;
						}
					}
					db.yieldIfContendedSafely();
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
				Log.e("TH.dev", "bulkInsert " + table + " failed: ", e);
			} finally {
				db.endTransaction();
			}
			if (impact10 > 0) {
				getContext().getContentResolver().notifyChange(uri, null);
			}
			return impact10;
		case 15:// 更新用户设置饮食数据
			// No first-page handling here. Rows are upserted on the type, week and user_id triple
			// and skipped when week or type is empty.
			db = dbHelper.getWritableDatabase();
			int impact11 = 0;
			try {
				db.beginTransaction();
				for (ContentValues values : _values) {
					String type1 = values.getAsString("type");
					String user_id = values.getAsString("user_id");
					String week = values.getAsString("week");
					if (!TextUtils.isEmpty(week)
							&& !TextUtils.isEmpty(type1)
							&& (db.update(table, values,
									"type =? AND week =? AND user_id =? ",
									new String[] { type1, week, user_id }) > 0 || 0 < db
									.insert(table, BaseColumns._ID, values))) {
						impact11++;
					}
					db.yieldIfContendedSafely();
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
				Log.e("TH.dev", "bulkInsert " + table + " failed: ", e);
			} finally {
				db.endTransaction();
			}
			if (impact11 > 0) {
				getContext().getContentResolver().notifyChange(uri, null);
			}
			return impact11;
		case 3:// 更新用户任务数据
			// Missions are replaced as a whole: the table is emptied, then each non-null row is
			// stamped with the current user id in its userId column and inserted.
			db = dbHelper.getWritableDatabase();
			int impact00 = 0;
			try {
				db.beginTransaction();
				db.delete(table, null, null);
				for (ContentValues values : _values) {
					if (values != null){
						values.put("userId", UserManager.getUserId());
						if (0 < db.insert(table, BaseColumns._ID, values)) {
							impact00++;
						}
						db.yieldIfContendedSafely();
					}
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
				Log.e("TH.dev", "bulkInsert " + table + " failed: ", e);
			} finally {
				db.endTransaction();
			}
			if (impact00 > 0) {
				getContext().getContentResolver().notifyChange(uri, null);
			}
			return impact00;
		// Groups: a first_page flag deletes the groups of the first row's group_type. That delete
		// runs outside any transaction, and a failure there is only logged; the rows still go to
		// the base insert.
		case 23:
			db = dbHelper.getWritableDatabase();
			try {
				if (_values[0].containsKey("first_page")) {
					String group_type = _values[0].getAsString("group_type");
					_values[0].remove("first_page");
					db.delete(table, "group_type =? ",
							new String[] { group_type });
				}
			} catch (Exception e) {
				Log.e("TH.dev", "delete from " + table + " failed: ", e);
			}
			// The base bulkInsert calls insert() once per element, so each row takes insert()'s
			// path for this table, with its own notification. It returns the array length, not the
			// number of rows actually written.
			int sub1 = super.bulkInsert(uri, _values);
			if (sub1 > 0) {
				getContext().getContentResolver().notifyChange(uri, null);
			}
			return sub1;
		// Point records: same pattern, keyed on the first row's category_type.
		case 26:
			db = dbHelper.getWritableDatabase();
			try {
				if (_values[0].containsKey("first_page")) {
					String category_type = _values[0].getAsString("category_type");
					_values[0].remove("first_page");
					db.delete(table, "category_type =? ",
							new String[] { category_type });
				}
			} catch (Exception e) {
				Log.e("TH.dev", "delete from " + table + " failed: ", e);
			}
			int sub2 = super.bulkInsert(uri, _values);
			if (sub2 > 0) {
				getContext().getContentResolver().notifyChange(uri, null);
			}
			return sub2;
		// Point missions: an update key in the first row keeps the existing rows (the key itself
		// is removed); without it the table is emptied first. Rows are upserted by id, and
		// insertOrThrow turns a failed insert into an exception that ends the loop and rolls back
		// the whole page, including the delete.
		case 27:
			db = dbHelper.getWritableDatabase();
			int impact9 = 0;
			try {
				db.beginTransaction();
				if(_values[0].containsKey("update")){
					_values[0].remove("update");
				}else{
					db.delete(table, null, null);
				}
				for (ContentValues values : _values) {
					String id = values.getAsString("id");
					if (db.update("point_mission", values, "id=?",
							new String[] { id }) > 0
							|| 0 < db.insertOrThrow("point_mission",
									BaseColumns._ID, values)) {
						impact9++;
					}
					db.yieldIfContendedSafely();
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
				Log.d("TH.dev", "delete from " + table + " failed: ", e);
			} finally {
				db.endTransaction();
			}
			if (impact9 > 0) {
				getContext().getContentResolver().notifyChange(uri, null);
			}
			return impact9;
		// Group labels: a first_page flag empties the whole table before the base insert.
		case 24:
			db = dbHelper.getWritableDatabase();
			try {
				if (_values[0].containsKey("first_page")) {
					_values[0].remove("first_page");
					db.delete(table, null, null);
				}
			} catch (Exception e) {
				Log.e("TH.dev", "delete from " + table + " failed: ", e);
			}
			int sub9 = super.bulkInsert(uri, _values);
			if (sub9 > 0) {
				getContext().getContentResolver().notifyChange(uri, null);
			}
			return sub9;
		// Shop items: a first_page flag empties the whole table before the base insert.
		case 28:
			db = dbHelper.getWritableDatabase();
			try {
				if (_values[0].containsKey("first_page")) {
					_values[0].remove("first_page");
					db.delete(table, null, null);
				}
			} catch (Exception e) {
				Log.e("TH.dev", "delete from " + table + " failed: ", e);
			}
			int sub8 = super.bulkInsert(uri, _values);
			if (sub8 > 0) {
				getContext().getContentResolver().notifyChange(uri, null);
			}
			return sub8;
		// Diagnoses: a first_page flag deletes the rows of the first row's type and also the rows
		// whose type is the fixed value 123, so both sets are replaced by the new page.
		case 30:
			db = dbHelper.getWritableDatabase();
			try {
				if (_values[0].containsKey("first_page")) {
					String type2 = _values[0].getAsString("type");
					_values[0].remove("first_page");
					db.delete(table, "type =? OR type =? ", new String[] { type2,
							"123" });
				}
			} catch (Exception e) {
				Log.e("TH.dev", "delete from " + table + " failed: ", e);
			}
			int sub10 = super.bulkInsert(uri, _values);
			if (sub10 > 0) {
				getContext().getContentResolver().notifyChange(uri, null);
			}
			return sub10;
		// These tables share the plain pattern: a first_page flag empties the whole table;
		// otherwise rows are appended through insert().
		case 22:
		case 25:
		case 40:
		case 52:
		case 31:
		case 6:
		case 41:
		case 55:
		case 50:
		case 34:
		case 45:
		case 33:
		case 13:
		case 39:
		case 47:
		case 53:
		case 36:
		case 54:
		case 51:
			db = dbHelper.getWritableDatabase();
			try {
				if (_values[0].containsKey("first_page")) {
					_values[0].remove("first_page");
					db.delete(table, null, null);
				}
			} catch (Exception e) {
				Log.e("TH.dev", "delete from " + table + " failed: ", e);
			}

			int sub7 = super.bulkInsert(uri, _values);
			if (sub7 > 0) {
				getContext().getContentResolver().notifyChange(uri, null);
			}
			return sub7;
		// Drafts: first_page deletes the rows that carry the first row's draft_id.
		case 44://草稿
			db = dbHelper.getWritableDatabase();
			try {
				if (_values[0].containsKey("first_page")) {
					String typeStr  = _values[0].getAsString("draft_id");
					_values[0].remove("first_page");
					db.delete(table, "draft_id=? ", new String[]{typeStr});
				}
			} catch (Exception e) {
				Log.e("TH.dev", "delete from " + table + " failed: ", e);
			}
			int sub44 = super.bulkInsert(uri, _values);
			if (sub44 > 0) {
				getContext().getContentResolver().notifyChange(uri, null);
			}
			return sub44;
		// Forum lists: first_page deletes the rows of the first row's type only, so other types
		// stay cached.
		case 43:
			db = dbHelper.getWritableDatabase();
			try {
				if (_values[0].containsKey("first_page")) {
					String typeStr  = _values[0].getAsString("type");
					_values[0].remove("first_page");
					db.delete(table, "type=? ", new String[]{typeStr});
				}
			} catch (Exception e) {
				Log.e("TH.dev", "delete from " + table + " failed: ", e);
			}
			int sub43 = super.bulkInsert(uri, _values);
			if (sub43 > 0) {
				getContext().getContentResolver().notifyChange(uri, null);
			}
			return sub43;
		// first_page deletes the rows of the first row's archive_id.
		case 38:
			db = dbHelper.getWritableDatabase();
			try {
				if (_values[0].containsKey("first_page")) {
					String user_id = _values[0].getAsString("archive_id");
					_values[0].remove("first_page");
					db.delete(table, "archive_id =? ", new String[]{user_id});
				}
			} catch (Exception e) {
				Log.e("TH.dev", "delete from " + table + " failed: ", e);
			}
			int sub38 = super.bulkInsert(uri, _values);
			if (sub38 > 0) {
				getContext().getContentResolver().notifyChange(uri, null);
			}
			return sub38;
		// first_page deletes the rows of the first row's user_id.
		case 37:
			db = dbHelper.getWritableDatabase();
			try {
				if (_values[0].containsKey("first_page")) {
					String user_id = _values[0].getAsString("user_id");
					_values[0].remove("first_page");
					db.delete(table, "user_id =? ", new String[]{user_id});
				}
			} catch (Exception e) {
				Log.e("TH.dev", "delete from " + table + " failed: ", e);
			}
			int sub37 = super.bulkInsert(uri, _values);
			if (sub37 > 0) {
				getContext().getContentResolver().notifyChange(uri, null);
			}
			return sub37;
		// Mission activities: first_page deletes the rows of the first row's type.
		case 56:
			db = dbHelper.getWritableDatabase();
			try {
				if (_values[0].containsKey("first_page")) {
					String typeStr  = _values[0].getAsString("type");
					_values[0].remove("first_page");
					db.delete(table, "type=? ", new String[]{typeStr});
				}
			} catch (Exception e) {
				Log.e("TH.dev", "delete from " + table + " failed: ", e);
			}
			int sub56 = super.bulkInsert(uri, _values);
			if (sub56 > 0) {
				getContext().getContentResolver().notifyChange(uri, null);
			}
			return sub56;
		// Prize records: first_page deletes the rows of the first row's user_id.
		case 32:
			db = dbHelper.getWritableDatabase();
			try {
				if (_values[0].containsKey("first_page")) {
					String user_id = _values[0].getAsString("user_id");
					_values[0].remove("first_page");
					db.delete(table, "user_id =? ", new String[]{user_id});
				}
			} catch (Exception e) {
				Log.e("TH.dev", "delete from " + table + " failed: ", e);
			}
			int sub32 = super.bulkInsert(uri, _values);
			if (sub32 > 0) {
				getContext().getContentResolver().notifyChange(uri, null);
			}
			return sub32;
		// User applications: first_page deletes the rows of the first row's type.
		case 48:
			db = dbHelper.getWritableDatabase();
			try {
				if (_values[0].containsKey("first_page")) {
					String typeStr  = _values[0].getAsString("type");
					_values[0].remove("first_page");
					db.delete(table, "type =? ", new String[]{typeStr});
				}
			} catch (Exception e) {
				Log.e("TH.dev", "delete from " + table + " failed: ", e);
			}
			int sub47 = super.bulkInsert(uri, _values);
			if (sub47 > 0) {
				getContext().getContentResolver().notifyChange(uri, null);
			}
			return sub47;
		// Questions: first_page deletes the rows of the first row's category_type.
		case 46:
			db = dbHelper.getWritableDatabase();
			try {
				if (_values[0].containsKey("first_page")) {
					String typeStr  = _values[0].getAsString("category_type");
					_values[0].remove("first_page");
					db.delete(table, "category_type =? ",
							new String[]{typeStr});
				}
			} catch (Exception e) {
				Log.e("TH.dev", "delete from " + table + " failed: ", e);
			}
			int sub46 = super.bulkInsert(uri, _values);
			if (sub46 > 0) {
				getContext().getContentResolver().notifyChange(uri, null);
			}
			return sub46;
		// Question logs: the first row's customer_log_history must be 0, 1 or 5. Rows with that
		// value are deleted and each non-null row is inserted; for example, value 1 replaces all
		// stored value-1 rows. Any other value writes nothing and returns 0. A missing value makes
		// the unboxing throw, which is logged, and 0 is returned.
		case 29:
			db = dbHelper.getWritableDatabase();
			int impact20 = 0;
			try {
				db.beginTransaction();
				 int user_type =  _values[0].getAsInteger("customer_log_history");
				 if(user_type==0||user_type==1||user_type==5){
					 db.delete(table,"customer_log_history =? ",new String[]{String.valueOf(user_type)});
				
				for (ContentValues values : _values) {
					if(values!=null){
						if (0 < db.insert(table, BaseColumns._ID, values)) {
							impact20++;
							
						}
					}
					db.yieldIfContendedSafely();
				}
				 }
				
				db.setTransactionSuccessful();
			} catch (Exception e) {
				Log.e("TH.dev", "bulkInsert " + table + " failed: ", e);
			} finally {
				db.endTransaction();
			}
			if (impact20 > 0) {
				getContext().getContentResolver().notifyChange(uri, null);
			}
			return impact20;
		// Banners: the rows of the first row's place are deleted with no first_page check, so each
		// bulk write replaces the full set for one place.
		case 16:// banner
			if (_values == null) {
				return 0;
			}
			try {
				db = dbHelper.getWritableDatabase();
				String place = _values[0].getAsString("place");
				db.delete(table, "place=?", new String[] { place });
			} catch (Exception e) {
				Log.d("TH.dev", "delete from " + table + " failed: ", e);
			}
			int sub0 = super.bulkInsert(uri, _values);
			if (sub0 > 0) {
				cr = getContext().getContentResolver();
				cr.notifyChange(uri, null);
			}
			return sub0;
			/* 以下处理更新到用户关联数据表，先删除对应用户的数据 */
		case 7:
		case 8:
		case 9:
		case 19:
		case 21:

			db = dbHelper.getWritableDatabase();
			// list_type and category_type are read from the first row only and apply to the whole
			// page.
			listType = _values[0].getAsString("list_type");
			String categoryType = _values[0].getAsString("category_type");
			// Same logged-out fallback of "0" as buildJoinQuery uses, so the stored links can be
			// read back.
			userId = "0";
			if (CommonUtils.isLoggedIn() && UserManager.getUserId() != null)
				userId = UserManager.getUserId();
			int impact2 = 0;
			int impact5 = 0;
			try {
				db.beginTransaction();
				// Removed from the first row so they are not written into the detail table.
				_values[0].remove("list_type");
				_values[0].remove("category_type");
				if (_values[0].containsKey("first_page")) {
					_values[0].remove("first_page");
					// Clears only this user's links for this list and category; detail rows are
					// kept.
					db.delete(table, "list_type=? AND category_type=? AND user_id=? ", new String[] { listType, categoryType, userId });
				}
				// A page of one row that is empty once the marker keys are removed writes nothing,
				// yet counts 1 in both counters. Observers of both URIs are therefore still told
				// about a list that first_page just emptied.
				if (_values.length == 1 && _values[0].size() == 0) {
					impact2 = 1;
					impact5 = 1;
				} else {
					for (ContentValues values : _values) {
						// list_ids belongs to the link row, so it is taken out before the detail
						// write.
						listIds = values.getAsString("list_ids");
						values.remove("list_ids");
						String chatContent = null;
						String unread = null;
						// For staff ids (code 9), chat_content and unread are moved to the link
						// row instead of the staff detail row.
						if (9 == type) {
							chatContent = values.getAsString("chat_content");
							unread = values.getAsString("unread");
							values.remove("chat_content");
							values.remove("unread");
						}
						if (insertOrUpdate(db, values, listType)) {
							impact2++;
						}
						// 更新ID列表数据
						String orderIndex = values.getAsString("user_id");
						// The same ContentValues object is reused for the link row, so anything
						// needed from the detail record must be read above, before clear().
						values.clear();
						values.put("list_ids", listIds);
						values.put("user_id", userId);
						values.put("list_type", listType);
						values.put("category_type", categoryType);
						values.put("category_type", categoryType);
						// 员工ID列表添加聊天内容及未读数
						if (!TextUtils.isEmpty(chatContent)) {
							values.put("chat_content", chatContent);
							values.put("unread", unread);
						}
						// 话题ID与回复ID列表添加发布者ID
						if (19 == type || 21 == type) {
							values.put("puser_id", orderIndex);
						}
						// Links are upserted on list_type, category_type, list_ids and user_id, so
						// sending the same page again does not duplicate links.
						if (db.update(
								table,
								values,
								"list_type =? AND category_type =? AND list_ids =? AND user_id =? ",
								new String[] { listType, categoryType, listIds,
										userId }) > 0
								|| 0 < db.insert(table, BaseColumns._ID, values)) {
							impact5++;
						}
						db.yieldIfContendedSafely();
					}
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
				Log.d("TH.dev", "bulkInsert " + table + " failed: ", e);
			} finally {
				db.endTransaction();
			}
			// impact5 counts link rows and notifies this id table. impact2 counts detail writes
			// and notifies the detail URI for the list type; for example, list type 4 notifies the
			// topic URI.
			if (impact5 > 0) {
				cr = getContext().getContentResolver();
				cr.notifyChange(uri, null);
			}
			if (impact2 > 0) {
				cr = getContext().getContentResolver();
				cr.notifyChange(getNotifyUri(listType), null);
			}
			return impact5;
		case 17: // 更新食物数据
			// The food list is replaced as a whole. The count is the number of non-null rows, not
			// of inserts that returned a row id.
			db = dbHelper.getWritableDatabase();
			int impact17 = 0;
			try {
				db.beginTransaction();
				db.delete(table, null, null);
				for (ContentValues values : _values) {
					if(values!=null){
					db.insert(table, BaseColumns._ID, values);
					impact17 += 1;
					}
					db.yieldIfContendedSafely();
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
				Log.e("TH.dev", "bulkInsert " + table + " failed: ", e);
			} finally {
				db.endTransaction();
			}
			if (impact17 > 0) {
				getContext().getContentResolver().notifyChange(uri, null);
			}
			return impact17;
		// Stores: emptied and refilled through the base bulkInsert with no wrapping transaction.
		// An exception is printed, and sub22 is returned, which stays 0 unless the inserts had
		// finished.
		case 11:// 门店更新
			int sub22 = 0;
			try {
				db = dbHelper.getWritableDatabase();
				db.delete(table, null, null);
				sub22 = super.bulkInsert(uri, _values);
				if (sub22 > 0) {
					getContext().getContentResolver().notifyChange(uri, null);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return sub22;
		// Remaining collection tables insert row by row through insert(); an exception is
		// swallowed and 0 is returned.
		default:
			try {
				return super.bulkInsert(uri, _values);
			} catch (Exception e) {
			}
		}
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int type = matchUri(uri);

		if (type < 0) {
			return 0;
		}

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db == null) {
			return 0;
		}
		if (type < tableNames.length) {
			String table = tableNames[type];
			try {
				// A null selection deletes every row of the table.
				int impact = db.delete(table, selection, selectionArgs);
				if (impact > 0) {
					ContentResolver cr = getContext().getContentResolver();
					cr.notifyChange(uri, null);
				}
				return impact;
			} catch (Exception e) {
				Log.e("TH.dev",
						"delete from " + tableNames[type] + " where "
								+ selection + " " + selectionArgs
								+ " failed: " + e);
			}
		} else {
			// The item code minus 57 gives the table. For example, .../weight/15 matches code 59
			// and deletes from weight where _id = 15. The last path segment goes into the SQL text
			// as it stands, after any caller selection.
			String table = tableNames[type - tableNames.length];
			String where = null;
			if (TextUtils.isEmpty(selection)) {
				where = "_id" + " = " + uri.getLastPathSegment();
			} else {
				where = selection + " AND " + "_id" + " = "
						+ uri.getLastPathSegment();
			}

			try {
				return db.delete(table, where, selectionArgs);
			} catch (Exception e) {
				Log.e("TH.dev", "delete from " + table + " where " + where
						+ " " + selectionArgs + " failed: " + e);
			}
		}
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int type = matchUri(uri);
		if (type < 0 || type >= tableNames.length) {
			return null;
		}
		boolean updateOnFailure = false;
		String failureKey = null;
		String failureValue = null;
		// update_on_insert_failure set to true, plus update_on_insert_failure_key naming a column,
		// turns a failed insert into an update of the row whose column has the same value. Both
		// control keys are removed so they are not inserted. For example, key "user_id" with
		// user_id "42" updates WHERE user_id=42 and returns uri/42.
		if (values.containsKey("update_on_insert_failure")) {
			updateOnFailure = values.getAsBoolean("update_on_insert_failure");
			values.remove("update_on_insert_failure");
			failureKey = values.getAsString("update_on_insert_failure_key");
			failureValue = values.getAsString(failureKey);
			values.remove("update_on_insert_failure_key");
		}
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db == null) {
			return null;
		}
		try {
			ContentResolver cr = getContext().getContentResolver();
			switch (type) {
			case 0:// 用户数据
			case 2:// 体重数据
			// Users, weights and message notifications: a plain insert that notifies the table's
			// own URI from notifyUris. A result of -1 breaks out to the update fallback.
			case 5:
				long rowId = 0;
				rowId = db.insert(tableNames[type], BaseColumns._ID, values);
				if (rowId > 0) {
					cr.notifyChange(notifyUris[type], null);
					return uri.buildUpon()
							.appendPath(String.valueOf(rowId))
							.build();
				}
				break;
			default:
				// Recent stores are keyed by user_id and store_id: an existing pair is updated,
				// otherwise a row is inserted, and the returned URI ends in store_id rather than
				// the row id. No change is notified on this path.
				if(type == 42){
					String user_id = values.getAsString("user_id");
					String store_id = values.getAsString("store_id");
					Cursor saveCursor = db.query(tableNames[type], null, "user_id=? AND store_id =? ",
							new String[] { user_id , store_id }, null, null, null);
					// The cursor only counts matches and is closed before any write.
					int size = saveCursor.getCount();
					saveCursor.close();
					if(size>0){
						int impact = db.update(tableNames[type], values, "user_id =? AND store_id =?", new String[] {user_id,store_id});
						if(impact>0){
							return uri.buildUpon().appendPath(String.valueOf(store_id))
							.build();
						}
						break;
					}else{
						rowId = db.insert(tableNames[type], BaseColumns._ID,
								values);
						if (rowId > 0) {
							return uri.buildUpon()
									.appendPath(String.valueOf(store_id))
									.build();
						}
						break;
					}
				}
				// Messages: system_type, topic_id, notify_id and text_content are read out and
				// removed, because they belong to the notification row built below, not to the
				// message row.
				if(type==4){
					String userId = values.getAsString("userId");
					String id = values.getAsString("id");
					// notify_id and topic_id default to 0 when absent.
					int notifyId = values.containsKey("notify_id") ? values.getAsInteger("notify_id").intValue() : 0;
					int topicId = values.containsKey("topic_id") ? values.getAsInteger("topic_id").intValue() : 0;
					int tdd_number = 0;
					if(values.containsKey("system_type")){
						tdd_number = values.getAsInteger("system_type");
					}
					String text_content = "";
					if(values.containsKey("text_content")){
						text_content = values.getAsString("text_content");
					}
					values.remove("system_type");
					values.remove("topic_id");
					values.remove("notify_id");
					values.remove("text_content");
					// type is required; a missing value makes the unboxing throw, the outer catch
					// logs it, and nothing is stored.
					int type_cur = values.getAsInteger("type");
					boolean impact = false;
					// Messages of type 1000004 are not stored. Other types are updated by id and
					// userId, or inserted, and then notify the message URI.
					if(type_cur!=1000004){
						//饮食提醒
						if(type_cur==1000004){
							if(tdd_number==4){
								values.put("type", 10000005);
								values.put("id", 10000005);
								id = String.valueOf(10000005);
							}else{
								values.put("type", 1000004);
								values.put("id", 1000004);
								id = String.valueOf(1000004);
							}
						}
						if (db.update(tableNames[type], values, "id =? AND userId =?", new String[] {id,userId}) > 0
								|| 0 < db.insert(tableNames[type], BaseColumns._ID, values)) {
							impact = true;
						}
						if(impact){
							cr.notifyChange(uri, null);
						}
					}
					// A system_type other than 0 and 4 also adds a message_notify row copied from
					// selected message columns, with nickname stored as user_name and head_icon as
					// user_head. text_content is stored as an empty string when absent.
					if(tdd_number!=4&&tdd_number!=0){
						ContentValues values2 = new ContentValues();
						values2.put("content", values.getAsString("content"));
						values2.put("data", values.getAsString("data"));
						values2.put("userId", values.getAsString("userId"));
						values2.put("update_time", values.getAsString("update_time"));
						values2.put("system_type", tdd_number);
						values2.put("topic_id", topicId);
						values2.put("notify_id", notifyId);
						if(!TextUtils.isEmpty(text_content)){
						values2.put("text_content", text_content);
						}else{
							values2.put("text_content", "");
						}
						values2.put("user_sex", values.getAsString("user_sex"));
						values2.put("user_name", values.getAsString("nickname"));
						values2.put("user_head", values.getAsString("head_icon"));
						// Written to table index 5 (message_notify) and notified through
						// notifyUris[5], whether or not the message row itself was written.
						rowId = db.insert(tableNames[5], BaseColumns._ID, values2);
						if (0 < rowId) {
								
							cr.notifyChange(notifyUris[5], null);
						}
						// For system_type 3 or 6, the two topic-list request-time preferences are
						// also zeroed after the notification row is written.
						if(tdd_number==3||tdd_number==6){
							PrefsHelper.putRequestTime(getContext(), "prefs_topic_list_last_request_2",
									0L);
							PrefsHelper.putRequestTime(getContext(), "prefs_topic_list_last_request_1",
									0L);
						}
					}
					// The returned URI ends in the message id only when the message row was
					// written; otherwise control goes on to the update fallback.
					if (impact) {
						return uri.buildUpon().appendPath(id).build();
					}
				}else{
					// Every other table: a plain insert that notifies its URI from notifyUris and
					// returns the URI with the new row id.
					rowId = db.insert(tableNames[type], BaseColumns._ID, values);
					if (rowId > 0) {
						cr.notifyChange(notifyUris[type], null);
						return uri.buildUpon()
								.appendPath(String.valueOf(rowId))
								.build();
					}
				}
				break;
			}
		} catch (Exception e) {
			// When a fallback was requested, the insert error is expected and is not logged.
			if (!updateOnFailure) {
				Log.e("TH.dev", "insert into " + tableNames[type] + " failed: "
						+ e);
			}
		}
		// Reached when no URI was returned above, whether insert gave -1 or threw. values still
		// holds the key column, so that column is written again by the update.
		if (updateOnFailure && !TextUtils.isEmpty(failureKey)
				&& !TextUtils.isEmpty(failureValue)) {
			try {
				if (db.update(tableNames[type], values, failureKey + "=?",
						new String[] { failureValue }) > 0) {
					getContext().getContentResolver().notifyChange(notifyUris[type], null);
					return uri.buildUpon().appendPath(failureValue).build();
				}

			} catch (Exception e) {
				Log.e("TH.dev", "update " + tableNames[type] + " failed: " + e);
			}
		}
		return null;
	}

	@Override
	public boolean onCreate() {
		// Only builds the helper. The database file is opened, and the helper's onCreate or
		// onUpgrade runs, at the first getReadableDatabase or getWritableDatabase call.
		dbHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] columns, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor result = null;
		int type = matchUri(uri);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// An unknown URI yields an empty MatrixCursor with the requested columns, or just _id,
		// instead of null. The 1 is only the initial capacity; no row is added.
		if (db == null || type < 0) {
			String[] cols;
			if (columns == null) {
				cols = new String[] { "_id" };
			} else {
				cols = columns;
			}
			MatrixCursor cs = new MatrixCursor(cols, 1);
			return cs;
		}
		if (type < tableNames.length) {
			try {
				// Codes 7, 8, 9, 19 and 21 are the id tables that may need a join.
				if (type != 7 && type != 8 && type != 9 && type != 19 && type != 21) {
					switch (type) {
					case 18:
					case 20:
						// Topics and replies come back with author columns from user. The inner
						// join drops entries whose author has no user row, and the projection and
						// sort order are ignored for these two.
						String sql2 = "SELECT A.*, B.nick_name,B.name,B.sex,B.is_staff,B.head_icon,B.user_id,B.type"+" FROM "+ tableNames[type]
								+ " AS A,  " + "user"
								+ " AS B WHERE "
								+ "B."+"user_id"+"="+"A."+"user_id";
						// Only the start of the selection gets the A. prefix, so it has to begin
						// with an A column; for example, "topic_id=?" becomes "A.topic_id=?".
						if (!TextUtils.isEmpty(selection))
							sql2 += " AND " + ("A." + selection);
						Log.d("TH.dev", "Query: [" + sql2 + "]" + selectionArgs);
						result = db.rawQuery(sql2, selectionArgs);
						break;
					default:
						result = db.query(tableNames[type], columns, selection,
								selectionArgs, null, null, sortOrder);
						break;
					}
				} else {
					// With neither selection nor arguments there is no list type to join on, so
					// the id table is returned as stored.
					if(selection == null&&selectionArgs==null){
						result = db.query(tableNames[type], columns, selection,
								selectionArgs, null, null, sortOrder);
					}else{
						// For an unknown list type buildJoinQuery gives null, rawQuery then
						// throws, the catch logs it, and null is returned.
						String sql = buildJoinQuery(tableNames[type], columns,
								selection, selectionArgs, sortOrder);
						Log.d("TH.dev", "Query: [" + sql + "]" + selectionArgs);
						result = db.rawQuery(sql, selectionArgs);
					}
				}
			} catch (Exception e) {
				Log.e("TH.dev", "query " + tableNames[type] + " where " + selection
						+ " failed: ", e);
			}
		} else {
			// Single-row URI: same _id handling as delete; for example, .../topic/3 reads topic
			// where _id = 3.
			String table = tableNames[type - tableNames.length];
			String where = null;
			if (TextUtils.isEmpty(selection)) {
				where = "_id" + " = " + uri.getLastPathSegment();
			} else {
				where = selection + " AND " + "_id" + " = "
						+ uri.getLastPathSegment();
			}
			try {
				result = db.query(table, columns, where, selectionArgs, null,
						null, sortOrder);
			} catch (Exception e) {
				Log.d("TH.dev",
						"update " + table + " where " + where + " "
								+ selectionArgs + " failed: " + e);
			}
		}
		if (result != null) {
			// Ties the cursor to the request URI, so the notifyChange calls made by the write
			// methods on that URI make it re-query.
			result.setNotificationUri(getContext().getContentResolver(), uri);
		}
		return result;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int type = matchUri(uri);
		if (type < 0) {
			return 0;
		}

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db == null) {
			return 0;
		}

		if (type < tableNames.length) {
			String table = tableNames[type];
			try {
				// A null selection updates every row.
				int count = db.update(table, values, selection, selectionArgs);
				if (count > 0) {
					ContentResolver cr = getContext().getContentResolver();
					cr.notifyChange(uri, null);
					if(type == 0||type == 3){
						cr.notifyChange(ThinContract.UserIds.contentUri,
								null);
						
					}else if (type == 18) {
						cr.notifyChange(ThinContract.TopicIds.contentUri,
								null);
					} else if (type == 20) {
						cr.notifyChange(ThinContract.ReplyIds.contentUri,
								null);
					}
				}
				return count;
			} catch (Exception e) {
				Log.d("TH.dev",
						"update " + tableNames[type] + " where " + selection
								+ " " + selectionArgs + " failed: " + e);
			}
		} else {
			String table = tableNames[type - tableNames.length];
			String where = null;
			if (TextUtils.isEmpty(selection)) {
				where = "_id" + " = " + uri.getLastPathSegment();
			} else {
				where = selection + " AND " + "_id" + " = "
						+ uri.getLastPathSegment();
			}

			try {
				return db.update(table, values, where, selectionArgs);
			} catch (Exception e) {
				Log.d("TH.dev",
						"update " + table + " where " + where + " "
								+ selectionArgs + " failed: " + e);
			}
		}
		return 0;
	}

	private boolean insertOrUpdate(SQLiteDatabase db, ContentValues values,
			String type) {
		try {
			switch (Integer.parseInt(type)) {
			// 更新用户预览数据
			case 1:
				String userId = values.getAsString("user_id");
				try {
					// For users, staff, weights and topics, an insert is tried first; when
					// insertOrThrow throws, for instance on a constraint conflict, the row is
					// updated by its key column instead.
					if (0 < db.insertOrThrow("user", BaseColumns._ID,
							values)) {
						return true;
					}
				} catch (Exception e) {
					if (db.update("user", values, "user_id" + "=?",
							new String[] { userId }) > 0) {
						return true;
					}
				}
				return false;
			// 更新用户体重预览数据
			case 3:
				String weightId = values.getAsString("weight_id");
				try {
					if (0 < db.insertOrThrow("weight", BaseColumns._ID,
							values)) {
						return true;
					}
				} catch (Exception e) {
					if (db.update("weight", values, "weight_id"
							+ "=?", new String[] { weightId }) > 0) {
						return true;
					}
				}
				return false;
			// 更新员工预览数据
			case 2:
				String staffId = values.getAsString("staff_id");
				try {
					if (0 < db.insertOrThrow("staff", BaseColumns._ID,
							values)) {
						return true;
					}
				} catch (Exception e) {
					if (db.update("staff", values, "staff_id" + "=?",
							new String[] { staffId }) > 0) {
						return true;
					}
				}
				return false;
			// 更新话题列表数据
			case 4:
				String topicId = values.getAsString("topic_id");
				try {
					if (0 < db.insertOrThrow("topic", BaseColumns._ID,
							values)) {
						return true;
					}
				} catch (Exception e) {
					if (db.update("topic", values, "topic_id" + "=?",
							new String[] { topicId }) > 0) {
						return true;
					}
				}
				return false;
			// 更新回复列表数据
			case 5:
			case 6:
				// Replies are matched on reply_id and reply_type together and inserted only when
				// no row was updated. An insert error here reaches the outer catch and returns
				// false.
				boolean result = db.update("reply", values,
						"reply_id" + "=? AND " + "reply_type" + "=?",
						new String[] { values.getAsString("reply_id"),
								values.getAsString("reply_type") }) > 0;
				if (!result && 0 < db.insertOrThrow("reply", BaseColumns._ID, values)) {
					result = true;
				}
				return result;
			default:
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Maps selectionArgs[0], the list type, to the detail table and its key column; for example,
	 * "5" or "6" gives reply and reply_id. A null array, an empty array or non-numeric text ends
	 * in the catch and returns null.
	 */
	private String[] getRelatedTable(String selectionArgs[]) {
		try {
			switch (Integer.parseInt(selectionArgs[0])) {
			// 用户列表
			case 1:
				return new String[] { "user", "user_id" };
			case 2:
				return new String[] { "staff", "staff_id" };
			case 3:
				return new String[] { "weight", "weight_id" };
			case 4:
				return new String[] { "topic", "topic_id" };
			case 5:
			case 6:
				return new String[] { "reply", "reply_id" };
			default:
				return null;
			}
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Same list-type mapping as getRelatedTable, but to content URIs; unknown or non-numeric types
	 * give null.
	 */
	private Uri getNotifyUri(String type) {
		try {
			switch (Integer.parseInt(type)) {
			case 1:// 用户
				return ThinContract.User.contentUri;
			case 2:// 员工
				return ThinContract.Staff.contentUri;
			case 3:// 体重
				return ThinContract.Weight.contentUri;
			case 4:// 话题
				return ThinContract.Topic.contentUri;
			case 5:
			case 6:
				return ThinContract.Reply.contentUri;
			default:
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns the matcher code when it lies in 0 to 113, twice the table count, which is the range
	 * the arrays support. Otherwise it logs and returns -1; UriMatcher's own no-match value is -1
	 * and fails the range test.
	 */
	private int matchUri(Uri uri) {
		// check url
		try {
			int type = sUriMatcher.match(uri);
			if (type >= 0 && type < (tableNames.length * 2)) {
				return type;
			}
			Log.w("TH.dev", "Unknown URI: " + uri);
		} catch (Throwable t) {
			Log.w("TH.dev", "validateUrl failed", t);
		}

		return -1;
	}

	/**
	 * Owns the schema of tdd_thin.db at version 30. The context is kept so preferences can be
	 * reset when tables are rebuilt.
	 */
	private static final class DatabaseHelper extends SQLiteOpenHelper {
		private Context context;

		public DatabaseHelper(Context context) {
			super(context, "tdd_thin.db", null,
					30);
			this.context = context;
		}

		/**
		 * Each contract class creates its own table. Store2.importStores runs only after Store2's
		 * table exists, and the // 7 and // 11 marks are running counts, not indices.
		 */
		private void createTables(SQLiteDatabase db) {
			User.createTable(db);
			Staff.createTable(db);
			Weight.createTable(db);
			Mission.createTable(db);
			Message2.createTable(db);
			MessageNotify.createTable(db);
			UserIds.createTable(db);// 7
			WeightIds.createTable(db);
			StaffIds.createTable(db);
			Feedback.createTable(db);
			Period.createTable(db);// 11
			Store2.createTable(db);
			Food2.createTable(db);
			Faq.createTable(db);
			Statistic.createTable(db);
			SetFood.createTable(db);
			Banner2.createTable(db);
			FoodList.createTable(db);
			Store2.importStores(db);
			Topic.createTable(db);
			TopicIds.createTable(db);
			Reply.createTable(db);
			ReplyIds.createTable(db);
			FoodDetail.createTable(db);
			Groups.createTable(db); 
			GroupLabel.createTable(db);
			GroupRank.createTable(db);
			PointRecord.createTable(db);
			PointMission.createTable(db);
			ShopItem.createTable(db);
			LogQuestion.createTable(db);
			Diagnosis.createTable(db);
			EventRank.createTable(db);
			PrizeRecord.createTable(db);
			WeightMission.createTable(db);
			CourseHistory.createTable(db);
			EventDataCollection.createTable(db);
			Annotation.createTable(db);
			ZhongtangArchive.createTable(db);
			ZhongtangLog.createTable(db);
			RecommendedArticles.createTable(db);
			EventProcess.createTable(db);
			EventCoupon.createTable(db);
			RecentStore.createTable(db);
			ForumList.createTable(db);
			Draft.createTable(db);
			RewordPoint.createTable(db);
			Question.createTable(db);
			Report.createTable(db);
			UserApply.createTable(db);
			LocalException.createTable(db);
			Competition.createTable(db);
			CompetitionApply.createTable(db);
			TestReportList.createTable(db);
			Apply.createTable(db);
			//世界杯
			WorldCupPlayer.createTable(db);
			BannerArgument.createTable(db);
			MissionActivity2.createTable(db);
			
		}

		/**
		 * Drops every table except message and message_notify, ignoring drop errors such as a
		 * missing table. It then clears the stored request times, resets the two banner update
		 * times to "0", and recreates the schema through createTables.
		 */
		public void resetTables(SQLiteDatabase db) {
			for (String tableName : tableNames) {
				// 保留消息列表与消息提醒列表
				if (!(TextUtils.equals("message", tableName) || TextUtils
						.equals("message_notify", tableName))) {
					try {
						db.execSQL("DROP TABLE " + tableName);
					} catch (Exception e) {
					}
				}
			}
			PrefsHelper.clearRequestPrefs(context);
			PrefsHelper.putString(context, "prefs_event_banner_image_update_time",
					"0");
			PrefsHelper.putString(context, "prefs_main_banner_image_update_time",
					"0");
			createTables(db);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			if (PathConfig.enabled) {
				Logger.log("TH.dev", "Creating database ...");
			}
			
			createTables(db);
		}

		@Override
		public void onDowngrade(SQLiteDatabase db, int oldVersion,
				int newVersion) {
			// Any downgrade rebuilds the tables the same way an upgrade does.
			resetTables(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			if (PathConfig.enabled) {
				Logger.log("TH.dev", "Upgrading database from version "
						+ oldVersion + " to " + newVersion + " ...");
			}
			// The helper's version is 30 and onUpgrade only runs for an older stored version, so
			// this test holds on every upgrade. Each upgrade therefore rebuilds the tables,
			// keeping only the message tables.
			if (oldVersion < 30) {
				resetTables(db);
			}
		}
	}
}
