// Stand-in for the image loader library (universal-image-loader): a memory cache of
// weak references, so the VM may drop any bitmap no view holds.
package com.nostra13.universalimageloader.cache.memory.impl;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.memory.MemoryCache;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class WeakMemoryCache implements MemoryCache {

    private final Map<String, Reference<Bitmap>> map = new HashMap<String, Reference<Bitmap>>();

    @Override
    public synchronized boolean put(String key, Bitmap value) {
        map.put(key, new WeakReference<Bitmap>(value));
        return true;
    }

    @Override
    public synchronized Bitmap get(String key) {
        Reference<Bitmap> ref = map.get(key);
        if (ref == null) {
            return null;
        }
        Bitmap bitmap = ref.get();
        // Drops an entry whose bitmap is gone, whereas the library's base cache returns null and
        // keeps the entry.
        if (bitmap == null) {
            map.remove(key);
        }
        return bitmap;
    }

    @Override
    public synchronized Bitmap remove(String key) {
        Reference<Bitmap> ref = map.remove(key);
        return ref == null ? null : ref.get();
    }

    @Override
    public synchronized Collection<String> keys() {
        return new ArrayList<String>(map.keySet());
    }

    @Override
    public synchronized void clear() {
        map.clear();
    }
}
