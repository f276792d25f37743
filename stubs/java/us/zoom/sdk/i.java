// Stand-in for the meeting SDK's obfuscated us.zoom.sdk.i, the handler handed to the "meeting needs
// input" callbacks (the SDK is a host that is not rebuilt; only the type is used).
package us.zoom.sdk;

public interface i {
}
