/*
 * Opens the "me" fragment inside CommonFragmentActivity and checks its actions. The collection and
 * scan rows start their screens, and a scan result fed back through the activity-result path picks
 * either the login confirmation or the plain result page. Clearing the cache asks with the size,
 * deletes the files and afterwards reports that nothing is left to clear. openMine is shared with
 * the settings tests, which reach their screens from this page, and logOut runs after each test so
 * the next one starts logged out.
 */
package com.neusoft.snap.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;
import com.neusoft.snap.activities.CommonFragmentActivity;
import com.neusoft.snap.activities.account.CollectionActivity;
import com.neusoft.snap.activities.qrcode.QrcodeCaptureActivity;
import com.neusoft.snap.activities.qrcode.QrcodeLoginResultActivity;
import com.neusoft.snap.activities.qrcode.QrcodeResultActivity;
import com.zalteto.cflac.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The "me" page in its host: it shows the user, opens the collections, routes a scanned code to
 * the PC login confirmation or the result page, and empties the app's cache after asking.
 */
@RunWith(AppTestRunner.class)
public class MineFragmentTest {

    @After
    public void logOut() {
        ScreenDriver.logOut();
    }

    static Activity openMine(ScreenDriver driver) {
        // The host is told which fragment to show through the "fragmentClassFullName" extra;
        // follow starts it and returns the running activity.
        return driver.follow(new Intent(ScreenDriver.app(), CommonFragmentActivity.class)
                .putExtra("fragmentClassFullName", MineFragment.class.getName()));
    }

    @Test
    public void scannedCodesGoToLoginConfirmOrResultPage() {
        ScreenDriver.grantPermissions();
        ScreenDriver.logIn("zhangsan", "123456");
        ScreenDriver driver = new ScreenDriver();
        Activity mine = openMine(driver);
        assertTrue(ScreenDriver.describe(mine).contains("张三"));
        mine.findViewById(R.id.more_collection_layout).performClick();
        // nextStarted gives the intent the page started; only its target class is checked, and the
        // collection screen itself is never launched.
        assertEquals(CollectionActivity.class.getName(), driver.nextStarted().getComponent().getClassName());

        mine.findViewById(R.id.more_scan_layout).performClick();
        Intent scan = driver.nextStarted();
        assertEquals(QrcodeCaptureActivity.class.getName(), scan.getComponent().getClassName());
        // receiveResult hands the page the scanner's answer as if the capture screen had returned
        // RESULT_OK; text starting with "WEBIM," must lead to the PC login confirmation.
        shadowOf(mine).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "WEBIM,pc-123"));
        // The confirmation screen is started while the result is handled, so followNext waits up
        // to 1000 ms for it.
        Activity confirm = driver.followNext(1000);
        assertEquals(QrcodeLoginResultActivity.class, confirm.getClass());
        confirm.findViewById(R.id.qrcode_login_confirm_btn).performClick();
        // Confirming closes the screen; once it is finishing, the server's request log must hold
        // the confirm path.
        assertTrue(ScreenDriver.waitFor(confirm::isFinishing, 5000));
        assertTrue(AppTestRunner.server().requests().toString().contains("/snap-app-im/webim/login/confirm"));

        mine.findViewById(R.id.more_scan_layout).performClick();
        scan = driver.nextStarted();
        // Text without that prefix goes to the result page instead, which must show the scanned
        // text unchanged.
        shadowOf(mine).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "普通文字"));
        Activity result = driver.follow(shadowOf(mine).getNextStartedActivity());
        assertEquals(QrcodeResultActivity.class, result.getClass());
        assertTrue(ScreenDriver.describe(result).contains("普通文字"));
    }

    @Test
    public void clearCacheEmptiesTheCacheAfterConfirming() throws IOException {
        ScreenDriver.grantPermissions();
        ScreenDriver.logIn("zhangsan", "123456");
        // Writing a 2048-byte file into a subfolder of the cache directory makes the cache
        // non-empty, so the clear action must ask for confirmation before deleting.
        File cached = new File(ScreenDriver.app().getCacheDir(), "pages/page.html");
        cached.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[2048]);
        }
        ScreenDriver driver = new ScreenDriver();
        Activity mine = openMine(driver);
        mine.findViewById(R.id.clear_cache).performClick();
        String asked = ScreenDriver.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString();
        // The question must carry the size in KB; only the wording around the figure is checked,
        // not the figure itself.
        assertTrue(asked, asked.contains("确定清除缓存（") && asked.contains("KB）吗？"));
        ShadowDialog.getLatestDialog().findViewById(com.neusoft.libuicustom.R.id.libuicustom_dialog_confirm).performClick();
        // Deletion does not finish within the click, so the test polls until the file is gone;
        // after that the page must show a size of 0B.
        assertTrue(ScreenDriver.waitFor(() -> !cached.exists(), 5000));
        assertTrue(ScreenDriver.describe(mine).contains("0B"));

        // A second click on an empty cache must give a toast and no dialog.
        mine.findViewById(R.id.clear_cache).performClick();
        assertEquals("暂无缓存", ShadowToast.getTextOfLatestToast());
    }
}
