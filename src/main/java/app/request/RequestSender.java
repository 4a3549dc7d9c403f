/*
 * Runs Retrofit calls on a new background thread with optional retries, and keeps one shared
 * singleton map of string parameters. execute clones the call before each attempt, reports interim
 * failures through RetryCallback.onError, waits the delay getDelay returns, and finishes with
 * onResponse or onFailure. isSuccess applies the rule that status code 0 means success.
 */
package app.request;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.HashMap;
import java.util.Map;

/**
 * 网络请求执行器
 */

public class RequestSender {

    /**
     * Shared by every user of the singleton; addParam and removeParam change it in place, and
     * getParams hands out this same map.
     */
    private Map<String, String> params = new HashMap<>();

    private RequestSender() {

    }

    /**
     * Holder idiom: the instance is created only when getInstance first touches Holder, and JVM
     * class initialization makes that happen once.
     */
    private static class Holder {
        private static RequestSender instance = new RequestSender();
    }

    public static RequestSender getInstance() {
        return Holder.instance;
    }

    /**
     * Blank keys or values are ignored rather than stored, so addParam("k", "  ") leaves the map
     * unchanged; returns this for chaining.
     */
    public RequestSender addParam(String key, String value) {
        if (!isBlank(key) && !isBlank(value)) {
            params.put(key, value);
        }
        return this;
    }

    public RequestSender removeParam(String key) {
        if (!isBlank(key)) {
            params.remove(key);
        }
        return this;
    }

    private boolean isBlank(String text) {
        return text == null || text.trim().length() == 0;
    }

    public Map<String, String> getParams() {
        return params;
    }

    /**
     * 执行异步请求
     * <p>
     * 警告<br/>
     * 当网络请求失败时，若设置了 二次请求 则会重启线程中的请求，直至成功或超出指定次数
     * 由于会新建线程，若在该线程中再做处理，需要注意界面的生命周期，避免发生crash等异常
     *
     * @param callback 当不关心结果时可以为空
     * @param retry    请求的最大次数（含首次），不大于1时不再重试
     */
    public <T> void execute(Call<T> call, RetryCallback<T> callback, int retry) {
        if (call == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A retry of 0 or less becomes 0, so with retry 0 or 1 the first failure already
                // meets retryCount >= max and goes straight to onFailure.
                int max = retry > 0 ? retry : 0;
                Call<T> request = call;
                int retryCount = 1;
                long delay = 0;
                do {
                    // A Retrofit Call can be executed only once, so a clone is taken before each
                    // attempt to serve as the next try.
                    Call<T> nextCall = request.clone();
                    Response<T> response = null;
                    try {
                        response = request.execute();
                    } catch (Throwable e) {
                        // With retry 3, failures 1 and 2 go to onError. The third goes to
                        // callback.onFailure and the thread ends without sleeping.
                        if (retryCount >= max) {
                            if (callback != null) {
                                callback.onFailure(request, e);
                            }
                            return;
                        }
                        if (callback != null) {
                            callback.onError(request, e, retryCount);
                            // Without a callback delay stays 0 and retries follow at once;
                            // Thread.sleep throws on negatives, hence the clamp below.
                            delay = callback.getDelay(retryCount);
                        }
                        if (delay < 0) {
                            delay = 0;
                        }
                        retryCount++;
                        try {
                            Thread.sleep(delay);
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                        request = nextCall;
                        continue;
                    }
                    // Retrofit's execute returns non-2xx HTTP replies instead of throwing, so
                    // those also arrive through onResponse.
                    if (response != null) {
                        if (callback != null) {
                            callback.onResponse(request, response);
                        }
                        return;
                    }
                } while (true);
            }
        }).start();
    }

    /**
     * 根据接口协议，判断请求是否成功
     */
    public static boolean isSuccess(ResultStatus status) {
        if (status == null) {
            return false;
        }
        return status.getCode() == 0;
    }

    /**
     * onResponse and onFailure come from Retrofit's Callback; execute calls all four methods on
     * its worker thread.
     */
    public interface RetryCallback<T> extends Callback<T> {

        /**
         * 出现异常，执行请求失败时回调<br/>
         * <b>警告:</b>运行在子线程中，需要注意线程同步
         *
         * @param call      当前请求
         * @param throwable 请求异常信息
         * @param count     当前执行的第几次请求，由1开始
         */
        void onError(Call<T> call, Throwable throwable, int count);

        /**
         * 当前任务处于wating时执行，时长  为当前 二次请求的 等待时长
         * <b>警告:</b>运行在子线程中，需要注意线程同步
         *
         * @param retryCount 当前是第几次二次请求，由1开始
         */
        long getDelay(int retryCount);
    }

}
