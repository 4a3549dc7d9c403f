/*
 * init keeps the context and configuration and queues a server-time fetch on the single worker.
 * Every event and lifecycle call then queues a post on that same worker, so posts run in order,
 * never overlap, and follow the time fetch. The pending list is guarded by its own lock and capped
 * by dropping the oldest events.
 */
package com.base.log;

import android.content.Context;

import com.base.id.Puid;
import com.base.log.config.ApplicationContextHolder;
import com.base.log.config.JMConfiguration;
import com.base.util.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Analytics events. Each event is queued and posted on one worker thread; events that could not
 * be sent, or came before init, stay queued and go first with the next post.
 */
public class JMData {

    /**
     * Queue cap; when reached, the oldest events are dropped first.
     */
    private static final int MAX_PENDING = 500;
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static final ExecutorService worker = Executors.newSingleThreadExecutor();
    private static final OkHttpClient client = new OkHttpClient();
    private static final LinkedList<JSONObject> pending = new LinkedList<>();

    private static Context context;
    private static JMConfiguration configuration;
    /**
     * Server time minus local time in ms, added to event times; it stays 0 until a fetch succeeds.
     * It is volatile because the worker writes it while callers read it.
     */
    private static volatile long timeOffset;

    public static void init(Context ctx, JMConfiguration config) {
        context = ctx.getApplicationContext();
        configuration = config;
        ApplicationContextHolder.set(ctx);
        worker.execute(new Runnable() {
            @Override
            public void run() {
                readTimeOffset();
            }
        });
    }

    public static void onEvent(String name, Map<String, ?> params) {
        JSONObject event = new JSONObject();
        JSONObject values = new JSONObject();
        try {
            if (params != null) {
                for (Map.Entry<String, ?> entry : params.entrySet()) {
                    // Every value becomes its string form, e.g. 3 gives "3" and null gives "null".
                    values.put(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
            event.put("name", name);
            // Local 1000 ms with offset 250 gives an event time of 1250.
            event.put("time", System.currentTimeMillis() + timeOffset);
            event.put("params", values);
        } catch (JSONException e) {
            LogUtil.e("JMData event error:" + e.getMessage());
            return;
        }
        synchronized (pending) {
            // The oldest event is dropped before adding, so the queue never exceeds 500.
            if (pending.size() >= MAX_PENDING) {
                pending.removeFirst();
            }
            pending.add(event);
        }
        flush();
    }

    public static void onPause() {
        flush();
    }

    public static void onResume() {
        flush();
    }

    private static void flush() {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                post();
            }
        });
    }

    private static void readTimeOffset() {
        // Expects data.time in ms in the response JSON; network and parse failures are only logged
        // and leave the offset unchanged.
        Request request = new Request.Builder().url(configuration.getTimeUrl()).build();
        try (Response response = client.newCall(request).execute()) {
            long serverTime = new JSONObject(response.body().string())
                    .getJSONObject("data").getLong("time");
            timeOffset = serverTime - System.currentTimeMillis();
        } catch (IOException | JSONException | RuntimeException e) {
            LogUtil.e("JMData time error:" + e.getMessage());
        }
    }

    private static void post() {
        // Before init nothing is sent, and queued events wait for a later flush.
        if (configuration == null) {
            return;
        }
        List<JSONObject> events;
        synchronized (pending) {
            if (pending.isEmpty()) {
                return;
            }
            // The batch is copied and the queue cleared under the lock, so events added during the
            // request go with the next post.
            events = new ArrayList<>(pending);
            pending.clear();
        }
        boolean sent = false;
        try {
            JSONObject body = new JSONObject();
            body.put("app_name", configuration.getAppName());
            body.put("game_id", configuration.getGameId());
            body.put("puid", Puid.getPuid(context));
            body.put("events", new JSONArray(events));
            Request request = new Request.Builder().url(configuration.getPostUrl())
                    .post(RequestBody.create(body.toString(), JSON)).build();
            try (Response response = client.newCall(request).execute()) {
                // Only a 2xx status counts as sent.
                sent = response.isSuccessful();
            }
        } catch (IOException | JSONException | RuntimeException e) {
            LogUtil.e("JMData post error:" + e.getMessage());
        }
        if (!sent) {
            synchronized (pending) {
                // Failed events go back in front of newer ones to keep their order, then the
                // oldest are trimmed, e.g. 300 failed plus 250 new keeps 500 after dropping 50
                // failed ones.
                pending.addAll(0, events);
                while (pending.size() > MAX_PENDING) {
                    pending.removeFirst();
                }
            }
        }
    }
}
