package com.branelin.sdk.commond.task;

import com.base.network.HeaderManager;
import com.branelin.core.info.BranelinSDKError;

import org.json.JSONObject;

import app.api.PaidAmountApi;
import retrofit2.Call;
import app.request.RequestSender;
import app.request.Response;
import command.core.TaskRequest;
import service.ApiFactory;

/**
 * Fetches the amount this account has paid and completes with it as the server wrote it.
 */
public class FetchPaidAmountTask extends SdkInitGuardedTask<TaskRequest, String> {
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
        RequestSender.getInstance()
                .execute(ApiFactory.getInstance().create(PaidAmountApi.class).request(HeaderManager.getInstance().getHeadersMap()),
                        new RequestSender.RetryCallback<Response>() {
                            @Override
                            public long getDelay(int times) {
                                return 5000;
                            }

                            @Override
                            public void onResponse(Call<Response> call, retrofit2.Response<Response> response) {
                                if (response.isSuccessful()) {
                                    if (RequestSender.isSuccess(response.body().getStatus())) {
                                        try {
                                            completer.complete(new JSONObject(response.body().getData()).getString("paid_amount"));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            completer.fail(BranelinSDKError
                                                    .newBuilder(10014)
                                                    .setMessage("fetchPaidAmountParamsParseError")
                                                    .setCause(e)
                                                    .setDomain("SDKErrorDomainSDKServer")
                                                    .build());
                                        }
                                    } else {
                                        completer.fail(BranelinSDKError
                                                .newBuilder(10014)
                                                .setMessage("fetchPaidAmountNetworkError")
                                                .setDomainCode(response.body().getStatus() == null ? response.code() : response.body().getStatus().getCode())
                                                .setDomainMessage(response.body().getStatus() == null ? "" : response.body().getStatus().getMsg())
                                                .setDomain("SDKErrorDomainSDKServer")
                                                .build());
                                    }
                                } else {
                                    completer.fail(BranelinSDKError
                                            .newBuilder(10013)
                                            .setMessage("fetchPaidAmountNetworkError")
                                            .setDomainCode(response.code())
                                            .setDomainMessage(response.body() == null ? "" : response.body().toString())
                                            .setDomain("SDKErrorDomainSDKServer")
                                            .build());
                                }
                            }

                            @Override
                            public void onError(Call<Response> call, Throwable t, int retry) {
                            }

                            @Override
                            public void onFailure(Call<Response> call, Throwable t) {
                                t.printStackTrace();
                                completer.fail(BranelinSDKError
                                        .newBuilder(10012)
                                        .setMessage("fetchPaidAmountNetworkError")
                                        .setCause(t)
                                        .setDomain("SDKErrorDomainSDKServer")
                                        .build());
                            }
                        }, 1);
    }
}
