// Stand-in for the meeting SDK's com.belrozo.videobox.sdk.SdkModeChecker (the SDK is a host that is not
// rebuilt): the app embeds the meeting code as an SDK, so it always runs in SDK mode.
package com.belrozo.videobox.sdk;

public class SdkModeChecker {

    public static boolean isSdkMode() {
        return true;
    }
}
