// Stand-in for the image loader library (universal-image-loader, renamed build): how one image is
// shown. Builder names: dB/dC = image while loading, dD = image for an empty URI, dE = image on
// failure, DF = clear the view before loading, DG/aU = keep in memory, DH/aV = keep on disk,
// DI = build, a(...) = bitmap config / scale type / processor / displayer.
package com.nostra13.universalimageloader.core;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

public final class DisplayImageOptions {

    final int imageResOnLoading;
    final int imageResForEmptyUri;
    final int imageResOnFail;
    final boolean resetViewBeforeLoading;
    final boolean cacheInMemory;
    final boolean cacheOnDisk;
    final ImageScaleType imageScaleType;
    final Bitmap.Config bitmapConfig;
    final BitmapProcessor processor;
    final BitmapDisplayer displayer;

    private DisplayImageOptions(Builder builder) {
        imageResOnLoading = builder.imageResOnLoading;
        imageResForEmptyUri = builder.imageResForEmptyUri;
        imageResOnFail = builder.imageResOnFail;
        resetViewBeforeLoading = builder.resetViewBeforeLoading;
        cacheInMemory = builder.cacheInMemory;
        cacheOnDisk = builder.cacheOnDisk;
        imageScaleType = builder.imageScaleType;
        bitmapConfig = builder.bitmapConfig;
        processor = builder.processor;
        displayer = builder.displayer;
    }

    public static DisplayImageOptions createSimple() {
        return new Builder().build();
    }

    public static class Builder {
        private int imageResOnLoading;
        private int imageResForEmptyUri;
        private int imageResOnFail;
        private boolean resetViewBeforeLoading;
        private boolean cacheInMemory;
        private boolean cacheOnDisk;
        private ImageScaleType imageScaleType = ImageScaleType.IN_SAMPLE_POWER_OF_2;
        private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
        private BitmapProcessor processor;
        private BitmapDisplayer displayer;

        /** Image shown while loading (older name). */
        public Builder dB(int imageRes) {
            imageResOnLoading = imageRes;
            return this;
        }

        /** Image shown while loading. */
        public Builder dC(int imageRes) {
            imageResOnLoading = imageRes;
            return this;
        }

        /** Image shown for a null or empty URI. */
        public Builder dD(int imageRes) {
            imageResForEmptyUri = imageRes;
            return this;
        }

        /** Image shown when loading fails. */
        public Builder dE(int imageRes) {
            imageResOnFail = imageRes;
            return this;
        }

        public Builder showImageOnLoading(int imageRes) {
            return dC(imageRes);
        }

        public Builder showImageForEmptyUri(int imageRes) {
            return dD(imageRes);
        }

        public Builder showImageOnFail(int imageRes) {
            return dE(imageRes);
        }

        /** Clears the view before loading. */
        public Builder DF() {
            resetViewBeforeLoading = true;
            return this;
        }

        public Builder resetViewBeforeLoading(boolean resetViewBeforeLoading) {
            this.resetViewBeforeLoading = resetViewBeforeLoading;
            return this;
        }

        /** Keeps loaded bitmaps in memory. */
        public Builder DG() {
            return aU(true);
        }

        /** Keeps downloaded files on disk. */
        public Builder DH() {
            return aV(true);
        }

        public Builder aU(boolean cacheInMemory) {
            this.cacheInMemory = cacheInMemory;
            return this;
        }

        public Builder aV(boolean cacheOnDisk) {
            this.cacheOnDisk = cacheOnDisk;
            return this;
        }

        public Builder cacheInMemory(boolean cacheInMemory) {
            return aU(cacheInMemory);
        }

        public Builder cacheOnDisk(boolean cacheOnDisk) {
            return aV(cacheOnDisk);
        }

        public Builder a(ImageScaleType imageScaleType) {
            this.imageScaleType = imageScaleType;
            return this;
        }

        public Builder imageScaleType(ImageScaleType imageScaleType) {
            return a(imageScaleType);
        }

        public Builder a(Bitmap.Config bitmapConfig) {
            if (bitmapConfig == null) {
                throw new IllegalArgumentException("bitmapConfig can't be null");
            }
            this.bitmapConfig = bitmapConfig;
            return this;
        }

        public Builder bitmapConfig(Bitmap.Config bitmapConfig) {
            return a(bitmapConfig);
        }

        /** Processes each decoded bitmap before it is shown. */
        public Builder a(BitmapProcessor processor) {
            this.processor = processor;
            return this;
        }

        public Builder postProcessor(BitmapProcessor postProcessor) {
            return a(postProcessor);
        }

        public Builder a(BitmapDisplayer displayer) {
            if (displayer == null) {
                throw new IllegalArgumentException("displayer can't be null");
            }
            this.displayer = displayer;
            return this;
        }

        public Builder displayer(BitmapDisplayer displayer) {
            return a(displayer);
        }

        public DisplayImageOptions DI() {
            return new DisplayImageOptions(this);
        }

        public DisplayImageOptions build() {
            return DI();
        }
    }
}
