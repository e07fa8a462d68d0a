/*
 * Prize cell for LuckyMonkeyPanelView. It inflates an image with an overlay and loads prize images
 * through the Glide builder with rounded corners and animation off. Focus works the opposite way
 * to LotteryItemView: the overlay is hidden on the focused cell and covers every other cell.
 */
package com.valrara.thin.widget.lottery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.valrara.thin.R;
import com.valrara.thin.util.CommonUtils;
import com.valrara.thin.util.GlideImageLoader;

public class PanelItemView extends FrameLayout implements ItemView {
    private View overlay;
    private ImageView imageView;

    public PanelItemView(Context context) {
        this(context, null);
    }

    public PanelItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PanelItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(context, R.layout.view_panel_item, this);

        overlay = findViewById(R.id.overlay);
        imageView = findViewById(R.id.item_iv);
    }

    @Override
    public void setFocus(boolean isFocus) {
        if(overlay != null) {
            // The focused cell shows uncovered and the rest stay shaded. Until the first setFocus
            // call, the overlay keeps its state from the layout.
            overlay.setVisibility(isFocus?INVISIBLE: VISIBLE);
        }
    }

    @Override
    public void setImageUrl(String url) {
        final GlideImageLoader.GlideRequestBuilder builder = new GlideImageLoader.GlideRequestBuilder();
        builder.fromPath(url);
        builder.disableAnimation();
        // The 10dp radius matches the 10dp value the panel uses when it builds each cell's
        // background.
        builder.withRoundedCorners(CommonUtils.dpToPx(10f, getResources()));
        builder.into(imageView);
    }

}
