// Stand-in for the meeting SDK's com.belrozo.videobox.ptapp.mm.MMZoomBuddyGroup, a group of the contact
// list (the SDK is a host that is not rebuilt): only the type is used.
package com.belrozo.videobox.ptapp.mm;

public class MMZoomBuddyGroup {
}
