/*
 * Checks the assistant chat's answers that open something. Each test opens the assistant and waits
 * for its greeting. It asks a question, finds the answer card by its expected text and clicks it,
 * then checks what the driver saw started. A micro app answer opens a page only when the user has
 * access; a route word opens a native screen; an article opens its page; and a file answer opens
 * the file detail, where the download must land on disk with the uploaded content.
 */
package com.neusoft.snap.aisearch;

import static com.neusoft.snap.activities.im.ChatScreens.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;
import com.neusoft.snap.activities.im.ChatActivity;
import com.neusoft.snap.activities.im.ChatScreens;
import com.neusoft.snap.activities.webView.H5AppActivity;
import com.neusoft.snap.conference.reservation.ReserveConferenceActivity;
import com.neusoft.snap.onlinedisk.PanRequests;
import com.neusoft.snap.onlinedisk.detail.FileDetailActivity;
import com.neusoft.snap.onlinedisk.util.FileIconUtils;
import com.zalteto.cflac.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/**
 * The assistant's answers that open something: a micro app (only when the server says it is on for
 * the user), an article's page, one of the user's disk files.
 */
@RunWith(AppTestRunner.class)
public class AiSearchHelperTest {

    /**
     * Holds the local file that gets uploaded; the folder is removed after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final ScreenDriver driver = new ScreenDriver();
    /**
     * Set by openAssistant and used by ask, so openAssistant must run first in each test.
     */
    private ChatActivity chat;

    @After
    public void logOut() {
        // Runs after every test, so each test's logged-in state does not carry into the next.
        ScreenDriver.logOut();
    }

    @Test
    public void microAppAnswerOpensTheAppOnlyWhenItIsEnabled() {
        openAssistant();
        ask("打开通知公告", "为您找到应用通知公告").performClick();
        Intent[] page = new Intent[1];
        // The started intent is captured into a one-element array, because the lambda can only
        // write to an effectively final variable.
        assertTrue(ScreenDriver.waitFor(() -> (page[0] = driver.nextStarted()) != null, 5000));
        assertEquals(H5AppActivity.class.getName(), page[0].getComponent().getClassName());
        String url = page[0].getStringExtra("H5_URL");
        // The page URL names the app, app1, and carries a urlToken query parameter whose value is
        // not checked.
        assertTrue(url, url.startsWith(AppTestRunner.server().baseUrl() + "/co/microinfo/history?appId=app1&urlToken="));

        // a route word opens its screen
        ScreenDriver.settle(900);
        ask("我要预约会议", "为您找到应用预约会议").performClick();
        // A route word opens its native screen at once, so no polling is needed here.
        assertEquals(ReserveConferenceActivity.class.getName(), driver.nextStarted().getComponent().getClassName());

        // an app that is not on for the user is refused: nothing opens
        ScreenDriver.settle(900);
        ask("我要在线投稿", "为您找到应用在线投稿").performClick();
        // The refusal shows up only as a toast, which may take up to 5000 ms to appear.
        assertTrue(ScreenDriver.waitFor(() -> chat.getString(R.string.ai_micro_app_permission_denied)
                .equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertNull(driver.nextStarted());
    }

    @Test
    public void articleAnswerOpensItsPage() {
        openAssistant();
        View card = ask("春季书画展开幕在哪里", "为您找到文章春季书画展开幕");
        // All visible texts on the card are joined with commas, so a failed check prints what the
        // card showed.
        String shown = String.join(",", ScreenDriver.visibleTexts(card));
        assertTrue(shown, shown.contains("春季书画展开幕") && shown.contains("市文联发布"));
        card.performClick();
        Intent page = driver.nextStarted();
        assertEquals(H5AppActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("H5_URL"), page.getStringExtra("H5_URL").startsWith(
                AppTestRunner.server().baseUrl() + "/snap-app-im/publicaccount/article/detail?articleId=art1&urlToken="));
        // Following the intent builds the article page, and its description must contain the
        // article's title.
        assertTrue(ScreenDriver.describe(driver.follow(page)).contains("春季书画展开幕"));
    }

    @Test
    public void fileAnswerOpensTheFileWhichDownloads() throws Exception {
        // the device has room for the download
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        openAssistant();
        File f = tmp.newFile("年度总结.txt");
        Files.write(f.toPath(), "总结的内容".getBytes("UTF-8"));
        // Uploads to folder 0; the returned id later names the local download directory.
        JSONObject uploaded = PanRequests.upload("0", f);

        ask("帮我找一下年度总结", "为您找到文件年度总结.txt").performClick();
        FileDetailActivity detail = (FileDetailActivity) driver.followNext(3000);
        String shown = ScreenDriver.describe(detail);
        // The creator is shown by display name, 张三, not by the login id.
        assertTrue(shown, shown.contains("年度总结.txt") && shown.contains("创建者：张三"));
        detail.findViewById(R.id.file_detail_download_layout).performClick();
        View open = detail.findViewById(R.id.file_detail_open_layout);
        // The open action appears only once the download has finished, so the test polls for up to
        // 10000 ms.
        assertTrue(ScreenDriver.waitFor(() -> open.getVisibility() == View.VISIBLE, 10000));
        // Downloads are stored under a directory derived from the server file id and keep the
        // file's name.
        File local = new File(FileIconUtils.getDownloadDirectory(uploaded.getString("id")), "年度总结.txt");
        assertEquals("总结的内容", new String(Files.readAllBytes(local.toPath()), "UTF-8"));
    }

    private void openAssistant() {
        chat = ChatScreens.openAssistant(driver);
        ListView list = chat.findViewById(R.id.mListView);
        // Waits up to 15000 ms for the greeting row, which shows the chat is ready for questions.
        assertTrue(ScreenDriver.waitFor(() -> rows(list).contains("您好，我是小助手，有问题请直接留言。"), 15000));
    }

    private View ask(String question, String answer) {
        return ChatScreens.ask(chat, question, answer);
    }
}
