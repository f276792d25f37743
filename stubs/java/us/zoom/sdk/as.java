// Stand-in for the meeting SDK's obfuscated us.zoom.sdk.as, the SDK-initialize listener (the SDK is a
// host that is not rebuilt).
package us.zoom.sdk;

public interface as {
    void onZoomSDKInitializeResult(int errorCode, int internalErrorCode);
}
