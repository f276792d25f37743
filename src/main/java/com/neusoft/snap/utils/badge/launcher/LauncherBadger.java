/*
 * Uses the same badge broadcast as DefaultBadger and differs only in the fixed list of launcher
 * package names it returns.
 */
package com.neusoft.snap.utils.badge.launcher;

import java.util.Arrays;
import java.util.List;

/**
 * 已知接收 BADGE_COUNT_UPDATE 广播的桌面（三星、LG、宏达等）
 */
public class LauncherBadger extends DefaultBadger {

    @Override
    public List<String> getLauncherPackages() {
        return Arrays.asList("com.sec.android.app.launcher", "com.sec.android.app.twlauncher",
                "com.lge.launcher", "com.lge.launcher2", "com.htc.launcher");
    }
}
