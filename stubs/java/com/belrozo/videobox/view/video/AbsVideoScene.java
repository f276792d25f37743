// Stand-in for the meeting SDK's com.belrozo.videobox.view.video.AbsVideoScene, a layout of the meeting
// video (the SDK is a host that is not rebuilt): only the types are used.
package com.belrozo.videobox.view.video;

public abstract class AbsVideoScene {
}
