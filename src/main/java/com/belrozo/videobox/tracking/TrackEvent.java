/*
 * Carries one tracking event: four integer codes plus typed values keyed by int in sparse arrays,
 * which send hands to MonitorLogService.eventTrack. Events are made only through
 * TrackEventBuilder. Its setAll or setBasic sets the codes and its put methods fill the arrays.
 * build passes the builder's own array instances into the event without copying them, so a builder
 * reused after build keeps changing the arrays of events it has already built.
 */
package com.belrozo.videobox.tracking;

import android.support.v4.util.SparseArrayCompat;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;

import com.belrozo.videobox.ptapp.MonitorLogService;

public class TrackEvent {
    private final int module;
    private final int action;
    private final int sceneType;
    private final int reason;
    private final SparseBooleanArray boolValues;
    private final SparseIntArray intValues;
    private final SparseArrayCompat<Long> longValues;
    private final SparseArray<String> stringValues;
    private final SparseArray<Double> doubleValues;

    public static class TrackEventBuilder {
        private int module;
        private int action;
        private int sceneType;
        /**
         * Every code stays 0 if neither setAll nor setBasic is called.
         */
        private int reason;
        private SparseBooleanArray boolValues = new SparseBooleanArray();
        private SparseIntArray intValues = new SparseIntArray();
        private SparseArrayCompat<Long> longValues = new SparseArrayCompat<>();
        private SparseArray<String> stringValues = new SparseArray<>();
        private SparseArray<Double> doubleValues = new SparseArray<>();

        public TrackEventBuilder setAll(int module, int action, int sceneType, int reason) {
            this.module = module;
            this.action = action;
            this.sceneType = sceneType;
            this.reason = reason;

            return this;
        }

        /**
         * Sets reason to -1, overwriting any reason from an earlier setAll on the same builder.
         */
        public TrackEventBuilder setBasic(int module, int action, int sceneType) {
            this.module = module;
            this.action = action;
            this.sceneType = sceneType;
            this.reason = -1;

            return this;
        }

        /**
         * Putting the same key twice keeps the last value, because each sparse-array put replaces
         * an existing entry.
         */
        public TrackEventBuilder putBoolean(int key, boolean value) {
            boolValues.put(key, value);
            return this;
        }

        public TrackEventBuilder putInt(int key, int value) {
            intValues.put(key, value);
            return this;
        }

        public TrackEventBuilder putLong(int key, long value) {
            longValues.put(key, value);
            return this;
        }

        /**
         * A null value is stored under the key as it is.
         */
        public TrackEventBuilder putString(int key, String value) {
            stringValues.put(key, value);
            return this;
        }

        /**
         * Calling build twice yields two events backed by the same arrays.
         */
        public TrackEvent build() {
            return new TrackEvent(module, action, sceneType, reason, boolValues, intValues, longValues, stringValues, doubleValues);
        }
    }

    private TrackEvent(int module, int action,
                       int sceneType, int reason,
                       SparseBooleanArray boolValues,
                       SparseIntArray intValues,
                       SparseArrayCompat<Long> longValues,
                       SparseArray<String> stringValues,
                       SparseArray<Double> doubleValues) {
        this.module = module;
        this.action = action;
        this.sceneType = sceneType;
        this.reason = reason;
        this.boolValues = boolValues;
        this.intValues = intValues;
        this.longValues = longValues;
        this.stringValues = stringValues;
        this.doubleValues = doubleValues;
    }

    /**
     * Returns whatever MonitorLogService.eventTrack reports; each caller in MeetingEventTracker
     * ignores this value.
     */
    public boolean send() {
        return MonitorLogService.eventTrack(this);
    }

    public int getModule() {
        return module;
    }

    public int getAction() {
        return action;
    }

    public int getSceneType() {
        return sceneType;
    }

    public int getReason() {
        return reason;
    }

    /**
     * The getters return the live arrays, so a receiver that edits them changes this event.
     */
    public SparseBooleanArray getBoolValues() {
        return boolValues;
    }

    public SparseIntArray getIntValues() {
        return intValues;
    }

    public SparseArrayCompat<Long> getLongValues() {
        return longValues;
    }

    public SparseArray<String> getStringValues() {
        return stringValues;
    }

    public SparseArray<Double> getDoubleValues() {
        return doubleValues;
    }
}
