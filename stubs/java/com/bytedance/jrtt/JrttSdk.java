// Stand-in for the JRTT (Ocean Engine) reporting SDK, an ad service that is not served here:
// each call only writes its values to the log under the tag JrttSdk.
package com.bytedance.jrtt;

import android.content.Context;
import android.util.Log;

public class JrttSdk {
    private static final String TAG = "JrttSdk";

    public static void start(Context context, String appId, String channel) {
        Log.i(TAG, "start appId=" + appId + " channel=" + channel);
    }

    public static void onResume(Context context) {
        Log.i(TAG, "resume");
    }

    public static void onPause(Context context) {
        Log.i(TAG, "pause");
    }

    public static void onRegister(String accountId) {
        Log.i(TAG, "register accountId=" + accountId);
    }

    public static void onEnterServer(String userId, String roleId, String roleName, int level, String serverId) {
        Log.i(TAG, "enterServer userId=" + userId + " roleId=" + roleId + " roleName=" + roleName
                + " level=" + level + " serverId=" + serverId);
    }

    public static void onLevelUp(int level) {
        Log.i(TAG, "levelUp level=" + level);
    }

    public static void onPurchase(String type, String name, String id, String payType, float money) {
        Log.i(TAG, "purchase type=" + type + " name=" + name + " id=" + id + " payType=" + payType
                + " money=" + money);
    }
}
