/*
 * Checks topic links in feed text. A post containing a #...# topic is published alongside a plain
 * post. The topic's clickable span is found on the list row and invoked directly. The topic screen
 * that opens must receive the topic without its hash marks and list only the tagged post.
 */
package com.neusoft.snap.activities.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;
import com.zalteto.cflac.R;

import org.junit.Test;
import org.junit.runner.RunWith;

/** A #topic# in a listed post is a link; it opens the topic's page, which lists only its posts. */
@RunWith(AppTestRunner.class)
public class TopicActivityTest {

    @Test
    public void topicLinkInFeedOpensTheTopicsPosts() {
        ScreenDriver.grantPermissions();
        ScreenDriver.logIn("zhangsan", "123456");
        ScreenDriver driver = new ScreenDriver();
        FeedScreens.post(driver, "今天天气不错");
        FeedScreens.post(driver, "#书法展# 周末一起去看");

        TextView text = ScreenDriver.findText(FeedScreens.listRow(driver, "周末一起去看"), "书法展");
        Spanned spanned = (Spanned) text.getText();
        // Exactly one ClickableSpan is expected, and it must cover the whole #书法展#, including both
        // hash marks.
        ClickableSpan[] links = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        assertEquals("#书法展#", spanned.subSequence(spanned.getSpanStart(links[0]), spanned.getSpanEnd(links[0])).toString());
        // Calling onClick on the span acts as a tap on that stretch of text, with no touch
        // coordinates needed.
        links[0].onClick(text);

        TopicActivity topic = (TopicActivity) driver.followNext(2000);
        assertEquals("书法展", topic.getIntent().getStringExtra("topic"));
        View list = topic.findViewById(R.id.PullListFeed);
        assertTrue(ScreenDriver.waitFor(() -> ScreenDriver.rowWithText(list, "周末一起去看") != null, 5000));
        assertTrue(ScreenDriver.describe(topic).contains("话题：书法展"));
        // The plain post published first must not appear, so the topic screen is shown to filter
        // the feed rather than list all of it.
        assertNull(ScreenDriver.findText(list, "今天天气不错"));
    }
}
