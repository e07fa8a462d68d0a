/*
 * Shows a two-tab bar, city then store, whose choices open a panel of lists inside the view's own
 * rl_content area rather than a separate window. The constructor loads the provinces and builds
 * the city list holder; onFinishInflate then inflates the bar, binds its views and wires the tab
 * clicks, and the rest of the class relies on that order. Picking a city rebuilds the store holder
 * for that city and opens the store tab at once; picking a store closes the panel. mTabRecorder
 * remembers the last opened tab so its styling can be reset when another opens, and the listener
 * hears tab clicks and choices.
 */
package com.valrara.thin.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrara.thin.R;
import com.valrara.thin.action.RegionQuery;
import com.valrara.thin.model.Area;
import com.valrara.thin.model.Province;
import com.valrara.thin.util.ToastUtil;

import java.util.List;

public class SelectMenuView extends LinearLayout {
    /**
     * Tab ids passed to popUpWindow and the style methods, and reported to the listener as the
     * type in onSubjectChanged, so 1 means a city and 2 a store.
     */
    private static final int TAB_CITY = 1;
    private static final int TAB_STORE = 2;

    /**
     * When false, tab clicks still reach the listener but open nothing, and the missing-city toast
     * is not shown.
     */
    private boolean ClickAble = true;

    /**
     * 控件根布局
     */
    private View mRootView;
    private Context mContext;
    /**
     * 城市选择按钮与布局
     */
    private TextView mTvCity;
    private View mCityView;
    private ImageView mCityArrow;
    /**
     * 门店选择按钮与布局
     */
    private TextView mTvStore;
    private View mStoreView;
    private ImageView mStoreArrow;
    /**
     * 展示弹窗根布局
     */
    private View mPopupWindowView;
    /**
     * 主体内容布局
     */
    private RelativeLayout mMainContentLayout;
    /**
     * 背景布局
     */
    private View mBackView;
    /**
     * 背景布局
     */
    private RelativeLayout mContentLayout;
    /**
     * 城市选择Holder
     */
    private ChooseCityHolder mChooseCityHolder;
    /**
     * 门店选择Holder
     */
    private ChooseStoreHolder mChooseStoreHolder;

    /*
     *记录点击的 Tab
     */
    private int mTabRecorder = -1;

    /**
     * May stay null; each call on it is guarded, and the selection steps that follow still run
     * without it.
     */
    private OnMenuSelectDataChangedListener mOnMenuSelectDataChangedListener;

    private List<Province> mProvinces;

    public SelectMenuView(Context context) {
        super(context);
        mContext = context;
        mRootView = this;
        init();
    }

    public SelectMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mRootView = this;
        init();
    }

    private void init() {

        // Runs from the constructor, before onFinishInflate binds the views; the callbacks below
        // touch mTvCity and the tabs only once the city list has been shown, which needs the bound
        // city tab.
        mProvinces = RegionQuery.queryProvinces(mContext);
        mChooseCityHolder = new ChooseCityHolder(mContext);
        mChooseCityHolder.refreshData(mProvinces, 0, -1);
        mChooseCityHolder.setOnRightListViewItemSelectedListener(new ChooseCityHolder.OnRightListViewItemSelectedListener() {
            @Override
            public void onItemSelected(int subjectPosition, int subjectId, String sectionId, String sectionName) {
                if (mOnMenuSelectDataChangedListener != null) {
                    SelectMenuView.this.getSubjectId(subjectId);
                    mOnMenuSelectDataChangedListener.onSubjectChanged(TAB_CITY, sectionId, sectionName);
                }
                // The panel closes before the store holder is rebuilt, so the store tab opened
                // below shows the new city's areas.
                dismissPopupWindow();
                mTvCity.setText(sectionName);
                mTvStore.setText("请选择门店");
                // A new holder per city: choosing a second city drops the first holder and its
                // listener, and the store list then comes from RegionQuery.queryAreas for the new
                // sectionId and sectionName.
                mChooseStoreHolder = new ChooseStoreHolder(mContext, sectionId, sectionName);
                List<Area> areaList = RegionQuery.queryAreas(mContext, sectionId, sectionName);
                mChooseStoreHolder.refreshData(areaList, 0, -1);
                mChooseStoreHolder.setOnRightListViewItemSelectedListener(new ChooseStoreHolder.OnRightListViewItemSelectedListener() {
                    @Override
                    public void onItemSelected(int gradePosition, int gradeId, String classId, String className) {
                        if (mOnMenuSelectDataChangedListener != null) {
                            SelectMenuView.this.getSubjectId(gradeId);
                            mOnMenuSelectDataChangedListener.onSubjectChanged(TAB_STORE, classId, className);
                        }
                        dismissPopupWindow();
                        mTvStore.setText(className);
                    }
                });
                // 选择城市后 需要手动触发门店
                if (mChooseStoreHolder != null) {
                    // Mirrors a real store-tab click: the listener hears mStoreView first, then
                    // the panel opens on the store list.
                    if (mOnMenuSelectDataChangedListener != null) {
                        mOnMenuSelectDataChangedListener.onViewClicked(mStoreView);
                    }
                    handleClickStoreView();
                }
            }
        });

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The bar children are built here because the framework calls onFinishInflate after XML
        // inflation; a view made in code with the one-argument constructor does not get this call,
        // which is why the public setters check for null.
        View.inflate(mContext, R.layout.layout_search_menu, this);

        /**
         * 点击控件
         */
        // 城市选择视图
        mTvCity = (TextView) findViewById(R.id.tv_city);
        // 门店选择视图
        mTvStore = (TextView) findViewById(R.id.tv_store);
        // 城市选择图标
        mCityArrow = (ImageView) findViewById(R.id.img_city);
        // 门店选择图标
        mStoreArrow = (ImageView) findViewById(R.id.img_store);
        mContentLayout = (RelativeLayout) findViewById(R.id.rl_content);
        /**
         * 弹窗内容
         */
        mPopupWindowView = View.inflate(mContext, R.layout.layout_search_menu_content, null);
        mMainContentLayout = (RelativeLayout) mPopupWindowView.findViewById(R.id.rl_main);

        /**
         * 容器布局
         */
        // 城市选择布局
        mCityView = findViewById(R.id.ll_subject);
        // 门店选择布局
        mStoreView = findViewById(R.id.ll_sort);

        /**
         * 布局点击事件
         */
        mCityView.setOnClickListener(v -> {
            if (mOnMenuSelectDataChangedListener != null) {
                mOnMenuSelectDataChangedListener.onViewClicked(mCityView);
            }
            handleClickCityView();

        });

        mStoreView.setOnClickListener(v -> {
            // The store holder exists only after a city was chosen or the three-argument
            // setStoreText ran; until then the tap only shows a toast.
            if (mChooseStoreHolder != null) {
                if (mOnMenuSelectDataChangedListener != null) {
                    mOnMenuSelectDataChangedListener.onViewClicked(mStoreView);
                }
                handleClickStoreView();
            } else {
                if (ClickAble) ToastUtil.showToast(mContext, "请先选择城市");
            }
        });

        // Taps on rl_content that no child takes close the panel.
        mContentLayout.setOnClickListener(v -> dismissPopupWindow());
    }

    public void setChooseAble(boolean flag) {
        ClickAble = flag;
        // Only hides the arrows, and only if the views are already bound; passing true later does
        // not show them again.
        if (!ClickAble && mCityArrow != null && mStoreArrow != null) {
            mCityArrow.setVisibility(View.GONE);
            mStoreArrow.setVisibility(View.GONE);
        }
    }

    public void setCityText(String cityText) {
        if (mTvCity != null) {
            mTvCity.setText(cityText);
        }
    }

    public void setStoreText(String storeText, String pArea, String area) {
        if (mTvStore != null) {
            mTvStore.setText(storeText);
        }
        // Builds the store holder only when none exists, so a later call with other pArea and area
        // values changes the label but keeps the first holder's list.
        if (mChooseStoreHolder == null) {
            mChooseStoreHolder = new ChooseStoreHolder(mContext, pArea, area);
            List<Area> areaList = RegionQuery.queryAreas(mContext, pArea, area);
            mChooseStoreHolder.refreshData(areaList, 0, -1);
            mChooseStoreHolder.setOnRightListViewItemSelectedListener(new ChooseStoreHolder.OnRightListViewItemSelectedListener() {
                @Override
                public void onItemSelected(int gradePosition, int gradeId, String classId, String className) {
                    if (mOnMenuSelectDataChangedListener != null) {
                        SelectMenuView.this.getSubjectId(gradeId);
                        mOnMenuSelectDataChangedListener.onSubjectChanged(TAB_STORE, classId, className);
                    }
                    dismissPopupWindow();
                    mTvStore.setText(className);
                }
            });
        }
    }

    public void setStoreText(String storeText) {
        if (mTvStore != null) {
            mTvStore.setText(storeText);
        }
    }

    public void setOnMenuSelectDataChangedListener(OnMenuSelectDataChangedListener onMenuSelectDataChangedListener) {
        this.mOnMenuSelectDataChangedListener = onMenuSelectDataChangedListener;
    }

    private int getSubjectId(int subjectId) {
        return subjectId;
    }

    private void handleClickCityView() {
        if (ClickAble) {
            // Clearing first keeps one holder's root in the panel, so switching from the store
            // list to the city list swaps them rather than stacking them.
            mMainContentLayout.removeAllViews();
            mMainContentLayout.addView(mChooseCityHolder.getRootView(), RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            popUpWindow(TAB_CITY);
        }
    }

    private void handleClickStoreView() {
        if (ClickAble) {
            mMainContentLayout.removeAllViews();
            mMainContentLayout.addView(mChooseStoreHolder.getRootView(), RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            popUpWindow(TAB_STORE);
        }
    }

    private void popUpWindow(int index) {
        // mTabRecorder is -1 only before the first opening; after that the previous tab's color
        // and arrow are reverted so only the newly opened tab looks open.
        if (mTabRecorder != -1) {
            resetTabExtend(mTabRecorder);
        }
        extendsContent();
        setTabExtend(index);
        // Not cleared on dismiss, so the next opening resets whichever tab was opened last, even
        // after the panel was closed.
        mTabRecorder = index;
    }

    private void dismissPopupWindow() {
        // 收起弹窗
        mContentLayout.removeAllViews();
        // 将所有的tab设置为关闭状态
        setTabClose();
    }

    /**
     * 重置每一个tab条目
     */
    private void resetTabExtend(int currentTab) {
        // Reverts only the given tab's text color and arrow, but both backgrounds; an unknown id
        // still resets the backgrounds.
        if (currentTab == TAB_CITY) {
            mTvCity.setTextColor(getResources().getColor(R.color.default_text_black_color));
            mCityArrow.setImageResource(R.drawable.down_arrow);
        } else if (currentTab == TAB_STORE) {
            mTvStore.setTextColor(getResources().getColor(R.color.default_text_black_color));
            mStoreArrow.setImageResource(R.drawable.down_arrow);
        }
        mCityView.setBackgroundResource(R.drawable.bg_menu_normal);
        mStoreView.setBackgroundResource(R.drawable.bg_menu_normal);
    }

    /**
     * 将所有tab条目设置为关闭状态
     */
    private void setTabClose() {
        // 条目文字颜色
        mTvCity.setTextColor(getResources().getColor(R.color.default_text_black_color));
        mTvStore.setTextColor(getResources().getColor(R.color.default_text_black_color));
        // 条目图标
        mCityArrow.setImageResource(R.drawable.down_arrow);
        mStoreArrow.setImageResource(R.drawable.down_arrow);
        // 条目背景
        mCityView.setBackgroundResource(R.drawable.bg_menu_normal);
        mStoreView.setBackgroundResource(R.drawable.bg_menu_normal);
    }

    /*
     *
     * 展开TAB样式:选中蓝色，背景色白色，向上的箭头
     */
    private void setTabExtend(int currentTab) {
        // The other tab's background is set normal too, while its text and arrow stay as
        // resetTabExtend or setTabClose left them.
        if (currentTab == TAB_CITY) {
            // 城市选择视图
            // 展开状态下：选中背景 蓝色字体 通过图片改变箭头方向
            mCityView.setBackgroundResource(R.drawable.bg_menu_selected);
            mStoreView.setBackgroundResource(R.drawable.bg_menu_normal);
            mTvCity.setTextColor(getResources().getColor(R.color.theme_color));
            mCityArrow.setImageResource(R.drawable.ic_up_blue);
        } else if (currentTab == TAB_STORE) {
            // 门店选择视图
            // 展开状态下：选中背景 蓝色字体 通过图片改变箭头方向
            mCityView.setBackgroundResource(R.drawable.bg_menu_normal);
            mStoreView.setBackgroundResource(R.drawable.bg_menu_selected);
            mTvStore.setTextColor(getResources().getColor(R.color.theme_color));
            mStoreArrow.setImageResource(R.drawable.ic_up_blue);
        }
    }

    /**
     * 展开主内容样式
     */
    private void extendsContent() {
        // Removing first keeps repeated openings from adding mPopupWindowView twice; a view can
        // have one parent, and adding it while attached throws.
        mContentLayout.removeAllViews();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        mContentLayout.addView(mPopupWindowView, params);
    }

    /**
     * Implemented by the host: onViewClicked gets mCityView or mStoreView before any panel opens,
     * and onSubjectChanged gets TAB_CITY or TAB_STORE with the chosen id and name.
     */
    public interface OnMenuSelectDataChangedListener {

        /*
         * 点击 View
         */
        void onViewClicked(View v);

        /*
         * 数据变化
         */
        void onSubjectChanged(int type, String classId, String className);
    }
}
