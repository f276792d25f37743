/*
 * Drives the feed screens as the logged-in user zhangsan through the FeedScreens helpers. One test
 * posts two entries, deletes one from its detail page and checks that the list keeps only the
 * other. The other test posts an entry, comments on it with a mention by user ID, and checks that
 * the shown display name opens that person's home page with the ID.
 */
package com.neusoft.snap.activities.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;
import com.neusoft.snap.activities.contact.ContactsActivity;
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
        FeedScreens.post(driver, "保留的动态");
        FeedScreens.post(driver, "要删除的动态");

        // Clicking the list row opens the detail screen, which is taken as the next started
        // activity within 2000 ms.
        FeedScreens.listRow(driver, "要删除的动态").performClick();
        FeedDetailActivity detail = (FeedDetailActivity) driver.followNext(2000);
        // Waits until the post text has loaded before using the menu.
        assertTrue(ScreenDriver.waitFor(() -> ScreenDriver.findText(detail.findViewById(R.id.feedTxt), "要删除") != null, 5000));
        ((SnapTitleBar) detail.findViewById(R.id.title_bar)).getRightLayout().performClick();
        // The title bar's right button is pressed first, then the delete button; the detail screen
        // finishing is the sign that the delete went through.
        detail.findViewById(R.id.bt_delete_comment).performClick();
        assertTrue("not deleted", ScreenDriver.waitFor(detail::isFinishing, 5000));

        // The root view of the kept row holds the whole list, so the deleted text is searched for
        // across every row.
        View list = FeedScreens.listRow(driver, "保留的动态").getRootView();
        assertNull(ScreenDriver.findText(list, "要删除的动态"));
    }

    @Test
    public void mentionInACommentOpensThatPersonsPage() {
        ScreenDriver.grantPermissions();
        ScreenDriver.logIn("zhangsan", "123456");
        ScreenDriver driver = new ScreenDriver();
        // the colleague picker that mentions come from has listed him
        ContactsActivity picker = driver.start(ContactsActivity.class);
        assertTrue(ScreenDriver.waitFor(() -> ScreenDriver.describe(picker).contains("赵六"), 5000));
        FeedScreens.post(driver, "周末去看展");

        FeedScreens.listRow(driver, "周末去看展").performClick();
        FeedDetailActivity detail = (FeedDetailActivity) driver.followNext(2000);
        assertTrue(ScreenDriver.waitFor(() -> ScreenDriver.findText(detail.findViewById(R.id.feedTxt), "看展") != null, 5000));
        ((EditText) detail.findViewById(R.id.et_com)).setText("@zhaoliu 一起去");
        // The comment is sent with bt_support; the typed user ID is expected back shown as the
        // display name.
        detail.findViewById(R.id.bt_support).performClick();
        View comments = detail.findViewById(R.id.mListView);
        assertTrue(ScreenDriver.waitFor(() -> ScreenDriver.findText(comments, "@赵六") != null, 5000));
        TextView text = ScreenDriver.findText(comments, "@赵六");
        Spanned spanned = (Spanned) text.getText();
        // Clicks the first clickable span of the mention, as a tap on it would.
        spanned.getSpans(0, spanned.length(), ClickableSpan.class)[0].onClick(text);

        // The next start is read from the application's shadow, where the span's start is
        // recorded.
        Intent page = shadowOf(ScreenDriver.app()).getNextStartedActivity();
        assertEquals(PersonalNewHomePageActivity.class.getName(), page.getComponent().getClassName());
        // The page receives the user ID, not the display name.
        assertEquals("zhaoliu", page.getStringExtra("userId"));
    }
}
