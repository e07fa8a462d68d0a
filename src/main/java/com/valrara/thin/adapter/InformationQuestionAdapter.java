/*
 * Cursor adapter for the question list. Each row shows the parsed content as its title, a relative
 * time, an optional image and formatted answer, like and dislike counts, all read from the cursor
 * by column name. initViewHolder looks the views up once and stores them in a tag holder, which
 * bindItemView reads back. Images are screen-wide, with a height of two fifths of the width.
 */
package com.valrara.thin.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrara.thin.R;
import com.valrara.thin.ThinApp;
import com.valrara.thin.config.PathConfig;
import com.valrara.thin.util.CommonUtils;
import com.valrara.thin.util.ContentSpanUtil;

public class InformationQuestionAdapter extends BaseItemAdapter {

    private int imageHeight;
    private int screenWidth;

    public InformationQuestionAdapter(Activity context, Cursor c) {
        super(context, c);
        this.layoutId = R.layout.fragment_information_main_question_item_layout;
        this.initLoader(context, ((ThinApp) context.getApplicationContext()).getCache());
        screenWidth = PathConfig.screenWidth;
        // Example: a 1080 px screen gives 1080 * 2 / 5 = 432 px; multiplying before dividing keeps
        // integer precision.
        imageHeight = screenWidth * 2 / 5;
    }

    @Override
    protected void initViewHolder(View itemView) {
        QuestionViewHolder qvh = new QuestionViewHolder();
        qvh.title = (TextView) itemView.findViewById(R.id.tv_title);
        qvh.answerCount = (TextView) itemView.findViewById(R.id.tv_answer_size);
        qvh.time = (TextView) itemView.findViewById(R.id.tv_time);
        qvh.image = (ImageView) itemView.findViewById(R.id.topic_image);
        qvh.likeCount = (TextView) itemView.findViewById(R.id.tv_like_num);
        qvh.dislikeCount = (TextView) itemView.findViewById(R.id.tv_dislike_num);
        itemView.setTag(qvh);
    }

    @Override
    protected void bindItemView(View itemView, Context context, Cursor cursor) {
        // A null cursor leaves the row unbound.
        if (cursor != null) {
            QuestionViewHolder qvh = (QuestionViewHolder) itemView.getTag();
            // getColumnIndex returns -1 for a column that does not exist, so each column named
            // here must be in the cursor's projection.
            String content = cursor.getString(cursor.getColumnIndex("content"));
            qvh.title.setText(ContentSpanUtil.parseContent(context, content));
            long time = cursor.getLong(cursor.getColumnIndex("create_time"));
            qvh.time.setText(CommonUtils.getTimeAgo(time));

            // Without an image loader, the image view keeps whatever visibility it already had.
            if (imageLoader != null) {
                String url = cursor.getString(cursor.getColumnIndex("images"));
                // An empty value and the literal text "null" both mean no image, and the view is
                // hidden.
                if (!TextUtils.isEmpty(url) && !url.equals("null")) {
                    // only the first of several "::"-separated images is shown
                    if (url.contains("::"))
                        url = url.split("::")[0];
                    qvh.image.setVisibility(View.VISIBLE);
                    // The cache key is the picture directory plus a file name from getFileName, so
                    // the same url always gives the same key.
                    String urlHash = CommonUtils.getFileName(url);
                    String key = PathConfig.picDir + urlHash;
                    imageLoader.loadImage(url, qvh.image, screenWidth, imageHeight, key,
                            R.drawable.default_rectangle, 0);
                } else {
                    qvh.image.setVisibility(View.GONE);
                }
            }
            // Counts are read as strings, converted with toInt, and then turned into display text
            // by formatCount.
            String answerCount = cursor.getString(cursor.getColumnIndex("reply_size"));
            String likeCount = cursor.getString(cursor.getColumnIndex("praise_size"));
            String dislikeCount = cursor.getString(cursor.getColumnIndex("dislike_size"));
            qvh.answerCount.setText(CommonUtils.formatCount(CommonUtils.toInt(answerCount)));
            qvh.likeCount.setText(CommonUtils.formatCount(CommonUtils.toInt(likeCount)));
            qvh.dislikeCount.setText(CommonUtils.formatCount(CommonUtils.toInt(dislikeCount)));
        }
    }

    /**
     * Keeps the row's views so that binding does not repeat findViewById.
     */
    private static class QuestionViewHolder {
        TextView title;
        TextView answerCount;
        TextView time;
        TextView likeCount;
        TextView dislikeCount;
        ImageView image;
    }

}
