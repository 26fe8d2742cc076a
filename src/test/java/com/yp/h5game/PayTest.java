/*
 * Tests the pay-order path. The page's ypReportPay call stores an order in DBOrder, and the app
 * polls /order/check until the server answers paid or refused, or the order is too old. A paid
 * order is logged to JRTT as a purchase. A last test covers WeChat pay links, which open
 * PayWebViewActivity only when WeChat is installed.
 */
package com.yp.h5game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.yp.h5game.order.DBOrder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

public class PayTest extends AppTestBase {
    /**
     * The line JrttSdk.onPurchase logs for the p1 order; 6f prints as 6.0.
     */
    private static final String PURCHASE = "purchase type=gift name=钻石 id=p1 payType=wx money=6.0";

    /**
     * Reports an order for user u1, product p1, pay type wx; only the order id and the amount vary
     * between tests.
     */
    private static void reportPay(MainActivity activity, String orderid, float money) throws Exception {
        bridge(activity, "ypReportPay", "u1", orderid, "钻石", "p1", "wx", money);
    }

    @Test
    public void onlyPaysAtOrAboveTheLimitAreStored() throws Exception {
        MainActivity activity = startGame();
        // 5.9 stores nothing while 6 is stored, so the limit is 6 and includes 6 itself.
        reportPay(activity, "o1", 5.9f);
        assertNull(DBOrder.getInstance().getStartOrders());
        reportPay(activity, "o2", 6f);
        assertEquals("o2", DBOrder.getInstance().getStartOrders().getOrderid());
    }

    @Test
    public void paidOrderIsReportedAndLeavesTheStartState() throws Exception {
        // ret 0 is the paid answer.
        replies.put("/order/check", "{\"ret\":0,\"data\":{\"game_order_id\":\"o1\"}}");
        MainActivity activity = startGame();
        reportPay(activity, "o1", 6f);
        idleMinute();
        // The check request names the order as game_order_id.
        assertTrue(take("/order/check").getBody().readUtf8().contains("game_order_id=o1"));
        // After a paid answer the order leaves the start state and only then is the purchase
        // logged.
        waitFor(() -> DBOrder.getInstance().getStartOrders() == null);
        assertTrue(jrtt().contains(PURCHASE));
    }

    @Test
    public void unpaidOrderIsAskedAgainAndRefusedOneFails() throws Exception {
        // ret 1 is not yet paid, so the order stays and is checked again.
        replies.put("/order/check", "{\"ret\":1,\"data\":{\"game_order_id\":\"o1\"}}");
        MainActivity activity = startGame();
        reportPay(activity, "o1", 6f);
        idleMinute();
        take("/order/check");
        // ret 2 with a msg is a refusal. The loop idles one minute per try until the order leaves
        // the start state, and no purchase is logged.
        replies.put("/order/check", "{\"ret\":2,\"msg\":\"签名错误\",\"data\":{\"game_order_id\":\"o1\"}}");
        waitFor(() -> {
            idleMinute();
            return DBOrder.getInstance().getStartOrders() == null;
        });
        // A second check request must have been sent after the first answer.
        take("/order/check");
        assertFalse(jrtt().contains(PURCHASE));
    }

    @Test
    public void closedScreenChecksNoMore() throws Exception {
        MainActivity activity = startGame();
        reportPay(activity, "o1", 6f);
        // Destroying right after the order must stop polling: a minute later no check has been
        // sent.
        controller.pause().stop().destroy();
        idleMinute();
        Thread.sleep(300);
        assertTrue(requests.stream().noneMatch(r -> r.getPath().equals("/order/check")));
    }

    @Test
    public void orderOlderThanTwoHoursFailsWithoutAsking() throws Exception {
        // Inserts an order directly, then moves its createtime back 7201, one past 2 × 3600, so it
        // reads as older than two hours when createtime is in seconds.
        DBOrder.OrderRecord record = new DBOrder.OrderRecord();
        record.setOrderid("o1");
        DBOrder.getInstance().insertOrder(record);
        DBOrder.getInstance().getWritableDatabase().execSQL("UPDATE pay_order SET createtime = createtime - 7201");
        // Starting alone drops that order without asking the server.
        start();
        assertNull(DBOrder.getInstance().getStartOrders());
        Thread.sleep(300);
        assertTrue(requests.stream().noneMatch(r -> r.getPath().equals("/order/check")));
    }

    @Test
    public void weChatPayLinkOpensPayPageOnlyWithWeChat() throws Exception {
        MainActivity activity = start();
        WebView webView = webView(activity);
        // Clears earlier starts so that only a start caused by the link can be seen.
        shadowOf(activity).clearNextStartedActivities();
        String url = "https://wx.tenpay.com/cgi-bin/mmpayweb-bin/checkmweb?prepay_id=1";
        // Without WeChat the link is consumed, an alert is shown and nothing is started.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url));
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Once a package named com.tencent.mm is installed, the same link starts an activity.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(activity.getPackageManager()).installPackage(weChat);
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The content view's first child is a layout whose second child is the pay WebView.
        PayWebViewActivity pay = Robolectric.buildActivity(PayWebViewActivity.class, intent).setup().get();
        ViewGroup layout = (ViewGroup) ((ViewGroup) pay.findViewById(android.R.id.content)).getChildAt(0);
        ShadowWebView payView = shadowOf((WebView) layout.getChildAt(1));
        assertEquals(url, payView.getLastLoadedUrl());
        assertEquals("http://gw.game.example", payView.getLastAdditionalHttpHeaders().get("Referer"));
        assertTrue(payView.getWebViewClient().shouldOverrideUrlLoading(null, "weixin://wap/pay?prepayid=1"));
        assertEquals("weixin://wap/pay?prepayid=1", shadowOf(pay).getNextStartedActivity().getDataString());
    }
}
