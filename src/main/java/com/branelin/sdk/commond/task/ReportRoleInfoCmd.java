/*
 * Forwards a game role's details to the store SDK for the configured distributor and completes the
 * task with a PhoneHolder message. reportRoleInfo needs a context to read the distributor from
 * ConfigManager. OPPO builds report through GameCenterSDK and wait for its callback. VIVO builds
 * call VivoUnionSDK and complete at once, and any other distributor completes without reporting.
 */
package com.branelin.sdk.commond.task;

import com.base.util.LogUtil;
import com.nearme.game.sdk.GameCenterSDK;
import com.nearme.game.sdk.callback.ApiCallback;
import com.nearme.game.sdk.common.model.biz.ReportUserGameInfoParam;
import com.branelin.authcore.info.BranelinSDKRoleInfo;
import com.branelin.core.info.BranelinSDKError;
import com.vivo.unionsdk.open.VivoRoleInfo;
import com.vivo.unionsdk.open.VivoUnionSDK;
import command.core.Task;
import config.ConfigManager;
import app.ui.PhoneHolder;

public class ReportRoleInfoCmd extends SdkInitGuardedTask<BranelinSDKRoleInfo, PhoneHolder> {

    @Override
    protected boolean validate(BranelinSDKRoleInfo request, BranelinSDKError error) {
        return false;
    }

    @Override
    protected void execute(BranelinSDKRoleInfo request, Task<BranelinSDKRoleInfo, PhoneHolder>.Completer completer) {
        reportRoleInfo(request, completer);
    }

    protected void reportRoleInfo(BranelinSDKRoleInfo request, final Task<BranelinSDKRoleInfo, PhoneHolder>.Completer completer) {
        LogUtil.e("testLog CmdReportRoleInfo start");
        // The context is needed to read the config, so without it the task fails with code 4
        // before any store SDK is touched.
        if (request.getContext() == null) {
            completer.fail(BranelinSDKError.newBuilder(4)
                    .setMessage("contextError")
                    .setDomain("SDKErrorDomainSDKClient")
                    .build());
            return;
        }
        String distributor = ConfigManager.get(ConfigManager.ConfigKey.KEY_DISTRIBUTOR, request.getContext());
        if ("OPPO".equals(distributor)) {
            // The level falls back to 0 when the string is not an integer, and the report still
            // goes out. For example, "12" gives 12, while "12a" or null gives 0.
            int level = 0;
            try {
                level = Integer.parseInt(request.getRoleLevel());
            } catch (NumberFormatException e) {
                LogUtil.e("角色等级 类型转换出错");
            }
            ReportUserGameInfoParam info = new ReportUserGameInfoParam(request.getRoleId(), request.getRoleName(),
                    level, request.getRealmId(), request.getRealmName(), request.getChapter(), request.getExt());
            // The task stays pending until GameCenterSDK calls back. Success wraps its message in
            // a PhoneHolder; failure becomes 10047, carrying the SDK's own message and code.
            GameCenterSDK.getInstance().doReportUserGameInfoData(info, new ApiCallback() {

                @Override
                public void onSuccess(String resultMsg) {
                    completer.complete(new PhoneHolder(resultMsg));
                }

                @Override
                public void onFailure(String resultMsg, int resultCode) {
                    completer.fail(BranelinSDKError.newBuilder(10047)
                            .setMessage("onRoleLoadedError")
                            .setDomainMessage(resultMsg)
                            .setDomainCode(resultCode)
                            .setDomain("SDKErrorDomainSDKServer")
                            .build());
                }
            });
        } else if ("VIVO".equals(distributor)) {
            // No callback is passed to VivoUnionSDK.reportRoleInfo, so the task completes right
            // away and the result says nothing about whether the report was accepted.
            VivoUnionSDK.reportRoleInfo(new VivoRoleInfo(request.getRoleId(), request.getRoleLevel(),
                    request.getRoleName(), request.getRealmId(), request.getRealmName()));
            completer.complete(new PhoneHolder("vivo role info load finish"));
        } else {
            // Other distributors have no store SDK to take the role info.
            completer.complete(new PhoneHolder("no role report for distributor " + distributor));
        }
    }

    @Override
    public String getTaskName() {
        return "CmdReportRoleInfo";
    }
}
