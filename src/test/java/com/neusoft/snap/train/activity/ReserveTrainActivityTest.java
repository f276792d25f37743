/*
 * Reserves a training through its form and checks the saved result on the detail page. The
 * end-time picker's result is fed back through the activity's result path twice: first a time
 * after the start, which the save must refuse, then the start time itself, which passes. A contact
 * picked through SelectHelper joins the training, and the detail page, found through the fixture
 * by the training's name, must show the name, the picked member and the creator.
 */
package com.neusoft.snap.train.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;
import com.neusoft.snap.activities.group.team.TeamMeetingTimeActivity;
import com.neusoft.snap.activities.im.SelectHelper;
import com.neusoft.snap.conference.ConferenceFixture;
import com.neusoft.snap.vo.ContactsInfoVO;
import com.neusoft.snap.vo.SelectBaseVO;
import com.zalteto.cflac.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(AppTestRunner.class)
public class ReserveTrainActivityTest {

    @Test
    public void reservedTrainingIsLecturedByItsCreator() {
        ScreenDriver.grantPermissions();
        ScreenDriver.logIn("zhangsan", "123456");
        ScreenDriver driver = new ScreenDriver();
        // start launches the activity directly, so no earlier screen is involved.
        ReserveTrainActivity reserve = driver.start(ReserveTrainActivity.class);
        ((EditText) reserve.findViewById(R.id.reserve_conf_name_edit)).setText("摄影培训");
        ((EditText) reserve.findViewById(R.id.reserve_conf_name_parties_edit)).setText("4");

        // the sign-up end comes from the time picker; after the start it is refused
        reserve.findViewById(R.id.reserve_conf_name_endtime).performClick();
        // The click does not open the picker for real; nextStarted returns the intent it would
        // have started, and that intent is reused as the request for the fed-back results.
        Intent pick = driver.nextStarted();
        assertEquals(TeamMeetingTimeActivity.class.getName(), pick.getComponent().getClassName());
        // The start time text is kept so it can be fed back as an end time equal to the start.
        String start = ((TextView) reserve.findViewById(R.id.reserve_conf_name_starttime)).getText().toString();
        // The result carries the picked time in the result_from_edit extra, here a time long after
        // any start.
        shadowOf(reserve).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("result_from_edit", "2999-01-01 08:00"));
        reserve.findViewById(R.id.reserve_conf_save_btn).performClick();
        ScreenDriver.settle(200);
        assertEquals("报名结束时间不能晚于开始时间", ShadowToast.getTextOfLatestToast());
        // An end time equal to the start is not later than it, so the next save is accepted.
        shadowOf(reserve).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("result_from_edit", start));

        ViewGroup grid = reserve.findViewById(R.id.reserve_conf_gridview);
        // The grid's last cell is clicked before a selection is handed over through SelectHelper.
        grid.getChildAt(grid.getChildCount() - 1).performClick();
        ContactsInfoVO wangwu = new ContactsInfoVO();
        wangwu.setUserId("wangwu");
        wangwu.setUserName("王五");
        List<SelectBaseVO> picked = new ArrayList<>();
        picked.add(wangwu);
        // The selection arrives through the static helper, as if a picker screen had returned it.
        SelectHelper.notifySelected(picked);
        ScreenDriver.settle(500);

        reserve.findViewById(R.id.reserve_conf_save_btn).performClick();
        // A save that succeeds finishes the activity; the wait polls that for up to five seconds.
        assertTrue(ScreenDriver.waitFor(reserve::isFinishing, 5000));
        assertEquals("预约成功", ShadowToast.getTextOfLatestToast());
        Intent detail = new Intent(ScreenDriver.app(), TrainDetailInfoActivtiy.class);
        // The fixture looks the saved training up by its name to get the group id the detail page
        // needs.
        detail.putExtra("trainId", ConferenceFixture.scheduled("摄影培训").getGroupId());
        String shown = ScreenDriver.describe(driver.follow(detail));
        assertTrue(shown, shown.contains("摄影培训") && shown.contains("王五") && shown.contains("张三"));
    }
}
