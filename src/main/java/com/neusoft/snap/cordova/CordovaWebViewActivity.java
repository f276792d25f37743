/*
 * Hosts a WebView whose page can call Cordova plugins through a JavaScript object named
 * _cordovaNative. onCreate reads the H5_URL, H5_TITLE and H5_TITLE_FIX_FLAG extras, and then
 * initCordovaWebView turns on JavaScript and DOM storage, registers the one plugin in the plugins
 * map and installs the page clients. Every registered plugin is asked about each navigation, and
 * about each bridge call against currentUrl, which is updated when a page starts loading. The
 * title bar follows page titles unless the fix flag is set, and Back walks the WebView history
 * before leaving the screen.
 */
package com.neusoft.snap.cordova;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalteto.cflac.R;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.snap.activities.webView.H5AppActivity;
import com.neusoft.snap.cordova.plugin.SnapCallBridge;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;

import java.util.HashMap;
import java.util.Map;

/**
 * 装载Cordova插件的网页页面：网页通过 _cordovaNative.exec(服务名, 动作, 回调id, 参数JSON) 调用插件。
 * 地址(H5_URL)由子类在需要时用loadUrl加载。
 */
public class CordovaWebViewActivity extends NmafFragmentActivity implements CordovaInterface {

    protected SnapTitleBar titleBar;
    protected WebView mSystemWebView;
    protected String mUrl;

    /** 服务名 -> 插件 */
    private final Map<String, CordovaPlugin> plugins = new HashMap<String, CordovaPlugin>();
    /**
     * Written on the UI thread in onPageStarted and read by exec on the bridge thread, so it is
     * volatile; it stays null until the first page starts.
     */
    private volatile String currentUrl;
    /**
     * When true, page titles never replace the title taken from the intent.
     */
    private boolean titleFixed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cordova_web_view);
        titleBar = (SnapTitleBar) findViewById(R.id.cordova_title_bar);
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Not loaded here; it also decides which address synImCookies syncs cookies for.
        mUrl = getIntent().getStringExtra("H5_URL");
        String title = getIntent().getStringExtra("H5_TITLE");
        titleBar.setTitle(title == null ? "" : title);
        titleFixed = getIntent().getBooleanExtra("H5_TITLE_FIX_FLAG", false);
        initCordovaWebView();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    protected void initCordovaWebView() {
        mSystemWebView = (WebView) findViewById(R.id.cordova_web_view);
        mSystemWebView.getSettings().setJavaScriptEnabled(true);
        mSystemWebView.getSettings().setDomStorageEnabled(true);

        // The plugin is initialized before it is put in the map, so exec never reaches an
        // uninitialized plugin; the key "SnapCallBridge" is the service name the page must pass to
        // exec.
        CordovaPlugin snapCallBridge = new SnapCallBridge();
        snapCallBridge.initialize(this);
        plugins.put("SnapCallBridge", snapCallBridge);
        mSystemWebView.addJavascriptInterface(new NativeBridge(), "_cordovaNative");

        mSystemWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                for (CordovaPlugin plugin : plugins.values()) {
                    // Only an explicit FALSE from some plugin cancels the load; a null answer
                    // counts as no objection, and returning true stops the WebView from loading
                    // the address.
                    if (Boolean.FALSE.equals(plugin.shouldAllowNavigation(url))) {
                        return true;
                    }
                }
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Bridge access is judged against this address, so a page that is still loading is
                // checked as the new page.
                currentUrl = url;
            }
        });
        mSystemWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Empty titles are ignored so that the intent title stays.
                if (!titleFixed && !TextUtils.isEmpty(title)) {
                    titleBar.setTitle(title);
                }
            }
        });
    }

    public void loadUrl(String url) {
        // Null or empty addresses are ignored instead of being passed to the WebView.
        if (!TextUtils.isEmpty(url)) {
            mSystemWebView.loadUrl(url);
        }
    }

    /**
     * 把IM登录Cookie带给网页
     */
    public void synImCookies() {
        // Falls back to the API address when no H5_URL was given.
        H5AppActivity.syncCookies(TextUtils.isEmpty(mUrl) ? UrlBuilder.getApiUrl() : mUrl);
    }

    @Override
    public void onBackPressed() {
        // The null check covers a Back press before the WebView was found; history is used up
        // before the activity closes.
        if (mSystemWebView != null && mSystemWebView.canGoBack()) {
            mSystemWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (mSystemWebView != null) {
            // The WebView is destroyed before super.onDestroy runs.
            mSystemWebView.destroy();
        }
        super.onDestroy();
    }

    /**
     * 网页调用插件的入口，在网页的JS线程上运行
     */
    private class NativeBridge {

        @JavascriptInterface
        public String exec(String service, String action, String callbackId, String args) {
            CordovaPlugin plugin = plugins.get(service);
            // Access needs an explicit TRUE for currentUrl; an unknown service, a null or FALSE
            // answer, or no page yet all return "" without running the plugin.
            if (plugin == null || !Boolean.TRUE.equals(plugin.shouldAllowBridgeAccess(currentUrl))) {
                return "";
            }
            try {
                // Empty or null args become the empty JSON array "[]"; any exception from the
                // plugin is printed and swallowed, so the page still gets "".
                plugin.execute(action, TextUtils.isEmpty(args) ? "[]" : args, new CallbackContext(callbackId));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The return value is always the empty string.
            return "";
        }
    }
}
