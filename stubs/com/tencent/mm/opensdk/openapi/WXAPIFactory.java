// Stand-in for WeChat's API factory: WeChat is installed, and a sign-in request opens the app's
// <package>.wxapi.WXEntryActivity at once with the local user's code (errCode 0). A pay request is
// answered to the handler next given to handleIntent: cancelled (-2) unless a test called
// answerPaidOnce(), then paid (0) with the prepay id echoed.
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

    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            private PayResp payAnswer;

            @Override
            public boolean registerApp(String appId) {
                return appId != null && appId.trim().length() > 0;
            }

            @Override
            public boolean isWXAppInstalled() {
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (req instanceof PayReq) {
                    payAnswer = new PayResp();
                    synchronized (WXAPIFactory.class) {
                        payAnswer.errCode = paidOnce ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL;
                        paidOnce = false;
                    }
                    payAnswer.prepayId = payAnswer.errCode == BaseResp.ErrCode.ERR_OK ? ((PayReq) req).prepayId : null;
                    return true;
                }
                if (!(req instanceof SendAuth.Req)) {
                    return false;
                }
                Intent intent = new Intent()
                        .setComponent(new ComponentName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity"))
                        .putExtra("wx_errCode", BaseResp.ErrCode.ERR_OK)
                        .putExtra("wx_code", LocalUser.id(context, "wxcode-"))
                        .putExtra("wx_state", ((SendAuth.Req) req).state);
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (payAnswer != null) {
                    PayResp answer = payAnswer;
                    payAnswer = null;
                    handler.onResp(answer);
                    return true;
                }
                if (intent == null || !intent.hasExtra("wx_errCode")) {
                    return false;
                }
                SendAuth.Resp resp = new SendAuth.Resp();
                resp.errCode = intent.getIntExtra("wx_errCode", BaseResp.ErrCode.ERR_OK);
                resp.errStr = intent.getStringExtra("wx_errStr");
                resp.code = intent.getStringExtra("wx_code");
                resp.state = intent.getStringExtra("wx_state");
                handler.onResp(resp);
                return true;
            }
        };
    }
}
