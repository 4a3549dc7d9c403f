package com.branelin.sdk.base;

import android.os.Handler;
import android.os.Looper;

import com.base.util.LogUtil;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.task.HeartBeatTask;

/**
 * Reports the online time with a heart beat every period and keeps the server's total.
 */
public class OnlineTimeLooper {

    private final int seconds;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean running;
    // Written on the RequestSender thread, read by the game.
    private volatile long totalOnlineTime;

    private final HeartBeatTask.HeartBeatCallback callback = new HeartBeatTask.HeartBeatCallback() {
        @Override
        public void onHeartBeatSuccess(long totalTime) {
            totalOnlineTime = totalTime;
        }

        @Override
        public void onHeartBeatError(BranelinSDKError error) {
            LogUtil.e("heartBeat error:" + error);
        }
    };

    private final Runnable beat = new Runnable() {
        @Override
        public void run() {
            new HeartBeatTask().reportHeartBeat(seconds, callback);
            handler.postDelayed(this, seconds * 1000L);
        }
    };

    public OnlineTimeLooper(int seconds) {
        this.seconds = seconds;
    }

    public void start() {
        if (running) {
            return;
        }
        running = true;
        new HeartBeatTask().reportHeartBeat(0, callback);
        handler.postDelayed(beat, seconds * 1000L);
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(beat);
    }

    public long getTotalOnlineTime() {
        return totalOnlineTime;
    }
}
