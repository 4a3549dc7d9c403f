package com.branelin.sdk.customer;

import android.content.Context;

import com.base.IPublic;

/**
 * 平台客服相关功能
 */
public class BranelinSDKCustomerManager implements IPublic {

    /**
     *  启动平台客服系统
     */
    public static void launchCustomer(Context context){
        CustomerWebController.launch(context);
    }

    /**
     * 启动平台客服系统
     * @param context
     * @param mark  SDK内部传递给CP的标识，CP根据此标识实现不同功能
     */
    public static void launchCustomerWithTransitPage(Context context, String mark){
        CustomerWebController.launchWithTransitPage(context, mark);
    }

    /**
     * 设置客服系统消息回调
     * @param callback
     */
    public static void setCustomerUnreadMessageCallback(BranelinSDKCustomerUnreadMessageCallback callback){
        CustomerUnreadManager.getInstance().registerUnreadCallback(callback);
    }
}
