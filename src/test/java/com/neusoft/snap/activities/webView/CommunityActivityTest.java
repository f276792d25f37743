/*
 * Checks the two ways into the community web pages. From the network tab the community index opens
 * and lists a question another user asked, with a link to that asker's knowledge home. From the me
 * page the logged-in user's own knowledge home opens. Robolectric's web view only records the URL
 * it was told to load, so the page contents are fetched straight from the server with read.
 */
package com.neusoft.snap.activities.webView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.neusoft.nmaf.common.UrlConfigHelper;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.OtherUser;
import com.neusoft.snap.ScreenDriver;
import com.neusoft.snap.activities.CommonFragmentActivity;
import com.neusoft.snap.activities.MainTabActivity;
import com.neusoft.snap.fragments.MineFragment;
import com.zalteto.cflac.R;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * 问答社区 on the network tab opens the community's questions, each linking to its asker's knowledge
 * home; "my knowledge home" on the me page opens the logged-in user's.
 */
@RunWith(AppTestRunner.class)
public class CommunityActivityTest {

    @Test
    public void networkTabOpensTheCommunityWithTheQuestionsAsked() throws Exception {
        // A second account, lisi, publishes a question before zhangsan logs in, so the index shows
        // content from an asker other than the viewer.
        OtherUser.logIn("lisi", "123456").call("/snap-app-im/mobile/microblog/question/publish", "content", "如何申请入会？");
        ScreenDriver.grantPermissions();
        ScreenDriver.logIn("zhangsan", "123456");
        ScreenDriver driver = new ScreenDriver();
        MainTabActivity main = driver.start(MainTabActivity.class);
        main.findViewById(R.id.btn_network_wenlian).performClick();
        // The tab's entries appear asynchronously, so the test waits up to 5000 ms for the 问答社区
        // label before clicking it by its text.
        assertTrue(ScreenDriver.waitFor(() -> ScreenDriver.describe(main).contains("问答社区"), 5000));
        ScreenDriver.clickText(main.getWindow().getDecorView(), "问答社区");

        Activity community = driver.followNext(1000);
        assertEquals(CommunityActivity.class, community.getClass());
        String url = shadowOf((android.webkit.WebView) community.findViewById(R.id.h5_web_view)).getLastLoadedUrl();
        // The index URL is the configured REST base followed by community/index.
        assertEquals(UrlConfigHelper.getUrlConfig().getRestUrl() + "community/index", url);
        String index = read(url);
        // The link to the asker's home is relative (home?userId=lisi), so it resolves against the
        // index URL; that is why the next line builds the home URL by replacing index.
        assertTrue(index, index.contains("如何申请入会？") && index.contains("href=\"home?userId=lisi\""));
        // the asker's name links to the asker's knowledge home
        String home = read(url.replace("index", "home?userId=lisi"));
        // The home page must carry the asker's display name, 李四, in its title and must list the
        // same question.
        assertTrue(home, home.contains("李四的知识主页") && home.contains("如何申请入会？"));
    }

    /**
     * Opens a plain GET stream on the URL, decodes the whole body as UTF-8, and closes the stream
     * through try-with-resources even when reading fails.
     */
    private static String read(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void mePageOpensTheUsersKnowledgeHome() {
        ScreenDriver.grantPermissions();
        ScreenDriver.logIn("zhangsan", "123456");
        ScreenDriver driver = new ScreenDriver();
        Activity mine = driver.follow(new Intent(ScreenDriver.app(), CommonFragmentActivity.class)
                .putExtra("fragmentClassFullName", MineFragment.class.getName()));
        mine.findViewById(R.id.more_personal_home_layout).performClick();

        Activity community = driver.followNext(1000);
        assertEquals(CommunityActivity.class, community.getClass());
        // The expected URL uses getUserId2 for the logged-in user, so the home opened from the me
        // page is the user's own.
        String userId = UserProfileManager.getInstance().getUserId2();
        assertEquals(UrlConfigHelper.getUrlConfig().getRestUrl() + "community/home?userId=" + userId,
                shadowOf((android.webkit.WebView) community.findViewById(R.id.h5_web_view)).getLastLoadedUrl());
        // The screen's description is passed as the failure message, so a mismatch shows what was
        // actually on screen.
        assertTrue(ScreenDriver.describe(community), ScreenDriver.describe(community)
                .contains(community.getString(R.string.community_home_title)));
    }
}
