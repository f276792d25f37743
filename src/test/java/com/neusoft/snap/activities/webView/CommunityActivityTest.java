package com.neusoft.snap.activities.webView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.neusoft.nmaf.common.UrlConfigHelper;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;
import com.neusoft.snap.activities.CommonFragmentActivity;
import com.neusoft.snap.fragments.MineFragment;
import com.zalteto.cflac.R;

import org.junit.Test;
import org.junit.runner.RunWith;

/** "My knowledge home" on the me page opens the community page of the logged-in user. */
@RunWith(AppTestRunner.class)
public class CommunityActivityTest {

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
        String userId = UserProfileManager.getInstance().getUserId2();
        assertEquals(UrlConfigHelper.getUrlConfig().getRestUrl() + "community/home?userId=" + userId,
                shadowOf((android.webkit.WebView) community.findViewById(R.id.h5_web_view)).getLastLoadedUrl());
        assertTrue(ScreenDriver.describe(community), ScreenDriver.describe(community)
                .contains(community.getString(R.string.community_home_title)));
    }
}
