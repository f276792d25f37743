// Stand-in for the image loader library (universal-image-loader): how a decoded
// image is scaled down to its target view.
package com.nostra13.universalimageloader.core.assist;

public enum ImageScaleType {
    /** Decoded at full size. */
    NONE,
    /** Sampled down by a power of two while both sides stay at least the target size. */
    IN_SAMPLE_POWER_OF_2,
    /** Sampled down by the largest whole factor that keeps both sides at least the target size. */
    IN_SAMPLE_INT,
    /** Sampled like IN_SAMPLE_INT, then scaled so it fits inside the target size. */
    EXACTLY
}
