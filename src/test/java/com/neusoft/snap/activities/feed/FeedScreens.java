/*
 * Helpers shared by the feed tests that drive the list screen as a user would. post publishes
 * through the list's publish button, and listRow waits for a row. Each call starts a fresh feed
 * list, so a row found by listRow comes from a list loaded after any earlier post calls.
 */
package com.neusoft.snap.activities.feed;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.snap.ScreenDriver;
import com.zalteto.cflac.R;

/** The feed screens as a user goes through them: posting from the list, finding a post's row. */
final class FeedScreens {

    private FeedScreens() {
    }

    /** Posts the text from the feed list's publish button. */
    static void post(ScreenDriver driver, String text) {
        Activity list = driver.start(FeedListActivity.class);
        list.findViewById(R.id.headRightBtn).performClick();
        // The publish button starts the release screen; the title bar's right layout submits the
        // text typed into it.
        ReleaseTrendsActivity release = (ReleaseTrendsActivity) driver.followNext(2000);
        ((EditText) release.findViewById(R.id.releasetrendsedittext)).setText(text);
        ((SnapTitleBar) release.findViewById(R.id.title_bar)).getRightLayout().performClick();
        // Publishing counts as done only once the release screen finishes; otherwise the assertion
        // fails the calling test after 5000 ms.
        assertTrue("not published", ScreenDriver.waitFor(release::isFinishing, 5000));
    }

    /** Opens the feed list and waits for the row showing the text. */
    static View listRow(ScreenDriver driver, String text) {
        Activity list = driver.start(FeedListActivity.class);
        View content = list.findViewById(android.R.id.content);
        assertTrue("not listed: " + text,
                ScreenDriver.waitFor(() -> ScreenDriver.rowWithText(content, text) != null, 5000));
        // The row is looked up again because the wait keeps no result; the wait has already seen
        // it non-null.
        return ScreenDriver.rowWithText(content, text);
    }
}
