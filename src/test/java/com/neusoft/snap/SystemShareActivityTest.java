/*
 * Sends a PNG into SystemShareActivity with an ACTION_SEND intent, as another app would, then
 * follows the hand-off. The share screen finishes at once, the main tabs open, and they open the
 * member picker. The test first seeds a recent chat from the server so the friend is listed, picks
 * that friend and confirms the send-to dialog. It then waits for the test server to record an
 * image message to that recipient and at least one upload.
 */
package com.neusoft.snap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import com.neusoft.snap.activities.MainTabActivity;
import com.zalteto.cflac.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * A picture shared from another app: the main tabs open the member picker, and the picture goes
 * to the friend picked, as an image message in the chat.
 */
@RunWith(AppTestRunner.class)
public class SystemShareActivityTest {

    @Test
    public void pictureFromAnotherAppIsSentToThePickedFriend() throws Exception {
        ScreenDriver.grantPermissions();
        ScreenDriver.logIn("zhangsan", "123456");
        // a recent chat with lisi, which the picker lists
        AppTestRunner.server().post("lisi", "zhangsan", "在吗");
        ScreenDriver.settle(1500);
        File picture = ScreenDriver.pictureFile("shared.png");
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/png")
                .setClassName(ScreenDriver.app(), SystemShareActivity.class.getName());
        // The file URI travels as the intent's clip data, the form a sharing app uses, with an
        // empty label.
        send.setClipData(ClipData.newRawUri("", Uri.fromFile(picture)));
        ScreenDriver driver = new ScreenDriver();
        Activity share = driver.follow(send);
        // The share screen only forwards, so it must already be finishing right after it starts.
        assertTrue(share.isFinishing());
        assertEquals(MainTabActivity.class, driver.followNext(1000).getClass());

        Activity picker = driver.followNext(3000);
        // Picker rows load after the screen opens, so the friend's row is polled for before it is
        // clicked.
        assertTrue(ScreenDriver.waitFor(() -> ScreenDriver.rowWithText(picker.getWindow().getDecorView(), "李四") != null, 5000));
        ScreenDriver.rowWithText(picker.getWindow().getDecorView(), "李四").performClick();
        picker.findViewById(R.id.select_members_bottom_save).performClick();
        // the main tabs may show their own notice first: confirm the one asking where to send
        Dialog sendTo = ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing()
                && ScreenDriver.visibleTexts(d.getWindow().getDecorView()).contains("发送给：")).findFirst().get();
        sendTo.findViewById(com.neusoft.libuicustom.R.id.libuicustom_dialog_confirm).performClick();

        // Matching both the recipient and "image" in the message JSON tells this message apart
        // from the text message seeded earlier.
        assertTrue(ScreenDriver.waitFor(() -> AppTestRunner.server().messages().stream()
                .anyMatch(m -> m.get("recipient").getAsString().equals("lisi") && m.toString().contains("image")), 10000));
        assertTrue(AppTestRunner.server().uploads().size() > 0);
    }
}
