/*
 * Binds message rows from a cursor: a sender name, a title built from the content column, a
 * formatted update time, an avatar, and either a thumbnail image or a text excerpt. Certain
 * system_type codes replace the sender name, swap the avatar for a system icon or hide the
 * thumbnail. Images go through the imageLoader set up in the constructor from the application's
 * BitmapCache and are cached under the picture directory by file name. initViewHolder fixes the
 * sizes of the text views once per row view, and bindItemView only sets content and visibility.
 */
package com.valrara.thin.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrara.thin.R;
import com.valrara.thin.ThinApp;
import com.valrara.thin.config.PathConfig;
import com.valrara.thin.util.CommonUtils;
import com.valrara.thin.util.ContentSpanUtil;
import com.valrara.thin.util.image.BitmapCache;
import com.valrara.thin.widget.MTextView;

/**
 * 消息页面适配器
 */
public class NotifyAdapter extends BaseItemAdapter {

    /**
     * Holds the Activity passed to the constructor; view sizing and span building below read
     * resources and context from it.
     */
    public Context activityContext;
    private BitmapCache imageLoaderConfig;
    private int avatarSize;
    private int imageSize;

    public NotifyAdapter(Activity context, Cursor cursor) {
        super(context, cursor);
        this.activityContext = context;

        Resources res = context.getResources();

        layoutId = R.layout.fragment_notify_item_layout;

        // Request sizes add a small pixel margin to the dimension resources, 7 px for avatars and
        // 5 px for thumbnails; a 120 px head width becomes a 127 px request.
        avatarSize = res.getDimensionPixelOffset(R.dimen.chat_head_width) + 7;
        imageSize = res.getDimensionPixelOffset(R.dimen.message_notify_image_width) + 5;
        ThinApp app = (ThinApp) context.getApplicationContext();

        imageLoaderConfig = app.getCache();
        initLoader(context, imageLoaderConfig);
    }

    private static class NotifyViewHolder {

        public ImageView headView, imageView;
        public TextView nameView, timeView;
        public MTextView contentText, titleText;
        public LinearLayout contentLayout;
    }

    @Override
    protected void initViewHolder(View parentView) {
        NotifyViewHolder mNotifyViewHolder = new NotifyViewHolder();
        mNotifyViewHolder.headView = (ImageView) parentView
                .findViewById(R.id.notify_head);
        mNotifyViewHolder.imageView = (ImageView) parentView
                .findViewById(R.id.notify_image);
        mNotifyViewHolder.nameView = (TextView) parentView
                .findViewById(R.id.notify_name);
        mNotifyViewHolder.contentText = (MTextView) parentView
                .findViewById(R.id.notify_content);
        mNotifyViewHolder.contentLayout = (LinearLayout) parentView
                .findViewById(R.id.ll_content);
        // The excerpt box is fixed at three lines and 50 dp square, and the title at three lines;
        // these are set once here, not on each bind.
        mNotifyViewHolder.contentText.setLines(3);
        mNotifyViewHolder.contentText.setHeight(CommonUtils.dpToPx(50, activityContext
                .getResources()));
        mNotifyViewHolder.contentText.setWidth(CommonUtils.dpToPx(50,
                activityContext.getResources()));
        mNotifyViewHolder.titleText = (MTextView) parentView
                .findViewById(R.id.notify_title);
        mNotifyViewHolder.titleText.setLines(3);
        mNotifyViewHolder.timeView = (TextView) parentView
                .findViewById(R.id.notify_time);

        parentView.setTag(mNotifyViewHolder);

    }

    @Override
    protected void bindItemView(View parentView, Context context, Cursor cursor) {
        if (cursor != null) {
            NotifyViewHolder mNotifyViewHolder = (NotifyViewHolder) parentView
                    .getTag();
            String content = cursor.getString(cursor.getColumnIndex("content"));

            String name = cursor.getString(cursor.getColumnIndex("user_name"));

            int systemType = cursor.getInt(cursor.getColumnIndex("system_type"));

            // Codes 10 and 1 replace the user_name value with fixed labels; every other code shows
            // the name from the cursor.
            if (systemType == 10) {
                name = "生理期提醒";
            } else if (systemType == 1) {
                name = "系统消息";
            }
            mNotifyViewHolder.nameView.setText(name);
            // The content column is rendered into the title view, while the text_content column
            // below feeds the excerpt view.
            SpannableString span = ContentSpanUtil.getSpannable(this.activityContext, content);
            mNotifyViewHolder.titleText.setMText(span);
            long timeLong = cursor.getLong(cursor.getColumnIndex("update_time"));
            // A zero update_time counts as unset, and the time view is cleared.
            if (timeLong != 0) {
                String time = CommonUtils.formatDate(timeLong, "yyyy-MM-dd HH:mm:ss");
                mNotifyViewHolder.timeView.setText(time);
            } else {
                mNotifyViewHolder.timeView.setText("");
            }
            // When imageLoader is null this whole block is skipped, so the thumbnail, the excerpt
            // and the avatar of a reused row are not updated.
            if (imageLoader != null) {
                String url = cursor.getString(cursor.getColumnIndex("user_head"));
                int sex = cursor.getInt(cursor.getColumnIndex("user_sex"));
                String imageContent = cursor.getString(cursor
                        .getColumnIndex("image_content"));
                String textContent = cursor.getString(cursor
                        .getColumnIndex("text_content"));
                // An empty image_content shows the text excerpt; otherwise the thumbnail is shown
                // and the excerpt and its layout are hidden. INVISIBLE keeps their space, so the
                // row layout does not shift between the two cases.
                if (TextUtils.isEmpty(imageContent)) {
                    // ll_content
                    mNotifyViewHolder.imageView.setVisibility(View.INVISIBLE);
                    mNotifyViewHolder.contentText.setVisibility(View.VISIBLE);
                    mNotifyViewHolder.contentLayout.setVisibility(View.VISIBLE);
                    SpannableString contentSpan = ContentSpanUtil.getSpannable(this.activityContext, textContent);
                    mNotifyViewHolder.contentText.setMText(contentSpan);
                } else {
                    mNotifyViewHolder.imageView.setVisibility(View.VISIBLE);
                    mNotifyViewHolder.contentText.setVisibility(View.INVISIBLE);
                    mNotifyViewHolder.contentLayout
                            .setVisibility(View.INVISIBLE);
                    String imageKey = CommonUtils.getFileName(imageContent);
                    String imageLocalPath = PathConfig.picDir + imageKey;
                    imageLoader.loadImage(imageContent,
                            mNotifyViewHolder.imageView, imageSize, imageSize,
                            imageLocalPath, R.drawable.default_square,
                            0);
                }
                // A head URL that is empty or the literal text null falls back to a local
                // drawable: user_sex 1 gives the male default and any other value gives the female
                // one.
                if (!TextUtils.isEmpty(url) && !url.equals("null")) {
                    String headKey = CommonUtils.getFileName(url);
                    String headLocalPath = PathConfig.picDir + headKey;
                    imageLoader.loadImage(url,
                            mNotifyViewHolder.headView, avatarSize, avatarSize,
                            headLocalPath, R.drawable.user_default_head,
                            3);
                } else {
                    mNotifyViewHolder.headView
                            .setImageResource(sex == 1 ? R.drawable.default_header_male
                                    : R.drawable.default_header_female);

                    // Runs after the sex-based default, so codes 10, 1 and 17 override it with the
                    // system icon; this applies only when there is no head URL.
                    if (systemType == 10 || systemType == 1 || systemType == 17) {
                        mNotifyViewHolder.headView.setImageResource(R.drawable.system_notify_icon);
                    }
                }
                // Code 31 hides the thumbnail after the branch above, even if a load was already
                // started for it.
                if (systemType == 31) {
                    mNotifyViewHolder.imageView.setVisibility(View.INVISIBLE);
                }

            }
        }
    }
}
