/*
 * Opens zhangsan's chat with lisi and writes a small file as the recorded clip, plus a cover
 * picture. Both are handed back to the chat as the result of the video button's request. Once the
 * server holds a video message, the test finds the video row, checks its cover and taps it to open
 * the player. The player's surface callbacks are fired by hand so playback can start, and the
 * cached file must match the bytes written first.
 */
package com.neusoft.snap.activities.im;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.neusoft.libuicustom.SurfaceVideoView;
import com.neusoft.nmaf.contact.ContactUtils;
import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;
import com.neusoft.snap.storage.StoragePaths;
import com.neusoft.snap.views.BubbleImageView;
import com.zalteto.cflac.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

/** A recorded video sent in the chat: its cover in the bubble, then downloaded from the server and played. */
@RunWith(AppTestRunner.class)
public class VideoPlayerActivityTest {

    @After
    public void logOut() {
        ChatScreens.logOut();
    }

    @Test
    public void sentVideoIsDownloadedAndPlayed() throws Exception {
        ScreenDriver driver = new ScreenDriver();
        ContactUtils.ChatTarget target = new ContactUtils.ChatTarget();
        target.setUserId("lisi");
        target.setName("李四");
        Activity chat = ChatScreens.open(driver, host -> ContactUtils.openChat(host, target));

        // The clip's content is only compared byte for byte at the end, so any bytes will do.
        byte[] bytes = "clip of the meeting".getBytes("UTF-8");
        File video = new File(ScreenDriver.app().getFilesDir(), "clip.mp4");
        Files.write(video.toPath(), bytes);
        File cover = ScreenDriver.pictureFile("clip.jpg");
        // the recorder hands the clip and its cover back to the chat
        chat.findViewById(R.id.tv_video).performClick();
        ScreenDriver.settle(300);
        ShadowActivity.IntentForResult record = shadowOf(chat).getNextStartedActivityForResult();
        // The extras video_uri and video_screenshot carry the clip path and the cover path back to
        // the chat.
        shadowOf(chat).receiveResult(record.intent, Activity.RESULT_OK, new Intent()
                .putExtra("video_uri", video.getPath()).putExtra("video_screenshot", cover.getPath()));
        assertTrue("video not stored by the server", ScreenDriver.waitFor(() -> sentVideo() != null, 5000));

        ListView list = chat.findViewById(R.id.mListView);
        View row = null;
        // Scans adapter positions for the first row holding a layout_video view; the loop stops as
        // soon as row is set.
        for (int i = 0; i < list.getAdapter().getCount() && row == null; i++) {
            View v = list.getAdapter().getView(i, null, list);
            row = v.findViewById(R.id.layout_video) != null ? v : null;
        }
        BubbleImageView bubble = row.findViewById(R.id.video_cover);
        // the 4:3 cover the recorder saved, scaled into the bubble, not the square placeholder
        assertTrue(ScreenDriver.waitFor(() -> coverShape(bubble) == 4.0 / 3, 5000));

        String cached = StoragePaths.getFileCacheDir() + "clip/clip.mp4";
        // Registers a 3000 ms duration and no preparation delay for the cache path the video is
        // expected at, so the shadow media player can prepare that source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cached), new ShadowMediaPlayer.MediaInfo(3000, 0));
        row.findViewById(R.id.layout_video).performClick();
        VideoPlayerActivity player = (VideoPlayerActivity) driver.followNext(3000);
        SurfaceVideoView view = player.findViewById(R.id.videoview);
        // The view's fake surface is never created by itself, so each registered callback is told
        // by hand that the surface exists.
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(view.getHolder());
        }
        assertTrue("not playing", ScreenDriver.waitFor(view::isPlaying, 5000));
        assertArrayEquals(bytes, Files.readAllBytes(new File(cached).toPath()));
    }

    private static double coverShape(BubbleImageView bubble) {
        if (!(bubble.getDrawable() instanceof BitmapDrawable)) {
            return 0;
        }
        Bitmap shown = ((BitmapDrawable) bubble.getDrawable()).getBitmap();
        return shown.getWidth() / (double) shown.getHeight();
    }

    /**
     * Returns the first server message whose file part has from set to video, or null; messages
     * with no file part are skipped.
     */
    private static JsonObject sentVideo() {
        for (JsonObject m : AppTestRunner.server().messages()) {
            JsonObject file = m.getAsJsonObject("message").getAsJsonObject("file");
            if (file != null && "video".equals(file.get("from").getAsString())) {
                return m;
            }
        }
        return null;
    }
}
