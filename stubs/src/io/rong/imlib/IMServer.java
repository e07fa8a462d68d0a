// Stand-in for the Rong Cloud IM service that io.rong.imlib.RongIMClient talks to: an in-process,
// memory-only store and router. A token names its user by the part before its first '@'. Each user
// keeps an own copy of every conversation; a sent message goes into the sender's copy and, as
// received from the sender, into the receiver's, and reaches the receiver's connected session. A
// second login of a user kicks the first session with KICKED_OFFLINE_BY_OTHER_CLIENT. Listeners
// are called on the main looper.
package io.rong.imlib;

import android.os.Handler;
import android.os.Looper;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class IMServer {

    /** One logged-in client of a user. */
    public static final class Session {
        final String userId;
        final RongIMClient.ConnectionStatusListener statusListener;
        final RongIMClient.OnReceiveMessageListener receiveListener;

        Session(String userId, RongIMClient.ConnectionStatusListener statusListener,
                RongIMClient.OnReceiveMessageListener receiveListener) {
            this.userId = userId;
            this.statusListener = statusListener;
            this.receiveListener = receiveListener;
        }
    }

    private static final Map<String, Session> sessions = new HashMap<>();
    /** user id → conversation key → messages, oldest first. */
    private static final Map<String, Map<String, List<Message>>> users = new HashMap<>();
    private static int lastId;

    private IMServer() {
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** Returns the new session, or null when the token names no user. */
    public static Session login(String token, RongIMClient.ConnectionStatusListener statusListener,
                                RongIMClient.OnReceiveMessageListener receiveListener) {
        int at = token == null ? -1 : token.indexOf('@');
        String userId = at < 0 ? token : token.substring(0, at);
        if (userId == null || userId.isEmpty()) {
            return null;
        }
        Session session = new Session(userId, statusListener, receiveListener);
        Session previous;
        synchronized (IMServer.class) {
            previous = sessions.put(userId, session);
        }
        if (previous != null && previous.statusListener != null) {
            post(() -> previous.statusListener.onChanged(
                    RongIMClient.ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT));
        }
        return session;
    }

    public static synchronized void logout(Session session) {
        sessions.remove(session.userId, session);
    }

    static synchronized boolean isOnline(Session session) {
        return session != null && sessions.get(session.userId) == session;
    }

    static synchronized int nextId() {
        return ++lastId;
    }

    private static List<Message> conversation(String userId, Conversation.ConversationType type, String targetId) {
        Map<String, List<Message>> own = users.get(userId);
        if (own == null) {
            users.put(userId, own = new HashMap<>());
        }
        String key = type + "/" + targetId;
        List<Message> list = own.get(key);
        if (list == null) {
            own.put(key, list = new ArrayList<>());
        }
        return list;
    }

    /** Sends message from fromUserId to message's target id. */
    public static void send(String fromUserId, Message message) {
        if (message.getMessageId() == 0) {
            message.setMessageId(nextId());
        }
        if (message.getSentTime() == 0) {
            message.setSentTime(System.currentTimeMillis());
        }
        message.setSenderUserId(fromUserId);
        message.setMessageDirection(Message.MessageDirection.SEND);
        message.setSentStatus(Message.SentStatus.SENT);
        Message received = new Message();
        received.setConversationType(message.getConversationType());
        received.setTargetId(fromUserId);
        received.setMessageId(nextId());
        received.setMessageDirection(Message.MessageDirection.RECEIVE);
        received.setSenderUserId(fromUserId);
        received.setSentStatus(Message.SentStatus.RECEIVED);
        received.setSentTime(message.getSentTime());
        received.setContent(message.getContent());
        Session receiver;
        synchronized (IMServer.class) {
            List<Message> sent = conversation(fromUserId, message.getConversationType(), message.getTargetId());
            if (!sent.contains(message)) {
                sent.add(message);
            }
            conversation(message.getTargetId(), message.getConversationType(), fromUserId).add(received);
            receiver = sessions.get(message.getTargetId());
        }
        if (receiver != null && receiver.receiveListener != null) {
            post(() -> receiver.receiveListener.onReceived(received, 0));
        }
    }

    /** Up to count messages older than oldestMessageId (-1: the latest), newest first. */
    static synchronized List<Message> history(String userId, Conversation.ConversationType type, String targetId,
                                              int oldestMessageId, int count) {
        List<Message> list = conversation(userId, type, targetId);
        int end = list.size();
        for (int i = 0; i < list.size() && oldestMessageId != -1; i++) {
            if (list.get(i).getMessageId() == oldestMessageId) {
                end = i;
            }
        }
        List<Message> result = new ArrayList<>();
        for (int i = end - 1; i >= 0 && result.size() < count; i--) {
            result.add(list.get(i));
        }
        return result;
    }

    /** Removes the user's messages with these ids; true if any was removed. */
    static synchronized boolean delete(String userId, int[] messageIds) {
        boolean removed = false;
        Map<String, List<Message>> own = users.get(userId);
        for (List<Message> list : own == null ? new ArrayList<List<Message>>() : own.values()) {
            for (int id : messageIds) {
                removed |= list.removeIf(m -> m.getMessageId() == id);
            }
        }
        return removed;
    }
}
