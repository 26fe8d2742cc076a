/*
 * Tests start-up against the config server. The /conf request is signed with
 * CommonRequestInfo.createSign and carries the sale id. Its reply's page is loaded and /start
 * follows, a refusal's msg is toasted, and the last test checks the sign rule itself.
 */
package com.yp.h5game;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import okhttp3.HttpUrl;

public class StartTest extends AppTestBase {

    @Test
    public void signedConfigReplyLoadsGamePageAndStartIsLogged() throws Exception {
        MainActivity activity = start();
        // Putting the form body after a dummy URL lets HttpUrl split it into decoded parameters.
        HttpUrl body = HttpUrl.get("http://x/?" + take("/conf").getBody().readUtf8());
        Map<String, Object> param = new HashMap<>();
        for (String name : body.queryParameterNames()) {
            param.put(name, body.queryParameter(name));
        }
        // The sign is removed first, since it is computed over the other parameters only.
        String sign = (String) param.remove("sign");
        assertEquals(CommonRequestInfo.createSign(param, activity), sign);
        assertEquals("1000100000", param.get("sale_id"));
        waitFor(() -> GAME_URL.equals(shadowOf(webView(activity)).getLastLoadedUrl()));
        take("/start");
    }

    @Test
    public void refusedConfigShowsServerMessage() throws Exception {
        replies.put("/conf", "{\"ret\":2,\"msg\":\"签名错误\"}");
        start();
        waitFor(() -> "签名错误".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void signSortsNamesAndAppendsAppKey() {
        Map<String, Object> param = new HashMap<>();
        // An Integer value is written with its plain text, here 2.
        param.put("b", 2);
        param.put("a", "x");
        // md5("a=x&b=2example_app_key")
        assertEquals("44c9fe43c35b40fd49a7edd2ab8647af", CommonRequestInfo.createSign(param, GameApplication.app));
    }
}
