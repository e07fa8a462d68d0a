/*
 * A full-screen image viewer that swipes through a list of images. The intent supplies either a
 * list of addresses or a single url or local path, which becomes a one-element list. The list
 * feeds a ViewPager whose adapter builds one ImageView per page and loads it through ImageLoader.
 * The start page is the intent index, or else the position of the single address in the list; a
 * saved instance state overrides both. Page changes go to ImagePageListener.
 */
package com.valrara.thin.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.valrara.thin.R;
import com.valrara.thin.ThinApp;
import com.valrara.thin.config.PathConfig;
import com.valrara.thin.util.CommonUtils;
import com.valrara.thin.util.image.ImageLoader;

import java.util.ArrayList;

public class ImageActivity extends BaseActivity {

    private String localPath;

    private String url;

    ViewPager viewPager;

    ArrayList<String> imageUrls;

    TextView indicatorView;

    private int currentIndex;

    private ImageLoader imageLoader;

    /**
     * When true, list entries are local file paths that are shown directly. Otherwise they are
     * remote urls, each with a target file under PathConfig.picDir.
     */
    private boolean localMode;

    int startPosition = 0;

    long startOffset = 0;

    @Override
    public String getTitleText() {
        return "查看图片";
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_image_layout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            url = getIntent().getStringExtra("url");
            localPath = getIntent().getStringExtra("local");
            // A missing url, or the literal text "null", counts as no url. The screen closes only
            // when the local path is also empty.
            if (TextUtils.isEmpty(url) || url.equals("null")) {
                if (TextUtils.isEmpty(localPath)) {
                    finish();
                    return;
                }
            }
        } catch (Exception e1) {
        }
        imageLoader = new ImageLoader(this);
        imageLoader.setCache(((ThinApp) getApplicationContext()).getCache());
        imageLoader.setCacheEnabled(false);
        currentIndex = getIntent().getIntExtra("image_index", 0);
        localMode = getIntent().getBooleanExtra("isLocal", false);
        imageUrls = getIntent().getStringArrayListExtra("urlArray");
        try {
            // With no list extra, the list holds only the local path or only the url, chosen by
            // isLocal. The pager then has exactly one page.
            if (imageUrls == null || imageUrls.size() == 0) {
                imageUrls = new ArrayList<String>();
                imageUrls.add(localMode ? localPath : url);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!getIntent().hasExtra("image_index")) {
            // indexOf returns -1 when the address is not in the list, and Math.max turns that into
            // page 0. Example: a list [a, b, c] with url b starts on page 1.
            currentIndex = Math.max(imageUrls.indexOf(localMode ? localPath : url), 0);
        }
        viewPager = (ViewPager) findViewById(R.id.pager);
        ImageAdapter adapter = new ImageAdapter(this);
        viewPager.setAdapter(adapter);
        indicatorView = (TextView) findViewById(R.id.indicator);
        // The indicator is first filled with 1 and the page count, for example 1 and 3 for three
        // images.
        CharSequence text = getString(R.string.viewpager_indicator, 1, viewPager.getAdapter().getCount());
        indicatorView.setText(text);
        viewPager.setOnPageChangeListener(new ImagePageListener(this));
        if (savedInstanceState != null) {
            // After the activity is recreated, the page saved in onSaveInstanceState takes
            // priority over the intent index.
            currentIndex = savedInstanceState.getInt("state_position");
        }
        viewPager.setCurrentItem(currentIndex);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("state_position", viewPager.getCurrentItem());
    }

    /**
     * Returns early if onCreate has not yet created the loader. In local mode an empty path loads
     * nothing, and the path is passed as both source and file. In remote mode the file path is
     * picDir plus the file name taken from the url. An empty url gets an empty path but is still
     * passed to the loader.
     */
    private void loadImage(String url, ImageView photoView) {
        if (imageLoader == null) {
            return;
        }
        if (localMode) {
            if (!TextUtils.isEmpty(url)) {
                imageLoader.display(url, photoView, url);
            }
        } else {
            String path = !TextUtils.isEmpty(url) ?
                    PathConfig.picDir + CommonUtils.getFileName(url) : "";
            imageLoader.display(url, photoView, path);
        }
    }

    /**
     * Pages are never reused. Each instantiateItem builds a new ImageView, and destroyItem removes
     * that view from the container.
     */
    class ImageAdapter extends PagerAdapter {

        private Context context;
        final ImageActivity imageActivity = ImageActivity.this;

        private ImageAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // A null list yields zero pages.
            return imageUrls == null ? 0 : imageUrls.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the ImageView itself as the page key, so an identity check
            // is enough.
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView photoView = new ImageView(container.getContext());
            loadImage(imageUrls.get(position), photoView);
            photoView.setOnClickListener(new ImagePreviewBackListener(this));
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return photoView;
        }
    }

}
