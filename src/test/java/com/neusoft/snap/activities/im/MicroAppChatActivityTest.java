/*
 * Tests a micro app's conversation. With the conversation tab open, the server delivers a message
 * from the micro app app1 to zhangsan. Its entry must appear under the app's name, and tapping it
 * must open MicroAppChatActivity with the app's name and the message in its list.
 */
package com.neusoft.snap.activities.im;

import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;
import com.neusoft.snap.activities.MainTabActivity;
import com.zalteto.cflac.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/** A micro app's message shows in the conversation tab; its entry opens the app's chat with the message. */
@RunWith(AppTestRunner.class)
public class MicroAppChatActivityTest {

    @After
    public void logOut() {
        ChatScreens.logOut();
    }

    @Test
    public void microAppConversationOpensItsChat() {
        ScreenDriver driver = new ScreenDriver();
        ScreenDriver.grantPermissions();
        ScreenDriver.logIn("zhangsan", "123456");
        MainTabActivity main = driver.start(MainTabActivity.class);
        main.findViewById(R.id.btn_conversation).performClick();
        // Lets the conversation tab settle before the message arrives, so the entry is added by
        // the incoming message.
        ScreenDriver.settle(300);

        JsonObject message = new JsonObject();
        message.addProperty("msg", "年度会员登记已开始");
        // postAs takes sender id, sender name, recipient and message type; micro_app_msg marks it
        // as a micro app message.
        AppTestRunner.server().postAs("app1", "通知公告", "zhangsan", "micro_app_msg", message);
        assertTrue(ScreenDriver.describe(main), ScreenDriver.waitFor(
                () -> ScreenDriver.describe(main).contains("通知公告"), 8000));

        // The first view whose text contains the app name is clicked.
        ScreenDriver.clickText(main.getWindow().getDecorView(), "通知公告");
        MicroAppChatActivity chat = (MicroAppChatActivity) driver.followNext(3000);
        assertTrue(ScreenDriver.describe(chat).contains("通知公告"));
        assertTrue(ScreenDriver.waitFor(() -> ChatScreens.rows(chat.findViewById(R.id.mListView))
                .contains("年度会员登记已开始"), 5000));
    }
}
