/*
 * Sends registration, server entry, level-up, purchase, resume and pause events to JrttSdk, each
 * only while the inherited isOpen flag is true. One eagerly created instance is shared through
 * get(). Calls that are not overridden here keep the MutilBaseSdk behavior.
 */
package com.yp.mutil;

import android.content.Context;

import com.bytedance.jrtt.JrttSdk;
import com.yp.h5game.utils.ConfigUtil;
import com.yp.h5game.utils.Utils;
import com.yp.mutilbase.MutilBaseSdk;
import com.yp.mutilbase.PayReportInfo;
import com.yp.mutilbase.RoleReportInfo;

/**
 * 今日头条(巨量引擎)上报, 只在 initApp 打开时发送
 */
public class MutilSdk extends MutilBaseSdk {
    private static final MutilSdk instance = new MutilSdk();

    public static MutilSdk get() {
        return instance;
    }

    @Override
    public void initMutilSdk(Context context) {
        if (isOpen) {
            // Starts the SDK with the app_id meta-data and the same Utils.getTag1 value that
            // requests send as sale_id.
            JrttSdk.start(context, ConfigUtil.getAppId(context), Utils.getTag1(context));
        }
    }

    @Override
    public void registerReport(String accountId) {
        if (isOpen) {
            JrttSdk.onRegister(accountId);
        }
    }

    @Override
    public void enterServer(RoleReportInfo info) {
        if (isOpen) {
            // The arguments follow JrttSdk's order: user id, role id, role name, level, server id.
            JrttSdk.onEnterServer(info.getUserId(), info.getRoleId(), info.getRoleName(),
                    info.getRoleLevel(), info.getServerId());
        }
    }

    @Override
    public void levelup(int level) {
        if (isOpen) {
            JrttSdk.onLevelUp(level);
        }
    }

    @Override
    public void payReport(PayReportInfo info) {
        if (isOpen) {
            JrttSdk.onPurchase(info.getProductType(), info.getProductName(), info.getProductId(),
                    info.getPayType(), info.getMoney());
        }
    }

    @Override
    public void onResume(Context context) {
        if (isOpen) {
            JrttSdk.onResume(context);
        }
    }

    @Override
    public void onPause(Context context) {
        if (isOpen) {
            JrttSdk.onPause(context);
        }
    }
}
