/*
 * Drives the assistant chat end to end: a question is asked, the answer card is tapped, and the
 * test checks which result screen opens and what it lists. The first test expects the combined
 * result screen, with a header per category followed by its hits, and a person row that opens the
 * contact card. The second expects the group result list, whose row starts a chat. Every test logs
 * out afterwards, so each one starts without a session.
 */
package com.neusoft.snap.aisearch.multi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;
import com.neusoft.snap.activities.account.ContactDetailInfoActivity;
import com.neusoft.snap.activities.im.ChatScreens;
import com.zalteto.cflac.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The assistant's result cards for a question asked in its chat: matches by category, and the group
 * list. The card hands its message id over; the server matches the question's text.
 */
@RunWith(AppTestRunner.class)
public class AIComplexActivityTest {

    /**
     * One driver per test instance, used to follow the screens that each click starts.
     */
    private final ScreenDriver driver = new ScreenDriver();

    @After
    public void logOut() {
        // Ends the session after every test, so a later test's login state does not depend on the
        // order the tests run in.
        ScreenDriver.logOut();
    }

    /** Asks the assistant in its chat, waits for the answer card and taps it. */
    private Activity ask(String question, String answer) {
        // The card that ask returns is clicked to open the result screen, and the next call hands
        // back the screen that click started.
        ChatScreens.ask(ChatScreens.openAssistant(driver), question, answer).performClick();
        return driver.followNext(3000);
    }

    @Test
    public void matchesAreGroupedAndOpenTheirScreens() {
        Activity complex = ask("找王五和办公室群", "为您找到2条结果，王五、办公室群");
        assertEquals(AIComplexActivity.class, complex.getClass());
        RecyclerView list = complex.findViewById(R.id.ai_complex_recycler);
        // The adapter appears only once the server's answer has arrived, so reading rows before
        // this would see an empty list.
        assertTrue(ScreenDriver.waitFor(() -> list.getAdapter() != null, 5000));
        ScreenDriver.settle(300);
        String shown = ScreenDriver.describe(complex);
        assertEquals("为您找到与“王五、办公室群”相关的多类结果", ((TextView) complex.findViewById(R.id.ai_complex_tip)).getText().toString());
        // experts, groups, contacts: a header each, then the hits
        assertTrue(shown, shown.contains(complex.getString(R.string.ai_key_word_expert) + ", 王五, "
                + complex.getString(R.string.ai_group) + ", 办公室群, " + complex.getString(R.string.contacts) + ", 王五"));

        // a person opens the card once the server says the user may be seen
        list.getChildAt(1).findViewById(R.id.item_ai_root).performClick();
        // Row 0 is the expert header, so index 1 is the first hit under it, and clicking it leads
        // to the contact card.
        Activity card = driver.followNext(5000);
        assertEquals(ContactDetailInfoActivity.class, card.getClass());
    }

    @Test
    public void groupResultsListTheMatchedGroups() {
        Activity groups = ask("办公室群和创作团队", "为您找到2个群组，办公室群、创作团队");
        assertEquals(MultiResultActivity.class, groups.getClass());
        RecyclerView list = groups.findViewById(R.id.multi_recycler);
        assertTrue(ScreenDriver.waitFor(() -> list.getAdapter() != null, 5000));
        ScreenDriver.settle(300);
        assertTrue(ScreenDriver.describe(groups).contains("办公室群"));
        list.getChildAt(0).findViewById(R.id.item_ai_root).performClick();
        // The group row's chat screen is not run, so only the class name of the started intent is
        // checked.
        Intent chat = driver.nextStarted();
        assertTrue(String.valueOf(chat), chat != null && chat.getComponent().getClassName().endsWith("ChatActivity"));
    }
}
