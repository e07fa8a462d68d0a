/*
 * Chat screen for a single conversation over RongIMClient, using the room id, name, type and
 * header from the arguments that newInstance builds. initViews adds an InputBarFragment as a
 * child, wires it and a ChatAdapter to this fragment's listener methods, and asks Rong for stored
 * history. Text, voice and image input becomes Rong messages that carry a JSON extra describing
 * the master user, and these are sent with callback objects that receive this fragment. Incoming
 * messages for the current room, and messages passed to saveAndNotify, reach the list through the
 * handler after a 100 ms delay. Edit mode links the adapter's check marks to the input bar's
 * select-all and delete controls.
 */
package com.valrara.thin.fragment;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.valrara.thin.R;
import com.valrara.thin.ThinApp;
import com.valrara.thin.action.UserManager;
import com.valrara.thin.activity.MyDetailActivity;
import com.valrara.thin.activity.UserDetailActivity;
import com.valrara.thin.activity.WebViewActivity;
import com.valrara.thin.adapter.ChatAdapter;
import com.valrara.thin.config.PrefsHelper;
import com.valrara.thin.connection.RongMessageReceiver;
import com.valrara.thin.provider.ThinContract;
import com.valrara.thin.util.CommonUtils;
import com.valrara.thin.util.NetworkUtils;
import com.valrara.thin.util.ToastUtil;
import com.valrara.thin.widget.XListView;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.UUID;

import org.json.JSONObject;

public class ChatFragment extends BaseTitleFragment implements RongMessageReceiver.MessageListener, ChatAdapter.MessageListener, InputBarFragment.InputListener, ChatAdapter.LinkClickListener, ChatAdapter.VoiceListener, InputBarFragment.ResetListener, InputBarFragment.SelectAllListener, InputBarFragment.DeleteListener {
    /**
     * adapter, inputFragment and listView are set only in initViews. handleBackPressed, delete,
     * reset, enterEditMode and setAllSelected use them without null checks, so they rely on
     * initViews having run first.
     */
    ChatAdapter adapter;
    private InputBarFragment inputFragment;
    XListView listView;
    /**
     * The default holds only until getTitle overwrites it with the roomId argument. Every message
     * built here targets this value.
     */
    private String roomId = "3";
    private String roomName = "";
    private String headerUrl = "";
    /**
     * Defaults to PRIVATE. initViews switches it to APP_PUBLIC_SERVICE when the isPrivate argument
     * is false.
     */
    private Conversation.ConversationType conversationType = Conversation.ConversationType.PRIVATE;
    /**
     * Receives what code 10 from refreshMessages, code 11 with a Rong message as obj from
     * onReceived and saveAndNotify, and code 13 from the keyboard listener.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new ChatHandler(this);

    /**
     * Builds an object of the form {"head":…,"name":…,"sex":…} from the master user. Any exception
     * while building returns null, and callers pass that null straight to setExtra.
     */
    private String buildUserExtra() {
        try {
            JSONObject json = new JSONObject();
            json.put("head", UserManager.getMasterUser().head);
            json.put("name", UserManager.getMasterUser().nickName);
            json.put("sex", UserManager.getMasterUser().gender);
            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Only posts code 10. Nothing happens when handler is null.
     */
    final void refreshMessages() {
        if (this.handler != null) {
            Message msg = new Message();
            msg.what = 10;
            this.handler.sendMessage(msg);
        }
    }

    private ImageMessage buildImageMessage(String imagePath) {
        File file = new File(imagePath);
        // The same file Uri is passed as both Uri arguments.
        ImageMessage msg = ImageMessage.obtain(Uri.fromFile(file), Uri.fromFile(file));
        msg.setExtra(buildUserExtra());
        return msg;
    }

    private io.rong.imlib.model.Message buildTextMessage(String content) {
        io.rong.imlib.model.Message msg = new io.rong.imlib.model.Message();
        TextMessage text = TextMessage.obtain(content);
        text.setExtra(buildUserExtra());
        msg.setContent(text);
        // The local id comes from a random UUID through CommonUtils.toIntId, so each built message
        // gets a fresh id.
        msg.setMessageId(CommonUtils.toIntId(UUID.randomUUID().toString()));
        msg.setSenderUserId(RongIMClient.getInstance().getCurrentUserId());
        msg.setTargetId(this.roomId);
        msg.setSentTime(System.currentTimeMillis());
        msg.setConversationType(this.conversationType);
        return msg;
    }

    @Override
    protected String getTitle() {
        // Reads the id and name that newInstance stored. A missing key leaves null in the field
        // and in the title.
        this.roomId = getArguments().getString("roomId");
        this.roomName = getArguments().getString("roomName");
        return this.roomName;
    }

    /**
     * Returns true when back was consumed. Leaving edit mode also restores keyboard input and
     * clears every check. Otherwise the input bar decides, and this returns whether it closed a
     * panel.
     */
    public boolean handleBackPressed() {
        if (this.adapter.isEditMode()) {
            this.adapter.setEditMode(false);
            this.inputFragment.showKeyboardInput();
            setAllSelected(false);
            return true;
        }
        return this.inputFragment.closePanelIfOpen();
    }

    @Override
    public void delete() {
        // Turns each checked string id into the int form Rong uses, through the same toIntId
        // mapping used when messages are built.
        ArrayList<String> ids = this.adapter.getCheckedIds();
        int[] intIds = new int[ids.size()];
        int index = 0;
        Iterator<String> it = ids.iterator();
        while (it.hasNext()) {
            String messageId = it.next();
            intIds[index] = CommonUtils.toIntId(messageId);
            index++;
        }
        // With at least one id, deletion goes to BatchSaveCallback and edit mode is left unchanged
        // here. With none, edit mode ends and the list refreshes at once.
        if (intIds.length > 0) {
            RongIMClient.getInstance().deleteMessages(intIds, new BatchSaveCallback(this));
            return;
        }
        this.adapter.setEditMode(false);
        refreshMessages();
    }

    @Override
    protected void onRightClick(View v) {
        startActivity(new Intent(this.activity, UserDetailActivity.class).putExtra("id", this.roomId).putExtra("nickname", this.roomName));
    }

    @Override
    public void openMyDetail() {
        startActivity(new Intent(this.activity, MyDetailActivity.class));
    }

    @Override
    public void onStop() {
        super.onStop();
        if (this.adapter != null) {
            // Stops any voice playback the adapter started, so audio does not continue after the
            // screen stops.
            this.adapter.stopPlaying();
        }
    }

    @Override
    public boolean onReceived(io.rong.imlib.model.Message message, int left) {
        // Takes only messages whose target id equals roomId, and returns true for them. Messages
        // for other rooms, or any message when handler is null, get false.
        if (this.handler != null && TextUtils.equals(message.getTargetId(), this.roomId)) {
            Message msg = new Message();
            msg.obj = message;
            msg.what = 11;
            // Delivered as code 11 after 100 ms.
            this.handler.sendMessageDelayed(msg, 100L);
            return true;
        }
        return false;
    }

    /**
     * Static entry points to updateAdapterMessage and saveAndNotify for callers outside this class.
     */
    static void updateAdapterMessage(ChatFragment fragment, io.rong.imlib.model.Message message) {
        fragment.updateAdapterMessage(message);
    }

    static void saveAndNotify(ChatFragment fragment, io.rong.imlib.model.Message message) {
        fragment.saveAndNotify(message);
    }

    void updateAdapterMessage(io.rong.imlib.model.Message message) {
        if (this.adapter != null) {
            this.adapter.addMessage(false, message);
        }
    }

    /**
     * Picks an action code from the content type: 1000002 for voice, 1000003 for image, and
     * 1000000 for anything else, text included. The conversation row is updated first, then the
     * message is posted as code 11, the same way onReceived does.
     */
    void saveAndNotify(io.rong.imlib.model.Message message) {
        int action;
        if (message.getContent() instanceof VoiceMessage) {
            action = 1000002;
        } else if ((message.getContent() instanceof TextMessage) || !(message.getContent() instanceof ImageMessage)) {
            action = 1000000;
        } else {
            action = 1000003;
        }
        saveMessageToDb(message, this.roomName, this.headerUrl, action, this.roomId);
        if (this.handler != null) {
            Message msg = new Message();
            msg.obj = message;
            msg.what = 11;
            this.handler.sendMessageDelayed(msg, 100L);
        }
    }

    /**
     * Stores five arguments: layoutResId for the chat layout, roomId and roomName, which getTitle
     * reads, and isPrivate and header, which initViews reads.
     */
    public static ChatFragment newInstance(String id, String name, boolean isPrivate, String header) {
        ChatFragment fragment = new ChatFragment();
        Bundle args = new Bundle(4);
        args.putInt("layoutResId", R.layout.fragment_chat_layout);
        args.putString("roomId", id);
        args.putString("roomName", name);
        args.putBoolean("isPrivate", isPrivate);
        args.putString("header", header);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onTextSend(String content) {
        // Null or empty text sends nothing.
        if (TextUtils.isEmpty(content)) {
            return;
        }
        sendRongMessage(buildTextMessage(content));
    }

    @Override
    public void openUserDetail() {
        // Opens no detail page when the room is the staff id stored under pref_staff_id. initViews
        // leaves the right icon unset in the same case.
        if (!TextUtils.equals(this.roomId, PrefsHelper.getString(this.activity, "pref_staff_id", ""))) {
            startActivity(new Intent(this.activity, UserDetailActivity.class).putExtra("id", this.roomId).putExtra("nickname", this.roomName));
        }
    }

    public void sendRongMessage(io.rong.imlib.model.Message message) {
        // The same message instance is handed to MessageSendCallback together with this fragment.
        RongIMClient.getInstance().sendMessage(message, null, null, new MessageSendCallback(this, message), null);
    }

    private io.rong.imlib.model.Message buildVoiceMessage(String voicePath, float duration) {
        io.rong.imlib.model.Message msg = new io.rong.imlib.model.Message();
        // The float duration is truncated by the cast, so 3.9f becomes 3.
        VoiceMessage voiceMessage = VoiceMessage.obtain(Uri.fromFile(new File(voicePath)), (int) duration);
        voiceMessage.setExtra(buildUserExtra());
        msg.setContent(voiceMessage);
        msg.setMessageId(CommonUtils.toIntId(UUID.randomUUID().toString()));
        msg.setSenderUserId(RongIMClient.getInstance().getCurrentUserId());
        msg.setTargetId(this.roomId);
        msg.setSentTime(System.currentTimeMillis());
        msg.setConversationType(this.conversationType);
        return msg;
    }

    @Override
    public void reset() {
        this.adapter.setEditMode(false);
        this.adapter.notifyDataSetChanged();
    }

    @Override
    protected void initViews(LayoutInflater inflater, View view) {
        setLeftImage(R.drawable.icon_back);
        // A missing isPrivate argument counts as private.
        boolean isPrivate = getArguments().getBoolean("isPrivate", true);
        if (isPrivate) {
            this.conversationType = Conversation.ConversationType.PRIVATE;
        } else {
            this.conversationType = Conversation.ConversationType.APP_PUBLIC_SERVICE;
        }
        this.headerUrl = getArguments().getString("header");
        // The child transaction is committed before the listeners are set. The setter calls still
        // reach inputFragment because the instance exists as soon as newInstance returns.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        this.inputFragment = InputBarFragment.newInstance();
        transaction.add(R.id.input_container, this.inputFragment);
        transaction.show(this.inputFragment);
        transaction.commit();
        this.inputFragment.setInputListener(this);
        this.listView = (XListView) view.findViewById(R.id.chat_list);
        this.adapter = new ChatAdapter(this.activity);
        this.listView.setAdapter(this.adapter);
        try {
            // Asks for history of this type and room with the arguments -1 and 99, with the
            // results going to MessageCallback. An exception here is only printed, so the rest of
            // setup still runs.
            RongIMClient.getInstance().getHistoryMessages(this.conversationType, this.roomId, -1, 99, new MessageCallback(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.adapter.setLinkClickListener(this);
        this.adapter.setVoiceListener(this);
        this.adapter.setMessageListener(this);
        this.inputFragment.setResetListener(this);
        this.inputFragment.setDeleteListener(this);
        this.inputFragment.setSelectAllListener(this);
        // Same staff check as openUserDetail.
        if (!TextUtils.equals(this.roomId, PrefsHelper.getString(this.activity, "pref_staff_id", ""))) {
            setRightImage(R.drawable.icon_detail);
        }
        this.listView.setKeyboardStateListener(state -> {
            // Keyboard state -3 posts code 13 after 100 ms. All other states are ignored.
            if (state == -3) {
                Message msg = new Message();
                msg.what = 13;
                this.handler.sendMessageDelayed(msg, 100L);
            }
        });
        this.listView.setPullRefreshEnable(false);
        this.listView.setPullLoadEnable(false);
    }

    @Override
    public void enterEditMode(String messageId, int left) {
        // The adapter and the input bar switch together. handleBackPressed and reset switch the
        // adapter back.
        this.adapter.setEditMode(true);
        this.inputFragment.showEditLayout();
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public void setAllSelected(boolean selected) {
        // Checks or unchecks every row in the adapter, then refreshes through handler code 10.
        this.adapter.checkAll(selected);
        refreshMessages();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go only to the input bar. They are dropped if initViews has not yet created it.
        if (this.inputFragment != null) {
            this.inputFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onVoiceInput(String voicePath, float duration) {
        sendRongMessage(buildVoiceMessage(voicePath, duration));
    }

    @Override
    public void onImagesSelected(ArrayList<String> files) {
        // Each path is sent as its own image message. An empty list sends nothing.
        Iterator<String> it = files.iterator();
        while (it.hasNext()) {
            String path = it.next();
            sendImageMessage(buildImageMessage(path));
        }
    }

    public void sendImageMessage(ImageMessage message) {
        RongIMClient.getInstance().sendImageMessage(this.conversationType, this.roomId, message, null, null, new SendImageCallback(this));
    }

    /**
     * The switch only fills chat_content. Codes 1000000 and 1000004 take the text of a
     * TextMessage, and 1000002 and 1000003 take a fixed placeholder. Any other code adds nothing,
     * so null is written. Only chat_content and unread = 0 are then written, to StaffIds rows
     * whose list_ids equals the message's target id.
     */
    public void saveMessageToDb(io.rong.imlib.model.Message message, String name, String header, int i, String targetId) {
        ContentValues values = new ContentValues();
        switch (i) {
            case 1000000:
            case 1000004:
                values.put("chat_content", ((TextMessage) message.getContent()).getContent());
                break;
            case 1000002:
                values.put("chat_content", "[语音]");
                break;
            case 1000003:
                values.put("chat_content", "[图片]");
                break;
        }
        ContentValues values2 = new ContentValues(2);
        values2.put("chat_content", (String) values.get("chat_content"));
        values2.put("unread", (Integer) 0);
        ThinApp.instance.getContentResolver().update(ThinContract.StaffIds.contentUri, values2, "list_ids=?", new String[]{message.getTargetId()});
    }

    @Override
    public void deleteMessage(String messageId, int left) {
        // Null or empty id is ignored.
        if (TextUtils.isEmpty(messageId)) {
            return;
        }
        // The string id goes through toIntId as in delete, and is also handed to
        // AddToListCallback.
        RongIMClient.getInstance().deleteMessages(new int[]{CommonUtils.toIntId(messageId)}, new AddToListCallback(this, messageId));
    }

    @Override
    public void resendMessage(io.rong.imlib.model.Message message) {
        // Without a network there is a toast and no resend.
        if (!NetworkUtils.isNetworkAvailable(this.activity)) {
            ToastUtil.showResMessage(this.activity, R.string.error_no_network);
            return;
        }
        // Images are not resent as they are. The old row is removed, and a new ImageMessage is
        // built from the local file path, so it gets a fresh user extra. Any other type goes back
        // through sendRongMessage unchanged.
        if (message.getContent() instanceof ImageMessage) {
            String path = ((ImageMessage) message.getContent()).getLocalUri().getPath();
            this.adapter.removeMessage(message.getMessageId());
            this.adapter.notifyDataSetChanged();
            ArrayList<String> _list = new ArrayList<>();
            _list.add(path);
            onImagesSelected(_list);
            return;
        }
        sendRongMessage(message);
    }

    @Override
    public void setSelectAllChecked(boolean checked) {
        this.inputFragment.setSelectAllChecked(checked);
    }

    @Override
    public void onLinkClick(String url, int position) {
        startActivity(new Intent(this.activity, WebViewActivity.class).putExtra("url", url));
    }

    /**
     * The adapter plays voice messages itself.
     */
    @Override
    public void onVoiceClick(String url, int position) {
    }
}
