/*
 * Has no screen of its own: it builds a WeChat API object for the app id held by
 * WeChatLoginManager, lets it dispatch the launching intent to onReq or onResp, and finishes at
 * once.
 */
package com.lorritia.zdice.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.branelin.sdk.login.wechat.WeChatLoginManager;
import com.branelin.sdk.purchase.func.PurchaseDelegate;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat hands its answers to <package>.wxapi.WXEntryActivity; this one passes a sign-in answer
 * on to WeChatLoginManager, a pay answer to the waiting WeChat payment, and closes.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, WeChatLoginManager.getInstance().wechatAppid, false).handleIntent(getIntent(), this);
        finish();
    }

    /**
     * Requests coming from WeChat are ignored.
     */
    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof PayResp) {
            // The waiting handler is read and cleared before it is called, so it gets one pay
            // answer at most and a later answer finds no handler.
            IWXAPIEventHandler payHandler = PurchaseDelegate.weChatPayHandler;
            PurchaseDelegate.weChatPayHandler = null;
            if (payHandler != null) {
                payHandler.onResp(resp);
            }
            return;
        }
        // Any other response type is dropped without a callback.
        if (!(resp instanceof SendAuth.Resp)) {
            return;
        }
        // Success passes on the authorization code; user cancel and every other error code go to
        // separate callbacks, the latter with WeChat's error text.
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            WeChatLoginManager.getInstance().onWeChatLoginAuthSuccess(((SendAuth.Resp) resp).code);
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            WeChatLoginManager.getInstance().onWeChatLoginAuthCancel();
        } else {
            WeChatLoginManager.getInstance().onWeChatLoginAuthFailure(resp.errStr);
        }
    }
}
