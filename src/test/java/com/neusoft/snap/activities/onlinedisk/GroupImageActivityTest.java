/*
 * Tests GroupImageActivity for a one-to-one chat. Images are sent through MessageBuilder first,
 * and then the screen is opened and its adapter read. Each List item in the adapter is one day's
 * images, so groups counts those lists and imageCount sums their sizes. After a second image is
 * sent and the pull-to-refresh list is refreshed, two images must show, still in a single group.
 */
package com.neusoft.snap.activities.onlinedisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.neusoft.nmaf.im.MessageBuilder;
import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;
import com.neusoft.snap.views.PullToRefreshListViewGai;
import com.zalteto.cflac.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

/** The images of a chat, grouped by day; a pull to refresh shows the ones sent since. */
@RunWith(AppTestRunner.class)
public class GroupImageActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void showsTheChatImagesByDayAndRefreshes() throws Exception {
        ScreenDriver.grantPermissions();
        ScreenDriver.logIn("zhangsan", "123456");
        // An image must reach the server before the screen opens, or the first count of 1 could
        // not be met.
        sendImage("a.png");

        // as the chat's "图片" menu entry opens it
        Intent open = new Intent(ScreenDriver.app(), GroupImageActivity.class);
        open.putExtra("targetUserId", "lisi");
        open.putExtra("personalId", "zhangsan");
        open.putExtra("type", "user");
        GroupImageActivity images = (GroupImageActivity) new ScreenDriver().follow(open);
        ListView list = images.findViewById(R.id.mListView);
        assertTrue(ScreenDriver.waitFor(() -> imageCount(list) == 1, 5000));
        assertEquals(1, groups(list));

        sendImage("b.png");
        ((PullToRefreshListViewGai) list).autoRefresh();
        assertTrue(ScreenDriver.waitFor(() -> imageCount(list) == 2, 5000));
        assertEquals(1, groups(list));
    }

    private void sendImage(String name) throws Exception {
        File f = tmp.newFile(name);
        // An 8 by 8 RGB PNG is written so the message carries a real image file.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", f);
        // Server messages are counted before sending, so the wait below ends only once this send
        // has reached the server.
        int before = AppTestRunner.server().messages().size();
        MessageBuilder.getInstance().send(MessageBuilder.getInstance()
                .buildImageMessage("lisi", "李四", "user", f.getPath(), 1));
        assertTrue(ScreenDriver.waitFor(() -> AppTestRunner.server().messages().size() > before, 10000));
    }

    private static int groups(ListView list) {
        ListAdapter a = list.getAdapter();
        int n = 0;
        for (int i = 0; a != null && i < a.getCount(); i++) {
            // Only List items count as groups; any other adapter item adds nothing.
            n += a.getItem(i) instanceof List ? 1 : 0;
        }
        return n;
    }

    private static int imageCount(ListView list) {
        ListAdapter a = list.getAdapter();
        int n = 0;
        for (int i = 0; a != null && i < a.getCount(); i++) {
            n += a.getItem(i) instanceof List ? ((List<?>) a.getItem(i)).size() : 0;
        }
        return n;
    }
}
