/*
 * Hosts a ChatFragment built from intent extras, with no title bar because getActivityTitle
 * returns null. startChatRoom packs the user id, name, header and privacy flag under fixed keys
 * that createFragment reads back. The fragment is also registered as the RongMessageReceiver
 * listener until onDestroy clears it. Activity results and back presses are passed on to the
 * fragment.
 */
package com.valrara.thin.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.valrara.thin.R;
import com.valrara.thin.connection.RongMessageReceiver;
import com.valrara.thin.fragment.ChatFragment;

public class ChatActivity extends BaseFragmentActivity {
    private ChatFragment chatFragment;

    /**
     * The extra keys written here must match the ones read in createFragment.
     */
    public static void startChatRoom(Context context, String name, String userId, boolean isPrivate, String header){
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("chat_room_user_id", userId);
        intent.putExtra("chat_room_name", name);
        intent.putExtra("chat_room_header", header);
        intent.putExtra("chat_room_is_private_chat", isPrivate);
        context.startActivity(intent);
    }

    public static void startPrivateChat(Context context, String name, String userId, String header){
        startChatRoom(context, name, userId, true, header);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (chatFragment != null) {
            chatFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RongMessageReceiver.setListener(null);
    }

    @Override
    public String getActivityTitle() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_chat_layout;
    }

    @Override
    protected Fragment createFragment() {
        String userName = getIntent().getStringExtra("chat_room_name");
        String userId = getIntent().getStringExtra("chat_room_user_id");
        String headerUrl = getIntent().getStringExtra("chat_room_header");
        // A missing flag defaults to a private chat.
        boolean isPrivate = getIntent().getBooleanExtra("chat_room_is_private_chat", true);
        chatFragment = ChatFragment.newInstance(userId, userName, isPrivate, headerUrl);

        // The listener is set before the fragment is attached, and onDestroy resets it to null.
        RongMessageReceiver.setListener(chatFragment);
        return chatFragment;
    }

    @Override
    public void onBackPressed() {
        // If the fragment reports that it handled back, nothing more happens; otherwise the
        // activity finishes. A null fragment means the press is ignored, and super.onBackPressed
        // is never called.
        if (chatFragment!=null && !chatFragment.handleBackPressed()) {
            finish();
        }
    }
}
