/*
 * Asks the server for a new invite code and completes with the code string read from the response
 * data. The request is sent through RequestSender with the shared headers from HeaderManager. The
 * callback turns each outcome into a result: either the parsed code or a BranelinSDKError whose
 * code tells where it failed.
 */
package com.branelin.sdk.commond.task;

import com.base.network.HeaderManager;
import com.branelin.core.info.BranelinSDKError;

import org.json.JSONObject;

import app.api.InviteCodeCreateApi;
import retrofit2.Call;
import app.request.RequestSender;
import app.request.Response;
import command.core.TaskRequest;
import service.ApiFactory;

public class CreateInviteCodeTask extends SdkInitGuardedTask<TaskRequest, String> {
    @Override
    public String getTaskName() {
        return null;
    }

    @Override
    protected boolean validate(TaskRequest startInfo, BranelinSDKError error) {
        return false;
    }

    @Override
    protected void execute(final TaskRequest startInfo, final Completer completer) {
        // getDelay gives 5000 ms and the final argument is 1, where ConsumePurchaseTask passes
        // Integer.MAX_VALUE.
        RequestSender.getInstance()
                .execute(ApiFactory.getInstance().create(InviteCodeCreateApi.class).request(HeaderManager.getInstance().getHeadersMap()),
                        new RequestSender.RetryCallback<Response>() {
                            @Override
                            public long getDelay(int times) {
                                // Ignores times, so the delay is the same for every attempt
                                // number.
                                return 5000;
                            }

                            @Override
                            public void onResponse(Call<Response> call, retrofit2.Response<Response> response) {
                                // Outcomes map to codes as follows. A throwable in onFailure gives
                                // 10012 and a non-2xx HTTP status gives 10013. A 2xx reply whose
                                // body status is not a success gives 10014, and so does a
                                // successful body whose data has no readable code.
                                if (response.isSuccessful()) {
                                    if (RequestSender.isSuccess(response.body().getStatus())) {
                                        try {
                                            // The data field is itself a JSON string: for example,
                                            // data {"code":"AB12"} completes with AB12. A missing
                                            // key or non-JSON data throws into the catch below.
                                            JSONObject jsonObject = new JSONObject(response.body().getData());
                                            String code = jsonObject.getString("code");
                                            // Every completer call is guarded against null, so
                                            // with a null completer the request still runs but no
                                            // result is delivered.
                                            if (completer != null) {
                                                completer.complete(code);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            if (completer != null) {
                                                // A parse failure prints the stack trace and fails
                                                // with createInviteCodeParamsParseError, the only
                                                // message here that differs from the network ones.
                                                completer.fail(BranelinSDKError
                                                        .newBuilder(10014)
                                                        .setMessage("createInviteCodeParamsParseError")
                                                        .setCause(e)
                                                        .setDomain("SDKErrorDomainSDKServer")
                                                        .build());
                                            }
                                        }
                                    } else {
                                        if (completer != null) {
                                            // The domain code falls back to the HTTP code when the
                                            // body carries no status: HTTP 200 with a null status
                                            // reports 200 and an empty domain message.
                                            completer.fail(BranelinSDKError
                                                    .newBuilder(10014)
                                                    .setMessage("createInviteCodeNetworkError")
                                                    .setDomainCode(response.body().getStatus() == null ? response.code() : response.body().getStatus().getCode())
                                                    .setDomainMessage(response.body().getStatus() == null ? "" : response.body().getStatus().getMsg())
                                                    .setDomain("SDKErrorDomainSDKServer")
                                                    .build());
                                        }
                                    }
                                } else {
                                    if (completer != null) {
                                        // The HTTP status becomes the domain code, for example
                                        // 500. The domain message is the body's toString, or empty
                                        // when body() is null.
                                        completer.fail(BranelinSDKError
                                                .newBuilder(10013)
                                                .setMessage("createInviteCodeNetworkError")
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
                                // Unlike the response paths, this failure keeps the throwable as
                                // the error cause instead of a domain code and message.
                                if (completer != null) {
                                    completer.fail(BranelinSDKError
                                            .newBuilder(10012)
                                            .setMessage("createInviteCodeNetworkError")
                                            .setCause(t)
                                            .setDomain("SDKErrorDomainSDKServer")
                                            .build());
                                }
                            }
                        }, 1);
    }
}
