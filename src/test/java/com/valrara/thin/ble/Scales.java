/*
 * Shared steps for the scale tests. userOnHome registers an account with a fixed profile, logs in,
 * opens MainActivity and reports it as the top task. storedWeights reads back what the app saved
 * through its content provider.
 */
package com.valrara.thin.ble;

import android.content.Intent;
import android.database.Cursor;

import com.valrara.thin.TestSupport;
import com.valrara.thin.activity.MainActivity;
import com.valrara.thin.provider.ThinContract;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

/** The user who weighs: an account with a profile (born 1 May 1990, 172 cm, male), logged in on the home tab. */
final class Scales {
    private Scales() {
    }

    static MainActivity userOnHome(String phone) {
        Calendar born = Calendar.getInstance();
        // Only the date is set, so the time of day stays the current one; the server receives the
        // moment as epoch milliseconds.
        born.set(1990, Calendar.MAY, 1);
        // The nickname takes the number's digits from index 7 on: 13900000901 gives u0901.
        TestSupport.post("user/register", "phone", phone, "password", TestSupport.md5("secret1"), "nickname", "u" + phone.substring(7),
                "birthday", String.valueOf(born.getTimeInMillis()), "height", "172", "sex", "1");
        Intent main = TestSupport.login(TestSupport.startForLogin(), phone, "secret1");
        MainActivity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // Reporting the home screen as the top task lets code that checks getRunningTasks treat
        // the app as in front.
        Host.onTop(home);
        return home;
    }

    /** The weights stored on the phone, newest first: "weight/fat" each. */
    static String storedWeights() {
        StringBuilder out = new StringBuilder();
        // Try-with-resources closes the cursor; a null cursor leaves the result empty.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(ThinContract.Weight.contentUri,
                new String[]{"weight", "fat"}, null, null, "create_time DESC")) {
            while (c != null && c.moveToNext()) out.append(c.getFloat(0)).append('/').append(c.getFloat(1)).append(' ');
        }
        // Trimming drops the trailing space, so one row reads "70.3/22.5" and an empty table reads
        // "".
        return out.toString().trim();
    }
}
