/*
 * Counts play time while the game is active and reports it each minute. A bound client calls
 * startTimer and stopTimer through the IGameTimeService binder. A main-looper Handler then runs
 * reportTask every REPORT_PERIOD, and each run sends the seconds elapsed since lastReportTime
 * along with the stored uid, role id and server id. When the reply carries a level higher than the
 * one saved in preferences, the new level is stored and a level-up message goes to the Handler
 * registered on HttpRequest.
 */
package com.yp.h5game;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSONObject;
import com.yp.h5game.utils.LogUtil;
import com.yp.h5game.utils.SharePrefUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 游戏时长: 计时期间每分钟向服务器上报角色的游戏秒数, 回复的等级升高时通知 MainActivity 上报升级
 */
public class GameTimeService extends Service {
    /**
     * Milliseconds; used both for the first delay after startTimer and for the gap between later
     * runs.
     */
    private static final long REPORT_PERIOD = 60 * 1000;

    public interface IGameTimeService {
        void startTimer();

        void stopTimer();
    }

    private final Handler timerHandler = new Handler(Looper.getMainLooper());
    private boolean running;
    private long lastReportTime;

    private final Runnable reportTask = new Runnable() {
        @Override
        public void run() {
            reportPlayTime();
            // The task reschedules itself after each report, so only removeCallbacks in stopTimer
            // ends the chain.
            timerHandler.postDelayed(this, REPORT_PERIOD);
        }
    };

    private class GameTimeBinder extends Binder implements IGameTimeService {
        @Override
        public void startTimer() {
            // The guard keeps repeated startTimer calls from queuing a second reportTask chain or
            // resetting the start of the interval.
            if (!running) {
                running = true;
                lastReportTime = SystemClock.elapsedRealtime();
                timerHandler.postDelayed(reportTask, REPORT_PERIOD);
            }
        }

        @Override
        public void stopTimer() {
            running = false;
            timerHandler.removeCallbacks(reportTask);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new GameTimeBinder();
    }

    private void reportPlayTime() {
        long now = SystemClock.elapsedRealtime();
        Map<String, Object> param = new HashMap<>();
        param.put("uid", SharePrefUtil.getString("uid", ""));
        param.put("roleid", SharePrefUtil.getString("roleid", ""));
        param.put("serverid", SharePrefUtil.getString("serverid", ""));
        // Whole seconds, truncated: 60500 ms gives 60. The lost 500 ms is not carried over,
        // because lastReportTime moves to now.
        param.put("seconds", (now - lastReportTime) / 1000);
        lastReportTime = now;
        HttpRequest.getInstance().requestPlayTime(param, new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                LogUtil.e(e);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                JSONObject resp = JSONObject.parseObject(response.body().string());
                if (resp.getIntValue("ret") != 0) {
                    LogUtil.e("play time: " + resp.get("msg"));
                    return;
                }
                int level = resp.getJSONObject("data").getIntValue("level");
                // Only a rise triggers the message. A reply level equal to or below the stored one
                // (0 when nothing is stored) is ignored, so on a fresh install level 1 triggers
                // once.
                if (level > SharePrefUtil.getInt("level", 0)) {
                    SharePrefUtil.putInt("level", level);
                    Message msg = Message.obtain();
                    msg.what = MainActivity.HANDLER_MESSAGE_CODE_LEVEL_UP;
                    msg.obj = String.valueOf(level);
                    HttpRequest.getInstance().getHandler().sendMessage(msg);
                }
            }
        });
    }
}
