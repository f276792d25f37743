/*
 * Posts one work notice for zhangsan to the server, with a url of "#" and a fun of project, then
 * opens the work-notice screen for the sender work. The list must show both the notice text and
 * its funname, and tapping the funname must start ProjectListActivity.
 */
package com.neusoft.snap.activities.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;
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

        ScreenDriver driver = new ScreenDriver();
        SystemWorkMsgChatActivity screen = (SystemWorkMsgChatActivity) ChatScreens.open(driver, host ->
                host.startActivity(new Intent(host, SystemWorkMsgChatActivity.class).putExtra("targetId", "work")));
        // The describe() text is passed as the failure message, so a failed wait prints what the
        // screen did show.
        assertTrue(ScreenDriver.describe(screen), ScreenDriver.waitFor(() -> ScreenDriver.describe(screen)
                .contains("请提交本年度项目") && ScreenDriver.describe(screen).contains("项目管理"), 5000));

        ScreenDriver.clickText(screen.findViewById(R.id.listView1), "项目管理");
        // Only the class the started intent targets is checked; the project screen itself is never
        // run.
        assertEquals(ProjectListActivity.class.getName(), driver.nextStarted().getComponent().getClassName());
    }
}
