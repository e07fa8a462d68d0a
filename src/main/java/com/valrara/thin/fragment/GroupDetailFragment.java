/*
 * Shows one group's check-in screen: a header with the group description, the master user's avatar
 * and sign-in state, and a rank list read from the local GroupRank table. requestData posts the
 * token, group id and selected rank type. handleResponse writes the returned ranks into the User
 * and GroupRank tables, which the CursorLoader from createCursorLoader queries by group id, and
 * then binds group info and sign-in state to the header views built in initViews2. A tap on the
 * sign button either opens another screen for categories 1, 2 or 3 or posts a sign-in request.
 * signAnimPending and returnedFromSignIn together decide whether a signed-today state plays a
 * one-time flip animation or just shows the signed label.
 */
package com.valrara.thin.fragment;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.valrara.thin.R;
import com.valrara.thin.ThinApp;
import com.valrara.thin.action.UserManager;
import com.valrara.thin.activity.PersonDetailNewActivity;
import com.valrara.thin.activity.PublicForumActivity;
import com.valrara.thin.activity.VisitorActivity;
import com.valrara.thin.adapter.GroupDetailAdapter;
import com.valrara.thin.config.PathConfig;
import com.valrara.thin.model.UserGroupDetail;
import com.valrara.thin.net.RequestHelper;
import com.valrara.thin.net.callback.JsonCallback;
import com.valrara.thin.provider.ThinContract;
import com.valrara.thin.util.CommonUtils;
import com.valrara.thin.util.ToastUtil;
import com.valrara.thin.util.image.BitmapCache;
import com.valrara.thin.util.image.ImageLoader;
import com.valrara.thin.util.image.ImageResizer;
import com.valrara.thin.widget.RotateAnimation;
import com.valrara.thin.widget.SignedCalendarDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupDetailFragment extends BaseListFragment implements RotateAnimation.InterpolatedTimeListener {
    
    private TextView signedButton;
    private TextView descriptionText;
    private TextView totalRankText;
    private TextView continueRankText;
    private TextView totalSizeText;
    private TextView continueSizeText;
    private LinearLayout neverSignLayout;
    private LinearLayout signedLayout;
    private ImageView headerImage;
    private TextView nameText;
    private RadioButton radioLeft;
    private RadioButton radioRight;
    /**
     * Stays true until the flip animation passes its midpoint once; together with
     * returnedFromSignIn it decides in bindSignState whether to animate or simply show the signed
     * label.
     */
    private boolean signAnimPending = true;
    /**
     * Set only when the sign button opens the forum or visitor screen, so the flip animation plays
     * only after a sign-in started through those screens.
     */
    private boolean returnedFromSignIn = false;
    private View bottomView;
    /**
     * Filled from group.category_id in handleResponse and read in onOtherClick to pick where a
     * sign-in tap goes.
     */
    private String categoryId = "";
    /**
     * 1 ranks by total days and 2 by consecutive days; it is sent as rank_type and decides which
     * day column handleResponse stores.
     */
    private int rankType = 1;
    private TextView titleText;
    private View titleBar;
    private View whiteView;

    /**
     * Flips the sign button about its own centre. Once interpolated time passes 0.5, with the
     * button edge-on, the listener swaps in the signed label and reloads through loadData(false,
     * false). Clearing signAnimPending in that same branch keeps later frames and later
     * bindSignState calls from repeating the swap or the reload.
     */
    void playSignAnimation() {
        float centerX = signedButton.getWidth() / 2.0f;
        float centerY = signedButton.getHeight() / 2.0f;
        RotateAnimation anim = new RotateAnimation(centerX, centerY, true);
        anim.setInterpolatedTimeListener((interpolated) -> {
            if (interpolated > 0.5f) {
                if (signAnimPending) {
                    signedButton.setText("已打卡");
                    signedButton.setTextColor(getResources().getColor(R.color.color_signed_btn));
                    signedButton.setClickable(false);
                    loadData(false, false);
                }
                signAnimPending = false;
            }
        });
        // Keeps the end transform so the button does not snap back when the animation ends.
        anim.setFillAfter(true);
        signedButton.startAnimation(anim);
    }

    /**
     * Shows the never-signed layout with a clickable sign button, and returns early while either
     * layout is still null.
     */
    private void showUnsignedState() {
        if (signedLayout == null || neverSignLayout == null)
            return;

        signedLayout.setVisibility(View.GONE);
        neverSignLayout.setVisibility(View.VISIBLE);
        signedButton.setText("点击\n打卡");
        signedButton.setTextColor(getResources().getColor(R.color.color_sign_btn));
        signedButton.setClickable(true);
    }

    /**
     * Left-pads to two digits, e.g. 7 becomes "07" and 12 stays "12".
     */
    private String padTwoDigits(int value) {
        return value < 10 ? "0" + value : String.valueOf(value);
    }

    /**
     * Builds the fragment with loader id 21, the group id as tagId and the group detail layout,
     * stored as arguments by the four-argument newInstance below.
     */
    public static BaseListFragment newInstance(String groupId) {
        GroupDetailFragment fragment = new GroupDetailFragment();
        newInstance(21, groupId, R.layout.fragment_group_detail_layout, fragment);
        return fragment;
    }

    /**
     * An empty description falls back to the group_desc column of the stored group whose group_id
     * equals tagId; if no row is found, the text is left unchanged.
     */
    private void bindGroupInfo(String description) {
        if (TextUtils.isEmpty(description)) {
            Cursor cursor = null;
            try {
                cursor = activity.getContentResolver().query(ThinContract.Groups.CONTENT_URI, null, "group_id=? ", new String[] {tagId}, null);
                if (cursor != null && cursor.moveToFirst()) {
                    String desc = cursor.getString(cursor.getColumnIndex("group_desc"));
                    descriptionText.setText(desc);
                }
            } catch (Exception e) {
                // A failed query only leaves the description unchanged; the cursor is still closed
                // in finally.
                e.printStackTrace();
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        } else {
            descriptionText.setText(description);
        }

        nameText.setText(UserManager.getMasterUser().nickName);
        int sex = UserManager.getMasterUser().gender;
        String userId = UserManager.getUserId();

        // Gender 1 picks the male default avatar and any other value the female one; it shows
        // until the remote image loads.
        headerImage.setImageResource(sex == 1 ? R.drawable.default_header_male : R.drawable.default_header_female);
        // The user id is captured when this runs, so the tap opens that user's profile.
        headerImage.setOnClickListener((view) -> {
            PersonDetailNewActivity.start(activity, userId);
        });

        int size = activity.getResources().getDimensionPixelOffset(R.dimen.group_detail_user_image_width);
        // A new loader backed by the application bitmap cache is created on every call, with
        // fade-in turned off.
        this.adapterHelper = new ImageLoader(activity);
        adapterHelper.setImageCache(((ThinApp) activity.getApplicationContext()).getCache());
        adapterHelper.setFadeIn(false);

        if (adapterHelper != null) {
            String imageUrl = UserManager.getMasterUser().head;
            // Skips both an empty URL and the literal text "null"; the image is requested as a
            // square of the dimension-resource size and saved under picDir plus the URL's file
            // name.
            if (!TextUtils.isEmpty(imageUrl) && !imageUrl.equals("null")) {
                String fileName = CommonUtils.getFileName(imageUrl);
                String filePath = PathConfig.picDir + fileName;
                adapterHelper.loadImage(imageUrl, headerImage, size, size, filePath, R.drawable.default_header_male, 3);
            }
        }
    }

    @Override
    protected void requestData() {
        // The reply goes to requestCallback from the base class.
        Map<String, String> params = new HashMap();
        params.put("token", UserManager.getToken());
        params.put("group_id", tagId);
        params.put("rank_type", String.valueOf(rankType));
        RequestHelper.requestJson(activity, "https://api.example/thin/api/v1/signin/query_group.json", params, requestCallback, false);
    }

    /**
     * Does nothing, so an empty rank list changes no views here.
     */
    @Override
    protected void onNoData() {
    }

    @Override
    protected void initViews2(LayoutInflater inflater, View root) {
        // Reuses the background drawable cached under "activity_bg"; the resource is decoded and
        // added to the cache only on a miss.
        ImageView bgImage = root.findViewById(R.id.activity_bg);
        BitmapCache cache = ThinApp.instance.getCache();
        BitmapDrawable bd = cache.getDrawable("activity_bg");
        if (bd == null) {
            int width = PathConfig.screenWidth;
            int height = PathConfig.screenHeight;
            // Screens 480 pixels wide or less decode at 480x800, e.g. a 320-wide screen still gets
            // a 480x800 bitmap.
            if (width <= 480) {
                width = 480;
                height = 800;
            }
            Bitmap bitmap = ImageResizer.decodeResource(getResources(), R.drawable.activity_bg, width, height, cache);
            // If decoding fails, bd stays null and the image view gets no drawable.
            if (bitmap != null)
                bd = cache.addBitmap("activity_bg", bitmap, getResources());
        }

        bgImage.setImageDrawable(bd);

        titleBar = root.findViewById(R.id.main_title);
        // A transparent title bar lets the background image show behind it.
        titleBar.setBackgroundColor(getResources().getColor(R.color.transparent));
        titleText = (TextView) titleBar.findViewById(R.id.activity_title);

        setLeftImage(R.drawable.icon_back);
        setRightText("打卡记录");
        listView.getXHeaderView().setTextColor(R.color.white);
        // The rank header and the bottom filler are inflated without a parent and added to the
        // list below, so they scroll with the rows.
        View layout = inflater.inflate(R.layout.fragment_group_detail_header_layout, null);
        bottomView = inflater.inflate(R.layout.fragment_group_detail_bottom_layout, null);

        signedButton = (TextView) layout.findViewById(R.id.btn_signed);
        descriptionText = (TextView) layout.findViewById(R.id.tv_description);
        totalRankText = (TextView) layout.findViewById(R.id.tv_total_rank);
        continueRankText = (TextView) layout.findViewById(R.id.tv_continue_rank);
        totalSizeText = (TextView) layout.findViewById(R.id.tv_total_size);
        continueSizeText = (TextView) layout.findViewById(R.id.tv_continue_size);
        neverSignLayout = (LinearLayout) layout.findViewById(R.id.ll_never_sign);
        signedLayout = (LinearLayout) layout.findViewById(R.id.ll_signed);
        headerImage = (ImageView) layout.findViewById(R.id.iv_header);
        nameText = (TextView) layout.findViewById(R.id.tv_name);

        signedButton.setOnClickListener(this);
        // Not clickable until a response sets the sign state; showUnsignedState and bindSignState
        // enable it.
        signedButton.setClickable(false);
        radioLeft = (RadioButton) layout.findViewById(R.id.radio_left);
        radioLeft.setText("累计打卡排行");
        radioRight = (RadioButton) layout.findViewById(R.id.radio_right);
        radioRight.setText(" 连续打卡排行");

        radioLeft.setOnClickListener(this);
        radioRight.setOnClickListener(this);

        listView.addHeaderView(layout);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setEmptyView(null);
        // Pull-to-refresh is off; here reloads come from the rank tabs and the sign animation.
        listView.setPullRefreshEnable(false);
        listView.addFooterView(bottomView);

        // handleResponse sizes this filler by subtracting 40dp for each rank row.
        whiteView = bottomView.findViewById(R.id.white_view);
    }

    @Override
    protected void onOtherClick(View view) {
        switch (view.getId()) {
            case R.id.btn_signed:
                // Only the master account may sign in; any other account gets a toast and nothing
                // is sent.
                if (!UserManager.getActiveUser().master) {
                    ToastUtil.show(activity, "请切换至主账号再进行打卡");
                    return;
                }

                int type = CommonUtils.toInt(categoryId);
                // Categories 1 and 2 sign in through the forum screen and category 3 through the
                // visitor screen, and both set returnedFromSignIn so the next signed-today state
                // animates. Any other category posts the sign-in request directly, answered by
                // signInListener.
                if (1 == type || 2 == type) {
                    returnedFromSignIn = true;
                    Intent intent = new Intent(activity, PublicForumActivity.class);
                    intent.putExtra("isSign", true);
                    intent.putExtra("groupID", tagId);
                    startActivity(intent);
                    return;
                } else if (3 == type) {
                    returnedFromSignIn = true;
                    Intent intent = new Intent(activity, VisitorActivity.class);
                    intent.putExtra("isSign", true);
                    intent.putExtra("groupId", tagId);
                    startActivity(intent);
                    return;
                }

                Map<String, String> params = new HashMap();
                params.put("token", UserManager.getToken());
                params.put("group_id", tagId);
                RequestHelper.requestJson(activity, "https://api.example/thin/api/v1/signin/signin.json", params, signInListener, false);
                break;
            case R.id.radio_right:
                // A tap on the tab already selected is ignored; otherwise the rank type switches,
                // loadData is called and the loader restarts.
                if (rankType == 2)
                    return;
                rankType = 2;
                loadData(false, false);
                restartLoader();
                break;
            case R.id.radio_left:
                if (rankType == 1)
                    return;
                rankType = 1;
                loadData(false, false);
                restartLoader();
                break;
            default:
                break;
        }
    }

    /**
     * Handles the reply to the direct sign-in request and is given this fragment.
     */
    JsonCallback signInListener = new GroupCheckInCallback(this);

    @Override
    protected boolean handleResponse(JSONObject response) {
        try {
            ContentResolver resolver = activity.getContentResolver();

            JSONObject data = response.optJSONObject("data");
            JSONArray array = data.optJSONArray("rank_list");
            int size = array.length();
            if (size > 0) {
                // More than five rows drop the filler footer; otherwise its height is 240 - 40 *
                // size dp, e.g. 3 rows leave 120dp and 5 rows leave 40dp.
                if (size > 5) {
                    listView.removeFooterView(bottomView);
                } else {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) whiteView.getLayoutParams();
                    params.height = CommonUtils.dpToPx(240 - size * 40, activity.getResources());
                    params.width = PathConfig.screenWidth;
                    whiteView.setLayoutParams(params);
                }

                // 保存用户数据
                ContentValues[] userValues = new ContentValues[size];
                // Each entry's user goes into the User table first, then the same users go into
                // GroupRank below together with their rank data.
                for (int i = 0; i < size; i++) {
                    JSONObject object = array.getJSONObject(i);
                    JSONObject userObj = object.getJSONObject("user");
                    ContentValues values = new ContentValues();
                    if (userObj != null) {
                        values.put("user_id", userObj.optString("id"));
                        values.put("nick_name", userObj.optString("nickname"));
                        values.put("phone", userObj.optString("phone"));
                        values.put("sex", userObj.optString("sex"));
                        values.put("head_icon", userObj.optString("head_image"));
                    }
                    userValues[i] = values;
                }
                if (resolver != null)
                    resolver.bulkInsert(ThinContract.User.CONTENT_URI, userValues);

                // 保存排行榜数据
                ContentValues[] values = new ContentValues[size];
                // position is the 1-based order in the reply, e.g. the third entry gets 3; only
                // the day column for the current rankType is set, total_days for 1 and
                // continue_days (read from continuous_days) otherwise.
                for (int i = 0; i < size; i++) {
                    JSONObject object = array.getJSONObject(i);
                    JSONObject userObj = object.getJSONObject("user");
                    ContentValues value = new ContentValues();
                    if (userObj != null) {
                        value.put("user_id", userObj.optString("id"));
                        value.put("user_nickname", userObj.optString("nickname"));
                        value.put("user_phone", userObj.optString("phone"));
                        value.put("user_sex", userObj.optString("sex"));
                        value.put("head_image", userObj.optString("head_image"));
                        value.put("position", i + 1);
                        if (rankType == 1)
                            value.put("total_days", object.optString("total_days"));
                        else
                            value.put("continue_days", object.optString("continuous_days"));
                        value.put("group_id", tagId);
                    }

                    // Only the first row of page 1 carries first_page.
                    if (i == 0 && pageNo == 1)
                        value.put("first_page", true);
                    values[i] = value;
                }
                if (resolver != null)
                    resolver.bulkInsert(ThinContract.GroupRank.CONTENT_URI, values);

            } else {
                onNoData();
            }

            // categoryId is set here for later sign taps; names longer than 10 characters get 30dp
            // right padding on the title. A reply without group shows the unsigned state.
            if (data.has("group")) {
                JSONObject groupObj = data.getJSONObject("group");
                if (groupObj != null) {
                    String desc = groupObj.getString("description");
                    categoryId = groupObj.getString("category_id");
                    String name = groupObj.getString("name");
                    setTitle(name);
                    if (!TextUtils.isEmpty(name) && name.length() > 10)
                        titleText.setPadding(0, 0, CommonUtils.dpToPx(30.0F, getResources()), 0);
                    bindGroupInfo(desc);
                }
            } else {
                showUnsignedState();
            }

            // The last sign-in time and the rank strings drive bindSignState; without signin_state
            // the unsigned layout is shown.
            if (data.has("signin_state")) {
                JSONObject groupObj = data.getJSONObject("signin_state");
                if (groupObj != null) {
                    UserGroupDetail group = new UserGroupDetail();
                    group.create_time = groupObj.optLong("signin_at");
                    group.total_days = groupObj.optString("total_days");
                    group.continuous_days = groupObj.optString("continuous_days");
                    group.total_rank = groupObj.optString("total_rank");
                    group.continuous_rank = groupObj.optString("continuous_rank");
                    bindSignState(group, group.create_time);
                }
            } else {
                showUnsignedState();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onRightClick(View view) {
        // The date-selected callback is empty; the dialog gets today's year, the month and day
        // padded to two digits (e.g. month 3 becomes "03") and the group id.
        SignedCalendarDialog dialog = new SignedCalendarDialog(activity, (dialogInterface, selYear, selMonth, selDay) -> {
        });
        Date date = new Date();
        SimpleDateFormat year = new SimpleDateFormat("yyyy");
        SimpleDateFormat month = new SimpleDateFormat("M");
        SimpleDateFormat day = new SimpleDateFormat("d");
        String thisYear = year.format(date);
        String thisMonth = padTwoDigits(CommonUtils.toInt(month.format(date)));
        String today = padTwoDigits(CommonUtils.toInt(day.format(date)));
        if (!TextUtils.isEmpty(thisYear) && !TextUtils.isEmpty(thisMonth) && !TextUtils.isEmpty(today))
            dialog.setSelectTime(thisYear, thisMonth, today, tagId);
        dialog.show();
    }

    /**
     * 页面初始化方法
     * @param loaderId loaderId
     * @param tagId tag标识
     * @param layoutResId 布局资源
     * @param fragment 要设置参数的页面
     * @return 传入的页面
     */
    public static BaseListFragment newInstance(int loaderId, String tagId, int layoutResId, BaseListFragment fragment) {
        // A null fragment is returned as is, with no arguments set.
        if (fragment != null) {
            Bundle bundle = new Bundle(3);
            bundle.putString("tagId", tagId);
            bundle.putInt("loaderId", loaderId);
            bundle.putInt("layoutResId", layoutResId);
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    /**
     * Returns early while any rank view is null; continuous days equal to exactly "0" get the
     * no-streak text.
     */
    private void bindSignState(UserGroupDetail group, long createTime) {
        if (continueRankText == null || continueSizeText == null || totalRankText == null || totalSizeText == null)
            return;

        signedLayout.setVisibility(View.VISIBLE);
        neverSignLayout.setVisibility(View.GONE);

        continueRankText.setText(group.continuous_rank);
        if (TextUtils.equals(group.continuous_days, "0"))
            continueSizeText.setText("您没有连续打卡");
        else
            continueSizeText.setText("您连续打卡" + group.continuous_days + "天");
        totalRankText.setText(group.total_rank);
        totalSizeText.setText("您累计打卡" + group.total_days + "天");

        String nowTime = CommonUtils.formatDate(System.currentTimeMillis(), "yyyyMMdd");
        String signTime = CommonUtils.formatDate(createTime, "yyyyMMdd");
        // Both dates are compared as yyyyMMdd integers, which order by year, then month, then day,
        // so any earlier sign-in day gives a positive difference and re-enables the button. A
        // same-day sign-in animates only if the animation has not played yet and the forum or
        // visitor screen was opened for signing.
        if (CommonUtils.toInt(nowTime) - CommonUtils.toInt(signTime) > 0) { //已打卡不是今天
            signedButton.setText("点击\n打卡");
            signedButton.setTextColor(getResources().getColor(R.color.color_sign_btn));
            signedButton.setClickable(true);
        } else {
            if (signAnimPending && returnedFromSignIn) {
                playSignAnimation();
            } else {
                signedButton.setText("已打卡");
                signedButton.setTextColor(getResources().getColor(R.color.color_signed_btn));
                signedButton.setClickable(false);
            }
        }
    }

    @Override
    protected CursorAdapter createAdapter(int id) {
        // The adapter starts with no cursor; the loader supplies one.
        return new GroupDetailAdapter(activity, null);
    }

    @Override
    protected Loader<Cursor> createCursorLoader(int id, Bundle args) {
        // Selects every stored rank row for this group and passes no sort order.
        return new CursorLoader(activity, ThinContract.GroupRank.CONTENT_URI, null, "group_id=? ", new String[] {tagId}, null);
    }

    @Override
    protected void bindData(int id, Cursor cursor) {
    }

    @Override
    public void interpolatedTime(float interpolatedTime) {
    }
}
