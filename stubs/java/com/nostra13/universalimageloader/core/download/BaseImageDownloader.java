// Stand-in for the image loader library (universal-image-loader): opens http(s)
// URIs through java.net, file/content/assets/drawable URIs through the device. A bare path counts
// as a file.
package com.nostra13.universalimageloader.core.download;

import android.content.Context;
import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BaseImageDownloader implements ImageDownloader {

    private static final int CONNECT_TIMEOUT = 5 * 1000;
    private static final int READ_TIMEOUT = 20 * 1000;
    private static final int MAX_REDIRECTS = 5;

    private final Context context;

    public BaseImageDownloader(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @Override
    public InputStream getStream(String imageUri) throws IOException {
        switch (Scheme.ofUri(imageUri)) {
            case HTTP:
            case HTTPS:
                return getStreamFromNetwork(imageUri);
            case FILE:
                return new BufferedInputStream(new FileInputStream(Scheme.FILE.crop(imageUri)));
            case CONTENT:
                InputStream in = context.getContentResolver().openInputStream(Uri.parse(imageUri));
                if (in == null) {
                    throw new IOException("No content at " + imageUri);
                }
                return in;
            case ASSETS:
                return context.getAssets().open(Scheme.ASSETS.crop(imageUri));
            case DRAWABLE:
                int resId = Integer.parseInt(Scheme.DRAWABLE.crop(imageUri));
                return context.getResources().openRawResource(resId);
            default:
                if (imageUri.startsWith("/")) {
                    return new BufferedInputStream(new FileInputStream(imageUri));
                }
                throw new IOException("Unsupported image URI: " + imageUri);
        }
    }

    private InputStream getStreamFromNetwork(String imageUri) throws IOException {
        String url = imageUri;
        for (int i = 0; i <= MAX_REDIRECTS; i++) {
            HttpURLConnection conn = (HttpURLConnection) new URL(Uri.encode(url, "@#&=*+-_.,:!?()/~'%")).openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            int code = conn.getResponseCode();
            if (code / 100 == 3 && conn.getHeaderField("Location") != null) {
                url = new URL(new URL(url), conn.getHeaderField("Location")).toString();
                conn.disconnect();
                continue;
            }
            if (code != HttpURLConnection.HTTP_OK) {
                conn.disconnect();
                throw new IOException("Image request failed with HTTP " + code + ": " + imageUri);
            }
            return new BufferedInputStream(conn.getInputStream(), 32 * 1024);
        }
        throw new IOException("Too many redirects: " + imageUri);
    }
}
