/*
 * A dialog showing a prize background image with a close button and a detail button. onCreate
 * inflates the layout chosen by getLayoutResource, sizes the window and then wires the views. The
 * background is decoded once and kept in the app-wide BitmapCache under "prize_dialog" for later
 * dialogs. Any click dismisses the dialog, and the detail button also notifies the listener.
 */
package com.valrara.thin.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valrara.thin.R;
import com.valrara.thin.ThinApp;
import com.valrara.thin.util.image.BitmapCache;
import com.valrara.thin.util.image.ImageResizer;

public class PrizeDetailDialog extends Dialog implements View.OnClickListener {

    protected OnCheckDetailClickListener mOnCheckDetailClickListener;

    private ImageView mCloseImage;

    private ImageView mDetailButton;

    private ImageView mImageView;

    protected Context mContext;

    /**
     * Called with the dialog after it has already been dismissed.
     */
    public interface OnCheckDetailClickListener {
        public void onClick(DialogInterface dialog);
    }

    public PrizeDetailDialog(Context context, PrizeDetailDialog.OnCheckDetailClickListener onCheckDetailClickListener) {
        super(context, R.style.Dialog);
        this.mContext = context;
        this.setCanceledOnTouchOutside(true);
        this.setCancelable(true);
        this.mOnCheckDetailClickListener = onCheckDetailClickListener;
    }

    /**
     * Full screen width and three quarters of its height; 1080x1920 gives 1080x1440.
     */
    private void initLayoutParams() {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        lp.width = dm.widthPixels;
        lp.height = dm.heightPixels - dm.heightPixels / 4;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
    }

    private void initValues() {
        final DisplayMetrics dm = mContext.getResources().getDisplayMetrics();

        mCloseImage = (ImageView) this.findViewById(R.id.prize_detail_close);
        mCloseImage.setOnClickListener(this);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mCloseImage.getLayoutParams();
        // Integer division first: 1080/7=154, so the close button is 308 px wide.
        params.width = dm.widthPixels / 7 * 2;
        mCloseImage.setLayoutParams(params);

        mDetailButton = (ImageView) this.findViewById(R.id.prize_detail_btn);
        mDetailButton.setOnClickListener(this);
        params = (RelativeLayout.LayoutParams) mDetailButton.getLayoutParams();
        params.width = dm.widthPixels / 2 * 1;
        mDetailButton.setLayoutParams(params);

        mImageView = (ImageView) this.findViewById(R.id.prize_detail_background);

        BitmapCache cache = ThinApp.instance.getCache();

        // Found in the cache, the drawable is reused without decoding again.
        BitmapDrawable db = cache.getDrawable("prize_dialog");
        if (db == null) {
            int maxWidth = dm.widthPixels;
            int maxHeight = dm.heightPixels;
            // 小屏幕时按480x800解码
            if (maxWidth <= 480) {
                maxHeight = 800;
                maxWidth = 480;
            }
            Bitmap bitmap = ImageResizer.decodeResource(mContext.getResources(), R.drawable.prize_detail_background, maxWidth, maxHeight, cache);
            // If decoding fails, db stays null and the image view is cleared.
            if (bitmap != null) {
                db = cache.addBitmap("prize_dialog", bitmap, mContext.getResources());
            }
        }

        mImageView.setImageDrawable(db);


    }

    @Override
    public void onClick(View v) {
        // Runs for every clicked view, so the detail listener always sees a dismissed dialog.
        this.dismiss();
        switch (v.getId()) {
            case R.id.prize_detail_close: {
                this.dismiss();

            }
            break;
            case R.id.prize_detail_btn: {
                if (mOnCheckDetailClickListener != null) {
                    mOnCheckDetailClickListener.onClick(PrizeDetailDialog.this);
                }
            }
            break;
            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before initValues looks up its views.
        this.setContentView(getLayoutResource());
        initLayoutParams();
        initValues();
    }

    /**
     * A subclass may supply its own layout, but it must contain all three ids that initValues
     * looks up.
     */
    protected int getLayoutResource() {
        return R.layout.dialog_prize_detail_layout;
    }

}
