/*
 * Banner carries the fields of one promotional slide, and doAction turns a tapped slide into a
 * screen launch. The checks run in a fixed order. A usable topicId goes to the social detail
 * screen first. Next, the value of other picks one of the named routes. Only when neither applies
 * does a non-empty url open the generic web page. Each route returns right after acting, so one
 * call yields at most one screen or one dialog. Several routes require a logged-in user; otherwise
 * they raise a confirm dialog that can clear the task and open the splash screen in login mode.
 */
package com.valrara.thin.model;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.valrara.thin.activity.ApplyUseActivity;
import com.valrara.thin.activity.ArgumentActivity;
import com.valrara.thin.activity.CompetitionActivity;
import com.valrara.thin.activity.CompetitionWebActivity;
import com.valrara.thin.activity.SocialDetailActivity;
import com.valrara.thin.activity.SplashActivity;
import com.valrara.thin.activity.TreatmentWebActivity;
import com.valrara.thin.activity.WebViewWithNumberActivity;
import com.valrara.thin.activity.WorldCupGussActivity;
import com.valrara.thin.activity.WorldCupPlayerActivity;
import com.valrara.thin.util.CommonUtils;
import com.valrara.thin.util.DialogUtils;

/**
 * Banner 数据类
 */
public class Banner {

    /**
     * Key for the social detail route. It is also reused as topic_id by the hot_topic route and as
     * product_id by the product route. A blank value or "0" skips the detail route.
     */
    public String topicId;
    /**
     * Sent as the integer type extra of the social detail screen after conversion by
     * CommonUtils.toInt.
     */
    public String channel;
    public String title;
    /**
     * Page loaded by the treatment route and passed as apply_url by the product route. It is also
     * the fallback target when no route matched; if empty, the fallback does nothing.
     */
    public String url;
    public String imageUrl;
    public String article_id;//文章ID
    /**
     * Route selector compared against fixed keys such as big_treatment, worldcup_match, debate or
     * product. A null or unknown value falls through to the url fallback.
     */
    public String other;
    /**
     * Id passed as topic_id by the world cup match route and both debate routes, in place of
     * topicId.
     */
    public String topicCompetitionId;

    /**
     * Needs both a context and a banner; if either is null, the method returns without effect. The
     * context must stay usable until a login dialog is answered, because the dialog listeners
     * later start activities from it.
     */
    public static void doAction(final Context mContextStr, Banner banner) {


        // One try wraps all routing, so any exception raised here ends the call quietly, and a
        // screen already started stays started. The dialog callbacks run later, outside this try.
        try {
            if (mContextStr == null || banner == null) {
                return;
            }
            // 根据主键进入post详情
            if (!TextUtils.isEmpty(banner.topicId) && !TextUtils.equals("0", banner.topicId)
                    && !TextUtils.equals("product", banner.other) && !TextUtils.equals("hot_topic", banner.other)) {
                // Example: topicId "42" with other "big_treatment" lands here, not in the
                // treatment route, because this test runs first. topicId "0" skips it, and so do
                // the other values "product" and "hot_topic"; those two are handled below under
                // their own extra names.
                mContextStr.startActivity(new Intent(mContextStr, SocialDetailActivity.class)
                        .putExtra("type", CommonUtils.toInt(banner.channel))
                        .putExtra("id", banner.topicId));
                return;
            } else if (!TextUtils.isEmpty(banner.other) && (TextUtils.equals("big_treatment", banner.other) || TextUtils.equals("small_treatment", banner.other))) {//治疗
                // Each branch that checks isLoggedIn opens its screen only for a logged-in user and
                // otherwise shows the same login prompt.
                if (CommonUtils.isLoggedIn()) {
                    // The banner title is sent twice to the treatment web screen, once as title
                    // and once as name.
                    Intent intent = new Intent();
                    intent.setClass(mContextStr, TreatmentWebActivity.class);
                    intent.putExtra("url", banner.url);
                    intent.putExtra("imageUrl", banner.imageUrl);
                    intent.putExtra("title", banner.title);
                    intent.putExtra("name", banner.title);
                    mContextStr.startActivity(intent);
                } else {
                    // The listener treats only BUTTON_POSITIVE as a plain dismiss. Any other
                    // button starts SplashActivity with login true and kick false, then dismisses
                    // the dialog.
                    DialogUtils.showConfirmDialog(mContextStr, null, "登录瘦啦，解锁更多精彩功能", "取消", "去登录", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                dialog.dismiss();
                            } else {
                                Intent intent = new Intent(mContextStr, SplashActivity.class).putExtra("login", true).putExtra("kick", false);
                                // CLEAR_TASK only takes effect together with NEW_TASK, so both are
                                // set; the current task's activities are finished and the splash
                                // screen becomes the new root.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                mContextStr.startActivity(intent);
                                dialog.dismiss();
                            }
                        }
                    });
                }

                // Returns even when only the dialog was shown, so the url fallback never runs for
                // a matched route.
                return;
            } else if (!TextUtils.isEmpty(banner.other) && TextUtils.equals("worldcup_player", banner.other)) {
                if (CommonUtils.isLoggedIn()) {
                    Intent intent = new Intent();
                    intent.setClass(mContextStr, WorldCupPlayerActivity.class);
                    mContextStr.startActivity(intent);
                } else {
                    // Same login prompt and button handling as the treatment route.
                    DialogUtils.showConfirmDialog(mContextStr, null, "登录瘦啦，解锁更多精彩功能", "取消", "去登录", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                dialog.dismiss();
                            } else {
                                Intent intent = new Intent(mContextStr, SplashActivity.class).putExtra("login", true).putExtra("kick", false);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                mContextStr.startActivity(intent);
                                dialog.dismiss();
                            }
                        }
                    });
                }

                return;
            } else if (!TextUtils.isEmpty(banner.other) && TextUtils.equals("hot_topic", banner.other)) {
                // Opens without a login check, unlike the routes around it. topicId is read here
                // because the first route excludes hot_topic.
                Intent intent = new Intent();
                intent.setClass(mContextStr, ArgumentActivity.class);
                intent.putExtra("topic_id", banner.topicId);
                intent.putExtra("imageUrl", banner.imageUrl);
                intent.putExtra("title", banner.title);
                mContextStr.startActivity(intent);
                return;
            } else if (!TextUtils.isEmpty(banner.other) && TextUtils.equals("worldcup_match", banner.other)) {
                if (CommonUtils.isLoggedIn()) {
                    Intent intent = new Intent();
                    // The match screen gets topicCompetitionId as topic_id, not topicId.
                    intent.setClass(mContextStr, WorldCupGussActivity.class);
                    intent.putExtra("topic_id", banner.topicCompetitionId);
                    mContextStr.startActivity(intent);
                } else {
                    // Same login prompt and button handling as the treatment route.
                    DialogUtils.showConfirmDialog(mContextStr, null, "登录瘦啦，解锁更多精彩功能", "取消", "去登录", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                dialog.dismiss();
                            } else {
                                Intent intent = new Intent(mContextStr, SplashActivity.class).putExtra("login", true).putExtra("kick", false);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                mContextStr.startActivity(intent);
                                dialog.dismiss();
                            }
                        }
                    });
                }
                return;
            } else if (!TextUtils.isEmpty(banner.other) && TextUtils.equals("debate_apply", banner.other)) {//申请辩手
                if (CommonUtils.isLoggedIn()) {
                    Intent intent = new Intent();
                    intent.setClass(mContextStr, CompetitionWebActivity.class);
                    // A fixed page address replaces banner.url for the debate application route,
                    // and the screen name is fixed instead of taken from the title.
                    intent.putExtra("url", "http://web.example/thin/static/debate/index.html");
                    intent.putExtra("imageUrl", banner.imageUrl);
                    intent.putExtra("article_id", banner.article_id);
                    intent.putExtra("title", banner.title);
                    intent.putExtra("name", "辩手申请");
                    intent.putExtra("topic_id", banner.topicCompetitionId);
                    mContextStr.startActivity(intent);
                } else {
                    // Same login prompt and button handling as the treatment route.
                    DialogUtils.showConfirmDialog(mContextStr, null, "登录瘦啦，解锁更多精彩功能", "取消", "去登录", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                dialog.dismiss();
                            } else {
                                Intent intent = new Intent(mContextStr, SplashActivity.class).putExtra("login", true).putExtra("kick", false);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                mContextStr.startActivity(intent);
                                dialog.dismiss();
                            }
                        }
                    });
                }

                return;
            } else if (!TextUtils.isEmpty(banner.other) && TextUtils.equals("debate", banner.other)) {//辩论
                if (CommonUtils.isLoggedIn()) {
                    Intent intent = new Intent();
                    // The debate screen receives only topicCompetitionId; title, url and image are
                    // not passed.
                    intent.setClass(mContextStr, CompetitionActivity.class);
                    intent.putExtra("topic_id", banner.topicCompetitionId);
                    mContextStr.startActivity(intent);
                } else {
                    // Same login prompt and button handling as the treatment route.
                    DialogUtils.showConfirmDialog(mContextStr, null, "登录瘦啦，解锁更多精彩功能", "取消", "去登录", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                dialog.dismiss();
                            } else {
                                Intent intent = new Intent(mContextStr, SplashActivity.class).putExtra("login", true).putExtra("kick", false);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                mContextStr.startActivity(intent);
                                dialog.dismiss();
                            }
                        }
                    });
                }
                return;
            } else if (!TextUtils.isEmpty(banner.other) && TextUtils.equals("product", banner.other)) {
                if (CommonUtils.isLoggedIn()) {
                    String product_id = banner.topicId;
                    String product_url = banner.url;
                    // A logged-in user with an empty topicId gets no screen and no dialog, yet the
                    // method still returns here.
                    if (!TextUtils.isEmpty(product_id)) {
                        // Type is fixed at 1 for banner-launched applications; url may be empty
                        // and is passed through unchanged as apply_url.
                        mContextStr.startActivity(new Intent(mContextStr, ApplyUseActivity.class)
                                .putExtra("type", 1)
                                .putExtra("product_id", product_id)
                                .putExtra("apply_url", product_url));
                    }
                } else {
                    // Same login prompt and button handling as the treatment route.
                    DialogUtils.showConfirmDialog(mContextStr, null, "登录瘦啦，解锁更多精彩功能", "取消", "去登录", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                dialog.dismiss();
                            } else {
                                Intent intent = new Intent(mContextStr, SplashActivity.class).putExtra("login", true).putExtra("kick", false);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                mContextStr.startActivity(intent);
                                dialog.dismiss();
                            }
                        }
                    });
                }
                return;
            }
            // 跳转到WebView
            if (!TextUtils.isEmpty(banner.url)) {
                Intent intent = new Intent();
                intent.setClass(mContextStr, WebViewWithNumberActivity.class);
                intent.putExtra("url", banner.url);
                intent.putExtra("imageUrl", banner.imageUrl);
                intent.putExtra("article_id", banner.article_id);
                intent.putExtra("title", banner.title);
                // The screen name is always the fixed article-detail label, whatever the banner
                // title.
                intent.putExtra("name", "文章详情");
                mContextStr.startActivity(intent);
            }
        } catch (Exception e) {
        }


    }

}
