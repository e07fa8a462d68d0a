/*
 * Shows a full-screen help image with a button that opens a fixed product page in the browser. The
 * decoded image is kept in the app-wide bitmap cache under the key "help_image", so later visits
 * reuse it and do not decode it again. Tapping the image is handled by HelpCloseListener. The
 * button registers the activity itself as its click listener, and onOtherClick reacts to that
 * button's id.
 */
package com.valrara.thin.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.valrara.thin.R;
import com.valrara.thin.ThinApp;
import com.valrara.thin.config.PathConfig;
import com.valrara.thin.util.image.BitmapCache;
import com.valrara.thin.util.image.ImageResizer;

public class HelpActivity extends BaseActivity {
    @Override
    protected void onOtherClick(View v) {
        if (v.getId() == R.id.btn_ok) {
            try {
                Uri uri = Uri.parse(
                        "http://mobile.yangkeduo.com/goods.html?goods_id=51579&ts=1463561815433");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                // finish() follows startActivity, so coming back from the browser does not return
                // to this help screen.
                finish();
            } catch (Exception e) {
                // startActivity throws when no app can handle ACTION_VIEW for the uri. The
                // exception is only printed, and the help screen stays open.
                e.printStackTrace();
            }
        }
    }

    @Override
    public String getTitleText() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_help_layout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BitmapCache cache = ThinApp.instance.getCache();
        BitmapDrawable left = cache.getDrawable("help_image");
        if (left == null) {
            int screenWidth = PathConfig.screenWidth;
            int screenHeight = PathConfig.screenHeight;
            // small screens decode the image at 480x800
            if (screenWidth <= 480) {
                // Wider screens keep their own size as the decode target, for example 1080x1920 on
                // a 1080-wide screen.
                screenWidth = 480;
                screenHeight = 800;
            }
            Bitmap bitmap = ImageResizer.decodeResource(getResources(), R.drawable.help_image,
                    screenWidth, screenHeight, cache);
            if (bitmap == null) {
            } else {
                left = cache.putDrawable("help_image", bitmap, getResources());
            }
        }
        ImageView imageView = (ImageView) findViewById(R.id.help_image);
        // If decoding returned null and nothing was cached, left is still null and the ImageView
        // gets no image.
        imageView.setImageDrawable(left);
        imageView.setOnClickListener(new HelpCloseListener(this));
        findViewById(R.id.btn_ok).setOnClickListener(this);
    }
}
