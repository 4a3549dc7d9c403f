/*
 * Logs the current account out on the server and clears local session state only if the server
 * reports success. execute passes the request's context to requestLogout, which sends a LogoutApi
 * call with the current header map through RequestSender. A success status posts the cleanup to
 * the main thread and completes with the HTTP message. A bad status, a non-2xx response or a
 * transport failure each fail the completer with its own error code, and local state is left
 * untouched.
 */
package com.branelin.sdk.commond.task;

import android.content.Context;

import account.LoginManager;
import app.api.LogoutApi;
import command.core.Task;
import command.core.TaskRequest;
import com.base.network.HeaderManager;
import com.base.util.LogUtil;
import com.base.util.ThreadUtil;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.addiction.BranelinSDKAddictionPreventionManager;
import com.branelin.sdk.customer.CustomerUnreadManager;
import com.branelin.sdk.purchase.BranelinSDKPaymentManager;
import config.ConfigManager;
import retrofit2.Call;
import session.AccountStore;
import app.request.RequestSender;
import app.request.Response;
import service.ApiFactory;

/**
 * 注销命令
 * */

public class LogoutCommand extends SdkInitGuardedTask<TaskRequest,String> {


    @Override
    public String getTaskName() {
        return null;
    }

    @Override
    protected boolean validate(TaskRequest request, BranelinSDKError error) {
        return false;
    }

    @Override
    protected void execute(TaskRequest request, Task<TaskRequest, String>.Completer completer) {
        LogUtil.e("testLog CmdLogout start");
        requestLogout(request.getContext(),completer);
    }

    private void requestLogout(final Context context, final Task<TaskRequest, String>.Completer completer) {
        // getDelay gives 5000 for every attempt count, and the trailing 1 is handed to
        // RequestSender, which decides how both are used.
        RequestSender.getInstance().execute(ApiFactory.getInstance().create(LogoutApi.class).request(HeaderManager.getInstance().getHeadersMap()), new RequestSender.RetryCallback<Response>() {
            @Override
            public long getDelay(int count) {
                return 5000;
            }

            @Override
            public void onResponse(Call<Response> call, retrofit2.Response<Response> response) {
                if (response.isSuccessful()) {
                    if (RequestSender.isSuccess(response.body().getStatus())) {
                        // The cleanup Runnable is only posted here, and complete below is called
                        // right after posting without waiting for it, so a caller may see
                        // completion before the token and account are cleared.
                        ThreadUtil.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                // Payment recycling is skipped only when KEY_DISABLE_PURCHASE is
                                // true; with the default false it also runs when the key is unset.
                                if (!ConfigManager.get( ConfigManager.ConfigKey.KEY_DISABLE_PURCHASE, false,context)) {
                                    BranelinSDKPaymentManager.getInstance().waitToRecycle();
                                }
                                CustomerUnreadManager.getInstance().stopPolling();
                                BranelinSDKAddictionPreventionManager.getInstance().closePrevention();
                                //清除token
                                HeaderManager.getInstance().removeHeader("session-token");
                                //清除当前账户
                                LoginManager.getInstance().setCurrentAccount(null);
                                AccountStore.get(null).saveAccount(null,false);
                                AccountStore.get(null).clear();
                            }
                        });
                        if (completer != null) {
                            completer.complete(response.message());
                        }
                    } else {
                        if (completer != null) {
                            // A 2xx reply with a non-success status maps to 10014; the domain code
                            // comes from the status, or from the HTTP code when the status is
                            // null.
                            completer.fail(BranelinSDKError.newBuilder(10014)
                                    .setMessage("LogoutAccountNetworkError")
                                    .setDomainCode(response.body().getStatus() == null ? response.code() : response.body().getStatus().getCode())
                                    .setDomainMessage(response.body().getStatus() == null ? "" : response.body().getStatus().getMsg())
                                    .setDomain("SDKErrorDomainSDKServer")
                                    .build());
                        }
                    }
                } else {
                    if (completer != null) {
                        // A non-2xx HTTP reply maps to 10013 with the HTTP code and the body's
                        // toString, or an empty string when there is no body.
                        completer.fail(BranelinSDKError.newBuilder(10013)
                                .setMessage("LogoutAccountNetworkError")
                                .setDomainCode(response.code())
                                .setDomainMessage(response.body() == null ? "" : response.body().toString())
                                .setDomain("SDKErrorDomainSDKServer")
                                .build());
                    }
                }
            }

            @Override
            public void onFailure(Call<Response> call, Throwable error) {
                error.printStackTrace();
                if (completer != null) {
                    // A transport failure maps to 10012 and keeps the Throwable as the cause.
                    completer.fail(BranelinSDKError.newBuilder(10012)
                            .setMessage("LogoutAccountNetworkError")
                            .setCause(error)
                            .setDomain("SDKErrorDomainSDKServer")
                            .build());
                }
            }

            // Per-attempt errors are ignored, so only onResponse and onFailure reach the
            // completer.
            @Override
            public void onError(Call<Response> call, Throwable error, int count) {
            }
        },1);
    }
}
