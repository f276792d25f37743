/*
 * Opens a training's detail page as its lecturer and checks what the page shows and what its
 * buttons do. The fixture reserves the training and its group id goes into the trainId extra. The
 * page's text is read after a settle so the loaded details are present. The statistics button is
 * checked through the intent it starts, and the join button is checked through the meeting SDK's
 * state.
 */
package com.neusoft.snap.train.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;
import com.neusoft.snap.conference.ConferenceFixture;
import com.neusoft.snap.conference.conflist.ConferenceListBean;
import com.zalteto.cflac.R;

import org.junit.Test;
import org.junit.runner.RunWith;

import us.zoom.sdk.MeetingStatus;
import us.zoom.sdk.ap;

@RunWith(AppTestRunner.class)
public class TrainDetailInfoActivtiyTest {

    @Test
    public void lecturerSeesTheTrainingAndStartsIt() {
        ScreenDriver.grantPermissions();
        ScreenDriver.logIn("zhangsan", "123456");
        // The fixture reserves a training with another user named as its second party.
        ConferenceListBean.DataBean train = ConferenceFixture.reserveTrain("书法培训", "lisi");

        ScreenDriver driver = new ScreenDriver();
        Intent intent = new Intent(ScreenDriver.app(), TrainDetailInfoActivtiy.class);
        intent.putExtra("trainId", train.getGroupId());
        TrainDetailInfoActivtiy detail = (TrainDetailInfoActivtiy) driver.follow(intent);
        // The wait lets the page load the training's details before its text is read.
        ScreenDriver.settle(1000);
        String shown = ScreenDriver.describe(detail);
        assertTrue(shown, shown.contains("书法培训") && shown.contains(train.getConfNumber()) && shown.contains("报名中")
                && shown.contains("李四"));
        // the lecturer signs nobody up
        assertEquals(View.GONE, detail.findViewById(R.id.train_detail_signup_btn).getVisibility());

        detail.findViewById(R.id.conf_detail_signin_statistics_btn).performClick();
        // nextStarted returns the intent of the activity the click would start, without opening
        // it.
        assertEquals(SigninStatisticsActivity.class.getName(), driver.nextStarted().getComponent().getClassName());

        detail.findViewById(R.id.conf_detail_join_btn).performClick();
        // The join is asynchronous, so the test polls the meeting status for up to five seconds.
        assertTrue(ScreenDriver.waitFor(
                () -> ap.aCB().aCE().getMeetingStatus() == MeetingStatus.MEETING_STATUS_INMEETING, 5000));
        // The meeting joined must be the one whose number the training carries.
        assertEquals(train.getConfNumber(), ap.aCB().aCE().getCurrentMeetingNumber());
    }
}
