/*
 * Checks the chat with the assistant. ChatScreens.openAssistant opens an empty chat, and the app
 * then requests the help text, which must appear as a row. ChatScreens.ask posts a question and
 * gives back the answer card, whose first name and click are checked: the click opens
 * MultipleContactsActivity with the two people found.
 */
package com.neusoft.snap.activities.im;

import static com.neusoft.snap.activities.im.ChatScreens.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;
import com.neusoft.snap.aisearch.contacts.MultipleContactsActivity;
import com.zalteto.cflac.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The chat with the assistant: an empty chat asks it for its help text; the server answers a question
 * with a card that opens the people it found.
 */
@RunWith(AppTestRunner.class)
public class ChatActivityAssistantTest {

    /**
     * A single driver follows every screen the test opens, in order.
     */
    private final ScreenDriver driver = new ScreenDriver();

    @After
    public void logOut() {
        ChatScreens.logOut();
    }

    @Test
    public void emptyChatShowsTheHelpTextAndTheAnswerToAQuestionOpensThePeopleFound() {
        ChatActivity chat = ChatScreens.openAssistant(driver);
        ListView list = chat.findViewById(R.id.mListView);
        // The long timeout covers the help request made by an empty chat.
        assertTrue(rows(list).toString(), ScreenDriver.waitFor(
                () -> rows(list).contains("您好，我是小助手，有问题请直接留言。"), 15000));
        assertTrue(AppTestRunner.server().requests().toString().contains("/assistant/help"));

        // ask sends the question and waits for an answer row containing the given text.
        View card = ChatScreens.ask(chat, "李四和赵六的电话", "为您找到联系人李四、赵六");
        assertEquals("李四", ScreenDriver.visibleTexts(card.findViewById(R.id.ai_name)).get(0));
        card.performClick();
        Activity people = driver.followNext(3000);
        assertEquals(MultipleContactsActivity.class, people.getClass());
        ListView found = people.findViewById(R.id.ai_multiple_contacts_listView);
        // The list's adapter can still be missing or empty right after the screen opens, so both
        // are polled until exactly two contacts are there.
        assertTrue(ScreenDriver.waitFor(() -> found.getAdapter() != null && found.getAdapter().getCount() == 2, 5000));
        // A short settle lets the rows draw before their texts are gathered.
        ScreenDriver.settle(300);
        String shown = ScreenDriver.describe(people);
        assertTrue(shown, shown.contains("李四") && shown.contains("赵六"));
    }
}
