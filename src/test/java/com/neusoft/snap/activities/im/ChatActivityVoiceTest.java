/*
 * Tests voice messages to lisi by sending raw touch events to the speak button. record switches to
 * voice input, presses the button and waits until VoiceRecorder reports a new output path. It
 * writes a few bytes into that file and registers a 2400 ms duration for it with Robolectric's
 * ShadowMediaPlayer. Then it holds for the given time and releases. The results are judged on the
 * server, by its upload count and by messages to lisi whose content mentions second. Counts are
 * taken before each test so earlier uploads and messages don't count.
 */
package com.neusoft.snap.activities.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.neusoft.nmaf.contact.ContactUtils;
import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;
import com.neusoft.snap.utils.VoiceRecorder;
import com.neusoft.snap.views.AudioRecorderButton;
import com.zalteto.cflac.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

/**
 * Holding the speak button records a voice clip (Robolectric's media shadows; the test writes what
 * the microphone would); releasing it uploads the clip and sends it to the peer as a voice row.
 */
@RunWith(AppTestRunner.class)
public class ChatActivityVoiceTest {

    @After
    public void logOut() {
        ChatScreens.logOut();
    }

    private static ChatActivity openChatWithLisi() {
        ContactUtils.ChatTarget target = new ContactUtils.ChatTarget();
        target.setUserId("lisi");
        target.setName("李四");
        // A fresh driver is enough here because no activity started from the chat is followed
        // later.
        return (ChatActivity) ChatScreens.open(new ScreenDriver(), host -> ContactUtils.openChat(host, target));
    }

    /** Switches to voice input, holds the speak button about holdMs after the recorder starts, releases it. */
    private static File record(ChatActivity chat, long holdMs) throws Exception {
        // The speak button is shown only after switching to voice input, as the next assertion
        // checks.
        chat.findViewById(R.id.btn_chat_voice).performClick();
        AudioRecorderButton speak = chat.findViewById(R.id.btn_speak);
        assertTrue(speak.isShown());
        VoiceRecorder recorder = VoiceRecorder.getInstance(null);
        // The path before the press lets the wait tell a recording started now from an earlier
        // one.
        String before = recorder.getOutputPath();
        // The same down time goes into the ACTION_UP event, so both events form one gesture.
        long down = SystemClock.uptimeMillis();
        speak.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // the long press starts the recorder on a new file
        assertTrue("not recording", ScreenDriver.waitFor(
                () -> recorder.getOutputPath() != null && !recorder.getOutputPath().equals(before), 3000));
        String clip = recorder.getOutputPath();
        // The recorder does not write real audio here, so the test fills the new clip file with a
        // few bytes itself.
        Files.write(new File(clip).toPath(), new byte[] {'#', '!', 'A', 'M', 'R', '\n', 0, 0, 0, 0});
        // MediaInfo takes a duration of 2400 ms and a preparation delay of 0, so any player opened
        // on this path reports a 2.4 second clip at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), new ShadowMediaPlayer.MediaInfo(2400, 0));
        // The hold is measured from when recording started. 1500 ms gives a clip over a second,
        // while 0 releases at once.
        ScreenDriver.settle(holdMs);
        speak.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        return new File(clip);
    }

    /**
     * Counts server messages to lisi whose message JSON text contains second. The tests compare
     * this count before and after, not its absolute value.
     */
    private static long voicesSentToLisi() {
        return AppTestRunner.server().messages().stream().filter(m -> m.get("recipient").getAsString().equals("lisi")
                && m.getAsJsonObject("message").toString().contains("second")).count();
    }

    @Test
    public void heldSpeakButtonSendsTheRecordedClip() throws Exception {
        ChatActivity chat = openChatWithLisi();
        int uploadsBefore = AppTestRunner.server().uploads().size();
        long voicesBefore = voicesSentToLisi();
        record(chat, 1500);

        assertTrue("clip not uploaded", ScreenDriver.waitFor(
                () -> AppTestRunner.server().uploads().size() > uploadsBefore, 8000));
        assertTrue("voice not sent", ScreenDriver.waitFor(() -> voicesSentToLisi() > voicesBefore, 8000));
        ListView list = chat.findViewById(R.id.mListView);
        // The newest row must have been bound with the voice length view, i.e. as a voice row.
        assertNotNull(list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.tv_voice_length));
    }

    @Test
    public void clipShorterThanASecondIsDropped() throws Exception {
        ChatActivity chat = openChatWithLisi();
        int uploadsBefore = AppTestRunner.server().uploads().size();
        long voicesBefore = voicesSentToLisi();
        File clip = record(chat, 0);
        // Leaves a second for any upload or send that might still follow the release, so the
        // equality checks below are meaningful.
        ScreenDriver.settle(1000);

        // The short clip's file must be deleted, not only left unsent.
        assertFalse(clip.exists());
        assertEquals(uploadsBefore, AppTestRunner.server().uploads().size());
        assertEquals(voicesBefore, voicesSentToLisi());
    }
}
