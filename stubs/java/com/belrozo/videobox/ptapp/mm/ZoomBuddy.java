// Stand-in for the meeting SDK's com.belrozo.videobox.ptapp.mm.ZoomBuddy (the SDK is a host that is not
// rebuilt): a chat contact.
package com.belrozo.videobox.ptapp.mm;

public class ZoomBuddy {
    private final String jid;
    private final String screenName;
    private final String phoneNumber;
    private final String localPicturePath;

    public ZoomBuddy(String jid, String screenName, String phoneNumber, String localPicturePath) {
        this.jid = jid;
        this.screenName = screenName;
        this.phoneNumber = phoneNumber;
        this.localPicturePath = localPicturePath;
    }

    public String getJid() {
        return jid;
    }

    public String getScreenName() {
        return screenName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getLocalPicturePath() {
        return localPicturePath;
    }
}
