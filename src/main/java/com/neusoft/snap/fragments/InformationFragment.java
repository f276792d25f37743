/*
 * Hosts a JavaScript-enabled WebView that shows the news page at UrlBuilder.getWebUrl() plus
 * "microinfo/index". onCreateView sets up the WebView and loads the page, and reloadWebView may be
 * called again later. The pageBackEnabled flag, set by onUserVisibilityChanged, decides whether
 * handleBackPress steps back inside the page or returns false so the host handles the key. After
 * onDestroyView nulls the WebView, reloadWebView and handleBackPress do nothing.
 */
package com.neusoft.snap.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalteto.cflac.R;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.base.BaseFragment;
import com.neusoft.nmaf.im.ImHelper;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.snap.activities.webView.H5AppActivity;
import com.neusoft.snap.bridge.WebJsBridge;

/**
 * 首页资讯：显示资讯网页。网页通过WebJsBridge告知是否回到了首页，在首页时返回键交给主页面处理。
 */
public class InformationFragment extends BaseFragment {

    private WebView webView;

    /**
     * 网页不在其首页时为true，此时返回键先在网页内后退
     */
    private boolean pageBackEnabled = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_information, container, false);
        SnapTitleBar titleBar = (SnapTitleBar) view.findViewById(R.id.information_title_bar);
        titleBar.setTitle(getString(R.string.information_title));
        titleBar.hideLeftLayout();
        webView = (WebView) view.findViewById(R.id.information_web_view);
        initWebView();
        reloadWebView();
        return view;
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void initWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing URLs
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        // Exposes a WebJsBridge to page scripts under H5AppActivity.JS_BRIDGE_NAME; the bridge
        // receives the activity and this WebView.
        webView.addJavascriptInterface(new WebJsBridge(getActivity(), getActivity(), webView), H5AppActivity.JS_BRIDGE_NAME);
    }

    private String getInformationUrl() {
        return UrlBuilder.getWebUrl() + "microinfo/index";
    }

    /**
     * 重新打开资讯首页，登录后带上登录Cookie
     */
    public void reloadWebView() {
        // Guards calls made before onCreateView or after onDestroyView, when webView is null.
        if (webView == null) {
            return;
        }
        String url = getInformationUrl();
        // Cookies are synced before loadUrl so the first request carries the login session; this
        // is skipped when no login key is set.
        if (ImHelper.isLoginKeySet()) {
            H5AppActivity.syncCookies(url);
        }
        // A fresh load starts at the home page, so in-page back is re-enabled until the page
        // reports otherwise.
        pageBackEnabled = true;
        webView.loadUrl(url);
    }

    /**
     * 网页是否离开了首页（H5ReturnHome事件）：为false时返回键不在网页内后退
     */
    public void onUserVisibilityChanged(boolean visible) {
        pageBackEnabled = visible;
    }

    /**
     * @return 返回键已在网页内处理时为true
     */
    public boolean handleBackPress() {
        // Returns false when the page reported being on its home screen or has no history, so the
        // caller runs its own back action.
        if (webView != null && pageBackEnabled && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void onDestroyView() {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }
}
