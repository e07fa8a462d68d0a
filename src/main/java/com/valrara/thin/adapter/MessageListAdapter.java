/*
 * Binds message rows from a cursor into a list showing sender name, two lines of content, the
 * update time and an avatar. The constructor fetches the app-wide bitmap cache from ThinApp and
 * passes it to initLoader, which supplies the imageLoader that bindItemView uses for remote
 * avatars. The system_type column drives both the displayed name and the fallback icon. When
 * imageLoader is null, the avatar is only changed for type 32.
 */
package com.valrara.thin.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrara.thin.R;
import com.valrara.thin.ThinApp;
import com.valrara.thin.config.PathConfig;
import com.valrara.thin.config.PrefsHelper;
import com.valrara.thin.util.CommonUtils;
import com.valrara.thin.util.image.BitmapCache;
import com.valrara.thin.widget.MTextView;

public class MessageListAdapter extends BaseItemAdapter {
    public Context context;
    /**
     * Avatar target size in pixels, used for both width and height: the chat_head_width dimension
     * plus 2.
     */
    private int headWidth;
    private BitmapCache cache;

    public MessageListAdapter(Activity context, Cursor cursor) {
        super(context, cursor);
        this.context = context;
        Resources res = context.getResources();
        layoutId = R.layout.fragment_message_item_layout;
        headWidth = res.getDimensionPixelOffset(R.dimen.chat_head_width) + 2;

        ThinApp appState = (ThinApp) context.getApplicationContext();
        cache = appState.getCache();
        initLoader(context, cache);
    }

    @Override
    protected void initViewHolder(View view) {
        MessageItemHolder holder = new MessageItemHolder();
        holder.headIcon = (ImageView) view.findViewById(R.id.head_icon);
        holder.nameText = (TextView) view.findViewById(R.id.name);
        holder.contentText = (MTextView) view.findViewById(R.id.content);
        holder.dateText = (TextView) view.findViewById(R.id.date);
        holder.newDot = view.findViewById(R.id.dot_new);
        view.setTag(holder);
    }

    @Override
    protected void bindItemView(View view, Context context, Cursor cursor) {

        if (cursor == null) {
            return;
        }

        MessageItemHolder holder = (MessageItemHolder) view.getTag();
        String content = cursor.getString(cursor.getColumnIndex("content"));
        String userName = cursor.getString(cursor.getColumnIndex("user_name"));
        int type = cursor.getInt(cursor.getColumnIndex("system_type"));

        // Type 10 gets the period-reminder label and types 1, 25 and 26 the system-message label;
        // other types keep the user_name column.
        if (type == 10) {
            userName = "生理期提醒";
        }else if (type == 1 || type == 25 || type == 26) {
            userName = "系统消息";
        }

        holder.nameText.setText(userName);
        holder.contentText.setLines(2);
        // Braces are stripped before display. A null content column throws NullPointerException
        // here.
        String pc = content.replaceAll("\\}", "").replaceAll("\\{", "");
        // Only "\r\n" pairs become spaces; a lone "\n" stays in the text.
        pc = pc.replaceAll("\r\n", " ");
        holder.contentText.setMText(pc);
        // The new-message dot is always hidden for every row.
        holder.newDot.setVisibility(View.GONE);

        long time = cursor.getLong(cursor.getColumnIndex("update_time"));
        // A zero update_time leaves the date text empty.
        if (time != 0) {
            String date = CommonUtils.formatDate(time, "yyyy-MM-dd HH:mm:ss");
            holder.dateText.setText(date);
        } else {
            holder.dateText.setText("");
        }
        // Type 32 overrides the name set above and always uses the system icon, whether or not
        // imageLoader exists.
        if (type ==32)
        {
            holder.headIcon.setImageResource(R.drawable.system_notify_icon);
            holder.nameText.setText("系统消息");
        } else if (imageLoader != null) {
            String url = cursor.getString(cursor.getColumnIndex("user_head"));
            // The literal text "null" is treated the same as a missing URL.
            if (TextUtils.isEmpty(url) || url.equals("null")) {
                String fromId = cursor.getString(cursor.getColumnIndex("userId"));
                if(type==10 || type==1|| type ==25|| type ==26)
                {
                    holder.headIcon.setImageResource(R.drawable.system_notify_icon);
                }
                else
                {
                    //是否是技师
                    if(!TextUtils.equals(fromId, PrefsHelper.getString(this.context, "pref_staff_id", ""))){
                        // Senders other than the staff id stored in preferences get the consultant
                        // default head; a matching id gets the services default.
                        holder.headIcon.setImageResource(R.drawable.default_header_consultant);
                    }else{
                        holder.headIcon.setImageResource(R.drawable.default_header_services);
                    }
                }
            } else {
                // The local cache path is picDir plus the file name taken from the URL;
                // user_default_head is passed as the placeholder drawable.
                String name = CommonUtils.getFileName(url);
                String localPath = PathConfig.picDir + name;
                imageLoader.load(url, holder.headIcon,
                        headWidth, headWidth, localPath, R.drawable.user_default_head,
                        3);
            }
        }
    }

    private static class MessageItemHolder {
        ImageView headIcon;
        TextView nameText;
        MTextView contentText;
        TextView dateText;
        View newDot;
    }
}
