// Stand-in for the image loader library (universal-image-loader, renamed build): a memory cache
// limited in bytes that drops the least recently used bitmaps first.
package com.nostra13.universalimageloader.a.a.b;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.memory.MemoryCache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class c implements MemoryCache {

    private final LinkedHashMap<String, Bitmap> map = new LinkedHashMap<String, Bitmap>(16, 0.75f, true);
    private int maxSize;
    private int size;

    /** Limited to an eighth of the VM's memory, or to the configured memory cache size. */
    public c() {
        this((int) (Runtime.getRuntime().maxMemory() / 8));
    }

    /**
     * No check on maxSize here, unlike the library's LruMemoryCache, which throws
     * IllegalArgumentException for a limit of 0 or less. Here such a limit makes trimToSize drop
     * every entry after each put.
     */
    public c(int maxSize) {
        this.maxSize = maxSize;
    }

    public synchronized void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
        trimToSize();
    }

    @Override
    public synchronized boolean put(String key, Bitmap value) {
        Bitmap previous = map.put(key, value);
        size += sizeOf(value);
        if (previous != null) {
            size -= sizeOf(previous);
        }
        trimToSize();
        return true;
    }

    @Override
    public synchronized Bitmap get(String key) {
        return map.get(key);
    }

    @Override
    public synchronized Bitmap remove(String key) {
        Bitmap previous = map.remove(key);
        if (previous != null) {
            size -= sizeOf(previous);
        }
        return previous;
    }

    @Override
    public synchronized Collection<String> keys() {
        return new ArrayList<String>(map.keySet());
    }

    @Override
    public synchronized void clear() {
        map.clear();
        size = 0;
    }

    private void trimToSize() {
        Iterator<Map.Entry<String, Bitmap>> it = map.entrySet().iterator();
        while (size > maxSize && it.hasNext()) {
            Map.Entry<String, Bitmap> eldest = it.next();
            size -= sizeOf(eldest.getValue());
            it.remove();
        }
    }

    private static int sizeOf(Bitmap bitmap) {
        return bitmap.getRowBytes() * bitmap.getHeight();
    }
}
