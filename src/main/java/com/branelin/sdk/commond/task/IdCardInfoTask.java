/*
 * Sends an IdentifyQueryApi request carrying the shared HeaderManager headers and completes with a
 * JsonParser built from the response data string. The callback sorts outcomes like the other
 * server tasks: 10012 when the call fails with a throwable, 10013 for a non-2xx HTTP reply, and
 * 10014 for a reply whose body status is not a success.
 */
package com.branelin.sdk.commond.task;

import com.base.network.HeaderManager;
import com.branelin.core.info.BranelinSDKError;

import app.api.IdentifyQueryApi;
import retrofit2.Call;
import app.request.RequestSender;
import app.request.Response;
import app.ui.JsonParser;
import command.core.TaskRequest;
import service.ApiFactory;

public class IdCardInfoTask extends SdkInitGuardedTask<TaskRequest, JsonParser> {

    @Override
    public String getTaskName() {
        return null;
    }

    @Override
    protected boolean validate(TaskRequest startInfo, BranelinSDKError error) {
        return false;
    }

    @Override
    protected void execute(TaskRequest startInfo, final Completer completer) {
        // RequestSender receives the call, this callback and the final argument 1; only the
        // callback's handling is defined here.
        RequestSender.getInstance().execute(ApiFactory.getInstance().create(IdentifyQueryApi.class).request(HeaderManager.getInstance().getHeadersMap()), new RequestSender.RetryCallback<Response>() {
            @Override
            public long getDelay(int times) {
                // Same delay for every attempt; the times argument is ignored.
                return 5000;
            }

            @Override
            public void onResponse(Call<Response> call, retrofit2.Response<Response> response) {
                if (response.isSuccessful()) {
                    // The data string is wrapped as it is; this task reads none of its fields.
                    if (RequestSender.isSuccess(response.body().getStatus())) {
                        if (completer != null) {
                            completer.complete(new JsonParser(response.body().getData()));
                        }
                    } else {
                        // Prefers the body's status code and message. When the body has no status,
                        // the HTTP code is used and the message is empty, for example 200 and "".
                        if (completer != null) {
                            completer.fail(BranelinSDKError
                                    .newBuilder(10014)
                                    .setMessage("fetchIdCardInfoNetworkError")
                                    .setDomainCode(response.body().getStatus() == null ? response.code() : response.body().getStatus().getCode())
                                    .setDomainMessage(response.body().getStatus() == null ? "" : response.body().getStatus().getMsg())
                                    .setDomain("SDKErrorDomainSDKServer")
                                    .build());
                        }
                    }
                } else {
                    if (completer != null) {
                        // The domain message is the body's toString, or empty when body() is null.
                        completer.fail(BranelinSDKError
                                .newBuilder(10013)
                                .setMessage("fetchIdCardInfoNetworkError")
                                .setDomainCode(response.code())
                                .setDomainMessage(response.body() == null ? "" : response.body().toString())
                                .setDomain("SDKErrorDomainSDKServer")
                                .build());
                    }
                }
            }

            @Override
            public void onError(Call<Response> call, Throwable t, int retry) {
            }

            @Override
            public void onFailure(Call<Response> call, Throwable t) {
                t.printStackTrace();
                // The null check on the completer repeats on every path, so with a null completer
                // the request is still sent but no result is delivered.
                if (completer != null) {
                    completer.fail(BranelinSDKError
                            .newBuilder(10012)
                            .setMessage("fetchIdCardInfoNetworkError")
                            .setCause(t)
                            .setDomain("SDKErrorDomainSDKServer")
                            .build());
                }
            }
        }, 1);
    }
}
