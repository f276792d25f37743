/*
 * Opens the chat of group g1 as zhangsan and sends a text, then checks both the server's stored
 * copy and the list row. A message that wangwu posts to g1 on the server must then appear in the
 * open chat, along with his display name.
 */
package com.neusoft.snap.activities.im;

import static com.neusoft.snap.activities.im.ChatScreens.rows;
import static com.neusoft.snap.activities.im.ChatScreens.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.neusoft.nmaf.contact.ContactUtils;
import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;
import com.zalteto.cflac.R;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The group chat of the seeded group g1: a text goes to the group, a member's message shows with the name. */
@RunWith(AppTestRunner.class)
public class TalkGroupChatActivityTest {

    @Test
    public void sendsToTheGroupAndShowsMembersMessages() {
        TalkGroupChatActivity chat = (TalkGroupChatActivity) ChatScreens.open(new ScreenDriver(),
                host -> ContactUtils.openDiscussionGroupChat(host, "zhangsan", "g1", "办公室群", "group"));
        ((EditText) chat.findViewById(R.id.edit_user_comment)).setText("周五聚餐");
        chat.findViewById(R.id.btn_chat_send).performClick();

        // stored() is null until the server holds the message, so the test waits for it before
        // reading any fields.
        assertTrue(ScreenDriver.waitFor(() -> stored("周五聚餐") != null, 5000));
        // The stored message must carry the group id and type that were passed to
        // openDiscussionGroupChat.
        assertEquals("g1", stored("周五聚餐").get("discussionGroupId").getAsString());
        assertEquals("group", stored("周五聚餐").get("type").getAsString());
        assertTrue(rows(chat.findViewById(R.id.mListView)).contains("周五聚餐"));

        // This message comes from another member and reaches the open chat from the server.
        AppTestRunner.server().post("wangwu", "g1", "我报名");
        assertTrue(ScreenDriver.waitFor(() -> rows(chat.findViewById(R.id.mListView)).contains("我报名"), 5000));
        // in a group the sender's name shows above the bubble
        assertTrue(rows(chat.findViewById(R.id.mListView)).contains("王五"));
    }
}
