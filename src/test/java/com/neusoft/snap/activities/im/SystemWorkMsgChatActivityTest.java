/*
 * Checks the work-notice chat screen against two notices that the test server delivers from the
 * sender work to zhangsan. Both share the app ID and the url "#", and differ in text, function
 * name and fun code. The screen must show each notice's text together with its function name, and
 * clicking a notice must open the screen for its fun code. The last step binds the invite notice
 * into the project notice's view, as list scrolling recycles rows, to check that the click follows
 * the new item.
 */
package com.neusoft.snap.activities.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;
import com.neusoft.snap.pingan.activity.InviteListActivity;
import com.neusoft.snap.pingan.activity.ProjectListActivity;
import com.zalteto.cflac.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The work notices the server holds show with their function's name; a "#" notice opens its function. */
@RunWith(AppTestRunner.class)
public class SystemWorkMsgChatActivityTest {

    @After
    public void logOut() {
        // Logs out after each test, so the next one starts without a session.
        ChatScreens.logOut();
    }

    @Test
    public void workNoticesShowAndOpenTheirFunction() {
        JsonObject notice = new JsonObject();
        notice.addProperty("msg", "请提交本年度项目");
        notice.addProperty("funname", "项目管理");
        notice.addProperty("appid", "app1");
        notice.addProperty("url", "#");
        notice.addProperty("fun", "project");
        AppTestRunner.server().postAs("work", "工作通知", "zhangsan", "user", notice);
        // A deep copy keeps the first notice unchanged while the invitation's fields are
        // overwritten.
        JsonObject invite = notice.deepCopy();
        invite.addProperty("msg", "您有新的邀请");
        invite.addProperty("funname", "邀请函");
        invite.addProperty("fun", "invite");
        AppTestRunner.server().postAs("work", "工作通知", "zhangsan", "user", invite);

        ScreenDriver driver = new ScreenDriver();
        SystemWorkMsgChatActivity screen = (SystemWorkMsgChatActivity) ChatScreens.open(driver, host ->
                host.startActivity(new Intent(host, SystemWorkMsgChatActivity.class).putExtra("targetId", "work")));
        // The screen's text description serves as the failure message, so a failed wait shows what
        // was on screen.
        assertTrue(ScreenDriver.describe(screen), ScreenDriver.waitFor(() -> ScreenDriver.describe(screen)
                .contains("请提交本年度项目") && ScreenDriver.describe(screen).contains("项目管理"), 5000));

        ScreenDriver.clickText(screen.findViewById(R.id.listView1), "项目管理");
        // The project notice opens ProjectListActivity.
        assertEquals(ProjectListActivity.class.getName(), driver.nextStarted().getComponent().getClassName());

        // the project notice's row, reused for the invitation as the list does when it scrolls
        ListView list = screen.findViewById(R.id.listView1);
        assertTrue(ScreenDriver.waitFor(() -> position(list, "invite") >= 0, 5000));
        // The project row's view is passed as the convertView for the invite position.
        list.getAdapter().getView(position(list, "invite"),
                list.getAdapter().getView(position(list, "project"), null, list), list).performClick();
        assertEquals(InviteListActivity.class.getName(), driver.nextStarted().getComponent().getClassName());
    }

    private static int position(ListView list, String fun) {
        // Returns the first adapter position whose message carries the fun code, or -1 when the
        // adapter is missing or nothing matches.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof ReceivedMessageBodyBean && fun.equals(((ReceivedMessageBodyBean) item).getMessage().getFun())) {
                return i;
            }
        }
        return -1;
    }
}
