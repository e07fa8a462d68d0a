/*
 * Builds a row of label tabs from the stored group labels and a pager of group lists. Tapping a
 * tab moves the pager, and page changes go to GroupPageListener, which can call updateCategoryItem
 * and selectLabel to highlight the tab and set the title.
 */
package com.valrara.thin.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.valrara.thin.R;
import com.valrara.thin.provider.ThinContract;

import java.util.ArrayList;
import java.util.List;

/**
 * 打卡小组分类: 顶部分类标签 (group_label 表) 与 GroupListFragment 分页同步.
 */
public class GroupActivity extends BaseFragmentActivity {

    List<String> labels = new ArrayList<>();
    int selectedPosition = -1;
    /**
     * Both start at -1, meaning nothing has been selected yet.
     */
    int currentPage = -1;
    LinearLayout categoryLayout;
    private ViewPager viewPager;
    private View selectedItem;

    @Override
    protected void onPreCreate() {
        // Cleared before creation, because createFragment returns null and this activity shows its
        // own pager layout.
        finishWithoutFragment = false;
    }

    @Override
    protected Fragment createFragment() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_layout;
    }

    @Override
    public String getActivityTitle() {
        return "打卡小组";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLeftImage(R.drawable.icon_back);
        categoryLayout = (LinearLayout) findViewById(R.id.category_layout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // Labels are read in _id order, which is the insertion order used by GroupLabelCallback.
        // Tab index i matches pager page i.
        Cursor cursor = getContentResolver().query(ThinContract.GroupLabel.contentUri, null, null, null, "_id");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                labels.add(cursor.getString(cursor.getColumnIndex("group_label_name")));
            }
            cursor.close();
        }
        for (int i = 0; i < labels.size(); i++) {
            TextView item = new TextView(this);
            item.setText(labels.get(i));
            item.setPadding(24, 16, 24, 16);
            // The tab's index is stored as its tag, and onUnhandledClick reads it to move the
            // pager.
            item.setTag(i);
            item.setOnClickListener(this);
            categoryLayout.addView(item);
        }
        viewPager.setAdapter(new GroupPagerAdapter(this, getSupportFragmentManager()));
        GroupPageListener pageListener = new GroupPageListener(this);
        viewPager.addOnPageChangeListener(pageListener);
        if (!labels.isEmpty()) {
            // The listener is not called for the first page when it is attached, so it is called
            // here to mark page 0. With no labels, nothing is selected.
            pageListener.onPageSelected(0);
        }
    }

    @Override
    protected void onUnhandledClick(View v) {
        if (v.getTag() instanceof Integer) {
            viewPager.setCurrentItem((Integer) v.getTag());
        }
    }

    /**
     * Only one tab is selected at a time. A null item just clears the previous selection.
     */
    final void updateCategoryItem(View item) {
        if (selectedItem != null) {
            selectedItem.setSelected(false);
        }
        if (item != null) {
            item.setSelected(true);
        }
        selectedItem = item;
    }

    final void selectLabel(String label) {
        setTitleText(label);
    }
}
