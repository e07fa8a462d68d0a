/*
 * Runs three Robolectric checks of app-wide plumbing. The first checks that the PrefsHelper write
 * and read variants share one key space, including a key written to the default SharedPreferences
 * by a preference screen. The second checks that RequestHelper reports an HTTP refusal, a non-JSON
 * body and an unreachable server through JsonCallback.onFail. The third checks that each
 * ThinContract table's row URI reaches that table in the content provider. The request test points
 * the thin.server system property at a closed port and restores it in finally, so later tests keep
 * the server's base URL.
 */
package com.valrara.thin.foundation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.valrara.thin.TestSupport;
import com.valrara.thin.config.PrefsHelper;
import com.valrara.thin.net.RequestHelper;
import com.valrara.thin.net.callback.JsonCallback;
import com.valrara.thin.provider.ThinContract;

import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FoundationRulesTest {

    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    @Test
    public void aKeyWrittenByOnePrefsVariantIsReadByAnother() {
        Context app = RuntimeEnvironment.getApplication();
        // Each write is read back at once through a getter, so the assertion fails if the writing
        // variant and the reading variant use different stores.
        PrefsHelper.saveString(app, "prefs_account", "13900000001");
        assertEquals("13900000001", PrefsHelper.getString(app, "prefs_account", null));
        PrefsHelper.putString(app, "prefs_uid", "1001");
        assertEquals("1001", PrefsHelper.getString(app, "prefs_uid", null));
        PrefsHelper.setBoolean(app, "prefs_default_log", true);
        assertTrue(PrefsHelper.getBoolean(app, "prefs_default_log", false));
        PrefsHelper.putInt(app, "prefs_count", 7);
        assertEquals(7, PrefsHelper.getInt(app, "prefs_count", 0));
        // A PreferenceScreen (the tracing switch) writes the default store.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_enable_tracing", true).commit();
        // commit() writes synchronously, so this read passes only if PrefsHelper reads the same
        // default store that the line above wrote.
        assertTrue(PrefsHelper.getBoolean(app, "pref_enable_tracing", false));
        // Logging out drops what saveLogin wrote under the login keys, and keeps the account.
        PrefsHelper.saveLogin(app, "13900000002", "1002");
        // After logout the account key still reads back what saveLogin stored, while the uid key
        // falls back to the null default that was passed in.
        PrefsHelper.logout(app, false);
        assertEquals("13900000002", PrefsHelper.getString(app, "prefs_account", null));
        assertNull(PrefsHelper.getString(app, "prefs_uid", null));
    }

    @Test
    public void aFailedRequestReachesOnFailWithAMessage() throws Exception {
        // The base URL is kept so that the finally block can restore thin.server after the
        // dead-port case.
        String base = TestSupport.server().baseUrl();
        Map<String, String> params = new HashMap<>();
        // The same params go to all three requests; only the URL and the toast flag differ from
        // case to case.
        params.put("token", "expired");
        // Refused (HTTP 401 with the envelope): its message, also as a toast when asked.
        assertEquals("登录已失效，请重新登录",
                fail("https://api.example/thin/api/v1/user/query_user_info.json", params, true));
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        // A reply that is no JSON.
        assertEquals("数据解析错误", fail("https://api.example/static/banner.png", params, false));
        // Nothing listens at the server's address.
        int closed;
        // Binding port 0 lets the OS pick a free port, and closing the socket at the end of the
        // try block leaves that port with no listener, so connecting to it is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        // The property stays set in this JVM until finally resets it, so a failing assertion here
        // cannot leave other tests pointing at the dead port.
        System.setProperty("thin.server", "http://127.0.0.1:" + closed);
        try {
            assertEquals("网络连接失败", fail("https://api.example/thin/api/v1/user/login.json", params, false));
        } finally {
            System.setProperty("thin.server", base);
        }
    }

    /** Each row URI from draft on (its matcher codes once slipped by one) reaches its own table. */
    @Test
    public void rowUrisReachTheirOwnTables() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Fourteen content URIs, and each goes through the same cycle: insert, whole-table query,
        // single-row query, delete.
        Uri[] tables = {ThinContract.ForumList.contentUri, ThinContract.Draft.contentUri, ThinContract.RewordPoint.contentUri,
                ThinContract.Question.contentUri, ThinContract.Report.contentUri, ThinContract.UserApply.contentUri,
                ThinContract.LocalException.contentUri, ThinContract.Competition.contentUri, ThinContract.CompetitionApply.contentUri,
                ThinContract.TestReportList.contentUri, ThinContract.Apply.contentUri, ThinContract.WorldCupPlayer.contentUri,
                ThinContract.BannerArgument.contentUri, ThinContract.MissionActivity2.contentUri};
        for (Uri table : tables) {
            // Even empty ContentValues must yield a row URI; a null return fails with the table
            // URI as the message.
            Uri row = resolver.insert(table, new ContentValues());
            assertNotNull(table.toString(), row);
            String[] columns;
            try (Cursor all = resolver.query(table, null, null, null, null)) {
                // The whole-table column names are the reference. A row URI routed to some other
                // table would return that table's columns, and the array check below would fail.
                columns = all.getColumnNames();
            }
            try (Cursor one = resolver.query(row, null, null, null, null)) {
                assertNotNull(row.toString(), one);
                assertEquals(row.toString(), 1, one.getCount());
                assertArrayEquals(row.toString(), columns, one.getColumnNames());
            }
            // Deleting through the row URI must remove exactly one row, and afterwards the table
            // must have no rows at all. The check therefore also relies on the table holding
            // nothing but the row just inserted.
            assertEquals(row.toString(), 1, resolver.delete(row, null, null));
            try (Cursor all = resolver.query(table, null, null, null, null)) {
                assertFalse(row.toString(), all.moveToFirst());
            }
        }
    }

    /** Sends a request that must fail; answers the message that reached onFail. */
    private static String fail(String url, Map<String, String> params, boolean toast) {
        // A one-element array lets the anonymous callback hand a value back, since a captured
        // local must be effectively final.
        String[] message = new String[1];
        RequestHelper.requestJsonWithToast(RuntimeEnvironment.getApplication(), url, params, new JsonCallback() {
            @Override
            public void onResponse(JSONObject response, Map<String, String> p) {
                // A success is recorded too, with a prefix. A request that succeeds unexpectedly
                // then ends the wait and fails the caller's assertEquals, rather than hanging.
                message[0] = "onResponse " + response;
            }

            @Override
            public void onFail(String error) {
                message[0] = error;
            }
        }, false, toast);
        // Blocks until one of the two callbacks has set the message.
        TestSupport.await(() -> message[0] != null);
        return message[0];
    }
}
