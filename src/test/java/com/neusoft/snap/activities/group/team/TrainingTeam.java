/*
 * Builds a test fixture that reaches a training group's profile screen the way a user would. open
 * logs in as zhangsan, reserves a training with lisi through ConferenceFixture, and opens the
 * training detail. From there it goes to the group chat and then to the chat's settings, which are
 * a TeamInfoActivity. It returns the training's group id together with that live activity for the
 * calling test to go on from.
 */
package com.neusoft.snap.activities.group.team;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.snap.ScreenDriver;
import com.neusoft.snap.conference.ConferenceFixture;
import com.neusoft.snap.meetinggroup.MeetingGroupChatActivity;
import com.neusoft.snap.train.activity.TrainDetailInfoActivtiy;
import com.zalteto.cflac.R;

/**
 * A training zhangsan reserves and lectures (lisi in it), whose group profile he opens as the app
 * leads there: the training's detail, its group chat, the chat's settings.
 */
final class TrainingTeam {

    /**
     * The reserved training's group id; the same value is passed as the trainId extra that opens
     * the detail screen.
     */
    final String groupId;
    /**
     * The profile screen, still running, that callers drive next.
     */
    final TeamInfoActivity info;

    private TrainingTeam(String groupId, TeamInfoActivity info) {
        this.groupId = groupId;
        this.info = info;
    }

    static TrainingTeam open(ScreenDriver driver, String name) {
        ScreenDriver.grantPermissions();
        ScreenDriver.logIn("zhangsan", "123456");
        String groupId = ConferenceFixture.reserveTrain(name, "lisi").getGroupId();
        driver.follow(new Intent(ScreenDriver.app(), TrainDetailInfoActivtiy.class).putExtra("trainId", groupId));
        // The detail loads asynchronously, so the test waits for the training's name before
        // tapping the group button.
        assertTrue(ScreenDriver.waitFor(() -> ScreenDriver.describe(driver.current()).contains(name), 5000));
        driver.current().findViewById(R.id.conf_detail_group_btn).performClick();
        MeetingGroupChatActivity chat = (MeetingGroupChatActivity) driver.followNext(3000);
        ((SnapTitleBar) chat.findViewById(R.id.title_bar)).getRightLayout().performClick();
        TeamInfoActivity info = (TeamInfoActivity) driver.followNext(2000);
        // the lecturer's identity reveals the sign-up and notice entries
        View notices = info.findViewById(R.id.team_info_notice_layout);
        // The notice entry only becomes visible once the profile has recognised the user as the
        // lecturer, so callers get info in that state.
        assertTrue(ScreenDriver.waitFor(() -> notices.getVisibility() == View.VISIBLE, 5000));
        return new TrainingTeam(groupId, info);
    }
}
