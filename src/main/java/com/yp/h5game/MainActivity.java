/*
 * Hosts an HTML5 game in a full-screen WebView and bridges it to native services. At start it
 * requests the phone-state permission, which initialises MutilSdk, and fetches a remote config
 * whose h5url becomes the first page. Page JavaScript calls the "YpOsUtil" bridge on a non-main
 * thread, and the bridge posts Messages to mHandler so that reports, storage writes and service
 * binding run on the main thread. Pay reports go into DBOrder and are checked with the server by
 * checkOrder, which reschedules itself through the same handler. A bound GameTimeService timer
 * runs only while a role is in game and the activity is resumed.
 */
package com.yp.h5game;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONObject;
import com.yp.h5game.order.DBOrder;
import com.yp.h5game.utils.ConfigUtil;
import com.yp.h5game.utils.DeviceUtil;
import com.yp.h5game.utils.LogUtil;
import com.yp.h5game.utils.ResourceUtil;
import com.yp.h5game.utils.SharePrefUtil;
import com.yp.h5game.utils.ToastUtil;
import com.yp.h5game.utils.Utils;
import com.yp.mutil.MutilSdk;
import com.yp.mutilbase.PayReportInfo;
import com.yp.mutilbase.RoleReportInfo;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Owns the WebView, the handler that every asynchronous result funnels into, and the binding to
 * GameTimeService, so all of them share this activity's lifecycle.
 */
public class MainActivity extends Activity implements View.OnClickListener {
    /**
     * Message codes that mHandler dispatches on; the two REQUEST codes come from HttpRequest,
     * which receives this handler in onCreate, and the others come from the JS bridge or
     * delayCheck.
     */
    public static int  HANDLER_MESSAGE_CODE_REQUEST_FAIL =0x1001;
    public static int  HANDLER_MESSAGE_CODE_REQUEST_SUCCESS=0x1002;
    public static int  HANDLER_MESSAGE_CODE_WEB_JRTT_REGISTER=0x1003;
    public static int  HANDLER_MESSAGE_CODE_WEB_ENTER_GAME=0x1004;
    public static int  HANDLER_MESSAGE_CODE_WEB_CHECK_PAY =0x1005;
    public static int  HANDLER_MESSAGE_CODE_LEVEL_UP=0x1006;
    private LinearLayout mNetWorkLayout, webviewLayout;
    private static final String TAG =MainActivity.class.getSimpleName();
    private TextView mTextView, closeTextView;
    private String mTitle, mUrl;
    /**
     * Written in onPageStarted on the main thread and read by isGamePage on the JS bridge thread,
     * so it is volatile and isGamePage copies it into a local before testing it.
     */
    private volatile String mPageUrl;
    private WebView mWebView;
    Loginfo mLoginfo;

    /**
     * The whole parsed config response, kept static; isGamePage reads its data.h5url to decide
     * which host may receive the protected values.
     */
    public static JSONObject ConfigContent;
    private ImageView refreshImageView;
    /**
     * Appended to getFilesDir(), so WebView database and app-cache paths become
     * "<filesDir>/webcache".
     */
    private static final String APP_CACHE_DIRNAME = "/webcache"; // 网页缓存目录
    /**
     * Null until onServiceConnected runs and null again after onServiceDisconnected; every start
     * and stop call checks for null first, so the calls are no-ops while unbound.
     */
    private GameTimeService.IGameTimeService gameTimeService;
    private GameTimeServiceConnection mGameTimeServiceConnection;
    /**
     * Created on the main thread, so handleMessage always runs there even when the message was
     * sent from the JS bridge thread or from an OkHttp callback.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Object v = msg.obj;
            if(msg.what==HANDLER_MESSAGE_CODE_REQUEST_FAIL){

            }else if(msg.what==HANDLER_MESSAGE_CODE_REQUEST_SUCCESS){
                // msg.obj carries the raw response text; a response with ret 0 leads to loading
                // data.h5url, and any other ret shows its msg field as a toast.
                JSONObject resp = JSONObject.parseObject(""+v);
                ConfigContent=resp;
                int ret = resp.getInteger("ret");
                if (ret==0){
                    JSONObject data =resp.getJSONObject("data");
                    String url =data.getString("h5url");
                    mWebView.loadUrl(url);

                }else{
                    ToastUtil.show(MainActivity.this,""+resp.get("msg"));
                }
            }else if(msg.what==HANDLER_MESSAGE_CODE_WEB_JRTT_REGISTER){
                // The bridge passes the JS string through unchanged as the register report.
                LogUtil.d("今日头条register :"+v);
                MutilSdk.get().registerReport(""+v);
            }else if(msg.what==HANDLER_MESSAGE_CODE_WEB_ENTER_GAME){
                // The bridge fills Loginfo from the JS arguments; the values are saved to shared
                // preferences before the time service is bound and the role is reported.
                Loginfo t = (Loginfo) v;
                LogUtil.d("进入游戏 :"+t.toString());
                SharePrefUtil.putString("uid",t.getUid());
                SharePrefUtil.putInt("level",t.getRoleLevel());
                SharePrefUtil.putString("roleid",t.roleId);
                SharePrefUtil.putString("rolename",t.getRoleName());
                SharePrefUtil.putString("serverid",t.getServerId());
                // createTimeService binds only when no service is connected yet. startTimeService
                // does nothing until onServiceConnected sets gameTimeService, and that callback
                // starts the timer itself, so the first start is not lost.
                createTimeService(MainActivity.this);
                startTimeService();
                RoleReportInfo info=new RoleReportInfo();
                info.setUserId(t.getUid());
                info.setRoleLevel(t.getRoleLevel());
                info.setRoleId(t.roleId);
                info.setRoleName(t.getRoleName());
                info.setServerId(t.getServerId());
                MutilSdk.get().enterServer(info);
            }else if(msg.what==HANDLER_MESSAGE_CODE_WEB_CHECK_PAY){
               // Sent both after a pay report and by delayCheck; with isUseJrtt false, no
               // rescheduled or post-payment checks run, and only the onCreate call still checks
               // orders.
               if(ConfigUtil.isUseJrtt()){
                   checkOrder();
               }
            }else if(msg.what==HANDLER_MESSAGE_CODE_LEVEL_UP){

                // The level arrives as a string; "12" becomes 12, while an empty or null value is
                // skipped and a non-numeric value is caught and only logged.
                String levelValue = (String) v;
                if(levelValue!=null&&levelValue.length()>0) {
                    try {
                        int level = Integer.parseInt(levelValue);
                        MutilSdk.get().levelup(level);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }
    };
    /**
     * The order matters here. The HttpRequest handler is installed before findView issues
     * requestConf, so the config reply can be delivered. The stored uid and roleid are cleared on
     * every launch, and checkOrder resumes any pending order left from an earlier run.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires requestWindowFeature before setContentView, or it throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.getWindow().getDecorView()
                .setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The layout id is looked up by name through ResourceUtil rather than through generated R
        // constants.
        setContentView(ResourceUtil.getLayoutId(this,"activity_main"));
        mTitle = "h5游戏";
        HttpRequest.getInstance().setActivity(this);
        HttpRequest.getInstance().setHandler(mHandler);
        findView();
        getPermission(this);
        // An empty uid and roleid stand for "no role in game" until logEnterGame stores real ones.
        SharePrefUtil.putString("uid", "");
        SharePrefUtil.putString("roleid", "");
        MutilSdk.get().onCreateActivity(this);
        startLog();
        checkOrder();

    }

    /**
     * Restarts the play timer on return; before the service is bound this does nothing.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(ConfigUtil.isUseJrtt()) {
            MutilSdk.get().onResume(this);
        }
        startTimeService();

    }

    /**
     * Pauses the timer so time in the background is not counted.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if(ConfigUtil.isUseJrtt()) {
            MutilSdk.get().onPause(this);
        }
        stopTimeService();

    }

    /**
     * Removing all callbacks and messages drops any pending 60-second order check or bridge
     * message, so none reaches the handler after destruction.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
        destroyTimeService(this);
        MutilSdk.get().onDestroy(this);
    }

    /**
     * Builds the WebView in code and adds it to webviewLayout. If the constructor throws, the
     * method returns after a toast, so initWebView and requestConf never run and mWebView stays
     * null.
     */
    private void findView() {
        RelativeLayout relativeLayout = findViewById(ResourceUtil.getId(this,"strategy_layout"));
        TextView closeTextView = findViewById(ResourceUtil.getId(this,"back"));
        closeTextView.setOnClickListener(this);
        mTextView = findViewById(ResourceUtil.getId(this,"title"));
        mTextView.setText(mTitle);
        webviewLayout = findViewById(ResourceUtil.getId(this,"webviewLayout"));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        try {
            mWebView = new WebView(MainActivity.this);
        }catch (Exception e){
            e.printStackTrace();
            ToastUtil.show(this,"webview 初始化失败");
            return;

        }
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.getSettings().setUseWideViewPort(true);// 关键点
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebView.getSettings().setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        webviewLayout.addView(mWebView,params);
        initWebView();
        // The config reply arrives as HANDLER_MESSAGE_CODE_REQUEST_SUCCESS, and only then does the
        // game URL load.
        HttpRequest.getInstance().requestConf();
    }

    /**
     * Turns on JavaScript, DOM storage and databases, installs the page and chrome clients, and
     * exposes the bridge object under the name "YpOsUtil".
     */
    private void initWebView() {
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setDatabaseEnabled(true);
        // Both the database path and the app-cache path point at the same directory, while app
        // cache itself stays disabled.
        String cacheDirPath = this.getFilesDir().getAbsolutePath()+APP_CACHE_DIRNAME;
        Log.e(TAG, "cacheDirPath="+cacheDirPath);
        mWebView.getSettings().setDatabasePath(cacheDirPath);
        mWebView.getSettings().setAppCachePath(cacheDirPath);
        mWebView.getSettings().setAppCacheEnabled(false);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.setVisibility(View.VISIBLE);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                Log.i(TAG, "onLoadResource url="+url);
                super.onLoadResource(view, url);
            }

            // Checks run in this order: wallet pay pages, alipay schemes, QQ links, then http(s).
            // Every branch returns true, so the WebView never navigates on its own; http(s) links
            // are reloaded through loadUrl to add the referrer, and any other scheme is swallowed.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 微信支付逻辑 判断是否为微信支付url

                if(url.contains("wx.tenpay.com") && url.contains("mmpayweb-bin/checkmweb")) {
                    // Any exception is swallowed and true is still returned, so the pay URL is
                    // never loaded in this WebView.
                    try {
                        // 需要手动实现H5内部拉起微信win包功能，首先判断手机是否安装了微信客户端
                        if (isWeixinAvailable(MainActivity.this)) {
                            startPay(url, "微信支付");
                        } else {

                            new AlertDialog.Builder(MainActivity.this)
                                    .setTitle("支付中心").setMessage("该手机没有安装微信客户端，请安装微信后重新完成支付，或换用支付宝进行支付")
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).create().show();
                        }
                    } catch(Exception e) {

                    }
                    return true;
                }

                // 支付宝客户端支付逻辑 h5判断是否为支付宝支付

                if(url.startsWith("alipays://") || url.startsWith("alipay")) {
                    try {
                        startActivity(createBrowsableViewIntent(url));
                        return true;
                    } catch(Exception e) {
                        e.printStackTrace();
                        // 如果上述方式都失败，改用H5显示支付结果和回调
                        loadUrl(url);
                        return true;
                    }
                }
                // qq客户端逻辑 若手机没有安装QQ客户端则提示
                if (url.contains("wpa1.qq.com") || url.startsWith("mqqwpa://")) {
                    // An installed client gets the link through a browsable view intent; otherwise
                    // a dialog explains why nothing opened.
                    if(isQQClientAvailable(MainActivity.this)) {
                        startActivity(createBrowsableViewIntent(url));
                    } else {
                        new AlertDialog.Builder(MainActivity.this).setTitle("提示")
                                .setMessage("该手机没有安装QQ客户端").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
                    }
                    return true;
                }
                // webview正常的http请求
                if(url.startsWith("http") || url.startsWith("https")) {
                    loadUrl(url);
                    return true;
                }

                // Non-http schemes not matched above are consumed, with no navigation and no
                // external launch.
                return true;
            }

            // WebView calls this off the main thread for every resource request. Non-http(s)
            // requests are handed to the system as a view intent with request code 100, and
            // returning null lets WebView continue its default handling.
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                if (!url.startsWith("http")&&!url.startsWith("https")) {
                    try {
                        LogUtil.e(url);
                        Intent intent = createBrowsableViewIntent(url);
                        MainActivity.this.startActivityForResult(intent,100);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }
                return super.shouldInterceptRequest(view,url);
            }

            // Records the current page URL for isGamePage, so the check always follows the page
            // now loading.
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.e(TAG, "onPageStarted");
                mPageUrl = url;
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                Log.e(TAG, "onPageFinished");
            }
            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {

                Log.e(TAG, "onReceivedError"+failingUrl);
            }
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书错误时取消加载
                super.onReceivedSslError(view, handler, error);
            }
        });
        // The header title follows the page's title, except that an empty title leaves the
        // previous text in place.
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if(!title.isEmpty()) {
                    mTextView.setText(title);
                }
            }

            // Alerts become short toasts instead of blocking dialogs.
            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     final JsResult result) {
                Log.e(TAG, "onJsAlert "+message);

                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT)
                        .show();
                result.confirm();// 这里必须调用，否则页面会阻塞造成假死
                return true;
            }

            // Confirm and prompt are only logged and keep the default WebView behaviour.
            @Override
            public boolean onJsConfirm(WebView view, String url, String message,
                                       JsResult result) {
                Log.e(TAG, "onJsConfirm "+message);
                return super.onJsConfirm(view, url, message, result);
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message,
                                      String defaultValue, JsPromptResult result) {
                Log.e(TAG, "onJsPrompt "+url);
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }
        });
        // Bridge methods run on a WebView binder thread, not the main thread, which is why the
        // methods that touch UI, SDK or services post a Message instead of acting directly.
        mWebView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void screenCut() {
                mHandler.sendEmptyMessage(0);
            }
            @JavascriptInterface
            public String getOsAppid(){
                return ConfigUtil.getAppId(MainActivity.this);
            }
            // This getter and the unique id, device id and oaid getters return null to any page
            // not on the configured game host; the other getters answer every page.
            @JavascriptInterface
            public String getOsAppKey(){
                if (!isGamePage()) return null;
                return ConfigUtil.getAppKey(MainActivity.this);
            }
            @JavascriptInterface
            public String getOsSaleId(){
                return Utils.getTag1(MainActivity.this);
            }
            @JavascriptInterface
            public String getOsUniqueId(){
                if (!isGamePage()) return null;
                return DeviceUtil.getUniqueID(MainActivity.this);
            }
            @JavascriptInterface
            public String getOsDeviceId(){
                if (!isGamePage()) return null;
                return DeviceUtil.getImei(MainActivity.this);
            }
            @JavascriptInterface
            public String getOsMsaoaid(){
                if (!isGamePage()) return null;
                return GameApplication.app.getOaid();
            }
            @JavascriptInterface
            public String getOsSystemVersion(){
                return DeviceUtil.getSystemVersion();
            }
            @JavascriptInterface
            public String getOsSystemModel(){
                return DeviceUtil.getSystemModel();
            }
            // Concatenating with "" turns the numeric version code into a string for JS.
            @JavascriptInterface
            public String getOsAppversionCode(){
                return ""+ConfigUtil.getVersionCode(MainActivity.this);
            }
            @JavascriptInterface
            public String getOsAppversionName(){
                return ConfigUtil.getVersionName(MainActivity.this);
            }
            @JavascriptInterface
            public String getOsPackageName(){
                return DeviceUtil.getPackageName(MainActivity.this);
            }
            @JavascriptInterface
            public void logJrttRegister(String obj){
                Message msg = Message.obtain();
                msg.what=HANDLER_MESSAGE_CODE_WEB_JRTT_REGISTER;
                msg.obj=obj;
                mHandler.sendMessage(msg);
            }
            // serverName is accepted from JS but not stored in Loginfo.
            @JavascriptInterface
            public void logEnterGame(String uid, String roleid, String rolename, int rolelevel, String serverid, String serverName){
                Loginfo l = new Loginfo();
                l.setUid(uid);
                l.setRoleId(roleid);
                l.setRoleName(rolename);
                l.setServerId(serverid);
                l.setRoleLevel(rolelevel);
                Message msg = Message.obtain();
                msg.what=HANDLER_MESSAGE_CODE_WEB_ENTER_GAME;
                msg.obj=l;
                mHandler.sendMessage(msg);
            }
            // A report is stored only from the game host and only when money reaches the limit;
            // with a limit of 6, 6.0 is stored and 5.99 is dropped. productType is always saved as
            // "gift", and the JS productType goes into payType. A check follows after 60000 ms.
            @JavascriptInterface
            public void ypReportPay(String uid, String cpOrderid,String productName ,String productId,String productType, float money){
                if(isGamePage() && money>= ConfigUtil.getJRTTReportLimit()) {
                    //金额达到上报下限时才上报
                    DBOrder.OrderRecord record = new DBOrder.OrderRecord();
                    record.setUid(uid);
                    record.setOrderid(cpOrderid);
                    record.setProductName(productName);
                    record.setProductId(productId);
                    record.setProductType("gift");
                    record.setPayType(productType);
                    record.setMoney(money);
                    LogUtil.e("-----" + record.toString());
                    DBOrder.getInstance().insertOrder(record);
                    Message msg = Message.obtain();
                    msg.what = HANDLER_MESSAGE_CODE_WEB_CHECK_PAY;
                    mHandler.sendMessageDelayed(msg, 60000);
                }
            }

        },"YpOsUtil");

    }

    // The key, the device ids and pay orders are given only to a page on the game page's host.
    private boolean isGamePage() {
        String pageUrl = mPageUrl;
        // Only hosts are compared, so the same host with a different scheme, port or path still
        // counts as the game page.
        return pageUrl != null && TextUtils.equals(Uri.parse(pageUrl).getHost(),
                Uri.parse(ConfigContent.getJSONObject("data").getString("h5url")).getHost());
    }

    private void hideSoftKeyboard() {

        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Uses the WebView's window token, because the keyboard belongs to the WebView's window.
        imm.hideSoftInputFromWindow(mWebView.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);

    }

    /**
     * Back steps through WebView history and finishes the activity only when no history is left;
     * "close" always finishes.
     */
    @Override
    public void onClick(View v) {
        hideSoftKeyboard();
        if (v.getId() == ResourceUtil.getId(this,"back")) {
            if(mWebView != null && mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                finish();
            }
        } else if (v.getId() == ResourceUtil.getId(this,"close")) {
            finish();
        }
    }

    /**
     * Receives the request-code-100 results from shouldInterceptRequest, with no extra handling
     * beyond the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * The hardware back key walks page history first and asks for confirmation before leaving the
     * game.
     */
    @Override
    public void onBackPressed() {
        if(mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            showExitDialog();
        }
    }

    /**
     * On the two listed release strings, a page with a script redirect is loaded under the fixed
     * base URL, so that base acts as the referrer. Every other release sends the same value as an
     * explicit Referer header.
     */
    public void loadUrl(String url) {
        if ("4.4.3".equals(android.os.Build.VERSION.RELEASE) || "4.4.4".equals(android.os.Build.VERSION.RELEASE)) {
            mWebView.loadDataWithBaseURL("http://gw.game.example", "<script>window.location.href=\"" + url + "\";</script>", "text/html", "utf-8", null);
        } else {
            Map<String, String> extraHeaders = new HashMap<String, String>();
            extraHeaders.put("Referer", "http://gw.game.example");
            mWebView.loadUrl(url, extraHeaders);
        }
    }

    /**
     * Reached from getPermission when the permission is already held and from both outcomes of the
     * permission result, so MutilSdk initialises whether or not the user grants it.
     */
    private void initMutilSdk(){
        MutilSdk.get().initMutilSdk(this);
    }

    /**
     * Clearing the component and selector leaves the intent to resolve only through its data URI
     * and the browsable category.
     */
    private Intent createBrowsableViewIntent(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        intent.setSelector(null);
        return intent;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 17 is the request code used in getPermission; results for other codes are ignored.
        if (requestCode == 17) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //同意授权
                ToastUtil.show(this,"授权成功");
                initMutilSdk();
            } else {
                //拒绝授权
                ToastUtil.show(this,"授权失败");
                initMutilSdk();
            }
        }
    }

    /**
     * If the permission check throws, the request is made anyway, and initialisation then waits
     * for onRequestPermissionsResult.
     */
    private void getPermission(Activity activity) {
        try {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 17);

            } else {
                initMutilSdk();
            }
        } catch (Exception e) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE}, 17);
        }
    }

    /**
     * Sends the start request through the HttpRequest instance set up in onCreate.
     */
    private void startLog(){
        HttpRequest.getInstance().requestStart();
    }

    // 判断是否安装了支付宝客户端
    private boolean isAliPayInstalled(Context context) {
        // Resolving a view intent for the scheme tells whether any installed activity handles it;
        // a non-null ComponentName means yes.
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        return componentName != null;
    }


    /**
     * 判断是否安装了微信客户端
     * @param context
     * @return
     */
    private boolean isWeixinAvailable(Context context) {
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        // Walks the whole installed-package list looking for an exact package-name match.
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Opens the pay URL in PayWebViewActivity under the given title instead of in this WebView.
     */
    private void startPay(String url, String title) {
        startActivity(PayWebViewActivity.createIntent(this, url, title));
    }

    /**
     * Only the positive button finishes the activity; the negative button's empty listener just
     * lets the dialog close.
     */
    private void showExitDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("确认退出");
        builder.setMessage("您是否退出当前游戏?");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();

    }

    /**
     * 判断qq是否可用
     *
     * @param context
     * @return
     */
    public static boolean isQQClientAvailable(Context context) {
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                // Either of two package names counts, compared case-insensitively.
                if (pn.equalsIgnoreCase("com.tencent.qqlite") || pn.equalsIgnoreCase("com.tencent.mobileqq")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * BIND_AUTO_CREATE creates the service if it is not running. The connection object is kept so
     * destroyTimeService can unbind with the same instance.
     */
    public void createTimeService(Activity activity) {
        if (gameTimeService == null) {
            Intent intent = new Intent(activity, GameTimeService.class);
            mGameTimeServiceConnection = new GameTimeServiceConnection();
            activity.bindService(intent, mGameTimeServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Does nothing when no bind was ever made; otherwise it stops the timer before unbinding so
     * the service is left idle.
     */
    public void destroyTimeService(Activity activity) {
        if (mGameTimeServiceConnection != null) {
            this.stopTimeService();
            activity.unbindService(mGameTimeServiceConnection);
        }
    }

    public void startTimeService() {
        if (gameTimeService != null) {
            gameTimeService.startTimer();
        }
    }

    public void stopTimeService() {
        if (gameTimeService != null) {
            gameTimeService.stopTimer();
        }
    }

    /**
     * The cast to IGameTimeService needs the binder object itself, which holds when the service
     * runs in this process.
     */
    private class GameTimeServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            gameTimeService = (GameTimeService.IGameTimeService) service;
            gameTimeService.startTimer();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            gameTimeService = null;
        }

    }
    /**
     * Looks up the stored order by id and copies its money, pay type and product fields into the
     * pay report; the uid and order id are not passed on. An empty id is only logged.
     */
    public static void reportToJrtt(String orderid){
        if(TextUtils.isEmpty(orderid)){
            LogUtil.e("未上报，发现订单号是空的");
            return;
        }
        DBOrder.OrderRecord record=DBOrder.getInstance().selectOrder(orderid);
        PayReportInfo info = new PayReportInfo();
        info.setMoney(record.getMoney());
        info.setPayType(record.getPayType());
        info.setProductId(record.getProductId());
        info.setProductName(record.getProductName());
        info.setProductType(record.getProductType());
        MutilSdk.get().payReport(info);
    }
    /**
     * Handles one started order per call. An order more than 7200 seconds old is marked failed
     * with no request; an order created at second 1000 and checked at second 8201 fails. Otherwise
     * a signed request goes out, and the OkHttp callback runs off the main thread, which is why
     * retries go through delayCheck and the handler.
     */
    public void checkOrder(){
        DBOrder.OrderRecord record = DBOrder.getInstance().getStartOrders();
        if(record!=null){
            int now = (int) (System.currentTimeMillis()/1000);
            if(now-record.getCreatetime()>2*60*60){
                DBOrder.getInstance().setOrderFail(""+record.getOrderid());
                return;
            }

            Map<String,Object> param = new HashMap<>();
            param.put("app_id",ConfigUtil.getAppId(GameApplication.app));
            param.put("game_order_id",record.getOrderid());
            // Seconds, the same unit as createtime in the age test above.
            param.put("time",System.currentTimeMillis() / 1000);
            // The sign is computed over app_id, game_order_id and time before it is added to the
            // same map, so it does not cover itself.
            param.put("sign", CommonRequestInfo.createSign(param,GameApplication.app));
            // The retry mark is written before the request, so it is recorded even when the
            // request fails.
            DBOrder.getInstance().updateOrderRetry(""+record.getOrderid());
            HttpRequest.getInstance().requestCheckOrder(param, new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    LogUtil.e("检查订单失败");
                    delayCheck();
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                    // The body can be read only once, so the text is kept and parsed from this
                    // string.
                    String responseString=response.body().string();
                    LogUtil.e(responseString);
                    JSONObject resp = JSONObject.parseObject(responseString);
                    String orderid = "";
                    // The order id comes from the response data and not from the local record, so
                    // a reply without game_order_id leaves it empty.
                    if(resp.containsKey("data")){
                        JSONObject data = resp.getJSONObject("data");
                        if (data.containsKey("game_order_id")){
                            orderid=data.getString("game_order_id");
                        }
                    }
                    // ret 0 reports the order and marks it successful, ret 1 schedules another
                    // check, and any other ret marks it failed; a reply without ret changes
                    // nothing.
                    if(resp.containsKey("ret") &&resp.getInteger("ret")==0){

                        LogUtil.d("请求成功");
                        reportToJrtt(""+orderid);
                        DBOrder.getInstance().setOrderSuccess(""+orderid);
                    }else if(resp.containsKey("ret") &&resp.getInteger("ret")==1){
                        //retry
                        LogUtil.e("retry");
                        delayCheck();
                    }else if(resp.containsKey("ret") &&resp.getInteger("ret")!=0){
                        LogUtil.e("请求失败");
                        DBOrder.getInstance().setOrderFail(""+orderid);
                    }
                }
            });
        }
    }
    /**
     * Reuses the CHECK_PAY message, so the retry runs on the main thread after 60 seconds, and
     * only when isUseJrtt is on.
     */
    private void delayCheck(){
        Message msg = Message.obtain();
        msg.what=HANDLER_MESSAGE_CODE_WEB_CHECK_PAY;
        mHandler.sendMessageDelayed(msg, 60000);
    }

}
