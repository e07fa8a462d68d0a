/*
 * Shows the official WeChat account page with an open-WeChat button on the right of the title bar.
 * Tapping it copies a fixed account name to the clipboard and launches the WeChat app by its
 * package name, so the name can be pasted there. If WeChat is not installed, a toast says so
 * instead.
 */
package com.valrara.thin.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;

import com.valrara.thin.R;
import com.valrara.thin.util.CommonUtils;
import com.valrara.thin.util.ToastUtil;

public class WeChatActivity extends BaseActivity {
    @Override
    protected void onRightClick(View v) {
        if (CommonUtils.isWeChatInstalled(this)) {
            try {
                ClipboardManager clipboard =
                        (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText("example_account");
                Intent intent = getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
                startActivity(intent);
            } catch (Exception e) {
                // Any failure while copying or launching is only printed, and the screen stays
                // open.
                e.printStackTrace();
            }

        } else {
            ToastUtil.showToast(this, "亲！还没有安装微信哦！");
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLeftImage(R.drawable.icon_back);
        setRightText("打开微信");
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_wechat_layout;
    }

    @Override
    public String getTitleText() {
        return "官方微信";
    }
}
