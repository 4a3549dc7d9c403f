package com.branelin.sdk.commond.task;

import com.base.network.HeaderManager;
import com.branelin.core.info.BranelinSDKError;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.api.InviteeListApi;
import retrofit2.Call;
import app.request.RequestSender;
import app.request.Response;
import command.core.TaskRequest;
import service.ApiFactory;

/**
 * Fetches the accounts that uploaded this account's invite code and completes with the JSON text
 * of each invitee.
 */
public class FetchInviteeListTask extends SdkInitGuardedTask<TaskRequest, List<String>> {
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
                .execute(ApiFactory.getInstance().create(InviteeListApi.class).request(HeaderManager.getInstance().getHeadersMap()),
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
                                            JSONArray invitees = new JSONObject(response.body().getData()).getJSONArray("invitee_list");
                                            List<String> inviteeList = new ArrayList<String>();
                                            for (int i = 0; i < invitees.length(); i++) {
                                                inviteeList.add(invitees.get(i).toString());
                                            }
                                            completer.complete(inviteeList);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            completer.fail(BranelinSDKError
                                                    .newBuilder(10014)
                                                    .setMessage("fetchInviteeListParamsParseError")
                                                    .setCause(e)
                                                    .setDomain("SDKErrorDomainSDKServer")
                                                    .build());
                                        }
                                    } else {
                                        completer.fail(BranelinSDKError
                                                .newBuilder(10014)
                                                .setMessage("fetchInviteeListNetworkError")
                                                .setDomainCode(response.body().getStatus() == null ? response.code() : response.body().getStatus().getCode())
                                                .setDomainMessage(response.body().getStatus() == null ? "" : response.body().getStatus().getMsg())
                                                .setDomain("SDKErrorDomainSDKServer")
                                                .build());
                                    }
                                } else {
                                    completer.fail(BranelinSDKError
                                            .newBuilder(10013)
                                            .setMessage("fetchInviteeListNetworkError")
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
                                        .setMessage("fetchInviteeListNetworkError")
                                        .setCause(t)
                                        .setDomain("SDKErrorDomainSDKServer")
                                        .build());
                            }
                        }, 1);
    }
}
