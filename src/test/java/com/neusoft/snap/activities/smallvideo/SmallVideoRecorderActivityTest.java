/*
 * Two tests of short-video recording. The first sets up a back camera and its profiles, opens a
 * chat, starts the recorder from the video button, records two clips by holding the record button,
 * and confirms. holdToRecord writes an MP4 at the path the recorder chose, so the merge has real
 * files to join. The result must be one merged video with all five frames, and both clip files
 * must be removed. The second test calls mergeVideos directly on clips built with isoparser and
 * checks sample order, duration, and that non-video tracks are dropped.
 */
package com.neusoft.snap.activities.smallvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.coremedia.iso.boxes.Container;
import com.coremedia.iso.boxes.SampleDescriptionBox;
import com.coremedia.iso.boxes.sampleentry.VisualSampleEntry;
import com.googlecode.mp4parser.authoring.AbstractTrack;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Sample;
import com.googlecode.mp4parser.authoring.SampleImpl;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.TrackMetaData;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.TextTrackImpl;
import com.neusoft.nmaf.contact.ContactUtils;
import com.neusoft.nmaf.im.ImLoginManager;
import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;
import com.zalteto.cflac.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Short clips recorded from the chat and merged into one video; the merge rule on its own. */
@RunWith(AppTestRunner.class)
public class SmallVideoRecorderActivityTest {

    @Test
    public void twoHeldPressesAreMergedIntoTheVideoHandedBack() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Registers a back-facing camera with id 0 and, in the loop below, both low and high
        // profiles for it, so either quality the recorder asks for is found.
        ShadowCamera.addCameraInfo(0, back);
        for (int quality : new int[]{CamcorderProfile.QUALITY_LOW, CamcorderProfile.QUALITY_HIGH}) {
            // Each profile is MPEG-4 with H.264 video at 176 by 144 and 30 fps plus AAC audio.
            ShadowCamcorderProfile.addProfile(0, quality, ShadowCamcorderProfile.createProfile(10, quality,
                    MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264, 768000, 30, 176, 144,
                    MediaRecorder.AudioEncoder.AAC, 64000, 44100, 1));
        }
        ScreenDriver.grantPermissions();
        ScreenDriver.logIn("zhangsan", "123456");
        ScreenDriver driver = new ScreenDriver();
        ContactUtils.ChatTarget target = new ContactUtils.ChatTarget();
        target.setUserId("lisi");
        target.setName("李四");
        // A throwaway host activity lets openChat start the chat; the chat's intent is then taken
        // from the shadow and followed.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ContactUtils.openChat(host, target);
        Activity chat = driver.follow(shadowOf(host).getNextStartedActivity());

        chat.findViewById(R.id.tv_video).performClick();
        ScreenDriver.settle(300);
        ShadowActivity.IntentForResult record = shadowOf(chat).getNextStartedActivityForResult();
        // The chat starts the recorder for a result with request code 6.
        assertEquals(6, record.requestCode);
        SmallVideoRecorderActivity recorder = (SmallVideoRecorderActivity) driver.follow(record.intent);

        // Three frames plus two frames give the five samples expected in the merged video track.
        String first = holdToRecord(recorder, 3);
        String second = holdToRecord(recorder, 2);
        recorder.findViewById(R.id.video_new_img_enter).performClick();

        assertTrue(recorder.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(recorder).getResultCode());
        String video = shadowOf(recorder).getResultIntent().getStringExtra("video_uri");
        // There must be exactly one video track with 5 samples: 3 from the first clip and 2 from
        // the second.
        assertEquals(Arrays.asList(5), sampleCounts(video, "vide"));
        // The clip files must be gone once the merge is done.
        assertFalse(new File(first).exists());
        assertFalse(new File(second).exists());
        // Logs out and clears the login state so later tests start logged out.
        ImLoginManager.getInstance().logout(null);
        ImLoginManager.getInstance().clearLoginState();
    }

    @Test
    public void mergeAppendsVideoTracksInOrderAndDropsOtherTracks() throws Exception {
        File dir = ScreenDriver.app().getFilesDir();
        // The first clip has 3 frames sized 1, 2 and 3 bytes plus a subtitle track; the second has
        // 2 frames sized 4 and 5 bytes.
        String first = clip(new File(dir, "a.mp4").getPath(), 1, 3, true);
        String second = clip(new File(dir, "b.mp4").getPath(), 4, 2, false);
        String merged = new File(dir, "ab.mp4").getPath();

        SmallVideoRecorderActivity.mergeVideos(new String[]{first, second}, merged);

        Movie movie = MovieCreator.build(merged);
        // The subtitle track is dropped, leaving one track.
        assertEquals(1, movie.getTracks().size());
        Track video = movie.getTracks().get(0);
        assertEquals("vide", video.getHandler());
        assertEquals(5, video.getSamples().size());
        // Each frame lasts 3000 units, so 5 frames give 15000.
        assertEquals(3 * 3000 + 2 * 3000, video.getDuration());
        // the first clip's samples come first
        assertEquals(1, sizedSample(video.getSamples().get(0)));
        // Sample 3 is the second clip's first frame, 4 bytes long, which proves the first clip's
        // three samples came before it.
        assertEquals(4, sizedSample(video.getSamples().get(3)));
    }

    /** Holds the record button for about a second and a half while the "camera" writes the clip. */
    private static String holdToRecord(SmallVideoRecorderActivity recorder, int frames) throws Exception {
        View button = recorder.findViewById(R.id.video_new_img_start);
        // The down and up events share the same downTime t, so together they form one gesture.
        long t = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // The recorder has picked its output path by the time the press lands; the path is read by
        // reflection from the private field currentPath so the test can write the clip there.
        Field current = SmallVideoRecorderActivity.class.getDeclaredField("currentPath");
        current.setAccessible(true);
        String path = (String) current.get(recorder);
        // Writes a clip with the given frame count, sized 1 byte upward, at that path before the
        // button is released.
        clip(path, 1, frames, false);
        ScreenDriver.settle(1500);
        // The up event's eventTime is taken now, after the 1500 ms hold, while downTime stays t.
        button.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        ScreenDriver.settle(100);
        return path;
    }

    private static List<Integer> sampleCounts(String file, String handler) throws Exception {
        List<Integer> counts = new ArrayList<>();
        for (Track track : MovieCreator.build(file).getTracks()) {
            // Only tracks whose handler matches are counted, one list entry per track, so [5]
            // means one video track of 5 samples.
            if (track.getHandler().equals(handler)) {
                counts.add(track.getSamples().size());
            }
        }
        return counts;
    }

    private static int sizedSample(Sample sample) {
        // The sample's byte count, which the clips set to firstSize plus the frame index, tells
        // which frame it is.
        return sample.asByteBuffer().remaining();
    }

    /**
     * An MP4 built with isoparser: a video track of the given number of frames, sized firstSize,
     * firstSize + 1, ... bytes, and a subtitle track if asked.
     */
    private static String clip(String path, int firstSize, int frames, boolean withSubtitles) throws Exception {
        Movie movie = new Movie();
        movie.addTrack(new Frames(frames, firstSize));
        if (withSubtitles) {
            TextTrackImpl text = new TextTrackImpl();
            // One subtitle line from 0 to 1000 gives the clip a second, non-video track for the
            // merge to drop.
            text.getSubs().add(new TextTrackImpl.Line(0, 1000, "字幕"));
            movie.addTrack(text);
        }
        // DefaultMp4Builder turns the Movie into a box container, which is then written to the
        // file's channel.
        Container out = new DefaultMp4Builder().build(movie);
        // Parent folders are made first in case the path's directory does not exist yet.
        new File(path).getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(path)) {
            out.writeContainer(stream.getChannel());
        }
        return path;
    }

    /** A plain video track whose frames are filler bytes, 3000 units (0.1 s) each. */
    private static class Frames extends AbstractTrack {
        /**
         * Filled once in the constructor; getSamples returns this very list.
         */
        private final List<Sample> samples = new ArrayList<>();
        private final TrackMetaData meta = new TrackMetaData();
        private final SampleDescriptionBox description = new SampleDescriptionBox();

        Frames(int count, int firstSize) {
            super("frames");
            for (int i = 0; i < count; i++) {
                // Frame i is firstSize + i bytes long, so the sizes tell the frames apart.
                samples.add(new SampleImpl(ByteBuffer.wrap(new byte[firstSize + i])));
            }
            // The timescale of 30000 is the unit in which the 3000-per-sample durations are
            // counted.
            meta.setTimescale(30000);
            meta.setWidth(176);
            meta.setHeight(144);
            // A 176 by 144 visual sample entry with data reference index 1 describes the frames in
            // the sample description box.
            VisualSampleEntry entry = new VisualSampleEntry(VisualSampleEntry.TYPE3);
            entry.setWidth(176);
            entry.setHeight(144);
            entry.setDataReferenceIndex(1);
            description.addBox(entry);
        }

        @Override
        public SampleDescriptionBox getSampleDescriptionBox() {
            return description;
        }

        @Override
        public long[] getSampleDurations() {
            // A fresh array is built on each call with one 3000 entry per sample, so it always
            // matches the sample count.
            long[] durations = new long[samples.size()];
            Arrays.fill(durations, 3000);
            return durations;
        }

        @Override
        public TrackMetaData getTrackMetaData() {
            return meta;
        }

        @Override
        public String getHandler() {
            // "vide" marks a video track, which is the handler the merge keeps and sampleCounts
            // filters on.
            return "vide";
        }

        @Override
        public List<Sample> getSamples() {
            return samples;
        }

        @Override
        public void close() {
        }
    }
}
