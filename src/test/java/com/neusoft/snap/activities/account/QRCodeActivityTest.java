/*
 * Opens two QR cards, the user's own from the profile and a group's from the group detail screen,
 * and decodes the image each one shows with zxing to check its text. qrText reads the ImageView's
 * bitmap into a pixel array and passes it through a luminance source, a hybrid binarizer and a QR
 * reader. logOut runs after every test so each one logs in fresh as a different user.
 */
package com.neusoft.snap.activities.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.neusoft.nmaf.contact.ContactUtils;
import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;
import com.zalteto.cflac.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** QR cards: the user's from the profile and a group's from its settings, each a QR image that reads back. */
@RunWith(AppTestRunner.class)
public class QRCodeActivityTest {

    private final ScreenDriver driver = new ScreenDriver();

    /** The text the card's QR image holds, read back with zxing. */
    private static String qrText(QRCodeActivity card) throws Exception {
        // The ImageView must hold a BitmapDrawable, or the cast throws ClassCastException.
        Bitmap image = ((BitmapDrawable) ((ImageView) card.findViewById(R.id.qrcode_qrcode)).getDrawable()).getBitmap();
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        // Fills the array with ARGB ints row by row, using the image width as the stride.
        image.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        // QRCodeReader.decode throws NotFoundException when the image holds no readable code,
        // which fails the test.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels)))).getText();
    }

    @After
    public void logOut() {
        ScreenDriver.logOut();
    }

    @Test
    public void userCardFromTheProfile() throws Exception {
        ScreenDriver.grantPermissions();
        ScreenDriver.logIn("zhangsan", "123456");
        UserInfoActivity info = driver.start(UserInfoActivity.class);
        assertTrue(ScreenDriver.waitFor(() -> ScreenDriver.describe(info).contains("zhangsan@example.com"), 5000));
        info.findViewById(R.id.detail_info_qrcode_layout).performClick();
        QRCodeActivity card = (QRCodeActivity) driver.followNext(3000);

        // The describe text is the assertion message, so a failure shows what the card displayed.
        assertTrue(ScreenDriver.describe(card), ScreenDriver.describe(card).contains("张三"));
        // A user card holds the prefix "QRCard," followed by the user id.
        assertEquals("QRCard,zhangsan", qrText(card));
    }

    @Test
    public void groupCardFromTheGroupSettings() throws Exception {
        ScreenDriver.grantPermissions();
        ScreenDriver.logIn("lisi", "123456");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ContactUtils.openTalkGroupDetail(host, "g1", "办公室群", "zhangsan");
        Activity detail = driver.follow(shadowOf(host).getNextStartedActivity());
        // The group detail counts as loaded once member 王五 appears; only then is the QR row
        // clicked.
        assertTrue(ScreenDriver.waitFor(() -> ScreenDriver.describe(detail).contains("王五"), 5000));
        ScreenDriver.clickText(detail.getWindow().getDecorView(), "群二维码");
        QRCodeActivity card = (QRCodeActivity) driver.followNext(3000);

        // The card must show the group name and a member count of three.
        assertTrue(ScreenDriver.describe(card), ScreenDriver.describe(card).contains("办公室群")
                && ScreenDriver.describe(card).contains("3人"));
        // A group card holds the prefix "GroupQRCard," followed by JSON with the group id and
        // groupType 1.
        assertEquals("GroupQRCard,{\"groupId\":\"g1\",\"groupType\":1}", qrText(card));
    }
}
