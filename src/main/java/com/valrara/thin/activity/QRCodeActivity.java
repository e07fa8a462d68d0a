/*
 * Displays the bundled QR code image. The drawable resource is decoded once and then reused
 * through the app-wide bitmap cache under the key "qr_code_thin".
 */
package com.valrara.thin.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;

import com.valrara.thin.R;
import com.valrara.thin.ThinApp;
import com.valrara.thin.config.PathConfig;
import com.valrara.thin.util.image.BitmapCache;
import com.valrara.thin.util.image.ImageResizer;

/**
 * 注册二维码页面
 */
public class QRCodeActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLeftImage(R.drawable.icon_back);

        BitmapCache bitmapCache = ThinApp.instance.getCache();
        BitmapDrawable bitmapDrawable = bitmapCache.getBitmapFromMemCache("qr_code_thin");
        if (bitmapDrawable == null) {
            // The target size is two thirds of the screen width by one third of its height. Any
            // width of 480 or less becomes 480x800: a 720-wide screen gives 480 and is set to
            // 480x800, while a 1080x1920 screen gives 720x640.
            int screenWidth = PathConfig.screenWidth / 3 * 2;
            int screenHeight = PathConfig.screenHeight / 3;
            if (screenWidth <= 480) {
                screenWidth = 480;
                screenHeight = 800;
            }
            Bitmap qrCodeBitmap = ImageResizer.decodeResource(this.getResources(), R.drawable.qr_code_thin, screenWidth, screenHeight, bitmapCache);
            if (qrCodeBitmap != null) {
                bitmapDrawable = bitmapCache.addBitmapToCache("qr_code_thin", qrCodeBitmap, this.getResources());
            }
        }
        // If decoding fails, the drawable stays null and the ImageView shows no image.
        this.<ImageView>findViewById(R.id.my_qr_code).setImageDrawable(bitmapDrawable);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_register_qr_code_layout;
    }

    @Override
    public String getTitleText() {
        return "建立瘦啦账号";
    }
}
