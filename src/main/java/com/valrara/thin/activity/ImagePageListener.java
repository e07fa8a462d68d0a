package com.valrara.thin.activity;

import androidx.viewpager.widget.ViewPager;

import com.valrara.thin.R;
import com.valrara.thin.util.ToastUtil;

class ImagePageListener implements ViewPager.OnPageChangeListener {
    final ImageActivity activity;

    ImagePageListener(ImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // With a single image lastIndex is 0, so the hint never shows.
        int lastIndex = activity.imageUrls.size() - 1;
        // overscrolling past the last image shows a hint at most once per second
        if (activity.startPosition == lastIndex) {
            if (position == lastIndex) {
                if (positionOffset == 0 && positionOffsetPixels == 0) {
                    if (lastIndex > 0 && System.currentTimeMillis() - activity.startOffset > 1000) {
                        ToastUtil.showHint(activity, "没有更多了");
                        // Stamping the time here is what sets the one-second gap checked above.
                        activity.startOffset = System.currentTimeMillis();
                    }
                }
            }
        }
        // startPosition holds the last page reported. The hint fires only after the pager was
        // already on the last page.
        if (activity.startPosition != position) {
            activity.startPosition = position;
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The page number shown is 1-based, so index 0 displays as 1. The adapter's getCount() is the
        // second argument.
        String display = activity.getString(R.string.viewpager_indicator, (position + 1), activity.viewPager.getAdapter().getCount());
        activity.indicatorView.setText(display);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
