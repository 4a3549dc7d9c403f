// Stand-in for WeChat's API factory: WeChat is installed, and a sign-in request opens the app's
// <package>.wxapi.WXEntryActivity at once with the local user's code (errCode 0).
package com.tencent.mm.opensdk.openapi;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import localuser.LocalUser;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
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
