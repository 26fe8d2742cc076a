// Stand-in for the MSA device-identifier (OAID) SDK, a device service that is not served here:
// it answers the OAID that the JVM system property msa.oaid gives, else that OAID is not supported.
package com.msa.oaid;

import android.content.Context;

public class OaidSdk {

    public interface Listener {
        void onOaid(boolean supported, String oaid);
    }

    public static void requestOaid(Context context, Listener listener) {
        String oaid = System.getProperty("msa.oaid", "");
        listener.onOaid(!oaid.isEmpty(), oaid);
    }
}
