/*
 * Publishes a vote app from a conference's micro-app list and checks that the publish reaches the
 * conference group. The list opens with the conference's group id, the vote row is found by its
 * visible text, and its publish button is clicked. Success finishes the list and shows a toast.
 * The last message the test server received must be addressed to that group and have the
 * publishVoteApp type.
 */
package com.neusoft.snap.train.microapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;
import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;
import com.neusoft.snap.conference.ConferenceFixture;
import com.neusoft.snap.conference.conflist.ConferenceListBean;
import com.zalteto.cflac.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class ConferenceMicroAppListActivityTest {

    @Test
    public void publishedVotePostsIntoTheConferenceGroup() {
        ScreenDriver.grantPermissions();
        ScreenDriver.logIn("zhangsan", "123456");
        // The fixture reserves a conference whose group id later becomes the recipient the posted
        // message is checked against.
        ConferenceListBean.DataBean conf = ConferenceFixture.reserve("表决会", "", "lisi");
        ScreenDriver driver = new ScreenDriver();

        ConferenceMicroAppListActivity list = (ConferenceMicroAppListActivity) driver.follow(
                new Intent(ScreenDriver.app(), ConferenceMicroAppListActivity.class).putExtra("groupId", conf.getGroupId()));
        ScreenDriver.settle(500);
        View vote = ConferenceFixture.viewWithText(list.getWindow().getDecorView(), "会议投票");
        // On failure the message is the list screen's text, which shows what was on screen
        // instead.
        assertTrue(ScreenDriver.describe(list), vote != null);
        // a row is as high as its content, so the next app shows below it
        View row = (View) vote.getParent();
        View rows = list.findViewById(R.id.conf_microapp_list_recyclerView);
        // The failure message reports both heights, as in 120 of 800 for a row that passes.
        assertTrue(row.getHeight() + " of " + rows.getHeight(), row.getHeight() < rows.getHeight() / 2);
        ((View) vote.getParent()).findViewById(R.id.item_conf_microapp_publish).performClick();
        assertTrue(ScreenDriver.waitFor(list::isFinishing, 5000));
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

        // The server's messages are read in the order received; the last one is the publish just
        // made.
        JsonObject last = AppTestRunner.server().messages().get(AppTestRunner.server().messages().size() - 1);
        assertEquals(conf.getGroupId(), last.get("recipient").getAsString());
        assertEquals("publishVoteApp", last.getAsJsonObject("message").get("type").getAsString());
    }
}
