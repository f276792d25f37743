/*
 * Publishes version 99.0.0 with a download path and a release note on the shared server, then
 * starts the main tabs with permissions granted. It then polls for up to five seconds until
 * Robolectric's latest dialog is showing with the update title, the version and the note among its
 * visible texts.
 */
package com.neusoft.nmaf.contact;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;
import com.neusoft.snap.activities.MainTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * The version check the main tabs run: a newer version on the server brings up the update dialog.
 */
@RunWith(AppTestRunner.class)
public class UpdateManagerTest {

    @Test
    public void newerVersionOnTheServerShowsTheUpdateDialog() {
        ScreenDriver.grantPermissions();
        AppTestRunner.server().publishVersion("99.0.0", "/files/cflac.apk", "修复了已知问题");
        new ScreenDriver().start(MainTabActivity.class);

        assertTrue(ScreenDriver.waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Null until any dialog has been created; a dialog that exists but is hidden also
            // keeps the poll going.
            if (dialog == null || !dialog.isShowing()) {
                return false;
            }
            List<String> texts = ScreenDriver.visibleTexts(dialog.getWindow().getDecorView());
            return texts.contains("版本更新") && texts.toString().contains("99.0.0")
                    && texts.toString().contains("修复了已知问题");
        }, 5000));
    }
}
