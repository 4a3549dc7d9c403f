package com.branelin.sdk.customer;

import account.LoginManager;

import com.base.util.LogUtil;
import com.base.util.ThreadUtil;
import com.branelin.sdk.base.UnreadMessagePoller;

import java.util.Map;

/**
 * 客服系统管理类
 */
public class CustomerUnreadManager {

    private static CustomerUnreadManager instance;

    //轮询管理器
    private UnreadMessagePoller unreadLoop;

    private  CustomerUnreadManager(){
        unreadLoop = new UnreadMessagePoller(60);
    }

    /**
     * 获取管理器单例
     */
    public static CustomerUnreadManager getInstance(){
        if (instance == null){
            instance = new CustomerUnreadManager();
        }
        return instance;
    }

    /**
     * 注册客服系统未读消息回调，回调在主线程执行
     */
    public void registerUnreadCallback(final BranelinSDKCustomerUnreadMessageCallback callback){
        unreadLoop.setUnreadMessageListener(new UnreadMessagePoller.UnreadMessageListener() {
            @Override
            public void onUnreadMessageUpdate(final Map<String, Integer> unreadMsg) {
                ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onUnreadMessageUpdate(unreadMsg);
                    }
                });
            }
        });
    }

    /**
     * 开启轮询
     */
    public void startPolling(){
        if (CustomerWebController.isEnabled()){
            if (LoginManager.getInstance().getCurrentAccount() == null){
                LogUtil.d("Customer service system---SDK is not logged in");
                return;
            }
            LogUtil.d("UnreadMessage---start loop");
            unreadLoop.startLoop();
        }else {
            LogUtil.d("Customer service system is not enabled");
        }

    }

    /**
     * 停止轮询
     */
    public void stopPolling(){
        if (CustomerWebController.isEnabled()){
            LogUtil.d("UnreadMessage---stop loop");
            unreadLoop.stopLoop();
        }else {
            LogUtil.d("Customer service system is not enabled");
        }
    }
}
