// Stand-in for the meeting SDK's obfuscated us.zoom.sdk.h, an in-meeting chat message (the SDK is a
// host that is not rebuilt; only the type is used).
package us.zoom.sdk;

public interface h {
}
