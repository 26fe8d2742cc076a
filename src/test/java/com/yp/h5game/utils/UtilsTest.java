/*
 * Tests the Utils helpers: input checks that toast the first rule that fails, phone masking, where
 * the deal id comes from, the first-start flag and manifest reads. Runs under Robolectric with
 * GameApplication as the context. One test points the app's sourceDir at a temporary zip to give
 * the APK an archive comment.
 */
package com.yp.h5game.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.yp.h5game.GameApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    /**
     * The application instance, whose package and application info some tests change.
     */
    private final Context context = GameApplication.app;

    /**
     * A check must return false and leave the given toast as the latest.
     */
    private static void refused(boolean result, String toast) {
        assertFalse(result);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void inputChecksToastTheFirstFailingRule() {
        refused(Utils.checkPhone(context, ""), "请输入手机号码");
        // Ten digits fail on length, and 11 digits starting with 2 fail the pattern; 11 digits
        // starting with 1 pass.
        refused(Utils.checkPhone(context, "1381234567"), "请输入11位的手机号");
        refused(Utils.checkPhone(context, "23812345678"), "手机号码不符合规则");
        assertTrue(Utils.checkPhone(context, "13812345678"));
        refused(Utils.checkVerifyCode(context, ""), "请输入验证码");
        assertTrue(Utils.checkVerifyCode(context, "1234"));
        refused(Utils.checkAccount(context, ""), "请输入账号或手机号");
        assertTrue(Utils.checkAccount(context, "player"));
        refused(Utils.checkPassword(context, ""), "请输入密码");
        // Both length bounds are inclusive: 5 and 33 characters fail, while 6 and 32 pass.
        refused(Utils.checkPassword(context, "12345"), "请输入6~32位密码");
        refused(Utils.checkPassword(context, "123456789012345678901234567890123"), "请输入6~32位密码");
        assertTrue(Utils.checkPassword(context, "123456"));
        assertTrue(Utils.checkPassword(context, "12345678901234567890123456789012"));
        refused(Utils.checkIdCardNum(context, ""), "请输入正确的身份证号码");
        // 16 and 19 characters fail, while 17 digits and 18 characters ending in X pass.
        refused(Utils.checkIdCardNum(context, "1234567890123456"), "请输入正确的身份证号码");
        refused(Utils.checkIdCardNum(context, "1234567890123456789"), "请输入正确的身份证号码");
        assertTrue(Utils.checkIdCardNum(context, "12345678901234567"));
        assertTrue(Utils.checkIdCardNum(context, "12345678901234567X"));
        refused(Utils.checkRealName(context, ""), "请输入真实姓名");
        // One character and six characters fail, while two and five pass.
        refused(Utils.checkRealName(context, "张"), "输入的姓名格式不对");
        refused(Utils.checkRealName(context, "欧阳娜娜娜娜"), "输入的姓名格式不对");
        assertTrue(Utils.checkRealName(context, "张三"));
        assertTrue(Utils.checkRealName(context, "欧阳娜娜娜"));
    }

    @Test
    public void phoneNumberIsMaskedFromIndexThreeToSeven() {
        // Indexes 3 to 7 become x, so a 5-character number masks only indexes 3 and 4.
        assertEquals("138xxxxx678", Utils.makePhoneNum("13812345678"));
        assertEquals("123xx", Utils.makePhoneNum("12345"));
    }

    /**
     * Writes a zip with one entry and the given archive comment, then makes it the app's sourceDir
     * so readDealId reads that comment.
     */
    private void apkWithComment(String comment) throws Exception {
        File apk = File.createTempFile("game", ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.setComment(comment);
        }
        context.getApplicationInfo().sourceDir = apk.getPath();
    }

    @Test
    public void dealIdComesFromChannelThenApkCommentThenMetaThenAppId() throws Exception {
        // With the manifest alone, getTag1 gives 1000100000 and getTag3 gives 0.
        assertEquals("1000100000", Utils.getTag1(context));
        assertEquals(0, Utils.getTag3(context));
        // An sdk_tag of tag9876543210 makes the deal id the text after tag, and getTag3 becomes
        // 43.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo("com.yp.h5game")
                .applicationInfo.metaData.putString("sdk_tag", "tag9876543210");
        assertEquals("9876543210", Utils.readDealId(context));
        assertEquals(43, Utils.getTag3(context));
        try {
            // A 3-character channel and a 5-character comment are both passed over. A longer
            // comment gives its first 10 characters, and a 10-digit channel beats the comment.
            System.setProperty("hume.channel", "123");
            assertEquals("9876543210", Utils.readDealId(context));
            apkWithComment("55555");
            assertEquals("9876543210", Utils.readDealId(context));
            apkWithComment("5555512345extra");
            assertEquals("5555512345", Utils.readDealId(context));
            System.setProperty("hume.channel", "1234567890");
            assertEquals("1234567890", Utils.readDealId(context));
            assertEquals(67, Utils.getTag3(context));
        } finally {
            System.clearProperty("hume.channel");
        }
    }

    @Test
    public void onlyTheFirstStartSeesOne() {
        // Only the first call gives 1, so that call stores a mark that later calls see.
        assertEquals(1, Utils.isFirstStart());
        assertEquals(0, Utils.isFirstStart());
    }

    @Test
    public void appNameAndMetaDataComeFromTheManifest() {
        assertEquals("H5游戏", Utils.getAppName(context));
        assertEquals("10001", Utils.getMetaData(context, "app_id"));
        assertEquals("true", Utils.getMetaData(context, "use_jrtt"));
        // A missing key gives an empty string, not null.
        assertEquals("", Utils.getMetaData(context, "missing"));
    }
}
