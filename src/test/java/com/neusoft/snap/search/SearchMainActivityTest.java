/*
 * Runs the global search opened from the filter box on the contacts tab. It checks mixed local and
 * server hits, the more link that opens all hits of one type, the type tiles, and opening a file
 * hit or a micro-app hit. The tests share one login, made only when IM is not yet connected.
 * openSearch repeats the same taps every time and asserts that the search screen is the one that
 * opened.
 */
package com.neusoft.snap.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.neusoft.nmaf.im.ImHelper;
import com.neusoft.nmaf.im.MessageBuilder;
import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;
import com.neusoft.snap.activities.MainTabActivity;
import com.neusoft.snap.onlinedisk.PanRequests;
import com.neusoft.snap.onlinedisk.detail.FileDetailActivity;
import com.zalteto.cflac.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;

import java.io.File;
import java.nio.file.Files;

/**
 * The global search, opened from the contacts tab: local chat records and the server's hits, all
 * hits of one type, and the search within chosen types.
 */
@RunWith(AppTestRunner.class)
public class SearchMainActivityTest {

    /**
     * JUnit creates a new instance for every test, so each test follows its own chain of
     * activities.
     */
    private final ScreenDriver driver = new ScreenDriver();

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void logIn() {
        ScreenDriver.grantPermissions();
        // Logs in only when IM is not already connected, so one session can carry over between
        // tests.
        if (!ImHelper.isImConnected()) {
            ScreenDriver.logIn("zhangsan", "123456");
        }
    }

    /**
     * Starts the main tabs, switches to contacts and waits a second for the tab to show, then
     * clicks the filter box.
     */
    private Activity openSearch() {
        MainTabActivity main = driver.start(MainTabActivity.class);
        main.findViewById(R.id.btn_address_list).performClick();
        ScreenDriver.settle(1000);
        main.findViewById(R.id.filter_edit).performClick();
        Activity search = driver.followNext(3000);
        assertEquals(SearchMainActivity.class, search.getClass());
        return search;
    }

    @Test
    public void searchShowsChatRecordsAndContacts() {
        // a chat message the search finds in the local store
        MessageBuilder.getInstance().send(MessageBuilder.getInstance().buildTextMessage("lisi", "李四", "user", "请李四明天来开会"));
        // The message must reach the server, and so be sent and stored, before the search is
        // expected to find it.
        assertTrue(ScreenDriver.waitFor(() -> AppTestRunner.server().messages().size() == 1, 5000));

        Activity search = openSearch();
        ((EditText) search.findViewById(R.id.search_editText)).setText("李四");
        // The poll ends on text from the server's results. After that, the local chat record and
        // the contacts section are asserted.
        assertTrue(ScreenDriver.waitFor(() -> ScreenDriver.describe(search).contains("干事"), 5000));
        String shown = ScreenDriver.describe(search);
        assertTrue(shown, shown.contains("请李四明天来开会"));
        assertTrue(shown, shown.contains("联系人"));
    }

    @Test
    public void moreOpensAllHitsOfTheTypeAndSearchesAgain() {
        Activity search = openSearch();
        // the four users' mobile numbers start with 138; three show, the rest are behind "more"
        ((EditText) search.findViewById(R.id.search_editText)).setText("138");
        // The more view appears only when a type has more hits than the first view shows, so the
        // test polls for it to be present and visible.
        assertTrue(ScreenDriver.waitFor(() -> search.findViewById(R.id.search_more_contact_view) != null
                && search.findViewById(R.id.search_more_contact_view).getVisibility() == View.VISIBLE, 5000));
        // The click handling sits on the more view's main_layout child, not on the more view
        // itself.
        search.findViewById(R.id.search_more_contact_view).findViewById(R.id.main_layout).performClick();
        Activity byType = driver.followNext(3000);
        assertEquals(SearchByTypeActivity.class, byType.getClass());
        String shown = ScreenDriver.describe(byType);
        // The by-type screen must list all four users that the first view cut short.
        for (String name : new String[] {"张三", "李四", "王五", "赵六"}) {
            assertTrue(shown, shown.contains(name));
        }
        ((EditText) byType.findViewById(R.id.search_editText)).setText("画家");
        // A second keyword is searched within the type: 赵六 must drop out while 王五 stays.
        assertTrue(ScreenDriver.describe(byType), ScreenDriver.waitFor(() -> !ScreenDriver.describe(byType).contains("赵六")
                && ScreenDriver.describe(byType).contains("王五"), 5000));
    }

    @Test
    public void typeTileSearchesWithinTheChosenTypes() {
        Activity search = openSearch();
        // The contact tile opens the search limited to the chosen types.
        search.findViewById(R.id.search_type_contact).performClick();
        Activity list = driver.followNext(3000);
        assertEquals(SearchByTypeListActivity.class, list.getClass());
        ((EditText) list.findViewById(R.id.search_editText)).setText("办公");
        // the group tab finds the group by its name
        assertTrue(ScreenDriver.describe(list), ScreenDriver.waitFor(() -> ScreenDriver.describe(list).contains("办公室群"), 5000));
    }

    @Test
    public void fileHitOpensItsDetail() throws Exception {
        // The temp folder rule deletes the file after the test; the content is written as UTF-8
        // bytes.
        File f = tmp.newFile("年度总结.txt");
        Files.write(f.toPath(), "总结的内容".getBytes("UTF-8"));
        // The upload runs before the search opens, so the file is already on the server when the
        // keyword is searched.
        PanRequests.upload("0", f);
        Activity search = openSearch();
        ((EditText) search.findViewById(R.id.search_editText)).setText("总结");
        assertTrue(ScreenDriver.waitFor(() -> ScreenDriver.describe(search).contains("年度总结.txt"), 5000));
        RecyclerView files = search.findViewById(R.id.search_snap_file_recyclerView);
        // getChildAt(0) needs the RecyclerView laid out; the earlier poll for the file name makes
        // sure its rows exist.
        files.getChildAt(0).performClick();
        Activity detail = driver.followNext(3000);
        assertEquals(FileDetailActivity.class, detail.getClass());
        assertTrue(ScreenDriver.describe(detail), ScreenDriver.describe(detail).contains("年度总结.txt"));
    }

    @Test
    public void microAppHitOpensItsPage() {
        Activity search = openSearch();
        ((EditText) search.findViewById(R.id.search_editText)).setText("通知");
        assertTrue(ScreenDriver.waitFor(() -> ScreenDriver.describe(search).contains("通知公告"), 5000));
        RecyclerView apps = search.findViewById(R.id.search_microapp_recyclerView);
        apps.getChildAt(0).performClick();
        // nextStarted reads the started intent without following it, because the page loads by
        // URL.
        Intent page = driver.nextStarted();
        // The micro app's page is the server's base URL plus its history path, passed in the
        // H5_URL extra.
        assertEquals(AppTestRunner.server().baseUrl() + "/co/microinfo/history", page.getStringExtra("H5_URL"));
    }
}
