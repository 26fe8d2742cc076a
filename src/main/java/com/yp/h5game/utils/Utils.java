/*
 * Validates login and identity form input, masks phone numbers, reads the app name, icon and Wi-Fi
 * state, and works out a ten-digit dealId used for tags. readDealId tries its sources in order:
 * the HumeSDK channel, the first ten characters of the installed APK's zip comment, and the
 * "sdk_tag" manifest meta-data, with the app id plus "00000" as a fallback. getTag1 and getTag3
 * both rest on that value, while isFirstStart keeps a one-shot flag in SharePrefUtil. Each check
 * method shows a toast for the first rule that fails and returns false.
 */
package com.yp.h5game.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.bytedance.hume.readapk.HumeSDK;

import java.io.Closeable;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipFile;

public class Utils {

    /**
     * Keeps the characters at indexes 0–2 and from 8 on, and replaces indexes 3–7 with "x", so
     * "13812345678" becomes "138xxxxx678"; strings of three or fewer characters come back
     * unchanged.
     */
    public static String makePhoneNum(String phoneNum) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < phoneNum.length(); i++) {
            if (i <= 2 || i >= 8) {
                stringBuilder.append(phoneNum.charAt(i));
            } else {
                stringBuilder.append("x");
            }
        }
        return stringBuilder.toString();
    }

    /**
     * A null resource is skipped, and an IOException from close is logged rather than thrown.
     */
    public static void closeCloseable(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            LogUtil.e(e);
        }
    }

    /**
     * Rules are checked in order (non-empty, exactly 11 characters, leading "1"), and only the
     * first failure is shown; characters after the first are not checked to be digits.
     */
    public static boolean checkPhone(Context context, String number) {
        if (TextUtils.isEmpty(number)) {
            ToastUtil.show(context, "请输入手机号码");
            return false;
        }
        if (number.length() != 11) {
            ToastUtil.show(context, "请输入11位的手机号");
            return false;
        }
        if (!number.startsWith("1")) {
            ToastUtil.show(context, "手机号码不符合规则");
            return false;
        }
        return true;
    }

    /**
     * Only emptiness is checked, so any non-empty string passes.
     */
    public static boolean checkVerifyCode(Context activity, String verifyCode) {
        if (TextUtils.isEmpty(verifyCode)) {
            ToastUtil.show(activity, "请输入验证码");
            return false;
        }
        return true;
    }

    public static boolean checkAccount(Context activity, String account) {
        if (TextUtils.isEmpty(account)) {
            ToastUtil.show(activity, "请输入账号或手机号");
            return false;
        }
        return true;
    }

    /**
     * Accepts lengths from 6 to 32 inclusive; the content itself is not checked.
     */
    public static boolean checkPassword(Context activity, String passwd) {
        if (TextUtils.isEmpty(passwd)) {
            ToastUtil.show(activity, "请输入密码");
            return false;
        }
        if (passwd.length() < 6 || passwd.length() > 32) {
            ToastUtil.show(activity, "请输入6~32位密码");
            return false;
        }
        return true;
    }


    /**
     * Accepts any content of 17 or 18 characters; the length is logged before the emptiness check
     * runs.
     */
    public static boolean checkIdCardNum(Context activity, String idCardNum) {

        LogUtil.dwithLine("text length = " + idCardNum.length());
        if (TextUtils.isEmpty(idCardNum)) {
            ToastUtil.show(activity, "请输入正确的身份证号码");
            return false;
        }
        if (idCardNum.length() < 17 || idCardNum.length() > 18) {
            ToastUtil.show(activity, "请输入正确的身份证号码");
            return false;
        }
        return true;
    }

    /*判断是否是真实姓名*/
    public static boolean checkRealName(Context activity, String realName) {
        if (TextUtils.isEmpty(realName)) {
            ToastUtil.show(activity, "请输入真实姓名");
            return false;
        }
        // Names of 2 to 5 characters pass, counted in UTF-16 units.
        if (realName.length() < 2 || realName.length() > 5) {
            ToastUtil.show(activity, "输入的姓名格式不对");
            return false;
        }

        return true;
    }

    /**
     * 获取应用程序名称
     */
    public synchronized static String getAppName(Context context) {
        // Resolves the label through its resource id, so any failure, including a label with no
        // resource id, is printed and yields an empty string.
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            int labelRes = packageInfo.applicationInfo.labelRes;
            return context.getResources().getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获取app Logo
     *
     * @return Drawable
     */
    public synchronized static Drawable getAppLogo(Context context) {
        ApplicationInfo appInfo = null;
        PackageManager packageManager = null;
        try {
            // Uses the application context's PackageManager to load the icon registered for this
            // package.
            packageManager = context.getApplicationContext().getPackageManager();
            appInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            appInfo = null;
        }
        return packageManager.getApplicationIcon(appInfo);
    }


    /**
     * True only when an active network exists, is connected and is of Wi-Fi type; mobile data or
     * no network gives false.
     */
    public static boolean isWifiAvailable(Context context) {
        boolean isAvailable = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null && activeNetInfo.isConnected()) {
            if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                isAvailable = true;
            }
        }


        return isAvailable;
    }

    /**
     * Returns 1 on the very first call and stores 0, so every later call returns 0 because the
     * flag persists in SharePrefUtil.
     */
    public static int isFirstStart() {
        int isFirst = SharePrefUtil.getInt("key_is_firststart", 1);
        if (isFirst == 1) {//data=1 为首次启动；data=0 非首次启动
            SharePrefUtil.putInt("key_is_firststart", 0);
        }
        return isFirst;
    }

    /**
     * 获取tag1
     */
    public static String getTag1(Context context) {
        return readDealId(context);
    }


    /**
     * 获取tag2
     */
    public static String getTag2(Context context) {
        return ConfigUtil.getAppId(context);
    }

    /**
     * 获取tag3(取dealId下标5、6的两位)
     */
    public static int getTag3(Context context) {
        int tags3 = 0;
        String dealId = readDealId(context);
        // Any dealId that is not exactly ten characters long gives 0.
        if (dealId.length() != 10) {
            tags3 = 0;
        } else {
            // Indexes 5 and 6, e.g. "1234567890" gives "67", i.e. 67; non-digits give 0.
            try {
                tags3 = Integer.parseInt(dealId.substring(5, 7));
            } catch (NumberFormatException e) {
                tags3 = 0;
            }
        }
        return tags3;
    }

    /**
     * 获取tag4
     */
    public static String getTag4(Context context) {
        return "";
    }

    /**
     * 获取dealId
     */
    public static String readDealId(Context context) {
        String read = "";
        ZipFile zipFile = null;
        ApplicationInfo appinfo = context.getApplicationInfo();
        String sourceDir = appinfo.sourceDir;
        //读取jrtt
        try {
            // The HumeSDK channel wins only if it is exactly ten digits; otherwise read is reset
            // so a rejected value cannot reach the later checks.
            read = readDealIdFromJrtt(context);
            if (read.length() == 10 && isNumeric(read)) {
                return read;
            }
            read = "";
            // The installed APK is opened as a zip archive so its archive comment can be read.
            zipFile = new ZipFile(sourceDir);
            //读取zip包
            String comment = zipFile.getComment();

            if (comment != null) {
                // A comment shorter than ten characters gives "", and a ten-character prefix
                // containing any non-digit is cleared.
                read = comment.length() >= 10 ? comment.substring(0, 10) : "";
                if (!isNumeric(read)) {
                    read = "";
                }
                LogUtil.e("read = " + read);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs whether or not reading failed, so the zip is closed on every path where it was
            // opened.
            try {
                if (zipFile != null) {
                    zipFile.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Reached when neither the channel nor the zip comment gave a usable value, including
        // after an IOException.
        if (TextUtils.isEmpty(read)) {
            //读取meta
            read = getMetaData(context, "sdk_tag");
            if (!TextUtils.isEmpty(read)) {
                // Drops the first three characters of the meta value; for example, "xyz0123456789"
                // gives "0123456789".
                read = read.substring(3);
                LogUtil.e("read meta = " + read);
            }

            if (TextUtils.isEmpty(read)) {
                //读取appid
                read = ConfigUtil.getAppId(context) + "00000";
            }
        }

        return read;
    }


    public static String readDealIdFromJrtt(Context context) {
        // Returns whatever HumeSDK reports as the channel, logging it first.
        String read = HumeSDK.getChannel(context);
        LogUtil.e("read jrtt dealid:" + read);
        return read;
    }

    /*获取meta信息*/
    public static String getMetaData(Context context, String key) {
        ApplicationInfo ai = null;
        try {
            // GET_META_DATA is needed for metaData to be filled in; a missing package leaves ai
            // null, so the method returns "".
            ai = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
        }
        if (ai != null && ai.metaData != null && ai.metaData.get(key) != null) {
            // Non-string meta values, such as numbers, are turned into text through
            // String.valueOf.
            return String.valueOf(ai.metaData.get(key));
        }
        return "";
    }

    /**
     * 判断是不是字符串数字串
     */
    public static boolean isNumeric(String str) {
        // The pattern is compiled on each call, and because "*" allows zero digits, an empty
        // string counts as numeric.
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        if (!isNum.matches()) {
            return false;
        }
        return true;
    }
}
