/*
 * Plays one of two tones from a shared SoundPool, taking the sound ID stored under key 1 or 2 and
 * playing it once at full volume and normal rate.
 */
package com.neusoft.snap.utils;

import android.media.SoundPool;

import java.util.HashMap;

/**
 * 推送声音播放
 */
public class SoundPlayer {
    private static SoundPool soundPool;
    private static HashMap<Integer, Integer> loadedSounds = new HashMap<Integer, Integer>();
    private static HashMap<Integer, Integer> soundIds = new HashMap<Integer, Integer>();

    public static void playPrimaryTone() {
        soundPool.play(soundIds.get(1), 1, 1, 0, 0, 1);
    }

    public static void playSecondaryTone() {
        soundPool.play(soundIds.get(2), 1, 1, 0, 0, 1);
    }
}
