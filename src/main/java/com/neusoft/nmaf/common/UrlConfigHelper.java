package com.neusoft.nmaf.common;

import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.api.ApiConfig;

public class UrlConfigHelper {
    private static ApiConfig urlConfig;

    public static final String getLocalFileTag() {
        return "local_file";
    }

    public static final ApiConfig getUrlConfig() {
        if (urlConfig == null) {
            urlConfig = new ApiConfig();
        }

        // 根据配置选择 https/wss 或 http/ws 地址
        if (UserProfileManager.getInstance().isLegacyMode()) {
            urlConfig.setUrl("http://app.example");
            urlConfig.setWebUrl("https://app.example/co/");
            urlConfig.setApiUrl("https://app.example/snap-app-im/");
            urlConfig.setResourceUrl("https://app.example/snap-engine-file/");
            urlConfig.setFileUrl("https://app.example/co/pan/");
            urlConfig.setMirrorFileUrl("https://app.example/co/pan/gfile/");
            urlConfig.setAppUrl("https://app.example/co/pan/mobile/");
            urlConfig.setTaskUrl("https://app.example/webim/");
            urlConfig.setRestUrl("http://kb.example/");
            urlConfig.setSecondaryUrl("https://mobile.example:8083/CloudPushANC/");
            urlConfig.setPortalUrl("wss://app.example/snap-app-im/chatdemo/chat/");
        } else {
            urlConfig.setUrl("http://app.example");
            urlConfig.setWebUrl("http://app.example/co/");
            urlConfig.setApiUrl("http://app.example/snap-app-im/");
            urlConfig.setResourceUrl("http://app.example/snap-engine-file/");
            urlConfig.setFileUrl("http://app.example/co/pan/");
            urlConfig.setMirrorFileUrl("http://app.example/co/pan/gfile/");
            urlConfig.setAppUrl("http://app.example/co/pan/mobile/");
            urlConfig.setTaskUrl("http://app.example/webim/");
            urlConfig.setRestUrl("http://kb.example/");
            urlConfig.setSecondaryUrl("https://mobile.example:8083/CloudPushANC/");
            urlConfig.setPortalUrl("ws://app.example/snap-app-im/chatdemo/chat/");

        }

        return urlConfig;
    }
}
