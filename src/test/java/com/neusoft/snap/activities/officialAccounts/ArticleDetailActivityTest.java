/*
 * Starts the article screen directly from an intent that carries an OfficialAccountsMsgVO, with
 * the title-fix flag set. The title bar's right button opens a menu dialog, and its collect entry
 * must reach the server's collection save path. A second opening of the menu, once the
 * official_account fragment is gone, offers the account entry, which starts the account screen for
 * pa1.
 */
package com.neusoft.snap.activities.officialAccounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;

import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;
import com.neusoft.snap.vo.OfficialAccountsMsgVO;
import com.zalteto.cflac.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

/**
 * An article opened from an account's message (as the chat row opens it): its menu collects it
 * on the server and shows the account.
 */
@RunWith(AppTestRunner.class)
public class ArticleDetailActivityTest {

    @Test
    public void menuCollectsTheArticleAndShowsItsAccount() {
        ScreenDriver.grantPermissions();
        ScreenDriver.logIn("zhangsan", "123456");
        ScreenDriver driver = new ScreenDriver();
        OfficialAccountsMsgVO article = new OfficialAccountsMsgVO();
        article.setArticleId("art1");
        article.setTitle("春季书画展开幕");
        article.setTime(1767225600000L);
        article.setPubAccountId("pa1");
        article.setPubAccountName("市文联发布");
        // The extra names are used exactly as spelled, since intent extras are looked up by their
        // exact key.
        ArticleDetailActivity detail = (ArticleDetailActivity) driver.follow(new Intent(ScreenDriver.app(), ArticleDetailActivity.class)
                .putExtra("OFFCIAL_ACCOUNT_ARTICLE", article).putExtra("H5_TITLE_FIX_FLAG", true));
        assertTrue(ScreenDriver.describe(detail).contains("市文联发布"));

        SnapTitleBar titleBar = detail.findViewById(R.id.cordova_title_bar);
        titleBar.getRightLayout().performClick();
        assertTrue(ScreenDriver.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.off_account_collection) != null, 3000));
        Dialog menu = ShadowDialog.getLatestDialog();
        menu.findViewById(R.id.off_account_collection).performClick();
        // Only the request log is checked, by a substring of its text form.
        assertTrue(ScreenDriver.waitFor(() -> AppTestRunner.server().requests().toString().contains("/snap-app-im/collection/save"), 5000));

        // The menu is opened again only once no fragment tagged official_account remains.
        assertTrue(ScreenDriver.waitFor(() -> detail.getSupportFragmentManager().findFragmentByTag("official_account") == null, 3000));
        titleBar.getRightLayout().performClick();
        // The wait needs a dialog that is not the first menu and is showing, so the account entry
        // is read from the new menu.
        assertTrue(ScreenDriver.waitFor(() -> ShadowDialog.getLatestDialog() != menu && ShadowDialog.getLatestDialog().isShowing(), 3000));
        ShadowDialog.getLatestDialog().findViewById(R.id.off_account_show_account).performClick();
        OfficialAccountDetailActivity account = (OfficialAccountDetailActivity) driver.followNext(2000);
        assertEquals("pa1", account.getIntent().getStringExtra("id"));
    }
}
