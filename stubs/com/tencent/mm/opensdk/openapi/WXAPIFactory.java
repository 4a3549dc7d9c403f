// Stand-in for WeChat's API factory: WeChat is installed, and a request opens the app's
// <package>.wxapi.WXEntryActivity at once with the answer: a sign-in the local user's code (errCode 0);
// a payment cancelled (-2) unless a test called answerPaidOnce(), then paid (0) with the prepay id echoed.
package com.tencent.mm.opensdk.openapi;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import localuser.LocalUser;

public class WXAPIFactory {

    private static boolean paidOnce;

    /** The next pay request is paid. */
    public static synchronized void answerPaidOnce() {
        paidOnce = true;
    }

    /**
     * checkSignature is ignored here; WeChat's factory uses it to decide whether to verify the
     * WeChat app's signature.
     */
    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                // Only checks that the id is not blank; WeChat's registerApp registers the app
                // with the installed WeChat.
                return appId != null && appId.trim().length() > 0;
            }

            @Override
            public boolean isWXAppInstalled() {
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                Intent intent = new Intent()
                        .setComponent(new ComponentName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity"));
                if (req instanceof PayReq) {
                    boolean paid;
                    synchronized (WXAPIFactory.class) {
                        paid = paidOnce;
                        paidOnce = false;
                    }
                    intent.putExtra("wx_errCode", paid ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL)
                            .putExtra("wx_pay", true)
                            .putExtra("wx_prepayId", paid ? ((PayReq) req).prepayId : null);
                } else if (req instanceof SendAuth.Req) {
                    intent.putExtra("wx_errCode", BaseResp.ErrCode.ERR_OK)
                            .putExtra("wx_code", LocalUser.id(context, "wxcode-"))
                            .putExtra("wx_state", ((SendAuth.Req) req).state);
                } else {
                    // Any other request type is refused here, while WeChat's sendReq also handles
                    // sharing and other messages.
                    return false;
                }
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra("wx_errCode")) {
                    return false;
                }
                BaseResp resp;
                if (intent.getBooleanExtra("wx_pay", false)) {
                    PayResp pay = new PayResp();
                    pay.prepayId = intent.getStringExtra("wx_prepayId");
                    resp = pay;
                } else {
                    SendAuth.Resp auth = new SendAuth.Resp();
                    auth.code = intent.getStringExtra("wx_code");
                    auth.state = intent.getStringExtra("wx_state");
                    resp = auth;
                }
                resp.errCode = intent.getIntExtra("wx_errCode", BaseResp.ErrCode.ERR_OK);
                resp.errStr = intent.getStringExtra("wx_errStr");
                handler.onResp(resp);
                return true;
            }
        };
    }
}
