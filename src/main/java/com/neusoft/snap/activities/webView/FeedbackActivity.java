/*
 * Opens the mobile feedback page under the web address with a fixed title. It always syncs login
 * cookies before loading, whatever the intent flags say.
 */
package com.neusoft.snap.activities.webView;

import com.zalteto.cflac.R;
import com.neusoft.nmaf.im.api.UrlBuilder;

/**
 * 意见反馈页面，带登录Cookie
 */
public class FeedbackActivity extends H5AppActivity {

    @Override
    protected String getPageUrl() {
        return UrlBuilder.getWebUrl() + "feedback/mobile";
    }

    @Override
    protected String getPageTitle() {
        return getString(R.string.feedback_title);
    }

    @Override
    protected boolean needCookies() {
        return true;
    }
}
