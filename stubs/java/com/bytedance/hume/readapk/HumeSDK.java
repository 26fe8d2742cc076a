// Stand-in for the ad platform's channel reader (HumeSDK, not served here). No packer writes a
// channel into the APK here, so it answers the JVM system property hume.channel, else "".
package com.bytedance.hume.readapk;

import android.content.Context;

public class HumeSDK {

    public static String getChannel(Context context) {
        // The context is ignored; HumeSDK uses it to find the installed APK and reads the channel
        // from that file.
        return System.getProperty("hume.channel", "");
    }
}
