/*
 * Checks the read receipt of a task notice in zhangsan's chat with lisi. The test server delivers
 * a task notice from lisi, and the test waits for its row and checks that the unread icon shows.
 * It then taps the notice and expects the task detail screen to open next. Next it polls the
 * server's stored messages until that notice's readUserIds names zhangsan. Finally it binds the
 * last row again to see the icon hidden. @After logs out, so every test starts from a fresh login.
 */
package com.neusoft.snap.activities.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.neusoft.nmaf.contact.ContactUtils;
import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;
import com.neusoft.snap.socialtask.TaskDetailActivity;
import com.zalteto.cflac.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/** A task notice in the chat shows unread; tapping it tells the server it was read and opens the task. */
@RunWith(AppTestRunner.class)
public class ChatActivityReadMarkTest {

    /**
     * One driver serves both open and followNext, so followNext can see the activity the tap on
     * the notice starts.
     */
    private final ScreenDriver driver = new ScreenDriver();

    @After
    public void logOut() {
        ChatScreens.logOut();
    }

    /**
     * Binds the newest row anew through the adapter with no convertView, so the result reflects
     * the adapter's current data and not a view already on screen.
     */
    private static View lastRow(ListView list) {
        return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
    }

    @Test
    public void tappedTaskNoticeIsMarkedRead() {
        ContactUtils.ChatTarget target = new ContactUtils.ChatTarget();
        target.setUserId("lisi");
        target.setName("李四");
        ChatActivity chat = (ChatActivity) ChatScreens.open(driver, host -> ContactUtils.openChat(host, target));

        JsonObject task = new JsonObject();
        task.addProperty("title", "布置展厅");
        task.addProperty("userName", "张三");
        task.addProperty("time", System.currentTimeMillis());
        JsonObject notice = new JsonObject();
        notice.addProperty("msg", "");
        notice.addProperty("type", "task");
        notice.addProperty("id", "task9");
        notice.add("msgJson", task);
        // The sender is lisi and the recipient is zhangsan. The returned id is the one the server
        // gave the message, and it is used below to find the same record among the server's
        // messages.
        String id = AppTestRunner.server().postAs("lisi", "李四", "zhangsan", "user", notice);

        ListView list = chat.findViewById(R.id.mListView);
        assertTrue(ScreenDriver.waitFor(() -> ChatScreens.rows(list).contains("布置展厅"), 5000));
        assertEquals(View.VISIBLE, lastRow(list).findViewById(R.id.im_work_unread_icon).getVisibility());
        // The click goes to the task layout inside the row, not the row itself, because that
        // layout carries the listener that reports the read and opens the task.
        lastRow(list).findViewById(R.id.task_msg_layout).performClick();

        assertEquals(TaskDetailActivity.class, driver.followNext(3000).getClass());
        // The id match keeps other messages from counting. The check is a substring of the JSON
        // array text, so any array entry containing zhangsan passes.
        assertTrue(ScreenDriver.waitFor(() -> AppTestRunner.server().messages().stream()
                .anyMatch(m -> m.get("id").getAsString().equals(id) && m.has("readUserIds")
                        && m.getAsJsonArray("readUserIds").toString().contains("zhangsan")), 5000));
        // The row is bound again after the read, so INVISIBLE here proves the adapter's data
        // changed.
        assertEquals(View.INVISIBLE, lastRow(list).findViewById(R.id.im_work_unread_icon).getVisibility());
    }
}
