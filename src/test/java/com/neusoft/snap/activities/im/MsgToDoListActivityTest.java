/*
 * Tests which conversations the to-do list takes. A micro app message and a plain chat message
 * from lisi both reach zhangsan's conversation tab, and the test waits until both show.
 * MsgToDoListActivity must then list the micro app's name and message but not the chat's text.
 */
package com.neusoft.snap.activities.im;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;
import com.neusoft.snap.activities.MainTabActivity;
import com.zalteto.cflac.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The to-do list holds the micro-app and meeting conversations of the conversation tab, not the chats. */
@RunWith(AppTestRunner.class)
public class MsgToDoListActivityTest {

    @After
    public void logOut() {
        ChatScreens.logOut();
    }

    @Test
    public void listsMicroAppConversationsOnly() {
        ScreenDriver driver = new ScreenDriver();
        ScreenDriver.grantPermissions();
        ScreenDriver.logIn("zhangsan", "123456");
        MainTabActivity main = driver.start(MainTabActivity.class);
        main.findViewById(R.id.btn_conversation).performClick();
        JsonObject message = new JsonObject();
        message.addProperty("msg", "请完成会中投票");
        AppTestRunner.server().postAs("vote1", "会议投票", "zhangsan", "micro_app_msg", message);
        // A plain 1:1 message that must stay out of the to-do list.
        AppTestRunner.server().post("lisi", "zhangsan", "周末聚餐");
        assertTrue(ScreenDriver.waitFor(() -> ScreenDriver.describe(main).contains("会议投票")
                && ScreenDriver.describe(main).contains("周末聚餐"), 8000));

        // The list is read once, without waiting, because both conversations were already shown in
        // the tab.
        MsgToDoListActivity todo = driver.start(MsgToDoListActivity.class);
        String shown = ChatScreens.rows(todo.findViewById(R.id.mListView)).toString();
        assertTrue(shown, shown.contains("会议投票") && shown.contains("请完成会中投票"));
        // The message text is passed so a failure shows what the list held.
        assertFalse(shown, shown.contains("周末聚餐"));
    }
}
