/*
 * Checks a post's audience scope end to end. An open post is published first. A second post's
 * scope is then chosen on the position screen, and the picked row's result is handed to the
 * release screen by hand before publishing. Later logins check visibility: zhaoliu, who is outside
 * the group, sees only the open post, while lisi sees the group post labelled with its group.
 */
package com.neusoft.snap.activities.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;
import com.zalteto.cflac.R;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * A new post's audience is picked from the user's organizations and groups; a post to a group is
 * listed to that group's members only.
 */
@RunWith(AppTestRunner.class)
public class GetTrendsPositionActivityTest {

    @Test
    public void postToAPickedGroupIsListedToItsMembersOnly() {
        ScreenDriver.grantPermissions();
        ScreenDriver.logIn("zhangsan", "123456");
        ScreenDriver driver = new ScreenDriver();
        // The open post gives zhaoliu's list a row to wait on, so the check that the group post is
        // absent runs on a list that has loaded.
        FeedScreens.post(driver, "周末开放日");
        driver.start(FeedListActivity.class).findViewById(R.id.headRightBtn).performClick();
        ReleaseTrendsActivity release = (ReleaseTrendsActivity) driver.followNext(2000);
        release.findViewById(R.id.setpublicbutton).performClick();

        GetTrendsPositionActivity position = (GetTrendsPositionActivity) driver.followNext(2000);
        ListView list = position.findViewById(R.id.trends_position_listview);
        assertTrue(ScreenDriver.waitFor(() -> ScreenDriver.findText(list, "市文联") != null
                && ScreenDriver.findText(list, "办公室群") != null, 5000));
        // getPositionForView maps the found text view to its adapter position, and the click then
        // passes that value both as the position and as the id.
        int row = list.getPositionForView(ScreenDriver.findText(list, "办公室群"));
        list.performItemClick(list.getChildAt(row), row, row);
        assertTrue(position.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(position).getResultCode());
        assertEquals("02", shadowOf(position).getResultIntent().getStringExtra("scopeType"));

        // Robolectric does not pass an activity's result to its caller, so the picker's result is
        // delivered to the release screen against the picker's own intent.
        shadowOf(release).receiveResult(position.getIntent(), Activity.RESULT_OK, shadowOf(position).getResultIntent());
        // The release screen must now name the picked group before the text is typed and
        // published.
        assertTrue(ScreenDriver.describe(release).contains("办公室群"));
        ((EditText) release.findViewById(R.id.releasetrendsedittext)).setText("办公室周会纪要");
        ((SnapTitleBar) release.findViewById(R.id.title_bar)).getRightLayout().performClick();
        assertTrue("not published", ScreenDriver.waitFor(release::isFinishing, 5000));

        // zhaoliu is not in the group: the open post is listed, the group's is not
        ScreenDriver.logOut();
        ScreenDriver.logIn("zhaoliu", "123456");
        FeedScreens.listRow(driver, "周末开放日");
        assertNull(ScreenDriver.findText(driver.current().findViewById(android.R.id.content), "办公室周会纪要"));

        ScreenDriver.logOut();
        ScreenDriver.logIn("lisi", "123456");
        // The label is matched exactly, including its two spaces between 来自群组 and the group name.
        assertTrue(ScreenDriver.visibleTexts(FeedScreens.listRow(driver, "办公室周会纪要")).contains("来自群组  办公室群"));
    }
}
