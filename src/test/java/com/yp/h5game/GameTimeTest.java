/*
 * Tests play-time reporting, which starts once the page reports entering the game. The role's
 * seconds go to /role/time, and a reply with a level above the entered one becomes one JRTT
 * level-up. Reporting also follows the activity's pause, resume and service binding. Each test
 * drives MainActivity through the JS bridge, moves time on with idleMinute, and reads the recorded
 * requests and JRTT lines.
 */
package com.yp.h5game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ServiceConnection;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class GameTimeTest extends AppTestBase {
    /**
     * This is the exact line JrttSdk.onLevelUp(4) logs, so counting it counts level-up reports.
     */
    private static final String LEVEL_UP = "levelUp level=4";

    /**
     * Enters role r1 at level 3 on server s1 and drains the main looper so posted work runs.
     * putIfAbsent keeps a reply set earlier by a test; otherwise the reply answers level 3, the
     * entered level, so no level-up follows.
     */
    private MainActivity enterGame() throws Exception {
        replies.putIfAbsent("/role/time", "{\"ret\":0,\"data\":{\"level\":3}}");
        MainActivity activity = start();
        bridge(activity, "logEnterGame", "u1", "r1", "勇者", 3, "s1", "一区");
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void playTimeReplyWithHigherLevelIsReportedOnce() throws Exception {
        // Level 4 is above the entered level 3.
        replies.put("/role/time", "{\"ret\":0,\"data\":{\"level\":4}}");
        enterGame();
        idleMinute();
        String body = take("/role/time").getBody().readUtf8();
        // One idle minute gives one report that carries 60 seconds.
        assertTrue(body, body.contains("roleid=r1") && body.contains("serverid=s1") && body.contains("seconds=60"));
        waitFor(() -> jrtt().contains(LEVEL_UP));
        // A second report gets the same level-4 reply; the count below must stay 1, so a level
        // already reported is not sent again.
        idleMinute();
        take("/role/time");
        // The sleep and idle give late reply handling time to finish before counting.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, Collections.frequency(jrtt(), LEVEL_UP));
    }

    @Test
    public void closingBeforeTheServiceConnectsUnbindsIt() throws Exception {
        MainActivity activity = start();
        bridge(activity, "logEnterGame", "u1", "r1", "勇者", 3, "s1", "一区");
        // Runs main-looper tasks one at a time, at most 10, and stops as soon as a bind shows up,
        // so the connection callback has not yet been delivered.
        for (int i = 0; i < 10 && shadowOf(GameApplication.app).getBoundServiceConnections().isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        List<ServiceConnection> bound = new ArrayList<>(shadowOf(GameApplication.app).getBoundServiceConnections());
        assertEquals(1, bound.size());
        // Destroying now must unbind that same connection, even though it never connected.
        controller.pause().stop().destroy();
        assertEquals(bound, shadowOf(GameApplication.app).getUnboundServiceConnections());
    }

    @Test
    public void pauseStopsTheReportsAndResumeStartsThem() throws Exception {
        enterGame();
        // Two paused minutes without a /role/time request show the timer stopped; the sleep lets a
        // late request arrive first.
        controller.pause();
        idleMinute();
        idleMinute();
        Thread.sleep(300);
        assertTrue(requests.stream().noneMatch(r -> r.getPath().equals("/role/time")));
        // After resume, one minute must again produce a report.
        controller.resume();
        idleMinute();
        take("/role/time");
    }
}
