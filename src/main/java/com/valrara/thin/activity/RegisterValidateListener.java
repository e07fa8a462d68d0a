/*
 * Checks the customer's profile entries on LogPreferenceActivity before quick registration. It
 * finds five MyPreference rows by keys held on the activity and checks them in order: phone,
 * birthday, sex, height and standard weight. It stops at the first problem and shows a toast for
 * it. When all checks pass, it starts QuickRegisterActivity for a result with request code 1,
 * passing the archive id and the five values as extras.
 */
package com.valrara.thin.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.valrara.thin.util.CommonUtils;
import com.valrara.thin.util.ToastUtil;
import com.valrara.thin.widget.MyPreference;

class RegisterValidateListener implements View.OnClickListener {
    final LogPreferenceActivity activity;

    RegisterValidateListener(LogPreferenceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // customerPhone is a static key, while the other four keys are instance fields. If any key
        // is empty, the click does nothing and shows no message.
        if (!TextUtils.isEmpty(LogPreferenceActivity.customerPhone) && !TextUtils.isEmpty(this.activity.birthdayKey) && !TextUtils.isEmpty(this.activity.sexKey) && !TextUtils.isEmpty(this.activity.heightKey) && !TextUtils.isEmpty(this.activity.standardWeightKey)) {
            MyPreference phonePreference = (MyPreference) this.activity.preferenceScreen.findPreference(LogPreferenceActivity.customerPhone);
            MyPreference birthdayPreference = (MyPreference) this.activity.preferenceScreen.findPreference(this.activity.birthdayKey);
            MyPreference sexPreference = (MyPreference) this.activity.preferenceScreen.findPreference(this.activity.sexKey);
            MyPreference heightPreference = (MyPreference) this.activity.preferenceScreen.findPreference(this.activity.heightKey);
            MyPreference weightPreference = (MyPreference) this.activity.preferenceScreen.findPreference(this.activity.standardWeightKey);
            // If any key has no matching preference on the screen, the click also does nothing and
            // shows no message.
            if (phonePreference != null && birthdayPreference != null && sexPreference != null && heightPreference != null && weightPreference != null) {
                String phone = phonePreference.getValue();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtil.showToast(this.activity, "请填写手机号");
                    return;
                }

                // The phone is checked twice, first that it is present and then its format through
                // CommonUtils.isPhoneNumber. Each check has its own toast.
                if (!CommonUtils.isPhoneNumber(phone)) {
                    ToastUtil.showToast(this.activity, "请输入正确的手机号！");
                    return;
                }

                String birthday = birthdayPreference.getValue();
                if (TextUtils.isEmpty(birthday)) {
                    ToastUtil.showToast(this.activity, "请填写生日");
                    return;
                }

                String sex = sexPreference.getValue();
                if (TextUtils.isEmpty(sex)) {
                    ToastUtil.showToast(this.activity, "请填写性别");
                    return;
                }

                String height = heightPreference.getValue();
                if (TextUtils.isEmpty(height)) {
                    ToastUtil.showToast(this.activity, "请填写身高");
                    return;
                }

                String weight = weightPreference.getValue();
                if (TextUtils.isEmpty(weight)) {
                    // An empty standard weight shows a message asking the user to recheck height,
                    // sex and birthday.
                    ToastUtil.showToast(this.activity, "请确认身高，性别，生日是否填写正确");
                    return;
                }

                // The archiveId field is sent under the extra name "logId". Request code 1 marks
                // this launch when the result comes back to the activity.
                this.activity.startActivityForResult((new Intent(this.activity, QuickRegisterActivity.class))
                        .putExtra("logId", this.activity.archiveId).putExtra("phone", phone).putExtra("birthday", birthday)
                        .putExtra("sex", sex).putExtra("height", height).putExtra("standardWeight", weight), 1);
            }
        }

    }
}
