// Stand-in for the meeting SDK's obfuscated us.zoom.sdk.p, the join-meeting options (the SDK is a host
// that is not rebuilt).
package us.zoom.sdk;

public class p extends MeetingOptions {
    public String webinar_token;
}
