/*
 * Shows a web page inside the app under a title bar, choosing the title, cookies and script bridge
 * from the launching intent. onCreate wires the title bar and the WebView once. loadPage then
 * reads the current intent, so onNewIntent can swap in a new page on the same screen. The
 * WebJsBridge object is created only when IS_FROM_IM is false. loadPage exposes it only to pages
 * whose host matches the app's root or REST server, and links to other hosts open in a fresh
 * instance marked IS_FROM_IM, which never gets the bridge. Subclasses override getPageUrl,
 * getPageTitle and needCookies to supply their own page.
 */
package com.neusoft.snap.activities.webView;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalteto.cflac.R;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.common.UrlConfigHelper;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventManager;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.snap.bridge.WebJsBridge;
import com.neusoft.snap.utils.HttpRequestUtils;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;

/**
 * 通用H5页面：加载H5_URL，标题取H5_TITLE（H5_TITLE_FIX_FLAG为false时跟随网页标题），
 * H5_COOKIECO_FLAG/H5_COOKIEIM_FLAG为true时把登录Cookie带给网页；JS接口只开放给服务端主机的页面，
 * 聊天中的链接(IS_FROM_IM)不开放，其他网站的链接在不开放JS接口的新页面中打开。
 * 子类可通过getPageUrl/getPageTitle/needCookies给出自己的页面。
 */
public class H5AppActivity extends NmafFragmentActivity {

    /** 网页中调用WebJsBridge时使用的对象名 */
    public static final String JS_BRIDGE_NAME = "WebJsBridge";

    private SnapTitleBar titleBar;
    private WebView webView;
    /**
     * Read from H5_TITLE_FIX_FLAG on every loadPage; while it is true, onReceivedTitle leaves the
     * title bar alone.
     */
    private boolean titleFixed;
    /**
     * Null for pages opened from chat; both the link routing in shouldOverrideUrlLoading and the
     * interface exposure in loadPage test it against null.
     */
    private WebJsBridge jsBridge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_h5_app);
        titleBar = (SnapTitleBar) findViewById(R.id.h5_title_bar);
        webView = (WebView) findViewById(R.id.h5_web_view);
        initTitleBar();
        initWebView();
        loadPage();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent comes first so that loadPage, which reads getIntent, sees the new extras
        // rather than the ones this screen was created with.
        setIntent(intent);
        loadPage();
    }

    private void initTitleBar() {
        // The back area steps through the page history via onBackPressed, while the separate H5
        // close area finishes the screen at once.
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        titleBar.setH5LeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Hidden until a finished page reports that it has back history, as set in onPageFinished.
        titleBar.setH5LeftTextVisible(false);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void initWebView() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Chat links get no bridge object at all, so neither a reload nor a followed link can
        // expose it later.
        if (!getIntent().getBooleanExtra("IS_FROM_IM", false)) {
            jsBridge = new WebJsBridge(this, this, webView);
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    // Returning false lets the WebView load the link in place: always when this
                    // screen has no bridge, otherwise only for server hosts. A link to another
                    // site opens a new H5AppActivity flagged IS_FROM_IM, so it runs without the
                    // bridge, and returning true stops this view from loading it as well.
                    if (jsBridge == null || isServerPage(url)) {
                        return false;
                    }
                    startActivity(new Intent(H5AppActivity.this, H5AppActivity.class)
                            .putExtra("H5_URL", url).putExtra("IS_FROM_IM", true));
                    return true;
                }
                // tel:、mailto:等交给系统处理
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The close text appears only while there is a page to go back to.
                titleBar.setH5LeftTextVisible(view.canGoBack());
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Empty titles are skipped, so a page without a title does not blank the one set
                // by loadPage.
                if (!titleFixed && !TextUtils.isEmpty(title)) {
                    titleBar.setTitle(title);
                }
            }
        });
    }

    private void loadPage() {
        Intent intent = getIntent();
        titleFixed = intent.getBooleanExtra("H5_TITLE_FIX_FLAG", false);
        String title = getPageTitle();
        // A missing H5_TITLE shows as an empty title rather than as null.
        titleBar.setTitle(title == null ? "" : title);
        String url = getPageUrl();
        // With no address the screen stays empty, with only the title set.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (!url.contains("://")) {
            url = "http://" + url;
        }
        // Cookies are written before loadUrl, so the first request already carries them.
        if (needCookies()) {
            syncCookies(url);
        }
        // 接口的增减从下一次加载起生效
        if (jsBridge != null && isServerPage(url)) {
            webView.addJavascriptInterface(jsBridge, JS_BRIDGE_NAME);
        } else {
            webView.removeJavascriptInterface(JS_BRIDGE_NAME);
        }
        webView.loadUrl(url);
    }

    /**
     * 要打开的地址，子类可按自己的参数给出
     */
    protected String getPageUrl() {
        // 有的调用方传入的是TextView中的CharSequence
        CharSequence url = getIntent().getCharSequenceExtra("H5_URL");
        // A String extra is itself a CharSequence, so callers passing either form get text back.
        return url == null ? null : url.toString();
    }

    protected String getPageTitle() {
        return getIntent().getStringExtra("H5_TITLE");
    }

    protected boolean needCookies() {
        return getIntent().getBooleanExtra("H5_COOKIECO_FLAG", false)
                || getIntent().getBooleanExtra("H5_COOKIEIM_FLAG", false);
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the page history; the default back handling runs only once
        // there is nothing left to go back to.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * H5_RETURN_REFRESH_FLAG为true时（如应用中心）通知打开本页的页面重新加载
     */
    @Override
    public void finish() {
        // Runs on every finish, including the H5 close button, so the opener hears about the
        // return however the screen closes.
        if (getIntent().getBooleanExtra("H5_RETURN_REFRESH_FLAG", false)) {
            UIEventManager.getInstance().broadcast(new UIEvent(UIEventType.ReturnFromH5Center));
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Releases the WebView's resources before the activity's own teardown.
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }

    /**
     * 地址的主机是否是应用的服务端：主站或知识库
     */
    private static boolean isServerPage(String url) {
        // Hosts are compared without regard to case; an address that yields no host is never a
        // server page.
        String host = Uri.parse(url).getHost();
        return host != null && (host.equalsIgnoreCase(Uri.parse(UrlBuilder.getRootUrl()).getHost())
                || host.equalsIgnoreCase(Uri.parse(UrlConfigHelper.getUrlConfig().getRestUrl()).getHost()));
    }

    /**
     * 把登录后保存的Cookie中属于该地址主机的写入WebView
     */
    public static void syncCookies(String url) {
        String host = Uri.parse(url).getHost();
        // The cookies come from the shared HTTP client's store; when there is no store or no host,
        // nothing is written.
        CookieStore store = HttpRequestUtils.getClient().getCookieStore();
        if (host == null || store == null) {
            return;
        }
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        for (Cookie cookie : store.getCookies()) {
            String domain = cookie.getDomain();
            // A leading dot is dropped so the domain compares with bare host names: domain .b.c
            // becomes b.c, which matches host b.c and, through the endsWith test, a.b.c, but not
            // xb.c.
            if (domain != null && domain.startsWith(".")) {
                domain = domain.substring(1);
            }
            // A cookie with no domain is applied to any host. Each cookie is written as its name,
            // value and path, with the path defaulting to /.
            if (domain == null || host.equals(domain) || host.endsWith("." + domain)) {
                String path = TextUtils.isEmpty(cookie.getPath()) ? "/" : cookie.getPath();
                cookieManager.setCookie(url, cookie.getName() + "=" + cookie.getValue() + "; path=" + path);
            }
        }
        // Persists the cookies just written.
        cookieManager.flush();
    }

    public static void gotoActivity(Context context, String url, String title) {
        gotoActivity(context, url, title, false);
    }

    /**
     * @param withCookie 是否把登录Cookie带给网页
     */
    public static void gotoActivity(Context context, String url, String title, boolean withCookie) {
        // A null context is ignored silently.
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, H5AppActivity.class);
        intent.putExtra("H5_URL", url);
        intent.putExtra("H5_TITLE", title);
        // 给出标题时标题不随网页变化
        if (!TextUtils.isEmpty(title)) {
            intent.putExtra("H5_TITLE_FIX_FLAG", true);
        }
        // withCookie sets only H5_COOKIECO_FLAG, which needCookies accepts just as it does
        // H5_COOKIEIM_FLAG.
        intent.putExtra("H5_COOKIECO_FLAG", withCookie);
        // Starting an activity from a non-Activity context, such as the application, requires a
        // new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
