/*
 * Keeps the running Application in the static app field for code that has no Context, starts
 * MutilSdk with the use_jrtt flag, and asks for the OAID asynchronously; getOaid returns "" until
 * a supported id arrives, or for good if none does.
 */
package com.yp.h5game;

import android.app.Application;

import com.msa.oaid.OaidSdk;
import com.yp.h5game.utils.ConfigUtil;
import com.yp.mutil.MutilSdk;

public class GameApplication extends Application {
    public static GameApplication app;
    private String oaid = "";

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        MutilSdk.get().initApp(this, ConfigUtil.isUseJrtt());
        OaidSdk.requestOaid(this, new OaidSdk.Listener() {
            @Override
            public void onOaid(boolean supported, String id) {
                oaid = supported ? id : "";
            }
        });
    }

    public String getOaid() {
        return oaid;
    }
}
