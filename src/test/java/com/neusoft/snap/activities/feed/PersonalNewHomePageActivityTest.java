/*
 * Publishes a post as zhangsan, taps the author picture on that post's list row, and checks that
 * the home page it opens is for zhangsan and lists that post among the author's posts.
 */
package com.neusoft.snap.activities.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;
import com.zalteto.cflac.R;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The author's picture on a listed post opens that author's home page with their posts. */
@RunWith(AppTestRunner.class)
public class PersonalNewHomePageActivityTest {

    @Test
    public void authorsPictureOpensTheirHomePage() {
        ScreenDriver.grantPermissions();
        ScreenDriver.logIn("zhangsan", "123456");
        ScreenDriver driver = new ScreenDriver();
        FeedScreens.post(driver, "张三的随笔");

        FeedScreens.listRow(driver, "张三的随笔").findViewById(R.id.portraitFeed).performClick();
        PersonalNewHomePageActivity home = (PersonalNewHomePageActivity) driver.followNext(2000);
        // The user id arrives as an intent extra, so this checks that the tap passed on the post's
        // author.
        assertEquals("zhangsan", home.getIntent().getStringExtra("userId"));
        View list = home.findViewById(R.id.personal_feed_listview);
        // The home page loads its posts after it starts, hence the poll for the row.
        assertTrue(ScreenDriver.waitFor(() -> ScreenDriver.rowWithText(list, "张三的随笔") != null, 5000));
        assertTrue(ScreenDriver.describe(home).contains("张三"));
    }
}
