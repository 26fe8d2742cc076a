/*
 * Tests what reaches JRTT and what the bridge answers. Register and enter-game reports fall
 * between resume and pause, and the role is saved in SharePrefUtil. The phone-state permission
 * answer shows a toast and starts the SDK, and device and app values come back through the bridge.
 * A page of another origin gets no keys or ids and stores no order, and with use_jrtt off nothing
 * is reported at all.
 */
package com.yp.h5game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.webkit.WebView;

import com.yp.h5game.order.DBOrder;

import com.yp.h5game.utils.SharePrefUtil;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ReportTest extends AppTestBase {
    private static final String[] PHONE_STATE = {Manifest.permission.READ_PHONE_STATE};
    /**
     * The line JrttSdk.start logs with the app id and channel taken from the manifest.
     */
    private static final String START = "start appId=10001 channel=1000100000";

    @Test
    public void registerAndEnterGameAreReportedAndRoleIsStored() throws Exception {
        MainActivity activity = start();
        bridge(activity, "logJrttRegister", "acc1");
        bridge(activity, "logEnterGame", "u1", "r1", "勇者", 3, "s1", "一区");
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause();
        // resume is logged at start and pause only after controller.pause, with the two bridge
        // reports between them in call order.
        assertEquals(Arrays.asList("resume", "register accountId=acc1",
                "enterServer userId=u1 roleId=r1 roleName=勇者 level=3 serverId=s1", "pause"), jrtt());
        // The entered role's id, name and level are saved under roleid, rolename and level.
        assertEquals("r1", SharePrefUtil.getString("roleid", ""));
        assertEquals("勇者", SharePrefUtil.getString("rolename", ""));
        assertEquals(3, SharePrefUtil.getInt("level", 0));
    }

    @Test
    public void permissionAnswerToastsAndStartsAdSdk() {
        MainActivity activity = start();
        // Start asks for READ_PHONE_STATE alone, and the SDK does not start before an answer.
        assertEquals(Arrays.asList(PHONE_STATE),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        assertTrue(!jrtt().contains(START));
        // A denial toasts the failure and still starts the SDK.
        activity.onRequestPermissionsResult(17, PHONE_STATE, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("授权失败", ShadowToast.getTextOfLatestToast());
        assertTrue(jrtt().contains(START));
        activity.onRequestPermissionsResult(17, PHONE_STATE, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("授权成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bridgeAnswersTheDeviceAndAppValues() throws Exception {
        // msa.oaid is set only while onCreate runs; getOsMsaoaid still answers oaid-1 later, so
        // the application keeps the value it received.
        System.setProperty("msa.oaid", "oaid-1");
        try {
            GameApplication.app.onCreate();
        } finally {
            System.clearProperty("msa.oaid");
        }
        MainActivity activity = startGame();
        List<Object> values = Arrays.asList(bridge(activity, "getOsAppid"), bridge(activity, "getOsAppKey"),
                bridge(activity, "getOsSaleId"), bridge(activity, "getOsMsaoaid"), bridge(activity, "getOsDeviceId"),
                bridge(activity, "getOsAppversionCode"), bridge(activity, "getOsAppversionName"),
                bridge(activity, "getOsPackageName"), bridge(activity, "getOsSystemVersion"));
        // The device id comes back empty, and the version code and name come back as strings.
        assertEquals(Arrays.asList("10001", "example_app_key", "1000100000", "oaid-1", "", "1", "1.0",
                "com.yp.h5game", Build.VERSION.RELEASE), values);
    }

    @Test
    public void pageOfAnotherOriginGetsNoKeyIdsOrOrders() throws Exception {
        MainActivity activity = startGame();
        WebView webView = webView(activity);
        String other = "http://other.example/page";
        // The client consumes the other origin's URL and loads it into the same view itself.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, other));
        assertEquals(other, shadowOf(webView).getLastLoadedUrl());
        // Once that page starts, the app id is still answered but the key, unique id, device id
        // and OAID are null.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, other, null);
        assertEquals(Arrays.asList("10001", null, null, null, null), Arrays.asList(bridge(activity, "getOsAppid"),
                bridge(activity, "getOsAppKey"), bridge(activity, "getOsUniqueId"), bridge(activity, "getOsDeviceId"),
                bridge(activity, "getOsMsaoaid")));
        // A pay report from that page stores no order.
        bridge(activity, "ypReportPay", "u1", "o1", "钻石", "p1", "wx", 6f);
        assertNull(DBOrder.getInstance().getStartOrders());
    }

    @Test
    public void nothingIsReportedWithJrttOff() throws Exception {
        // onCreate runs again so the application reads use_jrtt as false.
        setMeta("use_jrtt", false);
        GameApplication.app.onCreate();
        MainActivity activity = startGame();
        activity.onRequestPermissionsResult(17, PHONE_STATE, new int[]{PackageManager.PERMISSION_GRANTED});
        bridge(activity, "logJrttRegister", "acc1");
        bridge(activity, "logEnterGame", "u1", "r1", "勇者", 3, "s1", "一区");
        bridge(activity, "ypReportPay", "u1", "o1", "钻石", "p1", "wx", 6f);
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause();
        // A direct reportToJrtt call logs nothing either.
        MainActivity.reportToJrtt("o1");
        assertEquals(Arrays.asList(), jrtt());
    }
}
