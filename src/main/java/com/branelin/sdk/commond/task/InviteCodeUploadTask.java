/*
 * Runs as a task that uploads an invite code and completes with the inviter's account id taken
 * from the server reply. execute casts the request to TextTask and hands it to uploadInviteCode.
 * That method builds a signed JSON body, sends it through RequestSender, and routes each outcome
 * to the Task.Completer. A success status completes with the parsed id. Failures produce
 * BranelinSDKError codes: 10061 for body building, 10014 for parse or status errors, 10013 for
 * non-2xx replies and 10012 for transport failures.
 */
package com.branelin.sdk.commond.task;

import android.text.TextUtils;

import com.base.network.HeaderManager;
import com.base.util.StringUtil;
import com.base.util.WebUtil;
import com.branelin.core.info.BranelinSDKError;

import org.json.JSONObject;

import app.api.InviteCodeUploadApi;
import app.request.RequestSender;
import app.request.Response;
import app.ui.TextTask;
import command.core.Task;
import command.core.TaskRequest;
import service.ApiFactory;
import retrofit2.Call;

/**
 * execute and validate cast the TaskRequest to TextTask, so any other request type throws
 * ClassCastException.
 */
public class InviteCodeUploadTask extends SdkInitGuardedTask {

    /**
     * Default answer that validate returns. A subclass can override it to claim the error for a
     * given TextTask.
     */
    protected boolean shouldHandleError(TextTask params, BranelinSDKError error) {
        // With false, validate claims no error for any request.
        return false;
    }

    @Override
    protected boolean validate(TaskRequest params, BranelinSDKError error) {
        // validate's result comes entirely from shouldHandleError, so a subclass changes error
        // handling by overriding that method only.
        return shouldHandleError((TextTask) params, error);
    }

    @Override
    protected void execute(TaskRequest params, Task.Completer completer) {
        uploadInviteCode((TextTask) params, completer);
    }

    @Override
    public String getTaskName() {
        // No task name is supplied.
        return null;
    }

    protected void uploadInviteCode(TextTask entity, final Task<TextTask, String>.Completer completer) {


        // buildRequestBody fails the completer itself on error. A blank result therefore ends the
        // upload without a second fail call.
        String requestBody = buildRequestBody(entity.getText(), completer);
        if (StringUtil.isBlank(requestBody)) return;
        InviteCodeUploadApi api = ApiFactory.getInstance().create(InviteCodeUploadApi.class);
        // Sent with the current headers, a final argument 1 and a fixed 5 s getDelay.
        RequestSender.getInstance().execute(api.request(HeaderManager.getInstance().getHeadersMap(), requestBody), new RequestSender.RetryCallback<Response>() {
            @Override
            public void onResponse(Call<Response> request, retrofit2.Response<Response> response) {
                if (response.isSuccessful()) {
                    if (RequestSender.isSuccess(response.body().getStatus())) {
                        try {
                            // getData is parsed as a JSON object. For example,
                            // {"invitor_game_account_id":"42"} completes the task with "42".
                            JSONObject reply = new JSONObject(response.body().getData());
                            // getString throws when the key is missing. Along with a parse
                            // failure, this is caught below.
                            String inviterId = reply.getString("invitor_game_account_id");
                            if (completer != null) {
                                completer.complete(inviterId);
                            }
                        } catch (Exception e) {
                            // A reply that cannot be parsed reaches the completer as 10014 with
                            // the message uploadInviteCodeParamsParseError, not the network
                            // message.
                            e.printStackTrace();
                            if (completer != null) {
                                BranelinSDKError error = BranelinSDKError.newBuilder(10014)
                                        .setMessage("uploadInviteCodeParamsParseError")
                                        .setCause(e)
                                        .setDomain("SDKErrorDomainSDKServer")
                                        .build();
                                completer.fail(error);
                            }
                        }


                    } else {
                        // With no status in the body, the HTTP code becomes the domain code and
                        // the domain message is empty.
                        if (completer != null) {
                            BranelinSDKError error = BranelinSDKError.newBuilder(10014)
                                    .setMessage("uploadInviteCodeNetworkError")
                                    .setDomainCode(response.body().getStatus() == null ? response.code() : response.body().getStatus().getCode())
                                    .setDomainMessage(response.body().getStatus() == null ? "" : response.body().getStatus().getMsg())
                                    .setDomain("SDKErrorDomainSDKServer")
                                    .build();
                            completer.fail(error);
                        }
                    }
                } else {
                    if (completer != null) {
                        // A non-2xx HTTP reply is reported with its HTTP code, e.g. 500, whatever
                        // the body holds.
                        BranelinSDKError error = BranelinSDKError.newBuilder(10013)
                                .setMessage("uploadInviteCodeNetworkError")
                                .setDomainCode(response.code())
                                .setDomainMessage(response.body() == null ? "" : response.body().toString())
                                .setDomain("SDKErrorDomainSDKServer")
                                .build();
                        completer.fail(error);
                    }
                }
            }

            @Override
            public void onFailure(Call<Response> request, Throwable error) {
                error.printStackTrace();
                if (completer != null) {

                    // Transport failure: the Throwable is the cause, and there is no domain code.
                    BranelinSDKError errors = BranelinSDKError.newBuilder(10012)
                            .setMessage("uploadInviteCodeNetworkError")
                            .setCause(error)
                            .setDomain("SDKErrorDomainSDKServer")
                            .build();
                    completer.fail(errors);
                }
            }

            // Intermediate failures are not reported. Only onResponse and onFailure reach the
            // completer.
            @Override
            public void onError(Call<Response> request, Throwable error, int remainingRetries) {

            }

            @Override
            public long getDelay(int remainingRetries) {
                // A fixed 5 000 ms, whatever remainingRetries is.
                return 5 * 1000;
            }
        }, 1);
    }

    private String buildRequestBody(String inviteCode, final Task<TextTask, String>.Completer completer) {
        String requestBody = null;
        // With a null completer nothing is built and null is returned, so no request is sent and
        // no failure is reported.
        if (completer != null) {
            try {
                JSONObject object = new JSONObject();
                object.put("code", inviteCode);
                // Whole seconds, e.g. 12345678 ms gives 12345.
                object.put("timestamp", System.currentTimeMillis() / 1000);
                // The object is passed in before toString, so anything this call adds to it
                // becomes part of the body.
                WebUtil.encryptSHA256(object);
                requestBody = object.toString();
                if (TextUtils.isEmpty(requestBody)) {
                    BranelinSDKError errors = BranelinSDKError.newBuilder(10061)
                            .setMessage("uploadInviteCodeNetworkError")
                            .setCause(new Exception("requestBody is null"))
                            .setDomain("SDKErrorDomainSDKClient")
                            .build();
                    completer.fail(errors);
                }

            } catch (Exception e) {
                BranelinSDKError errors = BranelinSDKError.newBuilder(10061)
                        .setMessage("uploadInviteCodeNetworkError")
                        .setCause(e)
                        .setDomain("SDKErrorDomainSDKClient")
                        .build();
                completer.fail(errors);
            }
        }
        return requestBody;
    }


}
