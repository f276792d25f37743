/*
 * Checks the assistant's people card for a message that names two users. The test sends a text to
 * the assistant and takes the id of the last message the server recorded. It opens the people list
 * for that message id from a plain host activity, and waits until both named users are listed. It
 * then clicks the first row and checks that the person's contact card opens.
 */
package com.neusoft.snap.aisearch.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.neusoft.nmaf.im.MessageBuilder;
import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;
import com.neusoft.snap.activities.account.ContactDetailInfoActivity;
import com.zalteto.cflac.R;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

/** The assistant's people card: the users the message names, each opening its card. */
@RunWith(AppTestRunner.class)
public class MultipleContactsActivityTest {

    @Test
    public void namedPeopleAreListedAndOpenTheirCards() {
        ScreenDriver.grantPermissions();
        ScreenDriver.logIn("zhangsan", "123456");
        // The message goes to the assistant's account, xiaozhushou, and names 李四 and 赵六.
        MessageBuilder.getInstance().send(MessageBuilder.getInstance()
                .buildTextMessage("xiaozhushou", "小助手", "user", "李四和赵六的电话"));
        assertTrue(ScreenDriver.waitFor(() -> !AppTestRunner.server().messages().isEmpty(), 5000));
        List<JsonObject> sent = AppTestRunner.server().messages();
        // The most recently recorded message is taken to be the one just sent, and its id is
        // passed to the list screen.
        String msgId = sent.get(sent.size() - 1).get("id").getAsString();

        ScreenDriver driver = new ScreenDriver();
        // A plain activity starts the list, so the driver's followNext picks up the list screen as
        // the next started activity.
        Activity host = driver.start(Activity.class);
        host.startActivity(new Intent(host, MultipleContactsActivity.class).putExtra("msgId", msgId));
        Activity people = driver.followNext(3000);
        ListView list = people.findViewById(R.id.ai_multiple_contacts_listView);
        // The list fills asynchronously; the wait ends once the adapter is set and holds exactly
        // two rows.
        assertTrue(ScreenDriver.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2, 5000));
        ScreenDriver.settle(300);
        String shown = ScreenDriver.describe(people);
        assertTrue(shown, shown.contains("李四") && shown.contains("赵六"));

        // Clicks row 0 through the list's item-click path, the same path a tap would use.
        list.performItemClick(list.getChildAt(0), 0, 0);
        // the card opens once the server says the user may be seen
        assertEquals(ContactDetailInfoActivity.class, driver.followNext(5000).getClass());
    }
}
