/*
 * Exercises the team profile screen as lisi, who is logged in before each test. openFromChat
 * starts a team chat from a bare host activity, taps the chat's settings, and returns the profile
 * once it shows the team name. Teams the tests change are made fresh through the server with
 * newTeam, except in the rename test, which uses t1. Outcomes are read back from the server
 * through teamDetail. Member rows are read through row, which binds views from the adapter rather
 * than searching the on-screen children.
 */
package com.neusoft.snap.activities.group.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.contact.ContactUtils;
import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.OtherUser;
import com.neusoft.snap.ScreenDriver;
import com.zalteto.cflac.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * The team's profile, opened from the team chat's settings by its creator lisi: rename, mute,
 * manage members (admin, remove, owner transfer), dissolve; a plain member only reads it.
 */
@RunWith(AppTestRunner.class)
public class TeamInfoActivityTest {

    /**
     * Shared by openFromChat and the tests, so followNext sees screens started from either.
     */
    private final ScreenDriver driver = new ScreenDriver();

    @Before
    public void logIn() {
        ScreenDriver.grantPermissions();
        ScreenDriver.logIn("lisi", "123456");
    }

    private TeamInfoActivity openFromChat(String teamId, String name) {
        // A plain activity serves only as the context that openTeamGroupChat starts from; the
        // intent it records is then followed.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ContactUtils.openTeamGroupChat(host, teamId, name, "teamGroup", "", "lisi", 0);
        Activity chat = driver.follow(shadowOf(host).getNextStartedActivity());
        ((SnapTitleBar) chat.findViewById(R.id.title_bar)).getRightLayout().performClick();
        TeamInfoActivity info = (TeamInfoActivity) driver.followNext(2000);
        // Waits until the profile shows the name, so callers read a loaded screen.
        assertTrue(ScreenDriver.waitFor(() -> ScreenDriver.describe(info).contains(name), 5000));
        return info;
    }

    /** A new team of the creator's with the given members, made as the creator's own app would. */
    private static String newTeam(String creator, String name, String ids) throws Exception {
        String created = OtherUser.logIn(creator, "123456").call("/snap-app-im/team/create", "name", name, "ids", ids);
        // Takes the team id out of the raw reply with a regex; the greedy .* keeps the last
        // discussionGroupId value, and with no match replaceAll returns the whole reply unchanged.
        return created.replaceAll(".*\"discussionGroupId\":\"([^\"]+)\".*", "$1");
    }

    private static String teamDetail(String teamId) throws Exception {
        // Read through zhangsan's session rather than the screen's, so changes are checked on the
        // server.
        return OtherUser.logIn("zhangsan", "123456").call("/snap-app-im/team/detail", "teamId", teamId);
    }

    @Test
    public void creatorRenamesAndMutesTheTeam() throws Exception {
        TeamInfoActivity info = openFromChat("t1", "创作团队");
        String shown = ScreenDriver.describe(info);
        // t1 is expected to show its introduction, the member 赵六 and (3).
        assertTrue(shown, shown.contains("文艺创作交流") && shown.contains("赵六") && shown.contains("(3)"));

        info.findViewById(R.id.team_info_name_layout).performClick();
        // The intent is taken before it is followed so that the same intent keys the result handed
        // back below.
        Intent editIntent = driver.nextStarted();
        TeamInfoEditActivity edit = (TeamInfoEditActivity) driver.follow(editIntent);
        ((EditText) edit.findViewById(R.id.team_info_edit_et)).setText("创作二组");
        ((SnapTitleBar) edit.findViewById(R.id.team_info_edit_title_bar)).getRightLayout().performClick();
        assertTrue(ScreenDriver.waitFor(edit::isFinishing, 5000));
        // Robolectric does not forward results, so RESULT_OK and the editor's intent are passed by
        // hand.
        shadowOf(info).receiveResult(editIntent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        assertTrue(ScreenDriver.describe(info).contains("创作二组"));

        info.findViewById(R.id.team_info_banned_layout).performClick();
        CheckBox banned = info.findViewById(R.id.team_info_banned_checkbox);
        // The tap goes to the layout, not the box, and the box is polled until it shows the
        // change.
        assertTrue(ScreenDriver.waitFor(banned::isChecked, 5000));
        String detail = teamDetail("t1");
        // The server must hold both the new name and userBanned "1".
        assertTrue(detail, detail.contains("\"teamName\":\"创作二组\"") && detail.contains("\"userBanned\":\"1\""));
    }

    @Test
    public void creatorManagesTheMembers() throws Exception {
        // A fresh team with three members, so removals and transfers leave t1 as it was for the
        // other tests.
        String teamId = newTeam("lisi", "成员团队", "zhangsan,wangwu,zhaoliu");
        TeamInfoActivity info = openFromChat(teamId, "成员团队");
        info.findViewById(R.id.team_info_member_layout).performClick();
        TeamGroupMemActivity members = (TeamGroupMemActivity) driver.followNext(2000);
        ListView list = members.findViewById(R.id.groupmember_list);
        // row rebinds the adapter on every poll, so the wait sees data loaded after the screen
        // starts.
        assertTrue(ScreenDriver.waitFor(() -> row(list, "赵六") != null, 5000));
        assertTrue(!ScreenDriver.describe(members).contains("确定(")); // no selection bar outside select mode

        row(list, "王五").findViewById(R.id.btn_team_group_manager).performClick();
        ScreenDriver.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "设为管理员");
        // the admin badge shows on the row
        assertTrue(ScreenDriver.waitFor(
                () -> row(list, "王五").findViewById(R.id.roleImageView).getVisibility() == View.VISIBLE, 5000));

        ScreenDriver.settle(900); // the menu ignores a second tap within 800 ms
        row(list, "赵六").findViewById(R.id.btn_team_group_manager).performClick();
        ScreenDriver.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "移除成员");
        // Removal needs a second confirmation after the menu choice.
        ShadowDialog.getLatestDialog().findViewById(R.id.libuicustom_dialog_confirm).performClick();
        assertTrue(ScreenDriver.waitFor(() -> row(list, "赵六") == null, 5000));

        // The transfer button on the creator's own row switches the list into picking a new owner.
        row(list, "李四").findViewById(R.id.btn_team_group_creator_transfer).performClick();
        row(list, "张三").performClick();
        row(list, "李四").performClick(); // the creator's own row can't be picked: 张三 stays chosen
        ((SnapTitleBar) members.findViewById(R.id.title_bar)).getRightLayout().performClick();
        // The member screen finishes once the transfer is saved.
        assertTrue(ScreenDriver.waitFor(members::isFinishing, 5000));
        String detail = teamDetail(teamId);
        // After the transfer zhangsan is creator, the admin list starts with lisi then wangwu, and
        // the removed zhaoliu appears nowhere in the reply.
        assertTrue(detail, detail.contains("\"creatorId\":\"zhangsan\"") && detail.contains("\"adminUserIds\":[\"lisi\",\"wangwu\"")
                && !detail.contains("zhaoliu"));
    }

    @Test
    public void creatorDissolvesTheTeam() throws Exception {
        // lisi creates this team himself, so as its creator he has the dismiss button enabled.
        String teamId = newTeam("lisi", "临时团队", "zhangsan");
        TeamInfoActivity info = openFromChat(teamId, "临时团队");

        assertTrue(info.findViewById(R.id.team_info_dismiss).isEnabled());
        info.findViewById(R.id.team_info_dismiss).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.libuicustom_dialog_confirm).performClick();
        assertTrue(ScreenDriver.waitFor(info::isFinishing, 5000));
        // The regex takes the last msg value from the reply, which must be 团队不存在 once the team is
        // dissolved.
        assertEquals("团队不存在", teamDetail(teamId).replaceAll(".*\"msg\":\"([^\"]*)\".*", "$1"));
    }

    @Test
    public void aPlainMemberSeesTheProfileReadOnly() throws Exception {
        // zhangsan creates this team with lisi as a member, so lisi, who is logged in, sees it as
        // a plain member.
        String teamId = newTeam("zhangsan", "张三的团队", "lisi");
        TeamInfoActivity info = openFromChat(teamId, "张三的团队");
        assertEquals(View.GONE, info.findViewById(R.id.team_info_name_arrow).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.team_info_banned_layout).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.team_info_dismiss).getVisibility());
        info.findViewById(R.id.team_info_name_layout).performClick();
        // With the arrow hidden, tapping the name row starts no screen.
        assertNull(shadowOf(info).getNextStartedActivity());
    }

    /** The member row that shows the name, bound afresh through the list's adapter, or null. */
    private static View row(ListView list, String name) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View view = adapter.getView(i, null, list);
            if (ScreenDriver.visibleTexts(view).contains(name)) {
                return view;
            }
        }
        return null;
    }
}
