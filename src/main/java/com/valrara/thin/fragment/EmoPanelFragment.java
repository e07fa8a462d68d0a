/*
 * Builds a swipeable emoji panel with four grid pages, each filled from
 * ContentSpanUtil.getEmoPage(i, 27). It adds a row of four indicator dots that PageChangeListener
 * keeps in step with the pager. Taps on a grid item go to an EmoSelectedListener. newInstance
 * passes the layout id through the fragment arguments. initViews finds the pager and the dot row
 * before calling initPages, so both views and activity must be set before the pages are built.
 */
package com.valrara.thin.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.valrara.thin.R;
import com.valrara.thin.adapter.EmoAdapter;
import com.valrara.thin.adapter.ViewPagerAdapter;
import com.valrara.thin.model.Emo;
import com.valrara.thin.util.ContentSpanUtil;

import java.util.ArrayList;
import java.util.List;

public class EmoPanelFragment extends BaseTitleFragment implements AdapterView.OnItemClickListener {

    /**
     * Callback for the host: onEmoSelected receives a chosen emoji, and onDelete is called for the
     * delete key.
     */
    public interface EmoSelectedListener{
        public void onEmoSelected(Emo emo);
        public void onDelete();
    }

    private EmoSelectedListener listener;
    private ViewPager pager;
    private LinearLayout dotLayout;
    private ArrayList<ImageView> dots;

    /**
     * Index of the page on screen; PageChangeListener writes it and initPages resets it to 0.
     */
    int currentPage = 0;

    public static EmoPanelFragment newInstance(){
        // The layout is handed over through the arguments under the key layoutResId.
        Bundle args = new Bundle(1);
        EmoPanelFragment fragment = new EmoPanelFragment();
        args.putInt("layoutResId",R.layout.fragment_chat_emo_layout);
        fragment.setArguments(args);
        return fragment;
    }

    private void initPages() {
        List<View> list = new ArrayList<>();

        // The page count of 4 must match the dot loop below, because updateDots indexes the dots
        // by pager position.
        for (int i = 0; i < 4; i++) {
            List<Emo> emoList = ContentSpanUtil.getEmoPage(i, 27);

            GridView gridView = new GridView(activity);
            gridView.setAdapter(new EmoAdapter(activity,emoList, R.layout.face_item_layout));
            gridView.setOnItemClickListener(this);

            gridView.setNumColumns(7);
            gridView.setBackgroundColor(Color.TRANSPARENT);
            gridView.setHorizontalSpacing(1);
            gridView.setVerticalSpacing(32);
            gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            gridView.setCacheColorHint(0);
            gridView.setPadding(5, 5, 5, 5);
            gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
            gridView.setLayoutParams(new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            gridView.setGravity(Gravity.CENTER);

            list.add(gridView);
        }

        pager.setAdapter(new ViewPagerAdapter(list));

        dots = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            ImageView dotIv = new ImageView(activity);
            // The first dot starts selected to match the pager's initial page 0.
            dotIv.setBackgroundResource(i == 0 ? R.drawable.emo_dot_select : R.drawable.emo_dot_unselect);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            layoutParams.leftMargin = 10;
            layoutParams.rightMargin = 10;
            // Width and height of 8 are raw pixels and replace the WRAP_CONTENT values given
            // above.
            layoutParams.width = 8;
            layoutParams.height = 8;
            dotLayout.addView(dotIv, layoutParams);
            dots.add(dotIv);
        }

        currentPage = 0;

        // The listener is attached only after the dot list is filled, so updateDots runs on a
        // built list.
        pager.addOnPageChangeListener(new PageChangeListener(this));
    }

    /**
     * Highlights only the dot at index select; an index outside 0 to 3 leaves every dot
     * unselected.
     */
    void updateDots(int select) {
        for (int i = 0; i < dots.size(); i++) {
            dots.get(i).setBackgroundResource(select == i ? R.drawable.emo_dot_select : R.drawable.emo_dot_unselect);
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // With no listener set, taps are ignored.
        if(listener != null){
            Emo emo = (Emo) parent.getAdapter().getItem(position);
            // The delete key is recognised by its drawable id rather than by its position.
            if(emo.resId == R.drawable.face_del_icon){
                listener.onDelete();
            }else{
                // Entries whose character is null or empty are ignored.
                if(!TextUtils.isEmpty(emo.character))
                    listener.onEmoSelected(emo);
            }
        }
    }

    public void setOnEmoSelectedListener(EmoSelectedListener listener){
        this.listener = listener;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View view) {
        pager = (ViewPager) view.findViewById(R.id.emo_pager);
        dotLayout = (LinearLayout) view.findViewById(R.id.dot_layout);
        initPages();
    }
}
