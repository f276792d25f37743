package com.neusoft.snap.search;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.neusoft.nmaf.im.MessageBuilder;
import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;
import com.zalteto.cflac.R;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The hits in one chat, read from the local message store. */
@RunWith(AppTestRunner.class)
public class SearchChatRecordShowActivityTest {

    @Test
    public void listsTheChatsMessagesWithTheText() {
        ScreenDriver.grantPermissions();
        ScreenDriver.logIn("zhangsan", "123456");
        for (String text : new String[] {"明天开会", "今天休息", "开会地点在三楼"}) {
            MessageBuilder.getInstance().send(MessageBuilder.getInstance().buildTextMessage("lisi", "李四", "user", text));
        }
        MessageBuilder.getInstance().send(MessageBuilder.getInstance().buildTextMessage("wangwu", "王五", "user", "开会吗"));
        assertTrue(ScreenDriver.waitFor(() -> AppTestRunner.server().messages().size() == 4, 5000));

        // as a grouped record of the chat search opens it
        ScreenDriver driver = new ScreenDriver();
        Activity host = driver.start(Activity.class);
        host.startActivity(new Intent(host, SearchChatRecordShowActivity.class).putExtra("targetUserId", "lisi")
                .putExtra("targetUserName", "李四").putExtra("message_type", "user")
                .putExtra("searchStr", "开会").putExtra("search_type", "normal_msg"));
        Activity records = driver.followNext(3000);
        String shown = ScreenDriver.describe(records);
        assertTrue(shown, shown.contains(records.getString(R.string.search_msg_num_tip, 2, "开会")));
        assertTrue(shown, shown.contains("明天开会") && shown.contains("开会地点在三楼"));
        assertTrue(shown, !shown.contains("开会吗") && !shown.contains("今天休息"));
    }
}
