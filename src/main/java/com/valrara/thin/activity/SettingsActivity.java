/*
 * Preference screen built from preference_settings, with a logout confirmation and a version check
 * wired to item clicks. The diagnosis entry and debug category are removed at creation unless
 * prefs_show_diagnosis is stored as true.
 */
package com.valrara.thin.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.view.View;

import com.valrara.thin.R;
import com.valrara.thin.action.UserManager;
import com.valrara.thin.config.PrefsHelper;
import com.valrara.thin.util.ConfigSync;
import com.valrara.thin.util.DialogUtils;
import com.valrara.thin.widget.EmptyView;

public class SettingsActivity extends BasePreferenceActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //诊断功能
        if (!PrefsHelper.getBoolean(this, "prefs_show_diagnosis", false)) {
            // Reached only when prefs_show_diagnosis, which defaults to false, has not been stored
            // as true.
            PreferenceScreen preferenceScreen = getPreferenceScreen();
            if (null == preferenceScreen) {
                // Returning here also skips hiding the empty view below.
                return;
            }

            Preference diagnosisPreference = findPreference("pref_diagnosis");
            if (null != diagnosisPreference) {
                preferenceScreen.removePreference(diagnosisPreference);
            }

            Preference developCategory = findPreference("pref_debug_category");
            if (null != developCategory) {
                preferenceScreen.removePreference(developCategory);
            }
        }

        EmptyView emptyView = findViewById(R.id.empty_view);
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        if (TextUtils.equals("prefs_quit", preference.getKey())) {
            // Only the positive button logs out: it clears the stored login through PrefsHelper,
            // then the session through UserManager, and closes the screen. Any other choice just
            // dismisses the dialog.
            DialogUtils.showConfirmDialog(this, null, "是否退出登录", "确定", "取消", (dialog, which) -> {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    dialog.dismiss();
                    PrefsHelper.logout(this, false);
                    UserManager.logout(this);
                    finish();
                } else {
                    dialog.dismiss();
                }
            });
        } else if (TextUtils.equals("prefs_check_version", preference.getKey())) {// 检测更新
            ConfigSync.getInstance(this).checkVersion(true);
        }
        // The base handling runs for every click, including the two handled above, after the
        // dialog or the version check has been started.
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    @Override
    public String getActivityTitle() {
        return "设置";
    }

    @Override
    protected int getPreferencesResId() {
        return R.xml.preference_settings;
    }

}
