/*
 * Pairs a Rong IM Message with display fields for the peer user, a selection flag and a log id.
 */
package com.valrara.thin.model;

import io.rong.imlib.model.Message;

public class MyMessage {
    public String userId;
    public String header;
    public String name;
    public int sex;
    public String contentText;
    public Message message;
    public boolean checked;
    public int type;
    public int logId;

    /**
     * Throws NullPointerException if message has not been set.
     */
    public boolean isReceive() {
        return message.getMessageDirection() == Message.MessageDirection.RECEIVE;
    }
}
