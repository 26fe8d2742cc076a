/*
 * Common set of reporting calls for an ad platform: app and activity lifecycle, account login and
 * registration, role creation, server entry, level-ups and payments. MutilSdk overrides several of
 * them.
 */
package com.yp.mutilbase;

import android.content.Context;

/**
 * 广告平台上报的统一接口
 */
public interface MutilApi {

    void initMutilSdk(Context context);

    void loginReport(String accountId);

    void registerReport(String accountId);

    void createRole(RoleReportInfo roleReportInfo);

    void enterServer(RoleReportInfo roleReportInfo);

    void levelup(int level);

    void payReport(PayReportInfo payReportInfo);

    void initApp(Context context, boolean isOpen);

    void onCreateActivity(Context context);

    void onResume(Context context);

    void onPause(Context context);

    void onDestroy(Context context);
}
