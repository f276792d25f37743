// Stand-in for the image loader library (universal-image-loader): opens the stream
// of an image URI; Scheme tells the URI kinds apart.
package com.nostra13.universalimageloader.core.download;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public interface ImageDownloader {

    /**
     * This stub takes the URI alone; the library's getStream also takes an extra object for the
     * downloader.
     */
    InputStream getStream(String imageUri) throws IOException;

    enum Scheme {
        HTTP("http"), HTTPS("https"), FILE("file"), CONTENT("content"), ASSETS("assets"),
        DRAWABLE("drawable"), UNKNOWN("");

        private final String uriPrefix;

        Scheme(String scheme) {
            uriPrefix = scheme + "://";
        }

        /** The scheme of the URI; UNKNOWN when it has none of these. */
        public static Scheme ofUri(String uri) {
            if (uri != null) {
                for (Scheme s : values()) {
                    if (s != UNKNOWN && s.belongsTo(uri)) {
                        return s;
                    }
                }
            }
            return UNKNOWN;
        }

        private boolean belongsTo(String uri) {
            return uri.toLowerCase(Locale.US).startsWith(uriPrefix);
        }

        /** The path with this scheme put in front, e.g. FILE.wrap("/sdcard/a.jpg"). */
        public String wrap(String path) {
            return uriPrefix + path;
        }

        /** The URI without this scheme. */
        public String crop(String uri) {
            if (!belongsTo(uri)) {
                throw new IllegalArgumentException(uri + " has no scheme " + uriPrefix);
            }
            return uri.substring(uriPrefix.length());
        }
    }
}
