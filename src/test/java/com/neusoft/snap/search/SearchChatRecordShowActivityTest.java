/*
 * Sends three text messages to lisi and one to wangwu, two of lisi's and wangwu's one containing
 * the keyword. It then searches from the contacts tab and checks the grouping. wangwu's single hit
 * shows as its text, while lisi's two hits collapse into one row with a count. Opening lisi's row
 * must list exactly the two matching messages.
 */
package com.neusoft.snap.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.neusoft.nmaf.im.MessageBuilder;
import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;
import com.neusoft.snap.activities.MainTabActivity;
import com.zalteto.cflac.R;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The search lists one row per chat; a chat with several hits opens them, read from the local
 * message store.
 */
@RunWith(AppTestRunner.class)
public class SearchChatRecordShowActivityTest {

    @Test
    public void aChatWithSeveralHitsOpensThemAll() {
        ScreenDriver.grantPermissions();
        ScreenDriver.logIn("zhangsan", "123456");
        // Only the first and third of these contain the keyword, so lisi's row must count 2 and
        // leave out the middle one.
        for (String text : new String[] {"明天开会", "今天休息", "开会地点在三楼"}) {
            MessageBuilder.getInstance().send(MessageBuilder.getInstance().buildTextMessage("lisi", "李四", "user", text));
        }
        MessageBuilder.getInstance().send(MessageBuilder.getInstance().buildTextMessage("wangwu", "王五", "user", "开会吗"));
        // Waiting until the server holds all four messages means they were sent and stored before
        // the search runs.
        assertTrue(ScreenDriver.waitFor(() -> AppTestRunner.server().messages().size() == 4, 5000));

        ScreenDriver driver = new ScreenDriver();
        MainTabActivity main = driver.start(MainTabActivity.class);
        // The search is reached from the filter box on the contacts tab. The settle gives the tab
        // time to show before the box is clicked.
        main.findViewById(R.id.btn_address_list).performClick();
        ScreenDriver.settle(1000);
        main.findViewById(R.id.filter_edit).performClick();
        Activity search = driver.followNext(3000);
        ((EditText) search.findViewById(R.id.search_editText)).setText("开会");
        // The result list exists only after the keyword is typed and searched, so the test polls
        // for both the view and its adapter.
        assertTrue(ScreenDriver.waitFor(() -> search.findViewById(R.id.search_chat_msg_listView) != null
                && ((ListView) search.findViewById(R.id.search_chat_msg_listView)).getAdapter() != null, 5000));
        ListView chats = search.findViewById(R.id.search_chat_msg_listView);
        // wangwu's one hit shows itself, lisi's two are one row with their number
        assertEquals(2, chats.getAdapter().getCount());
        String rows = ScreenDriver.visibleTexts(chats.getAdapter().getView(0, null, chats)) + " "
                + ScreenDriver.visibleTexts(chats.getAdapter().getView(1, null, chats));
        assertTrue(rows, rows.contains("[王五, 开会吗]") && rows.contains("[李四, 2条相关的聊天记录]"));

        // Row order is not fixed. Comparing where each name appears in the joined row text gives
        // lisi's index, 0 or 1.
        int lisi = rows.indexOf("李四") < rows.indexOf("王五") ? 0 : 1;
        chats.getAdapter().getView(lisi, null, chats).performClick();
        Activity records = driver.followNext(3000);
        assertEquals(SearchChatRecordShowActivity.class, records.getClass());
        String shown = ScreenDriver.describe(records);
        // The header uses the search_msg_num_tip string filled with count 2 and the keyword.
        assertTrue(shown, shown.contains(records.getString(R.string.search_msg_num_tip, 2, "开会")));
        assertTrue(shown, shown.contains("明天开会") && shown.contains("开会地点在三楼"));
        // Shows that the screen holds only lisi's matching messages, not wangwu's hit or lisi's
        // non-matching one.
        assertTrue(shown, !shown.contains("开会吗") && !shown.contains("今天休息"));
    }
}
