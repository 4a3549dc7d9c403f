package com.branelin.sdk.base;

import android.os.Handler;
import android.os.Looper;

import app.api.UncompleteTicketsApi;
import app.request.RequestSender;
import app.request.Response;
import retrofit2.Call;
import service.ApiFactory;

import com.base.network.HeaderManager;
import com.base.util.LogUtil;
import com.base.util.WebUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客服未读消息轮询：立即查询一次，之后每隔固定秒数查询
 */
public class UnreadMessagePoller {

    public interface UnreadMessageListener {
        void onUnreadMessageUpdate(Map<String, Integer> unreadMessage);
    }

    private final long intervalMillis;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private UnreadMessageListener listener;
    private boolean running;
    // 每次 stopLoop 加一，旧轮次的结果丢弃
    private int round;

    private final Runnable ask = new Runnable() {
        @Override
        public void run() {
            request(round);
            handler.postDelayed(this, intervalMillis);
        }
    };

    public UnreadMessagePoller(int seconds) {
        intervalMillis = seconds * 1000L;
    }

    public void setUnreadMessageListener(UnreadMessageListener listener) {
        this.listener = listener;
    }

    public void startLoop() {
        if (running) {
            return;
        }
        running = true;
        handler.post(ask);
    }

    public void stopLoop() {
        running = false;
        round++;
        handler.removeCallbacks(ask);
    }

    private void request(final int askRound) {
        JSONObject body = new JSONObject();
        try {
            body.put("timestamp", System.currentTimeMillis() / 1000);
        } catch (JSONException e) {
            LogUtil.e("UnreadMessage---body error:" + e);
        }
        WebUtil.encryptSHA256(body);
        Call<Response> call = ApiFactory.getInstance().create(UncompleteTicketsApi.class)
                .request(HeaderManager.getInstance().getHeadersMap(), body.toString());
        RequestSender.getInstance().execute(call, new RequestSender.RetryCallback<Response>() {
            @Override
            public void onResponse(Call<Response> call, retrofit2.Response<Response> response) {
                if (!response.isSuccessful() || !RequestSender.isSuccess(response.body().getStatus())) {
                    LogUtil.e("UnreadMessage---reply:" + (response.isSuccessful() ? response.body() : response.code()));
                    return;
                }
                final Map<String, Integer> unread = new HashMap<>();
                try {
                    JSONObject data = new JSONObject(response.body().getData());
                    Iterator<String> keys = data.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        Object value = data.get(key);
                        if (value instanceof Integer) {
                            unread.put(key, (Integer) value);
                        }
                    }
                } catch (JSONException e) {
                    LogUtil.e("UnreadMessage---data error:" + e);
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (askRound == round && listener != null) {
                            listener.onUnreadMessageUpdate(unread);
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call<Response> call, Throwable throwable) {
                LogUtil.e("UnreadMessage---request failed:" + throwable);
            }

            @Override
            public void onError(Call<Response> call, Throwable throwable, int count) {
            }

            @Override
            public long getDelay(int retryCount) {
                return 0;
            }
        }, 1);
    }
}
