package com.neusoft.snap.onlinedisk.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;
import com.neusoft.snap.onlinedisk.PanRequests;
import com.zalteto.cflac.R;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** A file sent in a chat, opened from its message: the server's details, then saved to my disk. */
@RunWith(AppTestRunner.class)
public class NetFileDetailActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void loadsTheChatFileAndSavesItToMyDisk() throws Exception {
        ScreenDriver.logIn("zhangsan", "123456");
        // the file lies in the chat space of zhangsan and lisi only
        File f = tmp.newFile("议程.xlsx");
        Files.write(f.toPath(), "agenda".getBytes("UTF-8"));
        JSONObject mine = PanRequests.upload("0", f);
        JSONObject chat = PanRequests.group("uploadfile", "id", mine.getString("uid"), "user1", "zhangsan", "user2", "lisi");
        PanRequests.personal("delete", "id", mine.getString("uid"));
        assertEquals("", PanRequests.names("0"));

        // as the chat's file message opens it
        Activity chatScreen = Robolectric.buildActivity(Activity.class).setup().get();
        NetFileDetailActivity.start(chatScreen, chat.getString("uid"), chat.getString("id"), "6", "议程.xlsx",
                "user", "zhangsan", "lisi");
        NetFileDetailActivity detail = (NetFileDetailActivity) new ScreenDriver()
                .follow(shadowOf(chatScreen).getNextStartedActivity());
        // the upload time shows once the server answered the file info
        assertTrue(ScreenDriver.waitFor(() -> ScreenDriver.describe(detail).contains("最后修改时间：20"), 5000));

        detail.findViewById(R.id.file_detail_save_personal_layout).performClick();
        assertTrue(ScreenDriver.waitFor(() -> "议程.xlsx".equals(PanRequests.names("0")), 5000));
        assertEquals("已保存到网盘", ShadowToast.getTextOfLatestToast());
    }
}
