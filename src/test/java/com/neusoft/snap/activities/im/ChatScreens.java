/*
 * Holds helpers shared by the chat screens' tests. open grants permissions and logs zhangsan in,
 * builds a bare Activity as host and lets the caller start the screen from it. It then hands the
 * started intent to the driver. logOut undoes the login and waits for the server to see zhangsan
 * offline, which is why tests call it in @After. rows and stored read the two sides tests assert
 * on: what a list's adapter binds and what the server kept.
 */
package com.neusoft.snap.activities.im;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.neusoft.nmaf.contact.ContactUtils;
import com.neusoft.nmaf.im.ImLoginManager;
import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;
import com.zalteto.cflac.R;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/** What the chat screens' tests share: a logged-in user opening a screen, the rows a list shows. */
public final class ChatScreens {

    /**
     * Only static helpers, so no instances.
     */
    private ChatScreens() {
    }

    /** Logs zhangsan in and opens the screen the call starts from a plain host screen. */
    public static Activity open(ScreenDriver driver, Consumer<Activity> opener) {
        ScreenDriver.grantPermissions();
        ScreenDriver.logIn("zhangsan", "123456");
        // A plain Activity created and resumed by Robolectric, needed because the openers take a
        // host to start from.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        opener.accept(host);
        // The intent the opener started is read from the host's shadow and driven by follow, which
        // returns the running screen.
        return driver.follow(shadowOf(host).getNextStartedActivity());
    }

    /** Logs zhangsan in and opens the chat with the assistant. */
    public static ChatActivity openAssistant(ScreenDriver driver) {
        ContactUtils.ChatTarget target = new ContactUtils.ChatTarget();
        target.setUserId("xiaozhushou");
        target.setName("小助手");
        return (ChatActivity) open(driver, host -> ContactUtils.openChat(host, target));
    }

    /** Sends the question from the chat's input; returns the answer's card once the last row shows the answer. */
    public static View ask(Activity chat, String question, String answer) {
        ListView list = chat.findViewById(R.id.mListView);
        ((EditText) chat.findViewById(R.id.edit_user_comment)).setText(question);
        chat.findViewById(R.id.btn_chat_send).performClick();
        // A one-element array so the polling lambda can hand the bound row back out.
        View[] row = new View[1];
        assertTrue(answer, ScreenDriver.waitFor(() -> {
            ListAdapter rows = list.getAdapter();
            // A missing or empty adapter leaves the row null, so polling goes on until the answer
            // arrives or 5000 ms pass.
            row[0] = rows == null || rows.getCount() == 0 ? null : rows.getView(rows.getCount() - 1, null, list);
            return row[0] != null && ScreenDriver.visibleTexts(row[0]).contains(answer);
        }, 5000));
        // The answer's card is looked up inside the last row; a row without ai_root_layout gives
        // null.
        return row[0].findViewById(R.id.ai_root_layout);
    }

    static void logOut() {
        ImLoginManager.getInstance().logout(null);
        ImLoginManager.getInstance().clearLoginState();
        // The wait's result is not asserted; it gives the server up to 5000 ms to see zhangsan go
        // offline before the next test logs in.
        ScreenDriver.waitFor(() -> !AppTestRunner.server().isOnline("zhangsan"), 5000);
    }

    /** The texts of every row of the list (bound through its adapter, visible or not). */
    public static List<String> rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        List<String> texts = new ArrayList<>();
        // A null adapter gives an empty list. Each row is bound with a null convertView, so rows
        // outside the visible area are included.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            texts.addAll(ScreenDriver.visibleTexts(row));
        }
        return texts;
    }

    /** The newest message the server stored with this text, or null. */
    static JsonObject stored(String text) {
        List<JsonObject> messages = AppTestRunner.server().messages();
        // Scanning from the end returns the latest match: if the same text was sent twice, the
        // second record comes back. Every stored message must carry a message object with a msg
        // string.
        for (int i = messages.size() - 1; i >= 0; i--) {
            if (messages.get(i).getAsJsonObject("message").get("msg").getAsString().equals(text)) {
                return messages.get(i);
            }
        }
        return null;
    }
}
