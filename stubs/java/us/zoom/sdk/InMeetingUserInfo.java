// Stand-in for the meeting SDK's us.zoom.sdk.InMeetingUserInfo (the SDK is a host that is not rebuilt):
// one participant of the meeting in progress.
package us.zoom.sdk;

public class InMeetingUserInfo {
    private final String userName;

    InMeetingUserInfo(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }
}
