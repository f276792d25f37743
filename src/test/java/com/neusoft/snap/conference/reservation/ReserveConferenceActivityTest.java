/*
 * Fills in the reservation screen and saves it, checking both the outcome on screen and the
 * requests the test server received. Members are added through the grid's last cell. The picker
 * screen itself is not driven: the selection is handed back through SelectHelper. One test checks
 * that saving without members is refused before any request goes out, and then that the conference
 * is listed once a member is added. The other checks that a duration longer than a day is stored,
 * shown again in the edit form and kept when saved unchanged.
 */
package com.neusoft.snap.conference.reservation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;
import com.neusoft.snap.activities.im.SelectHelper;
import com.neusoft.snap.activities.im.SelectMembersActivity;
import com.neusoft.snap.conference.ConferenceFixture;
import com.neusoft.snap.conference.conflist.ConferenceListActivity;
import com.neusoft.snap.vo.ContactsInfoVO;
import com.neusoft.snap.vo.SelectBaseVO;
import com.zalteto.cflac.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(AppTestRunner.class)
public class ReserveConferenceActivityTest {

    @After
    public void logOut() {
        // Every test here logs in itself, so logging out afterwards keeps the session from leaking
        // into the next test.
        ScreenDriver.logOut();
    }

    @Test
    public void reservingWithAMemberListsTheConference() {
        ScreenDriver.grantPermissions();
        ScreenDriver.logIn("zhangsan", "123456");
        ScreenDriver driver = new ScreenDriver();
        ReserveConferenceActivity reserve = driver.start(ReserveConferenceActivity.class);
        ScreenDriver.settle(500);
        // After settling, the form must show the maximum-parties hint with a limit of 100.
        assertTrue(ScreenDriver.describe(reserve).contains("当前最大方数为 100"));

        ((EditText) reserve.findViewById(R.id.reserve_conf_name_edit)).setText("项目评审会");
        ((EditText) reserve.findViewById(R.id.reserve_conf_name_parties_edit)).setText("3");
        ((EditText) reserve.findViewById(R.id.reserve_conf_duration_minute_edit)).setText("30");
        // without members the reservation is refused before it reaches the server
        reserve.findViewById(R.id.reserve_conf_save_btn).performClick();
        // The toast appears on the main thread, so a short settle comes before its text is read.
        ScreenDriver.settle(200);
        assertEquals("请选择参会人员", ShadowToast.getTextOfLatestToast());
        // The server's request log must have no reservation call, which proves the check ran in
        // the app.
        assertFalse(AppTestRunner.server().requests().toString().contains("conference/reservation"));

        pickLisi(driver, reserve);
        assertTrue(ScreenDriver.describe(reserve).contains("李四"));

        reserve.findViewById(R.id.reserve_conf_save_btn).performClick();
        // A successful save moves on to the list activity, and the reserving screen finishes, as
        // asserted at the end.
        ConferenceListActivity list = (ConferenceListActivity) driver.followNext(5000);
        ((ViewPager) list.findViewById(R.id.conf_list_viewpager)).setCurrentItem(1);
        ScreenDriver.settle(800);
        assertNotNull(ConferenceFixture.viewWithText(list.getWindow().getDecorView(), "项目评审会"));
        assertTrue(reserve.isFinishing());
    }

    @Test
    public void editingKeepsADurationOfMoreThanADay() {
        ScreenDriver.grantPermissions();
        ScreenDriver.logIn("zhangsan", "123456");
        ScreenDriver driver = new ScreenDriver();
        ReserveConferenceActivity reserve = driver.start(ReserveConferenceActivity.class);
        ScreenDriver.settle(500);
        ((EditText) reserve.findViewById(R.id.reserve_conf_name_edit)).setText("封闭开发会");
        ((EditText) reserve.findViewById(R.id.reserve_conf_name_parties_edit)).setText("3");
        ((EditText) reserve.findViewById(R.id.reserve_conf_duration_hour_edit)).setText("25");
        ((EditText) reserve.findViewById(R.id.reserve_conf_duration_minute_edit)).setText("30");
        pickLisi(driver, reserve);
        reserve.findViewById(R.id.reserve_conf_save_btn).performClick();
        ConferenceListActivity list = (ConferenceListActivity) driver.followNext(5000);
        assertEquals(1530, ConferenceFixture.scheduled("封闭开发会").getDuration());

        // the scheduled row opens the detail, whose edit action opens the conference to edit
        ((ViewPager) list.findViewById(R.id.conf_list_viewpager)).setCurrentItem(1);
        ScreenDriver.settle(800);
        View name = ConferenceFixture.viewWithText(list.getWindow().getDecorView(), "封闭开发会");
        assertNotNull(ScreenDriver.describe(list), name);
        ((View) name.getParent()).performClick();
        Activity detail = driver.followNext(3000);
        View edit = detail.findViewById(R.id.conf_detail_edit_btn);
        // The edit button only becomes visible after the detail loads, so it is polled.
        assertTrue(ScreenDriver.waitFor(() -> edit.getVisibility() == View.VISIBLE, 5000));
        edit.performClick();
        ReserveConferenceActivity editing = (ReserveConferenceActivity) driver.followNext(3000);
        ScreenDriver.settle(500);
        // The stored 1530 minutes must split back into 25 hours and 30 minutes, not into a day
        // plus 1 hour.
        assertEquals("25", ((EditText) editing.findViewById(R.id.reserve_conf_duration_hour_edit)).getText().toString());
        assertEquals("30", ((EditText) editing.findViewById(R.id.reserve_conf_duration_minute_edit)).getText().toString());

        // saved unchanged, the conference keeps its length
        editing.findViewById(R.id.reserve_conf_save_btn).performClick();
        assertEquals(ConferenceListActivity.class, driver.followNext(5000).getClass());
        // Saving the form again must leave the duration at 1530 minutes.
        assertEquals(1530, ConferenceFixture.scheduled("封闭开发会").getDuration());
    }

    /** The grid's last cell adds members through the member picker, where 李四 is picked. */
    private static void pickLisi(ScreenDriver driver, ReserveConferenceActivity reserve) {
        ViewGroup grid = reserve.findViewById(R.id.reserve_conf_gridview);
        // The last child of the grid is the add cell that opens the member picker.
        grid.getChildAt(grid.getChildCount() - 1).performClick();
        // Only the picker's intent is checked. The picked contact is then delivered directly
        // through SelectHelper.notifySelected, without running the picker.
        assertEquals(SelectMembersActivity.class.getName(), driver.nextStarted().getComponent().getClassName());
        // A single contact is built with just a user id and a display name, which are the fields
        // that the grid and the reservation use here.
        ContactsInfoVO lisi = new ContactsInfoVO();
        lisi.setUserId("lisi");
        lisi.setUserName("李四");
        List<SelectBaseVO> picked = new ArrayList<>();
        picked.add(lisi);
        SelectHelper.notifySelected(picked);
        // The grid refreshes after the notification, so the screen settles before any text is
        // asserted.
        ScreenDriver.settle(500);
    }
}
