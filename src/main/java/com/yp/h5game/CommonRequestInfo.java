/*
 * Builds the parameter set that every server request shares, and the MD5 signature over it.
 * getCommonParams gathers app, channel, device and version fields plus the current time in seconds
 * into a new mutable map. Callers may add their own entries to that map. createSign then hashes
 * the entries in key order together with the app key, so the server can check them.
 */
package com.yp.h5game;

import android.content.Context;

import com.yp.h5game.utils.ConfigUtil;
import com.yp.h5game.utils.DeviceUtil;
import com.yp.h5game.utils.LogUtil;
import com.yp.h5game.utils.Utils;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * 每个请求都带的公共参数和签名
 */
public class CommonRequestInfo {

    public static Map<String, Object> getCommonParams(Context context) {
        // A new HashMap is built on each call, so callers can putAll and add "sign" without
        // touching any shared state.
        Map<String, Object> param = new HashMap<>();
        param.put("app_id", ConfigUtil.getAppId(context));
        param.put("sale_id", Utils.getTag1(context));
        param.put("unique_id", DeviceUtil.getUniqueID(context));
        param.put("device_id", DeviceUtil.getImei(context));
        param.put("oaid", GameApplication.app.getOaid());
        param.put("system_version", DeviceUtil.getSystemVersion());
        param.put("system_model", DeviceUtil.getSystemModel());
        param.put("version_code", ConfigUtil.getVersionCode(context));
        param.put("version_name", ConfigUtil.getVersionName(context));
        param.put("package_name", DeviceUtil.getPackageName(context));
        // The value is in seconds, not milliseconds: 12345678 ms becomes 12345.
        param.put("time", System.currentTimeMillis() / 1000);
        return param;
    }

    /**
     * 参数按名字排序, 拼成 name=value&..., 末尾接 app key, 取 MD5 小写十六进制
     */
    public static String createSign(Map<String, Object> param, Context context) {
        StringBuilder sb = new StringBuilder();
        // The TreeMap copy sorts entries by key in String order, so {time=5, app_id=a} becomes
        // "app_id=a&time=5" whatever order the input map has. A "sign" key already in the map
        // would be hashed as well.
        for (Map.Entry<String, Object> entry : new TreeMap<>(param).entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        // The key is appended right after the last value, with no separator.
        sb.append(ConfigUtil.getAppKey(context));
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
            // Signum 1 makes BigInteger treat the digest as positive, and %032x pads with leading
            // zeros, so the result is always 32 lowercase hex characters even when the digest
            // starts with a zero byte.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            LogUtil.e(e);
            return "";
        }
    }
}
