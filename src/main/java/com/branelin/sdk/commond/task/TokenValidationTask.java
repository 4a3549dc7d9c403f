/*
 * Runs as a task that asks the SDK server to verify a value taken from an EmailTask, and completes
 * with the reply's HTTP status message. execute casts the request to EmailTask and passes it to
 * validateToken. That method sends the request through RequestSender and maps each outcome to the
 * Task.Completer. Failures become BranelinSDKError codes: 10014 for a non-success status, 10013
 * for non-2xx replies and 10012 for transport failures.
 */
package com.branelin.sdk.commond.task;

import com.base.network.HeaderManager;
import com.branelin.core.info.BranelinSDKError;

import app.api.TokenVerifyApi;
import app.request.RequestSender;
import app.request.Response;
import app.ui.EmailTask;
import command.core.Task;
import command.core.TaskRequest;
import service.ApiFactory;
import retrofit2.Call;

/**
 * execute and validate cast the TaskRequest to EmailTask, so any other request type throws
 * ClassCastException.
 */
public class TokenValidationTask extends ServiceLoadTask {

    /**
     * Default answer that validate returns. A subclass can override it to claim the error.
     */
    protected boolean shouldHandleError(EmailTask params, BranelinSDKError error) {

        // With false, validate claims no error.
        return false;
    }

    @Override
    protected boolean validate(TaskRequest params, BranelinSDKError error) {
        // validate's answer comes only from shouldHandleError, so subclasses override that method
        // rather than validate.
        return shouldHandleError((EmailTask) params, error);
    }

    @Override
    protected void execute(TaskRequest params, Task.Completer completer) {
        validateToken((EmailTask) params, completer);
    }

    @Override
    public String getTaskName() {
        return null;
    }

    protected void validateToken(final EmailTask entity, final Task<EmailTask, String>.Completer completer) {

        // No JSON body, timestamp or signing is built here. The request goes out even when
        // completer is null, and its result is then dropped.
        TokenVerifyApi api = ApiFactory.getInstance().create(TokenVerifyApi.class);
        // entity.getEmail() is passed straight to TokenVerifyApi.request, with a final argument 1
        // and a fixed 5 s getDelay.
        RequestSender.getInstance().execute(api.request(HeaderManager.getInstance().getHeadersMap(), entity.getEmail()), new RequestSender.RetryCallback<Response>() {
            @Override
            public void onResponse(Call<Response> request, retrofit2.Response<Response> response) {
                if (response.isSuccessful()) {
                    if (RequestSender.isSuccess(response.body().getStatus())) {
                        if (completer != null) {
                            // Completes with response.message(), Retrofit's HTTP reason phrase
                            // such as "OK", not any data from the body.
                            completer.complete(response.message());
                        }
                    } else {
                        if (completer != null) {
                            // Without a status in the body, the HTTP code becomes the domain code
                            // and the domain message is empty.
                            BranelinSDKError error = BranelinSDKError.newBuilder(10014)
                                    .setMessage("validateTokenNetworkError")
                                    .setDomainCode(response.body().getStatus() == null ? response.code() : response.body().getStatus().getCode())
                                    .setDomainMessage(response.body().getStatus() == null ? "" : response.body().getStatus().getMsg())
                                    .setDomain("SDKErrorDomainSDKServer")
                                    .build();
                            completer.fail(error);
                        }
                    }
                } else {
                    if (completer != null) {
                        // A non-2xx reply is reported with its HTTP code, e.g. 401, whatever the
                        // body holds.
                        BranelinSDKError error = BranelinSDKError.newBuilder(10013)
                                .setMessage("validateTokenNetworkError")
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

                    // The Throwable becomes the cause, with no domain code.
                    BranelinSDKError errors = BranelinSDKError.newBuilder(10012)
                            .setMessage("validateTokenNetworkError")
                            .setCause(error)
                            .setDomain("SDKErrorDomainSDKServer")
                            .build();
                    completer.fail(errors);
                }
            }

            // Intermediate failures are not passed on. Only onResponse and onFailure reach the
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
}
