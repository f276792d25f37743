/*
 * Tests the 1:1 chat screen against the shared replacement server. It covers sending and receiving
 * text, fetching older history through the pull-to-refresh handler, and recalling one's own
 * message. Each test opens the chat as zhangsan through ChatScreens.open. It then checks two
 * sides: the texts the list adapter binds, via rows, and what the server stored or received, via
 * stored, messages and frames. clickText is package-visible because ChatDetailInfoActivityTest
 * uses it for popup menus too.
 */
package com.neusoft.snap.activities.im;

import static com.neusoft.snap.activities.im.ChatScreens.rows;
import static com.neusoft.snap.activities.im.ChatScreens.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.neusoft.nmaf.contact.ContactUtils;
import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;
import com.neusoft.snap.views.ptr.PtrFrameLayout;
import com.neusoft.snap.views.ptr.PtrHandler;
import com.zalteto.cflac.R;
import com.zalteto.cflac.server.ReplacementServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The 1:1 chat: text out and in, older pages from the server, recall of one's own message. */
@RunWith(AppTestRunner.class)
public class ChatActivityTest {

    /**
     * The single server instance the runner provides; posts made here and records checked here are
     * the same ones the app talks to.
     */
    private final ReplacementServer server = AppTestRunner.server();
    private final ScreenDriver driver = new ScreenDriver();

    @After
    public void logOut() {
        ChatScreens.logOut();
    }

    private ChatActivity openChat(String userId, String name) {
        ContactUtils.ChatTarget target = new ContactUtils.ChatTarget();
        target.setUserId(userId);
        target.setName(name);
        // Opening a chat with a ChatTarget holding only user id and display name is enough to
        // start ChatActivity.
        return (ChatActivity) ChatScreens.open(driver, host -> ContactUtils.openChat(host, target));
    }

    /**
     * Every row bound through the adapter, not only the visible ones, so long histories are fully
     * compared.
     */
    private static List<String> shownTexts(ChatActivity chat) {
        return rows(chat.findViewById(R.id.mListView));
    }

    @Test
    public void sendsTypedTextAndShowsTheReply() {
        ChatActivity chat = openChat("lisi", "李四");
        ((EditText) chat.findViewById(R.id.edit_user_comment)).setText("下午开会");
        chat.findViewById(R.id.btn_chat_send).performClick();

        // stored scans from the newest message back, so an earlier message with the same text
        // cannot satisfy this wait.
        assertTrue("text not stored by the server", ScreenDriver.waitFor(() -> stored("下午开会") != null, 5000));
        assertEquals("lisi", stored("下午开会").get("recipient").getAsString());
        assertTrue(shownTexts(chat).contains("下午开会"));
        // Sending must also empty the input field.
        assertEquals("", ((EditText) chat.findViewById(R.id.edit_user_comment)).getText().toString());
        // opening the chat told the server it is being read
        assertTrue(server.frames().stream().anyMatch(f -> f.contains("/app/mobile-chating-start-lisi")));

        // Pushes a message from lisi to zhangsan, which the open chat must show without reopening.
        server.post("lisi", "zhangsan", "好的，准时到");
        assertTrue("reply not shown: " + shownTexts(chat),
                ScreenDriver.waitFor(() -> shownTexts(chat).contains("好的，准时到"), 5000));
    }

    @Test
    public void pullingDownLoadsTheOlderPageFromTheServer() throws Exception {
        // sent from another device earlier: only the server has them
        for (int i = 1; i <= 25; i++) {
            // Each post is followed by a short settle, so the 25 messages reach the server one
            // after another with time between them.
            server.post("zhangsan", "wangwu", "第" + i + "条");
            ScreenDriver.settle(2);
        }
        ChatActivity chat = openChat("wangwu", "王五");
        assertTrue(ScreenDriver.waitFor(() -> shownTexts(chat).contains("第25条"), 5000));
        // one page of 20 older than the newest the device knows from the recent list
        assertTrue(shownTexts(chat).contains("第6条"));
        assertFalse(shownTexts(chat).contains("第1条"));

        PtrFrameLayout frame = chat.findViewById(R.id.mlistview_frame);
        // The refresh handler is a private field, so it is read by reflection and onRefreshBegin
        // is called directly instead of simulating a drag gesture.
        Field handler = PtrFrameLayout.class.getDeclaredField("ptrHandler");
        handler.setAccessible(true);
        ((PtrHandler) handler.get(frame)).onRefreshBegin(frame);
        assertTrue(shownTexts(chat).toString(), ScreenDriver.waitFor(() -> shownTexts(chat).contains("第1条"), 5000));
        // 20 from the first page plus 5 from the second gives exactly 25 rows ending in that
        // suffix, which also shows no row was loaded twice.
        assertEquals(25, shownTexts(chat).stream().filter(t -> t.endsWith("条")).count());
    }

    @Test
    public void recallReplacesOwnMessageByANotice() {
        ChatActivity chat = openChat("lisi", "李四");
        ((EditText) chat.findViewById(R.id.edit_user_comment)).setText("发错了");
        chat.findViewById(R.id.btn_chat_send).performClick();
        assertTrue(ScreenDriver.waitFor(() -> stored("发错了") != null, 5000));
        // The server's id for the sent message, needed later to find the same record after the
        // recall.
        String id = stored("发错了").get("id").getAsString();
        // Gives the list time to bind the sent row before it is long-pressed.
        ScreenDriver.settle(500);

        ListView list = chat.findViewById(R.id.mListView);
        View row = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        // A long press on the message text opens the message menu as a Dialog, which ShadowDialog
        // records as the latest one.
        row.findViewById(R.id.tv_message).performLongClick();
        ScreenDriver.settle(300);
        Dialog menu = ShadowDialog.getLatestDialog();
        clickText(menu.getWindow().getDecorView(), chat.getString(R.string.recall_msg));

        assertTrue(ScreenDriver.waitFor(() -> shownTexts(chat).contains(chat.getString(R.string.msg_recalled_by_me)), 5000));
        assertFalse(shownTexts(chat).contains("发错了"));
        // The server keeps the record under the same id but its message subType becomes recall;
        // get() fails the test if no record has that id.
        assertEquals("recall", server.messages().stream().filter(m -> m.get("id").getAsString().equals(id))
                .findFirst().get().getAsJsonObject("message").get("subType").getAsString());
    }

    /**
     * findViewsWithText matches views whose text contains the given text, ignoring case, so the
     * first of several matches is clicked. An empty result fails with the text in the message.
     */
    @SuppressWarnings("unchecked")
    static void clickText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertFalse("no " + text + " on the screen", found.isEmpty());
        found.get(0).performClick();
    }
}
