/*
 * Modal notice that lists each given string as its own line and offers one button whose role
 * depends on a stored first-time flag. The flag is read under
 * "prefs_key_show_sign_message_first_time", defaults to true, labels the button in initValues and
 * is read again in onClick. The first close only dismisses and clears the flag; later closes lead
 * to sign-in or, without a logged-in user, to a login prompt. onCreate must set the layout before
 * initLayoutParams and initValues, since initValues looks up views inside it.
 */
package com.valrara.thin.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrara.thin.R;
import com.valrara.thin.activity.SignInActivity;
import com.valrara.thin.activity.SplashActivity;
import com.valrara.thin.config.PrefsHelper;
import com.valrara.thin.util.CommonUtils;
import com.valrara.thin.util.DialogUtils;

/**
 * @ClassName: SignInNoticeDialog
 * @Description: 登录签到公告弹框
 */
public class SignInNoticeDialog extends Dialog implements View.OnClickListener {

    /**
     * 上下文
     */
    protected Context mContext;
    /**
     * 内容
     */
    private String[] mContentStr;
    /**
     * 签到公告内容布局 (Linearlayout)
     */
    private LinearLayout mContentLayout;
    /**
     * 关闭视图图片 (Button)
     */
    private Button mCloseImage;


    /**
     * content must be non-null and hold non-null strings, since initValues iterates it and trims
     * each entry. Touching outside or pressing back dismisses the dialog.
     */
    public SignInNoticeDialog(Context context, String[] content) {
        super(context, R.style.Dialog);
        mContext = context;
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        mContentStr = content;
    }

    /**
     * @Description: 初始化布局参数
     */
    private void initLayoutParams() {
        Window window = getWindow();
        window.setWindowAnimations(R.style.dialog_animation_top);
        android.view.WindowManager.LayoutParams layoutpParams = window.getAttributes();

        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        layoutpParams.width = dm.widthPixels;
        // Three quarters of the screen height, e.g. 1920 − 1920 / 4 = 1440 px, at full screen
        // width, centred.
        layoutpParams.height = dm.heightPixels - dm.heightPixels / 4;
        layoutpParams.gravity = Gravity.CENTER;
        window.setAttributes(layoutpParams);
    }

    /**
     * @Description: 初始化值
     */
    private void initValues() {
        mContentLayout = (LinearLayout) findViewById(R.id.notice_content_layout);
        mCloseImage = (Button) findViewById(R.id.dialog_notice_close);

        boolean first = PrefsHelper.getBoolean(mContext,
                "prefs_key_show_sign_message_first_time", true);
        // The label is chosen once at creation; onClick re-reads the flag rather than relying on
        // this label.
        mCloseImage.setText(first ? "我知道啦" : "去签到");
        mCloseImage.setOnClickListener(this);

        int paddingTop = CommonUtils.dpToPx(3, mContext.getResources());
        int paddingBottom = CommonUtils.dpToPx(10, mContext.getResources());
        // One TextView per entry, added in array order; an empty array leaves the content area
        // empty.
        for (String s : mContentStr) {
            TextView message = new TextView(mContext);
            message.setText(s.trim());
            message.setTextColor(mContext.getResources().getColor(R.color.button_text_color));
            message.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            message.setPadding(0, paddingTop, 0, paddingBottom);
            mContentLayout.addView(message);
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dialog_notice_close:
                boolean first = PrefsHelper.getBoolean(mContext,
                        "prefs_key_show_sign_message_first_time", true);
                // The flag is cleared only after this first close, so the next dialog built shows
                // "去签到" and takes the sign-in path.
                if (first) {
                    dismiss();
                    PrefsHelper.putBoolean(mContext, "prefs_key_show_sign_message_first_time", false);
                } else {
                    //去签到
                    if (CommonUtils.isLoggedIn()) {
                        // Logged-in users go straight to SignInActivity; the notice is dismissed
                        // first in both branches.
                        dismiss();
                        mContext.startActivity(new Intent(mContext, SignInActivity.class));
                    } else {
                        dismiss();
                        DialogUtils.showConfirmDialog(mContext, null,
                                "登录瘦啦，解锁更多精彩功能", "取消", "去登录", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface paramDialogInterface, int code) {
                                        // Only the positive button code just dismisses; any other
                                        // code starts SplashActivity with login=true and
                                        // kick=false as a new task, clearing the existing task
                                        // first.
                                        if (code == DialogInterface.BUTTON_POSITIVE) {
                                            paramDialogInterface.dismiss();
                                        } else {
                                            Intent intent = new Intent(mContext,
                                                    SplashActivity.class).putExtra("login", true).putExtra("kick", false);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                                                    | Intent.FLAG_ACTIVITY_NEW_TASK);
                                            mContext.startActivity(intent);
                                            paramDialogInterface.dismiss();
                                        }

                                    }
                                });
                    }

                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResource());

        initLayoutParams();
        initValues();
    }

    /**
     * Subclasses can override this to supply another layout, which must still contain
     * notice_content_layout and dialog_notice_close.
     */
    protected int getLayoutResource() {
        return R.layout.dialog_sign_notice_layout;
    }


}
