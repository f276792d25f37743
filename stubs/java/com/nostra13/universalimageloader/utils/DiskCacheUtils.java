// Stand-in for the image loader library (universal-image-loader): drops an image's
// file from a disk cache.
package com.nostra13.universalimageloader.utils;

import com.nostra13.universalimageloader.cache.disc.DiskCache;

public final class DiskCacheUtils {

    private DiskCacheUtils() {
    }

    public static boolean removeFromCache(String imageUri, DiskCache diskCache) {
        // A null cache gives false; the library throws.
        return diskCache != null && diskCache.get(imageUri) != null && diskCache.remove(imageUri);
    }
}
