/*
 * Sends form-encoded POST requests to the server_url meta-data plus a path, all through one shared
 * singleton and one OkHttpClient, asynchronously. requestConf and requestStart sign the common
 * parameters built from the Activity, so setActivity must come first. requestConf also reports
 * through the Handler, so setHandler must be called before it. requestPlayTime merges the caller's
 * fields over the common ones before signing, while requestCheckOrder posts the caller's map as
 * given. Callbacks run on OkHttp's threads, and conf results reach other code only as Handler
 * messages.
 */
package com.yp.h5game;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;

import com.yp.h5game.utils.ConfigUtil;
import com.yp.h5game.utils.LogUtil;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 与游戏服务器的请求, 地址取 meta-data server_url
 */
public class HttpRequest {
    private static HttpRequest instance;
    /**
     * A single client shares its connection pool and dispatcher across all requests.
     */
    private final OkHttpClient client = new OkHttpClient();
    private Activity activity;
    private Handler handler;

    public static synchronized HttpRequest getInstance() {
        if (instance == null) {
            instance = new HttpRequest();
        }
        return instance;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * 请求游戏配置, 结果以 HANDLER_MESSAGE_CODE_REQUEST_SUCCESS / FAIL 发给 handler
     */
    public void requestConf() {
        post("/conf", signed(CommonRequestInfo.getCommonParams(activity)), new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                LogUtil.e(e);
                // On failure only the message code is sent, with no body.
                handler.sendEmptyMessage(MainActivity.HANDLER_MESSAGE_CODE_REQUEST_FAIL);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                Message msg = Message.obtain();
                msg.what = MainActivity.HANDLER_MESSAGE_CODE_REQUEST_SUCCESS;
                // The raw body text goes to the handler unparsed, whatever the HTTP status.
                msg.obj = response.body().string();
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * 启动日志
     */
    public void requestStart() {
        post("/start", signed(CommonRequestInfo.getCommonParams(activity)), new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                LogUtil.e(e);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                LogUtil.d("start: " + response.body().string());
            }
        });
    }

    public void requestCheckOrder(Map<String, Object> param, Callback callback) {
        post("/order/check", param, callback);
    }

    /**
     * 上报角色游戏时长, 公共参数和签名在此加上
     */
    public void requestPlayTime(Map<String, Object> param, Callback callback) {
        Map<String, Object> all = CommonRequestInfo.getCommonParams(GameApplication.app);
        // Caller values override common ones that have the same key, and the signature then covers
        // the merged map.
        all.putAll(param);
        post("/role/time", signed(all), callback);
    }

    private Map<String, Object> signed(Map<String, Object> param) {
        // Adds "sign" to the same map it was given and returns that map. Because createSign runs
        // before the put, the signature covers only the other entries.
        param.put("sign", CommonRequestInfo.createSign(param, GameApplication.app));
        return param;
    }

    private void post(String path, Map<String, Object> param, Callback callback) {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, Object> entry : param.entrySet()) {
            // String.valueOf gives the same text that StringBuilder.append produced when
            // createSign hashed the value, including "null" for a null value, so the posted form
            // matches what was signed.
            body.add(entry.getKey(), String.valueOf(entry.getValue()));
        }
        Request request = new Request.Builder()
                .url(ConfigUtil.getServerUrl(GameApplication.app) + path)
                .post(body.build())
                .build();
        client.newCall(request).enqueue(callback);
    }
}
