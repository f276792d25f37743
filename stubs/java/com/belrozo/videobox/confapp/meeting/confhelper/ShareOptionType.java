// Stand-in for the meeting SDK's com.belrozo.videobox.confapp.meeting.confhelper.ShareOptionType (the
// SDK is a host that is not rebuilt): only the type is used.
package com.belrozo.videobox.confapp.meeting.confhelper;

public class ShareOptionType {
}
