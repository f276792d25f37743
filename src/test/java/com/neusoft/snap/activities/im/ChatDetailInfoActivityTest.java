/*
 * Tests two entries of the popup menu on ChatActivity's title bar, in zhangsan's chat with lisi.
 * chooseFromMenu taps the right-hand title button and takes the newest PopupWindow Robolectric
 * recorded. It clicks the entry by its string resource through ChatActivityTest.clickText. Chat
 * management must list both people and clear the log after the confirm dialog, both on the server
 * and in the chat still open behind it. Report must refuse an empty reason and close after a
 * filled one.
 */
package com.neusoft.snap.activities.im;

import static com.neusoft.snap.activities.im.ChatScreens.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.PopupWindow;

import com.neusoft.nmaf.contact.ContactUtils;
import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;
import com.zalteto.cflac.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The chat's menu: chat management (members, clearing the log) and the report form. */
@RunWith(AppTestRunner.class)
public class ChatDetailInfoActivityTest {

    /**
     * Shared so followNext sees the screens the menu entries start.
     */
    private final ScreenDriver driver = new ScreenDriver();

    @After
    public void logOut() {
        ChatScreens.logOut();
    }

    private ChatActivity openChatWithLisi() {
        ContactUtils.ChatTarget target = new ContactUtils.ChatTarget();
        target.setUserId("lisi");
        target.setName("李四");
        return (ChatActivity) ChatScreens.open(driver, host -> ContactUtils.openChat(host, target));
    }

    /** Taps the title bar's menu button and the menu entry with that text. */
    private void chooseFromMenu(ChatActivity chat, int entry) {
        chat.findViewById(R.id.title_bar).findViewById(R.id.right_layout).performClick();
        // The popup is tracked by the application's shadow, not the activity's, so it is read from
        // ScreenDriver.app().
        PopupWindow menu = Shadows.shadowOf(ScreenDriver.app()).getLatestPopupWindow();
        ChatActivityTest.clickText(menu.getContentView(), chat.getString(entry));
    }

    @Test
    public void chatManagementShowsBothAndClearsTheLog() {
        ChatActivity chat = openChatWithLisi();
        ((EditText) chat.findViewById(R.id.edit_user_comment)).setText("待清空");
        chat.findViewById(R.id.btn_chat_send).performClick();
        // A sent row must exist first, or clearing the log would prove nothing.
        assertTrue(ScreenDriver.waitFor(() -> rows(chat.findViewById(R.id.mListView)).contains("待清空"), 5000));

        chooseFromMenu(chat, R.string.chat_mgr);
        ChatDetailInfoActivity detail = (ChatDetailInfoActivity) driver.followNext(3000);
        // Both display names must appear, lisi's as the peer and zhangsan's as the user; describe
        // is re-read on each poll since members may load late.
        assertTrue(ScreenDriver.waitFor(() -> ScreenDriver.describe(detail).contains("李四")
                && ScreenDriver.describe(detail).contains("张三"), 3000));

        detail.findViewById(R.id.formrow_clear_chatlog).performClick();
        // Confirms in the custom dialog; without it nothing is cleared.
        ShadowDialog.getLatestDialog().findViewById(R.id.libuicustom_dialog_confirm).performClick();
        assertTrue(ScreenDriver.waitFor(() -> chat.getString(R.string.clear_chat_log_success)
                .equals(ShadowToast.getTextOfLatestToast()), 5000));
        // The server must have received the single-chat clear request, not just the local list
        // being emptied.
        assertTrue(AppTestRunner.server().requests().stream().anyMatch(r -> r.endsWith("/mobile/record/clear/single")));
        // The chat behind the detail screen must drop the text too.
        assertTrue(ScreenDriver.waitFor(() -> !rows(chat.findViewById(R.id.mListView)).contains("待清空"), 3000));
    }

    @Test
    public void reportNeedsAReasonAndThenCloses() {
        ChatActivity chat = openChatWithLisi();
        chooseFromMenu(chat, R.string.chat_report);
        ReportActivity report = (ReportActivity) driver.followNext(3000);

        ChatActivityTest.clickText(report.getWindow().getDecorView(), "提交");
        assertEquals("举报理由不能为空", ShadowToast.getTextOfLatestToast());
        // After the empty-reason toast the report screen stays open.
        assertTrue(!report.isFinishing());

        ((EditText) report.findViewById(R.id.et_report)).setText("发送广告");
        ChatActivityTest.clickText(report.getWindow().getDecorView(), "提交");
        assertTrue(ScreenDriver.waitFor(report::isFinishing, 3000));
        assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
    }
}
