/*
 * Backs a chat list view with Rong IM messages, wrapping each Message in a MyMessage that carries
 * display data read from the content's JSON extra, and draws it as a received or sent row holding
 * text, voice, image, rich-content or article-card content. Messages enter through addMessage,
 * which keeps the ordered messages list and the id-keyed messageMap in step and drops duplicates.
 * getView inflates or recycles a row, and bindMessage fills it each time. bindMessage writes tags
 * (URLs, positions, log ids) onto child views, and onClick reads them back to open web, image or
 * log screens or to toggle voice playback. onClick and playVoice share the player,
 * playingPosition, the last playing row's views and a countdown handler.
 */
package com.valrara.thin.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrara.thin.R;
import com.valrara.thin.ThinApp;
import com.valrara.thin.action.UserManager;
import com.valrara.thin.activity.ImageActivity;
import com.valrara.thin.activity.LogPreferenceActivity;
import com.valrara.thin.activity.WebViewActivity;
import com.valrara.thin.config.PathConfig;
import com.valrara.thin.model.MyMessage;
import com.valrara.thin.model.Player;
import com.valrara.thin.util.CommonUtils;
import com.valrara.thin.util.ContentSpanUtil;
import com.valrara.thin.util.image.ImageLoader;
import com.valrara.thin.widget.ProcessImageView;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.Message.MessageDirection;
import io.rong.imlib.model.Message.SentStatus;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.PublicServiceRichContentMessage;
import io.rong.message.RichContentItem;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 会话消息Adapter
 */
public class ChatAdapter extends BaseAdapter implements OnClickListener {

    Context context;
    /**
     * Ordered rows behind getCount and getItem. Because it is a copy-on-write list, the for-each
     * loops in removeMessage and checkAll walk a snapshot and can change the list mid-loop without
     * a ConcurrentModificationException.
     */
    CopyOnWriteArrayList<MyMessage> messages;
    /**
     * Maps a Rong message id to the same MyMessage object held in messages. addMessage uses it to
     * skip duplicates and updateMessage uses it to swap content in place, so removeMessage must
     * drop an entry from both.
     */
    private HashMap<Integer, MyMessage> messageMap;
    /**
     * When true, every row shows its selection checkbox. getView applies it to new and recycled
     * rows alike.
     */
    private boolean editMode = false;
    /**
     * Passed as both target width and height when loading chat and article images. The constructor
     * sets it to twice the chat_image_width dimension.
     */
    private int imageWidth;
    private int headWidth;
    private ImageLoader imageLoader;
    Player player;
    /**
     * Duration label and icon of the row last started in playVoice. They are kept so that playing
     * a different row can first put this one back to its idle text and icon.
     */
    private TextView playingDurationView;
    private ImageView playingIcon;
    /**
     * Ids of checked messages, stored as strings. checkAll rebuilds it and setEditMode(false)
     * empties it.
     */
    ArrayList<String> checkedIds = new ArrayList<String>();
    LinkClickListener linkClickListener;
    MessageListener messageListener;
    VoiceListener voiceListener;

    /**
     * The context's application object must be a ThinApp, because the image cache is taken from it
     * and the cast fails otherwise.
     */
    public ChatAdapter(Context context) {
        this.context = context;
        messages = new CopyOnWriteArrayList<>();
        messageMap = new HashMap<>();
        imageWidth = context.getResources().getDimensionPixelOffset(
                R.dimen.chat_image_width) * 2;
        headWidth = context.getResources().getDimensionPixelOffset(
                R.dimen.chat_head_width) * 2;

        imageLoader = new ImageLoader(this.context);
        imageLoader.setImageCache(
                ((ThinApp) this.context.getApplicationContext()).getCache());
        imageLoader.setFadeIn(false);
    }

    @Override
    public int getCount() {
        return messages == null ? 0 : messages.size();
    }

    @Override
    public Object getItem(int arg0) {
        // Returns the MyMessage wrapper, not the Rong Message.
        return messages.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        // Row ids are list positions, so they shift whenever addMessage inserts at the front.
        return arg0;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions outside the list fall back to type 0 instead of throwing.
        if (messages == null || position <= -1 || position >= messages.size()) {
            return 0;
        }
        // 0 selects the received layout and 1 the sent layout. Both values stay below
        // getViewTypeCount(), so the list only hands back a convertView of the matching layout.
        return messages.get(position).isReceive() ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Inflates the layout for getItemViewType on first use and caches the looked-up children in a
     * ViewHolder tag. Each call, new or recycled, ends in bindMessage, which sets every
     * per-message view state.
     */
    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder = null;
        int type = getItemViewType(position);
        if (convertView == null) {
            holder = new ViewHolder();
            // Received rows wire the head to HeaderRefreshListener and bind the article-card
            // views, which only this layout's holder has.
            if (type == 0) {
                view = LayoutInflater.from(context).inflate(
                        R.layout.chat_receive_item_edit_layout, null);
                holder.select = (CheckBox) view.findViewById(R.id.select_cb);
                if (isEditMode()) {
                    holder.select.setVisibility(View.VISIBLE);
                } else {
                    holder.select.setVisibility(View.GONE);
                }
                holder.head = (ImageView) view.findViewById(R.id.chat_head);
                holder.name = (TextView) view.findViewById(R.id.chat_name);
                holder.image = (ImageView) view.findViewById(R.id.chat_image);
                holder.image.setOnClickListener(this);
                holder.voiceLayout = view.findViewById(R.id.chat_voice_layout);
                holder.voice = (ImageView) view.findViewById(R.id.chat_voice);
                holder.voiceLength = (TextView) view
                        .findViewById(R.id.chat_voice_length);
                holder.text = (TextView) view.findViewById(R.id.chat_text);
                holder.time = (TextView) view.findViewById(R.id.chat_time);
                view.setTag(holder);
                holder.head.setOnClickListener(new HeaderRefreshListener(this));
                initArticleViews(view, holder);
            } else {
                // Sent rows also get the upload progress view, the sending and failed markers, and
                // an error line carrying a clickable "重发" span handled by ChatResendSpan.
                // LinkMovementMethod is what lets that span receive taps.
                view = LayoutInflater.from(context).inflate(
                        R.layout.chat_send_item_edit_layout, null);
                holder.select = (CheckBox) view.findViewById(R.id.select_cb);
                if (isEditMode()) {
                    holder.select.setVisibility(View.VISIBLE);
                } else {
                    holder.select.setVisibility(View.GONE);
                }
                holder.head = (ImageView) view.findViewById(R.id.chat_head);
                holder.name = (TextView) view.findViewById(R.id.chat_name);
                holder.image = (ImageView) view.findViewById(R.id.chat_image);
                holder.image.setOnClickListener(this);
                holder.progress = (ProcessImageView) view
                        .findViewById(R.id.process_image);
                holder.voiceLayout = view.findViewById(R.id.chat_voice_layout);
                holder.voice = (ImageView) view.findViewById(R.id.chat_voice);
                holder.voiceLength = (TextView) view
                        .findViewById(R.id.chat_voice_length);
                holder.text = (TextView) view.findViewById(R.id.chat_text);
                holder.time = (TextView) view.findViewById(R.id.chat_time);
                holder.sending = view.findViewById(R.id.chat_sending);
                holder.sendFailed = view.findViewById(R.id.chat_send_failed);
                holder.error = (TextView) view.findViewById(R.id.chat_error);
                SpannableString s = new SpannableString("重发");
                s.setSpan(new ChatResendSpan(this), 0, s.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.error.append(s);
                holder.error
                        .setMovementMethod(LinkMovementMethod.getInstance());
                view.setTag(holder);
                holder.head.setOnClickListener(new HeaderClickListener(this));
            }
        } else {
            // A recycled row reuses the holder stored in its tag. Checkbox visibility is set again
            // because edit mode may have changed since the row was built.
            holder = (ViewHolder) convertView.getTag();
            if (isEditMode()) {
                holder.select.setVisibility(View.VISIBLE);
            } else {
                holder.select.setVisibility(View.GONE);
            }
        }
        // A fresh listener is attached on every bind, before bindMessage restores the checked
        // state. Any setChecked there that changes the box therefore runs through this listener.
        holder.select.setOnCheckedChangeListener(new ChatCheckChangeListener(
                this));
        bindMessage(holder, position);
        return view;
    }

    @Override
    public boolean isEnabled(int position) {
        // Rows are not clickable as list items. All taps come from the child views wired in
        // getView and bindMessage.
        return false;
    }

    /**
     * Routes taps by view id. Each case reads back the tags bindMessage stored on that view, so
     * the tag keys here must match the ones written there.
     */
    @Override
    public void onClick(View v) {
        try {
            String url = null;
            switch (v.getId()) {
                // Article-card taps open the tagged "url" from the article JSON in
                // WebViewActivity.
                case R.id.article_layout: {
                    url = (String) v.getTag(R.id.article_layout);
                    Log.d("article_url", url);
                    context.startActivity(new Intent(context, WebViewActivity.class).putExtra("url", url));
                    break;
                }
                case R.id.article_two_layout: {
                    url = (String) v.getTag(R.id.article_two_layout);
                    context.startActivity(new Intent(context, WebViewActivity.class).putExtra("url", url));
                    break;
                }

                case R.id.article_three_layout: {
                    url = (String) v.getTag(R.id.article_three_layout);
                    context.startActivity(new Intent(context, WebViewActivity.class).putExtra("url", url));
                    break;
                }
                // The local flag chooses the extra key. A local file path goes under "local", a
                // remote URI goes under "url", and isLocal is sent alongside.
                case R.id.chat_image: {
                    url = (String) v.getTag(R.id.chat_image);
                    boolean isLocal = (boolean) v
                            .getTag(R.id.chat_image_local);
                    context.startActivity(new Intent(context,
                            ImageActivity.class).putExtra(isLocal ? "local" : "url", url)
                            .putExtra("isLocal", isLocal));
                    break;
                }
                // Only reached when bindMessage found logId > 0 and set this listener. The Integer
                // log id tag is sent as a String extra, together with type 1 and fromChat.
                case R.id.chat_text: {
                    int logId = (int) v.getTag(R.id.chat_text);
                    String userId = (String) v.getTag();
                    context.startActivity(new Intent(context,
                            LogPreferenceActivity.class).putExtra("type", 1)
                            .putExtra("fromChat", true)
                            .putExtra("userId", UserManager.getUserId())
                            .putExtra("logId", String.valueOf(logId)));
                    break;
                }
                // While anything is playing, tapping any voice row stops playback, cancels pending
                // countdown messages, resets playingPosition and redraws, rather than switching to
                // the tapped clip. Otherwise playVoice starts the tapped row or resets it.
                case R.id.chat_voice: {
                    int position = (int) v.getTag(R.id.chat_index);
                    TextView textView = (TextView) v
                            .getTag(R.id.chat_voice_text);
                    if (player == null) {
                        playVoice((ImageView) v, textView, position);
                    }
                    else {
                        if (player.isPlaying()) {
                            player.stop();
                            handler.removeMessages(0);
                            notifyDataSetChanged();
                            playingPosition = -1;
                        }
                        else {
                            playVoice((ImageView) v, textView, position);
                        }
                    }

                    break;
                }

                default:
                    break;

            }
        } catch (Exception e) {
            // A missing or mistyped tag (for example, unboxing a null) throws inside the switch.
            // The trace is printed and the tap has no further effect.
            e.printStackTrace();
        }

    }


    /**
     * Entering edit mode only sets the flag, and checkboxes appear as rows are next bound. Leaving
     * it empties checkedIds at once, then starts a ClearCheckedRunnable on a new thread, with any
     * start failure only printed.
     */
    public void setEditMode(boolean edit) {
        editMode = edit;
        if (editMode == false) {
            checkedIds.clear();
            try {
                new Thread(new ClearCheckedRunnable(this)).start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void stopPlaying() {
        // The player is created lazily in playVoice, so this does nothing until a voice has been
        // played.
        if (player != null) {
            player.stop();
        }
    }

    public void setMessageListener(MessageListener messageListener) {
        this.messageListener = messageListener;
    }

    public void setLinkClickListener(LinkClickListener linkClickListener) {
        this.linkClickListener = linkClickListener;
    }

    public void setVoiceListener(VoiceListener voiceListener) {
        this.voiceListener = voiceListener;
    }

    public ArrayList<String> getCheckedIds() {
        // Hands out the adapter's own list, not a copy, so later checkAll or setEditMode(false)
        // calls change what the caller holds.
        return checkedIds;
    }

    /**
     * isFirst true prepends the row and false appends it. The view is not refreshed here.
     */
    public void addMessage(boolean isFirst, Message message) {
        // Messages with an empty target id or sender id are dropped before anything is stored.
        if (TextUtils.isEmpty(message.getTargetId())
                || TextUtils.isEmpty(message.getSenderUserId())) {
            return;
        }
        // If the id is already in messageMap, the call does nothing, so the same message added
        // twice yields one row.
        MyMessage myMessage = messageMap.get(message.getMessageId());
        if (myMessage == null) {
            myMessage = new MyMessage();
            MessageContent content = message.getContent();
            // 如果不是系统会话
            if (message.getConversationType() != Conversation.ConversationType.SYSTEM) {
                // Only non-system conversations get display fields. System messages are stored
                // with just the Rong message and the MyMessage defaults.
                String contentText = "";
                String extra = null;
                // The default is the text code 1000000. Content that is not text, voice or image
                // is therefore typed as text, with empty contentText and a null extra.
                int type = 1000000;
                if (content instanceof TextMessage) {
                    type = 1000000;
                    TextMessage temp = (TextMessage) content;
                    contentText = temp.getContent();
                    extra = temp.getExtra();
                } else if (content instanceof VoiceMessage) {
                    type = 1000002;
                    contentText = "[语音]";
                    extra = ((VoiceMessage) content).getExtra();
                } else if (content instanceof ImageMessage) {
                    type = 1000003;
                    contentText = "[图片]";
                    extra = ((ImageMessage) content).getExtra();
                }
                int logId = -1;
                String userId = "";
                String name = null;
                int sex = 2;
                String head = null;
                try {
                    // A null or malformed extra makes the JSONObject constructor throw, leaving
                    // logId -1, sex 2 and name and head null; name falls back to the sender id
                    // only when parsing succeeds. optInt returns 0 for a missing key, so an extra
                    // of {"name":"A"} yields sex 0 and logId 0.
                    JSONObject obj = new JSONObject(extra);
                    head = obj.optString("head");
                    name = obj.optString("name");
                    sex = obj.optInt("sex");
                    logId = obj.optInt("log_id");
                    userId = obj.optString("log_id");
                    if (TextUtils.isEmpty(name)) {
                        name = message.getSenderUserId();
                    }
                } catch (Exception e) {
                }
                myMessage.sex = sex;
                myMessage.logId = logId;
                myMessage.userId = userId;
                myMessage.header = head;
                myMessage.name = name;
                myMessage.type = type;
                myMessage.contentText = contentText;
            }

            myMessage.message = message;
            messageMap.put(message.getMessageId(), myMessage);
            if (isFirst) {
                messages.add(0, myMessage);
            } else {
                messages.add(myMessage);
            }
        }
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * Puts a newer copy of a held message (same id, e.g. its sent status changed) in its place.
     * Returns false when no message with that id is held.
     */
    public boolean updateMessage(Message message) {
        MyMessage myMessage = messageMap.get(message.getMessageId());
        if (myMessage == null) {
            return false;
        }
        // messages and messageMap hold the same object, so this swap also changes the row. The
        // caller still has to redraw.
        myMessage.message = message;
        return true;
    }

    public boolean containsMessage(Message message) {
        // Matches by message id only.
        return (messageMap != null && messageMap.get(message.getMessageId()) != null);
    }

    public void removeMessage(int position) {
        // The argument is compared against Rong message ids, not list positions. Only the first
        // match is removed, from both the list and the map.
        for (MyMessage myMessage : messages) {
            if (myMessage.message.getMessageId() == position) {
                messages.remove(myMessage);
                messageMap.remove(position);
                break;
            }
        }
    }

    public void checkAll(boolean select) {
        // checkedIds is rebuilt from scratch, so ids never repeat, and unselecting leaves it
        // empty. The view is not refreshed here.
        checkedIds.clear();
        if (select) {
            for (MyMessage myMessage : messages) {
                myMessage.checked = true;
                checkedIds.add(String.valueOf(myMessage.message.getMessageId()));
            }
        } else {
            for (MyMessage myMessage : messages) {
                myMessage.checked = false;
            }
        }
    }

    /**
     * Only received rows call this, so these holder fields stay null in sent-row holders.
     */
    private void initArticleViews(View view, ViewHolder holder) {
        holder.contentLayout = (RelativeLayout) view.findViewById(R.id.chat_content_layout);
        holder.receiveArticleLayout = (RelativeLayout) view.findViewById(R.id.chat_receive_article_layout);
        holder.articleTitle = (TextView) view.findViewById(R.id.article_title);
        holder.articleTime = (TextView) view.findViewById(R.id.article_time);
        holder.articleContent = (TextView) view.findViewById(R.id.article_content);
        holder.articleTwoContent = (TextView) view.findViewById(R.id.article_two_content);
        holder.articleThreeContent = (TextView) view.findViewById(R.id.article_three_content);
        holder.articleImg = (ImageView) view.findViewById(R.id.article_img);
        holder.articleTwoImg = (ImageView) view.findViewById(R.id.article_two_img);
        holder.articleThreeImg = (ImageView) view.findViewById(R.id.article_three_img);
        holder.articleOneLayout = (LinearLayout) view.findViewById(R.id.article_layout);
        holder.articleTwoLayout = (LinearLayout) view.findViewById(R.id.article_two_layout);
        holder.articleThreeLayout = (LinearLayout) view.findViewById(R.id.article_three_layout);
        holder.articleTwoView =  view.findViewById(R.id.article_two_view);
        holder.articleThreeView =  view.findViewById(R.id.article_three_view);
    }

    /**
     * Sets the time header, avatar, send status and checkbox, then shows exactly one content kind
     * (voice, image, or text and rich content) and hides the others. Every visibility is reset
     * because the holder may come from a row that showed another kind.
     */
    private void bindMessage(ViewHolder holder, int position) {
        if (position > messages.size() - 1 || position < 0 || holder == null) {
            return;
        }
        Message message = (messages.get(position)).message;
        if (message == null) {
            return;
        }
        MyMessage myMessage = messages.get(position);
        // The header shows on the first row, or when this message was sent more than 60 seconds
        // after the previous row. With the previous row at 12:00:00, a message at 12:01:00 hides
        // the header (a difference of exactly 60000 ms is not greater), while 12:01:01 shows it.
        if (position == 0
                || (message.getSentTime() - 60 * 1000) > messages
                .get(position - 1).message.getSentTime()) {
            String time = CommonUtils.formatDate(message.getSentTime(),
                    "yyyy-MM-dd HH:mm:ss");
            holder.time.setVisibility(View.VISIBLE);
            holder.time.setText(time);
        } else {
            holder.time.setVisibility(View.GONE);
        }

        if (message.getMessageDirection() != MessageDirection.RECEIVE) {
            // Sent rows show the logged-in user's head. A literal "null" string is treated like an
            // empty head, and the download is cached under picDir by the URL's file name.
            String head = UserManager.getMasterUser().head;
            if (!TextUtils.isEmpty(head) && !head.equals("null")) {
                String key = CommonUtils.getFileName(head);
                String path = PathConfig.picDir + key;
                holder.head.setTag("chat");
                imageLoader.loadImage(head, holder.head, headWidth, headWidth, path,
                        R.drawable.user_default_head, 3);
            } else {
                // sex 1 picks the male default. Any other value, including 0 from a missing key or
                // the default 2, picks the female one.
                int sex = myMessage.sex;
                holder.head
                        .setImageResource(sex == 1 ? R.drawable.default_header_male
                                : R.drawable.default_header_female);
            }
            // SENT or RECEIVED hides both markers, and SENDING shows the spinner. FAILED shows the
            // failed marker and the resend line and hides the voice length. Any other status
            // leaves these views as the recycled row had them.
            if (message.getSentStatus() == SentStatus.RECEIVED
                    || message.getSentStatus() == SentStatus.SENT) {
                holder.sending.setVisibility(View.INVISIBLE);
                holder.sendFailed.setVisibility(View.INVISIBLE);
                holder.voiceLength.setVisibility(View.VISIBLE);
                holder.error.setVisibility(View.GONE);
            } else if (message.getSentStatus() == SentStatus.SENDING) {
                holder.sending.setVisibility(View.VISIBLE);
                holder.sendFailed.setVisibility(View.INVISIBLE);
                holder.voiceLength.setVisibility(View.VISIBLE);
                holder.error.setVisibility(View.GONE);
            } else if (message.getSentStatus() == SentStatus.FAILED) {
                holder.sending.setVisibility(View.INVISIBLE);
                holder.sendFailed.setVisibility(View.VISIBLE);
                holder.voiceLength.setVisibility(View.INVISIBLE);
                holder.error.setVisibility(View.VISIBLE);
                // ChatResendSpan reaches the failed message through these tags on the error view.
                holder.error.setTag(R.id.chat_index, message.getMessageId());
                holder.error.setTag(R.id.chat_message, message);
            }
        } else {
            // Received rows use the head from the extra. Without one, a row with no parsed name
            // shows the services default and a named row shows the consultant default.
            String head = myMessage.header;
            if (!TextUtils.isEmpty(head) && !head.equals("null")) {
                String key = CommonUtils.getFileName(head);
                String path = PathConfig.picDir + key;
                holder.head.setTag("chat");
                imageLoader.loadImage(head, holder.head, headWidth, headWidth, path,
                        R.drawable.user_default_head, 3);
            } else {
                if (TextUtils.isEmpty(myMessage.name)) {
                    holder.head.setImageResource(R.drawable.default_header_services);
                } else {
                    holder.head
                            .setImageResource(R.drawable.default_header_consultant);
                }
            }
        }

        // The checkbox is tagged with its row position and restored from MyMessage.checked.
        holder.select.setTag(position);
        holder.select.setChecked(myMessage.checked);

        MessageContent content = message.getContent();
        if (content instanceof VoiceMessage) {
            // A recycled received row may have shown an article card, so the head and bubble are
            // shown again and the card hidden.
            if (message.getMessageDirection() == MessageDirection.RECEIVE) {
                holder.head.setVisibility(View.VISIBLE);
                holder.contentLayout.setVisibility(View.VISIBLE);
                holder.receiveArticleLayout.setVisibility(View.GONE);
            }
            holder.voiceLayout.setVisibility(View.VISIBLE);
            if (message.getSentStatus() != SentStatus.FAILED) {
                holder.voiceLength.setVisibility(View.VISIBLE);
            }
            holder.text.setVisibility(View.GONE);
            holder.image.setVisibility(View.GONE);
            if (holder.progress != null) {
                holder.progress.setVisibility(View.GONE);
            }
            holder.voiceLength.setText(((VoiceMessage) (message.getContent()))
                    .getDuration() + "″");
            holder.voiceLength.setGravity(Gravity.CENTER);
            holder.voice.setTag(R.id.chat_voice_text, holder.voiceLength);
            holder.voice.setTag(R.id.chat_index, position);
            // The icon is reset to the idle frame unless this exact row is playing, so a redraw
            // during playback keeps the animation playVoice started.
            if (player == null || !player.isPlaying()
                    || playingPosition != position) {
                holder.voice
                        .setImageResource(message.getMessageDirection() == MessageDirection.RECEIVE ? R.drawable.receive_play_2
                                : R.drawable.send_play_2);
            }
            setLongClickListener(holder.voiceLayout,
                    String.valueOf(message.getMessageId()), message, false);
            holder.voice.setOnClickListener(this);
        } else if (content instanceof ImageMessage) {
            // Same article-card reset as the voice branch.
            if (message.getMessageDirection() == MessageDirection.RECEIVE) {
                holder.head.setVisibility(View.VISIBLE);
                holder.contentLayout.setVisibility(View.VISIBLE);
                holder.receiveArticleLayout.setVisibility(View.GONE);
            }
            holder.voiceLayout.setVisibility(View.GONE);
            holder.voiceLength.setVisibility(View.GONE);
            holder.text.setVisibility(View.GONE);
            holder.image.setVisibility(View.VISIBLE);
            if (holder.progress != null) {
                holder.progress.setVisibility(View.GONE);
            }
            if (imageLoader != null) {
                String localPath = null;
                try {
                    // A missing local URI makes getPath throw, which leaves localPath null and
                    // sends control to the remote-URI branch.
                    localPath = ((ImageMessage) (message.getContent()))
                            .getLocalUri().getPath();
                } catch (Exception e) {
                    try {
                        localPath = ((ImageMessage) (message.getContent()))
                                .getLocalUri().getPath();
                    } catch (Exception e1) {
                    }
                }
                if (TextUtils.isEmpty(localPath)) {
                    // Remote images are tagged with their URI and isLocal false for onClick, and
                    // cached under picDir by file name.
                    String path = ((ImageMessage) (message.getContent()))
                            .getRemoteUri().toString();
                    if (!TextUtils.isEmpty(path)) {
                        holder.image.setTag(R.id.chat_image, path);
                        holder.image.setTag(R.id.chat_image_local, false);
                        String key = CommonUtils.getFileName(path);
                        String cachePath = PathConfig.picDir + key;
                        imageLoader.loadImage(path, holder.image, imageWidth,
                                imageWidth, cachePath, R.drawable.user_default_head);
                    }
                } else {
                    // For a local image, the message extra holds upload progress as text. With no
                    // extra, the progress bar hides. When CommonUtils.toInt(extra) is 100 it also
                    // hides, and any other value shows the bar at that value.
                    String extra = message.getExtra();
                    if (TextUtils.isEmpty(extra)) {
                        if (holder.progress != null) {
                            holder.progress.setVisibility(View.GONE);
                        }
                    } else {
                        int progress = CommonUtils.toInt(extra);
                        if (holder.progress != null) {
                            if (progress != 100) {
                                holder.progress.setVisibility(View.VISIBLE);
                                holder.progress.setProgress(CommonUtils
                                        .toInt(message.getExtra()));
                            } else {
                                holder.progress.setVisibility(View.GONE);
                            }
                        }
                    }
                    holder.image.setTag(R.id.chat_image, localPath);
                    holder.image.setTag(R.id.chat_image_local, true);
                    imageLoader.loadImage(localPath, holder.image, imageWidth,
                            imageWidth, localPath, 1);
                }
            }
        } else {
            // Text and rich content share the text bubble, so image, voice and progress are hidden
            // first.
            holder.image.setVisibility(View.GONE);
            holder.voiceLayout.setVisibility(View.GONE);
            holder.voiceLength.setVisibility(View.GONE);
            holder.text.setVisibility(View.VISIBLE);
            if (holder.progress != null) {
                holder.progress.setVisibility(View.GONE);
            }
            if (content instanceof TextMessage) {
                TextMessage temp = ((TextMessage) (message.getContent()));
                SpannableString text = ContentSpanUtil.toSpannable(context,
                        temp.getContent());
                holder.text.setText(text);

                if (message.getMessageDirection() == MessageDirection.RECEIVE) {
                    holder.head.setVisibility(View.VISIBLE);
                    holder.contentLayout.setVisibility(View.VISIBLE);
                    holder.receiveArticleLayout.setVisibility(View.GONE);
                    // A received text whose extra holds a non-empty "articles" array is drawn as
                    // an article card in place of the bubble. The head and bubble are first made
                    // visible so a recycled card row reverts when no articles are found.
                    String extra = ((TextMessage) content).getExtra();
                    try {
                        JSONObject jsonObject = new JSONObject(extra);
                        JSONArray articleArray = jsonObject.optJSONArray("articles");
                        // optJSONArray returns null when "articles" is absent, so length() throws.
                        // The empty catch then leaves the plain bubble set just above.
                        int size = articleArray.length();
                        JSONObject article;
                        if (size > 0) {
                            holder.head.setVisibility(View.INVISIBLE);
                            holder.contentLayout.setVisibility(View.INVISIBLE);
                            holder.receiveArticleLayout.setVisibility(View.VISIBLE);
                           // At most three cards are filled. i == 0 hides the second and third, i
                           // == 1 reveals the second and hides the third, and i == 2 reveals the
                           // third. So two articles show cards one and two, and entries past the
                           // third are read but not shown.
                           for (int i = 0; i < size; i++){
                               article = articleArray.getJSONObject(i);
                               if (i == 0){
                                   holder.articleOneLayout.setVisibility(View.VISIBLE);
                                   holder.articleTwoLayout.setVisibility(View.GONE);
                                   holder.articleThreeLayout.setVisibility(View.GONE);
                                   holder.articleTwoView.setVisibility(View.GONE);
                                   holder.articleOneLayout.setTag(R.id.article_layout, article.optString("url"));
                                   holder.articleOneLayout.setOnClickListener(this);
                                   holder.articleTitle.setText(article.optString("title"));
                                   // The article's "ts" string goes through CommonUtils.toLong and
                                   // is shown as a date only.
                                   String time = CommonUtils.formatDate(
                                           CommonUtils.toLong(article.optString("ts")), "yyyy-MM-dd");
                                   holder.articleTime.setText(time);
                                   String img = article.optString("icon");
                                   // Only the first card loads an image, and only when "icon" is
                                   // non-empty.
                                   if (!TextUtils.isEmpty(img) && imageLoader != null) {
                                       holder.articleImg.setTag(R.id.article_img, img);
                                       String key = CommonUtils.getFileName(img);
                                       String cachePath = PathConfig.picDir + key;
                                       imageLoader.loadImage(img, holder.articleImg, imageWidth,
                                               imageWidth, cachePath, R.drawable.default_error);
                                   }
                                   holder.articleContent.setText(article.optString("description"));

                               }
                               if (i == 1){
                                   holder.articleTwoLayout.setTag(R.id.article_two_layout, article.optString("url"));
                                   holder.articleTwoLayout.setVisibility(View.VISIBLE);
                                   holder.articleThreeLayout.setVisibility(View.GONE);
                                   holder.articleThreeView.setVisibility(View.GONE);
                                   holder.articleTwoLayout.setOnClickListener(this);
                                   holder.articleTwoView.setVisibility(View.VISIBLE);
                                   holder.articleTwoContent.setText(article.optString("title"));
                               }
                               if (i == 2){
                                   holder.articleThreeLayout.setTag(R.id.article_three_layout, article.optString("url"));
                                   holder.articleThreeLayout.setVisibility(View.VISIBLE);
                                   holder.articleThreeLayout.setOnClickListener(this);
                                   holder.articleThreeView.setVisibility(View.VISIBLE);
                                   holder.articleThreeContent.setText(article.optString("title"));
                               }
                           }

                        } else {
                            holder.head.setVisibility(View.VISIBLE);
                            holder.contentLayout.setVisibility(View.VISIBLE);
                            holder.receiveArticleLayout.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                    }
                }


                // A positive log id makes the text tappable through onClick. Otherwise the
                // listener and tag are cleared, so a recycled row does not keep the previous
                // message's link, and a logId of 0 or -1 stays inert.
                if (myMessage.logId > 0) {
                    holder.text.setOnClickListener(this);
                    holder.text
                            .setTag(R.id.chat_text, myMessage.logId);
                    holder.text.setTag(myMessage.userId);
                } else {
                    holder.text.setOnClickListener(null);
                    holder.text.setTag(R.id.chat_text, null);
                }

            } else if (content instanceof PublicServiceRichContentMessage) {
                // Rich-content messages show only the item's title, passed through ContentSpanUtil
                // like plain text.
                if (message.getMessageDirection() == MessageDirection.RECEIVE) {
                    holder.head.setVisibility(View.VISIBLE);
                    holder.contentLayout.setVisibility(View.VISIBLE);
                    holder.receiveArticleLayout.setVisibility(View.GONE);
                }
                PublicServiceRichContentMessage article = (PublicServiceRichContentMessage) content;
                RichContentItem richItem = article.getMessage();
                SpannableString text = ContentSpanUtil.toSpannable(context,
                        richItem.getTitle());
                holder.text.setText(text);
            }
            // Text and rich-content rows pass copy = true. Voice and image rows pass false.
            setLongClickListener(holder.text,
                    String.valueOf(message.getMessageId()), message, true);
        }
        // Runs for every row whatever the content kind, even when the image view is hidden.
        setLongClickListener(holder.image,
                String.valueOf(message.getMessageId()), message, false);
    }

    /**
     * Each call replaces the view's long-click listener with a MessageLongClickListener holding
     * the message, its id string, the view and the copy flag.
     */
    public void setLongClickListener(View view, final String text,
                                     final Message message, final boolean copy) {
        view.setOnLongClickListener(new MessageLongClickListener(this, message,
                copy, view, text));
    }

    /**
     * -1 means no row has been started. playVoice sets it, and onClick resets it when stopping.
     */
    int playingPosition = -1;
    /**
     * playVoice posts what-0 messages to this handler, and both playVoice and onClick cancel them
     * with removeMessages(0) before playback changes.
     */
    Handler handler = new CountdownHandler(this);

    /**
     * Only voice messages with a positive duration are played. Any current playback is stopped and
     * pending countdown messages cancelled first, so at most one clip and one countdown run.
     */
    protected void playVoice(ImageView v, TextView textView, int position) {
        MyMessage myMessage = messages.get(position);
        Message message = myMessage.message;
        if (message == null
                || !(message.getContent() instanceof VoiceMessage)) {
            return;
        }

        VoiceMessage content = (VoiceMessage) message.getContent();
        if (content.getDuration() <= 0) {
            return;
        }
        if (player == null) {
            player = new Player(context);
        }
        if (player.isPlaying()) {
            player.stop();
        }
        handler.removeMessages(0);
        if (playingPosition != position) {
            try {
                // When nothing has played yet, playingPosition is -1 and get throws, as does a
                // stale position. The empty catch skips restoring the previous row in those cases.
                MyMessage playingMessage = messages.get(playingPosition);
                playingDurationView.setText(String.valueOf(((VoiceMessage) playingMessage.message
                        .getContent()).getDuration()));
                playingIcon
                        .setImageResource(playingMessage.isReceive() ? R.drawable.receive_play_2
                                : R.drawable.send_play_2);
            } catch (Exception e) {
            }
            playingDurationView = textView;
            playingIcon = v;
            textView.setText(String.valueOf(content.getDuration()));
            v.setImageResource(myMessage.isReceive() ? R.drawable.send_play_2
                    : R.drawable.receive_play_2);
            // Plays from the VoiceMessage's URI, then records this row as playing.
            String path = content.getUri().toString();
            player.play(path);
            playingPosition = position;
            // One second after playback starts, the handler receives a what-0 message carrying
            // this row's duration view and the clip duration in both arg1 and arg2.
            android.os.Message msg = android.os.Message.obtain();
            msg.obj = textView;
            msg.what = 0;
            msg.arg1 = content.getDuration();
            msg.arg2 = content.getDuration();
            handler.sendMessageDelayed(msg, 1000);
            v.setImageResource(!myMessage.isReceive() ? R.drawable.anim_frame_send_play
                    : R.drawable.anim_frame_receive_play);
            // The frame-animation resource must inflate to an AnimationDrawable, or this cast
            // throws.
            AnimationDrawable ad = (AnimationDrawable) v.getDrawable();
            ad.start();
        } else {
            // When the tapped row is already playingPosition, only its duration text and icon are
            // reset and nothing is played.
            textView.setText(String.valueOf(content.getDuration()));
            v.setImageResource(myMessage.isReceive() ? R.drawable.send_play_2
                    : R.drawable.receive_play_2);
        }
    }

    /**
     * Caches a row's child views. progress, sending, sendFailed and error are found only in sent
     * layouts, and the content and article fields only in received layouts; the rest are looked up
     * in both.
     */
    private class ViewHolder {
        ImageView head;
        TextView name;
        ImageView image;
        ProcessImageView progress;
        TextView text;
        TextView time;
        View voiceLayout;
        ImageView voice;
        TextView voiceLength;
        CheckBox select;
        View sending;
        View sendFailed;
        TextView error;
        RelativeLayout contentLayout, receiveArticleLayout;
        TextView articleTitle, articleTime, articleContent, articleTwoContent, articleThreeContent;
        ImageView articleImg, articleTwoImg, articleThreeImg;
        LinearLayout articleOneLayout, articleTwoLayout, articleThreeLayout;
        View articleTwoView, articleThreeView;
    }

    /**
     * Callbacks to the hosting screen, stored through setMessageListener.
     */
    public interface MessageListener {
        void openUserDetail();

        void openMyDetail();

        void setSelectAllChecked(boolean checked);

        void resendMessage(Message message);

        void enterEditMode(String messageId, int left);

        void deleteMessage(String messageId, int left);
    }

    /**
     * Stored through setLinkClickListener. It receives a URL and a position.
     */
    public interface LinkClickListener {
        void onLinkClick(String url, int position);
    }

    /**
     * Stored through setVoiceListener. It receives a URL and a position.
     */
    public interface VoiceListener {
        void onVoiceClick(String url, int position);
    }
}
