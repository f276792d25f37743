/*
 * Collects an article from its detail screen and finds it in the Mine screen's collections list.
 * It then opens its collection detail, adds a remark through EditInfoActivity, and deletes it
 * through the title-bar menu and a confirm dialog. The article is built by hand with ids, a time
 * and an account name; the title checked in the list is not set on it, so it comes from the
 * collection list the screen loads. Each step waits on the latest dialog, a finishing screen or a
 * server request, since these arrive after the tap.
 */
package com.neusoft.snap.activities.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;
import com.neusoft.snap.activities.CommonFragmentActivity;
import com.neusoft.snap.activities.officialAccounts.ArticleDetailActivity;
import com.neusoft.snap.fragments.MineFragment;
import com.neusoft.snap.vo.OfficialAccountsMsgVO;
import com.zalteto.cflac.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

/** A collected article is in "my collections"; its detail takes a remark and deletes it. */
@RunWith(AppTestRunner.class)
public class CollectionActivityTest {

    @Test
    public void collectedArticleIsListedRemarkedAndDeleted() {
        ScreenDriver.grantPermissions();
        ScreenDriver.logIn("zhangsan", "123456");
        ScreenDriver driver = new ScreenDriver();
        OfficialAccountsMsgVO article = new OfficialAccountsMsgVO();
        article.setArticleId("art1");
        article.setTime(1767225600000L);
        article.setPubAccountId("pa1");
        article.setPubAccountName("市文联发布");
        Activity reading = driver.follow(new Intent(ScreenDriver.app(), ArticleDetailActivity.class)
                .putExtra("OFFCIAL_ACCOUNT_ARTICLE", article));
        ((SnapTitleBar) reading.findViewById(R.id.cordova_title_bar)).getRightLayout().performClick();
        // The menu dialog is polled for until its collect entry exists, as it may appear after the
        // title-bar tap returns.
        assertTrue(ScreenDriver.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.off_account_collection) != null, 3000));
        ShadowDialog.getLatestDialog().findViewById(R.id.off_account_collection).performClick();
        // The joined request list is searched, so any request to collection/save counts.
        assertTrue(ScreenDriver.waitFor(() -> AppTestRunner.server().requests().toString().contains("/snap-app-im/collection/save"), 5000));

        Activity mine = driver.follow(new Intent(ScreenDriver.app(), CommonFragmentActivity.class)
                .putExtra("fragmentClassFullName", MineFragment.class.getName()));
        mine.findViewById(R.id.more_collection_layout).performClick();
        Activity collections = driver.followNext(2000);
        View list = collections.findViewById(R.id.collection_listview);
        // The collection list loads from the server, so the row's text is polled for before use.
        assertTrue(ScreenDriver.waitFor(() -> ScreenDriver.findText(list, "春季书画展开幕") != null, 5000));
        View row = ScreenDriver.findText(list, "春季书画展开幕");
        // The text view itself has no click listener; walking up its parents finds the list row
        // that has one.
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();

        CollectionDetailActivity detail = (CollectionDetailActivity) driver.followNext(2000);
        assertTrue(ScreenDriver.describe(detail).contains("春季书画展开幕"));
        detail.findViewById(R.id.collect_detail_remark).performClick();
        EditInfoActivity remark = (EditInfoActivity) driver.followNext(2000);
        ((EditText) remark.findViewById(R.id.edit_info_et)).setText("值得一看");
        ((SnapTitleBar) remark.findViewById(R.id.edit_info_title_bar)).getRightLayout().performClick();
        assertTrue("remark not saved", ScreenDriver.waitFor(remark::isFinishing, 5000));
        // The remark screen's result code and intent are passed to the detail screen through its
        // shadow, against the intent that started the remark screen, so the detail can show the
        // remark.
        shadowOf(detail).receiveResult(remark.getIntent(), shadowOf(remark).getResultCode(), shadowOf(remark).getResultIntent());
        assertTrue(ScreenDriver.describe(detail).contains("备注：值得一看"));

        ((SnapTitleBar) detail.findViewById(R.id.collection_detail_title_bar)).getRightLayout().performClick();
        // The options dialog must be showing and hold the delete text before that text is tapped.
        assertTrue(ScreenDriver.waitFor(() -> ShadowDialog.getLatestDialog().isShowing()
                && ScreenDriver.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除") != null, 3000));
        ScreenDriver.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除").performClick();
        // Tapping delete opens a second dialog; the wait is for the one with the confirm button.
        assertTrue(ScreenDriver.waitFor(() -> ShadowDialog.getLatestDialog()
                .findViewById(com.neusoft.libuicustom.R.id.libuicustom_dialog_confirm) != null, 3000));
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(com.neusoft.libuicustom.R.id.libuicustom_dialog_confirm).performClick();
        assertTrue("not deleted", ScreenDriver.waitFor(detail::isFinishing, 5000));
        // Exactly one delete request must reach the server after the confirm.
        assertEquals(1, AppTestRunner.server().requests().stream().filter(r -> r.endsWith("/collection/delete")).count());
    }
}
