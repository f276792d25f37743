// Stand-in for the image loader library (universal-image-loader): names the disk
// cache file of an image URI.
package com.nostra13.universalimageloader.cache.disc.naming;

public interface FileNameGenerator {
    String generate(String imageUri);
}
