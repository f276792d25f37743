// Stand-in for the image loader library (universal-image-loader): drops every size
// of an image from a memory cache (keys are "<uri>_<width>x<height>").
package com.nostra13.universalimageloader.utils;

import com.nostra13.universalimageloader.cache.memory.MemoryCache;

public final class MemoryCacheUtils {

    private MemoryCacheUtils() {
    }

    public static void removeFromCache(String imageUri, MemoryCache memoryCache) {
        // A null cache is ignored; the library would throw.
        if (memoryCache == null) {
            return;
        }
        for (String key : memoryCache.keys()) {
            if (key.startsWith(imageUri + "_")) {
                memoryCache.remove(key);
            }
        }
    }
}
