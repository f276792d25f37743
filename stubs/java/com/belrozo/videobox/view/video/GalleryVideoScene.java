// Stand-in for the meeting SDK's com.belrozo.videobox.view.video.GalleryVideoScene (the SDK is a host
// that is not rebuilt): only the type is used.
package com.belrozo.videobox.view.video;

public class GalleryVideoScene extends AbsVideoScene {
}
