/*
 * A notification channel enum with one constant, MSG, holding the channel id, display name and
 * description, exposed through getters.
 */
package com.valrara.thin.util;

/**
 * 通知渠道
 */
public enum NotifyChannelHelper {
    MSG("msg", "消息", "新消息通知");

    private final String id;
    private final String name;
    private final String desc;

    NotifyChannelHelper(String id, String name, String desc) {
        this.id = id;
        this.name = name;
        this.desc = desc;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }
}
