/*
 * Logs in as lisi, opens the chat of group g1 from a plain host activity, and uses the title bar's
 * right button to reach the group settings. There it checks the member count and one member's
 * name, turns on the no-notify switch, and quits the group through the confirm dialog. Afterwards
 * zhangsan's view of g1 must list wangwu but no longer lisi, and lisi's message fetch for g1 must
 * return status 0.
 */
package com.neusoft.snap.activities.im;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CheckBox;

import com.neusoft.nmaf.contact.ContactUtils;
import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.OtherUser;
import com.neusoft.snap.ScreenDriver;
import com.zalteto.cflac.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The settings of group g1 for a member, from the group chat: members, no-notify switch, quitting the group. */
@RunWith(AppTestRunner.class)
public class TalkGroupDetailInfoActivityTest {

    @Test
    public void switchesNotificationsOffAndQuits() throws Exception {
        ScreenDriver.grantPermissions();
        ScreenDriver.logIn("lisi", "123456");
        ScreenDriver driver = new ScreenDriver();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ContactUtils.openDiscussionGroupChat(host, "zhangsan", "g1", "办公室群", "group");
        // The host only records the intent that openDiscussionGroupChat started; following that
        // intent creates the real chat screen, whose right_layout opens the settings.
        driver.follow(shadowOf(host).getNextStartedActivity()).findViewById(R.id.right_layout).performClick();
        TalkGroupDetailInfoActivity detail = (TalkGroupDetailInfoActivity) driver.followNext(3000);
        assertTrue(ScreenDriver.waitFor(() -> ScreenDriver.describe(detail).contains("查看全部群成员（3）")
                && ScreenDriver.describe(detail).contains("王五"), 5000));
        assertTrue(ScreenDriver.describe(detail).contains("退出群组"));

        detail.findViewById(R.id.group_detail_no_notify_layout).performClick();
        assertTrue(ScreenDriver.waitFor(() -> ((CheckBox) detail.findViewById(R.id.group_detail_no_notify_chk)).isChecked(), 5000));

        detail.findViewById(R.id.btnExitGroup).performClick();
        // Quitting asks for confirmation first; only the dialog's confirm button goes on with it.
        ShadowDialog.getLatestDialog().findViewById(R.id.libuicustom_dialog_confirm).performClick();
        assertTrue(ScreenDriver.waitFor(detail::isFinishing, 5000));
        String g1 = OtherUser.logIn("zhangsan", "123456").call("/snap-app-im/group/basic", "groupList", "g1");
        assertTrue(g1, g1.contains("\"wangwu\"") && !g1.contains("\"lisi\""));
        assertTrue(OtherUser.logIn("lisi", "123456").call("/snap-app-im/group/msg/obtain", "groupId", "g1").contains("\"status\":0"));
    }
}
