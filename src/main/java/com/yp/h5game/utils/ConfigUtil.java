/*
 * Reads app settings from the application meta-data through Utils.getMetaData, and the version
 * from the package info. Methods that take no Context use GameApplication.app, so they work only
 * after its onCreate has set that field.
 */
package com.yp.h5game.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.yp.h5game.GameApplication;

/**
 * 应用配置, 来自 AndroidManifest 的 meta-data
 */
public class ConfigUtil {

    public static String getAppId(Context context) {
        return Utils.getMetaData(context, "app_id");
    }

    public static String getAppKey(Context context) {
        return Utils.getMetaData(context, "app_key");
    }

    public static String getServerUrl(Context context) {
        return Utils.getMetaData(context, "server_url");
    }

    public static boolean isUseJrtt() {
        // parseBoolean gives false for null or any text other than "true" in any letter case, so
        // reporting stays off unless the flag says otherwise.
        return Boolean.parseBoolean(Utils.getMetaData(GameApplication.app, "use_jrtt"));
    }

    /**
     * 今日头条付费上报下限(元)
     */
    public static float getJRTTReportLimit() {
        // parseFloat throws when the meta-data text is not a number.
        return Float.parseFloat(Utils.getMetaData(GameApplication.app, "jrtt_report_limit"));
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // 0 here, and "" for the name, are returned when the package info lookup fails.
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e(e);
            return null;
        }
    }
}
