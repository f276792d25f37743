/*
 * Opens a web page in a WebView only after fetching a token for it from a server. onCreate reads a
 * page type, an optional page name and the target path from the launching intent, and then calls
 * loadTokenUrl. That method posts the current user's id, the URL-encoded user name, a group code
 * chosen by type and an MD5 sign. On a success reply it appends the token to the path, plus the
 * page name for types below 3, and loads the result. The loading indicator shown when the request
 * starts is hidden when a page finishes loading, when the reply code is non-zero, or when the
 * request fails.
 */
package com.neusoft.snap.pingan.activity;

import android.annotation.SuppressLint;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalteto.cflac.R;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.contact.StringUtils2;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.pingan.utils.CommonUtils;
import com.neusoft.snap.utils.HttpRequestUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;

import org.json.JSONObject;

/**
 * 请求token后加载网页的Activity
 */
public class WebViewActivity extends NmafFragmentActivity {
    private WebView webView;
    private WebSettings mWebSettings;
    String serverUrl = CommonUtils.tokenUrl;
    String privateKey = "YOUR_PRIVATE_KEY";
    String groupId = "group.example";
    private String emailSuffix = "@corp.example";

    private String pageName;
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pingan_activity_web_view);
        initView();
        // A missing extra gives 0, which takes the default branch of getGroupCode and getSignKey
        // and also the named-page branch below.
        type = getIntent().getIntExtra("type", 0);
        // Only types 0, 1 and 2 read a page name, and only they use it later in the query. For
        // type 3 and above, pageName stays null and is never read.
        if (type < 3) {
            //设置页面名称
            pageName = getIntent().getStringExtra("name");
        }
        //加载请求tokenurl
        loadTokenUrl(getIntent().getStringExtra("url"));

    }

    /**
     * 初始化界面
     */
    private void initView() {
        webView = (WebView) findViewById(R.id.pingan_webview);
        mWebSettings = webView.getSettings();
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setAppCacheEnabled(true);
        mWebSettings.setDefaultTextEncodingName("UTF -8");//设置默认为utf-8
        mWebSettings.setSupportZoom(true);
        // setDisplayZoomControls is only called on newer platform versions because of this SDK
        // check.
        if (Build.VERSION.SDK_INT > 11) {
            mWebSettings.setDisplayZoomControls(true);
        }
        mWebSettings.setDomStorageEnabled(true);  //增加localStorage
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }
        });
        // Returning true after loadUrl keeps every link the page follows inside this WebView.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Each finished page load hides the indicator that onStart showed when the token
                // request began.
                hideLoading();
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel(); // 证书错误时取消加载
            }
        });
    }

    /**
     * 请求跳转的url生成的token
     */
    private void loadTokenUrl(final String path) {
        RequestParams params = new RequestParams();
        String userId = UserProfileManager.getInstance().getCurrentUser().getUserId().toString();
        StringUtils2.isNotEmpty(emailSuffix);
        String userName = UserProfileManager.getInstance().getCurrentUser().getUserName().toString();
        // The userId, group code and type-specific key are joined with no separators before
        // hashing. For example, user "42" with type 1 hashes "42jrcs" followed by type 1's key.
        // The user name is not part of the sign.
        String sign = md5(userId + getGroupCode(type) + getSignKey(type));
        try {
            // The name is encoded before it goes into params. If UTF-8 were unsupported, the raw
            // name would be sent.
            userName = URLEncoder.encode(userName, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Log.d("snap_im","userid="+userId);
        params.put("userId", userId);
        params.put("userName", userName);
        // This is the same group code that went into the sign, so the two must match.
        params.put("groupId", getGroupCode(type));
        params.put("sign", sign);
        HttpRequestUtils.postAbsolute(serverUrl, params, new JsonResponseHandler() {
            @Override
            public void onStart() {
                showLoading();
            }

            @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                try {
                    // A code of 0 is the only success case. Any other code just clears the
                    // indicator and leaves the WebView empty.
                    if (response.getInt("code") == 0) {
                        String token = response.getString("token");
                        String url = "";
                        if (type < 3) {
                            // Example: type 2, path "P", name "abc" and token "t" give
                            // "P?query=abc&urlToken=t". Neither value is encoded here.
                            url = path + "?query=" + pageName + "&urlToken=" + token;
                            Log.e("跳转的url", path);
                            webView.loadUrl(url);
                        } else {
                            url = path + "?urlToken=" + token;
                            Log.e("跳转的url", path);
                            webView.loadUrl(url);
                        }
                    } else {
                        hideLoading();
                    }
                } catch (Exception e) {
                    hideLoading();
                    Log.e("请求token失败", e.getMessage().toString());
                }

            }

            @Override
            public void onFailure(Throwable e, String errorResponse) {
                hideLoading();
                Log.e("请求token失败的返回", errorResponse);
                super.onFailure(e, errorResponse);
            }

        });
    }

    /**
     * MD5摘要，返回小写十六进制字符串
     */
    public static String md5(String params) {
        // If no MD5 implementation is available, this returns "" and the caller gets an empty sign
        // instead of an exception.
        MessageDigest instance = null;
        try {
            instance = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

        char[] chars = params.toCharArray();
        byte[] bytes = new byte[chars.length];

        // Each char is narrowed to its low 8 bits. ASCII text hashes as its ASCII bytes, and
        // characters above 0xFF lose their high byte.
        for (int i = 0; i < chars.length; i++) {
            bytes[i] = (byte) chars[i];
        }

        byte[] md5Bytes = instance.digest(bytes);

        StringBuffer hexValue = new StringBuffer();
        for (int i = 0; i < md5Bytes.length; i++) {
            // Masking with 0xff turns the signed byte into a value from 0 to 255, so byte -1
            // becomes 255, written "ff". Values below 16 get a leading "0", so 10 becomes "0a".
            // This keeps every byte at two digits and the 16-byte digest at 32 characters.
            int val = ((int) md5Bytes[i]) & 0xff;
            if (val < 16) {
                hexValue.append("0");
            }
            hexValue.append(Integer.toHexString(val));
        }
        return hexValue.toString();
    }

    /**
     * Maps the page type to the key mixed into the sign. Types 1, 2 and 3 each have their own key,
     * and every other value, including the default 0, shares the last one.
     */
    private String getSignKey(int t) {
        if (t == 1) {
            return "YOUR_JRCS_SIGN_KEY";
        } else if (t == 2) {
            return "YOUR_ZYTD_SIGN_KEY";
        } else if (t == 3) {
            return "YOUR_JRZJ_SIGN_KEY";
        } else {
            return "YOUR_JCH_SIGN_KEY";
        }
    }

    /**
     * Uses the same branching as getSignKey, so the group code and key for a type always come as a
     * pair. Type 1 gives "jrcs", 2 gives "zytd", 3 gives "jrzj" and anything else gives "jch".
     */
    private String getGroupCode(int t) {
        if (t == 1) {
            return "jrcs";
        } else if (t == 2) {
            return "zytd";
        } else if (t == 3) {
            return "jrzj";
        } else {
            return "jch";
        }
    }

}
