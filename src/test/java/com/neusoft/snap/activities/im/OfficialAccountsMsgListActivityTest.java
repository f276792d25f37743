/*
 * Tests which conversations the official accounts list takes. A message from account pa2 and a
 * plain chat message from lisi both reach zhangsan's conversation tab, and the test waits until
 * both show. OfficialAccountsMsgListActivity must then list the account's name and message but not
 * the chat's text.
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

/** The official accounts' list holds the accounts' conversations of the conversation tab, not the chats. */
@RunWith(AppTestRunner.class)
public class OfficialAccountsMsgListActivityTest {

    @After
    public void logOut() {
        ChatScreens.logOut();
    }

    @Test
    public void listsOfficialAccountConversationsOnly() {
        ScreenDriver driver = new ScreenDriver();
        ScreenDriver.grantPermissions();
        ScreenDriver.logIn("zhangsan", "123456");
        MainTabActivity main = driver.start(MainTabActivity.class);
        main.findViewById(R.id.btn_conversation).performClick();
        JsonObject message = new JsonObject();
        message.addProperty("msg", "会员服务指南已更新");
        // The public_account_1 type marks this as an official account's message, unlike the plain
        // post below.
        AppTestRunner.server().postAs("pa2", "文联服务号", "zhangsan", "public_account_1", message);
        AppTestRunner.server().post("lisi", "zhangsan", "周末聚餐");
        assertTrue(ScreenDriver.describe(main), ScreenDriver.waitFor(() -> ScreenDriver.describe(main).contains("文联服务号")
                && ScreenDriver.describe(main).contains("周末聚餐"), 8000));

        OfficialAccountsMsgListActivity accounts = driver.start(OfficialAccountsMsgListActivity.class);
        // Read once without waiting, since the tab already showed both conversations.
        String shown = ChatScreens.rows(accounts.findViewById(R.id.mListView)).toString();
        assertTrue(shown, shown.contains("文联服务号") && shown.contains("会员服务指南已更新"));
        // The chat's text must not leak into the accounts list.
        assertFalse(shown, shown.contains("周末聚餐"));
    }
}
