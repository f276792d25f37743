/*
 * Checks the rows that show a file from a storage integration in a chat, for both received and
 * sent files. The received row takes its starred-list header, sender label and size-and-source
 * line from the messenger's current user and sessions, so the test seeds those first. The sent row
 * follows the file transfer state through progress, failure and completion.
 */
package com.belrozo.videobox.view.mm;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.belrozo.videobox.ptapp.PTApp;
import com.belrozo.videobox.ptapp.PTAppProtos;
import com.belrozo.videobox.ptapp.mm.ZoomBuddy;
import com.belrozo.videobox.ptapp.mm.ZoomChatSession;
import com.belrozo.videobox.ptapp.mm.ZoomGroup;
import com.belrozo.videobox.ptapp.mm.ZoomMessage;
import com.belrozo.videobox.ptapp.mm.ZoomMessenger;
import com.neusoft.snap.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import us.zoom.app.R;

@RunWith(AppTestRunner.class)
public class MMMessageFileIntegrationViewTest {

    /**
     * Builds a group message with a fixed time and a file of the given byte size and source code.
     * starMessage later matches on that fixed time.
     */
    private static ChatMessageItem fileMessage(String sessionId, String senderJid, String senderName, long size, int source) {
        ChatMessageItem item = new ChatMessageItem();
        item.sessionId = sessionId;
        item.messageTime = 1700000000000L;
        item.senderJid = senderJid;
        item.senderName = senderName;
        item.isGroupMessage = true;
        item.fileIntegrationInfo = new PTAppProtos.FileIntegrationInfo("议程.pdf", size, source);
        return item;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void receivedFileShowsItsSizeSourceAndChat() {
        ZoomMessenger messenger = PTApp.getInstance().getZoomMessenger();
        // Makes the test user the current user, so a message from that jid is shown as the user's
        // own.
        messenger.setMyself(new ZoomBuddy("zhangsan@im", "张三", null, null));
        messenger.addSession(new ZoomChatSession("group-1", new ZoomGroup("项目组"), null));
        MMMessageFileIntegrationFromView row = new MMMessageFileIntegrationFromView(RuntimeEnvironment.getApplication());

        // in the starred list: a title with the chat and "you" for the user's own message
        ChatMessageItem own = fileMessage("group-1", "zhangsan@im", "张三", 1572864, 1);
        own.isInStarredList = true;
        row.setMessageItem(own);
        assertEquals(View.VISIBLE, row.findViewById(R.id.zm_starred_message_list_item_title_linear).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.zm_starred_message_list_item_contact_linear).getVisibility());
        assertEquals("项目组", text(row, R.id.zm_starred_message_list_item_group_name));
        // The own sender is shown as "你" instead of the stored name.
        assertEquals("你", text(row, R.id.zm_starred_message_list_item_group_contact));
        assertEquals("议程.pdf", text(row, R.id.txtFileName));
        assertEquals("1.5 MB 来自 Dropbox", text(row, R.id.txtFileSize));
        // The cancel button stays hidden for a received file.
        assertEquals(View.GONE, row.cancelButton.getVisibility());

        // in the chat: a starred message from another member, with the sender's name
        messenger.starMessage("group-1", 1700000000000L);
        row.setMessageItem(fileMessage("group-1", "lisi@im", "李四", 1024, 9));
        assertEquals(View.GONE, row.findViewById(R.id.zm_starred_message_list_item_title_linear).getVisibility());
        assertEquals(View.VISIBLE, row.starredImage.getVisibility());
        assertEquals(View.VISIBLE, row.screenNameView.getVisibility());
        assertEquals("李四", row.screenNameView.getText().toString());
        // 1024 bytes is shown as a byte count with a grouping separator rather than as 1 KB, and
        // source 9 gives an open-in-browser label.
        assertEquals("1,024 字节 在浏览器中打开", text(row, R.id.txtFileSize));
    }

    @Test
    public void sentFileShowsItsTransferAndFailure() {
        MMMessageFileIntegrationToView row = new MMMessageFileIntegrationToView(RuntimeEnvironment.getApplication());
        ChatMessageItem item = fileMessage("chat-2", "wangwu@im", "王五", 2048, 2);
        // With messageState 1 and transfer state 1, the row shows the upload as in progress.
        item.messageState = 1;
        item.fileTransferInfo = new ZoomMessage.FileTransferInfo();
        item.fileTransferInfo.state = 1;
        item.fileTransferInfo.transferredSize = 512;
        item.fileTransferInfo.bitsPerSecond = 2048;
        row.setMessageItem(item);
        // 512 of 2048 bytes gives 512 × 100 / 2048 = 25 percent. The size line shows 0.5/2 KB, and
        // the rate of 2048 shows as 2 KB/s.
        assertEquals(25, row.downloadProgress.getProgress());
        assertEquals("0.5/2 KB (2 KB/s)", text(row, R.id.txtFileSize));
        assertEquals(View.VISIBLE, row.cancelButton.getVisibility());
        assertEquals(View.VISIBLE, row.mProgressBar.getVisibility());
        assertEquals(View.GONE, row.statusImage.getVisibility());

        // a failed upload shows its error and the failure mark instead of the spinner
        item.fileTransferInfo.state = 2;
        // Error 21 is shown as its message text in place of the size line.
        item.fileTransferInfo.prevError = 21;
        row.setMessageItem(item);
        assertEquals("文件过大", text(row, R.id.txtFileSize));
        assertEquals(View.GONE, row.mProgressBar.getVisibility());
        assertEquals(View.VISIBLE, row.statusImage.getVisibility());

        // "done" without the local file falls back to showing the size only
        item.messageState = 0;
        item.fileTransferInfo.state = 4;
        // A path that does not exist keeps the row from treating the file as downloaded.
        item.localFilePath = "/nonexistent/议程.pdf";
        row.setMessageItem(item);
        // 2048 bytes shows as 2 KB, followed by the label for source 2.
        assertEquals("2 KB 来自 OneDrive", text(row, R.id.txtFileSize));
        assertEquals(View.GONE, row.downloadProgress.getVisibility());
        assertEquals(View.GONE, row.statusImage.getVisibility());
    }
}
