// Stand-in for Rong Cloud IM SDK's io.rong.imlib.RongIMClient: the app's client of the in-process
// IMServer. connect logs the token's user in (replacing this client's own earlier session); sending,
// history and deleting act on that user's conversations. Results reach the callbacks on the main
// looper.
package io.rong.imlib;

import android.content.Context;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;

public class RongIMClient {

    /**
     * Only two codes exist here, while the SDK's ErrorCode has many more for the failures it
     * reports.
     */
    public enum ErrorCode {
        RC_NET_CHANNEL_INVALID, RC_FILE_UPLOAD_FAILED
    }

    public interface ConnectionStatusListener {
        enum ConnectionStatus {
            CONNECTED, KICKED_OFFLINE_BY_OTHER_CLIENT
        }

        void onChanged(ConnectionStatus status);
    }

    public interface OnReceiveMessageListener {
        boolean onReceived(Message message, int left);
    }

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class ConnectCallback extends ResultCallback<String> {
        public abstract void onTokenIncorrect();
    }

    public abstract static class SendMessageCallback {
        public abstract void onSuccess(Integer messageId);

        public abstract void onError(Integer messageId, ErrorCode errorCode);
    }

    public abstract static class SendImageMessageCallback {
        public abstract void onAttached(Message message);

        public abstract void onProgress(Message message, int progress);

        public abstract void onSuccess(Message message);

        public abstract void onError(Message message, ErrorCode errorCode);
    }

    private static RongIMClient instance;
    private static ConnectionStatusListener connectionStatusListener;
    private static OnReceiveMessageListener receiveMessageListener;
    private IMServer.Session session;

    private RongIMClient() {
    }

    public static synchronized RongIMClient getInstance() {
        if (instance == null) {
            instance = new RongIMClient();
        }
        return instance;
    }

    /**
     * The context is ignored and only the singleton is made, while the SDK's init prepares the
     * client with the app key from the manifest.
     */
    public static void init(Context context) {
        getInstance();
    }

    public static void setConnectionStatusListener(ConnectionStatusListener listener) {
        connectionStatusListener = listener;
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        receiveMessageListener = listener;
    }

    public static RongIMClient connect(String token, ConnectCallback callback) {
        RongIMClient client = getInstance();
        if (client.session != null) {
            IMServer.logout(client.session);
        }
        IMServer.Session session = IMServer.login(token,
                status -> {
                    if (connectionStatusListener != null) connectionStatusListener.onChanged(status);
                },
                (message, left) -> receiveMessageListener != null && receiveMessageListener.onReceived(message, left));
        client.session = session;
        if (session == null) {
            IMServer.post(callback::onTokenIncorrect);
        } else {
            IMServer.post(() -> {
                if (connectionStatusListener != null) {
                    connectionStatusListener.onChanged(ConnectionStatusListener.ConnectionStatus.CONNECTED);
                }
                callback.onSuccess(session.userId);
            });
        }
        return client;
    }

    public String getCurrentUserId() {
        return session == null ? null : session.userId;
    }

    /**
     * pushContent and pushData are ignored here, while the SDK uses them as the text and data of
     * the push notification for a receiver who is offline.
     */
    public void sendMessage(Message message, String pushContent, String pushData, SendMessageCallback callback,
                            ResultCallback<Message> resultCallback) {
        if (!IMServer.isOnline(session)) {
            message.setSentStatus(Message.SentStatus.FAILED);
            IMServer.post(() -> callback.onError(message.getMessageId(), ErrorCode.RC_NET_CHANNEL_INVALID));
            return;
        }
        IMServer.send(session.userId, message);
        IMServer.post(() -> {
            if (resultCallback != null) resultCallback.onSuccess(message);
            callback.onSuccess(message.getMessageId());
        });
    }

    /** The image is read from its local file (reporting the share read as progress) and then sent. */
    public void sendImageMessage(Conversation.ConversationType type, String targetId, ImageMessage content,
                                 String pushContent, String pushData, SendImageMessageCallback callback) {
        Message message = new Message();
        message.setConversationType(type);
        message.setTargetId(targetId);
        message.setMessageId(IMServer.nextId());
        message.setSenderUserId(getCurrentUserId());
        message.setMessageDirection(Message.MessageDirection.SEND);
        message.setSentStatus(Message.SentStatus.SENDING);
        message.setSentTime(System.currentTimeMillis());
        message.setContent(content);
        IMServer.post(() -> callback.onAttached(message));
        if (!IMServer.isOnline(session)) {
            message.setSentStatus(Message.SentStatus.FAILED);
            IMServer.post(() -> callback.onError(message, ErrorCode.RC_NET_CHANNEL_INVALID));
            return;
        }
        File file = new File(content.getLocalUri().getPath());
        try (InputStream in = new FileInputStream(file)) {
            long total = Math.max(1, file.length());
            long done = 0;
            int last = 0;
            byte[] buffer = new byte[64 * 1024];
            for (int n; (n = in.read(buffer)) > 0; ) {
                done += n;
                int progress = (int) (done * 100 / total);
                if (progress != last) {
                    last = progress;
                    IMServer.post(() -> callback.onProgress(message, progress));
                }
            }
        } catch (Exception e) {
            message.setSentStatus(Message.SentStatus.FAILED);
            IMServer.post(() -> callback.onError(message, ErrorCode.RC_FILE_UPLOAD_FAILED));
            return;
        }
        // The remote Uri becomes the local file's Uri here, while the SDK uploads the image and
        // sets a server URL.
        content.setRemoteUri(content.getLocalUri());
        IMServer.send(session.userId, message);
        IMServer.post(() -> callback.onSuccess(message));
    }

    public void getHistoryMessages(Conversation.ConversationType type, String targetId, int oldestMessageId, int count,
                                   ResultCallback<List<Message>> callback) {
        if (session == null) {
            IMServer.post(() -> callback.onError(ErrorCode.RC_NET_CHANNEL_INVALID));
            return;
        }
        List<Message> messages = IMServer.history(session.userId, type, targetId, oldestMessageId, count);
        IMServer.post(() -> callback.onSuccess(messages));
    }

    public void deleteMessages(int[] messageIds, ResultCallback<Boolean> callback) {
        if (session == null) {
            IMServer.post(() -> callback.onError(ErrorCode.RC_NET_CHANNEL_INVALID));
            return;
        }
        boolean removed = IMServer.delete(session.userId, messageIds);
        IMServer.post(() -> callback.onSuccess(removed));
    }
}
