/*
 * Builds paths for security configuration files under the app's internal files directory, which it
 * obtains from the application context.
 */
package com.neusoft.snap.security.screenlock.storage;

import com.neusoft.snap.SnapApplication;

/**
 * 获取安全配置相关的文件路径
 */
public class SecurityPaths {

    /**
     * 得到app的FilesDir路径
     * <p>
     * 需要上下文支持
     *
     * @return /data/user/0/"packagename"/files
     */
    public static String getAppFilesDirPath() {
        try {
            return SnapApplication.context.getFilesDir().getAbsolutePath();
        } catch (Exception | Error e) {
            return "";
        }
    }

    /**
     * @return /files/securityConfig/
     */
    public static String getSecurityConfigDir() {
        // Always ends with a slash, so callers can append a file name directly.
        return getAppFilesDirPath() + "/securityConfig/";
    }

}
