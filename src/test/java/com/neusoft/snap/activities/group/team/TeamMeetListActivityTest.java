/*
 * Covers a team's meetings from creation to the read list, starting from the team chat. A meeting
 * is created in TeamMeetEditActivity from the empty TeamMeetListActivity. It is then opened twice:
 * from its card in the chat, which leads to TeamDiscussDetailActivity, and from the meeting list,
 * which leads to MeetingGroupMeetingDetailActivity. From that detail the read list in
 * TeamMeetingReadActivity is checked. The chat and list activities opened early are queried again
 * later, so all of them must stay alive for the whole test.
 */
package com.neusoft.snap.activities.group.team;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.contact.ContactUtils;
import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;
import com.neusoft.snap.activities.im.ChatScreens;
import com.neusoft.snap.meetinggroup.meetingdetail.MeetingGroupMeetingDetailActivity;
import com.zalteto.cflac.R;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The team's meetings, opened from the team chat: a member creates one, opens it from its card in the
 * chat and from the list, and sees who has read it.
 */
@RunWith(AppTestRunner.class)
public class TeamMeetListActivityTest {

    @Test
    public void memberCreatesAMeetingAndSeesWhoReadIt() {
        ScreenDriver driver = new ScreenDriver();
        Activity chat = ChatScreens.open(driver,
                host -> ContactUtils.openTeamGroupChat(host, "t1", "创作团队", "teamGroup", "", "lisi", 0));
        chat.findViewById(R.id.talk_group_team_main_meet).performClick();
        TeamMeetListActivity list = (TeamMeetListActivity) driver.followNext(2000);
        // The team starts with no meetings, so the empty-list prompt has to appear before one is
        // created.
        assertTrue(ScreenDriver.waitFor(() -> ScreenDriver.describe(list).contains("没有会议，请创建"), 5000));

        ((SnapTitleBar) list.findViewById(R.id.team_meet_list_title_bar)).getRightLayout().performClick();
        TeamMeetEditActivity edit = (TeamMeetEditActivity) driver.followNext(2000);
        ((EditText) edit.findViewById(R.id.team_meet_edit_theme)).setText("剧本研讨会");
        ((EditText) edit.findViewById(R.id.team_meet_edit_place)).setText("二楼会议室");
        // The time field is filled through the shared MeetingTimeScreens helper, which is given
        // the driver, the edit screen and the field's id.
        MeetingTimeScreens.pick(driver, edit, R.id.team_meet_edit_time, 4, 20);
        ((SnapTitleBar) edit.findViewById(R.id.title_bar)).getRightLayout().performClick();
        // The edit screen finishing is the sign that the save tap was accepted.
        assertTrue(ScreenDriver.waitFor(edit::isFinishing, 5000));
        // the meeting's card in the team chat opens the meeting
        ListView messages = chat.findViewById(R.id.mListView);
        // Creating a meeting also posts a card into the team chat, which the chat's message list
        // must show.
        assertTrue(ScreenDriver.waitFor(() -> ScreenDriver.rowWithText(messages, "剧本研讨会") != null, 5000));
        // The tap goes to the card's team_layout child and not to the whole row.
        ScreenDriver.rowWithText(messages, "剧本研讨会").findViewById(R.id.team_layout).performClick();
        TeamDiscussDetailActivity card = (TeamDiscussDetailActivity) driver.followNext(2000);
        // The card opens the same detail screen the feed uses, and it must show the place entered
        // above.
        assertTrue(ScreenDriver.waitFor(() -> ScreenDriver.describe(card).contains("二楼会议室"), 5000));

        // The list opened at the start is queried again without being reopened, so the new meeting
        // must appear there on its own.
        ListView meetings = list.findViewById(R.id.team_meet_list_listview);
        assertTrue(ScreenDriver.waitFor(() -> ScreenDriver.rowWithText(meetings, "剧本研讨会") != null, 5000));
        ScreenDriver.rowWithText(meetings, "剧本研讨会").performClick();
        MeetingGroupMeetingDetailActivity detail = (MeetingGroupMeetingDetailActivity) driver.followNext(2000);
        // The detail's read summary must read 1 of 3, and the read list below breaks down who that
        // is.
        assertTrue(ScreenDriver.waitFor(() -> ScreenDriver.describe(detail).contains("已读 1/3"), 5000));

        detail.findViewById(R.id.meeting_detail_meeting_readed_layout).performClick();
        TeamMeetingReadActivity read = (TeamMeetingReadActivity) driver.followNext(2000);
        assertTrue(ScreenDriver.waitFor(() -> ScreenDriver.describe(read).contains("张三"), 5000));
        // The read list names the member who read the meeting and must leave out one who did not.
        assertTrue(!ScreenDriver.describe(read).contains("赵六"));
    }
}
