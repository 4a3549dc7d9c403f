package com.branelin.sdk.customer;

/**
 * H5与Native的桥接接口
 */
public interface CustomerBridgeListener {

    /**
     * H5获取SDK相关信息
     */
    void requestSdkInfo();

    /**
     * H5请求游戏相关事件上报
     *
     * @param eventName   - 事件名称
     * @param eventParams - 事件参数
     */
    void logCustomEvent(String eventName, String eventParams);

    /**
     * H5通知关闭客服页面
     */
    void closeView();
}
