// Stand-in for the image loader library (universal-image-loader): where a shown
// bitmap came from.
package com.nostra13.universalimageloader.core.assist;

public enum LoadedFrom {
    NETWORK, DISC_CACHE, MEMORY_CACHE
}
