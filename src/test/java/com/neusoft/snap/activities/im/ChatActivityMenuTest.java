/*
 * Tests the long-press menu on a message received from lisi. pressReceived opens the chat, has the
 * test server post lisi's text, waits for it to show, long-presses the newest row and returns the
 * chat. pick then taps a menu entry in the latest dialog. Three tests follow this path: collect,
 * forward to wangwu, and turn into a task, whose page URL must match UrlBuilder's and start at the
 * test server.
 */
package com.neusoft.snap.activities.im;

import static com.neusoft.snap.activities.im.ChatScreens.rows;
import static com.neusoft.snap.activities.im.ChatScreens.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.neusoft.nmaf.contact.ContactUtils;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;
import com.neusoft.snap.activities.account.CollectionActivity;
import com.neusoft.snap.activities.webView.H5AppActivity;
import com.zalteto.cflac.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLEncoder;

/** The long-press menu on a received text: collect, forward to another user, make it a task. */
@RunWith(AppTestRunner.class)
public class ChatActivityMenuTest {

    /**
     * A single driver per test follows each screen the menu opens.
     */
    private final ScreenDriver driver = new ScreenDriver();

    @After
    public void logOut() {
        ChatScreens.logOut();
    }

    /** Opens the chat with lisi, lets lisi send the text and long-presses it. */
    private ChatActivity pressReceived(String text) {
        ContactUtils.ChatTarget target = new ContactUtils.ChatTarget();
        target.setUserId("lisi");
        target.setName("李四");
        ChatActivity chat = (ChatActivity) ChatScreens.open(driver, host -> ContactUtils.openChat(host, target));
        // The server posts the message as lisi to zhangsan, so it arrives as a received message
        // and not as one the user sent.
        AppTestRunner.server().post("lisi", "zhangsan", text);
        ListView list = chat.findViewById(R.id.mListView);
        assertTrue(ScreenDriver.waitFor(() -> rows(list).contains(text), 5000));
        // The newest row is the message just received, since the wait above has already seen its
        // text.
        View row = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        row.findViewById(R.id.tv_message).performLongClick();
        // Settling gives the long-press menu time to appear before pick reads the latest dialog.
        ScreenDriver.settle(300);
        return chat;
    }

    private static void pick(String item) {
        // The menu counts as the latest dialog, so this must run right after pressReceived.
        ScreenDriver.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), item);
    }

    @Test
    public void collectedMessageIsInTheCollections() {
        ChatActivity chat = pressReceived("周五交稿");
        // Menu entries are matched by their string resources, so the test follows the app's own
        // labels.
        pick(chat.getString(R.string.collect_msg));
        assertTrue(ScreenDriver.waitFor(() -> AppTestRunner.server().requests().toString()
                .contains("/collection/record/save"), 5000));

        // A fresh CollectionActivity must then list the collected text, which it loads from the
        // server.
        Activity collections = driver.start(CollectionActivity.class);
        View list = collections.findViewById(R.id.collection_listview);
        assertTrue(ScreenDriver.describe(collections),
                ScreenDriver.waitFor(() -> ScreenDriver.findText(list, "周五交稿") != null, 5000));
    }

    @Test
    public void forwardedMessageReachesThePickedUser() {
        ChatActivity chat = pressReceived("展览地址在三楼");
        // wangwu wrote earlier, so he is among the recent chats the picker offers
        AppTestRunner.server().post("wangwu", "zhangsan", "画册收到了");
        pick(chat.getString(R.string.forward_msg));
        Activity picker = driver.followNext(3000);
        assertTrue(ScreenDriver.waitFor(() -> ScreenDriver.rowWithText(picker.getWindow().getDecorView(), "王五") != null, 5000));
        ScreenDriver.rowWithText(picker.getWindow().getDecorView(), "王五").performClick();
        // a single pick asks at once whom to send to
        assertTrue(ScreenDriver.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ScreenDriver.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "王五") != null, 3000));
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The forward is only sent once the dialog's confirm button is pressed.
        confirm.findViewById(com.neusoft.libuicustom.R.id.libuicustom_dialog_confirm).performClick();

        // stored gives back the latest stored message with that text; the forward only counts when
        // its recipient is wangwu.
        assertTrue("not forwarded", ScreenDriver.waitFor(() -> stored("展览地址在三楼") != null
                && "wangwu".equals(stored("展览地址在三楼").get("recipient").getAsString()), 5000));
        // The forwarded copy must go out as zhangsan, the user forwarding it, not as lisi.
        assertEquals("zhangsan", stored("展览地址在三楼").get("sender").getAsString());
    }

    @Test
    public void taskIsCreatedFromTheMessage() throws Exception {
        ChatActivity chat = pressReceived("整理获奖名单");
        pick(chat.getString(R.string.convert_to_task));
        Activity page = driver.followNext(3000);
        assertEquals(H5AppActivity.class, page.getClass());
        String url = page.getIntent().getStringExtra("H5_URL");
        // The text is URL-encoded as UTF-8 before being passed to getCreateTaskUrl, so the extra
        // must match the encoded form.
        assertEquals(UrlBuilder.getCreateTaskUrl(URLEncoder.encode("整理获奖名单", "UTF-8")), url);
        // The URL must point at the test server, so the task page is not built from another host.
        assertTrue(url, url.startsWith(AppTestRunner.server().baseUrl()));
    }
}
