/*
 * Reserves a conference that has a password, opens its detail screen, and checks that the share
 * dialog's SMS option starts a SENDTO intent. The message body must carry the topic, the formatted
 * start time, the conference number and the password.
 */
package com.neusoft.snap.conference;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;
import com.neusoft.snap.conference.conflist.ConferenceListBean;
import com.neusoft.snap.conference.detail.ConferenceDetailInfoActivtiy;
import com.zalteto.cflac.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(AppTestRunner.class)
public class ShareDialogFragmentTest {

    @Test
    public void sharingAConferenceSendsItsNumberAndPassword() {
        ScreenDriver.grantPermissions();
        ScreenDriver.logIn("zhangsan", "123456");
        ConferenceListBean.DataBean conf = ConferenceFixture.reserve("读书会", "2468", "lisi");

        ScreenDriver driver = new ScreenDriver();
        // Only groupId is passed here. The detail test in the detail package also passes confId.
        Intent intent = new Intent(ScreenDriver.app(), ConferenceDetailInfoActivtiy.class);
        intent.putExtra("groupId", conf.getGroupId());
        ConferenceDetailInfoActivtiy detail = (ConferenceDetailInfoActivtiy) driver.follow(intent);
        // The detail loads asynchronously, so the screen is given time to settle before its
        // title-bar action is clicked and before the dialog is looked up.
        ScreenDriver.settle(500);

        detail.findViewById(R.id.right_layout).performClick();
        ScreenDriver.settle(300);
        ShadowDialog.getLatestDialog().findViewById(R.id.share_dialog_message).performClick();
        Intent sms = driver.nextStarted();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        String text = sms.getStringExtra("sms_body");
        // The expected time comes from the listed startTime and has three spaces between date and
        // time, so the app's format must match it character for character.
        assertEquals("张三邀请您参加会议 会议主题：读书会 会议时间：" + new SimpleDateFormat("yyyy/MM/dd   HH:mm")
                .format(new Date(conf.getStartTime())) + " 会议号：" + conf.getConfNumber() + " 密码：2468", text);
    }
}
