/*
 * Prize cell for LotteryView. It inflates a layout with an image and an overlay, loads prize
 * images through the Glide builder with animation off, and marks focus by showing the overlay.
 */
package com.valrara.thin.widget.lottery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.valrara.thin.R;
import com.valrara.thin.util.GlideImageLoader;

public class LotteryItemView extends FrameLayout implements ItemView {
    private View overlay;
    private ImageView imageView;

    public LotteryItemView(Context context) {
        this(context, null);
    }

    public LotteryItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LotteryItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The layout is inflated into this view, which is why the findViewById calls below can
        // find its children.
        inflate(context, R.layout.view_lottery_item, this);
        overlay = findViewById(R.id.overlay);
        imageView = findViewById(R.id.item_iv);
    }

    @Override
    public void setFocus(boolean isFocus) {
        if(overlay != null) {
            // INVISIBLE hides the overlay but keeps its layout space, so the cell does not resize
            // when focus moves.
            overlay.setVisibility(isFocus?View.VISIBLE: View.INVISIBLE);
        }
    }

    @Override
    public void setImageUrl(String url) {
        // A new builder is made for each call, so each load is configured from scratch.
        final GlideImageLoader.GlideRequestBuilder builder = new GlideImageLoader.GlideRequestBuilder();
        builder.fromPath(url);
        builder.disableAnimation();
        builder.into(imageView);
    }

}
