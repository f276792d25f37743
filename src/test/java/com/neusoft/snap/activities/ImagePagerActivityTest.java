/*
 * Drives the image viewer under Robolectric, using pictures written to app storage and passed in
 * as file URLs. The first test pages between a generated QR code and a plain picture. It checks
 * that the long-press menu offers QR reading only on the code, that reading starts the result
 * screen with the decoded text, and that save and share work on the plain picture. The second test
 * shows one picture on pages 0 and 2 and checks that it is still drawable after page 0 is dropped.
 * Both tests reach pages through shownPicture and the menu through longPress.
 */
package com.neusoft.snap.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;
import com.neusoft.snap.activities.qrcode.QrcodeResultActivity;
import com.neusoft.snap.storage.StoragePaths;
import com.zalteto.cflac.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** The image viewer: two pictures paged, the QR code in one read out, a picture saved. */
@RunWith(AppTestRunner.class)
public class ImagePagerActivityTest {

    @Test
    public void pagesReadsTheQrCodeAndSavesThePicture() throws Exception {
        ScreenDriver.grantPermissions();
        // The encoded text is what the QR result screen must later receive as its qrCodeStr extra.
        File qr = qrPicture("meeting room 302");
        File plain = ScreenDriver.pictureFile("plain.png");
        Intent intent = new Intent(ScreenDriver.app(), ImagePagerActivity.class);
        intent.putExtra("image_urls", new String[]{"file://" + qr.getAbsolutePath(), "file://" + plain.getAbsolutePath()});
        intent.putExtra("position", 0);
        ScreenDriver driver = new ScreenDriver();
        ImagePagerActivity pager = (ImagePagerActivity) driver.follow(intent);
        ViewPager viewPager = pager.findViewById(R.id.pager);
        // Two URLs give two pages.
        assertEquals(2, viewPager.getAdapter().getCount());

        Dialog menu = longPress(viewPager, 0);
        View readQr = menu.findViewById(R.id.image_operate_qrcode);
        // Page 0 holds a readable code, so the QR entry is shown.
        assertEquals(View.VISIBLE, readQr.getVisibility());
        readQr.performClick();
        // The started intent is read from the viewer's shadow rather than launched, so the test
        // can inspect its extras.
        Intent result = shadowOf(pager).getNextStartedActivity();
        assertEquals(QrcodeResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("meeting room 302", result.getStringExtra("qrCodeStr"));

        // Jumps without animation; the settle that follows gives the page time to load before the
        // next long press.
        viewPager.setCurrentItem(1, false);
        ScreenDriver.settle(300);
        menu = longPress(viewPager, 1);
        // The plain picture holds no code, so its menu hides the QR entry.
        assertEquals(View.GONE, menu.findViewById(R.id.image_operate_qrcode).getVisibility());
        menu.findViewById(R.id.image_operate_save).performClick();
        ScreenDriver.settle(200);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("图片已保存至"));
        // Only files whose names start with IMG_ count, and exactly one is expected, so the save
        // directory must hold no earlier saved picture.
        File[] saved = StoragePaths.getSaveDir().listFiles((d, name) -> name.startsWith("IMG_"));
        assertEquals(1, saved.length);

        // A new long press opens a fresh menu for sharing.
        longPress(viewPager, 1).findViewById(R.id.image_operate_share).performClick();
        Intent chooser = shadowOf(pager).getNextStartedActivity();
        // Sharing goes through a chooser that wraps an ACTION_SEND intent carrying the picture as
        // its stream.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void aPictureShownTwiceStaysDrawableWhenItsFirstPageIsLeft() throws Exception {
        String same = "file://" + ScreenDriver.pictureFile("plain.png").getAbsolutePath();
        Intent intent = new Intent(ScreenDriver.app(), ImagePagerActivity.class);
        // Pages 0 and 2 show the same file, with a different picture between them.
        intent.putExtra("image_urls", new String[]{same, "file://" + qrPicture("desk 7").getAbsolutePath(), same});
        intent.putExtra("position", 0);
        ViewPager viewPager = ((ImagePagerActivity) new ScreenDriver().follow(intent)).findViewById(R.id.pager);
        shownPicture(viewPager, 0);
        viewPager.setCurrentItem(1, false);
        shownPicture(viewPager, 1);
        // the first page is dropped two pages on; the third page shows the same picture
        viewPager.setCurrentItem(2, false);
        ScreenDriver.settle(300);
        // Checks that the bitmap page 2 draws has not been recycled, even though the page that
        // first showed the picture has been removed.
        Bitmap shown = ((BitmapDrawable) shownPicture(viewPager, 2).getDrawable()).getBitmap();
        assertFalse(shown.isRecycled());
    }

    /** The page's picture once it is shown. */
    private static ImageView shownPicture(ViewPager viewPager, int page) {
        // A one-element array lets the lambda, which can only capture effectively final locals,
        // hand the found view back out.
        ImageView[] image = new ImageView[1];
        assertTrue("page " + page + " not loaded", ScreenDriver.waitFor(() -> {
            for (int i = 0; i < viewPager.getChildCount(); i++) {
                ImageView view = viewPager.getChildAt(i).findViewById(R.id.image);
                // A child counts only when its left edge equals the pager's scroll offset (the
                // page now in view), its image holds a bitmap and its loading indicator is gone.
                // The page argument only names the page in the failure message, so the caller must
                // make that page current first.
                if (viewPager.getChildAt(i).getLeft() == viewPager.getScrollX()
                        && view.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
                        && viewPager.getChildAt(i).findViewById(R.id.loading).getVisibility() == View.GONE) {
                    image[0] = view;
                    return true;
                }
            }
            return false;
        }, 5000));
        return image[0];
    }

    /** Holds a finger on the page's picture once it is shown and returns the menu that opens. */
    private static Dialog longPress(ViewPager viewPager, int page) {
        ImageView image = shownPicture(viewPager, page);
        long t = SystemClock.uptimeMillis();
        // Down and up share the same down time t and the same point (50, 50), so they form one
        // gesture; the 800 ms settle between them lets the long-press timeout pass.
        image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        ScreenDriver.settle(800);
        image.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 50, 50, 0));
        // The menu is taken as the most recent dialog shown, so a dialog opened by anything else
        // would be picked instead.
        Dialog menu = ShadowDialog.getLatestDialog();
        assertNotNull(menu);
        return menu;
    }

    private static File qrPicture(String text) throws Exception {
        // Encodes the text into a 240 by 240 module matrix, then paints each set module opaque
        // black and each clear one opaque white.
        BitMatrix matrix = new QRCodeWriter().encode(text,
                BarcodeFormat.QR_CODE, 240, 240);
        Bitmap bitmap = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 240; x++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? 0xff000000 : 0xffffffff);
            }
        }
        // Every call writes the same qr.png, replacing the previous one.
        File file = new File(ScreenDriver.app().getFilesDir(), "qr.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect and the code stays exactly
            // readable.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
