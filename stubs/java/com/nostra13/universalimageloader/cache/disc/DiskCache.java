// Stand-in for the image loader library (universal-image-loader): downloaded image
// files, keyed by image URI.
package com.nostra13.universalimageloader.cache.disc;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * In the library, save also takes a listener.
 */
public interface DiskCache {
    /** The cached file of the URI, or null when there is none. */
    File get(String imageUri);

    /** Stores the stream's bytes as the file of the URI. */
    boolean save(String imageUri, InputStream imageStream) throws IOException;

    boolean remove(String imageUri);
}
