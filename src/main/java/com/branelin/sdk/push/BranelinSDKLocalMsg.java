/*
 * Immutable value object describing one local notification; BranelinSDKPushManager reads all five
 * fields to schedule it and to derive the notification id.
 */
package com.branelin.sdk.push;

import com.base.IPublic;

/**
 * 本地通知内容
 */
public class BranelinSDKLocalMsg implements IPublic {

    private final String title;
    private final String body;
    /**
     * Kept as raw text: the scheduler trims and parses it, and any value that does not parse as a
     * long makes addLocalNotification return false.
     */
    private final String triggerTime;
    private final String category;
    /**
     * Together with the other four fields it feeds the content hash used as the notification id,
     * so changing any field gives a distinct alarm.
     */
    private final String extra;

    /**
     * @param triggerTime 触发时间：秒级时间戳，13 位及以上为毫秒
     * @param category    显示为通知的副文本
     * @param extra       点击通知打开游戏时带上的参数
     */
    public BranelinSDKLocalMsg(String title, String body, String triggerTime, String category, String extra) {
        this.title = title;
        this.body = body;
        this.triggerTime = triggerTime;
        this.category = category;
        this.extra = extra;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getTriggerTime() {
        return triggerTime;
    }

    public String getCategory() {
        return category;
    }

    public String getExtra() {
        return extra;
    }
}
