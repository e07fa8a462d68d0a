/*
 * Collects a name, phone number, age range and address for a trial application for the product
 * whose id comes in the "id" extra, then posts them to the create_apply endpoint. The age is
 * picked in a ChooseDataDialog whose options come from R.array.apply_age. The field is sent as the
 * 1-based position of the shown text in that list. The submitting flag blocks another send from
 * the submit button once a request has gone out. The reply goes to MyApplyResponseHandler, and
 * showSuccessDialog shows the confirmation with its own click and dismiss listeners.
 */
package com.valrara.thin.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrara.thin.R;
import com.valrara.thin.action.UserManager;
import com.valrara.thin.net.RequestHelper;
import com.valrara.thin.net.callback.JsonCallback;
import com.valrara.thin.util.ToastUtil;
import com.valrara.thin.widget.ChooseDataDialog;
import com.valrara.thin.widget.CustomDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyApplyActivity extends BaseActivity {
    TextView ageText;
    /**
     * Created when the field is initialised, holding this activity, and reused for every
     * submission.
     */
    JsonCallback applyCallback = new MyApplyResponseHandler(this);
    private LinearLayout ageLayout;
    private List<String> ageOptions;
    private EditText nameInput;
    private EditText phoneInput;
    private String productId;
    /**
     * Used to preselect an entry when the age dialog opens; "31-40岁" is preselected while it is
     * empty.
     */
    String selectedAge;
    private Button submitButton;
    private EditText addressInput;
    /**
     * Set to true when a request is sent. This class never clears it after the reply, so later
     * clicks are ignored while it stays true.
     */
    boolean submitting = false;

    private void submitApply() {
        String name = this.nameInput.getText().toString().trim();
        String phone = this.phoneInput.getText().toString().trim();
        String age = this.ageText.getText().toString();
        String address = this.addressInput.getText().toString().trim();

        // indexOf returns -1 when the age field does not hold exactly one of the options, and that
        // fails the check below.
        int ageIndex = this.ageOptions.indexOf(age);
        // The phone is checked only for a length of 11 characters, not for digits.
        if (TextUtils.isEmpty(name)
                || TextUtils.isEmpty(phone) || phone.length() != 11
                || ageIndex < 0 || TextUtils.isEmpty(address)) {
            this.submitting = false;
            ToastUtil.showTip(this, "信息填写不完整");
        } else {
            Map<String, String> params = new HashMap();
            // The token is sent only when the user has one; the request goes out without it
            // otherwise.
            if (!TextUtils.isEmpty(UserManager.getToken())) {
                params.put("token", UserManager.getToken());
            }
            params.put("product_id", this.productId);
            params.put("name", name);
            params.put("phone", phone);
            // The third option, at index 2, is sent as "3".
            params.put("age", String.valueOf(ageIndex + 1));
            params.put("address", address);
            // Set before the request so that a second tap while it is running does nothing.
            this.submitting = true;
            RequestHelper.requestJson(this,
                    "https://service.example/thin/api/v1/product/create_apply",
                    params, this.applyCallback, false);
        }
    }

    final void showSuccessDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage("申请成功\n请等待结果公布");
        builder.setPositiveButton("好的");
        builder.setCenter(true);
        builder.setOnClickListener(new MyApplyExitListener(this));
        Dialog dialog = builder.create();
        dialog.setOnDismissListener(new MyApplyDismissListener(this));
        dialog.show();
    }

    public int getLayoutId() {
        return R.layout.activity_apply_layout;
    }

    protected void onOtherClick(View v) {
       switch (v.getId()){
           case R.id.apply_submit_button:
               if (!this.submitting) submitApply();

               break;

           case R.id.img_apply_age:
               ChooseDataDialog dialog = new ChooseDataDialog(this,new MyApplyChooseListener(this));
               // The null argument is passed through unchanged; the third argument picks which
               // entry starts selected.
               dialog.putListData(this.ageOptions, null, TextUtils.isEmpty(this.selectedAge)
                       ? "31-40岁"
                       : this.selectedAge);
               dialog.show();
               break;
       }
    }

    public String getTitleText() {
        return "试用申请";
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLeftImage(R.drawable.icon_back);
        this.productId = getIntent().getStringExtra("id");
        this.nameInput = (EditText) findViewById(R.id.edit_apply_name);
        this.phoneInput = (EditText) findViewById(R.id.edit_apply_phone);
        this.ageText = (TextView) findViewById(R.id.edit_apply_age);
        this.addressInput = (EditText) findViewById(R.id.edit_apply_address);
        this.ageLayout = (LinearLayout) findViewById(R.id.img_apply_age);
        this.submitButton = (Button) findViewById(R.id.apply_submit_button);
        this.ageLayout.setOnClickListener(this);
        this.submitButton.setOnClickListener(this);
        // The array is copied into a list in its original order, because the age sent to the
        // server is derived from each option's position.
        this.ageOptions = new ArrayList();
        for(String s:getResources().getStringArray(R.array.apply_age)){
            this.ageOptions.add(s);
        }
    }
}
