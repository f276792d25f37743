// Stand-in for the meeting SDK's us.zoom.sdk.MobileRTCSDKError (the SDK is a host that is not rebuilt).
package us.zoom.sdk;

public enum MobileRTCSDKError {
    SDKERR_SUCCESS,
    /** the call needs a meeting in progress */
    SDKERR_WRONG_USAGE,
    SDKERR_INVALID_PARAMETER
}
