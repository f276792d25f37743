/*
 * Reserves a conference through ConferenceFixture, opens its detail screen by group and conference
 * ids, and enters its group chat from there. The send button must post the typed text to the test
 * server, addressed to the conference group, and show it on screen. The sign-in control must then
 * become visible, and a tap on it must confirm with a toast.
 */
package com.neusoft.snap.meetinggroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;
import com.neusoft.snap.conference.ConferenceFixture;
import com.neusoft.snap.conference.conflist.ConferenceListBean;
import com.neusoft.snap.conference.detail.ConferenceDetailInfoActivtiy;
import com.zalteto.cflac.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(AppTestRunner.class)
public class MeetingGroupChatActivityTest {

    @Test
    public void conferenceGroupChatSendsTextAndSignsIn() {
        ScreenDriver.grantPermissions();
        ScreenDriver.logIn("zhangsan", "123456");
        ConferenceListBean.DataBean conf = ConferenceFixture.reserve("群聊会", "", "lisi");
        ScreenDriver driver = new ScreenDriver();
        Intent intent = new Intent(ScreenDriver.app(), ConferenceDetailInfoActivtiy.class)
                .putExtra("groupId", conf.getGroupId()).putExtra("confId", String.valueOf(conf.getConfId()));
        driver.follow(intent);
        // Settling gives the detail screen time to load the conference before its group button is
        // clicked.
        ScreenDriver.settle(1000);
        driver.current().findViewById(R.id.conf_detail_group_btn).performClick();
        MeetingGroupChatActivity chat = (MeetingGroupChatActivity) driver.followNext(3000);

        ((EditText) chat.findViewById(R.id.edit_user_comment)).setText("会前请准备材料");
        chat.findViewById(R.id.btn_chat_send).performClick();
        assertTrue(ScreenDriver.waitFor(() -> !AppTestRunner.server().messages().isEmpty(), 5000));
        List<JsonObject> messages = AppTestRunner.server().messages();
        // The last recorded message is the one just sent; any earlier messages on the server are
        // ignored.
        JsonObject sent = messages.get(messages.size() - 1);
        assertEquals(conf.getGroupId(), sent.get("recipient").getAsString());
        assertEquals("会前请准备材料", sent.getAsJsonObject("message").get("msg").getAsString());
        // The sent text must also appear in the chat itself, not only on the server.
        assertTrue(ScreenDriver.waitFor(() -> ScreenDriver.describe(chat).contains("会前请准备材料"), 3000));

        View signIn = chat.findViewById(R.id.meeting_signin);
        // The sign-in control is not visible at once, so its visibility is polled before the
        // click.
        assertTrue(ScreenDriver.waitFor(() -> signIn.getVisibility() == View.VISIBLE, 3000));
        signIn.performClick();
        assertTrue(ScreenDriver.waitFor(() -> "签到成功".equals(ShadowToast.getTextOfLatestToast()), 3000));
    }
}
