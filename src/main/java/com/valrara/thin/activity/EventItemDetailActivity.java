/*
 * Shows one coupon item built from intent extras: name, point price, picture and, for a coupon the
 * user already owns, its code. In the owned mode the exchange section and button are hidden and
 * the code section is shown. Otherwise the exchange button opens a confirm dialog whose listener
 * is an EventExchangeClickListener bound to this activity. The button is disabled with a notice
 * when the price exceeds the user's points. responseCallback is an EventExchangeResponseListener
 * bound to this activity.
 */
package com.valrara.thin.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrara.thin.R;
import com.valrara.thin.ThinApp;
import com.valrara.thin.config.PathConfig;
import com.valrara.thin.net.callback.JsonCallback;
import com.valrara.thin.util.CommonUtils;
import com.valrara.thin.util.DialogUtils;
import com.valrara.thin.util.image.ImageLoader;

public class EventItemDetailActivity extends BaseActivity {

    private ImageView image;
    private TextView nameView;
    private TextView priceView,codeView;
    private Button changeButton;

    private ImageLoader imageLoader;

    private int screenWidth;

    private String itemName,couponCode;
    private int points;
    private int myPoints;
    private String picUrl;
    /**
     * Package-visible, unlike the other fields, so other classes in this package can read the item
     * id.
     */
    int itemId;

    private RelativeLayout eventLayout,myLayout;

    @Override
    public int getLayoutId() {
        return R.layout.activity_event_item_detail_layout;
    }

    @Override
    public String getTitleText() {
        // The my_coupon extra chooses between two titles; onCreate reads the same flag to pick the
        // layout mode.
        return getIntent().getBooleanExtra("my_coupon",false) ? "我的代金券" : "兑换代金券";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setLeftImage(R.drawable.icon_back);

        boolean isMyCoupn = getIntent().getBooleanExtra("my_coupon",false);
        itemName = getIntent().getStringExtra("name");
        couponCode = getIntent().getStringExtra("code");
        picUrl = getIntent().getStringExtra("pic");
        points = getIntent().getIntExtra("point", 0);
        // my_point arrives as a string and is converted by CommonUtils.toInt, while point arrives
        // as an int that defaults to 0.
        myPoints = CommonUtils.toInt(getIntent().getStringExtra("my_point"));
        itemId = getIntent().getIntExtra("itemID", 0);

        image = findViewById(R.id.iv_image);
        nameView = findViewById(R.id.tv_name);
        priceView = findViewById(R.id.tv_price);
        codeView = findViewById(R.id.tv_code);

        imageLoader = new ImageLoader(this);
        // Shares the application's image cache, which requires the application context to be a
        // ThinApp.
        imageLoader.setImageCache(((ThinApp)getApplicationContext()).getCache());
        imageLoader.setImageFadeIn(false);

        screenWidth = getResources().getDisplayMetrics().widthPixels;
        image.setImageResource(R.drawable.default_rectangle);
        // The literal string "null" is treated like an empty URL, so the placeholder image stays.
        if(!TextUtils.isEmpty(picUrl) && !picUrl.equals("null")){
            String cacheFile = PathConfig.picDir + CommonUtils.getFileName(picUrl);
            // Requests the image at full screen width and half that height, e.g. 1080 by 540 on a
            // 1080-pixel-wide screen; the cache file name is derived from the URL and placed under
            // picDir.
            imageLoader.loadImage(picUrl, image, screenWidth, screenWidth/2, cacheFile, 0);
        }

        nameView.setText(itemName);

        priceView.setText(String.valueOf(points));
        changeButton = findViewById(R.id.btn_change);

        eventLayout = findViewById(R.id.rl_event);
        myLayout = findViewById(R.id.rl_my);

        changeButton = findViewById(R.id.btn_change);
        if(isMyCoupn){
            eventLayout.setVisibility(View.GONE);
            changeButton.setVisibility(View.GONE);
            myLayout.setVisibility(View.VISIBLE);

            codeView.setText(couponCode);
        }else{
            myLayout.setVisibility(View.GONE);
            eventLayout.setVisibility(View.VISIBLE);
            changeButton.setVisibility(View.VISIBLE);
        }

        // The listener is attached even when the button is hidden.
        changeButton.setOnClickListener(this);

        // Checked in both modes; equal values count as enough, so a 100-point item with 100 points
        // keeps the button enabled.
        if(points > myPoints){
            changeButton.setEnabled(false);
            changeButton.setText("积分不足");
        }else{
            changeButton.setEnabled(true);
            changeButton.setText("马上兑换");
        }
    }

    @Override
    protected void onOtherClick(View v) {

        switch (v.getId()) {
            case R.id.btn_change:
                DialogUtils.showConfirmDialog(EventItemDetailActivity.this, null, "是否确认兑换？", "取消", "确定",new EventExchangeClickListener(this));
                break;

            default:
                break;
        }
    }

    /**
     * Created during construction with this instance, before onCreate runs.
     */
    JsonCallback responseCallback = new EventExchangeResponseListener(this);

}
