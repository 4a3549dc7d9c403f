package com.branelin.sdk.customer;

import android.webkit.JavascriptInterface;

import com.base.util.ThreadUtil;

/**
 * 客服系统的H5与Native交互类
 */
public class CustomerJsBridge {

    private CustomerBridgeListener bridgeListener;

    public CustomerJsBridge(CustomerBridgeListener bridgeListener){
        this.bridgeListener = bridgeListener;
    }

    /**
     * H5获取CP和SDK相关的信息（平台相关与角色相关信息）
     */
    @JavascriptInterface
    public void getSDKInfo() {
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                bridgeListener.requestSdkInfo();
            }
        });
    }


    @JavascriptInterface
    public void logCustomEvents(final String eventName, final String eventParams) {
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                bridgeListener.logCustomEvent(eventName, eventParams);
            }
        });
    }

    @JavascriptInterface
    public void closeView() {
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                bridgeListener.closeView();
            }
        });
    }
}
