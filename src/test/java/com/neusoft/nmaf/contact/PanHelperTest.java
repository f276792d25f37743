/*
 * Drives the disk picker from start to finish. It logs in, creates a folder under the disk root on
 * the server and uploads a small PDF into it. It installs a callback on PanHelper that records the
 * delivered files and finishes the activities it is handed. It then opens the root disk screen in
 * send mode and taps into the folder and onto the file. The assertions tie PanHelper's activity
 * stack, with one entry per open send-mode screen, to the callback, which must both receive the
 * file and leave that stack empty.
 */
package com.neusoft.nmaf.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;
import com.neusoft.snap.activities.onlinedisk.DiskScreens;
import com.neusoft.snap.activities.onlinedisk.FileListCallback;
import com.neusoft.snap.activities.onlinedisk.OnlineDiskActivity;
import com.neusoft.snap.onlinedisk.PanRequests;
import com.neusoft.snap.vo.FileVO;
import com.zalteto.cflac.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Picking a disk file to send in a chat: the disk screens opened in send mode stack up in
 * PanHelper, a tapped file goes to the chat's callback, which closes the stacked screens.
 */
@RunWith(AppTestRunner.class)
public class PanHelperTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void handsAPickedFileToTheChatAndClosesThePicker() throws Exception {
        ScreenDriver.logIn("zhangsan", "123456");
        String dir = PanRequests.createDir("0", "图纸");
        File f = tmp.newFile("平面图.pdf");
        Files.write(f.toPath(), "plan".getBytes("UTF-8"));
        PanRequests.upload(dir, f);
        // what the chat's "网盘" entry sets up
        final List<FileVO> sent = new ArrayList<>();
        // Installed before the first screen opens, so the tap on the file row already has a
        // callback to deliver to.
        PanHelper.setCallback(new FileListCallback() {
            @Override
            public void deliverResults(List<FileVO> fileVOs, List<Activity> activities) {
                sent.addAll(fileVOs);
                // Finishing the handed activities is what the last two assertions depend on;
                // without this call both screens stay open and the stack keeps its two entries.
                PanHelper.finishActivities(activities);
            }
        });
        Intent open = new Intent(ScreenDriver.app(), OnlineDiskActivity.class);
        open.putExtra(PanHelper.PAN_SEND_MODE, true);
        // Path id "0" with its display name opens the disk root, the same parent id the folder
        // above was created under.
        open.putExtra(PanHelper.CURRENT_PATH_ID, "0");
        open.putExtra(PanHelper.CURRENT_PATH_NAME, "我的网盘");
        ScreenDriver driver = new ScreenDriver();
        OnlineDiskActivity root = (OnlineDiskActivity) driver.follow(open);

        DiskScreens.row(root.findViewById(R.id.mListView), "图纸").performClick();
        // Tapping a folder row starts another OnlineDiskActivity for that folder; followNext waits
        // up to 3000 ms for that start.
        OnlineDiskActivity folder = (OnlineDiskActivity) driver.followNext(3000);
        // Two entries at this point: the root screen and the folder screen, both opened in send
        // mode.
        assertEquals(2, PanHelper.getActivityStack().size());
        ListView list = folder.findViewById(R.id.mListView);
        DiskScreens.row(list, "平面图.pdf").performClick();

        assertEquals(1, sent.size());
        assertEquals("平面图.pdf", sent.get(0).getName());
        assertTrue(root.isFinishing() && folder.isFinishing());
        assertTrue(PanHelper.getActivityStack().isEmpty());
    }
}
