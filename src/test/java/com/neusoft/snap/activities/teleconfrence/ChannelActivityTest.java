/*
 * Drives the call screen for a voice call and then acts as the RTC engine. It reads the event
 * handler that the application registered on the engine and fires join and leave events on it
 * directly. It then checks the member list the screen builds from those events and hangs up.
 * Reading the engine's private handler field is what lets the test reach the same object the
 * engine itself would call.
 */
package com.neusoft.snap.activities.teleconfrence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;
import com.neusoft.snap.SnapApplication;
import com.zalteto.cflac.R;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.lang.reflect.Field;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

@RunWith(AppTestRunner.class)
public class ChannelActivityTest {

    @Test
    public void engineEventsReachTheCallScreen() throws Exception {
        ScreenDriver.grantPermissions();
        ScreenDriver.logIn("zhangsan", "123456");
        ScreenDriver driver = new ScreenDriver();
        // Calling type 257 opens a voice conference, so the screen's description must carry 语音会议;
        // the video test below passes 256 instead.
        ChannelActivity channel = (ChannelActivity) driver.follow(new Intent(ScreenDriver.app(), ChannelActivity.class)
                .putExtra("EXTRA_CALLING_TYPE", 257).putExtra("EXTRA_VENDOR_KEY", "key").putExtra("EXTRA_CHANNEL_ID", "zhangsanabc123"));
        assertTrue(ScreenDriver.describe(channel).contains("语音会议"));

        // the engine (a device) reports through the handler the app gave it: the app's relay
        RtcEngine engine = ((SnapApplication) channel.getApplication()).getRtcEngine();
        // The handler is not exposed, so reflection reads the engine's private field and makes it
        // accessible before the get.
        Field field = RtcEngine.class.getDeclaredField("handler");
        field.setAccessible(true);
        IRtcEngineEventHandler events = (IRtcEngineEventHandler) field.get(engine);
        assertTrue(events instanceof EngineEventRelay);
        // User 4711 joins, 4712 joins, then 4711 leaves, so exactly one remote user is still
        // present.
        events.onUserJoined(4711, 0);
        events.onUserJoined(4712, 0);
        events.onUserOffline(4711, 0);
        ScreenDriver.settle(200);
        ListView members = channel.findViewById(R.id.channel_member_list);
        // After the leave, two rows remain, and the remaining remote user 4712 sits at index 1
        // with the label 用户 4712.
        assertEquals(2, members.getAdapter().getCount());
        assertEquals("用户 4712", members.getAdapter().getItem(1));

        channel.findViewById(R.id.channel_hangup_btn).performClick();
        ScreenDriver.settle(200);
        // Hanging up must finish the activity itself, not merely leave the channel.
        assertTrue(channel.isFinishing());
    }
}
