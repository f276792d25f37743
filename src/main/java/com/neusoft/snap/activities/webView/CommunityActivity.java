/*
 * Opens the community pages under the configured REST address. When isKnowledgeHome is true it
 * loads the knowledge home of the user in the "id" extra; otherwise it loads the index page. A
 * non-empty H5_TITLE extra overrides the title; otherwise the matching string resource is used.
 */
package com.neusoft.snap.activities.webView;

import android.text.TextUtils;

import com.zalteto.cflac.R;
import com.neusoft.nmaf.common.UrlConfigHelper;

/**
 * 问答社区（知识库）；isKnowledgeHome为true时打开id对应用户的知识主页
 */
public class CommunityActivity extends H5AppActivity {

    @Override
    protected String getPageUrl() {
        String url = UrlConfigHelper.getUrlConfig().getRestUrl() + "community/";
        if (getIntent().getBooleanExtra("isKnowledgeHome", false)) {
            return url + "home?userId=" + getIntent().getStringExtra("id");
        }
        return url + "index";
    }

    @Override
    protected String getPageTitle() {
        String title = getIntent().getStringExtra("H5_TITLE");
        if (!TextUtils.isEmpty(title)) {
            return title;
        }
        return getString(getIntent().getBooleanExtra("isKnowledgeHome", false)
                ? R.string.community_home_title : R.string.community_title);
    }
}
