/*
 * Reuses the item-detail layout for an item priced in money. The unit label is set to 元, and the
 * action button is relabelled as a contact button. onCreate queries the item, with the reply going
 * to ItemSpeDetailResponseHandler, and button clicks go to ItemSpeDetailClickListener. queryKefuId
 * fetches a staff id through StaffIdCallback, which stores it in preferences and in staffId.
 */
package com.valrara.thin.activity;

import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrara.thin.R;
import com.valrara.thin.ThinApp;
import com.valrara.thin.net.RequestHelper;
import com.valrara.thin.net.callback.JsonCallback;
import com.valrara.thin.util.image.ImageLoader;

import java.util.HashMap;
import java.util.Map;

/**
* 对于非积分商品,直接联系客服
*/
public class ItemSpeDetailActivity extends BaseActivity {

    protected JsonCallback queryItemCallback;

    ImageLoader imageLoader;

    int requiredPoints = -1;

    int itemId = -1;

    ImageView itemImage;

    TextView nameView;

    private TextView pointTagView;

    private Button contactButton;

    TextView pointView;

    TextView descriptionView;

    private String point;

    int screenWidth;

    int userPoints = 0;

    /**
     * Null until StaffIdCallback receives a non-empty id.
     */
    String staffId;

    @Override
    public String getTitleText() {
        return "商品详情";
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_item_detail_layout;
    }

    public ItemSpeDetailActivity() {
        // The callback is created in the constructor, so it exists before onCreate calls
        // queryItem.
        queryItemCallback = new ItemSpeDetailResponseHandler(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLeftImage(R.drawable.icon_back);
        itemId = getIntent().getIntExtra("itemID", -1);
        point = getIntent().getStringExtra("point");
        itemImage = (ImageView) findViewById(R.id.iv_image);
        nameView = (TextView) findViewById(R.id.tv_name);
        pointTagView = (TextView) findViewById(R.id.tv_point_tag);
        pointTagView.setText("元");
        pointView = (TextView) findViewById(R.id.tv_point);
        descriptionView = (TextView) findViewById(R.id.tv_description);
        contactButton = (Button) findViewById(R.id.btn_change);
        contactButton.setText("联系客服");
        imageLoader = new ImageLoader(this);
        imageLoader.setCache(((ThinApp) getApplicationContext()).getCache());
        imageLoader.setCacheEnabled(false);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        queryItem();
        contactButton.setOnClickListener(new ItemSpeDetailClickListener(this));
    }

    private void queryItem() {
        Map<String, String> params = new HashMap<>();
        params.put("item_id", String.valueOf(itemId));
        RequestHelper.requestJson(this, "http://server.example/thin/api/v1/shop/query_item.json", params,
                queryItemCallback, false);
    }

    /**
     * Sends an empty parameter map. The reply goes to StaffIdCallback, which fills staffId.
     */
    final void queryKefuId() {
        Map<String, String> params = new HashMap<>();
        RequestHelper.requestJson(this, "http://server.example/thin/api/v1/user/im/query_kefu_id.json", params,
                new StaffIdCallback(this), true);
    }
}
