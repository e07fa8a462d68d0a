/*
 * Receives each incoming Rong IM message, turns it into a local notification, stores it through
 * the app's content provider and announces it with local broadcasts. onReceived splits system
 * conversations from chat. For system messages it parses the TextMessage extra JSON for title,
 * message type, sender and diagnosis-log fields, picks a target activity by message type and then
 * calls saveMessage. For chat messages it reads the sender's name, head and sex from the extra of
 * text, voice or image content, and lets a registered MessageListener claim the message first.
 * saveMessage routes by stored type and system type into the staff chat summary, the Message2
 * table or the MessageNotify table, then plays a sound and vibrates. The static listener and the
 * lazily created singleton are state shared by all callers.
 */
package com.valrara.thin.connection;

import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Vibrator;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.valrara.thin.ThinApp;
import com.valrara.thin.action.UserManager;
import com.valrara.thin.activity.ChatActivity;
import com.valrara.thin.activity.DiagnosisListFragmentActivity;
import com.valrara.thin.activity.StaffReplyActivity;
import com.valrara.thin.activity.SystemNotifyActivity;
import com.valrara.thin.config.PrefsHelper;
import com.valrara.thin.provider.ThinContract;
import com.valrara.thin.util.CommonUtils;
import com.valrara.thin.util.NotifyChannelHelper;
import com.valrara.thin.util.NotificationSender;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the Rong receive callback; the persistence helpers are static and reach the context
 * through ThinApp.instance rather than through fields.
 */
public final class RongMessageReceiver implements RongIMClient.OnReceiveMessageListener {

    /**
     * Created lazily by getInstance and reused afterwards.
     */
    private static RongMessageReceiver instance;
    /**
     * Static, so one listener serves every instance; null means no screen is claiming incoming
     * chat messages.
     */
    private static MessageListener listener;
    /**
     * Creates the shared receiver on the first call and returns that same object on later calls.
     */
    public static RongMessageReceiver getInstance() {

        if (instance == null) {
            instance = new RongMessageReceiver();
        }
        return instance;
    }

    /**
     * Plays the default notification sound with a new MediaPlayer, then vibrates; a failure while
     * playing the sound is only printed, so the vibration still runs.
     */
    private static void playAlert() {
        try {
            MediaPlayer mMediaPlayer = new MediaPlayer();
            mMediaPlayer.reset();
            // The player releases itself when playback ends, so no reference to it has to be kept.
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            mMediaPlayer.setDataSource(ThinApp.instance, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            mMediaPlayer.prepare();
            mMediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Vibrator mVibrator;
        mVibrator = (Vibrator) ThinApp.instance.getSystemService(Service.VIBRATOR_SERVICE);
        // With repeat index -1 the pattern runs once: wait 100 ms, vibrate 150 ms, pause 150 ms,
        // vibrate 150 ms.
        mVibrator.vibrate(new long[]{100, 150, 150, 150,}, -1);
    }

    /**
     * Replaces any earlier listener; passing null restores the default notify-and-broadcast
     * handling for chat messages.
     */
    public static void setListener(MessageListener l) {
        listener = l;
    }

    /**
     * Returns false for a null message and true after notifying, saving and broadcasting as chosen
     * below.
     */
    @Override
    public boolean onReceived(Message message, int left) {
        if (message == null) {
            return false;
        }
        boolean sendLocalBroadcast = false;
        boolean isSystemMessage = false;
        // Stays 0 for chat messages and is sent as the system_type extra of the broadcast.
        int systemType = 0;
        // The default stored type is plain text; the voice and image branches overwrite it with
        // the codes that saveMessage switches on.
        int msgType = 1000000;
        String text = "";
        String username = null;
        String notifyTitle = "";
        String notifyName = "";
        String notifyText = "";
        String userHead = null;
        // Sex 2 is only a default, replaced whenever the extra JSON is parsed.
        int userSex = 2;
        String data = null;
        // The default timestamp for chat messages; system messages replace it with created_at from
        // their extra.
        String currTimeStr = String.valueOf(System.currentTimeMillis());
        MessageContent msg = message.getContent();

        // A system conversation is handled as a TextMessage, and its extra JSON holds the
        // structured payload.
        if (message.getConversationType() == Conversation.ConversationType.SYSTEM) {
            notifyText = ((TextMessage) msg).getContent();
            String extra = ((TextMessage) msg).getExtra();
            String dataId = "";
            String contentId = null;
            JSONObject body;
            try {
                body = new JSONObject(extra);
                notifyTitle = body.optString("title");
                systemType = body.optInt("message_type");
                // optString yields an empty string when created_at is absent, so the time string
                // passed on can be empty.
                currTimeStr = body.optString("created_at");
                JSONObject userObj = body.optJSONObject("user");
                if (userObj != null) {
                    notifyName = userObj.optString("name");
                    // For types 12, 13 and 29 the nickname always replaces the name; for other
                    // types it is only a fallback when name is empty.
                    if (TextUtils.isEmpty(notifyName) || systemType == 13 || systemType == 12 || systemType == 29) {
                        notifyName = userObj.optString("nickname");
                    }
                    userHead = userObj.optString("headImage");
                    userSex = userObj.optInt("sex");
                    data = userObj.optString("data");
                    // diagnosisLog is only read when a user object exists; its id and customerId
                    // feed the reply screen for type 27.
                    JSONObject diagnosisLog = body.optJSONObject("diagnosisLog");
                    if (diagnosisLog != null) {
                        dataId = diagnosisLog.optString("id");
                        contentId = diagnosisLog.optString("customerId");
                    }
                }
            } catch (Exception e1) {
                // malformed extra: keep the defaults
            }
            // Types 18 and 24 both open the diagnosis list for the current user and set the
            // default-log preference; only type 18 also sets the recommend-update flag.
            if (systemType == 18) {//随诊日志
                PrefsHelper.putBoolean(ThinApp.instance, "prefs_default_log", true);
                Intent intent = new Intent(ThinApp.instance, DiagnosisListFragmentActivity.class).putExtra("title", "减肥日志").putExtra("id", UserManager.getUserId());
                PendingIntent pendingIntent = PendingIntent.getActivity(ThinApp.instance, 0, intent, 0);
                showNotification("您收到一条随诊日志", notifyName, notifyText, pendingIntent);
                PrefsHelper.putBoolean(ThinApp.instance, "prefs_recommend_update", true);
            } else if (systemType == 24) { //减肥合约
                PrefsHelper.putBoolean(ThinApp.instance, "prefs_default_log", true);
                Intent intent = new Intent(ThinApp.instance, DiagnosisListFragmentActivity.class).putExtra("title", "减肥日志").putExtra("id", UserManager.getUserId());
                PendingIntent pendingIntent = PendingIntent.getActivity(ThinApp.instance, 0, intent, 0);
                showNotification("您收到一条减肥合约", notifyName, notifyText, pendingIntent);
            } else if (systemType == 27) {//回复
                // Type 27 opens the reply screen for the log and customer taken from diagnosisLog,
                // and uses the payload title as the alert.
                Intent intent = new Intent(ThinApp.instance, StaffReplyActivity.class).putExtra("log_id", dataId).putExtra("customer_id", contentId).putExtra("is_show",true);
                PendingIntent pendingIntent = PendingIntent.getActivity(ThinApp.instance, 0, intent, 0);
                showNotification(notifyTitle, notifyName, notifyText, pendingIntent);

            } else {
                // Every other system type opens the general system notice screen.
                Intent intent = new Intent(ThinApp.instance, SystemNotifyActivity.class);
                PendingIntent pendingIntent = PendingIntent.getActivity(ThinApp.instance, 0, intent, 0);
                showNotification("您收到一条系统消息", notifyName, notifyText, pendingIntent);
            }
            isSystemMessage = true;
            sendLocalBroadcast = true;
            // Types 18 and 24 are only notified and not saved here; type 27 is saved under the
            // payload title instead of the sender name. Example: systemType 5 is saved with
            // notifyName, systemType 27 with notifyTitle.
            if(systemType != 18 && systemType != 24 && systemType != 27){
                saveMessage(message, notifyName, userHead, userSex, 1000004, systemType, data, false,currTimeStr);
            } else if(systemType == 27){
                saveMessage(message, notifyTitle, userHead, userSex, 1000004, systemType, data, false,currTimeStr);
            }
        } else {
            // Each content kind reads the same head, name and sex keys from its extra; an
            // unparsable extra leaves userHead and username null and sex at 2.
            if (msg instanceof TextMessage) {
                text = ((TextMessage) msg).getContent();
                String extra = ((TextMessage) msg).getExtra();
                try {
                    JSONObject head = new JSONObject(extra);
                    userHead = head.optString("head");
                    username = head.optString("name");
                    userSex = head.optInt("sex");
                    // An empty name falls back to the sender's user id.
                    username = TextUtils.isEmpty(username) ? message.getSenderUserId() : username;

                } catch (Exception e) {
                }

            } else if (msg instanceof VoiceMessage) {
                text = "[语音]";
                msgType = 1000002;
                String extra = ((VoiceMessage) msg).getExtra();
                try {
                    JSONObject head = new JSONObject(extra);
                    userHead = head.optString("head");
                    username = head.optString("name");
                    userSex = head.optInt("sex");
                    username = TextUtils.isEmpty(username) ? message.getSenderUserId() : username;

                } catch (Exception e) {
                }
            } else if (msg instanceof ImageMessage) {
                text = "[图片]";
                msgType = 1000003;
                String extra = ((ImageMessage) msg).getExtra();
                try {
                    JSONObject head = new JSONObject(extra);
                    userHead = head.optString("head");
                    username = head.optString("name");
                    userSex = head.optInt("sex");
                    username = TextUtils.isEmpty(username) ? message.getSenderUserId() : username;

                } catch (Exception e) {
                }
            }
            // Keeps the notification title and the saved name non-null even when the extra could
            // not be parsed.
            if (username == null) {
                notifyTitle = "";
            } else {
                notifyTitle = username;
            }

            // A listener returning true claims the message: no notification, no broadcast, and the
            // message is saved with isUnRead true.
            if (listener == null || !listener.onReceived(message, left)) {
                Intent intent = new Intent(ThinApp.instance, ChatActivity.class).putExtra("chat_room_name", notifyTitle).putExtra("chat_room_user_id",message.getSenderUserId());
                // The request code comes from the sender id, so each sender gets its own
                // PendingIntent, and FLAG_UPDATE_CURRENT refreshes its extras with the latest room
                // name.
                PendingIntent pendingIntent = PendingIntent.getActivity(ThinApp.instance, String.valueOf(message.getSenderUserId()).hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                showNotification("您收到一条消息", notifyTitle, text, pendingIntent);
                sendLocalBroadcast = true;
            }
            // The unread argument is the inverse of sendLocalBroadcast, so a claimed message is
            // saved with isUnRead true and a notified one with false.
            saveMessage(message, notifyTitle, userHead, userSex, msgType, 0, null, !sendLocalBroadcast,currTimeStr);
        }

        // System messages always broadcast; chat messages broadcast only when no listener claimed
        // them.
        if (sendLocalBroadcast) {
            LocalBroadcastManager lb = LocalBroadcastManager.getInstance(ThinApp.instance);
            Intent in = null;
            if (isSystemMessage) {
                in = new Intent("intent.action.receive.new.system.message");
            } else {
                in = new Intent("intent.action.receive.new.message");
            }
            // For chat messages this value is 0.
            in.putExtra("system_type",systemType);
            lb.sendBroadcast(in);
        }

        return true;
    }

    //type: 1000000 text, 1000002 voice, 1000003 image, 1000004 system notice
    public static void saveMessage(Message message, String username, String userHead, int userSex, int type, int systemType, String data, boolean isUnRead, String currTimeStr) {
        // Routes by type: chat types update the staff summary and the per-staff preferences, while
        // system types go to Message2, or to MessageNotify through insertNotifyRecord for 12 to
        // 17, 29 and 31. All routes end with the alert.
        ContentValues values = new ContentValues();
        String content = null;
        // Text and system types take the TextMessage body; voice and image get placeholder
        // strings; any other code leaves content null.
        switch (type) {
            case 1000000:
            case 1000004:
                content = ((TextMessage) message.getContent()).getContent();
                break;
            case 1000003:
                content = "[图片]";
                break;
            case 1000002:
                content = "[语音]";
                break;
            default:
                break;

        }

        // Chat route: the staff list row whose list_ids equals the sender id gets the latest
        // content, and unread is set to 1, or to 0 when isUnRead is true.
        if(type != 1000004){
            ContentValues values3 = new ContentValues(2);
            values3.put("chat_content", content);
            values3.put("unread", isUnRead ? 0 : 1);
            ThinApp.instance.getContentResolver().update(ThinContract.StaffIds.contentUri, values3, "list_ids=?", new String[]{message.getSenderUserId()} );
            // The sender is matched against a PC staff id and two chat staff ids, in that order,
            // and only the first match is updated.
            String staffPcId = PrefsHelper.getString(ThinApp.instance,"pref_staff_id","");
            String staffId1 = PrefsHelper.getString(ThinApp.instance,"CHAT_STAFF_ID1","");
            String staffId2 = PrefsHelper.getString(ThinApp.instance,"CHAT_STAFF_ID2","");

            // Counters are keyed by staff id. Example: with the counter for staffId1 at 3, a
            // notified message from staffId1 stores 4, while a claimed one resets it to 0.
            int baseUnread1 = PrefsHelper.getInt(ThinApp.instance, "CHAT_UNREAD" + staffId1, 0);
            int baseUnread2 = PrefsHelper.getInt(ThinApp.instance, "CHAT_UNREAD" + staffId2, 0);
            // The PC staff entry keeps only its last content and has no unread counter.
            if(TextUtils.equals(staffPcId, message.getSenderUserId())){//更新pc客服消息
                PrefsHelper.putString(ThinApp.instance,"CHAT_CONTENT_PC",content);
            }else if(TextUtils.equals(staffId1, message.getSenderUserId())){
                PrefsHelper.putString(ThinApp.instance, "CHAT_CONTENT"+staffId1, content);
                PrefsHelper.putInt(ThinApp.instance, "CHAT_UNREAD"+staffId1, isUnRead?0:baseUnread1+1);
            }else if(TextUtils.equals(staffId2, message.getSenderUserId())){
                PrefsHelper.putString(ThinApp.instance, "CHAT_CONTENT"+staffId2, content);
                PrefsHelper.putInt(ThinApp.instance, "CHAT_UNREAD"+staffId2, isUnRead?0:baseUnread2+1);
            }
            // Sent after each chat message so receivers can refresh the summaries just written.
            Intent intent = new Intent("android.intent.action.CART_BROADCAST");
            LocalBroadcastManager.getInstance(ThinApp.instance).sendBroadcast(intent);
        }else if(systemType != 29 && systemType != 12 && systemType != 13 && systemType != 14 && systemType != 15 && systemType != 16 && systemType != 17 && systemType != 31){//服务通知

            // System types other than 12 to 17, 29 and 31 land here; types 2, 3 and 4 also fire
            // the same refresh broadcast as chat messages.
            if(systemType == 2 || systemType == 3 || systemType == 4){
                Intent intent = new Intent("android.intent.action.CART_BROADCAST");
                LocalBroadcastManager.getInstance(ThinApp.instance).sendBroadcast(intent);
            }

            // The row is keyed by sender id and stamped with the IM send time rather than
            // currTimeStr; new is 1 unless isUnRead is true.
            values.put("id", message.getSenderUserId());
            values.put("update_time", message.getSentTime());
            values.put("content", content);
            values.put("new", isUnRead ? 0 : 1);

            // Type 27 parses the extra again to store the log id as topic_id and the customer id
            // as notify_id; a JSON error only leaves these two columns out.
            if(systemType == 27){
                try {
                    String extra = ((TextMessage) message.getContent()).getExtra();
                    JSONObject diagnosisLog = new JSONObject(extra).optJSONObject("diagnosisLog");
                    if (diagnosisLog != null) {
                        String logId = diagnosisLog.optString("id");
                        String customerId = diagnosisLog.optString("customerId");
                        values.put("topic_id", logId);
                        values.put("notify_id", customerId);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            values.put("system_type", systemType);
            values.put("userId", UserManager.getUserId());
            values.put("type", type);
            values.put("user_sex", userSex);
            values.put("nickname", username);
            values.put("head_icon", userHead);
            values.put("data", data);

            // A failing insert is ignored, and the alert still plays afterwards.
            try {
                ThinApp.instance.getContentResolver().insert(ThinContract.Message2.contentUri, values);
            } catch (Exception e) {
            }
        }else if(systemType != 12 && systemType != 16 && systemType != 17){
            // Within types 13, 14, 15, 29 and 31: types 14 and 15 read a reply object, type 29
            // stores a record with no parsed content, and types 13 and 31 read parent_reply in the
            // else branch.
            if(systemType != 13 && systemType != 31){
                if(systemType == 14 || systemType == 15){
                    String extra = ((TextMessage) message.getContent()).getExtra();
                    try {
                        JSONObject text = new JSONObject(extra);
                        JSONObject body = text.optJSONObject("reply");
                        // The reply content is itself a JSON string holding text and an images
                        // array; only the first image's url is kept. Example: content
                        // {"text":"ok","images":[{"url":"u"}]} gives textContent ok and
                        // imageContent u.
                        String replyContent = body.optString("content");
                        String replyId = body.optString("id");
                        String channel = body.optString("channel");
                        String imageContent = null;
                        JSONObject replyObject = new JSONObject(replyContent);
                        String textContent = replyObject.optString("text");
                        JSONArray imageArray = replyObject.optJSONArray("images");
                        if (imageArray != null && imageArray.length() != 0) {
                            // optString turns the first entry into text, whether it was a JSON
                            // string or an object, and that text is then parsed as an object.
                            JSONObject imageJson = new JSONObject(imageArray.optString(0));
                            imageContent = imageJson.optString("url");
                        }
                        // The reply id is stored as topic_id and currTimeStr as notify_id of the
                        // notify record.
                        insertNotifyRecord(textContent, systemType, message, userHead, username, userSex, content, data, imageContent, channel,replyId,currTimeStr);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else if(systemType == 29){
                    insertNotifyRecord(null, systemType, message, userHead, username, userSex, content, data, null, null,null,currTimeStr);
                }
            }else{
                // Types 13 and 31 carry the replied-to post as parent_reply, including its
                // topicId.
                String extra = ((TextMessage) message.getContent()).getExtra();
                try {
                    JSONObject text = new JSONObject(extra);
                    JSONObject body = text.optJSONObject("parent_reply");
                    String replyContent = body.optString("content");
                    String replyId = body.optString("id");
                    String topicId = body.optString("topicId");
                    String channel = body.optString("channel");
                    JSONObject replyObject = new JSONObject(replyContent);
                    JSONArray imageArray = replyObject.optJSONArray("images");
                    String textContent = replyObject.optString("text");
                    String imageContent = null;
                    if (imageArray != null && imageArray.length() != 0) {
                        JSONObject imageJson = new JSONObject(imageArray.optString(0));
                        imageContent = imageJson.optString("url");
                    }
                    String notifyName = username;
                    // Only type 13 with channel 1 gets the suffix on the name; type 31 and other
                    // channels keep the plain name.
                    if(systemType == 13 && TextUtils.equals(channel, "1")){
                        notifyName = username + "回复了你";
                    }
                    // without data the topic id is stored in its place
                    if(TextUtils.isEmpty(data)){
                        insertNotifyRecord(textContent, systemType, message, userHead, notifyName, userSex, content, topicId, imageContent, channel,replyId,currTimeStr);
                    }else{
                        insertNotifyRecord(textContent, systemType, message, userHead, notifyName, userSex, content, data, imageContent, channel,replyId,currTimeStr);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }else{
            // Types 12, 16 and 17 carry a topic object, whose id becomes the record's topic_id.
            String extra = ((TextMessage) message.getContent()).getExtra();
            try {
                JSONObject text = new JSONObject(extra);
                JSONObject body = text.optJSONObject("topic");
                String topicTitle = body.optString("title");
                String channel = body.optString("channel");
                String topicId = body.optString("id");
                String topicContent = body.optString("content");
                String imageContent = null;
                JSONObject replyObject = new JSONObject(topicContent);
                // For type 12 an empty topic title is replaced by the text field of the topic
                // content.
                if(TextUtils.isEmpty(topicTitle) && systemType == 12){
                    topicTitle = replyObject.optString("text");
                }
                JSONArray imageArray = replyObject.optJSONArray("images");
                if (imageArray != null && imageArray.length() != 0) {
                    JSONObject imageJson = new JSONObject(imageArray.optString(0));
                    imageContent = imageJson.optString("url");
                }
                String notifyName = username;
                // Channels 1, 2 and 3 each append a different suffix for type 12; types 16 and 17,
                // and any other channel, keep the plain name.
                if(systemType == 12 && TextUtils.equals(channel, "1")){
                    notifyName = username + "评论了你的动态";
                }else if(systemType == 12 && TextUtils.equals(channel, "2")){
                    notifyName = username + "回答了你的问题";
                }else if(systemType == 12 && TextUtils.equals(channel, "3")){
                    notifyName = username + "评论了你的分享";
                }
                insertNotifyRecord(topicTitle, systemType, message, userHead, notifyName, userSex, content, data, imageContent, channel,topicId,currTimeStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Runs after whichever branch was taken, including when a parse inside it failed and
        // nothing was inserted.
        playAlert();
    }

    /**
     * Writes one MessageNotify row with is_new set to 1 and the IM send time as update_time;
     * callers pass a reply or topic id as topicId and their time string as notifyId.
     */
    private static void insertNotifyRecord(String recordContent, int systemType, Message message, String userHead, String username, int userSex, String content, String data, String imageContent, String channel, String topicId,String notifyId) {

        ContentValues values2 = new ContentValues();
        values2.put("text_content", recordContent);
        values2.put("system_type", systemType);
        values2.put("update_time", message.getSentTime());
        values2.put("user_head", userHead);
        values2.put("userId", UserManager.getUserId());
        values2.put("user_name", username);
        values2.put("user_sex", userSex);
        values2.put("topic_id", topicId);
        values2.put("channel", channel);
        values2.put("is_new", 1);
        values2.put("content", content);
        values2.put("data", data);
        values2.put("notify_id", notifyId);
        values2.put("image_content", imageContent);
        ThinApp.instance.getContentResolver().insert(ThinContract.MessageNotify.contentUri, values2);
    }

    /**
     * Posts on the message channel only when the application object exists and CommonUtils reports
     * the app in the foreground; otherwise the call does nothing.
     */
    private void showNotification(String alert, String title, String text, PendingIntent intent) {
        if (ThinApp.instance != null&& CommonUtils.isAppInForeground(ThinApp.instance)) {
            NotificationSender sender = NotificationSender.create(ThinApp.instance, NotifyChannelHelper.MSG);
            // Title and text are joined with no separator, so the body reads as the sender name
            // followed directly by the message text.
            sender.showNotification(intent, alert, title + text);
        }
    }

    /**
     * Lets a screen claim chat messages; returning true from onReceived suppresses the
     * notification and the broadcast, and the message is saved with isUnRead true.
     */
    public static interface MessageListener {
        public boolean onReceived(Message msg, int left);
    }

}
