/*
 * Shows one shop item and lets the user exchange points for it. onCreate reads the item id and a
 * point value from the intent, then queries the item, with the reply going to queryItemCallback.
 * The exchange button asks for confirmation and compares the point value with requiredPoints. It
 * then opens a delivery-address dialog prefilled from per-user preferences. A valid address is
 * saved back as the new default and posted to the server, and the reply goes to addressCallback.
 */
package com.valrara.thin.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrara.thin.R;
import com.valrara.thin.ThinApp;
import com.valrara.thin.action.UserManager;
import com.valrara.thin.config.PrefsHelper;
import com.valrara.thin.net.RequestHelper;
import com.valrara.thin.net.callback.JsonCallback;
import com.valrara.thin.util.CommonUtils;
import com.valrara.thin.util.DialogUtils;
import com.valrara.thin.util.ToastUtil;
import com.valrara.thin.util.image.ImageLoader;
import com.valrara.thin.widget.CustomDialog;

import java.util.HashMap;
import java.util.Map;

public class ItemDetailActivity extends BaseActivity {

    protected JsonCallback addressCallback;

    protected JsonCallback exchangeCallback;

    protected JsonCallback queryItemCallback;

    ImageLoader imageLoader;

    /**
     * Starts at -1. The exchange check compares the point extra against this value.
     */
    int requiredPoints = -1;

    /**
     * -1 means no item was passed. The exchange button then ignores taps, and queryItem sends "-1"
     * as the id.
     */
    int itemId = -1;

    ImageView itemImage;

    TextView nameView;

    private Button changeButton;

    TextView pointView;

    TextView descriptionView;

    private String point;

    int screenWidth;

    /**
     * Starts at 0, which keeps the exchange button inactive until the value is raised above zero.
     */
    int userPoints = 0;

    @Override
    public String getTitleText() {
        return "商品详情";
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_item_detail_layout;
    }

    public ItemDetailActivity() {
        // The callbacks are created in the constructor, so they exist before onCreate sends the
        // first request. The address request uses the ExchangeCallback held in addressCallback.
        addressCallback = new ExchangeCallback(this);

        exchangeCallback = new PurchaseResultCallback(this);
        queryItemCallback = new ItemDetailInfoCallback(this);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLeftImage(R.drawable.icon_back);
        itemId = getIntent().getIntExtra("itemID", -1);
        point = getIntent().getStringExtra("point");
        itemImage = (ImageView) findViewById(R.id.iv_image);
        nameView = (TextView) findViewById(R.id.tv_name);
        pointView = (TextView) findViewById(R.id.tv_point);
        descriptionView = (TextView) findViewById(R.id.tv_description);
        changeButton = (Button) findViewById(R.id.btn_change);
        imageLoader = new ImageLoader(this);
        imageLoader.setCache(((ThinApp) getApplicationContext()).getCache());
        imageLoader.setCacheEnabled(false);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        queryItem();
        changeButton.setOnClickListener(v -> {
            // Taps do nothing, with no feedback, unless there is an item id and userPoints is
            // positive.
            if (itemId == -1 || userPoints <= 0) {
                return;
            }
            DialogUtils.showConfirmDialog(ItemDetailActivity.this, "",
                    "亲爱的，您确定要兑换吗？", "确定", "取消", (dialog, which) -> {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            // The exchange continues only when the point extra is non-empty and
                            // strictly greater than requiredPoints. For example, 100 against 100
                            // shows the out-of-points toast instead.
                            if (!TextUtils.isEmpty(point) && CommonUtils.toInt(point) > requiredPoints) {
                                View layout = LayoutInflater.from(this).inflate(
                                        R.layout.dialog_goods_address_layout, null);
                                CustomDialog.Builder builder = new CustomDialog.Builder(this);
                                EditText addressEdit = (EditText) layout.findViewById(R.id.goods_address_edit);
                                // The address field may wrap to at most three lines.
                                addressEdit.setSingleLine(false);
                                addressEdit.setMaxLines(3);
                                EditText contactEdit = (EditText) layout.findViewById(R.id.goods_contact_edit);
                                EditText phoneEdit = (EditText) layout.findViewById(R.id.goods_phone_edit);
                                // Defaults are stored per user: the key is the field name plus the
                                // user id. For example, prefs_default_address with user id 7
                                // becomes prefs_default_address7.
                                String address = PrefsHelper.getString(ThinApp.instance,
                                        "prefs_default_address" + UserManager.getUserId(), "");
                                String name = PrefsHelper.getString(ThinApp.instance,
                                        "prefs_default_name" + UserManager.getUserId(), "");
                                String phone = PrefsHelper.getString(ThinApp.instance,
                                        "prefs_default_phone" + UserManager.getUserId(), "");
                                if (!TextUtils.isEmpty(address)) {
                                    addressEdit.setText(address);
                                }
                                if (!TextUtils.isEmpty(name)) {
                                    contactEdit.setText(name);
                                }
                                if (!TextUtils.isEmpty(phone)) {
                                    phoneEdit.setText(phone);
                                }
                                builder.setContentView(layout)
                                        .setTitle(getResources().getString(R.string.shop_receive_dialog_title))
                                        .setTitleBackGround(R.drawable.dialog_title_bg)
                                        .setOnClickListener((dialog1, which1) -> {
                                            // Checks run in the order address, contact, phone, and
                                            // stop at the first problem with a toast. dismiss is
                                            // called only on success or on cancel.
                                            if (which1 == DialogInterface.BUTTON_POSITIVE) {
                                                String address1 = addressEdit.getText().toString().trim();
                                                String name1 = contactEdit.getText().toString().trim();
                                                String phone1 = phoneEdit.getText().toString().trim();
                                                if (TextUtils.isEmpty(address1)) {
                                                    ToastUtil.showToast(ItemDetailActivity.this, "请填写收货地址");
                                                } else if (TextUtils.isEmpty(name1)) {
                                                    ToastUtil.showToast(ItemDetailActivity.this, "请填写收货人");
                                                } else if (TextUtils.isEmpty(phone1) || !CommonUtils.isPhoneNumber(phone1)) {
                                                    ToastUtil.showToast(ItemDetailActivity.this, "手机号码格式不正确");
                                                } else {
                                                    // The values are saved as defaults before the
                                                    // request is sent, so they prefill the form next
                                                    // time whatever the server answers.
                                                    PrefsHelper.putString(ThinApp.instance,
                                                            "prefs_default_address" + UserManager.getUserId(), address1);
                                                    PrefsHelper.putString(ThinApp.instance,
                                                            "prefs_default_name" + UserManager.getUserId(), name1);
                                                    PrefsHelper.putString(ThinApp.instance,
                                                            "prefs_default_phone" + UserManager.getUserId(), phone1);
                                                    Map<String, String> params = new HashMap<String, String>();
                                                    params.put("token", UserManager.getToken());
                                                    params.put("name", name1);
                                                    params.put("address", address1);
                                                    params.put("phone", phone1);
                                                    RequestHelper.requestJson(ItemDetailActivity.this,
                                                            "https://server.example/thin/api/v1/shop/edit_user_address.json",
                                                            params, addressCallback, false);
                                                    dialog1.dismiss();
                                                }
                                            } else {
                                                dialog1.dismiss();
                                            }
                                        }).setNegativeButton("取消")
                                        .setPositiveButton("确定");
                                builder.create().show();
                                // The confirmation dialog closes only after the address dialog has
                                // been shown.
                                dialog.dismiss();
                            } else {
                                dialog.dismiss();
                                ToastUtil.showToast(ItemDetailActivity.this, R.string.shop_out_of_point);
                            }
                        } else {
                            dialog.dismiss();
                        }
                    });
        });
    }

    /**
     * Looks up the item by its id, which is sent as text. The reply goes to queryItemCallback, an
     * ItemDetailInfoCallback.
     */
    private void queryItem() {
        Map<String, String> params = new HashMap<>();
        params.put("item_id", String.valueOf(itemId));
        RequestHelper.requestJson(this, "http://server.example/thin/api/v1/shop/query_item.json", params,
                queryItemCallback, false);
    }

}
