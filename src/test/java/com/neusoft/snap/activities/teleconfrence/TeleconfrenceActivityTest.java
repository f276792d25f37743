/*
 * Walks a video conference from its setup screen into the call. The test starts with no members
 * and checks that starting is refused. It then adds a member through the grid's last cell and the
 * member picker's callback, and starts again. Finally it checks that the setup screen closes, that
 * the channel screen opens with the video calling type and a channel id built from the logged-in
 * user, and that the server received a create request.
 */
package com.neusoft.snap.activities.teleconfrence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;

import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;
import com.neusoft.snap.activities.im.SelectHelper;
import com.neusoft.snap.activities.im.SelectMembersActivity;
import com.neusoft.snap.vo.ContactsInfoVO;
import com.neusoft.snap.vo.SelectBaseVO;
import com.zalteto.cflac.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(AppTestRunner.class)
public class TeleconfrenceActivityTest {

    @Test
    public void videoTeleconferenceInvitesTheMembersAndOpensTheChannel() {
        ScreenDriver.grantPermissions();
        ScreenDriver.logIn("zhangsan", "123456");
        ScreenDriver driver = new ScreenDriver();
        TeleconfrenceActivity tele = (TeleconfrenceActivity) driver.follow(
                new Intent(ScreenDriver.app(), TeleconfrenceActivity.class).putExtra("type", "video"));
        assertTrue(ScreenDriver.describe(tele).contains("添加视频会议成员"));

        // without members nothing starts
        tele.findViewById(R.id.btn_start_tele_confrence).performClick();
        // With an empty member list the start button only shows this toast, and the setup screen
        // stays open.
        assertEquals("请添加会议人员", ShadowToast.getTextOfLatestToast());
        assertFalse(tele.isFinishing());

        ViewGroup grid = tele.findViewById(R.id.gridview_tele_memebers);
        // The grid's last child is the add cell, and clicking it starts the member picker; the
        // test checks only which activity is started.
        grid.getChildAt(grid.getChildCount() - 1).performClick();
        assertEquals(SelectMembersActivity.class.getName(), driver.nextStarted().getComponent().getClassName());
        ContactsInfoVO lisi = new ContactsInfoVO();
        lisi.setUserId("lisi");
        lisi.setUserName("李四");
        List<SelectBaseVO> picked = new ArrayList<>();
        picked.add(lisi);
        // Hands the chosen list back through SelectHelper the way the picker would report a
        // selection, so the grid gets 李四 without driving the picker screen.
        SelectHelper.notifySelected(picked);
        // The grid updates after the callback rather than at once, so the check polls for up to
        // 3000 ms.
        assertTrue(ScreenDriver.waitFor(() -> ScreenDriver.describe(tele).contains("李四"), 3000));

        tele.findViewById(R.id.btn_start_tele_confrence).performClick();
        assertTrue(tele.isFinishing());
        ChannelActivity channel = (ChannelActivity) driver.followNext(3000);
        String channelId = channel.getIntent().getStringExtra("EXTRA_CHANNEL_ID");
        // 256 is the video calling type, as against 257 for voice in the channel test.
        assertEquals(256, channel.getIntent().getIntExtra("EXTRA_CALLING_TYPE", 0));
        // The channel id must begin with the caller's user id, zhangsan here.
        assertTrue(channelId.startsWith("zhangsan"));
        // The create request may reach the server after the channel opens, so this polls the
        // request log for up to 5000 ms.
        assertTrue(ScreenDriver.waitFor(() -> AppTestRunner.server().requests().toString().contains("teleconference/create"), 5000));
        // No teleconference call may land on a path the test server does not know.
        assertFalse(AppTestRunner.server().unknownPaths().toString().contains("teleconference"));
        assertTrue(ScreenDriver.describe(channel).contains("视频会议"));
    }
}
