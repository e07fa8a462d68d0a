/*
 * Tests two settings screens. The version check opens Settings from the Me tab's right action and
 * clicks the check-version preference. The seeded release gives an update dialog with both
 * versions and the notes, a release equal to 3.0.8 gives a toast and no dialog, and 3.0.10 gives a
 * dialog again. The seeded version is restored in a finally block, so other tests see it
 * unchanged. The tracing test toggles a checkbox on DiagnosisActivity twice and checks that
 * PathConfig.enabled follows it.
 */
package com.valrara.thin.care;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.CheckBoxPreference;

import com.valrara.thin.R;
import com.valrara.thin.TestSupport;
import com.valrara.thin.activity.DiagnosisActivity;
import com.valrara.thin.activity.MainActivity;
import com.valrara.thin.activity.SettingsActivity;
import com.valrara.thin.config.PathConfig;
import com.valrara.thin.fragment.MyFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    private static SettingsActivity openSettings(String phone) {
        MainActivity main = TestSupport.loginToHome(phone, "secret");
        main.findViewById(R.id.indicator_four).performClick();
        TestSupport.await(() -> true);
        MyFragment my = (MyFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MyFragment).findFirst().get();
        my.getView().findViewById(R.id.action_text_right).performClick();
        // The activity started by the tap is taken from the main activity's shadow and built
        // through setup().
        return Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    @Test
    public void checkForANewerVersionAndForNone() {
        SettingsActivity settings = openSettings("13900001401");
        // Clearing earlier alerts keeps the wait below from seeing an old dialog.
        ShadowAlertDialog.reset();
        Care.clickPreference(settings, "prefs_check_version");
        // Waits until an alert exists and its title is no longer empty.
        TestSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().length() > 0);
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        // The title pairs the app's own version with the release's, here 3.0.8 and 3.1.0.
        assertEquals("发现新版本（3.0.8 -> 3.1.0）", shadowOf(update).getTitle().toString());
        assertTrue(shadowOf(update).getMessage().toString().contains("优化称重体验"));
        update.dismiss();

        @SuppressWarnings("unchecked")
        Map<String, Object> release = (Map<String, Object>) TestSupport.seed().get("release");
        // put returns the version it replaced; the finally block puts that value back.
        Object latest = release.put("version", "3.0.8");
        try {
            // Clearing the shown dialogs means the anyMatch below looks only at dialogs from this
            // check.
            ShadowDialog.reset();
            Care.clickPreference(settings, "prefs_check_version");
            TestSupport.await(() -> "已经是最新版".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(ShadowAlertDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AlertDialog
                    && shadowOf((AlertDialog) d).getTitle().toString().startsWith("发现新版本")));

            // Versions compare part by part: 3.0.10 is newer than 3.0.8.
            release.put("version", "3.0.10");
            ShadowAlertDialog.reset();
            Care.clickPreference(settings, "prefs_check_version");
            TestSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().length() > 0);
            // Compared as whole strings, "3.0.10" would sort before "3.0.8", so only a
            // part-by-part comparison gives this dialog.
            assertEquals("发现新版本（3.0.8 -> 3.0.10）", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        } finally {
            release.put("version", latest);
        }
    }

    @Test
    public void tracingFollowsTheSwitch() {
        DiagnosisActivity diagnosis = Robolectric.buildActivity(DiagnosisActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DiagnosisActivity.class)).setup().get();
        CheckBoxPreference tracing = (CheckBoxPreference) diagnosis.findPreference("pref_enable_tracing");
        // PathConfig.enabled is static, so it is compared against its starting value rather than a
        // fixed one.
        boolean before = PathConfig.enabled;
        assertFalse(tracing.isChecked());
        // Each click has to flip both the checkbox and the flag; the second click has to restore
        // both.
        Care.clickPreference(diagnosis, "pref_enable_tracing");
        TestSupport.await(() -> true);
        assertTrue(tracing.isChecked());
        assertEquals(!before, PathConfig.enabled);
        Care.clickPreference(diagnosis, "pref_enable_tracing");
        TestSupport.await(() -> true);
        assertFalse(tracing.isChecked());
        assertEquals(before, PathConfig.enabled);
    }
}
