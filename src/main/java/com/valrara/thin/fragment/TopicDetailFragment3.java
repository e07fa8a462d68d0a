/*
 * Shows one topic, question or debate as a list: a header view describing the topic, with its
 * replies listed below it. fragmentType is copied from the base class's loaderId in onCreate, and
 * it selects the adapter, header layout, input bar, title, share text and server endpoint.
 * requestData posts to the server, and handleResponse writes users, the topic and reply rows into
 * content provider tables. Two cursor loaders read those rows back: the topic loader fills the
 * header in onOtherCursorLoaded, and the reply-ids query feeds the list. Taps on like, vote,
 * reward and reply controls post further requests, each handled by a callback object that holds
 * this fragment.
 */
package com.valrara.thin.fragment;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.loader.content.CursorLoader;

import com.valrara.thin.R;
import com.valrara.thin.ThinApp;
import com.valrara.thin.action.TopicActions;
import com.valrara.thin.action.UserManager;
import com.valrara.thin.activity.GroupDetailActivity;
import com.valrara.thin.activity.ImageActivity;
import com.valrara.thin.activity.PersonDetailNewActivity;
import com.valrara.thin.activity.PublicQuestionActivity;
import com.valrara.thin.activity.ReplyDetailActivity;
import com.valrara.thin.adapter.QuestionDetailAdapter;
import com.valrara.thin.adapter.QuestionDetailAdapter2;
import com.valrara.thin.adapter.SelectionDetailAdapter;
import com.valrara.thin.config.PathConfig;
import com.valrara.thin.config.PrefsHelper;
import com.valrara.thin.net.RequestHelper;
import com.valrara.thin.net.callback.JsonCallback;
import com.valrara.thin.provider.ThinContract;
import com.valrara.thin.util.CommonUtils;
import com.valrara.thin.util.ContentSpanUtil;
import com.valrara.thin.util.DialogUtils;
import com.valrara.thin.util.HttpUtils;
import com.valrara.thin.util.Logger;
import com.valrara.thin.util.ToastUtil;
import com.valrara.thin.util.image.BitmapCache;
import com.valrara.thin.util.image.ImageLoader;
import com.valrara.thin.util.image.ImageResizer;
import com.valrara.thin.util.os.AsyncTask;
import com.valrara.thin.widget.CompetitionDialog;
import com.valrara.thin.widget.CustomDialog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The base list fragment specialised for topic detail; it also receives the text committed in the
 * child InputFragment through onCommit.
 */
public class TopicDetailFragment3 extends BaseListFragment
        implements InputFragment.OnCommitListener {
    /**
     * Banner image of the debate header, filled in handleResponse from the first image in
     * activity_info's content.
     */
    private ImageView headerImage;

    /**
     * Vote buttons of the debate header; onOtherClick posts state 1 for the positive one and state
     * 0 for the negative one.
     */
    private LinearLayout positiveLayout, negativeLayout;

    LinearLayout voteBgLayout;

    /**
     * Raw vote counts as strings from activity_info; in handleResponse a local int named
     * positiveNum shadows the first field while the percentages are computed.
     */
    String positiveNum, negativeNum;

    /**
     * Debate gating state read by onCommit and bindData: posting needs competitionStatus 2 and
     * rejects voteStatus -1, and opening a reply needs competitionStatus other than -1.
     */
    int voteStatus = 0, competitionStatus = -1;

    /**
     * Text views of the debate header, filled from activity_info in handleResponse.
     */
    private TextView questionText, positiveText, ruleText, positiveNumView,
            negativeText, negativeNumView, descText;

    private String competitionImageUrl;

    /**
     * Debate rule text from activity_info's description; the rule link opens a dialog only once it
     * is non-empty.
     */
    private String competitionRule;

    /**
     * Debate title; shareTopic for type 43 shows a loading toast instead of sharing while it is
     * empty.
     */
    private String competitionTitle;

    /**
     * Header like area; its tag holds the liked value from the topic row, which the ll_like click
     * reads to choose between liking and unliking.
     */
    protected LinearLayout likeLayout;

    /**
     * Container that renderContent fills with text and image views; only non-17 header layouts
     * provide it.
     */
    protected LinearLayout contentLayout;

    /**
     * Reply entry in the header; only the 18/20 branch of initViews2 makes it visible and
     * clickable.
     */
    protected View replyButton;

    protected ImageView personIcon, payIcon, vipIcon;

    protected ImageView likeButtonIcon, likeIcon, dislikeIcon;

    protected TextView nickNameView, timeView, viewCountView, likeCountView,
            dislikeCountView;

    /**
     * Plain content view of the type 17 header; other types hide it and render into contentLayout
     * instead.
     */
    protected TextView topicContentView;

    /**
     * Title view for non-17 types, filled as a spannable from the topic title.
     */
    protected TextView titleView4;

    protected ImageLoader imageLoader;

    protected String nickName;

    /**
     * Topic title read from the topic row and passed to shareTopic for non-17, non-43 types.
     */
    protected String topicTitle;

    /**
     * Last content text read from the topic row; comparing the next delivery against it decides
     * whether images and rendered content are rebuilt.
     */
    protected String rawContent;

    /**
     * Group id from the topic row's "other" column, which handleResponse fills from the content's
     * signin_group_id; when it is set, buildSpannable links the #…# span to that group.
     */
    protected String groupId;

    protected BitmapCache imageCache;

    protected String topicType;

    /**
     * Plain text gathered by renderContent from the non-image parts; shareTopic falls back to
     * rawContent or an image placeholder when it is empty.
     */
    protected String contentText;

    /**
     * Child input bar; it is only created for types 17 and 19, so the other types have it null.
     */
    protected InputFragment inputFragment;

    /**
     * Author id from the topic row; the avatar and nickname open this user's profile, so a tap
     * before the row loads passes null.
     */
    protected String authorUserId;

    /**
     * Like state of the reply used by the like_reply request: 1 means liked and -1 means disliked,
     * and tapping the same choice again sends 0.
     */
    protected int likeState;

    /** The reply shown by ReplyListFragment: its like and dislike buttons and counts, its reward state. */
    protected TextView praiseButton, dislikeButton;
    protected int praiseCount, dislikeCount, rewardedState;

    /** The loader id: 17 record, 18 question, 19/20 reply detail, 43 debate. */
    protected int fragmentType;

    protected int dislikeState;

    protected int followState;

    protected int signState;

    /**
     * Reward state from the topic row; 1 makes the pay button show a toast instead of opening the
     * reward dialog.
     */
    private int rewardState;

    /**
     * Image URLs of a type 17 record, split from the ';'-joined images column; the grid adapter
     * and the share call read it.
     */
    protected ArrayList<String> imageUrls;

    private ImageGridAdapter gridAdapter;

    private GridView imageGrid;

    /**
     * Reward button of the type 17 header; its clicks reach the ll_pay case.
     */
    protected LinearLayout payLayout;

    /**
     * Reward request fields read from the topic row: the topic id, the author id and the
     * reward_num column, which is sent as view_size.
     */
    private String rewardTopicId;

    private String rewardUserId;

    private String viewSize;

    private TextView payNumberHeader;

    private ImageView payHeaderIcon;

    private ImageView singleImage;
    private int themeColor;
    /**
     * Header like state for types 18/20: -2 until handleResponse reads "liked", then 1 for liked,
     * -1 for disliked and 0 for neither; the icon handlers ignore taps while it is -2.
     */
    private int likeStatus = -2;

    /**
     * Side margin for inline images, three quarters of the line spacing with integer division
     * first, so 22 px gives 22/4 = 5, then 5*3 = 15.
     */
    private int imageMargin;

    protected TextView questionLikeText;

    protected TextView questionDislikeText;

    protected TextView questionPayText;

    /**
     * Radio id last checked in the reward dialog, kept by RadioCheckListener; the reward dialog
     * compares it with the three rb_plus ids to choose the coin amount.
     */
    int rewardChoice;

    /**
     * Count views of the type 20 bottom bar inflated into input_container.
     */
    protected TextView questionLikeNumber;

    protected TextView questionDislikeNumber;

    protected TextView questionPayNumber;

    /**
     * Handles the reward_topic response from the reward dialog.
     */
    JsonCallback rewardCallback = new TopicRewardCallback(this);

    JsonCallback replyRewardCallback = new ReplyRewardCallback(this);

    /**
     * Handles the like_reply response sent from the bottom-bar like and dislike taps.
     */
    JsonCallback likeReplyCallback = new CommentLikeCallback(this);

    /**
     * Handles the reply_topic response posted by onCommit for every type.
     */
    public JsonCallback replyCallback = new ReplyListCallback(this);

    /**
     * Asks the debate service for this user's state in debate tagId; VoteStateCallback receives
     * the JSON, and for type 43 both initViews2 and requestData call it.
     */
    private void loadUserState() {

        Map<String, String> params = new HashMap<String, String>();
        params.put("token", UserManager.getToken());
        params.put("id", tagId);
        RequestHelper.request(activity,
                "https://service.example/api/v1/debate/query_user_state.json",
                params, new VoteStateCallback(this),
                false);
    }

    /**
     * Chooses what to share by type. Example: when contentText and rawContent are both empty, the
     * image placeholder becomes the text. Type 17 also passes the first image URL if imageUrls
     * exists, type 43 shares a fixed play page carrying tagId, and the rest share topicTitle and
     * contentText.
     */
    private void shareTopic() {
        if (TextUtils.isEmpty(contentText)) {
            if (TextUtils.isEmpty(rawContent)) {
                contentText = "[图片]";
            } else
                contentText = rawContent;
        }

        // For type 17, imageUrls is only set once the topic row has images, so a record without
        // images passes an empty string.
        if (fragmentType == 17) {
            TopicActions.shareTopic(activity, "", contentText, topicType,
                    imageUrls != null ? imageUrls.get(0) : "", tagId);
        } else if (fragmentType == 43) {
            if (TextUtils.isEmpty(competitionTitle)) {
                ToastUtil.show(activity, "活动还在加载中");
            } else {
                TopicActions.shareTopic(activity, "瘦啦",
                        competitionTitle,
                        "http://service.example/static/play/index.html?topic_id="
                                + tagId,
                        "", "");

            }
        } else {
            TopicActions.shareTopic(activity, topicTitle, contentText, topicType, "",
                    tagId);
        }
    }

    /**
     * Factory for the debate page: it passes loader id 43, the debate id and the shared detail
     * layout to BaseListFragment.newInstance to configure the new fragment, then returns the
     * fragment.
     */
    public static BaseListFragment newCompetition(String id) {

        BaseListFragment fragment = new TopicDetailFragment3();

        BaseListFragment.newInstance(
                43, id,
                R.layout.fragment_topic_detail_layout, fragment);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every other method branches on fragmentType, so it must be copied from the base class's
        // loaderId right after super.onCreate has run.
        fragmentType = loaderId;
    }

    @Override
    protected void initLoader() {
        super.initLoader();
        // Adds a second loader for the topic row, offset by 100 so its id cannot match the list
        // loader's; for example type 18 uses 118. createCursorLoader and onOtherCursorLoaded
        // recognise it by the same sum.
        getLoaderManager().initLoader(fragmentType + 100, null, this);
    }

    @Override
    protected void requestData() {
        // The debate request always sends the token and also refreshes the user's vote state. The
        // topic request omits the token when logged out, and both ask for page pageNo with 20
        // rows.
        if (fragmentType == 43) {

            Map<String, String> params2 = new HashMap<String, String>();
            params2.put("token", UserManager.getToken());
            params2.put("id", tagId);
            params2.put("page", String.valueOf(pageNo));
            params2.put("size", "20");
            RequestHelper.request(activity,
                    "https://service.example/api/v1/debate/query_debate.json",
                    params2, requestCallback, false);
            loadUserState();
        } else {
            Map<String, String> params = new HashMap<String, String>();
            if (!TextUtils.isEmpty(UserManager.getToken())) {
                params.put("token", UserManager.getToken());
            }
            params.put("id", tagId);
            params.put("page", String.valueOf(pageNo));
            params.put("size", String.valueOf(20));
            RequestHelper.request(activity,
                    "https://service.example/api/v1/topic/query_topic.json", params, requestCallback,
                    false);
        }
    }

    @Override
    protected void onNoData() {
        // Called from handleResponse when a page has no reply rows; the header still fills from
        // the same response.
        showEmptyView("没有内容");
    }

    /**
     * The content must be non-null because contains is called on it directly. Example: with
     * groupId set, "a #x# b" has its first '#' at 2 and last at 4, so the clickable span covers 2
     * to 5, which is "#x#". With no group and no matching tag, ContentSpanUtil builds the default
     * spans.
     */
    private SpannableString buildSpannable(String content) {
        if (!TextUtils.isEmpty(groupId) && content.contains("#")) {
            int indexOf = content.indexOf("#");
            int lastIndexOf = content.lastIndexOf("#");
            // A single '#' gives equal first and last indexes, so no link is made and the next
            // checks run.
            if (indexOf != lastIndexOf) {
                SpannableString spannable = new SpannableString(content);
                GroupLinkSpan span = new GroupLinkSpan(content);
                spannable
                        .setSpan(span, indexOf, lastIndexOf + 1,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                return spannable;
            }
        }
        // The fixed hashtag literal is linked even when groupId is empty; in that case the click
        // does nothing for a logged-in user, because GroupLinkSpan checks groupId again.
        if (content.contains("#秀域万人减肥PK大赛#")) {
            int indexOf = content.indexOf("#");
            int lastIndexOf = content.lastIndexOf("#");
            if (indexOf != lastIndexOf) {
                SpannableString spannable = new SpannableString(content);
                GroupLinkSpan span = new GroupLinkSpan(content);
                spannable
                        .setSpan(span, indexOf, lastIndexOf + 1,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                return spannable;
            }
        }
        return ContentSpanUtil.getSpannable(
                activity, content);
    }

    /**
     * Clickable span over the #…# part of the content, drawn in themeColor without an underline.
     */
    class GroupLinkSpan extends ClickableSpan {
        final TopicDetailFragment3 fragment = TopicDetailFragment3.this;
        String groupText;

        public GroupLinkSpan(String text) {
            this.groupText = text;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(themeColor);
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            // Logged-out users get the login prompt instead of the group page.
            if (CommonUtils.isLoggedIn()) {
                if (!TextUtils.isEmpty(groupId)) {
                    startActivity(new Intent(activity,
                            GroupDetailActivity.class).putExtra("groupID",
                            groupId));
                }
            } else
                DialogUtils.showConfirmDialog(activity, null,
                        "登录瘦啦，解锁更多精彩功能", "取消", "去登录",
                        new ReLoginInnerClickListener(this));

        }

    }

    @Override
    protected void onLeftClick(View v) {
        // Closes the soft keyboard of the input bar before the base class handles the back button.
        if (inputFragment != null)
            inputFragment.hideKeyboard();
        super.onLeftClick(v);
    }

    @Override
    protected androidx.cursoradapter.widget.CursorAdapter createAdapter(int type) {
        // The adapter is picked by type: 17 and 43 get the selection adapter, with 43 also given
        // the debate id, and 18 gets the second question adapter. Types 19 and 20 fall through to
        // QuestionDetailAdapter. Each starts with a null cursor for the loader to fill.
        if (fragmentType == 17) {
            return new SelectionDetailAdapter(activity, null);
        } else if (fragmentType == 43) {
            return new SelectionDetailAdapter(activity, null, tagId);
        } else if (fragmentType == 18) {
            return new QuestionDetailAdapter2(activity,
                    null);
        }
        return new QuestionDetailAdapter(activity,
                null);
    }

    @Override
    protected void initViews2(LayoutInflater inflater, View rootView) {
        View headerView;
        rootView.setBackgroundResource(R.color.white);
        setLeftImage(R.drawable.icon_back);
        if (fragmentType == 17) {
            setTitle("记录详情");
        } else if (fragmentType == 43) {
            setTitle("活动页面");
        } else {
            setTitle("问题详情");
        }
        // showInput comes from the arguments set by putArgs and defaults to false; it only matters
        // for types 17 and 19, which get an input bar.
        boolean showInput = getArguments().getBoolean("showInput", false);

        imageLoader = new ImageLoader(activity);
        // All image loads here share the app-wide cache, so a bitmap decoded once can be reused by
        // other screens.
        imageCache = ThinApp.instance.getCache();

        imageLoader.setImageCache(imageCache);
        imageLoader.setFadeIn(true);
        listView.setDivider(null);
        imageMargin = getResources()
                .getDimensionPixelOffset(R.dimen.family_account_line_spacing) / 4 * 3;

        // Header choice: 43 gets the debate header, 17 the grid header with reward views, 18 and
        // 20 the header with like and dislike icons, and any other type the plain header. The
        // views common to all non-43 headers are looked up after this branch.
        if (fragmentType == 43) {
            headerView = inflater.inflate(
                    R.layout.fragment_competition_header_layout, null);
            positiveLayout = (LinearLayout) headerView
                    .findViewById(R.id.ll_positive);

            negativeLayout = (LinearLayout) headerView
                    .findViewById(R.id.ll_negative);

            voteBgLayout = (LinearLayout) headerView
                    .findViewById(R.id.ll_vote_bg);

            questionText = (TextView) headerView.findViewById(R.id.tv_question);

            positiveText = (TextView) headerView.findViewById(R.id.tv_positive);

            ruleText = (TextView) headerView.findViewById(R.id.tv_rule);

            // onOtherClick handles the rule, positive and negative ids registered with this
            // fragment.
            ruleText.setOnClickListener(this);
            positiveLayout.setOnClickListener(this);
            negativeLayout.setOnClickListener(this);

            // setFlags replaces every paint flag, which clears anti-aliasing, so the next line has
            // to switch it back on.
            ruleText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            /* 抗锯齿 */
            ruleText.getPaint().setAntiAlias(true);

            positiveNumView = (TextView) headerView
                    .findViewById(R.id.tv_positive_number);

            negativeText = (TextView) headerView.findViewById(R.id.tv_negative);

            negativeNumView = (TextView) headerView
                    .findViewById(R.id.tv_negative_number);

            descText = (TextView) headerView.findViewById(R.id.tv_desc);

            headerImage = (ImageView) headerView.findViewById(R.id.iv_header);

            // Loads the vote state as soon as the debate header exists; requestData loads it again
            // with each page.
            loadUserState();
        } else {
            if (fragmentType == 17) {
                headerView = inflater
                        .inflate(
                                R.layout.fragment_topic_detail_header_grid_layout,
                                null);
                // The type 17 layout has no title view or content container; it supplies the
                // reward header and a single-image view instead.
                payHeaderIcon = (ImageView) headerView
                        .findViewById(R.id.iv_pay_header);
                singleImage = (ImageView) headerView
                        .findViewById(R.id.iv_single);
                payNumberHeader = (TextView) headerView
                        .findViewById(R.id.tv_pay_number_header);
                payLayout = (LinearLayout) headerView
                        .findViewById(R.id.ll_pay);

                payLayout.setOnClickListener(this);
            } else if (fragmentType == 18
                    || fragmentType == 20) {
                headerView = inflater.inflate(
                        R.layout.fragment_topic_detail_header_new_layout, null);
                likeIcon = (ImageView) headerView
                        .findViewById(R.id.iv_like_new);

                dislikeIcon = (ImageView) headerView
                        .findViewById(R.id.iv_dislike_new);

                likeCountView = (TextView) headerView
                        .findViewById(R.id.tv_like_num);
                dislikeCountView = (TextView) headerView
                        .findViewById(R.id.tv_dislike_num);
                likeIcon.setOnClickListener(this);
                dislikeIcon.setOnClickListener(this);
            } else {
                headerView = inflater.inflate(
                        R.layout.fragment_topic_detail_header_layout, null);
            }
            personIcon = (ImageView) headerView.findViewById(R.id.person_icon);
            vipIcon = (ImageView) headerView.findViewById(R.id.icon_vip);
            // Avatar and nickname both open the author's profile using authorUserId as it stands
            // at tap time.
            personIcon.setOnClickListener(v -> PersonDetailNewActivity.start(activity,
                    authorUserId));
            topicContentView = (TextView) headerView
                    .findViewById(R.id.topic_detail_content);
            nickNameView = (TextView) headerView.findViewById(R.id.tv_nick_name);
            nickNameView.setOnClickListener(v -> PersonDetailNewActivity.start(activity,
                    authorUserId));
            timeView = (TextView) headerView.findViewById(R.id.tv_time);
            viewCountView = (TextView) headerView
                    .findViewById(R.id.topic_detail_like);
            likeLayout = (LinearLayout) headerView.findViewById(R.id.ll_like);
            likeLayout.setOnClickListener(this);
            likeButtonIcon = (ImageView) headerView.findViewById(R.id.iv_like);
            payIcon = (ImageView) headerView.findViewById(R.id.iv_pay);
            // Only non-17 layouts hold a title and content container; type 17 shows images through
            // imageGrid and singleImage.
            if (fragmentType != 17) {
                titleView4 = (TextView) headerView
                        .findViewById(R.id.topic_detail_title);
                contentLayout = (LinearLayout) headerView
                        .findViewById(R.id.topic_content_layout);
            } else {
                imageGrid = (GridView) headerView.findViewById(R.id.gridView);
            }
            replyButton = headerView.findViewById(R.id.question_reply);
        }

        // The header is added before the empty view is removed and hidden, so it stays visible
        // even when there are no replies.
        listView.addHeaderView(headerView);
        listView.setEmptyView(null);
        emptyView.setVisibility(View.GONE);

        // Bottom area by type: 43 has none and no padding, 17 and 19 get the input bar, 20 gets
        // the like/dislike/reward bar, and any other type has no bar and no padding.
        if (fragmentType == 43) {

            listView.setPadding(0, 0, 0, 0);
        } else if (fragmentType == 17
                || fragmentType == 19) {
            // The input bar is a child fragment in input_container, so its lifetime follows this
            // fragment's.
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            inputFragment = InputFragment.newInputOnly();
            ft.add(R.id.input_container, inputFragment);
            ft.show(inputFragment);
            ft.commit();
            // The listener is set right after commit; the InputFragment object already exists even
            // though the transaction runs later.
            inputFragment.setOnCommitListener(this);
            if (showInput)
                new Handler().postDelayed(() -> inputFragment.showKeyboard(), 200);
            listView.setDividerHeight(0);

        } else {
            listView.setDivider(null);
            listView.setDividerHeight(0);
            if (fragmentType == 20) {
                // The bottom bar is inflated into the same container that types 17 and 19 use for
                // input; the local likeLayout hides the header field of that name in this block.
                FrameLayout frameLayout = (FrameLayout) rootView
                        .findViewById(R.id.input_container);
                View likeLayout = inflater
                        .inflate(R.layout.fragment_question_like_layout, null);
                questionLikeText = (TextView) likeLayout
                        .findViewById(R.id.tv_like);
                questionLikeNumber = (TextView) likeLayout
                        .findViewById(R.id.tv_like_number);
                likeLayout.findViewById(R.id.ll_like_btn).setOnClickListener(
                        this);
                questionDislikeText = (TextView) likeLayout
                        .findViewById(R.id.tv_dislike);
                questionDislikeNumber = (TextView) likeLayout
                        .findViewById(R.id.tv_dislike_number);
                likeLayout.findViewById(R.id.ll_dislike).setOnClickListener(
                        this);
                questionDislikeText.setOnClickListener(this);
                questionPayText = (TextView) likeLayout
                        .findViewById(R.id.tv_pay);
                questionPayNumber = (TextView) likeLayout
                        .findViewById(R.id.tv_pay_number);
                questionPayText.setOnClickListener(this);
                likeLayout.findViewById(R.id.ll_pay)
                        .setOnClickListener(this);
                frameLayout.addView(likeLayout);
                likeIcon = (ImageView) headerView
                        .findViewById(R.id.iv_like_new);
                dislikeIcon = (ImageView) headerView
                        .findViewById(R.id.iv_dislike_new);
                likeCountView = (TextView) headerView
                        .findViewById(R.id.tv_like_num);
                dislikeCountView = (TextView) headerView
                        .findViewById(R.id.tv_dislike_num);
                likeIcon.setOnClickListener(this);
                dislikeIcon.setOnClickListener(this);
            } else {
                listView.setPadding(0, 0, 0, 0);
            }

            // This block runs for every type except 43, 17 and 19. Because those types are not 17,
            // titleView4, replyButton and viewCountView come from a layout that has them.
            titleView4.setVisibility(View.VISIBLE);
            topicContentView.setVisibility(View.GONE);

            replyButton.setOnClickListener(this);
            replyButton.setVisibility(View.VISIBLE);
            viewCountView.setVisibility(View.GONE);
            likeLayout.setVisibility(View.GONE);
        }

        setRightImage(R.drawable.more);
        // themeColor is set last; GroupLinkSpan reads it whenever the span is drawn.
        themeColor = activity.getResources().getColor(
                R.color.theme_light_color);
    }

    @Override
    protected void onOtherClick(View v) {
        switch (v.getId()) {
            // The tag is the liked value stored by onOtherCursorLoaded; a missing or non-Integer
            // tag counts as 0, meaning not liked.
            case R.id.ll_like:
                int tag = 0;
                try {
                    tag = (Integer) v.getTag();
                } catch (Exception e) {
                }
                // The current count text goes to TopicActions, and an empty view counts as "0".
                String comment = viewCountView.getText().toString().trim();
                if (TextUtils.isEmpty(comment))
                    comment = "0";
                if (CommonUtils.isLoggedIn()) {

                    if (tag == 0) {
                        TopicActions.likeTopicLocally(activity, tagId, comment);
                    } else {
                        TopicActions.unlikeTopic(activity, tagId, comment);
                    }
                } else {
                    // Logged-out users can only like, and only while the saved flag for this topic
                    // is false; an unlike is never sent.
                    boolean flag = PrefsHelper.getBoolean(activity,
                            "like" + tagId, false);
                    if (!flag) {
                        TopicActions.likeTopicLocally(activity, tagId, comment);

                    }
                }
                break;

            case R.id.question_reply:
                if (CommonUtils.isLoggedIn()) {
                    // Opens the compose screen with class 2 and the topic id so the answer goes to
                    // this topic.
                    startActivity(new Intent(activity, PublicQuestionActivity.class).putExtra("class", 2).putExtra("id", tagId));

                } else {
                    DialogUtils.showConfirmDialog(activity, null,
                            "登录瘦啦，解锁更多精彩功能", "取消", "去登录",
                            new LoginRedirectClickListener(this));
                }
                break;

            case R.id.ll_positive:
                // Votes are sent without a login check, so the token may be empty;
                // LeftVoteCallback and RightVoteCallback handle the replies.
                Map<String, String> paramsPositive = new HashMap<String, String>();
                paramsPositive.put("token", UserManager.getToken());
                paramsPositive.put("id", tagId);
                paramsPositive.put("state", "1");
                RequestHelper.request(activity,
                        "https://service.example/api/v1/debate/vote_debate.json",
                        paramsPositive, new LeftVoteCallback(this),
                        false);
                break;

            case R.id.ll_negative:
                Map<String, String> paramsNegative = new HashMap<String, String>();
                paramsNegative.put("token", UserManager.getToken());
                paramsNegative.put("id", tagId);
                paramsNegative.put("state", "0");
                RequestHelper.request(activity,
                        "https://service.example/api/v1/debate/vote_debate.json",
                        paramsNegative, new RightVoteCallback(this),
                        false);

                break;

            case R.id.iv_dislike_new:
                // Dislike state machine: from 0 or 1 it dislikes and moves to -1, and from -1 it
                // cancels and moves to 0. The last argument is the state before the tap, and the
                // icons change at once, before any server reply. The like count defaults to "0"
                // when empty but the dislike text is passed as read.
                if (CommonUtils.isLoggedIn()) {
                    if (likeStatus != -2) {
                        String count = likeCountView.getText().toString().trim();
                        String dislike = dislikeCountView.getText().toString()
                                .trim();
                        if (TextUtils.isEmpty(count))
                            count = "0";
                        if (likeStatus == 0) {
                            TopicActions.dislikeTopic(activity, tagId, count, dislike,
                                    "0");
                            dislikeIcon
                                    .setImageResource(R.drawable.icon_dislik_fill_new);
                            likeIcon.setImageResource(R.drawable.icon_liked_empty_new);
                            likeStatus = -1;
                        } else if (likeStatus == 1) {
                            TopicActions.dislikeTopic(activity, tagId, count, dislike,
                                    "1");
                            dislikeIcon
                                    .setImageResource(R.drawable.icon_dislik_fill_new);
                            likeIcon.setImageResource(R.drawable.icon_liked_empty_new);
                            likeStatus = -1;
                        } else if (likeStatus == -1) {
                            TopicActions.cancelLikeTopic(activity, tagId, count, dislike,
                                    "-1");
                            dislikeIcon
                                    .setImageResource(R.drawable.icon_dislike_empty_new);
                            likeIcon.setImageResource(R.drawable.icon_liked_empty_new);
                            likeStatus = 0;
                        }
                    }
                } else
                    DialogUtils.showConfirmDialog(activity, null,
                            "登录瘦啦，解锁更多精彩功能", "取消", "去登录",
                            new LoginDialogListener(this));
                break;

            case R.id.iv_like_new:
                // Like state machine: from 0 or -1 it likes and moves to 1, and from 1 it cancels
                // and moves to 0, again passing the previous state. Example: liked is 1, a tap
                // calls cancelLikeTopic with "1", both icons go empty and likeStatus becomes 0.
                if (CommonUtils.isLoggedIn()) {
                    if (likeStatus != -2) {
                        String count = likeCountView.getText().toString().trim();
                        String dislike = dislikeCountView.getText().toString()
                                .trim();
                        if (TextUtils.isEmpty(count))
                            count = "0";
                        if (likeStatus == 0) {
                            TopicActions.likeTopic(activity, tagId, count, dislike,
                                    "0");
                            dislikeIcon
                                    .setImageResource(R.drawable.icon_dislike_empty_new);
                            likeIcon.setImageResource(R.drawable.icon_liked_fill_new);
                            likeStatus = 1;
                        } else if (likeStatus == -1) {
                            TopicActions.likeTopic(activity, tagId, count, dislike,
                                    "-1");
                            dislikeIcon
                                    .setImageResource(R.drawable.icon_dislike_empty_new);
                            likeIcon.setImageResource(R.drawable.icon_liked_fill_new);
                            likeStatus = 1;
                        } else if (likeStatus == 1) {
                            TopicActions.cancelLikeTopic(activity, tagId, count, dislike,
                                    "1");
                            dislikeIcon
                                    .setImageResource(R.drawable.icon_dislike_empty_new);
                            likeIcon.setImageResource(R.drawable.icon_liked_empty_new);
                            likeStatus = 0;
                        }
                    }
                } else
                    DialogUtils.showConfirmDialog(activity, null,
                            "登录瘦啦，解锁更多精彩功能", "取消", "去登录",
                            new LoginDialogListener(
                                    this));
                break;

            case R.id.tv_dislike:
            case R.id.tv_like:
            case R.id.ll_like_btn:
            case R.id.ll_dislike:
                if (CommonUtils.isLoggedIn()) {

                    // Reply like toggle for the bottom bar: like sends 0 when likeState is already
                    // 1 and 1 otherwise, and dislike sends 0 when likeState is -1 and -1
                    // otherwise. likeState itself is left for likeReplyCallback to change.
                    Map<String, String> likeParams = new HashMap<String, String>();
                    likeParams.put("token", UserManager.getToken());
                    likeParams.put("id", tagId);
                    if (v.getId() == R.id.tv_like
                            || v.getId() == R.id.ll_like_btn) {
                        if (likeState == 1)
                            likeParams.put("state", "0");
                        else
                            likeParams.put("state", "1");

                    } else if (v.getId() == R.id.tv_dislike
                            || v.getId() == R.id.ll_dislike) {
                        if (likeState == -1)
                            likeParams.put("state", "0");
                        else
                            likeParams.put("state", "-1");
                    }

                    RequestHelper.request(activity,
                            "https://service.example/api/v1/topic/like_reply.json", likeParams,
                            likeReplyCallback, false);
                } else
                    DialogUtils.showConfirmDialog(activity, null,
                            "登录瘦啦，解锁更多精彩功能", "取消", "去登录",
                            new LogoutRedirectClickListener(this));
                break;

            case R.id.ll_pay:
                // An already-rewarded topic is rejected before the login check, and a missing
                // token shows the login prompt instead of the dialog.
                if (rewardState == 1) {
                    ToastUtil.show(activity, "您已打赏过该帖");
                    return;
                } else if (TextUtils.isEmpty(UserManager.getToken())) {
                    DialogUtils.showConfirmDialog(activity, null,
                            "登录瘦啦，解锁更多精彩功能", "取消", "去登录",
                            new RelogDialogClickListener(this));
                    return;
                }

                final CustomDialog.Builder builder = new CustomDialog.Builder(
                        activity)
                        .setNegativeButton(
                                "取消")
                        .setCenter(true)
                        .setPositiveButton("确定")
                        .setOnClickListener((dialog, which) -> {
                            // The dialog is dismissed for either button; only which == -1,
                            // Android's value for the positive button, goes on to a reward.
                            dialog.dismiss();

                            if (-1 == which) {
                                // Balance comes from saved preferences, so it is only as current
                                // as the last saved value.
                                int coinBalance = CommonUtils.toInt(PrefsHelper
                                        .getString(activity, "prefs_user_point", "0"));
                                // Coin amount by radio id: rb_plus5 gives 10, rb_plus10 gives 20
                                // and rb_plus15 gives 40, and no choice (0) also gives 10.
                                // Example: a balance of 25 with rb_plus10 leaves 5, so the request
                                // is sent; with rb_plus15 it would be -15, so a toast shows and
                                // the choice resets to 0.
                                int coinNum = 10;
                                if (R.id.rb_plus5 == rewardChoice) {
                                    coinNum = 10;
                                } else if (R.id.rb_plus10 == rewardChoice) {
                                    coinNum = 20;
                                } else if (R.id.rb_plus15 == rewardChoice) {
                                    coinNum = 40;
                                }

                                if ((coinBalance - coinNum) >= 0) {

                                    Map<String, String> params = new HashMap<String, String>();
                                    params.put("token", UserManager.getToken());
                                    // The reward goes to the topic and author read from the topic
                                    // row; view_size carries the stored reward count.
                                    params.put("target_id", rewardTopicId);
                                    params.put("view_size", viewSize);
                                    params.put("target_user_id", rewardUserId);
                                    params.put("coin", String.valueOf(coinNum));
                                    RequestHelper.request(activity,
                                            "https://service.example/api/v1/topic/reward_topic.json",
                                            params, rewardCallback,
                                            false);

                                } else {
                                    ToastUtil.show(activity,
                                            "打赏分不足");
                                    rewardChoice = 0;
                                }
                            }
                        });

                // create inflates the dialog layout; getLayout returns that view so the radio
                // group and balance label can be wired before showing.
                final Dialog alertDialog = builder.create(R.layout.pay_answer_dialog);
                View rootView = builder.getLayout();
                RadioGroup rg_group = (RadioGroup) rootView
                        .findViewById(R.id.rb_group);
                TextView tv_point2 = (TextView) rootView
                        .findViewById(R.id.title_tag2);
                tv_point2.setText("(您总共有" + PrefsHelper.getString(activity, "prefs_user_point", "0") + "个打赏分)");
                // RadioCheckListener records the checked id in rewardChoice; a choice made earlier
                // stays set into the next opening unless a low balance reset it.
                rg_group.setOnCheckedChangeListener(new RadioCheckListener(
                        this));
                alertDialog.show();
                break;
            case R.id.tv_rule:
                // Nothing happens until the response has supplied the rules.
                if (!TextUtils.isEmpty(competitionRule)) {
                    Dialog dialog = new CompetitionDialog(activity,
                            competitionRule, "辩论赛活动规则");
                    dialog.setOnDismissListener(di -> {
                    });
                    dialog.show();
                }

                break;

            default:
                break;
        }

    }

    @Override
    protected boolean handleResponse(JSONObject json) {

        // Returns false on every path, including success; rows reach the screen only through the
        // provider and the cursor loaders.
        ContentResolver resolver;
        String topicId;
        try {
            resolver = activity.getContentResolver();
            JSONObject jsonObject = json.optJSONObject("data");
            if (jsonObject == null)
                return false;

            JSONObject topicObject = jsonObject.optJSONObject("topic");
            JSONArray jsonArray2 = jsonObject.optJSONArray("users");
            // A response without a users array is dropped before the topic or replies are stored.
            if (jsonArray2 == null)
                return false;
            // Users are stored first so userMap can supply the nicknames of sub-reply authors when
            // reply rows are built below.
            int userCount = jsonArray2.length();
            Map<String, String> userMap = new HashMap<String, String>();
            if (userCount > 0) {
                userMap = new HashMap<String, String>();

                ContentValues[] bulkValues2 = new ContentValues[userCount];
                for (int i = 0; i < userCount; i++) {
                    JSONObject userObject = jsonArray2.getJSONObject(i);
                    ContentValues values2 = new ContentValues(20);
                    String userId = userObject.optString("id");
                    String nickName2 = userObject.optString("nickname");
                    String name2 = userObject.optString("name");
                    String state = userObject.optString("status");
                    // Each user's competition status is saved in preferences under a key made of
                    // the debate id and user id.
                    PrefsHelper.putString(activity,
                            "prefs_competition_person_state" + tagId + userId,
                            state);
                    // The map uses the nickname if present, otherwise the name.
                    userMap.put(userId,
                            TextUtils.isEmpty(nickName2) ? name2 : nickName2);
                    values2.put("user_id", userId);
                    values2.put("nick_name", nickName2);
                    String head_icon = userObject.optString("head_image");
                    values2.put("name", name2);
                    values2.put("sex",
                            userObject.optString("sex"));
                    values2.put("head_icon", head_icon);
                    // type becomes "t" plus the first comma-separated tag, so tags "2,5" give
                    // "t2", which the header shows as the confirmed badge. With no tags key the
                    // column is blank, and with an empty tags value it is not set.
                    if(userObject.has("tags")){
                        String tags = userObject.optString("tags");
                        if(!TextUtils.isEmpty(tags)){
                            values2.put("type", "t"+tags.split(",")[0]);
                        }
                    }
                    else{
                        values2.put("type", "");
                    }

                    if (userObject.has("type")) {
                        values2.put("is_staff", userObject.optString("type"));
                    }
                    bulkValues2[i] = values2;

                }
                if (resolver != null) {
                    resolver.bulkInsert(ThinContract.User.contentUri,
                            bulkValues2);
                }
            }

            // Both category_id and topic_type take the channel value; the whole content JSON is
            // kept as summary and its text part as content.
            if (topicObject != null) {
                ContentValues topicValues = new ContentValues();
                topicId = topicObject.optString("id");
                topicValues.put("topic_id", topicId);
                topicValues.put("category_id", topicObject.optString("channel"));
                topicValues.put("title", topicObject.optString("title"));
                topicValues.put("topic_type", topicObject.optString("channel"));
                topicValues.put("create_time", topicObject.optString("created_at"));
                topicValues.put("update_time", topicObject.optString("updated_at"));
                topicValues.put("view_size", topicObject.optString("view_num"));
                topicValues.put("reply_size", topicObject.optString("reply_num"));
                topicValues.put("praise_size", topicObject.optString("like_num"));
                topicValues.put("debased_size", topicObject.optString("dislike_num"));
                topicValues.put("reward_num", topicObject.optString("reward_num"));
                topicValues.put("reward_state", topicObject.optString("is_reward"));
                // Only types 18 and 20 read liked, and doing so moves likeStatus off -2, which
                // enables the header like and dislike taps.
                if (fragmentType == 18 || fragmentType == 20) {
                    topicValues.put("liked", topicObject.optString("liked"));
                    likeStatus = topicObject.optInt("liked");
                }
                topicValues.put("user_id", topicObject.optString("user_id"));
                topicValues.put("summary", topicObject.optString("content"));
                String content = topicObject.optString("content");
                if (!TextUtils.isEmpty(content)) {
                    // content is itself a JSON string: text goes to content, data.signin_group_id
                    // to other (later groupId), and image URLs are joined below.
                    JSONObject contentObject2 = new JSONObject(content);
                    topicValues.put("content", contentObject2.optString("text"));

                    if (contentObject2.has("data"))
                        topicValues.put("other", contentObject2.optJSONObject("data").optString("signin_group_id"));
                    JSONArray imageArray = contentObject2.optJSONArray("images");
                    if (imageArray != null) {
                        int imageLength = imageArray.length();
                        if (imageLength > 0) {
                            // URLs are joined with a trailing ';', so a and b become "a;b;", which
                            // String.split turns back into [a, b] because trailing empty strings
                            // are dropped.
                            StringBuilder imageBuilder = new StringBuilder();
                            for (int i = 0; i < imageLength; i++) {
                                JSONObject object = imageArray.optJSONObject(i);
                                if (object.has("url")) {
                                    String imageUrl = object.getString("url");
                                    if (!TextUtils.isEmpty(imageUrl)) {
                                        imageBuilder.append(imageUrl);
                                        imageBuilder.append(";");
                                    }
                                }

                            }
                            topicValues.put("images", imageBuilder.toString());
                        }
                    }
                }

                topicValues.put("user_id", topicObject.optString("user_id"));
                // These two extra keys are sent with the columns, naming topic_id as the key for
                // the update-on-failure behaviour they request.
                topicValues.put("update_on_insert_failure_key", "topic_id");
                topicValues.put("update_on_insert_failure", true);
                if (resolver != null) {
                    resolver.insert(ThinContract.Topic.contentUri, topicValues);

                }
            }

            // A response with no replies object throws here, and the outer catch then skips the
            // debate header too.
            JSONObject replyObject = jsonObject.optJSONObject("replies");
            JSONArray replyArray;
            int length;
            replyArray = replyObject
                    .optJSONArray("rows");
            if (replyArray == null) {
                length = 0;
            } else {
                length = replyArray.length();
            }

            if (length > 0) {
                ContentValues[] bulkValues = new ContentValues[length];
                // Each reply becomes one ReplyIds row with reply_type 1, the topic id as
                // category_id and its own id in list_ids.
                for (int i = 0; i < length; i++) {
                    ContentValues replyValues = new ContentValues();
                    JSONObject userObject = replyArray.getJSONObject(i);

                    replyValues.put("reply_id", userObject.optString("id"));
                    replyValues.put("reply_type", "1");
                    replyValues.put("user_id", userObject.optString("user_id"));
                    replyValues.put("create_time", userObject.optString("created_at"));
                    replyValues.put("floor", userObject.optString("floor"));
                    replyValues.put("reply_size", userObject.optString("reply_num"));
                    replyValues.put("praise_size", userObject.optString("like_num"));
                    replyValues.put("dislike_size", userObject.optString("dislike_num"));
                    replyValues.put("category_id", tagId);
                    replyValues.put("list_ids", userObject.optString("id"));
                    String content = userObject.optString("content");
                    // Only content that contains "text" is parsed; if parsing fails, the raw
                    // string is kept as the summary.
                    if(content.contains("text")){
                        try {
                            JSONObject contentObject = new JSONObject(content);
                            String images = contentObject.optString("images");
                            content = contentObject.optString("text");
                            if(!TextUtils.isEmpty(images)){
                                if(TextUtils.isEmpty(content))
                                    content = "";
                            }
                        } catch (Exception e) {
                        }
                    }

                    // The summary is stored before the sub-reply loop because that loop reuses the
                    // content variable.
                    replyValues.put("summary", content);

                    JSONArray replyArray2 = userObject.optJSONArray("replies");

                    // the first three sub-replies are stored with the reply; missing ones get empty values
                    for (int j = 0; j < 3; j++) {

                        String creatTime = "";
                        String nickName = "";
                        String user_id = "";
                        // Any failure, such as a missing replies array or fewer than three items,
                        // is swallowed and leaves that slot with empty strings. nickName holds the
                        // sub-reply's text, and an image-only sub-reply becomes the image
                        // placeholder.
                        try {
                            JSONObject contentObject2 = replyArray2
                                    .getJSONObject(j);
                            content = contentObject2
                                    .optString("content");
                            user_id = contentObject2
                                    .optString("user_id");
                            creatTime = contentObject2
                                    .optString("created_at");
                            JSONObject contentObject3 = new JSONObject(content);
                            nickName = contentObject3.optString("text");
                            if (TextUtils.isEmpty(nickName) && content.contains("images") && !content.contains("text"))
                                nickName = "[图片]";

                        } catch (Exception e) {
                        }

                        if (j == 0) {
                            replyValues.put("reply_content1", nickName);
                            replyValues.put("reply_user_id1", user_id);
                            // The nickname comes from this page's users; an author not in that
                            // array stores null.
                            replyValues
                                    .put("reply_nickname1", userMap.get(user_id));
                            replyValues.put("reply_time1", creatTime);
                        } else if (j == 1) {
                            replyValues.put("reply_content2", nickName);
                            replyValues.put("reply_user_id2", user_id);
                            replyValues
                                    .put("reply_nickname2", userMap.get(user_id));
                            replyValues.put("reply_time2", creatTime);
                        } else {
                            replyValues.put("reply_content3", nickName);
                            replyValues.put("reply_user_id3", user_id);
                            replyValues
                                    .put("reply_nickname3", userMap.get(user_id));
                            replyValues.put("reply_time3", creatTime);
                        }
                    }
                    // Only the first row of the batch carries list_type 5 and the topic id in
                    // category_type, the values the reply loader filters on; on page 1 it also
                    // carries first_page.
                    if (i == 0) {
                        if (pageNo == 1) {
                            replyValues.put("first_page",
                                    true);
                        }
                        replyValues.put("list_type", 5);
                        replyValues.put("category_type", tagId);
                    }
                    bulkValues[i] = replyValues;
                }
                if (resolver != null) {
                    resolver.bulkInsert(
                            ThinContract.ReplyIds.contentUri, bulkValues);
                }
            } else {
                // An empty page still goes on to the debate section below, so the debate header
                // can fill without replies.
                onNoData();
            }

            /**
             *  for competition
             */
            if (fragmentType == 43) {
                JSONObject competitionObject = jsonObject
                        .optJSONObject("activity_info");
                // questionText is only non-null after the debate header has been inflated, so a
                // response that arrives earlier updates nothing.
                if (competitionObject != null && questionText != null) {
                    int width = getResources().getDisplayMetrics().widthPixels;
                    int headerHeight = this.getResources().getDimensionPixelOffset(
                            R.dimen.competition_header_image_height);

                    competitionRule = competitionObject.optString("description");
                    competitionTitle = competitionObject.optString("title");
                    questionText.setText(competitionTitle);

                    String positive = competitionObject.optString("positive");
                    positiveText.setText(positive);
                    positiveNum = competitionObject.optString("positive_num");

                    int positiveNum = competitionObject.optInt("positive_num");

                    int negativePNum = competitionObject.optInt("negative_num");

                    // Each side's share is its count over the total, with zero decimals. Example:
                    // 30 positive and 10 negative give 30 of 40 and 10 of 40.
                    int totalNum = positiveNum + negativePNum;

                    String rate = CommonUtils.formatPercent(positiveNum, totalNum, 0);
                    positiveNumView.setText(rate + "的人选择");

                    String negativeP = competitionObject.optString("negative");

                    negativeText.setText(negativeP);
                    negativeNum = competitionObject.optString("negative_num");

                    String negativeRate = CommonUtils.formatPercent(negativePNum, totalNum, 0);
                    negativeNumView.setText(negativeRate + "的人选择");

                    String desct = competitionObject.optString("content");
                    // The description is JSON with text and images; without an images array the
                    // next call throws, and the outer catch leaves the description and banner
                    // unset.
                    JSONObject contentObject2 = new JSONObject(desct);
                    String descpt = contentObject2.optString("text");
                    JSONArray imageArray = contentObject2.optJSONArray("images");

                    competitionImageUrl = imageArray.getJSONObject(0)
                            .optString("url");
                    descText.setText(descpt);
                    String competitionImagePath_Small = PathConfig.picDir
                            + CommonUtils.getFileName(competitionImageUrl);

                    // The banner is loaded at screen width and the fixed header height, cached
                    // under the file name in picDir.
                    this.imageLoader.loadImage(
                            competitionImageUrl, headerImage, width,
                            headerHeight,
                            competitionImagePath_Small, 0);
                }

            }

        } catch (Exception e) {
            // Any parse or provider error is printed and swallowed, so a bad page leaves earlier
            // rows as they were.
            e.printStackTrace();

        }

        return false;
    }

    /**
     * type 1 becomes a record (17); every other type value becomes a question (18).
     */
    public static BaseListFragment newTopic(String id,
                                            int type, boolean showInput) {
        int fragmentType;
        if (type == 1)
            fragmentType = 17;
        else
            fragmentType = 18;
        BaseListFragment fragment = new TopicDetailFragment3();

        return putArgs(showInput, fragmentType, id,
                R.layout.fragment_topic_detail_layout, fragment);
    }

    /**
     * Stores showInput, the id as tagId, the type as loaderId and the layout, which onCreate and
     * initViews2 read back; a null fragment is returned as null.
     */
    public static BaseListFragment putArgs(boolean showInput,
                                           int fragmentType, String id, int layoutId,
                                           BaseListFragment fragment) {
        if (fragment != null) {
            Bundle args = new Bundle(3);
            args.putBoolean("showInput", showInput);
            args.putString("tagId", id);
            args.putInt("loaderId", fragmentType);
            args.putInt("layoutResId", layoutId);
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    protected void onRightClick(View v) {
        // The top-right button shares the topic.
        shareTopic();
    }

    @Override
    protected void bindData(int position, Cursor cursor) {

        // Opens the reply at this cursor row in ReplyDetailActivity; type 0 is passed for records
        // and debates and type 1 for the rest.
        String replyId = cursor
                .getString(cursor
                        .getColumnIndex("reply_id"));
        int type = (17 == fragmentType || 43 == fragmentType) ? 0
                : 1;
        if (fragmentType == 43) {

            // Debate replies stay closed until competitionStatus is known; send_able is true only
            // for status 2, the status onCommit also requires.
            if (competitionStatus != -1)
                startActivity(new Intent(activity,
                        ReplyDetailActivity.class).putExtra("type", type)
                        .putExtra("id", replyId)
                        .putExtra("is_competition", true)
                        .putExtra("topic_id", tagId)
                        .putExtra("send_able", competitionStatus == 2));
        } else
            startActivity(new Intent(activity,
                    ReplyDetailActivity.class).putExtra("type", type)
                    .putExtra("id", replyId));


    }

    /**
     * Rewrites both percentage labels from new counts, formatted the same way as in
     * handleResponse.
     */
    void updateVoteCounts(int positive, int negative, int total) {
        String rate = CommonUtils.formatPercent(positive, total, 0);
        String rateN = CommonUtils.formatPercent(negative, total, 0);
        positiveNumView.setText(String.format("%s的人选择", rate));
        negativeNumView.setText(String.format("%s的人选择", rateN));
    }

    protected void renderContent(LinearLayout contentLayout2,
                                 String str) {
        // contentText is reset first, so empty content leaves it empty and shareTopic falls back
        // to rawContent.
        contentText = "";
        // Each text or image piece gets a top padding of twelve line widths.
        int d = getResources().getDimensionPixelOffset(R.dimen.line_width) * 12;
        if (!TextUtils.isEmpty(str)) {

            contentLayout2.removeAllViews();
            // Splits the content at "<img" tags: the text before a tag becomes a TextView, the tag
            // becomes an ImageView loaded in the background, and the loop continues after "/>". It
            // stops when no tag is left.
            while (true) {

                int index = str.indexOf("<img");

                if (index == -1)
                    break;

                if (index != 0) {
                    String firstStr = str.substring(0, index);
                    TextView textView = (TextView) activity
                            .getLayoutInflater().inflate(
                                    R.layout.fragment_topic_content_layout,
                                    null);
                    textView.setText(ContentSpanUtil.getSpannable(
                            activity, firstStr));

                    textView.setPadding(0, d, 0, 0);
                    contentLayout2.addView(textView);
                    str = str.substring(index);
                    contentText += firstStr;
                } else {

                    // indexOf returns -1 when "/>" is missing, so index2 is 1 in that case. index3
                    // is the first "http" in the rest of the string.
                    int index2 = str.indexOf("/>") + 2;
                    int index3 = str.indexOf("http");
                    if (index2 != 1 && index3 != -1) {
                        int minEnd = index3 + 5;
                        if (index2 > minEnd) {
                            String logoPath = str.substring(index3,
                                    index2);
                            int endIndex = logoPath.length() - 3;
                            if (logoPath.contains(" "))
                                endIndex = logoPath.indexOf(" ") - 1;

                            if (endIndex > minEnd && index3 != -1) {
                                String imageUrl = logoPath.substring(0, endIndex);

                                ImageView imageView = new ImageView(
                                        activity);
                                contentLayout2.addView(imageView);
                                // The URL goes in the view's tag, and ImageLoadTask holds the view
                                // only weakly.
                                imageView.setTag(imageUrl);
                                imageView.setPadding(0, d, 0, 0);

                                new ImageLoadTask(imageView)
                                        .execute(imageUrl);

                            }
                        }

                        // Moves past the tag even when no URL was taken from it.
                        str = str.substring(index2);
                    } else {
                        // Without "http" the rest is dropped; without "/>" the rest, tag included,
                        // is shown as text below.
                        if (index3 == -1)
                            str = "";
                        break;
                    }

                }
            }

            if (!TextUtils.isEmpty(str)) {
                TextView textView = (TextView) activity.getLayoutInflater()
                        .inflate(R.layout.fragment_topic_content_layout, null);
                textView.setText(ContentSpanUtil.getSpannable(
                        activity, str));
                textView.setPadding(0, d, 0, 0);
                contentLayout2.addView(textView);
                contentText += str;
            }
        }

    }

    /**
     * Loads one inline image off the main thread and sizes its view to the content width.
     */
    protected class ImageLoadTask extends AsyncTask<String, Integer, Drawable> {
        /**
         * The weak reference lets the view be released if the screen goes away before the load
         * ends.
         */
        private WeakReference<ImageView> imageViewRef;

        public ImageLoadTask(final ImageView imageView) {
            this.imageViewRef = new WeakReference<ImageView>(imageView);
        }

        @Override
        protected Drawable doInBackground(final String... params) {
            try {
                final String url = params[0];
                // Only http(s) URLs are loaded; anything else yields no image.
                if (TextUtils.isEmpty(url) || !url.startsWith("http"))
                    return null;

                String fileName = CommonUtils.getFileName(url);

                String imagePath = PathConfig.picDir + fileName;
                // A file already in picDir is reused; otherwise it is downloaded there first.
                if (new File(imagePath).exists()
                        || HttpUtils.downloadFile(
                        activity, url, imagePath)) {
                    BitmapDrawable d = null;
                    BitmapDrawable bd = null;
                    if (imageCache != null)
                        bd = imageCache.getBitmapDrawable(imagePath);
                    if (bd == null) {
                        Bitmap b = null;
                        Resources r = getResources();
                        DisplayMetrics dm = r.getDisplayMetrics();
                        int width = dm.widthPixels, height = dm.heightPixels;
                        // At a screen width of exactly 480 px, the decode width is doubled to 960.
                        if (width == 480) {
                            width *= 2;
                        }
                        b = ImageResizer
                                .decodeFile(imagePath, width, height, imageCache, false);
                        if (b != null && !b.isRecycled()) {
                            imageCache.addBitmap(imagePath, b, r);
                            bd = new BitmapDrawable(r, b);
                        }
                    }
                    if (bd != null) {
                        d = bd;
                    }
                    // The drawable is cached under its file path, so the next load of the same URL
                    // skips decoding.
                    if (d != null && imageCache != null)
                        imageCache.addDrawable(imagePath, d);
                    return d;
                }
            } catch (final Throwable e) {
                // Any error, including out of memory, is logged and gives a null result.
                Logger.error("TH.", "failed to load image");
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Drawable result) {
            if (result == null || this.imageViewRef == null
                    || this.imageViewRef.get() == null)
                return;

            try {
                // Non-record types subtract both side margins; the height keeps the aspect ratio,
                // multiplying before dividing. Example: an 800×600 image at width 690 gets height
                // 600*690/800 = 517. A zero intrinsic width throws and is swallowed.
                int newWidth = PathConfig.screenWidth;
                if (fragmentType != 17)
                    newWidth -= imageMargin * 2;
                int newHeight = result.getIntrinsicHeight() * newWidth
                        / result.getIntrinsicWidth();
                result.setBounds(0, 0, newWidth, newHeight);
                final ViewGroup.LayoutParams params = this.imageViewRef.get()
                        .getLayoutParams();
                if (params != null) {
                    params.width = newWidth;
                    params.height = newHeight;
                }
                this.imageViewRef.get().setImageDrawable(result);
            } catch (final Exception e) {
                // do nothing
            }
        }

    }

    @Override
    protected androidx.loader.content.Loader<Cursor> createCursorLoader(int id,
                                                                   Bundle args) {
        // The topic loader selects the single row for this topic id.
        if (id == fragmentType + 100) {
            return new CursorLoader(activity,
                    ThinContract.Topic.contentUri, null,
                    "topic_id=?", new String[]{
                    tagId}, null);

        }
        // Any other id loads the reply rows stored with list_type 5 and this topic id, ordered by
        // the B-qualified _ID ascending.
        return new CursorLoader(
                activity,
                ThinContract.ReplyIds.contentUri,
                null,
                "list_type=? AND category_type=? ",
                new String[]{String.valueOf(5)
                        , tagId},
                "B._ID ASC");

    }

    /**
     * Builds one reply row from a reply JSON, with the parent author's name as quote_user_name.
     */
    ContentValues buildReplyValues(JSONObject jsonObject,
                                           String parentReplyUser) {
        ContentValues replyValues = new ContentValues();
        replyValues.put("create_time", jsonObject.optString("created_at"));
        replyValues.put("user_id", jsonObject.optString("user_id"));
        replyValues.put("reply_id", jsonObject.optString("id"));
        replyValues.put("category_id", jsonObject.optString("topic_id"));
        replyValues.put("quote_id", jsonObject.optString("quote_id"));
        replyValues.put("quote_user_id", jsonObject.optString("quote_user_id"));
        replyValues.put("quote_user_name", parentReplyUser);
        String area;

        // Records, questions and debates keep reply text in summary with reply_type 1; other types
        // keep it in content with reply_type 2.
        if (fragmentType == 17
                || fragmentType == 18 || fragmentType == 43) {
            area = "summary";
            replyValues.put("reply_type", "1");
        } else {
            replyValues.put("reply_type", "2");
            area = "content";

        }

        replyValues.put("floor", jsonObject.optString("floor"));

        try {
            // Content with a text key stores that text, other JSON stores its whole string, and
            // unparseable content stores nothing in that column.
            JSONObject contentObject2 = new JSONObject(jsonObject.optString("content"));
            if (contentObject2.has("text"))
                replyValues.put(area, contentObject2.optString("text"));
            else
                replyValues.put(area, contentObject2.toString());
        } catch (Exception e) {
        }
        replyValues.put("list_ids", replyValues.getAsString("reply_id"));
        return replyValues;
    }

    @Override
    protected void onOtherCursorLoaded(androidx.loader.content.Loader<Cursor> loader, Cursor cursor) {

        // Only the topic loader is handled here; debates skip the header fill because
        // handleResponse sets their header directly.
        if (loader.getId() == fragmentType + 100) {

            int headWidth = getResources().getDimensionPixelOffset(
                    R.dimen.chat_head_width) - 2;
            int gridWidth = getResources().getDimensionPixelOffset(
                    R.dimen.record_image_width);
            int gridHeight = getResources().getDimensionPixelOffset(
                    R.dimen.record_image_height);

            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                if (fragmentType != 43) {

                    nickName = cursor
                            .getString(cursor
                                    .getColumnIndex("nick_name"));
                    if (TextUtils.isEmpty(nickName)) {
                        nickName = cursor.getString(cursor
                                .getColumnIndex("name"));
                    }
                    topicTitle = cursor.getString(cursor.getColumnIndex("title"));
                    String contentText = cursor.getString(cursor.getColumnIndex("content"));
                    // The flag is true when the content equals the last rendered one; image views
                    // and rendered content are rebuilt only when it is false, so a redelivery
                    // after a count change keeps them.
                    boolean imageUpdated = TextUtils.equals(contentText,
                            rawContent);
                    rawContent = contentText;
                    nickNameView.setText(nickName);

                    if (fragmentType == 17) {
                        if (!imageUpdated) {
                            String mImageUrls = cursor.getString(cursor.getColumnIndex("images"));
                            if (!TextUtils.isEmpty(mImageUrls)) {
                                String[] array = mImageUrls.split(";");

                                // At most six images show in the grid, and a single image gets its
                                // own view that opens ImageActivity.
                                if (array != null) {
                                    int margin = this.getResources()
                                            .getDimensionPixelOffset(
                                                    R.dimen.line_width);

                                    imageUrls = new ArrayList<String>();

                                    for (String string : array) {
                                        imageUrls.add(string);
                                    }

                                    if (singleImage != null) {
                                        if (imageUrls.size() > 1) {
                                            gridAdapter = new ImageGridAdapter();
                                            imageGrid.setAdapter(gridAdapter);
                                            imageGrid.setVisibility(View.VISIBLE);
                                            singleImage.setVisibility(View.GONE);
                                        } else if (imageUrls.size() == 1) {

                                            singleImage.setVisibility(View.VISIBLE);
                                            imageGrid.setVisibility(View.INVISIBLE);
                                            final String url = imageUrls.get(0);

                                            if (!TextUtils.isEmpty(url) && imageLoader != null) {
                                                String fileName = CommonUtils.getFileName(url);
                                                String imagePath = PathConfig.picDir
                                                        + fileName;
                                                imageLoader.loadImage(
                                                        url, singleImage,
                                                        gridWidth, gridHeight,
                                                        imagePath, 0);

                                            }
                                            singleImage.setOnClickListener(v -> activity.startActivity(new Intent(activity,
                                                    ImageActivity.class).putExtra("url", url)));
                                        }
                                    } else {
                                        gridAdapter = new ImageGridAdapter();
                                        imageGrid.setAdapter(gridAdapter);
                                    }

                                }

                            }
                        }

                        // groupId is read before buildSpannable so the group link test sees this
                        // row's value.
                        groupId = cursor
                                .getString(cursor
                                        .getColumnIndex("other"));
                        SpannableString spannable = buildSpannable(contentText);
                        topicContentView.setText(spannable);

                        // LinkMovementMethod is what makes the group span respond to taps.
                        topicContentView.setMovementMethod(LinkMovementMethod
                                .getInstance());

                    } else {
                        titleView4.setText(ContentSpanUtil.getSpannableForView(
                                activity, topicTitle,
                                titleView4));
                        if (!imageUpdated) {
                            renderContent(contentLayout, rawContent);
                        }
                    }

                    // create_time is read as a long and shown as relative time.
                    long timeMillis2 = cursor
                            .getLong(cursor
                                    .getColumnIndex("create_time"));

                    timeView.setText(CommonUtils
                            .getTimeAgo(timeMillis2));

                    int view_count = cursor.getInt(cursor
                            .getColumnIndex("view_size"));

                    viewCountView.setText(CommonUtils.formatCount(view_count));

                    int liked = cursor.getInt(cursor
                            .getColumnIndex("liked"));
                    // Header icons follow the stored liked value: 1 fills like, -1 fills dislike,
                    // and anything else leaves both empty. likeStatus is left to handleResponse.
                    if (18 == fragmentType
                            || 20 == fragmentType) {

                        if (likeIcon != null) {
                            int countLike = cursor
                                    .getInt(cursor
                                            .getColumnIndex("praise_size"));
                            int countDislike = cursor
                                    .getInt(cursor
                                            .getColumnIndex("debased_size"));
                            if (liked == 1) {
                                dislikeIcon
                                        .setImageResource(R.drawable.icon_dislike_empty_new);
                                likeIcon.setImageResource(R.drawable.icon_liked_fill_new);
                            } else if (liked == -1) {
                                dislikeIcon.setImageResource(R.drawable.icon_dislik_fill_new);
                                likeIcon.setImageResource(R.drawable.icon_liked_empty_new);
                            } else {
                                dislikeIcon
                                        .setImageResource(R.drawable.icon_dislike_empty_new);
                                likeIcon.setImageResource(R.drawable.icon_liked_empty_new);
                            }
                            likeCountView.setText(CommonUtils.formatCount(countLike));
                            dislikeCountView.setText(CommonUtils
                                    .formatCount(countDislike));
                        }
                    }

                    // Only the type 17 header has reward views, so other types skip this block.
                    if (payHeaderIcon != null) {
                        if (payNumberHeader != null) {

                            rewardState = cursor
                                    .getInt(cursor
                                            .getColumnIndex("reward_state"));
                            viewSize = cursor
                                    .getString(cursor
                                            .getColumnIndex("reward_num"));
                            rewardTopicId = cursor
                                    .getString(cursor
                                            .getColumnIndex("topic_id"));
                            rewardUserId = cursor
                                    .getString(cursor
                                            .getColumnIndex("user_id"));
                            payNumberHeader.setText(CommonUtils
                                    .formatCount(CommonUtils
                                            .toInt(viewSize)));
                            payHeaderIcon
                                    .setImageResource(rewardState == 1 ? R.drawable.icon_payed
                                            : R.drawable.icon_pay);
                        }
                    }

                    // Stores liked for the ll_like click, where a non-zero tag means unlike.
                    likeLayout.setTag(liked);
                    String head_icon = cursor.getString(cursor
                            .getColumnIndex("head_icon"));
                    int sex = cursor.getInt(cursor
                            .getColumnIndex("sex"));

                    authorUserId = cursor
                            .getString(cursor
                                    .getColumnIndex("user_id"));

                    String userType = cursor.getString(cursor
                            .getColumnIndex("type"));

                    // "t1" and "t2" are the type values built from the first tag in
                    // handleResponse; any other value hides the badge.
                    if (TextUtils.equals("t1", userType)) {
                        vipIcon.setVisibility(View.VISIBLE);
                        vipIcon.setImageResource(R.drawable.icon_vip);
                    } else if (TextUtils.equals("t2", userType)) {
                        vipIcon.setVisibility(View.VISIBLE);
                        vipIcon.setImageResource(R.drawable.icon_vip_confirm);

                    } else {

                        vipIcon.setVisibility(View.GONE);
                    }
                    // A default avatar by sex (1 male, otherwise female) shows until the
                    // downloaded head image replaces it.
                    personIcon
                            .setImageResource(sex == 1 ? R.drawable.default_header_male
                                    : R.drawable.default_header_female);

                    if (!TextUtils.isEmpty(head_icon)
                            && this.imageLoader != null) {
                        String fileName = CommonUtils.getFileName(head_icon);
                        String imagePathHead = PathConfig.picDir
                                + fileName;
                        this.imageLoader.loadImage(head_icon, personIcon,
                                headWidth, headWidth, imagePathHead, 3);
                    }
                }
            }

        }

    }

    /**
     * Grid of record thumbnails backed by imageUrls.
     */
    private class ImageGridAdapter extends BaseAdapter {

        private ArrayList<String> imageUrlList;
        private LayoutInflater inflater;

        public ImageGridAdapter() {
            this.inflater = LayoutInflater.from(activity);
        }

        @Override
        public int getCount() {
            // The grid shows at most six cells; 8 URLs give 6.
            return imageUrls.size() < 6 ? imageUrls.size() : 6;
        }

        @Override
        public Object getItem(int position) {
            return imageUrls.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new cell is inflated on every call; convertView is not reused.
            View imageView = inflater.inflate(R.layout.topic_item_grid_item,
                    null);
            ImageView imageV = (ImageView) imageView
                    .findViewById(R.id.iv_image);
            // Cells are square at twice the staff head width minus 10 px.
            int width = getResources()
                    .getDimensionPixelOffset(R.dimen.staff_item_head_width) * 2 - 10;
            final String url = imageUrls.get(position);
            imageUrlList = imageUrls;
            // Empty URLs and the literal "null" leave the cell without an image.
            if (imageLoader != null && !TextUtils.isEmpty(url) && !url.equals("null")) {
                String fileName = CommonUtils.getFileName(url);

                String imagePath = PathConfig.picDir + fileName;
                imageLoader.loadImageWithError(url, imageV, width, width,
                        imagePath, R.drawable.default_error, 0);

            }
            // Tapping a cell opens ImageActivity with this URL and the whole list, including URLs
            // beyond the six shown.
            imageV.setOnClickListener(v -> activity.startActivity(new Intent(activity,
                    ImageActivity.class).putExtra("url", url).putExtra(
                    "urlArray", imageUrlList)));

            return imageView;
        }
    }

    @Override
    public void onCommit(String replyContent, String title, String token) {
        if (CommonUtils.isLoggedIn()) {
            if (fragmentType == 43) {
                // Debate replies need passed registration (status 2) and a cast vote, checked
                // before emptiness, and the input is cleared only once every check has passed.
                if (competitionStatus != 2) {
                    ToastUtil.show(activity, "还没有通过报名，请先报名！");
                    return;
                }

                if (voteStatus == -1) {
                    ToastUtil.show(activity, "还没有投票，请先投票！");
                    return;
                }

                if (TextUtils.isEmpty(replyContent)
                        || replyContent.equals("{}")) {
                    ToastUtil.showMessage(activity, "发送内容不能为空");
                    return;
                }

                if (null != activity && null != inputFragment) {
                    inputFragment.clearInput();
                    String token2 = UserManager.getToken();
                    Map<String, String> replyParams = new HashMap<String, String>();
                    replyParams.put("token", token2);
                    replyParams.put("topic_id", tagId);

                    try {
                        JSONObject content = new JSONObject();
                        content.put("text", replyContent);
                        replyParams.put("content", content.toString());
                    } catch (Exception e) {
                    }
                    RequestHelper.request(activity,
                            "https://service.example/api/v1/topic/reply_topic.json",
                            replyParams, replyCallback, true);

                }

            } else {
                if (null != activity && null != inputFragment) {
                    // Outside debates the input is cleared before the emptiness check, so rejected
                    // text is lost as well.
                    inputFragment.clearInput();
                    if (TextUtils.isEmpty(replyContent)
                            || replyContent.equals("{}")) {
                        ToastUtil.showMessage(activity, "发送内容不能为空");
                        return;
                    } else {

                        String token2 = UserManager.getToken();
                        Map<String, String> replyParams = new HashMap<String, String>();
                        replyParams.put("token", token2);
                        replyParams.put("topic_id", tagId);

                        try {
                            JSONObject content = new JSONObject();
                            content.put("text", replyContent);
                            replyParams.put("content", content.toString());
                        } catch (Exception e) {
                        }
                        RequestHelper.request(activity,
                                "https://service.example/api/v1/topic/reply_topic.json",
                                replyParams, replyCallback, true);

                    }
                }

            }

        } else
            DialogUtils.showConfirmDialog(activity, null,
                    "登录瘦啦，解锁更多精彩功能", "取消", "去登录",
                    new LoginDialogListener(this));

    }

    @Override
    protected boolean needsRequest(boolean instantly, boolean refresh, long time) {
        // Every load asks the server, whatever the timing arguments say.
        return true;
    }

    @Override
    public void onCommitReply(String replyId, String replyContent,
                              String send2_uid, String otherData) {

    }
}
