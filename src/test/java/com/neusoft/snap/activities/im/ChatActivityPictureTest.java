/*
 * Checks sending a picture in the chat with lisi. The test writes a small PNG into a temporary
 * folder and opens the chat. It taps the picture entry, takes the ImageSelectorActivity request
 * from the Robolectric shadow, and returns the file path as if it had been picked. After that, an
 * upload and a message to lisi mentioning an image must reach the server, and the last chat row
 * must have an image view.
 */
package com.neusoft.snap.activities.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ListView;

import com.neusoft.nmaf.contact.ContactUtils;
import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;
import com.zalteto.cflac.R;
import com.yongchun.library.view.ImageSelectorActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** A picture picked in the chat's image selector is uploaded, sent to the peer and shown as an image row. */
@RunWith(AppTestRunner.class)
public class ChatActivityPictureTest {

    /**
     * The temporary folder is removed after the test, taking the picture with it.
     */
    @Rule
    public final TemporaryFolder temp = new TemporaryFolder();
    private final ScreenDriver driver = new ScreenDriver();

    @After
    public void logOut() {
        ChatScreens.logOut();
    }

    @Test
    public void pickedPictureIsUploadedAndShownAsImage() throws Exception {
        File picture = temp.newFile("holiday.png");
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        // The bitmap is filled with a solid colour before it is compressed to PNG.
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ContactUtils.ChatTarget target = new ContactUtils.ChatTarget();
        target.setUserId("lisi");
        target.setName("李四");
        ChatActivity chat = (ChatActivity) ChatScreens.open(driver, host -> ContactUtils.openChat(host, target));
        // Uploads are counted before picking, since the server may already hold uploads from
        // earlier.
        int uploadsBefore = AppTestRunner.server().uploads().size();

        chat.findViewById(R.id.tv_picture).performClick();
        // The picture entry opens the selector for a result, so the request is read from the
        // shadow and no real selector runs.
        Intent selector = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(ImageSelectorActivity.class.getName(), selector.getComponent().getClassName());
        ArrayList<String> picked = new ArrayList<>();
        picked.add(picture.getAbsolutePath());
        // The pick is handed back under ImageSelectorActivity.OUTPUT_LIST as a list of absolute
        // paths, here holding one file.
        shadowOf(chat).receiveResult(selector, Activity.RESULT_OK,
                new Intent().putExtra(ImageSelectorActivity.OUTPUT_LIST, picked));

        assertTrue("nothing uploaded", ScreenDriver.waitFor(
                () -> AppTestRunner.server().uploads().size() > uploadsBefore, 8000));
        // Any message to lisi whose JSON contains "image" counts as the picture being sent.
        assertTrue("image not sent", ScreenDriver.waitFor(() -> AppTestRunner.server().messages().stream()
                .anyMatch(m -> m.get("recipient").getAsString().equals("lisi")
                        && m.toString().contains("image")), 8000));
        ListView list = chat.findViewById(R.id.mListView);
        // The newest row must have an iv_picture view, showing the message is drawn as an image.
        assertNotNull(list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.iv_picture));
    }
}
