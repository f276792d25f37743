/*
 * Builds the shared ApiConfig of service base addresses, passing each one through server so that
 * one cflac.server system property can redirect all of them to a single host. getUrlConfig reuses
 * one ApiConfig but rewrites every field on each call. It picks https/wss or plain http/ws
 * addresses from the user profile's legacy-mode flag.
 */
package com.neusoft.nmaf.common;

import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.api.ApiConfig;

public class UrlConfigHelper {
    private static ApiConfig urlConfig;

    /**
     * 服务器设置：系统属性 cflac.server（如 "http://127.0.0.1:8123"）设置时，以它替换给定地址的
     * 协议、主机和端口，路径不变（ws/wss 地址换用对应的 ws 协议）；未设置时用给定地址。
     */
    public static String server(String url) {
        String server = System.getProperty("cflac.server");
        if (server == null || server.length() == 0) {
            return url;
        }
        // Drops a trailing slash so that the path kept from url, which starts with a slash, isn't
        // doubled.
        if (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        if (url.startsWith("ws")) {
            server = server.replaceFirst("^http", "ws");
        }
        int hostStart = url.indexOf("://") + 3;
        int pathStart = url.indexOf('/', hostStart);
        return server + (pathStart < 0 ? "" : url.substring(pathStart));
    }

    public static final String getLocalFileTag() {
        return "local_file";
    }

    public static final ApiConfig getUrlConfig() {
        // Created once, but the fields are reset on every call, so a change of legacy mode or of
        // the server property applies on the next call.
        if (urlConfig == null) {
            urlConfig = new ApiConfig();
        }

        // 根据配置选择 https/wss 或 http/ws 地址
        if (UserProfileManager.getInstance().isLegacyMode()) {
            urlConfig.setUrl(server("http://app.example"));
            urlConfig.setWebUrl(server("https://app.example/co/"));
            urlConfig.setApiUrl(server("https://app.example/snap-app-im/"));
            urlConfig.setResourceUrl(server("https://app.example/snap-engine-file/"));
            urlConfig.setFileUrl(server("https://app.example/co/pan/"));
            urlConfig.setMirrorFileUrl(server("https://app.example/co/pan/gfile/"));
            urlConfig.setAppUrl(server("https://app.example/co/pan/mobile/"));
            urlConfig.setTaskUrl(server("https://app.example/webim/"));
            urlConfig.setRestUrl(server("http://kb.example/"));
            urlConfig.setSecondaryUrl(server("https://mobile.example:8083/CloudPushANC/"));
            urlConfig.setPortalUrl(server("wss://app.example/snap-app-im/chatdemo/chat/"));
        } else {
            urlConfig.setUrl(server("http://app.example"));
            urlConfig.setWebUrl(server("http://app.example/co/"));
            urlConfig.setApiUrl(server("http://app.example/snap-app-im/"));
            urlConfig.setResourceUrl(server("http://app.example/snap-engine-file/"));
            urlConfig.setFileUrl(server("http://app.example/co/pan/"));
            urlConfig.setMirrorFileUrl(server("http://app.example/co/pan/gfile/"));
            urlConfig.setAppUrl(server("http://app.example/co/pan/mobile/"));
            urlConfig.setTaskUrl(server("http://app.example/webim/"));
            urlConfig.setRestUrl(server("http://kb.example/"));
            urlConfig.setSecondaryUrl(server("https://mobile.example:8083/CloudPushANC/"));
            urlConfig.setPortalUrl(server("ws://app.example/snap-app-im/chatdemo/chat/"));

        }

        return urlConfig;
    }
}
