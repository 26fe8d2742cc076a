/*
 * Runs the app in Robolectric for manual checking instead of asserting anything. Each step sleeps
 * one real second, so OkHttp's threads can get answers, and then advances the main looper by one
 * second, so delayed and posted tasks fire.
 */
package com.yp.h5game;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's part on this machine, left out of the test run: Robolectric starts GameApplication and
 * MainActivity against the game server at -Dserver.url, runs the main looper for -Dseconds (default
 * 10) and prints the log, the page that the WebView loaded and the last toast.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        // Sends every Android log call to standard output.
        ShadowLog.stream = System.out;
        // Must be set before the activity is built, since the requests started during setup read
        // server_url when they are sent.
        AppTestBase.setMeta("server_url", System.getProperty("server.url", "http://127.0.0.1:8080"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int i = 0; i < Integer.getInteger("seconds", 10); i++) {
            Thread.sleep(1000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        System.out.println("WebView loaded: " + shadowOf(AppTestBase.webView(activity)).getLastLoadedUrl());
        System.out.println("Last toast: " + ShadowToast.getTextOfLatestToast());
    }
}
