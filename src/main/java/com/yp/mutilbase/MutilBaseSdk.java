/*
 * Base implementation of MutilApi whose reporting and lifecycle callbacks do nothing, so
 * subclasses override only what they need. Only initApp and onCreateActivity keep state: the
 * isOpen switch and the latest activity context, both visible to subclasses.
 */
package com.yp.mutilbase;

import android.content.Context;

public abstract class MutilBaseSdk implements MutilApi {

    /**
     * Stays null until onCreateActivity runs, then holds the most recent context passed to it.
     */
    protected Context mContext;
    protected boolean isOpen;

    @Override
    public void initMutilSdk(Context context) {

    }

    @Override
    public void loginReport(String accountId) {

    }

    @Override
    public void registerReport(String accountId) {

    }

    @Override
    public void createRole(RoleReportInfo roleReportInfo) {

    }

    @Override
    public void enterServer(RoleReportInfo roleReportInfo) {

    }

    @Override
    public void levelup(int level) {

    }

    @Override
    public void payReport(PayReportInfo payReportInfo) {

    }

    @Override
    public void initApp(Context context, boolean isOpen) {
        // Subclasses that override this must call super, or isOpen stays false.
        this.isOpen = isOpen;
    }

    @Override
    public void onCreateActivity(Context context) {
        mContext = context;
    }

    @Override
    public void onResume(Context context) {
    }

    @Override
    public void onPause(Context context) {
    }

    @Override
    public void onDestroy(Context context) {
    }
}
