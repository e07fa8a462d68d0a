// Stand-in for Rong Cloud IM SDK's io.rong.imlib.model.MessageContent: base of the message bodies,
// carrying the sender's extra string.
package io.rong.imlib.model;

public abstract class MessageContent {
    private String extra;

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
