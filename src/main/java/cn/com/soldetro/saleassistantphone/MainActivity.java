/*
 * Boots the app's single screen: it sets up Baidu mobstat tracing, initialises the HTTP helper and
 * local database, starts the SQLiteStudio remote service, then configures two Tencent X5 WebViews
 * that share one AndroidSwap bridge, exposed to page scripts as "android". Only the main view
 * loads a start page, whose URL comes from the bridge. Camera and gallery results arrive in
 * onActivityResult and are parked in tmpDataPool under their request code as text, where getData
 * hands each one out once. The back key is consumed so it does not finish the activity.
 */
package cn.com.soldetro.saleassistantphone;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.KeyEvent;
import android.widget.Toast;

import cn.com.soldetro.saleassistantphone.bridge.AndroidSwap;
import cn.com.soldetro.saleassistantphone.init.DBInit;
import cn.com.soldetro.saleassistantphone.util.FileUtils;
import cn.com.soldetro.saleassistantphone.util.HttpUtil;

import com.baidu.mobstat.StatService;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import pl.com.salsoft.sqlitestudioremote.SQLiteStudioService;

public class MainActivity extends Activity{

    /**
     * Hand-off buffer between onActivityResult and getData, keyed by request code as a string:
     * "2000" holds a Boolean success flag and "3000" the picked image File; a new result for the
     * same code overwrites one that was never read.
     */
    Map<String, Object> tmpDataPool = new HashMap<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 关闭调试模式
        StatService.setDebugOn(false);
        // 设置ID
        StatService.setAppKey("YOUR_BAIDU_APP_KEY");
        // Statistics are configured before super.onCreate, so they are set before any layout or
        // WebView exists.
        StatService.setStartType(true);
        StatService.autoTrace(this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Must run after setContentView, because init looks up both WebViews by id in the inflated
        // layout.
        init();
    }

    /**
     * HttpUtil and the database are prepared before the bridge is created, and a single
     * AndroidSwap instance is registered on both WebViews, so any state it keeps is shared between
     * the two pages.
     */
    private void init(){
        HttpUtil.init(this);
        new DBInit(this);

        SQLiteStudioService.instance().start(this);
        AndroidSwap swap = new AndroidSwap(this);
        initMainWebView(swap);
        initPortraitWebView(swap);

        initPermission();
        fixCameraBug();
    }

    /**
     * The main view is set up with the desktop user agent (portrait false) and is the only view
     * that loads the bridge's initial URL.
     */
    private void initMainWebView(AndroidSwap swap){
        WebView webView = findViewById(R.id.forum_context);

        setWebView(webView, false);
        webView.addJavascriptInterface(swap ,"android");

        // 加载初始页面
        webView.loadUrl(swap.getInitUrl());
    }

    /**
     * The portrait view gets the mobile user agent and the same bridge, but no page is loaded into
     * it here.
     */
    private void initPortraitWebView(AndroidSwap swap){
        WebView webView = findViewById(R.id.forum_portrait);
        setWebView(webView, true);
        webView.addJavascriptInterface(swap ,"android");
    }

    /**
     * 重置VmPolicy，解决拍照时文件Uri暴露的问题
     */
    private void fixCameraBug(){
        // The builder has no detections enabled when build() runs, so the installed VmPolicy
        // checks nothing and replaces any earlier VM policy.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            builder.detectFileUriExposure();
        }
    }


    /**
     * Only the camera grant is checked; when it is missing, camera and both storage permissions
     * are requested together under code 1001, with a toast first if the user refused before. If
     * the camera is already granted nothing is requested, whatever the storage state; below API 23
     * the whole block is skipped because permissions are granted at install time.
     */
    private void initPermission() {
        final int MY_PERMISSIONS_REQUEST_CAMERA= 1001;
        String[] PERMISSIONS_STORAGE = {
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE

        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { //获取当前的版本号判断系统是否大于23

            int cameraPermission = checkSelfPermission(Manifest.permission.CAMERA);//返回查询的权限值 是否授权了永久的权限
            if(cameraPermission != PackageManager.PERMISSION_GRANTED) {
                // True only when the user has denied the permission before without choosing not to
                // be asked again.
                boolean isPass = shouldShowRequestPermissionRationale(Manifest.permission.CAMERA);
                if (isPass) {
                    Toast.makeText(MainActivity.this, "用户曾拒绝打开相机权限", Toast.LENGTH_SHORT).show();
                    requestPermissions(PERMISSIONS_STORAGE, MY_PERMISSIONS_REQUEST_CAMERA);
                } else {
                    //进入到这里代表没有权限.
                    requestPermissions(PERMISSIONS_STORAGE, MY_PERMISSIONS_REQUEST_CAMERA);
                }
            }

        }
    }

    /**
     * Shared setup for both WebViews; portrait only picks the user agent: true sends a mobile
     * Android browser string, false a desktop Windows one, so sites see either a phone or a
     * desktop browser.
     */
    private void setWebView(WebView webView, boolean portrait){
        // Static setting that enables remote debugging for every WebView in the process, not just
        // this one.
        WebView.setWebContentsDebuggingEnabled(true);
        // 更换webViewClient（重写WebViewClient）
        webView.setWebViewClient(getWebViewClient());

        // 获取WebView配置
        WebSettings webSettings = webView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(false);
        //允许js代码
        webSettings.setJavaScriptEnabled(true);
        //是否使用 viewport
        webSettings.setUseWideViewPort(true);
        //是否 支持缩放二指缩放
        webSettings.setSupportZoom(true);
        //是否使用 viewport
        webSettings.setUseWideViewPort(true);
        //js 可以开启window open。
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 启用地理定位
        webSettings.setGeolocationEnabled(true);
        // 开启DOM storage API 功能
        webSettings.setDomStorageEnabled(true);
        // 开启数据库存储API
        webSettings.setDatabaseEnabled(true);
        //是否使用 viewport
        webSettings.setUseWideViewPort(true);
        // 访问文件系统
        webSettings.setAllowFileAccess(true);
        // 设置缓存
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // 设置页面自适应
        webSettings.setLoadWithOverviewMode(true);
        // On API 16 and above, scripts in file: pages may not read content from other origins.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }

        // Pre-API 8 devices use the older boolean plugin switch; later ones use PluginState.ON.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            webSettings.setPluginsEnabled(true);
        } else {
            webSettings.setPluginState(WebSettings.PluginState.ON);
        }
        // 在Android 5.0上，如果应用的Target SDK版本是21+，则默认是不允许WebView混合使用HTTP与HTTPS内容的。
        // 这个WebView的策略在4.4版本以前的版本默认是MIXED_CONTENT_COMPATIBILITY_MODE，
        // 而在5.0版本则默认是MIXED_CONTENT_NEVER_ALLOW。
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 不允许混合内容
            webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // 根据类型设置手机端或电脑端的UserAgent
        if(portrait) {
            webSettings.setUserAgentString("Mozilla/5.0 (Linux; U; Android 8.1.0; zh-cn; BLA-AL00 Build/HUAWEIBLA-AL00) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/57.0.2987.132 MQQBrowser/8.9 Mobile Safari/537.36");
        }else{
            webSettings.setUserAgentString("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36");
        }
    }



    /**
     * 设置证书错误的处理方式
     * @return WebViewClient
     */
    private WebViewClient getWebViewClient(){
        // Any certificate error cancels the load, so a page with an invalid HTTPS certificate does
        // not load; a new client is built for each WebView.
        WebViewClient client=new WebViewClient(){
            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                //证书错误时取消加载
                sslErrorHandler.cancel();
            }
        };
        return client;
    }

    /**
     * 拦截手机返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true marks the back key as handled, so the default behaviour of finishing the
        // activity never runs.
        switch (keyCode){
            case KeyEvent.KEYCODE_BACK:
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * 获得拍照和选择照片页面得到的文件
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Failed results are dropped, except for request 2000, which still records false. For
        // example, request 2000 with RESULT_CANCELED stores "2000"→false, while request 3000 with
        // RESULT_CANCELED returns at once and stores nothing.
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode){
            case Activity.RESULT_OK:
                break;
            default:
                if(requestCode != 2000){
                    return;
                }
        }
        switch (requestCode){
            case 2000:
                if(resultCode == Activity.RESULT_OK){
                    tmpDataPool.put("2000",true);
                }else{
                    tmpDataPool.put("2000",false);
                }
                break;
            case 3000:
                // Reached only with RESULT_OK; the picked content Uri is turned into a File before
                // it is stored for the bridge.
                Uri selectedImage = data.getData();
                File imageFile = FileUtils.getFileFromContentUri(selectedImage,this);
                tmpDataPool.put("3000",imageFile);
                break;
        }
    }

    /**
     * 通过key获取数据
     */
    public Object getData(String key){
        // remove makes each result one-shot: the first getData("3000") returns the File, a second
        // call returns null, as does any key never stored.
        return tmpDataPool.remove(key);
    }

}
