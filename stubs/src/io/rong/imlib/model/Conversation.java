// Stand-in for Rong Cloud IM SDK's io.rong.imlib.model.Conversation (only its ConversationType).
package io.rong.imlib.model;

public class Conversation {

    public enum ConversationType {
        PRIVATE, APP_PUBLIC_SERVICE, SYSTEM
    }
}
