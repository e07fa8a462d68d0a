/*
 * Declares the app's local SQLite schema, the content URIs that address each table, and two
 * loaders that refill tables from bundled XML resources. Every nested class builds its URI from
 * authorityUri and offers a static createTable; these methods touch separate tables and can run in
 * any order, except that FoodList.createTable ends by calling importFoodList. Several createTable
 * methods add a unique index or an update trigger inside a try whose catch discards the error,
 * which lets a repeat call pass when that index or trigger already exists. User and Staff also
 * insert a seed row outside any try, so their createTable should run only once per database.
 */
package com.valrara.thin.provider;

import android.content.ContentValues;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import com.valrara.thin.R;
import com.valrara.thin.ThinApp;
import com.valrara.thin.config.PathConfig;
import com.valrara.thin.util.Logger;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Schema for the com.valrara.thin content provider. Each nested class holds one table's content
 * URI and its CREATE statement. CREATE TABLE IF NOT EXISTS leaves an existing table untouched, so
 * a column added to a statement here does not reach databases created earlier.
 */
public final class ThinContract {
	public static final Uri authorityUri = Uri.parse("content://com.valrara.thin");


	/**
	 * Every column besides _ID is TEXT, so numeric-looking values such as seq are stored and
	 * compared as strings: ORDER BY seq puts '10' before '9'.
	 */
	public static final class ZhongtangLog implements BaseColumns {
		public static final Uri contentUri = Uri.withAppendedPath(authorityUri, "zhongtang_log");

		/**
		 * _ID is declared INTEGER PRIMARY KEY, which makes it SQLite's rowid alias; an insert that
		 * omits it gets the next rowid automatically.
		 */
		public static final void createTable(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE if NOT EXISTS zhongtang_log ("
							+ ZhongtangLog._ID + " INTEGER PRIMARY KEY, "
							+ "id TEXT, "
							+ "archive_id TEXT, "
							+ "name TEXT, "
							+ "created_at TEXT, "
							+ "deleted TEXT, "
							+ "advisor_id TEXT, "
							+ "seq TEXT, "
							+ "updated_at TEXT "
							+ ")"
			);
		}
	}

	/**
	 * No foreign key links zhongtang_log.archive_id to this table, so deleting a row here removes
	 * nothing from zhongtang_log.
	 */
	public static final class ZhongtangArchive implements BaseColumns {
		public static final Uri contentUri = Uri.withAppendedPath(authorityUri, "zhongtang_archive");

		public static final void createTable(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE if NOT EXISTS zhongtang_archive ("
							+ ZhongtangArchive._ID + " INTEGER PRIMARY KEY, "
							+ "user_id TEXT, "
							+ "id TEXT, "
							+ "name TEXT, "
							+ "created_at TEXT, "
							+ "deleted TEXT, "
							+ "advisor_id TEXT, "
							+ "updated_at TEXT "
							+ ")"
			);
		}
	}

	/**
	 * CONTENT_URI is the same object as contentUri, so both names address one table. id defaults
	 * to 0, and since no unique index covers it, several rows inserted without an id all hold 0.
	 */
	public static final class Annotation implements BaseColumns {
		public static final Uri contentUri = Uri.withAppendedPath(authorityUri, "annotation");
		public static final Uri CONTENT_URI = contentUri;

		public static final void createTable(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE if NOT EXISTS annotation ("
							+ Annotation._ID + " INTEGER PRIMARY KEY, "
							+ "id INTEGER DEFAULT 0, "
							+ "log_id TEXT, "
							+ "title TEXT, "
							+ "content TEXT, "
							+ "quote_user_id TEXT, "
							+ "advisor_id TEXT, "
							+ "quote_content TEXT, "
							+ "quote_id TEXT, "
							+ "quote_user_name TEXT, "
							+ "create_time INTEGER DEFAULT 0, "
							+ "update_time INTEGER DEFAULT 0, "
							+ "user_id TEXT, "
							+ "other TEXT "
							+ ")"
			);
		}
	}

	/**
	 * All columns are TEXT with no defaults, so any column left out of an insert, prize_time
	 * included, reads back as NULL.
	 */
	public static final class PrizeRecord implements BaseColumns {
		public static final Uri contentUri = Uri.withAppendedPath(authorityUri, "prize_record");
		public static final Uri CONTENT_URI = contentUri;

		public static final void createTable(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE if NOT EXISTS prize_record ("
							+ PrizeRecord._ID + " INTEGER PRIMARY KEY, "
							+ "prize_id TEXT, "
							+ "prize_name TEXT, "
							+ "prize_description TEXT, "
							+ "prize_url TEXT, "
							+ "prize_code TEXT, "
							+ "prize_time TEXT, "
							+ "user_id TEXT "
							+ ")"
			);
		}
	}

	/**
	 * question_type, is_increment and customer_log_history default to 0 when omitted; list-like
	 * columns such as question_answer_list are single TEXT cells, so the schema imposes no
	 * structure on their contents.
	 */
	public static final class LogQuestion implements BaseColumns {
		public static final Uri contentUri = Uri.withAppendedPath(authorityUri, "log_question");

		public static final void createTable(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE if NOT EXISTS log_question ("
							+ LogQuestion._ID + " INTEGER PRIMARY KEY, "
							+ "question_id TEXT, "
							+ "question_title TEXT, "
							+ "question_type INTEGER DEFAULT 0, "
							+ "question_text_type TEXT, "
							+ "question_customer_visible TEXT, "
							+ "question_seq TEXT, "
							+ "question_quick_model TEXT, "
							+ "question_answer_list TEXT, "
							+ "question_default_answer TEXT, "
							+ "relation_question_list TEXT, "
							+ "is_increment INTEGER DEFAULT 0, "
							+ "customer_log_history INTEGER DEFAULT 0, "
							+ "label TEXT, "
							+ "tip_text TEXT "
							+ ")"
			);
		}
	}

	/**
	 * add_diagnosis defaults to 1 rather than 0, so an insert that omits it produces add_diagnosis
	 * = 1, while status, type and advisor_sex start at 0.
	 */
	public static final class Diagnosis implements BaseColumns {
		public static final Uri contentUri = Uri.withAppendedPath(authorityUri, "diagnosis");

		public static final void createTable(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE if NOT EXISTS diagnosis ("
							+ Diagnosis._ID + " INTEGER PRIMARY KEY, "
							+ "id TEXT, "
							+ "advisor_id TEXT, "
							+ "customer_id TEXT, "
							+ "group_id TEXT, "
							+ "data TEXT, "
							+ "status INTEGER DEFAULT 0, "
							+ "type INTEGER DEFAULT 0, "
							+ "created_at TEXT, "
							+ "updated_at TEXT, "
							+ "advisor_sex INTEGER DEFAULT 0, "
							+ "add_diagnosis INTEGER DEFAULT 1, "
							+ "advisor_head TEXT, "
							+ "diagnosis_detail TEXT, "
							+ "diagnosis_state TEXT, "
							+ "advisor_name TEXT "
							+ ")"
			);
		}
	}

	/**
	 * One reading per row, with every measurement held as TEXT; create_time and uploaded are
	 * integers that default to 0.
	 */
	public static final class Weight implements BaseColumns {
		public static final Uri contentUri = Uri.withAppendedPath(authorityUri, "weight");
		public static final Uri CONTENT_URI = contentUri;
		/**
		 * Nine measurement columns, ordered differently from the CREATE statement (bmr is second
		 * here but comes after bone there), leaving out weight itself and the id, user, time and
		 * upload columns; code that walks measurements by position must follow this array's order.
		 */
		public static final String[] columnNames = {
				"bmi", "bmr", "fat",
				"muscle", "protein", "water",
				"visceral_fat", "bone", "body_age"
		};

		public static final void createTable(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE if NOT EXISTS weight ("
							+ Weight._ID + " INTEGER PRIMARY KEY, "
							+ "weight_id TEXT, "
							+ "weight TEXT, "
							+ "bmi TEXT, "
							+ "fat TEXT, "
							+ "muscle TEXT, "
							+ "water TEXT, "
							+ "protein TEXT, "
							+ "visceral_fat TEXT, "
							+ "bone TEXT, "
							+ "bmr TEXT, "
							+ "body_age TEXT, "
							+ "weight_user_id TEXT, "
							+ "create_time INTEGER DEFAULT 0, "
							+ "uploaded INTEGER DEFAULT 0 "
							+ ")"
			);
			// The unique index is on create_time alone, not paired with weight_user_id, so at most
			// one row per create_time exists across all users, and a second insert with the same
			// value fails, which SQLiteDatabase.insert reports as -1. Rows that omit create_time
			// all get 0 and so collide after the first. With no IF NOT EXISTS, a repeat call
			// throws here and the empty catch lets createTable return normally; the catch also
			// hides a build failure when existing rows already share a create_time.
			try {
				db.execSQL("CREATE UNIQUE INDEX Weight_id ON weight (create_time)");
			} catch (Exception e) {
			}
		}

	}


	/**
	 * Local accounts keyed by user_id; most flags are integers with defaults, while ids, weight,
	 * target_weight and points are TEXT.
	 */
	public static final class User implements BaseColumns {
		public static final Uri contentUri = Uri.withAppendedPath(authorityUri, "user");
		public static final Uri CONTENT_URI = contentUri;

		public static final void createTable(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE if NOT EXISTS user ("
							+ User._ID + " INTEGER PRIMARY KEY, "
							+ "user_id TEXT, "
							+ "type TEXT, "
							+ "nick_name TEXT, "
							+ "side TEXT, "
							+ "name TEXT, "
							+ "real_name TEXT, "
							+ "target_weight TEXT, "
							+ "phone TEXT, "
							+ "age INTEGER DEFAULT 0, "
							+ "head_icon TEXT, "
							+ "points TEXT, "
							+ "sex INTEGER DEFAULT 0, "
							+ "is_master INTEGER DEFAULT 0, "
							+ "is_timeout INTEGER DEFAULT 0, "
							+ "location TEXT, "
							+ "staff_id TEXT, "
							+ "height INTEGER DEFAULT 0, "
							+ "create_time INTEGER DEFAULT 0, "
							+ "apply_at INTEGER DEFAULT 0, "
							+ "last_login_at TEXT, "
							+ "birthday INTEGER DEFAULT 0, "
							+ "weight TEXT, "
							+ "slogan TEXT, "
							+ "letter TEXT, "
							+ "token TEXT, "
							+ "is_staff INTEGER DEFAULT 0, "
							+ "im_token TEXT, "
							+"diagnosis_detail TEXT, "
							+"diagnosis_state TEXT, "
							+"diagnosis_log_num TEXT, "
							+"customer_log_finish INTEGER DEFAULT 1, "
							+"customer_log INTEGER DEFAULT 0, "
							+"diagnosis_log_finish INTEGER DEFAULT 0, "
							+"is_my_customer INTEGER DEFAULT 0, "
							+"course_name TEXT, "
							+ "status INTEGER DEFAULT 0 "
							+ ")"
			);
			// Unique on user_id; SQLite treats NULLs as distinct in a unique index, so rows
			// without a user_id never collide, while two rows with user_id '5' do.
			try {
				db.execSQL("CREATE UNIQUE INDEX User_id ON user (user_id)");
			} catch (Exception e) {
			}
			// Seeds a row with user_id '-1', a fixed nick_name and is_master -1, a value the
			// column default of 0 never produces. The INSERT sits outside any try, so once the
			// User_id index exists a second run of createTable on the same database throws here on
			// the duplicate '-1'.
			db.execSQL("INSERT INTO user ("
					+ "user_id, "
					+ "nick_name,"
					+ "is_master"
					+ ") VALUES ('-1', '添加帐号', '-1') ");
		}

	}

	/**
	 * Mirrors most User columns and adds confirm_at and cancel_at; it has no unique index, so the
	 * same user_id can appear in several rows.
	 */
	public static final class UserApply implements BaseColumns {
		public static final Uri contentUri = Uri.withAppendedPath(authorityUri, "user_apply");

		public static final void createTable(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE if NOT EXISTS user_apply ("
							+ UserApply._ID + " INTEGER PRIMARY KEY, "
							+ "user_id TEXT, "
							+ "type TEXT, "
							+ "nick_name TEXT, "
							+ "name TEXT, "
							+ "target_weight TEXT, "
							+ "phone TEXT, "
							+ "age INTEGER DEFAULT 0, "
							+ "head_icon TEXT, "
							+ "points TEXT, "
							+ "sex INTEGER DEFAULT 0, "
							+ "is_master INTEGER DEFAULT 0, "
							+ "is_timeout INTEGER DEFAULT 0, "
							+ "location TEXT, "
							+ "height INTEGER DEFAULT 0, "
							+ "create_time INTEGER DEFAULT 0, "
							+ "apply_at INTEGER DEFAULT 0, "
							+ "confirm_at INTEGER DEFAULT 0, "
							+ "cancel_at INTEGER DEFAULT 0, "
							+ "birthday INTEGER DEFAULT 0, "
							+ "weight TEXT, "
							+ "slogan TEXT, "
							+ "letter TEXT, "
							+ "status INTEGER DEFAULT 0 "
							+ ")"
			);
		}
	}


	/**
	 * Uses a userId column where most tables use user_id, so queries on this table must use that
	 * exact name; mission_time, state and bind_state default to 0.
	 */
	public static final class Mission implements BaseColumns {
		public static final Uri contentUri = Uri.withAppendedPath(authorityUri, "mission");


		public static final void createTable(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE if NOT EXISTS mission ("
							+ Mission._ID + " INTEGER PRIMARY KEY, "
							+ "type INTEGER DEFAULT 0, "
							+ "mission_name TEXT, "
							+ "display_time TEXT, "
							+ "mission_time INTEGER DEFAULT 0, "
							+ "content TEXT, "
							+ "state INTEGER DEFAULT 0, "
							+ "bind_state INTEGER DEFAULT 0, "
							+ "data TEXT, "
							+ "userId TEXT "
							+ ")"
			);
		}

	}

	/**
	 * Pairs a morning and a night weight per row; a row inserted with only the morning pair reads
	 * night_time as 0 and night_weight as NULL.
	 */
	public static final class WeightMission implements BaseColumns {
		public static final Uri contentUri = Uri.withAppendedPath(authorityUri,
				"weight_mission");


		public static final void createTable(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE if NOT EXISTS weight_mission ("
							+ WeightMission._ID + " INTEGER PRIMARY KEY, "
							+ "morning_weight TEXT, "
							+ "morning_time INTEGER DEFAULT 0, "
							+ "night_weight TEXT, "
							+ "night_time INTEGER DEFAULT 0, "
							+ "weight_user_id TEXT, "
							+ "create_time INTEGER DEFAULT 0 "
							+ ")"
			);
		}

	}

	/**
	 * A row inserted without end_time holds 0, not NULL, so a NULL check will not find it;
	 * total_weight is TEXT.
	 */
	public static final class CourseHistory implements BaseColumns {
		public static final Uri contentUri = Uri.withAppendedPath(authorityUri,
				"course_history");
		public static final Uri CONTENT_URI = contentUri;


		public static final void createTable(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE if NOT EXISTS course_history ("
							+ CourseHistory._ID + " INTEGER PRIMARY KEY, "
							+ "course_name TEXT, "
							+ "total_weight TEXT, "
							+ "course_id TEXT, "
							+ "course_user_id TEXT, "
							+ "start_time INTEGER DEFAULT 0, "
							+ "end_time INTEGER DEFAULT 0 "
							+ ")"
			);
		}

	}

	/**
	 * begin defaults to 0, but duration, being TEXT with no default, is NULL when omitted.
	 */
	public static final class EventDataCollection implements BaseColumns {

		public static final Uri contentUri = Uri.withAppendedPath(authorityUri, "event_data_collection");

		public static final void createTable(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE if NOT EXISTS event_data_collection ("
							+ EventDataCollection._ID + " INTEGER PRIMARY KEY, "
							+ "activity_name TEXT, "
							+ "user_id TEXT, "
							+ "src TEXT, "
							+ "duration TEXT, "
							+ "begin INTEGER DEFAULT 0 "
							+ ")"
			);

		}
	}

	/**
	 * start_time is INTEGER with no default, so an insert that omits it stores NULL.
	 */
	public static final class Period implements BaseColumns {
		public static final Uri contentUri = Uri.withAppendedPath(authorityUri, "period");

		public static final void createTable(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE if NOT EXISTS period ("
							+ Period._ID + " INTEGER PRIMARY KEY, "
							+ "start_time INTEGER, "
							+ "duration TEXT, "
							+ "remind_date TEXT, "
							+ "period_date TEXT, "
							+ "userId TEXT "
							+ ")"
			);
			// The index named userId covers start_time, not the userId column, so at most one
			// period row exists per start_time whatever its userId; NULL start_time values stay
			// distinct and do not collide.
			try {
				db.execSQL("CREATE UNIQUE INDEX userId ON period (start_time)");
			} catch (Exception e) {
			}

		}
	}

	/**
	 * A reference list of stores with province, city and area names and numeric ids; createTable
	 * leaves it empty and importStores fills it.
	 */
	public static final class Store2 implements BaseColumns {
		public static final Uri contentUri = Uri.withAppendedPath(authorityUri, "store");

		public static final void createTable(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE if NOT EXISTS store ("
							+ Store2._ID + " INTEGER PRIMARY KEY, "
							+ "store_id TEXT, "
							+ "province TEXT, "
							+ "province_id INTEGER DEFAULT 0, "
							+ "city TEXT, "
							+ "city_id INTEGER DEFAULT 0, "
							+ "area TEXT, "
							+ "area_id INTEGER DEFAULT 0, "
							+ "name TEXT "
							+ ")"
			);
			// Unique on store_id; a store_id repeated in the XML makes the later insert in
			// importStores fail, that store is skipped and the loop goes on.
			try {
				db.execSQL("CREATE UNIQUE INDEX store_id ON store (store_id)");
			} catch (Exception e) {
			}
		}

		/**
		 * Replaces the whole store table with the entries of the bundled store_list XML: it
		 * deletes first, then walks the parser event by event, turning each store start tag into
		 * one insert. createTable does not call it, so the table must already exist when it runs.
		 */
		public static void importStores(SQLiteDatabase db) {
			// Logs only when PathConfig.enabled is set; the import runs either way.
			if (PathConfig.enabled) Logger.log("debug", "importStoreData ..");
			// Reads the resource through the object held in ThinApp.instance, so that field must
			// be set before this runs or the call fails with a NullPointerException.
			Resources res = ThinApp.instance.getResources();
			XmlResourceParser xpp = res.getXml(R.xml.store_list);
			try {
				// Clearing happens inside the try and nothing wraps the delete and inserts in a
				// transaction, so a parse failure later leaves the table emptied plus whatever
				// rows were inserted before the failure.
				db.delete("store", null, null);
				// One ContentValues is reused for every row and cleared before each fill, so no
				// value from one store carries into the next.
				ContentValues values = new ContentValues();
				// The loop checks the current event before advancing, so the first event is
				// examined too, and it stops at END_DOCUMENT; start tags with any other name
				// produce no insert.
				while (xpp.getEventType() != XmlPullParser.END_DOCUMENT) {
					if (xpp.getEventType() == XmlPullParser.START_TAG) {
						if (xpp.getName().equals("store")) {
							values.clear();
							// Attributes are read by position, not by name: the first goes to
							// province_id, then province, city_id, city, area_id, area, store_id,
							// and the eighth to name, so reordering attributes in the XML shifts
							// every column.
							int columnIndex = 0;
							// The XML values arrive as strings; province_id, city_id and area_id
							// have INTEGER affinity, so SQLite stores a numeric string like '110'
							// as the integer 110.
							values.put("province_id",
									xpp.getAttributeValue(columnIndex++));
							values.put("province",
									xpp.getAttributeValue(columnIndex++));
							values.put("city_id",
									xpp.getAttributeValue(columnIndex++));
							values.put("city", xpp.getAttributeValue(columnIndex++));
							values.put("area_id",
									xpp.getAttributeValue(columnIndex++));
							values.put("area", xpp.getAttributeValue(columnIndex++));
							values.put("store_id",
									xpp.getAttributeValue(columnIndex++));
							values.put("name", xpp.getAttributeValue(columnIndex++));
							// _ID is the null-column hack, which matters only for an empty
							// ContentValues; a constraint failure such as a duplicate store_id
							// makes insert return -1 without throwing.
							db.insert("store", Store2._ID, values);
						}
					}
					// Advancing at the bottom of the loop means each event is handled once before
					// next() moves on.
					xpp.next();
				}
			} catch (XmlPullParserException e) {
			} catch (IOException e) {
			} finally {
				// Runs whether parsing finished or threw; the catches above discard parse and I/O
				// errors, so the caller gets no signal that the import stopped early.
				xpp.close();
			}
		}

	}

	/**
	 * Unlike the store table it keeps province, city, store and area as names with no numeric ids,
	 * and has no unique index, so the same store_id can repeat for one user_id.
	 */
	public static final class RecentStore implements BaseColumns {
		public static final Uri contentUri = Uri.withAppendedPath(authorityUri, "recent_store");

		public static final void createTable(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE if NOT EXISTS recent_store ("
							+ RecentStore._ID + " INTEGER PRIMARY KEY, "
							+ "store_id TEXT, "
							+ "user_id TEXT, "
							+ "province TEXT, "
							+ "city TEXT, "
							+ "store TEXT, "
							+ "update_at TEXT, "
							+ "area TEXT"
							+ ")"
			);
		}
	}

	/**
	 * The class is Banner2 but the table and URI path are banner.
	 */
	public static final class Banner2 implements BaseColumns {
		public static final Uri contentUri = Uri.withAppendedPath(authorityUri, "banner");

		public static final void createTable(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE if NOT EXISTS banner ("
							+ Banner2._ID + " INTEGER PRIMARY KEY, "
							+ "banner_id INTEGER DEFAULT 0, "
							+ "topic_id INTEGER DEFAULT 0, "
							+ "topic_competition_id INTEGER DEFAULT 0, "
							+ "article_id TEXT, "
							+ "place TEXT, "
							+ "title TEXT, "
							+ "url TEXT, "
							+ "image TEXT, "
							+ "type INTEGER DEFAULT 0, "
							+ "data TEXT, "
							+ "other TEXT "
							+ ")"
			);
			// Unique on banner_id, which defaults to 0, so only one row may omit banner_id; the
			// second such insert fails.
			try {
				db.execSQL("CREATE UNIQUE INDEX Banner_id ON banner (banner_id)");
			} catch (Exception e) {
			}
		}

	}

	/**
	 * seq is INTEGER here, so ordering by it is numeric, unlike the TEXT seq in zhongtang_log.
	 */
	public static final class Faq implements BaseColumns {
		public static final Uri contentUri = Uri.withAppendedPath(authorityUri, "faq");

		public static final void createTable(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE if NOT EXISTS faq ("
							+ Faq._ID + " INTEGER PRIMARY KEY, "
							+ "faq_id INTEGER DEFAULT 0, "
							+ "seq INTEGER DEFAULT 0, "
							+ "title TEXT, "
							+ "created_at TEXT, "
							+ "reply TEXT"
							+ ")"
			);
		}

	}

	/**
	 * feedback_time, reply_time and reply_status default to 0 for a row inserted without them.
	 */
	public static final class Feedback implements BaseColumns {
		public static final Uri contentUri = Uri.withAppendedPath(authorityUri, "feedback");

		public static final void createTable(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE if NOT EXISTS feedback ("
							+ Feedback._ID + " INTEGER PRIMARY KEY, "
							+ "msg_id INTEGER DEFAULT 0, "
							+ "feedback_content TEXT, "
							+ "image TEXT, "
							+ "reply_content TEXT, "
							+ "user_id TEXT, "
							+ "type TEXT, "
							+ "feedback_time INTEGER DEFAULT 0, "
							+ "reply_time INTEGER DEFAULT 0, "
							+ "reply_status INTEGER DEFAULT 0 "
							+ ")"
			);
			// At most one row per msg_id, and since msg_id defaults to 0, at most one row can be
			// inserted without it.
			try {
				db.execSQL("CREATE UNIQUE INDEX feedback_msg_id ON feedback (msg_id)");
			} catch (Exception e) {
			}
		}

	}

	/**
	 * on_duty defaults to 1 while the other integer flags default to 0.
	 */
	public static final class Staff implements BaseColumns {
		public static final Uri contentUri = Uri.withAppendedPath(authorityUri, "staff");

		public static final void createTable(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE if NOT EXISTS staff ("
							+ Staff._ID + " INTEGER PRIMARY KEY, "
							+ "staff_id TEXT, "
							+ "state INTEGER DEFAULT 0, "
							+ "is_timeout INTEGER DEFAULT 0, "
							+ "name TEXT, "
							+ "age INTEGER DEFAULT 0, "
							+ "head_icon TEXT, "
							+"sex INTEGER DEFAULT 0, "
							+ "last_login_at TEXT, "
							+ "staff_type TEXT, "
							+ "description TEXT, "
							+ "role TEXT, "
							+ "staff_name TEXT, "
							+ "letter TEXT, "
							+ "store TEXT, "
							+ "store_name TEXT, "
							+ "type TEXT, "
							+ "birthday INTEGER DEFAULT 0, "
							+ "work_start INTEGER DEFAULT 0, "
							+ "on_duty INTEGER DEFAULT 1, "
							+ "create_time INTEGER DEFAULT 0, "
							+ "years TEXT "
							+ ")"
			);
			// Unique on staff_id, so the seed row below owns staff_id '0'.
			try {
				db.execSQL("CREATE UNIQUE INDEX Staff_id ON staff (staff_id)");
			} catch (Exception e) {
			}
			// Inserts a fixed row with staff_id '0' and a fixed name outside any try; on a repeat
			// call with the Staff_id index present this duplicate throws and the exception leaves
			// createTable.
			db.execSQL("INSERT INTO staff ("
					+ "staff_id, "
					+ "name"
					+ ") VALUES ('0', '瘦啦客服') ");
		}

	}

	/**
	 * No unique index, so the same notify_id may be stored more than once; is_new and user_sex
	 * default to 0.
	 */
	public static final class MessageNotify implements BaseColumns {
		public static final Uri contentUri = Uri.withAppendedPath(authorityUri,
				"message_notify");

		public static final void createTable(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE if NOT EXISTS message_notify ("
							+ MessageNotify._ID + " INTEGER PRIMARY KEY, "
							+ "system_type INTEGER DEFAULT 0, "
							+ "update_time INTEGER DEFAULT 0, "
							+ "user_head TEXT, "
							+ "userId TEXT, "
							+ "user_name TEXT, "
							+ "text_content TEXT, "
							+ "image_content TEXT, "
							+ "channel TEXT, "
							+ "topic_id TEXT, "
							+ "notify_id TEXT, "
							+ "user_sex INTEGER DEFAULT 0, "
							+ "is_new INTEGER DEFAULT 0, "
							+ "content TEXT, "
							+ "data TEXT "
							+ ")"
			);
		}

	}

	/**
	 * The id column is not unique, and the trigger below updates every row sharing an id together.
	 */
	public static final class Message2 implements BaseColumns {
		public static final Uri contentUri = Uri.withAppendedPath(authorityUri,
				"message");


		public static final void createTable(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE if NOT EXISTS message ("
							+ Message2._ID + " INTEGER PRIMARY KEY, "
							+ "id INTEGER DEFAULT 0, "
							+ "type INTEGER DEFAULT 0, "
							+ "update_time INTEGER DEFAULT 0, "
							+ "new INTEGER DEFAULT 0, "
							+ "data TEXT, "
							+ "nickname TEXT, "
							+ "head_icon TEXT, "
							+"userId TEXT, "
							+"user_sex INTEGER DEFAULT 0, "
							+"content TEXT"
							+ ")"
			);
			// After an update that writes column new, every row whose id equals the old row's id
			// and whose new is still above 0 is set to OLD.new + 1. Traced: a row with new = 2
			// updated to new = 1 ends at 3, because 1 passes the check; updated to new = 0 it
			// stays 0, so writing 0 clears it. With SQLite's default of recursive triggers off,
			// the trigger's own UPDATE does not fire it again.
			try {
				db.execSQL("CREATE TRIGGER update_message_number AFTER UPDATE OF new ON message "
						+"FOR EACH ROW "
						+"BEGIN "
						+"UPDATE message SET new = (OLD.new+1) WHERE new > 0 AND OLD.id = id ; "
						+" END ");
			} catch (Exception e) {
			}
		}

	}

	/**
	 * list_ids is one TEXT cell per row; praised and collected are integer flags defaulting to 0.
	 */
	public static final class TopicIds implements BaseColumns {
		public static final Uri contentUri = Uri.withAppendedPath(authorityUri, "topic_ids");
		public static final Uri CONTENT_URI = contentUri;


		public static final void createTable(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE if NOT EXISTS topic_ids ("
							+ TopicIds._ID + " INTEGER PRIMARY KEY, "
							+ "user_id TEXT, "
							+ "puser_id TEXT, "
							+ "list_type INTEGER DEFAULT 0, "
							+ "category_type INTEGER DEFAULT 0, "
							+ "praised INTEGER DEFAULT 0,"
							+"collected INTEGER DEFAULT 0, "
							+ "list_ids TEXT "
							+ ")"
			);
		}
	}

	/**
	 * list_type and category_type are TEXT here, so they compare as strings, while topic_ids
	 * stores the same names as integers.
	 */
	public static final class UserIds implements BaseColumns {
		public static final Uri contentUri = Uri.withAppendedPath(authorityUri, "user_ids");


		public static final void createTable(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE if NOT EXISTS user_ids ("
							+ UserIds._ID + " INTEGER PRIMARY KEY, "
							+ "list_type TEXT, "
							+ "user_id TEXT, "
							+ "category_type TEXT, "
							+ "list_ids TEXT "
							+ ")"
			);
		}
	}

	/**
	 * Same layout as user_ids, but a separate table, so a row written to one is not visible
	 * through the other's URI.
	 */
	public static final class WeightIds implements BaseColumns {
		public static final Uri contentUri = Uri.withAppendedPath(authorityUri, "weight_ids");


		public static final void createTable(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE if NOT EXISTS weight_ids ("
							+ WeightIds._ID + " INTEGER PRIMARY KEY, "
							+ "list_type TEXT, "
							+ "user_id TEXT, "
							+ "category_type TEXT, "
							+ "list_ids TEXT "
							+ ")"
			);
		}
	}

	/**
	 * Extends the user_ids layout with chat_content and an unread counter that the trigger below
	 * maintains.
	 */
	public static final class StaffIds implements BaseColumns {
		public static final Uri contentUri = Uri.withAppendedPath(authorityUri, "staff_ids");


		public static final void createTable(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE if NOT EXISTS staff_ids ("
							+ StaffIds._ID + " INTEGER PRIMARY KEY, "
							+ "list_type TEXT, "
							+ "user_id TEXT, "
							+ "category_type TEXT, "
							+ "chat_content TEXT, "
							+ "unread INTEGER DEFAULT 0, "
							+ "list_ids TEXT "
							+ ")"
			);
			// Fires after any update that writes chat_content and sets unread to OLD.unread + 1 on
			// every row with the same list_ids whose unread is above 0. Traced: unread 3 and a new
			// chat_content gives 4; unread 0 stays 0, so counting only moves once unread has been
			// made positive by a direct write, and an update that sets unread to 0 in the same
			// statement also leaves it 0.
			try {
				db.execSQL("CREATE TRIGGER update_staff_message_number AFTER UPDATE OF chat_content ON staff_ids "
						+"FOR EACH ROW "
						+"BEGIN "
						+"UPDATE staff_ids SET unread = (OLD.unread+1) WHERE unread > 0 AND OLD.list_ids = list_ids ; "
						+" END ");
			} catch (Exception e) {
				// Prints the stack trace rather than dropping it silently, yet createTable still
				// returns normally when the trigger already exists.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Like topic_ids but with list_type and category_type as TEXT and without the praised and
	 * collected flags.
	 */
	public static final class ReplyIds implements BaseColumns {
		public static final Uri contentUri = Uri.withAppendedPath(authorityUri, "reply_ids");
		public static final Uri CONTENT_URI = contentUri;


		public static final void createTable(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE if NOT EXISTS reply_ids ("
							+ ReplyIds._ID + " INTEGER PRIMARY KEY, "
							+ "user_id TEXT, "
							+ "puser_id TEXT, "
							+ "list_type TEXT, "
							+ "category_type TEXT, "
							+ "list_ids TEXT "
							+ ")"
			);
		}
	}

	/**
	 * Up to three reply previews are flattened into numbered columns; counters such as reply_size
	 * and view_size default to 0.
	 */
	public static final class Topic implements BaseColumns {
		public static final Uri contentUri = Uri.withAppendedPath(authorityUri, "topic");


		public static final void createTable(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE if NOT EXISTS topic ("
							+ Topic._ID + " INTEGER PRIMARY KEY, "
							+ "topic_id INTEGER DEFAULT 0, "
							+ "title TEXT, "
							+ "summary TEXT, "
							+ "content TEXT, "
							+ "category_id TEXT, "
							+ "reply_nickname1 TEXT, "
							+ "reply_nickname2 TEXT, "
							+ "reply_nickname3 TEXT, "
							+ "reply_content1 TEXT, "
							+ "reply_content2 TEXT, "
							+ "reply_content3 TEXT, "
							+ "reward_num TEXT, "
							+ "reward_state TEXT, "
							+ "topic_type TEXT, "
							+ "liked TEXT, "
							+ "create_time INTEGER DEFAULT 0, "
							+ "update_time INTEGER DEFAULT 0, "
							+ "reply_size INTEGER DEFAULT 0, "
							+"share_count INTEGER DEFAULT 0, "
							+ "view_size INTEGER DEFAULT 0, "
							+ "praise_size INTEGER DEFAULT 0, "
							+ "debased_size INTEGER DEFAULT 0, "
							+ "user_id TEXT, "
							+ "images TEXT, "
							+ "url TEXT, "
							+ "master_id TEXT, "
							+ "state TEXT, "
							+"other TEXT "
							+ ")"
			);
			// Unique on topic_id, which defaults to 0, so at most one row may lack a topic_id.
			try {
				db.execSQL("CREATE UNIQUE INDEX Topic_id ON topic (topic_id)");
			} catch (Exception e) {
			}
		}
	}

	/**
	 * create_time is TEXT here while update_time is INTEGER, so the two sort differently; no
	 * unique index covers question_id.
	 */
	public static final class Question implements BaseColumns {
		public static final Uri contentUri = Uri.withAppendedPath(authorityUri, "question");


		public static final void createTable(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE if NOT EXISTS question ("
							+ Question._ID + " INTEGER PRIMARY KEY, "
							+ "question_id INTEGER DEFAULT 0, "
							+ "title TEXT, "
							+ "content TEXT, "
							+ "summary TEXT, "
							+ "category_id TEXT, "
							+ "reply_type TEXT, "
							+ "floor TEXT, "
							+ "liked TEXT, "
							+ "create_time TEXT, "
							+ "rewarded TEXT, "
							+ "list_type INTEGER DEFAULT 0, "
							+ "update_time INTEGER DEFAULT 0, "
							+ "category_type INTEGER DEFAULT 0, "
							+ "reply_size INTEGER DEFAULT 0, "
							+ "view_size INTEGER DEFAULT 0, "
							+ "praise_size INTEGER DEFAULT 0, "
							+ "dislike_size INTEGER DEFAULT 0, "
							+ "user_id TEXT, "
							+ "images TEXT, "
							+ "reply_content TEXT, "
							+ "other TEXT "
							+ ")"
			);
		}
	}

	/**
	 * Three reply previews are kept as numbered groups of nickname, user id, content and time;
	 * create_time is INTEGER here, unlike in question, and no unique index covers reply_id.
	 */
	public static final class Reply implements BaseColumns {
		public static final Uri contentUri = Uri.withAppendedPath(authorityUri, "reply");
		public static final Uri CONTENT_URI = contentUri;


		public static final void createTable(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE if NOT EXISTS reply ("
							+ Reply._ID + " INTEGER PRIMARY KEY, "
							+ "reply_id INTEGER DEFAULT 0, "
							+ "title TEXT, "
							+ "content TEXT, "
							+ "summary TEXT, "
							+ "category_id TEXT, "
							+ "reply_type TEXT, "
							+ "floor TEXT, "
							+ "reply_nickname1 TEXT, "
							+ "reply_nickname2 TEXT, "
							+ "reply_nickname3 TEXT, "
							+ "reply_user_id1 TEXT, "
							+ "reply_user_id2 TEXT, "
							+ "reply_user_id3 TEXT, "
							+ "reply_content1 TEXT, "
							+ "reply_content2 TEXT, "
							+ "reply_content3 TEXT, "
							+ "reply_time1 TEXT, "
							+ "reply_time2 TEXT, "
							+ "reply_time3 TEXT, "
							+ "liked TEXT, "
							+ "quote_user_id TEXT, "
							+ "quote_id TEXT, "
							+ "quote_user_name TEXT, "
							+ "rewarded TEXT, "
							+ "create_time INTEGER DEFAULT 0, "
							+ "update_time INTEGER DEFAULT 0, "
							+ "reply_size INTEGER DEFAULT 0, "
							+ "view_size INTEGER DEFAULT 0, "
							+ "praise_size INTEGER DEFAULT 0, "
							+ "dislike_size INTEGER DEFAULT 0, "
							+ "user_id TEXT, "
							+ "images TEXT, "
							+ "reply_content TEXT, "
							+ "other TEXT "
							+ ")"
			);
		}

	}

	/**
	 * One captured stack trace per row with device and version details; every column is TEXT
	 * without a default.
	 */
	public static final class LocalException implements BaseColumns {
		public static final Uri contentUri = Uri.withAppendedPath(authorityUri,
				"local_exception");
		public static final Uri CONTENT_URI = contentUri;


		public static final void createTable(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE if NOT EXISTS local_exception ("
							+ LocalException._ID + " INTEGER PRIMARY KEY, "
							+ "version TEXT, "
							+ "system_version TEXT, "
							+ "system_model TEXT, "
							+ "device_brand TEXT, "
							+ "user_id TEXT, "
							+ "stack_trace TEXT, "
							+ "list_ids TEXT "
							+ ")"
			);
		}
	}

	/**
	 * All columns are TEXT, ids and created_at included, so ordering by created_at is plain string
	 * order.
	 */
	public static final class Report implements BaseColumns {
		public static final Uri contentUri = Uri.withAppendedPath(authorityUri,
				"report");
		public static final void createTable(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE if NOT EXISTS report ("
							+ Report._ID + " INTEGER PRIMARY KEY, "
							+ "user_id TEXT, "
							+ "id TEXT, "
							+ "store TEXT, "
							+ "store_id TEXT, "
							+ "city_id TEXT, "
							+ "customer_id TEXT, "
							+ "customer_phone TEXT, "
							+ "type TEXT, "
							+ "customer_sex TEXT, "
							+ "name TEXT, "
							+ "customer_name TEXT, "
							+ "customer_reason TEXT, "
							+ "customer_header TEXT, "
							+ "created_at TEXT"
							+ ")"
			);
		}
	}
	/**
	 * created_at is an INTEGER defaulting to 0 here, unlike the TEXT created_at in report and
	 * reword_point.
	 */
	public static final class RecommendedArticles implements BaseColumns {
		public static final Uri contentUri = Uri.withAppendedPath(authorityUri,
				"recommended_articles");
		public static final void createTable(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE if NOT EXISTS recommended_articles ("
							+ RecommendedArticles._ID + " INTEGER PRIMARY KEY, "
							+ "article_id TEXT, "
							+ "user_id TEXT, "
							+ "title TEXT, "
							+ "desc TEXT, "
							+ "type TEXT, "
							+ "image_url TEXT, "
							+ "article_url TEXT, "
							+ "created_at INTEGER DEFAULT 0"
							+ ")"
			);
		}
	}
	/**
	 * The table name and URI path are both reword_point; coin is TEXT, so ORDER BY coin sorts
	 * '100' before '20'.
	 */
	public static final class RewordPoint implements BaseColumns {
		public static final Uri contentUri = Uri.withAppendedPath(authorityUri,
				"reword_point");
		public static final void createTable(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE if NOT EXISTS reword_point ("
							+ RewordPoint._ID + " INTEGER PRIMARY KEY, "
							+ "user_id TEXT, "
							+ "id TEXT, "
							+ "customer_id TEXT, "
							+ "coin TEXT, "
							+ "customer_phone TEXT, "
							+ "customer_name TEXT, "
							+ "customer_head_image TEXT, "
							+ "created_at TEXT, "
							+ "customer_sex TEXT, "
							+ "customer_nickname TEXT"
							+ ")"
			);
		}
	}

	/**
	 * The table name and URI path are the same string, point_reocrd, and a query by any other
	 * spelling addresses no table.
	 */
	public static final class PointRecord implements BaseColumns {
		public static final Uri contentUri = Uri.withAppendedPath(authorityUri,
				"point_reocrd");
		public static final void createTable(SQLiteDatabase db){
			db.execSQL("CREATE TABLE if NOT EXISTS point_reocrd ("
							+ PointRecord._ID + " INTEGER PRIMARY KEY, "
							+ "user_id TEXT, "
							+ "id TEXT, "
							+ "price TEXT, "
							+ "item_id TEXT, "
							+ "description TEXT, "
							+ "created_at TEXT, "
							+ "category_type TEXT, "
							+ "state TEXT"
							+ ")"
			);
		}
	}

	/**
	 * point and create_time are TEXT, so comparisons on them are string comparisons; CONTENT_URI
	 * aliases contentUri.
	 */
	public static final class MissionActivity2 implements BaseColumns {
		public static final Uri contentUri = Uri.withAppendedPath(authorityUri,
				"mission_activity");
		public static final Uri CONTENT_URI = contentUri;
		public static final void createTable(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE if NOT EXISTS mission_activity ("
							+ MissionActivity2._ID + " INTEGER PRIMARY KEY, "
							+ "mission_id TEXT, "
							+ "image TEXT, "
							+ "item_pic TEXT, "
							+ "point TEXT, "
							+ "activity_type TEXT, "
							+ "url TEXT, "
							+ "type TEXT, "
							+ "description TEXT, "
							+ "create_time TEXT"
							+ ")"
			);
		}
	}

	/**
	 * received_at and expiry_date are TEXT, so date comparisons in SQL hold only if every stored
	 * value uses one sortable format.
	 */
	public static final class EventCoupon implements BaseColumns {
		public static final Uri contentUri = Uri.withAppendedPath(authorityUri,
				"event_coupon");

		public static final void createTable(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE if NOT EXISTS event_coupon ("
							+ EventCoupon._ID + " INTEGER PRIMARY KEY, "
							+ "event_id TEXT, "
							+ "user_id TEXT, "
							+ "coupon_id TEXT, "
							+ "name TEXT, "
							+ "url TEXT, "
							+ "code TEXT, "
							+ "received_at TEXT, "
							+ "expiry_date TEXT, "
							+ "level_name TEXT, "
							+ "created_at TEXT, "
							+ "description TEXT"
							+ ")"
			);
		}
	}

	/**
	 * Every column is TEXT, task_day, task_integral and task_weight included, and none has a
	 * default.
	 */
	public static final class EventProcess implements BaseColumns {
		public static final Uri contentUri = Uri.withAppendedPath(authorityUri,
				"event_process");

		public static final void createTable(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE if NOT EXISTS event_process ("
							+ EventProcess._ID + " INTEGER PRIMARY KEY, "
							+ "event_id TEXT, "
							+ "user_id TEXT, "
							+ "mission_name TEXT, "
							+ "task_status TEXT, "
							+ "task_level TEXT, "
							+ "task_day TEXT, "
							+ "send_topic TEXT, "
							+ "task_integral TEXT, "
							+ "task_weight TEXT"
							+ ")"
			);
		}
	}

	/**
	 * position is TEXT, so ORDER BY position puts '10' ahead of '2' unless the query casts it.
	 */
	public static final class EventRank implements BaseColumns {
		public static final Uri contentUri = Uri.withAppendedPath(authorityUri,
				"eventrank");

		public static final void createTable(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE if NOT EXISTS eventrank ("
							+ EventRank._ID + " INTEGER PRIMARY KEY, "
							+ "event_id TEXT, "
							+ "user_id TEXT, "
							+ "user_nickname TEXT, "
							+ "position TEXT, "
							+ "value_number TEXT, "
							+ "rank_type TEXT, "
							+ "user_sex TEXT, "
							+ "for_rank TEXT, "
							+ "head_image TEXT"
							+ ")"
			);
		}
	}

	/**
	 * continue_days and total_days are TEXT as well, so the same string ordering applies to them.
	 */
	public static final class GroupRank implements BaseColumns {
		public static final Uri contentUri = Uri.withAppendedPath(authorityUri,
				"grouprank");
		public static final Uri CONTENT_URI = contentUri;

		public static final void createTable(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE if NOT EXISTS grouprank ("
							+ GroupRank._ID + " INTEGER PRIMARY KEY, "
							+ "group_id TEXT, "
							+ "user_id TEXT, "
							+ "user_nickname TEXT, "
							+ "position TEXT, "
							+ "rank_type TEXT, "
							+ "user_phone TEXT, "
							+ "user_sex TEXT, "
							+ "continue_days TEXT, "
							+ "total_days TEXT, "
							+ "head_image TEXT"
							+ ")"
			);
		}
	}

	/**
	 * No unique index on group_id, so writing a group again by insert adds a second row rather
	 * than replacing the first.
	 */
	public static final class Groups implements BaseColumns {
		public static final Uri contentUri = Uri.withAppendedPath(authorityUri,
				"groups");
		public static final Uri CONTENT_URI = contentUri;

		public static final void createTable(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE if NOT EXISTS groups ("
							+ Groups._ID + " INTEGER PRIMARY KEY, "
							+ "group_id TEXT, "
							+ "group_name TEXT, "
							+ "group_size TEXT, "
							+ "group_image TEXT, "
							+ "group_time TEXT, "
							+ "group_desc TEXT, "
							+ "group_type TEXT, "
							+ "category_id TEXT, "
							+ "group_is_recommond TEXT, "
							+ "group_rule TEXT"
							+ ")"
			);
		}
	}

	/**
	 * Every column but _ID is TEXT without a default.
	 */
	public static final class GroupLabel implements BaseColumns {
		public static final Uri contentUri = Uri.withAppendedPath(authorityUri,
				"group_label");

		public static final void createTable(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE if NOT EXISTS group_label ("
							+ GroupLabel._ID + " INTEGER PRIMARY KEY, "
							+ "group_label_id TEXT, "
							+ "group_label_name TEXT, "
							+ "group_label_time TEXT, "
							+ "group_label_selected_image TEXT, "
							+ "group_label_image TEXT"
							+ ")"
			);
		}
	}

	/**
	 * Holds a TEXT data cell and an integer time defaulting to 0; nothing else constrains the
	 * rows.
	 */
	public static final class Statistic implements BaseColumns {
		public static final Uri contentUri = Uri.withAppendedPath(authorityUri,
				"statistic");

		public static final void createTable(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE if NOT EXISTS statistic ("
							+ Statistic._ID + " INTEGER PRIMARY KEY, "
							+ "data TEXT, "
							+ "time INTEGER DEFAULT 0 "
							+ ")"
			);
		}
	}

	/**
	 * The TEXT column ID is separate from _ID, whose name is _id; SQLite column names ignore case,
	 * so a column named id added here would clash with ID.
	 */
	public static final class Food2 implements BaseColumns {
		public static final Uri contentUri = Uri.withAppendedPath(authorityUri, "food");

		public static final void createTable(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE if NOT EXISTS food ("
							+ Food2._ID + " INTEGER PRIMARY KEY, "
							+ "food_id TEXT, "
							+ "user_id TEXT, "
							+ "type  INTEGER DEFAULT 0, "
							+ "content TEXT, "
							+ "record_content TEXT, "
							+ "gram TEXT, "
							+ "ID TEXT, "
							+ "calories TEXT, "
							+ "created_at INTEGER DEFAULT 0, "
							+ "date_at INTEGER DEFAULT 0"
							+ ")"
			);
		}
	}

	/**
	 * week, type and changed default to 0; with no index, one user_id can hold several rows for
	 * the same week and type.
	 */
	public static final class SetFood implements BaseColumns {
		public static final Uri contentUri = Uri.withAppendedPath(authorityUri,
				"set_food");

		public static final void createTable(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE if NOT EXISTS set_food ("
							+ SetFood._ID + " INTEGER PRIMARY KEY, "
							+ "type  INTEGER DEFAULT 0, "
							+ "week INTEGER DEFAULT 0, "
							+ "user_id TEXT, "
							+ "changed INTEGER DEFAULT 0, "
							+ "content TEXT"
							+ ")"
			);
		}
	}

	/**
	 * A food catalogue loaded from the bundled food_list XML, with a usage count kept by a
	 * trigger.
	 */
	public static final class FoodList implements BaseColumns {
		public static final Uri contentUri = Uri.withAppendedPath(authorityUri,
				"food_list");
		public static final Uri CONTENT_URI = contentUri;

		/**
		 * Creates the table, then its trigger, then reloads the rows, so every call ends with a
		 * freshly imported table.
		 */
		public static final void createTable(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE if NOT EXISTS food_list ("
							+ FoodList._ID + " INTEGER PRIMARY KEY, "
							+ "food_id TEXT, "
							+ "food_type  INTEGER DEFAULT 0, "
							+ "use_time  INTEGER DEFAULT 0, "
							+ "use_times  INTEGER DEFAULT 1, "
							+ "content TEXT, "
							+ "record_content INTEGER DEFAULT 0 "
							+ ")"
			);
			// The trigger's UPDATE has no extra condition, so every row sharing the food_id gets
			// OLD.use_times + 1. Traced: a fresh row starts at use_times 1; an update setting
			// use_time gives 2, the next gives 3. An update that writes use_times together with
			// use_time is overwritten by the trigger's value.
			try {
				// Counts how often a food entry is used each time its use_time changes
				db.execSQL("CREATE TRIGGER update_food_use AFTER UPDATE OF use_time ON food_list "
						+"FOR EACH ROW "
						+"BEGIN "
						+"UPDATE food_list SET use_times = (OLD.use_times+1) WHERE OLD.food_id = food_id ; "
						+" END ");
			} catch (Exception e) {
			}
			// Calling the import here means each createTable run deletes all food_list rows, so
			// use_time and use_times return to their defaults of 0 and 1 for every food.
			importFoodList(db);
		}

		/**
		 * Same delete-then-insert walk as Store2.importStores, over f elements with four
		 * positional attributes.
		 */
		public static void importFoodList(SQLiteDatabase db) {
			// Logs only when PathConfig.enabled is set.
			if (PathConfig.enabled) Logger.log("debug", "importStoreData ..");
			Resources res = ThinApp.instance.getResources();
			XmlResourceParser xpp = res.getXml(R.xml.food_list);
			try {
				// Rows are removed before parsing starts; an exception during the walk is
				// swallowed, leaving only the foods inserted before it.
				db.delete("food_list", null, null);
				ContentValues values = new ContentValues();
				while (xpp.getEventType() != XmlPullParser.END_DOCUMENT) {
					if (xpp.getEventType() == XmlPullParser.START_TAG) {
						// Only start tags named f make rows; every other tag is skipped.
						if (xpp.getName().equals("f")) {
							values.clear();
							// Positional mapping: attribute 0 goes to food_id, 1 to content, 2 to
							// food_type and 3 to record_content; food_type and record_content have
							// INTEGER affinity, so a string like '3' is stored as 3.
							int columnIndex = 0;
							values.put("food_id",
									xpp.getAttributeValue(columnIndex++));
							values.put("content",
									xpp.getAttributeValue(columnIndex++));
							values.put("food_type",
									xpp.getAttributeValue(columnIndex++));
							values.put("record_content",
									xpp.getAttributeValue(columnIndex++));
							// Inserts never fire update_food_use, which listens only to updates of
							// use_time, so each new row keeps use_time 0 and use_times 1.
							db.insert("food_list", FoodList._ID, values);
						}
					}
					xpp.next();
				}
			} catch (XmlPullParserException e) {
			} catch (IOException e) {
			} finally {
				// Closed in finally, so the parser is released on success and after every caught
				// failure.
				xpp.close();
			}
		}
	}

	/**
	 * Shares food_id, content, gram and calories with the food table but has no user or type
	 * columns; date_at defaults to 0.
	 */
	public static final class FoodDetail implements BaseColumns {

		public static final Uri contentUri = Uri.withAppendedPath(authorityUri, "fooddetail");

		public static final void createTable(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE if NOT EXISTS fooddetail ("
							+ FoodDetail._ID + " INTEGER PRIMARY KEY, "
							+ "food_id TEXT, "
							+ "content TEXT, "
							+ "gram TEXT, "
							+ "calories TEXT, "
							+ "date_at INTEGER DEFAULT 0"
							+ ")"
			);
		}
	}

	/**
	 * Three reply previews are spread over numbered user_reply columns 1 to 3, and category_id
	 * defaults to 1 instead of 0.
	 */
	public static final class Competition implements BaseColumns {
		public static final Uri contentUri = Uri.withAppendedPath(authorityUri,
				"competition");

		public static final void createTable(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE if NOT EXISTS competition ("
							+ Competition._ID + " INTEGER PRIMARY KEY, "
							+ "competition_id INTEGER DEFAULT 0, "
							+ "competition_user_id INTEGER DEFAULT 0, "
							+ "competition_reply_id INTEGER DEFAULT 0, "
							+ "competition_user_name TEXT, "
							+ "competition_user_side TEXT, "
							+ "competition_user_head TEXT, "
							+ "competition_user_sex TEXT, "
							+ "title TEXT, "
							+ "like_num TEXT, "
							+ "liked TEXT, "
							+ "dislike_num TEXT, "
							+ "reply_num TEXT, "
							+ "content TEXT, "
							+ "user_id1 INTEGER DEFAULT 0, "
							+ "user_id2 INTEGER DEFAULT 0, "
							+ "user_id3 INTEGER DEFAULT 0, "
							+ "user_name1 TEXT, "
							+ "user_name2 TEXT, "
							+ "user_name3 TEXT, "
							+ "user_side1 TEXT, "
							+ "user_side2 TEXT, "
							+ "user_side3 TEXT, "
							+ "user_reply_id1 TEXT, "
							+ "user_reply_id2 TEXT, "
							+ "user_reply_id3 TEXT, "
							+ "user_reply_name1 TEXT, "
							+ "user_reply_name2 TEXT, "
							+ "user_reply_name3 TEXT, "
							+ "user_reply_side1 TEXT, "
							+ "user_reply_side2 TEXT, "
							+ "user_reply_side3 TEXT, "
							+ "user_reply_content1 TEXT, "
							+ "user_reply_content2 TEXT, "
							+ "user_reply_content3 TEXT, "
							+ "user_reply_time1 TEXT, "
							+ "user_reply_time2 TEXT, "
							+ "user_reply_time3 TEXT, "
							+ "type TEXT, "
							+ "category_id INTEGER DEFAULT 1, "
							+ "created_at TEXT"
							+ ")"
			);
		}
	}

	/**
	 * A reduced competition row whose defaults match the competition table: ids 0 and category_id
	 * 1.
	 */
	public static final class CompetitionApply implements BaseColumns {
		public static final Uri contentUri = Uri.withAppendedPath(authorityUri,
				"competition_apply");

		public static final void createTable(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE if NOT EXISTS competition_apply ("
							+ CompetitionApply._ID + " INTEGER PRIMARY KEY, "
							+ "competition_id INTEGER DEFAULT 0, "
							+ "competition_user_id INTEGER DEFAULT 0, "
							+ "title TEXT, "
							+ "content TEXT, "
							+ "type TEXT, "
							+ "category_id INTEGER DEFAULT 1, "
							+ "created_at TEXT"
							+ ")"
			);
		}
	}

	/**
	 * The column SEX is upper case, but SQLite names ignore case, so queries may write it as sex.
	 */
	public static final class BannerArgument implements BaseColumns {
		public static final Uri contentUri = Uri.withAppendedPath(authorityUri,
				"banner_argument");
		public static final Uri CONTENT_URI = contentUri;

		public static final void createTable(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE if NOT EXISTS banner_argument ("
							+ BannerArgument._ID + " INTEGER PRIMARY KEY, "
							+ "argument_id INTEGER DEFAULT 0, "
							+ "reply_id INTEGER DEFAULT 0, "
							+ "user_id INTEGER DEFAULT 0, "
							+ "name TEXT, "
							+ "SEX TEXT, "
							+ "icon TEXT, "
							+ "like_number TEXT, "
							+ "content TEXT, "
							+ "like_state INTEGER DEFAULT 0, "
							+ "created_at TEXT"
							+ ")"
			);
		}
	}

	/**
	 * like_percent is TEXT, so '9.5' sorts after '10.0' as a string; like_state defaults to 0.
	 */
	public static final class WorldCupPlayer implements BaseColumns {
		public static final Uri contentUri = Uri.withAppendedPath(authorityUri,
				"world_cup_player");
		public static final Uri CONTENT_URI = contentUri;

		public static final void createTable(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE if NOT EXISTS world_cup_player ("
							+ WorldCupPlayer._ID + " INTEGER PRIMARY KEY, "
							+ "play_id INTEGER DEFAULT 0, "
							+ "name TEXT, "
							+ "icon TEXT, "
							+ "age TEXT, "
							+ "team TEXT, "
							+ "like_percent TEXT, "
							+ "like_state INTEGER DEFAULT 0, "
							+ "country TEXT, "
							+ "created_at TEXT"
							+ ")"
			);
		}
	}

	/**
	 * user_id and master_id are INTEGER here while most tables keep user_id as TEXT; an integer 5
	 * here and the text '5' elsewhere still compare equal in a join, because SQLite applies
	 * numeric affinity to the text side.
	 */
	public static final class Draft implements BaseColumns {
		public static final Uri contentUri = Uri.withAppendedPath(authorityUri, "draft");

		public static final void createTable(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE if NOT EXISTS draft ("
							+ Draft._ID + " INTEGER PRIMARY KEY, "
							+ "draft_id INTEGER DEFAULT 0, "
							+ "user_id INTEGER DEFAULT 0, "
							+ "master_id INTEGER DEFAULT 0, "
							+ "type INTEGER DEFAULT 0, "
							+ "title TEXT, "
							+ "content TEXT, "
							+ "url TEXT, "
							+ "category_id INTEGER DEFAULT 1, "
							+ "created_at TEXT"
							+ ")"
			);
		}
	}

	/**
	 * answer_list is one TEXT cell per row, and required is TEXT rather than an integer flag.
	 */
	public static final class TestReportList implements BaseColumns {
		public static final Uri contentUri = Uri.withAppendedPath(authorityUri, "test_report_list");

		public static final void createTable(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE if NOT EXISTS test_report_list ("
							+ TestReportList._ID + " INTEGER PRIMARY KEY, "
							+ "test_report_id INTEGER DEFAULT 0, "
							+ "type INTEGER DEFAULT 0, "
							+ "title TEXT, "
							+ "tip TEXT, "
							+ "required TEXT, "
							+ "answer_list TEXT, "
							+ "user_id TEXT"
							+ ")"
			);
		}
	}

	/**
	 * Counters such as view_number and like_number are TEXT while vote_num is INTEGER, so only
	 * vote_num orders numerically.
	 */
	public static final class ForumList implements BaseColumns {
		public static final Uri contentUri = Uri.withAppendedPath(authorityUri, "forum_list");
		public static final Uri CONTENT_URI = contentUri;

		public static final void createTable(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE if NOT EXISTS forum_list ("
							+ ForumList._ID + " INTEGER PRIMARY KEY, "
							+ "forum_id INTEGER DEFAULT 0, "
							+ "type INTEGER DEFAULT 0, "
							+ "title TEXT, "
							+ "web_url TEXT, "
							+ "url TEXT, "
							+ "view_number TEXT, "
							+ "content TEXT, "
							+ "share_num TEXT, "
							+ "updated_at TEXT, "
							+ "reply_number TEXT, "
							+ "like_number TEXT, "
							+ "label TEXT, "
							+ "category_id INTEGER DEFAULT 1, "
							+ "vote_num INTEGER DEFAULT 0, "
							+ "created_at TEXT"
							+ ")"
			);
		}
	}

	/**
	 * apply_status is TEXT while the three ids are INTEGER defaulting to 0.
	 */
	public static final class Apply implements BaseColumns {
		public static final Uri contentUri = Uri.withAppendedPath(authorityUri, "apply");

		public static final void createTable(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE if NOT EXISTS apply ("
							+ Apply._ID + " INTEGER PRIMARY KEY, "
							+ "apply_id INTEGER DEFAULT 0, "
							+ "product_id INTEGER DEFAULT 0, "
							+ "user_id INTEGER DEFAULT 0, "
							+ "product_name TEXT, "
							+ "product_pic TEXT, "
							+ "product_url TEXT, "
							+ "apply_status TEXT, "
							+ "other TEXT, "
							+ "created_at TEXT"
							+ ")"
			);
		}
	}

	/**
	 * sort and item_point are TEXT, so ORDER BY sort is a string order unless the query casts it,
	 * e.g. CAST(sort AS INTEGER).
	 */
	public static final class ShopItem implements BaseColumns {
		public static final Uri contentUri = Uri.withAppendedPath(authorityUri, "shopitem");

		public static final void createTable(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE if NOT EXISTS shopitem ("
							+ ShopItem._ID + " INTEGER PRIMARY KEY, "
							+ "item_id TEXT, "
							+ "sort TEXT, "
							+ "item_name TEXT, "
							+ "item_surplus TEXT, "
							+ "item_description TEXT, "
							+ "item_selection TEXT, "
							+ "item_pic TEXT, "
							+ "type TEXT, "
							+ "item_point TEXT"
							+ ")"
			);
		}
	}

	/**
	 * current_times and max_times are integers defaulting to 0, so comparing them is numeric.
	 */
	public static final class PointMission implements BaseColumns {
		public static final Uri contentUri = Uri.withAppendedPath(authorityUri,
				"point_mission");

		public static final void createTable(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE if NOT EXISTS point_mission ("
							+ PointMission._ID + " INTEGER PRIMARY KEY, "
							+ "id INTEGER DEFAULT 0, "
							+ "current_times INTEGER DEFAULT 0, "
							+ "max_times INTEGER DEFAULT 0, "
							+ "status INTEGER DEFAULT 0, "
							+ "name TEXT, "
							+ "points INTEGER DEFAULT 0, "
							+ "type INTEGER DEFAULT 0"
							+ ")"
			);
			// Catches only android.database.SQLException, which is what execSQL throws when the
			// index already exists or ids already repeat, so a repeat call behaves as with the
			// broader catches elsewhere. Since id defaults to 0, the index allows only one row
			// inserted without an id.
			try {
				db.execSQL("CREATE UNIQUE INDEX Mission_id ON point_mission (id)");
			} catch (SQLException throwable) {
			}
		}
	}

}
