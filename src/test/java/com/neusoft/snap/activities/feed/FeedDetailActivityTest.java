/*
 * Checks that a post can be deleted from its detail screen. Two posts are published through the
 * feed list, and the one to delete is opened from its row. The title bar's right button and then
 * the delete button remove it, and the detail screen must finish. The list is then reopened
 * through the kept post's row, and the whole window tree must no longer hold the deleted text.
 */
package com.neusoft.snap.activities.feed;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;
import com.zalteto.cflac.R;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The author deletes a post from its detail page; the list no longer has it. */
@RunWith(AppTestRunner.class)
public class FeedDetailActivityTest {

    @Test
    public void authorDeletesPostFromItsDetail() {
        ScreenDriver.grantPermissions();
        ScreenDriver.logIn("zhangsan", "123456");
        ScreenDriver driver = new ScreenDriver();
        // The kept post gives the reopened list a row to wait on after deletion, since listRow
        // fails when its text never shows.
        FeedScreens.post(driver, "保留的动态");
        FeedScreens.post(driver, "要删除的动态");

        FeedScreens.listRow(driver, "要删除的动态").performClick();
        FeedDetailActivity detail = (FeedDetailActivity) driver.followNext(2000);
        assertTrue(ScreenDriver.waitFor(() -> ScreenDriver.findText(detail.findViewById(R.id.feedTxt), "要删除") != null, 5000));
        ((SnapTitleBar) detail.findViewById(R.id.title_bar)).getRightLayout().performClick();
        detail.findViewById(R.id.bt_delete_comment).performClick();
        assertTrue("not deleted", ScreenDriver.waitFor(detail::isFinishing, 5000));

        // getRootView widens the search from the kept row to the whole list screen.
        View list = FeedScreens.listRow(driver, "保留的动态").getRootView();
        assertNull(ScreenDriver.findText(list, "要删除的动态"));
    }
}
