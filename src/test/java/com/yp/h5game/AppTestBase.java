/*
 * Base for app tests, with a MockWebServer standing in for the game server. Before each test it
 * answers every path from the replies map, with /conf preset to send the WebView to GAME_URL. It
 * records each request, points server_url at the server and registers GameTimeService's binder so
 * binding works. After each test it shuts the server down and clears the DBOrder and HttpRequest
 * singletons, so the next test gets new ones. The helpers start the app, call the page bridge,
 * wait on the looper and read JrttSdk log lines.
 */
package com.yp.h5game;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.yp.h5game.order.DBOrder;
import com.yp.h5game.utils.ResourceUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** The game server as a MockWebServer answering each path with the reply a test sets. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    static final String GAME_URL = "http://127.0.0.1/game.html";
    final MockWebServer server = new MockWebServer();
    /**
     * Thread-safe types are used because the dispatcher runs on MockWebServer's threads while the
     * test reads from the main one.
     */
    final Map<String, String> replies = new ConcurrentHashMap<>();
    final BlockingQueue<RecordedRequest> requests = new LinkedBlockingQueue<>();

    @Before
    public void startServer() throws Exception {
        replies.put("/conf", "{\"ret\":0,\"data\":{\"h5url\":\"" + GAME_URL + "\"}}");
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Unknown paths get {"ret":0}; getPath includes any query string, so "/conf?x=1"
                // would not match "/conf".
                MockResponse response = new MockResponse().setBody(replies.getOrDefault(request.getPath(), "{\"ret\":0}"));
                // The request is queued after its reply is chosen and before that reply is sent.
                requests.add(request);
                return response;
            }
        });
        server.start();
        setMeta("server_url", "http://127.0.0.1:" + server.getPort());
        // Android binds GameTimeService in the app's process; Robolectric is told its Binder.
        IBinder binder = Robolectric.buildService(GameTimeService.class).create().get().onBind(null);
        shadowOf(GameApplication.app).setComponentNameAndServiceForBindService(
                new ComponentName(GameApplication.app, GameTimeService.class), binder);
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
        // Static singletons would otherwise outlive the test; clearing them drops HttpRequest's
        // old Activity and Handler and DBOrder's old database helper.
        for (Class<?> c : new Class<?>[]{DBOrder.class, HttpRequest.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    static void setMeta(String key, Object value) {
        // Writes into Robolectric's package info for the app, so later meta-data reads see the
        // value, always stored as text: 10 becomes "10".
        shadowOf(GameApplication.app.getPackageManager()).getInternalMutablePackageInfo("com.yp.h5game")
                .applicationInfo.metaData.putString(key, String.valueOf(value));
    }

    ActivityController<MainActivity> controller;

    MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    /** Starts the app and lets the game page load, telling the client as the WebView does. */
    MainActivity startGame() throws InterruptedException {
        MainActivity activity = start();
        WebView webView = webView(activity);
        // Waits until the conf reply has passed through OkHttp and the handler and led to a
        // loadUrl of GAME_URL.
        waitFor(() -> GAME_URL.equals(shadowOf(webView).getLastLoadedUrl()));
        shadowOf(webView).getWebViewClient().onPageStarted(webView, GAME_URL, null);
        return activity;
    }

    static WebView webView(MainActivity activity) {
        LinearLayout layout = activity.findViewById(ResourceUtil.getId(activity, "webviewLayout"));
        // Takes the first child of webviewLayout to be the WebView.
        return (WebView) layout.getChildAt(0);
    }

    /** Calls a method of the page's bridge YpOsUtil, as the game page's JavaScript does. */
    static Object bridge(MainActivity activity, String name, Object... args) throws Exception {
        Object bridge = shadowOf(webView(activity)).getJavascriptInterface("YpOsUtil");
        // The first public method with that name is used, so overloads are not told apart by
        // argument types.
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(name)) {
                m.setAccessible(true);
                return m.invoke(bridge, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    RecordedRequest take(String path) throws InterruptedException {
        RecordedRequest request;
        do {
            request = requests.poll(5, TimeUnit.SECONDS);
            // Fails when no request arrives within 5 seconds; requests to other paths before the
            // wanted one are taken off the queue and dropped.
            assertTrue("no request to " + path, request != null);
        } while (!request.getPath().equals(path));
        return request;
    }

    static void idleMinute() {
        // Advances the looper clock by 60 seconds, one REPORT_PERIOD, so a started play-time timer
        // fires once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
    }

    /** Runs the main looper until the condition holds, waiting for OkHttp's threads. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Tries at most 250 rounds of 20 ms, about 5 seconds, before the final assert fails.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    static List<String> jrtt() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("JrttSdk")) {
            // Keeps only INFO entries under the JrttSdk tag, in the order they were logged.
            if (item.type == Log.INFO) {
                messages.add(item.msg);
            }
        }
        return messages;
    }
}
