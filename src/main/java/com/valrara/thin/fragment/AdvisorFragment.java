package com.valrara.thin.fragment;

import androidx.collection.SparseArrayCompat;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.valrara.thin.R;
import com.valrara.thin.ThinApp;
import com.valrara.thin.action.UserManager;
import com.valrara.thin.activity.AddStaffActivity;
import com.valrara.thin.activity.ChatActivity;
import com.valrara.thin.activity.ScrollTabBaseFragment;
import com.valrara.thin.activity.UserDetailActivity;
import com.valrara.thin.config.PathConfig;
import com.valrara.thin.config.PrefsHelper;
import com.valrara.thin.model.ScrollTabHolder;
import com.valrara.thin.net.RequestHelper;
import com.valrara.thin.provider.ThinContract;
import com.valrara.thin.util.CommonUtils;
import com.valrara.thin.util.ContentSpanUtil;
import com.valrara.thin.util.image.ImageLoader2;
import com.valrara.thin.widget.MTextView;
import com.valrara.thin.widget.PagerSlidingTabStrip;

import java.util.HashMap;
import java.util.Map;

public class AdvisorFragment extends LoaderListFragment implements
        ScrollTabHolder, ViewPager.OnPageChangeListener {

    public static final boolean isOldSdk = Integer.valueOf(Build.VERSION.SDK_INT) < 11;
    private View header;
    /**
     * 头部Tab的标题
     */
    private PagerSlidingTabStrip tabStrip;
    /**
     * 内容部分的ViewPager
     */
    private ViewPager viewPager;
    /** 头部Tab最小和最大的高度 */
    private int minHeaderHeight, maxHeaderHeight;
    private TextView infoText;
    private int lastPosition = 0;

    private int scrollY = 0, previousScrollY = 0;
    private int headerOffset;

    private int minTranslation;
    /**
     * 根据第一个可见条目估算列表的滚动距离
     */
    public int computeScrollY(AbsListView view) {
        int itemCount = 0;
        View c = view.getChildAt(0);
        if (null == c) {
            return 0;
        }
        itemCount = view.getFirstVisiblePosition();
        int top = c.getTop();
        int pageLen = itemCount > 1 ? maxHeaderHeight : 0;

        return -top + (itemCount - 1) * c.getHeight() + pageLen;
    }

    /**
     * 创建当前Fragment的ViewPager所要适配的Adapter
     */

    public class AdvisorPagerAdapter extends FragmentPagerAdapter {
        private final String[] titles = { "瘦身课堂", "常见问题" };

        private ScrollTabHolder holder;
        private SparseArrayCompat<ScrollTabHolder> holders = new SparseArrayCompat<>();
        public AdvisorPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        public void setHolder(ScrollTabHolder holder) {
            this.holder = holder;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 1: {
                    ScrollTabBaseFragment fragment = (ScrollTabBaseFragment) TopicListFragment.newInstance(1);
                    holders.put(position,fragment);
                    if(holder!=null){
                        fragment.setScrollTabHolder(holder);
                    }
                    return fragment;
                }
                case 0: {
                    ScrollTabBaseFragment fragment = (ScrollTabBaseFragment) ArticleListFragment2.newInstance(0);
                    holders.put(position,fragment);
                    if(holder!=null){
                        fragment.setScrollTabHolder(holder);
                    }
                    return fragment;
                }
                default:

                    return null;
            }
        }
        public SparseArrayCompat<ScrollTabHolder> getHolders() {
            return holders;
        }

    }
    int tabIndex = 0;                   //tab类型，0:尚未申请顾问，1：已申请1个顾问,2:已申请2个顾问

    private RelativeLayout staff1Layout;        //已申请1个顾问或2个顾问的layout

    private RelativeLayout addStaffLayout;      //尚未申请顾问的layout

    private RelativeLayout staff2Layout;        //已申请2个顾问时，显示的第二个顾问layout

    private ImageView staffHead1,staffHead2;

    private TextView dotNew1,dotNew2;

    private MTextView staffContent1, staffContent2,staffContent;

    private ImageView applying1Icon, applying2Icon;

    private TextView staffName1, staffName2;

    String staffId1,staffId2,staffNick1,staffNick2,staffAvatar1,staffAvatar2,staffStatus1,staffStatus2,defaultContent1,defaultContent2,
            staffBadge1,staffBadge2,pcStaffId;

    private boolean pendingRefresh = false;             //当与聊天相关的后台有可能出现变化时，设置为true，并刷新

    public static AdvisorFragment newInstance() {
        AdvisorFragment rankFragment = new AdvisorFragment();
        Bundle bundle = new Bundle(2);
        bundle.putInt("loaderId", 48);
        bundle.putInt("layoutResId", R.layout.my_consultant_main_layout);
        rankFragment.setArguments(bundle);
        return rankFragment;
    }

    @Override
    protected String getTitle() {
        return "我";
    }

    @Override
    protected void resetData() {
    }

    @Override
    protected void onOtherClick(View v) {
        switch (v.getId()) {
            case R.id.pc_service://加载聊天数据


                pcStaffId = PrefsHelper.getString(activity, "pref_staff_id","");
                if(TextUtils.isEmpty(pcStaffId)){
                    loadKefuId();
                }else{
                    ChatActivity.startChatRoom(activity,"佳佳老师", pcStaffId,false, PrefsHelper.getString(activity, "pref_staff_id",""));
                    pendingRefresh = true;
                }
                break;
            case R.id.staff_add_layout://加载顾问申请layout

                activity.startActivityForResult(new Intent(activity,AddStaffActivity.class),12);
                break;
            case R.id.staff1_layout1:

                if(staffId1!=null) {
                    if(TextUtils.equals("0",staffStatus1)) {
                        activity.startActivityForResult(new Intent(activity, UserDetailActivity.class).putExtra("id",staffId1),12);
                    }else{
                        ChatActivity.startPrivateChat(activity,staffNick1,staffId1, staffAvatar1);
                        pendingRefresh = true;
                    }
                }
                ContentValues values1 = new ContentValues(1);
                values1.put("unread",0);
                getActivity().getContentResolver().update(ThinContract.StaffIds.contentUri,values1,  "list_ids =? AND user_id =? ",new String[]{staffId1,UserManager.getUserId()}  );
                PrefsHelper.putInt(ThinApp.instance, "CHAT_UNREAD" + staffId1, 0);
                break;
            case R.id.staff1_layout2:
                if(staffId2!=null ){
                    if(TextUtils.equals("0",staffStatus2)) {
                        activity.startActivityForResult(new Intent(activity, UserDetailActivity.class).putExtra("id",staffId2),12);
                    }else{
                        ChatActivity.startPrivateChat(activity, staffNick2, staffId2, staffAvatar2);
                        pendingRefresh = true;
                    }
                }
                ContentValues values2 = new ContentValues(1);
                values2.put("unread",0);
                getActivity().getContentResolver().update(ThinContract.StaffIds.contentUri,values2,  "list_ids =? AND user_id =? ",new String[]{staffId2,UserManager.getUserId()}  );
                PrefsHelper.putInt(ThinApp.instance, "CHAT_UNREAD" + staffId2, 0);

                break;
        }
    }

    private ImageLoader2 imageLoader;       //头像的加载器
    private int imageSize;

    @Override
    protected void initViews(LayoutInflater inflater, View view) {
        setTitle("私人顾问");
        imageSize = activity.getResources().getDimensionPixelOffset(R.dimen.staff_item_head_width)*2 - 15;

        addStaffLayout =(RelativeLayout) view.findViewById(R.id.staff_add_layout);
        staff1Layout =(RelativeLayout) view.findViewById(R.id.staff1_layout1);
        staff2Layout =(RelativeLayout) view.findViewById(R.id.staff1_layout2);

        header = view.findViewById(R.id.header);
        infoText = (TextView) view.findViewById(R.id.info);
        tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        viewPager = (ViewPager) view.findViewById(R.id.pager);
        staffHead1 =(ImageView) view.findViewById(R.id.staff_head1);
        staffHead2 =(ImageView) view.findViewById(R.id.staff_head2);
        applying1Icon =(ImageView) view.findViewById(R.id.applying1);
        applying2Icon =(ImageView) view.findViewById(R.id.applying2);
        staffContent2 =(MTextView) view.findViewById(R.id.staff_content2);
        staffContent1 =(MTextView) view.findViewById(R.id.staff_content1);
        staffContent =(MTextView) view.findViewById(R.id.staff_content);
        view.findViewById(R.id.pc_service).setOnClickListener(this);
        view.findViewById(R.id.staff1_layout1).setOnClickListener(this);
        view.findViewById(R.id.staff1_layout2).setOnClickListener(this);
        view.findViewById(R.id.staff_add_layout).setOnClickListener(this);

        dotNew1= (TextView)view.findViewById(R.id.dot_new1);
        dotNew2= (TextView)view.findViewById(R.id.dot_new2);
        staffName1= (TextView)view.findViewById(R.id.staff_name1);
        staffName2= (TextView)view.findViewById(R.id.staff_name2);

        imageLoader = new ImageLoader2(activity);
        ThinApp app = (ThinApp) activity.getApplicationContext();
        imageLoader.setCache(app.getCache());
        imageLoader.setLoadingEnabled(false);

        loadAdvisors();
        broadcastManager = LocalBroadcastManager.getInstance(getActivity());

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.CART_BROADCAST");
        cartReceiver = new StateReceiver(this);
        broadcastManager.registerReceiver(cartReceiver, intentFilter);
    }

    private void loadKefuId() {
        HashMap<String, String> params = new HashMap<String, String>();
        RequestHelper.requestJson(activity,"http://api.example/thin/api/v1/user/im/query_kefu_id.json", params,new StaffIdCallback(this),true);
    }

    private BroadcastReceiver cartReceiver;
    private LocalBroadcastManager broadcastManager;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 12333) {
            loadAdvisors();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        broadcastManager.unregisterReceiver(cartReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        //判断后台数据是否发生变化，更新界面数据
        if (pendingRefresh) {
            loadAdvisors();
        }
    }

    private void loadAdvisors() {
        updateLayout();     //界面从数据库重新加载数据
        if (CommonUtils.isNetworkAvailable()) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("token", UserManager.getToken());
            RequestHelper.requestJson(activity, "https://api.example/thin/api/v1/advisor/list_user_advisor.json", params, new ChatStaffCallback(this),false);
        }
    }

    void updateLayout(){

        switch (tabIndex){

            case 2:
                addStaffLayout.setVisibility(View.GONE);
                staff1Layout.setVisibility(View.VISIBLE);
                staff2Layout.setVisibility(View.VISIBLE);
                break;
            case 1:
                addStaffLayout.setVisibility(View.VISIBLE);
                staff1Layout.setVisibility(View.VISIBLE);
                staff2Layout.setVisibility(View.GONE);
                break;
            case 0:
                addStaffLayout.setVisibility(View.VISIBLE);
                staff1Layout.setVisibility(View.GONE);
                staff2Layout.setVisibility(View.GONE);
                break;
        }
        if(tabIndex == 2){
            minHeaderHeight =getResources().getDimensionPixelSize(R.dimen.header_height_consultant_min);
            maxHeaderHeight = getResources().getDimensionPixelSize(R.dimen.header_height_consultant_max);
        }else{
            minHeaderHeight = getResources().getDimensionPixelSize(R.dimen.header_height_consultant_min2);
            maxHeaderHeight = getResources().getDimensionPixelSize(R.dimen.header_height_consultant_max2);
        }


        if(tabIndex == 2){
            updateStaff1();
            updateStaff2();
        }else if(tabIndex==1){
            updateStaff1();

        }
        updateKefuPreview();
        //初始化参数
        minTranslation = -minHeaderHeight;
        // Tab选中颜色
        tabStrip.setIndicatorColor(getResources().getColor(R.color.theme_green));
        // Tab字体颜色
        tabStrip.setTextColor(getResources().getColor(R.color.default_grey_color));
        tabStrip.setTextSelectedColor(getResources().getColor(R.color.theme_green));
        // 设置ViewPager
        viewPager.setOffscreenPageLimit(2);

        pagerAdapter = new AdvisorPagerAdapter(getChildFragmentManager());
        pagerAdapter.setHolder(this);
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);
        tabStrip.setOnPageChangeListener(this);
        headerOffset = 0;
    }
    final void updateStaff1(){
        String content = PrefsHelper.getString(activity, "CHAT_CONTENT" + staffId1,"");
        if (!TextUtils.isEmpty(content)) {
            SpannableString spannable = ContentSpanUtil.toSpannable(activity, content);
            staffContent1.setMText(spannable);
        } else {
            staffContent1.setMText(defaultContent1);
        }
        if (TextUtils.equals(staffStatus1, "0")) {
            applying1Icon.setVisibility(View.VISIBLE);
        } else {
            applying1Icon.setVisibility(View.GONE);
        }
        staffName1.setText(staffNick1);
        int unread = PrefsHelper.getInt(activity, "CHAT_UNREAD" + staffId1, 0);
        if (unread > 99) {
            dotNew1.setText("...");
        } else {
            dotNew1.setText(String.valueOf(unread));
        }
        staffHead1.setImageResource(R.drawable.default_header_consultant);
        if (!TextUtils.isEmpty(staffAvatar1) && !staffAvatar1.equals("null")) {
            String imagePath = PathConfig.picDir
                    + CommonUtils.getFileName(staffAvatar1);
            imageLoader.displayImage(staffAvatar1,staffHead1,imageSize, imageSize, imagePath,3);
        }
        dotNew1.setVisibility(unread > 0 ? View.VISIBLE : View.INVISIBLE);      //根据新消息数量，显示小红点

    }

    final void updateStaff2(){

        String content = PrefsHelper.getString(activity, "CHAT_CONTENT" + staffId2,"");
        if (!TextUtils.isEmpty(content)) {
            SpannableString spannable = ContentSpanUtil.toSpannable(activity, content);
            staffContent2.setMText(spannable);
        } else {
            staffContent2.setMText(defaultContent2);
        }
        if (TextUtils.equals(staffStatus2, "0")) {
            applying2Icon.setVisibility(View.VISIBLE);
        } else {
            applying2Icon.setVisibility(View.GONE);
        }
        staffName2.setText(staffNick2);
        int unread = PrefsHelper.getInt(activity, "CHAT_UNREAD" + staffId2, 0);
        if (unread > 99) {
            dotNew2.setText("...");
        } else {
            dotNew2.setText(String.valueOf(unread));
        }
        staffHead2.setImageResource(R.drawable.default_header_consultant);
        if (!TextUtils.isEmpty(staffAvatar2) && !staffAvatar2.equals("null")) {
            String imagePath = PathConfig.picDir
                    + CommonUtils.getFileName(staffAvatar2);
            imageLoader.displayImage(staffAvatar2,staffHead2,imageSize, imageSize, imagePath,3);
        }
        dotNew2.setVisibility(unread > 0 ? View.VISIBLE : View.INVISIBLE);
    }

    final void updateKefuPreview(){
        String content = PrefsHelper.getString(activity, "CHAT_CONTENT_PC","");
        if (!TextUtils.isEmpty(content)) {
            SpannableString spannable = ContentSpanUtil.toSpannable(activity, content);
            staffContent.setMText(spannable);
        } else {
           staffContent.setMText("Hi，有什么需要佳佳老师帮您的吗？");
        }


    }

    @Override
    protected void onCursorLoaded(Loader<Cursor> loader, Cursor data) {
    }

    @Override
    protected Loader<Cursor> createCursorLoader(int id, Bundle args) {
        CursorLoader loader = new CursorLoader(
                activity,
                ThinContract.User.contentUri,
                null,
                "user_id=?",
                new String[] { UserManager.getActiveUser().userId},
                null);

        return loader;

    }

    @Override
    public void setListPosition(int listPosition) {
    }

    @Override
    public void adjustScroll(int scrollHeight) {
    }

    private AdvisorPagerAdapter pagerAdapter;

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
        try{
            ScrollTabHolder holder = pagerAdapter.getHolders().get(arg0);
            if (isOldSdk) {
                holder.adjustScroll(header.getHeight() - headerOffset);
                header.postInvalidate();
            } else {
                holder.adjustScroll((int) (header.getHeight() + header.getTranslationY()));
            }
        } catch (Exception e) {}
    }

    @Override
    public void onPageSelected(int arg0) {
        ScrollTabHolder holder = pagerAdapter.getHolders().get(arg0);
        if (isOldSdk) {
            holder.adjustScroll(header.getHeight() - headerOffset);
            header.postInvalidate();
        } else {
            holder.adjustScroll((int) (header.getHeight() + header.getTranslationY()));
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount, int pagerPosition) {

        if (viewPager.getCurrentItem() == pagerPosition) {
            if (lastPosition == pagerPosition) {
                previousScrollY = scrollY;
                scrollY = computeScrollY(view);
            }
            if (isOldSdk) {
                headerOffset = -Math.max(-lastPosition, minTranslation);
                infoText.setText(String.valueOf(lastPosition));
                header.scrollTo(0, headerOffset);
                header.postInvalidate();
            } else {
                if (scrollY==0 && previousScrollY-scrollY>30){       //回到顶部时头部完全展开
                    header.setTranslationY(Math.max(0, minTranslation));
                }else
                    header.setTranslationY(Math.max(-scrollY, minTranslation));
                ScrollTabHolder holder = pagerAdapter.getHolders().get(pagerPosition);
                if (scrollY >= getResources().getDimensionPixelSize(R.dimen.header_height_consultant_max)&& lastPosition != pagerPosition) {
                    holder.setListPosition(getResources().getDimensionPixelSize(R.dimen.header_height_consultant_max) + 10);
                }
                if (lastPosition!= pagerPosition) {
                    lastPosition = pagerPosition;
                }
            }
        }
    }

}
