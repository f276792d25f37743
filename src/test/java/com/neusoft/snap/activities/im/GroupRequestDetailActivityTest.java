/*
 * Tests rejecting one join request. wangwu applies to team t1 through the server API, and lisi
 * opens the requests list and then that request's detail, where the reason must show. Refusing
 * leads to EditInfoActivity for a reason, and sending it must finish that screen. It must also
 * record the rejection and the reason in wangwu's application list, leave him out of t1 and update
 * the detail screen.
 */
package com.neusoft.snap.activities.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.OtherUser;
import com.neusoft.snap.ScreenDriver;
import com.neusoft.snap.activities.account.EditInfoActivity;
import com.zalteto.cflac.R;

import org.junit.Test;
import org.junit.runner.RunWith;

/** One join application: its reason shows; rejecting it with a reason reaches the applicant. */
@RunWith(AppTestRunner.class)
public class GroupRequestDetailActivityTest {

    @Test
    public void rejectsWithAReason() throws Exception {
        ScreenDriver.grantPermissions();
        ScreenDriver.logIn("lisi", "123456");
        OtherUser wangwu = OtherUser.logIn("wangwu", "123456");
        wangwu.call("/snap-app-im/group/apply/join", "groupId", "t1", "groupType", "teamGroup", "message", "想加入创作团队");

        ScreenDriver driver = new ScreenDriver();
        GroupRequestActivity requests = driver.start(GroupRequestActivity.class);
        assertTrue(ScreenDriver.waitFor(() -> ChatScreens.rows(requests.findViewById(R.id.group_request_list_view))
                .contains("王五申请加入群组"), 5000));
        ListView list = requests.findViewById(R.id.group_request_list_view);
        View row = ScreenDriver.rowWithText(list, "王五申请加入群组");
        // performItemClick goes through the list's item click listener with the row's position,
        // which opens the detail screen.
        list.performItemClick(row, list.getPositionForView(row), 0);
        GroupRequestDetailActivity detail = (GroupRequestDetailActivity) driver.followNext(3000);
        assertTrue(ScreenDriver.describe(detail).contains("想加入创作团队"));

        detail.findViewById(R.id.request_detail_refuse_btn).performClick();
        EditInfoActivity reason = (EditInfoActivity) driver.followNext(3000);
        ((EditText) reason.findViewById(R.id.edit_info_et)).setText("群已满");
        ScreenDriver.clickText(reason.getWindow().getDecorView(), "发送");

        assertTrue(ScreenDriver.waitFor(reason::isFinishing, 5000));
        // Read as the applicant, so the result shows what reached wangwu, not only lisi's side.
        String applies = wangwu.call("/snap-app-im/group/apply/list");
        assertTrue(applies, applies.contains("\"status\":\"2\"") && applies.contains("群已满"));
        assertFalse(wangwu.call("/snap-app-im/group/basic", "groupList", "t1").contains("\"wangwu\""));
        // the detail screen shows the rejection it was told about
        assertTrue(ScreenDriver.describe(detail).contains("群已满"));
        // Once rejected, the approve and refuse buttons are hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.request_detail_btn_layout).getVisibility());
    }
}
