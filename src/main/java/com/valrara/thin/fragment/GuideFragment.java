/*
 * Shows a horizontally swiped series of guide pages, each pairing a full-width picture with a text
 * image, above a row of dots that marks the page. onCreate takes a handler and the app-wide bitmap
 * cache. initViews then finds the pager and the dot row and calls setupPager, which adds the dots
 * and attaches GuideAdapter and a change listener. The adapter decodes each guide picture scaled
 * to the screen width and reuses a cached copy when one is present. Only the last page shows the
 * start and video buttons; start clears the first-login preference and, after a short delay, loads
 * the login fragment.
 */
package com.valrara.thin.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valrara.thin.R;
import com.valrara.thin.ThinApp;
import com.valrara.thin.activity.SplashActivity;
import com.valrara.thin.adapter.BaseListAdapter;
import com.valrara.thin.config.PathConfig;
import com.valrara.thin.config.PrefsHelper;
import com.valrara.thin.util.CommonUtils;
import com.valrara.thin.util.image.BitmapCache;
import com.valrara.thin.util.image.ImageResizer;
import com.valrara.thin.widget.HorizontalListView;

import java.util.Arrays;

/**
 *<br>----------------------------------------------------------<br>
 *<br> 引导页
 *<br>----------------------------------------------------------<br>
 */
public class GuideFragment extends BaseTitleFragment {

    /**
     * Indexed by page position alongside guideImageIds, so both arrays need the same length;
     * bindItemView reads textImageIds[position] for every page the adapter holds.
     */
    private static final Integer[] textImageIds = { R.drawable.guide_text_1, R.drawable.guide_text_2, R.drawable.guide_text_3 };

    /**
     * Sets both the page count and the number of dots; each value is a drawable id that the
     * adapter also uses in its cache key.
     */
    private static final Integer[] guideImageIds = { R.drawable.guide_image_1, R.drawable.guide_image_2, R.drawable.guide_image_3 };

    private HorizontalListView logoPaper;
    private LinearLayout logoDot;

    private Handler handler;

    /**
     * Taken in onCreate and used by bindItemView, so onCreate has to run before any page is bound.
     */
    private BitmapCache imageCache;

    /**
     * Adds the dots first, so the dot row already holds one child per page by the time the adapter
     * and listener are attached.
     */
    private void setupPager() {
        // 绑定点
        addDots();
        // 绑定适配器
        logoPaper.setAdapter(new GuideAdapter(activity));
        // 绑定监听器
        logoPaper.setOnViewChangeListener(new PagerViewChangeListener(this));
    }

    /**
     * Creates one ImageView per guide image inside logoDot, with the first starting as
     * logo_selected and the rest as logo_select. Each dot gets icon_padding pixels of margin on
     * its left and right. A second call would add a second set of dots, because nothing clears
     * logoDot first.
     */
    private void addDots() {
        int num = guideImageIds.length;
        if (num > 0) {
            int padding = getResources().getDimensionPixelOffset(R.dimen.icon_padding);
            for (int i = 0; i < num; i++) {
                ImageView image = new ImageView(getActivity());
                int res = R.drawable.logo_select;
                if (i == 0) {
                    res = R.drawable.logo_selected;
                }
                image.setImageResource(res);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, padding);
                params.setMargins(padding, 0, padding, 0);
                image.setLayoutParams(params);
                logoDot.addView(image);
            }
        }
    }

    /**
     * Page indexes compared by updateDots; lastPage starts at 0, matching the dot that addDots
     * marks first.
     */
    int currentPage;
    int lastPage = 0;

    /**
     * Does nothing before the view is built or when the page has not changed. Dots are looked up
     * by page index, so both indexes must be below the dot count; any failure, such as a missing
     * child, is swallowed.
     */
    final void updateDots() {
        if ((logoDot != null) && (currentPage != lastPage)) {
            try {
                ImageView cur = (ImageView) logoDot.getChildAt(currentPage);
                cur.setImageResource(R.drawable.logo_select);
                ImageView last = (ImageView) logoDot.getChildAt(lastPage);
                last.setImageResource(R.drawable.logo_selected);
            } catch (Exception e) {

            }

        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_guide_layout;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View rootView) {
        // Both views must be found before setupPager runs, because it adds to logoDot and sets the
        // adapter on logoPaper.
        logoDot = (LinearLayout) rootView.findViewById(R.id.logo_dot);
        logoPaper = (HorizontalListView) rootView.findViewById(R.id.logo_paper);
        setupPager();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
        imageCache = ThinApp.instance.getCache();
    }

    /**
     * Stored on each item view's tag by createItemView, so bindItemView reaches the child views
     * without searching again.
     */
    private static final class GuideViewHolder {
        public ImageView guideImage;
        public ImageView textImage;
        public View startButton;
        public View videoButton;
    }

    private final class GuideAdapter extends BaseListAdapter {

        /**
         * The item list is the guideImageIds array, so each item is the drawable id of that page's
         * picture.
         */
        public GuideAdapter(Context context) {
            super(context, Arrays.asList(guideImageIds), R.layout.fragment_guide_item_layout);
        }

        @Override
        protected View createItemView(int position) {
            View view = inflater.inflate(mode, null);
            GuideViewHolder holder = new GuideViewHolder();
            holder.guideImage = (ImageView) view.findViewById(R.id.guide_image);
            holder.textImage = (ImageView) view.findViewById(R.id.guide_text);
            holder.startButton = view.findViewById(R.id.guide_start);
            holder.videoButton = view.findViewById(R.id.guide_video);
            view.setTag(holder);
            return view;
        }

        @Override
        protected void bindItemView(View view, final int position) {
            GuideViewHolder holder = (GuideViewHolder) view.getTag();
            if (holder == null) {
                return;
            }
            // res stays 0 when the item cannot be read as an Integer, and the bind stops there,
            // leaving the view as it was.
            int res = 0;
            try {
                res = (Integer) items.get(position);
            } catch (Exception e) {

            }
            if (res == 0) {
                return;
            }
            // The key joins "guide_" with the drawable id, so each page has its own cache entry.
            BitmapDrawable image = imageCache.getBitmapDrawable("guide_" + res);
            if (image == null) {
                Resources resources = getResources();
                int width = PathConfig.screenWidth;
                // Decodes at screen width with a height of width / 1.4849188; for a 1080-pixel
                // screen that is about 727.3, cast down to 727.
                Bitmap bitmap = ImageResizer.decodeResource(resources, res, width, (int) (width / 1.4849188f), imageCache);
                // If decoding fails, image stays null and the picture view is cleared.
                if (bitmap != null) {
                    image = imageCache.putBitmap("guide_" + res, bitmap, getResources());
                }
            }
            holder.guideImage.setImageDrawable(image);
            holder.textImage.setImageResource(textImageIds[position]);
            // Only the last page shows both buttons; other pages set them to GONE, which matters
            // if the same view was earlier bound to the last page.
            if (position == (items.size() - 1)) {
                holder.startButton.setVisibility(View.VISIBLE);
                holder.startButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The preference is written before the load is posted, so the first-login
                        // flag is already false when the login fragment is loaded 100 ms later on
                        // the handler made in onCreate.
                        PrefsHelper.putBoolean(context, "prefs_first_login", false);
                        handler.postDelayed(new SplashActivity.FragmentLoader(getActivity(), LoginFragment.class, GuideFragment.this), 100L);
                    }
                });
                holder.videoButton.setVisibility(View.VISIBLE);
                holder.videoButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        CommonUtils.showGuideVideo(context);
                    }
                });
            } else {
                holder.startButton.setVisibility(View.GONE);
                holder.videoButton.setVisibility(View.GONE);
            }
        }

    }

}
