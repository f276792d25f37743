// Stand-in for the meeting SDK's com.belrozo.videobox.ptapp.mm.BuddyNameUtil (the SDK is a host that is
// not rebuilt).
package com.belrozo.videobox.ptapp.mm;

import android.text.TextUtils;

public class BuddyNameUtil {

    /**
     * The buddy's screen name, else its phone number, else its jid.
     */
    public static String getMyDisplayName(ZoomBuddy buddy) {
        if (buddy == null) {
            return "";
        }
        if (!TextUtils.isEmpty(buddy.getScreenName())) {
            return buddy.getScreenName();
        }
        if (!TextUtils.isEmpty(buddy.getPhoneNumber())) {
            return buddy.getPhoneNumber();
        }
        return buddy.getJid();
    }
}
