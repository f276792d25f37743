/*
 * Follows a disk file through a chat between two users. The first user opens a chat, uploads a
 * file to the personal disk and sends it from the chat's disk button; the test server must then
 * record a message naming the file. The second user logs in, opens that conversation from the main
 * tab and taps the file in the latest message. On the net-file detail screen they download it, the
 * cached bytes are checked, and they save it to their own disk. The log-out and log-in switch the
 * session used by both the screens and PanRequests.
 */
package com.neusoft.snap.onlinedisk.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.neusoft.nmaf.contact.ContactUtils;
import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;
import com.neusoft.snap.activities.MainTabActivity;
import com.neusoft.snap.activities.im.ChatActivity;
import com.neusoft.snap.activities.im.ChatScreens;
import com.neusoft.snap.activities.onlinedisk.DiskScreens;
import com.neusoft.snap.activities.onlinedisk.OnlineDiskActivity;
import com.neusoft.snap.onlinedisk.PanRequests;
import com.neusoft.snap.storage.StoragePaths;
import com.zalteto.cflac.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

/**
 * A disk file zhangsan sends lisi in their chat: lisi opens it from the message, sees who made it,
 * downloads it and saves it to his own disk.
 */
@RunWith(AppTestRunner.class)
public class NetFileDetailActivityTest {

    @Test
    public void theRecipientDownloadsTheSentFileAndSavesItToHisDisk() throws Exception {
        ScreenDriver driver = new ScreenDriver();
        ContactUtils.ChatTarget lisi = new ContactUtils.ChatTarget();
        lisi.setUserId("lisi");
        lisi.setName("李四");
        // ChatScreens.open runs the lambda from a host activity and returns the chat it starts.
        ChatActivity chat = (ChatActivity) ChatScreens.open(driver, host -> ContactUtils.openChat(host, lisi));
        File agenda = new File(ScreenDriver.app().getFilesDir(), "议程.xlsx");
        Files.write(agenda.toPath(), "agenda".getBytes("UTF-8"));
        // The file is uploaded before the disk screen opens, so it appears in the list that the
        // chat's disk picker shows.
        PanRequests.upload("0", agenda);
        chat.findViewById(R.id.tv_pan).performClick();
        OnlineDiskActivity disk = (OnlineDiskActivity) driver.followNext(3000);
        // Tapping a file in the picker opened from the chat sends it as a message, which the wait
        // below looks for on the server.
        DiskScreens.row(disk.findViewById(R.id.mListView), "议程.xlsx").performClick();
        assertTrue("file not sent", ScreenDriver.waitFor(() -> AppTestRunner.server().messages().stream()
                .anyMatch(m -> m.getAsJsonObject("message").toString().contains("议程.xlsx")), 8000));
        // The chat is closed before logging out, so no screen of the first session stays open.
        chat.finish();
        ScreenDriver.logOut();

        ScreenDriver.logIn("lisi", "123456");
        // the device has room for the download
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        MainTabActivity main = driver.start(MainTabActivity.class);
        main.findViewById(R.id.btn_conversation).performClick();
        assertTrue(ScreenDriver.waitFor(() -> ScreenDriver.describe(main).contains("张三"), 8000));
        ScreenDriver.clickText(main.getWindow().getDecorView(), "张三");
        Activity withZhangsan = driver.followNext(3000);
        ListView messages = withZhangsan.findViewById(R.id.mListView);
        assertTrue(ScreenDriver.waitFor(() -> ChatScreens.rows(messages).contains("议程.xlsx"), 5000));
        // The file message is the newest one, so the last adapter row is built and its file name
        // is tapped.
        View row = messages.getAdapter().getView(messages.getAdapter().getCount() - 1, null, messages);
        ScreenDriver.clickText(row, "议程.xlsx");

        NetFileDetailActivity detail = (NetFileDetailActivity) driver.followNext(3000);
        assertTrue(ScreenDriver.describe(detail), ScreenDriver.waitFor(
                () -> ScreenDriver.describe(detail).contains("创建者：张三"), 5000));
        detail.findViewById(R.id.file_detail_download_layout).performClick();
        // If the open entry never shows, the latest toast becomes the failure message.
        assertTrue(ShadowToast.getTextOfLatestToast(), ScreenDriver.waitFor(
                () -> detail.findViewById(R.id.file_detail_open_layout).getVisibility() == View.VISIBLE, 5000));
        assertEquals("文件下载成功", ShadowToast.getTextOfLatestToast());
        // The download lands somewhere under the file cache directory. The walk finds it by name
        // at any depth, and try-with-resources closes the stream.
        try (Stream<Path> cached = Files.walk(new File(StoragePaths.getFileCacheDir()).toPath())) {
            Path got = cached.filter(p -> p.getFileName().toString().equals("议程.xlsx")).findFirst().get();
            assertEquals("agenda", new String(Files.readAllBytes(got), "UTF-8"));
        }

        detail.findViewById(R.id.file_detail_save_personal_layout).performClick();
        assertTrue(ScreenDriver.waitFor(() -> "已保存到网盘".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // The recipient's root must hold exactly the saved file, because names joins every entry.
        assertEquals("议程.xlsx", PanRequests.names("0"));
    }
}
