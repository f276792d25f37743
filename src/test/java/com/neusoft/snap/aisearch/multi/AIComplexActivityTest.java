package com.neusoft.snap.aisearch.multi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.neusoft.nmaf.im.ImHelper;
import com.neusoft.nmaf.im.MessageBuilder;
import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;
import com.neusoft.snap.activities.account.ContactDetailInfoActivity;
import com.zalteto.cflac.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

/**
 * The assistant's result cards for a chat message: matches by category, and the group list. The
 * chat's card hands the message id over; the server matches the message's text.
 */
@RunWith(AppTestRunner.class)
public class AIComplexActivityTest {

    private final ScreenDriver driver = new ScreenDriver();
    private static String msgId;

    @Before
    public void askTheAssistant() {
        ScreenDriver.grantPermissions();
        if (!ImHelper.isImConnected()) {
            ScreenDriver.logIn("zhangsan", "123456");
            MessageBuilder.getInstance().send(MessageBuilder.getInstance()
                    .buildTextMessage("xiaozhushou", "小助手", "user", "找王五和办公室群"));
            assertTrue(ScreenDriver.waitFor(() -> !AppTestRunner.server().messages().isEmpty(), 5000));
            List<JsonObject> sent = AppTestRunner.server().messages();
            msgId = sent.get(sent.size() - 1).get("id").getAsString();
        }
    }

    @Test
    public void matchesAreGroupedAndOpenTheirScreens() {
        Activity host = driver.start(Activity.class);
        AIComplexActivity.gotoActivity(host, msgId, "王五");
        Activity complex = driver.followNext(3000);
        RecyclerView list = complex.findViewById(R.id.ai_complex_recycler);
        assertTrue(ScreenDriver.waitFor(() -> list.getAdapter() != null, 5000));
        ScreenDriver.settle(300);
        String shown = ScreenDriver.describe(complex);
        assertEquals("为您找到与“王五”相关的多类结果", ((TextView) complex.findViewById(R.id.ai_complex_tip)).getText().toString());
        // experts, groups, contacts: a header each, then the hits
        assertTrue(shown, shown.contains(complex.getString(R.string.ai_key_word_expert) + ", 王五, "
                + complex.getString(R.string.ai_group) + ", 办公室群, " + complex.getString(R.string.contacts) + ", 王五"));

        // a person opens the card once the server says the user may be seen
        list.getChildAt(1).findViewById(R.id.item_ai_root).performClick();
        Activity card = driver.followNext(5000);
        assertEquals(ContactDetailInfoActivity.class, card.getClass());
    }

    @Test
    public void groupResultsListTheMatchedGroups() {
        Activity host = driver.start(Activity.class);
        MultiResultActivity.gotoActivity(host, "groups", msgId);
        Activity groups = driver.followNext(3000);
        RecyclerView list = groups.findViewById(R.id.multi_recycler);
        assertTrue(ScreenDriver.waitFor(() -> list.getAdapter() != null, 5000));
        ScreenDriver.settle(300);
        assertTrue(ScreenDriver.describe(groups).contains("办公室群"));
        list.getChildAt(0).findViewById(R.id.item_ai_root).performClick();
        Intent chat = driver.nextStarted();
        assertTrue(String.valueOf(chat), chat != null && chat.getComponent().getClassName().endsWith("ChatActivity"));
    }
}
