/*
 * Shows the points notice screen: onCreate requests system messages of type 1, and the reply goes
 * to a ContentResponseHandler built with this activity.
 */
package com.valrara.thin.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valrara.thin.R;
import com.valrara.thin.net.RequestHelper;
import com.valrara.thin.net.callback.JsonCallback;
import com.valrara.thin.util.Logger;

import java.util.HashMap;

public class SystemMessageActivity extends BaseActivity {

    TextView messageTextView;
    /**
     * Created during field initialisation, so it already exists when onCreate calls loadMessages.
     */
    JsonCallback responseCallback = new ContentResponseHandler(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadMessages();
        messageTextView = (TextView) findViewById(R.id.tv);
        setLeftImage(R.drawable.icon_back);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_system_message;
    }

    @Override
    public String getTitleText() {
        return "积分告知";
    }

    @Override
    protected void onOtherClick(View view) {

    }

    public void loadMessages() {
        Logger.log("dev-state", "onResume");
        HashMap<String, String> params = new HashMap<String, String>();
        // type "1" is the only parameter sent with this request.
        params.put("type", "1");
        RequestHelper.requestJson(this, "http://api.slimhealth.example/thin/api/v1/system/system_message", params, this.responseCallback, false);
    }
}
