/*
 * Collects sign-up details for an event: a typed name plus a city and store picked from dialogs.
 * On create, requestInitInfo asks the server for the customer's existing info, and an
 * EventJoinResponseListener handles the answer. Next validates the name and store, then starts
 * EventJoin3Activity for result with the apply flag and the collected fields. City and store
 * choices come back through EventJoinChooseListener and EventJoinDistrictListener, which hold this
 * activity. When EventJoin3Activity returns 10086 as both request and result code, this activity
 * finishes too.
 */
package com.valrara.thin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valrara.thin.R;
import com.valrara.thin.action.UserManager;
import com.valrara.thin.net.RequestHelper;
import com.valrara.thin.net.callback.JsonCallback;
import com.valrara.thin.util.DialogUtils;
import com.valrara.thin.util.ToastUtil;
import com.valrara.thin.widget.ChooseCityDialog;
import com.valrara.thin.widget.ChooseDataDialog;
import com.valrara.thin.widget.ChooseStoreDialog;

import java.util.HashMap;
import java.util.Map;

public class EventJoinActivity extends BaseActivity {

    EditText nameInput;
    TextView phoneView,cityView,storeView;

    /**
     * Only name is assigned in this class; the others are package-visible and are written by code
     * outside it.
     */
    String name, cityId, cityName,defaultStoreId,defaultStoreName,storeId,phone;

    @Override
    public int getLayoutId() {
        return R.layout.activity_event_join_layout;
    }

    @Override
    public String getTitleText() {
        return "活动报名";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both codes must be 10086 to finish; any other result leaves the form open.
        if(10086 == requestCode && 10086 == resultCode){
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setLeftImage(R.drawable.icon_back);

        findViewById(R.id.btn_next).setOnClickListener(this);
        findViewById(R.id.rl_city).setOnClickListener(this);
        findViewById(R.id.rl_store).setOnClickListener(this);

        nameInput = findViewById(R.id.et_name);
        phoneView = findViewById(R.id.et_phone);
        cityView = findViewById(R.id.tv_city);
        storeView = findViewById(R.id.tv_store);

        requestInitInfo();
    }

    private boolean validateInput() {

        // The trimmed name is kept in the field for the intent, and input made only of whitespace
        // counts as empty.
        name = nameInput.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtil.show(this, "请输入名称");
            return false;
        }

        // Only the store is checked; a city is implied because the store dialog cannot be opened
        // without one.
        if (TextUtils.isEmpty(storeId)) {
            ToastUtil.show(this, "请选择门店");
            return false;
        }

        return true;
    }

    /**
     * Field initialisers run before onCreate, so this callback already exists when onCreate calls
     * requestInitInfo.
     */
    private JsonCallback joinCallback = new EventJoinResponseListener(this);

    private void requestInitInfo() {
        Map<String,String> params = new HashMap<>();
        params.put("token", UserManager.getToken());

        // Sends only the user's token.
        RequestHelper.requestJson(this, "https://api.example/thin/api/v1/activity/init_customer_info", params, joinCallback, false);
    }

    @Override
    protected void onOtherClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                if (validateInput()) {

                    // Request code 10086 pairs with the check in onActivityResult; phone is passed
                    // as it stands and is null if nothing has set it.
                    startActivityForResult(new Intent(this, EventJoin3Activity.class)
                            .putExtra("apply",true)
                            .putExtra("name",name)
                            .putExtra("phone",phone)
                            .putExtra("storeId",storeId),10086);
                }
                break;
            case R.id.rl_city:
                ChooseCityDialog dialog = new ChooseCityDialog(this, cityListener);
                dialog.show();
                break;
            case R.id.rl_store:
                // The store dialog is built from both the city id and the city name; if either is
                // empty, a notice dialog is shown and the click ends there.
                if(TextUtils.isEmpty(cityId) || TextUtils.isEmpty(cityName)){
                    DialogUtils.showConfirmDialog(this, null, "请先选择城市", "确定", null,new EventJoinDismissListener(this));
                    return;
                }

                ChooseStoreDialog storeDialog = new ChooseStoreDialog(this,storeListener,cityId,cityName);
                // The default store fields may still be null if nothing has set them.
                storeDialog.setDefaultStore(defaultStoreId,defaultStoreName);
                storeDialog.show();
                break;

            default:
                break;
        }
    }

    /**
     * Built during construction with this activity, so both listeners exist before any click.
     */
    private ChooseDataDialog.OnClickListener cityListener = new EventJoinChooseListener(this);
    private ChooseDataDialog.OnClickListener storeListener = new EventJoinDistrictListener(this);

}
