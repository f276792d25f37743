// Stand-in for the meeting SDK's com.belrozo.videobox.view.video.CardVideoScene (the SDK is a host that
// is not rebuilt): only the type is used.
package com.belrozo.videobox.view.video;

public class CardVideoScene extends AbsVideoScene {
}
