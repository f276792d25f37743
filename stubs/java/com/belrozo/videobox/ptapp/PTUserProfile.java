// Stand-in for the meeting SDK's profile of the signed-in account (the SDK is a host that is not
// rebuilt): only the type is used, as no account signs in to this host.
package com.belrozo.videobox.ptapp;

public class PTUserProfile {
}
