/*
 * Drives the conference list screen against conferences reserved through ConferenceFixture. The
 * first test takes a finished conference from one tab through its detail into a new reservation
 * and then checks each status list. The second opens a scheduled row, then cancels the conference
 * through the long-press menu and waits for the row to disappear.
 */
package com.neusoft.snap.conference.conflist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;
import com.neusoft.snap.conference.ConferenceFixture;
import com.neusoft.snap.conference.detail.ConferenceDetailInfoActivtiy;
import com.neusoft.snap.conference.reservation.ReserveConferenceActivity;
import com.zalteto.cflac.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
public class ConferenceListActivityTest {

    @Test
    public void finishedConferenceIsConvenedAgainAsANewReservation() {
        ScreenDriver.grantPermissions();
        ScreenDriver.logIn("zhangsan", "123456");
        // 7200000 ms is two hours back. With the fixture's one-hour length, the conference ended
        // an hour ago and counts as over.
        ConferenceFixture.reserveAt("上周例会", "", "lisi", System.currentTimeMillis() - 7200000L);

        ScreenDriver driver = new ScreenDriver();
        ConferenceListActivity list = driver.start(ConferenceListActivity.class);
        ((ViewPager) list.findViewById(R.id.conf_list_viewpager)).setCurrentItem(2);
        ScreenDriver.settle(800);
        View name = ConferenceFixture.viewWithText(list.getWindow().getDecorView(), "上周例会");
        assertNotNull(ScreenDriver.describe(list), name);
        ((View) name.getParent()).performClick();
        Activity detail = driver.followNext(3000);
        View again = detail.findViewById(R.id.conf_detail_again_btn);
        // The again button only appears once the detail has loaded, so its visibility is polled
        // rather than checked at once.
        assertTrue(ScreenDriver.waitFor(() -> again.getVisibility() == View.VISIBLE, 5000));
        again.performClick();

        Activity reserve = driver.followNext(3000);
        assertEquals(ReserveConferenceActivity.class, reserve.getClass());
        ScreenDriver.settle(500);
        ((EditText) reserve.findViewById(R.id.reserve_conf_duration_hour_edit)).setText("1");
        ((EditText) reserve.findViewById(R.id.reserve_conf_duration_minute_edit)).setText("0");
        reserve.findViewById(R.id.reserve_conf_save_btn).performClick();
        // A successful save returns to the list activity within 5 s; any other next screen fails
        // here.
        assertEquals(ConferenceListActivity.class, driver.followNext(5000).getClass());
        // the new one waits to be started; the finished one stays over
        assertNotNull(ConferenceFixture.scheduled("上周例会"));
        assertNotNull(ConferenceFixture.listed("3", "上周例会"));
        // Status "2" is the running list. Convening the conference again must not start it.
        assertNull(ConferenceFixture.listed("2", "上周例会"));
    }

    @Test
    public void scheduledConferenceOpensAndIsCancelled() {
        ScreenDriver.grantPermissions();
        ScreenDriver.logIn("zhangsan", "123456");
        // The conference starts ten minutes ahead, so it shows on the scheduled tab.
        ConferenceFixture.reserve("周例会", "", "lisi");

        ScreenDriver driver = new ScreenDriver();
        ConferenceListActivity list = driver.start(ConferenceListActivity.class);
        ((ViewPager) list.findViewById(R.id.conf_list_viewpager)).setCurrentItem(1);
        ScreenDriver.settle(800);
        View root = list.getWindow().getDecorView();
        View name = ConferenceFixture.viewWithText(root, "周例会");
        assertNotNull(ScreenDriver.describe(list), name);
        // the user may reserve: the title bar's reserve button shows
        assertNotNull(ConferenceFixture.viewWithText(root, "预约"));

        View row = (View) name.getParent();
        row.performClick();
        // The start intent is only inspected, not followed, so the list stays the current screen
        // for the long press that follows.
        Intent detail = driver.nextStarted();
        assertEquals(ConferenceDetailInfoActivtiy.class.getName(), detail.getComponent().getClassName());

        // the creator's long-press offers cancelling; confirmed, the scheduled tab empties
        row.performLongClick();
        // The operate dialog is kept so the test can check that it has closed after the
        // confirmation.
        Dialog operate = ShadowDialog.getLatestDialog();
        operate.findViewById(R.id.conf_operate_cancel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.libuicustom_dialog_confirm).performClick();
        // Cancelling goes through the server, so the test waits up to 5 s for the row's text to
        // vanish from the tree.
        assertTrue(ScreenDriver.waitFor(() -> ConferenceFixture.viewWithText(root, "周例会") == null, 5000));
        assertFalse(operate.isShowing());
    }
}
