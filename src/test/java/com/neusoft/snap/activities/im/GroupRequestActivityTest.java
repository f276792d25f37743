/*
 * Tests approval of a join request. lisi is logged in on the device while wangwu, a second user,
 * applies through the server API to join team t1. The test opens the groups list and taps the join
 * applications entry. It waits for wangwu's application row and taps its add button. Afterwards
 * the row must read as approved and the group's basic info, fetched as wangwu, must include his
 * id.
 */
package com.neusoft.snap.activities.im;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.OtherUser;
import com.neusoft.snap.ScreenDriver;
import com.zalteto.cflac.R;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Join applications from my groups: another user's application to the team t1 is approved from its row. */
@RunWith(AppTestRunner.class)
public class GroupRequestActivityTest {

    @Test
    public void approvesAnApplication() throws Exception {
        ScreenDriver.grantPermissions();
        ScreenDriver.logIn("lisi", "123456");
        OtherUser wangwu = OtherUser.logIn("wangwu", "123456");
        wangwu.call("/snap-app-im/group/apply/join", "groupId", "t1", "groupType", "teamGroup", "message", "想加入创作团队");

        ScreenDriver driver = new ScreenDriver();
        Activity groups = driver.start(GroupListActivity.class);
        ScreenDriver.clickText(groups.getWindow().getDecorView(), "入群申请");
        GroupRequestActivity requests = (GroupRequestActivity) driver.followNext(3000);
        assertTrue(ScreenDriver.waitFor(() -> ChatScreens.rows(requests.findViewById(R.id.group_request_list_view))
                .contains("王五申请加入群组"), 5000));

        ScreenDriver.rowWithText(requests.findViewById(R.id.group_request_list_view), "王五申请加入群组")
                .findViewById(R.id.item_group_request_add).performClick();
        assertTrue(ScreenDriver.waitFor(() -> ChatScreens.rows(requests.findViewById(R.id.group_request_list_view))
                .contains("已同意"), 5000));
        // The id is matched with its quotes, so an id merely containing wangwu does not count.
        assertTrue(wangwu.call("/snap-app-im/group/basic", "groupList", "t1").contains("\"wangwu\""));
    }
}
