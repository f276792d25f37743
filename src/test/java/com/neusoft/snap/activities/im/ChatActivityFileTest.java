/*
 * Checks that a file chosen from the online disk in a chat reaches the peer. The test writes a
 * small text file into the app's files directory and uploads it with PanRequests so the disk lists
 * it. It then opens OnlineDiskActivity from the chat and taps the file's row. The server must
 * receive a message to lisi naming the file, the disk screen must close, and the chat must show a
 * row for the file.
 */
package com.neusoft.snap.activities.im;

import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.google.gson.JsonObject;
import com.neusoft.nmaf.contact.ContactUtils;
import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;
import com.neusoft.snap.activities.onlinedisk.DiskScreens;
import com.neusoft.snap.activities.onlinedisk.OnlineDiskActivity;
import com.neusoft.snap.onlinedisk.PanRequests;
import com.zalteto.cflac.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.nio.file.Files;

/** A file picked from the user's online disk in the chat is sent to the peer and shown as a file row. */
@RunWith(AppTestRunner.class)
public class ChatActivityFileTest {

    @After
    public void logOut() {
        ChatScreens.logOut();
    }

    @Test
    public void fileFromTheDiskReachesThePeer() throws Exception {
        ScreenDriver driver = new ScreenDriver();
        ContactUtils.ChatTarget target = new ContactUtils.ChatTarget();
        target.setUserId("lisi");
        target.setName("李四");
        ChatActivity chat = (ChatActivity) ChatScreens.open(driver, host -> ContactUtils.openChat(host, target));
        File report = new File(ScreenDriver.app().getFilesDir(), "年度报告.txt");
        // The content is written as UTF-8 so the file is not empty when it is uploaded.
        Files.write(report.toPath(), "本年度工作总结".getBytes("UTF-8"));
        // The file is uploaded to folder "0" before the disk is opened, so the list has a row to
        // tap.
        PanRequests.upload("0", report);
        // The server's upload log shows the file is really on the disk.
        assertTrue(AppTestRunner.server().uploads().contains("年度报告.txt"));

        chat.findViewById(R.id.tv_pan).performClick();
        OnlineDiskActivity disk = (OnlineDiskActivity) driver.followNext(3000);
        // Tapping the file's row is what sends it; nothing else is pressed.
        DiskScreens.row(disk.findViewById(R.id.mListView), "年度报告.txt").performClick();

        // A message counts only if it is addressed to lisi and its message object names the file.
        assertTrue("file not sent", ScreenDriver.waitFor(() -> AppTestRunner.server().messages().stream()
                .anyMatch(m -> m.get("recipient").getAsString().equals("lisi")
                        && m.getAsJsonObject("message").toString().contains("年度报告.txt")), 8000));
        // Sending is expected to close the disk screen and return to the chat.
        assertTrue(ScreenDriver.waitFor(disk::isFinishing, 3000));
        ListView list = chat.findViewById(R.id.mListView);
        assertTrue(ChatScreens.rows(list).toString(), ChatScreens.rows(list).contains("年度报告.txt"));
    }
}
