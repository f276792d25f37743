// Stand-in for the meeting SDK's obfuscated us.zoom.sdk.aj, the start-meeting options (the SDK is a
// host that is not rebuilt).
package us.zoom.sdk;

public class aj extends MeetingOptions {
}
