package com.branelin.sdk.customer;

import com.base.IPublic;

import java.util.Map;

/**
 * 轮询客服消息回调
 */
public interface BranelinSDKCustomerUnreadMessageCallback extends IPublic {

    /**
     * 更新未读消息
     *
     * @param unreadMessage
     */
    void onUnreadMessageUpdate(Map<String, Integer> unreadMessage);
}
