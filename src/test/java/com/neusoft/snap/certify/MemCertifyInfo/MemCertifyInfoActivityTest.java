/*
 * Drives the member certification form through each field's editor: the text edit screen, the
 * birthday picker, the certificate photo screen with two uploads, popups for single-level
 * dictionaries and chains of screens for three-level ones. It ends with a submission whose
 * recorded payload and follow-up screens are checked. A screen started for a result is either run
 * for real and its result handed back with returnResult, or answered directly with answer when
 * only the returned data matters. Popup lists are measured and laid out by hand, since their rows
 * exist only after layout. The before-hook logs in only when IM is not connected.
 */
package com.neusoft.snap.certify.MemCertifyInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.neusoft.nmaf.im.ImHelper;
import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;
import com.neusoft.snap.certify.CertifyEditActivity;
import com.neusoft.snap.certify.CertifyResultActivity;
import com.neusoft.snap.certify.MemCertifyState.MemCertifyStateActivity;
import com.neusoft.snap.vo.ImageVO;
import com.zalteto.cflac.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * The member certification form with the screens it opens for its fields: the edit screen, the
 * birthday picker, the certificate photos and the three-level dictionary pickers.
 */
@RunWith(AppTestRunner.class)
public class MemCertifyInfoActivityTest {

    /**
     * Shared by the helpers within one test; walk drains its queue of started screens before each
     * pick.
     */
    private final ScreenDriver driver = new ScreenDriver();

    @Before
    public void logIn() {
        ScreenDriver.grantPermissions();
        // A session that is still connected is reused instead of logging in again.
        if (!ImHelper.isImConnected()) {
            ScreenDriver.logIn("zhangsan", "123456");
        }
    }

    private MemCertifyInfoActivity openForm() {
        Activity host = driver.start(Activity.class);
        // The form is started from a plain host with the organisation code it certifies for; the
        // submit test expects that same code in the payload.
        MemCertifyInfoActivity.start(host, "wl03");
        return (MemCertifyInfoActivity) driver.followNext(3000);
    }

    /** Opens the screen the form started for a result. */
    private Activity openForResult(Activity form, ShadowActivity.IntentForResult[] request) {
        // The one-element array works as an out parameter, because the caller needs the request
        // later to hand the result back to the form.
        request[0] = shadowOf(form).getNextStartedActivityForResult();
        return driver.follow(request[0].intent);
    }

    /** Hands the finished screen's result back to the form. */
    private static void returnResult(Activity form, ShadowActivity.IntentForResult request, Activity sub) {
        // The sub screen must already have finished itself, which shows that its confirm button
        // accepted the input.
        assertTrue(sub.isFinishing());
        // Result code and data are copied from the finished screen, so a cancel there would reach
        // the form as a cancel.
        shadowOf(form).receiveResult(request.intent, shadowOf(sub).getResultCode(), shadowOf(sub).getResultIntent());
        ScreenDriver.settle(300);
    }

    /** Returns the data to the screen the form just started for a result. */
    private static void answer(Activity form, Intent data) {
        // Takes the latest result request without running its screen, so the form receives exactly
        // the data given here.
        ShadowActivity.IntentForResult request = shadowOf(form).getNextStartedActivityForResult();
        shadowOf(form).receiveResult(request.intent, Activity.RESULT_OK, data);
        ScreenDriver.settle(300);
    }

    /** Waits for the dictionary popup's rows and taps the one with the text. */
    private static void pickInPopup(String text) {
        RecyclerView list = shadowOf(ScreenDriver.app()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.cerify_recycler);
        // The rows come from the server, so they are awaited before layout.
        assertTrue(ScreenDriver.waitFor(() -> list.getAdapter().getItemCount() > 0, 5000));
        // Until the popup list is measured and laid out it has no child views, and the loop below
        // would find nothing to click.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView row = list.getChildAt(i).findViewById(R.id.item_login_tenant_name);
            if (text.equals(row.getText().toString())) {
                row.performClick();
                return;
            }
        }
        // On failure the message lists the visible texts, so a missing or renamed entry shows what
        // was actually there.
        throw new AssertionError("no " + text + " in " + ScreenDriver.visibleTexts(list));
    }

    /** Opens a dictionary picker from the form's row and taps the names level by level. */
    private void walk(Activity form, int row, String... names) {
        // Earlier result requests are drained first, so the next started intent is the one this
        // row click produces.
        while (driver.nextStarted() != null) {
            // the screens started for a result before
        }
        form.findViewById(row).performClick();
        Intent next = driver.nextStarted();
        for (String name : names) {
            // Each level is a new screen. Clicking a name finishes it and either starts the next
            // level or ends the chain.
            Activity level = driver.follow(next);
            RecyclerView list = level.findViewById(R.id.cerify_recycler);
            assertTrue(ScreenDriver.waitFor(() -> ScreenDriver.visibleTexts(list).contains(name), 5000));
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView item = list.getChildAt(i).findViewById(R.id.item_login_tenant_name);
                if (name.equals(item.getText().toString())) {
                    item.performClick();
                    break;
                }
            }
            assertTrue(level.isFinishing());
            next = driver.nextStarted();
        }
        // After the last name no further screen may start, so the names must cover every level the
        // picker asks for.
        assertEquals(null, next);
        ScreenDriver.settle(300);
    }

    private static String imageFile(String name) throws Exception {
        File file = new File(ScreenDriver.app().getCacheDir(), name);
        // An 8x8 bitmap compressed as JPEG is enough to give a file that decodes as an image.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getAbsolutePath();
    }

    private static Intent picked(String path) {
        ArrayList<String> list = new ArrayList<>();
        list.add(path);
        // Builds the data an image selector returns: one path under outputList.
        return new Intent().putStringArrayListExtra("outputList", list);
    }

    @Test
    public void nameIsEditedOnTheEditScreen() {
        MemCertifyInfoActivity form = openForm();
        form.findViewById(R.id.mem_certify_info_name_layout).performClick();
        ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
        CertifyEditActivity edit = (CertifyEditActivity) openForResult(form, request);
        ((TextView) edit.findViewById(R.id.certify_edit_et)).setText("张三");
        // The confirm button returns the typed text under RETURN_VALUE, which the form then shows
        // as the name.
        edit.findViewById(R.id.right_layout).performClick();
        returnResult(form, request[0], edit);
        assertEquals("张三", ((TextView) form.findViewById(R.id.mem_certify_info_name)).getText().toString());
    }

    @Test
    public void birthdayComesFromTheDatePicker() {
        MemCertifyInfoActivity form = openForm();
        form.findViewById(R.id.mem_certify_info_birth_day_layout).performClick();
        ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
        BirthdayTimeActivity picker = (BirthdayTimeActivity) openForResult(form, request);
        ((DatePicker) picker.findViewById(R.id.datePicker)).updateDate(1990, 4, 1);
        // DatePicker months count from 0, so month 4 is May and the form shows 1990-05-01.
        picker.findViewById(R.id.right_layout).performClick();
        returnResult(form, request[0], picker);
        assertEquals("1990-05-01", ((TextView) form.findViewById(R.id.mem_certify_info_birth_day)).getText().toString());
    }

    @Test
    public void certificatePhotosAreUploadedAndCounted() throws Exception {
        MemCertifyInfoActivity form = openForm();
        form.findViewById(R.id.mem_certify_info_data_layout).performClick();
        ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
        AddPhotoActivity photos = (AddPhotoActivity) openForResult(form, request);
        // Uploads already recorded are counted first, so the checks below hold whatever earlier
        // tests sent.
        int uploads = AppTestRunner.server().uploads().size();
        for (int i = 0; i < 2; i++) {
            photos.findViewById(R.id.add_photo_btn).performClick();
            ScreenDriver.settle(200);
            // The pick dialog's gallery button opens the image selector; its pick comes back.
            ShadowDialog.getLatestDialog().findViewById(R.id.sele_img_photo_btn).performClick();
            ShadowActivity.IntentForResult gallery = shadowOf(photos).getNextStartedActivityForResult();
            shadowOf(photos).receiveResult(gallery.intent, Activity.RESULT_OK, picked(imageFile("paper" + i + ".jpg")));
            // After the i-th pick the server must hold uploads + i + 1 files; starting from none,
            // that is 1 and then 2.
            final int expected = uploads + i + 1;
            assertTrue(ScreenDriver.waitFor(() -> AppTestRunner.server().uploads().size() == expected, 5000));
            ScreenDriver.settle(300);
        }
        RecyclerView grid = photos.findViewById(R.id.add_photo_recycler);
        assertEquals(2, grid.getAdapter().getItemCount());
        photos.findViewById(R.id.right_layout).performClick();
        returnResult(form, request[0], photos);
        // The form shows the number of returned photos with a count suffix, here 2.
        assertEquals("2张", ((TextView) form.findViewById(R.id.mem_certify_info_data)).getText().toString());
    }

    @Test
    public void submittedFormIsUnderReviewOnTheStatePage() throws Exception {
        MemCertifyInfoActivity form = openForm();
        // The screens opened for a result answer as the tests above show.
        form.findViewById(R.id.mem_certify_info_photo_layout).performClick();
        ScreenDriver.settle(200);
        // The profile photo picker opens from a dialog and is answered directly with a generated
        // file.
        ShadowDialog.getLatestDialog().findViewById(R.id.sele_img_photo_btn).performClick();
        answer(form, picked(imageFile("me.jpg")));
        // The image view becomes visible only once the picked file has been handled.
        assertTrue(ScreenDriver.waitFor(() -> form.findViewById(R.id.mem_certify_info_photo_iv).getVisibility() == View.VISIBLE, 5000));
        form.findViewById(R.id.mem_certify_info_name_layout).performClick();
        answer(form, new Intent().putExtra("RETURN_VALUE", "张三"));
        form.findViewById(R.id.mem_certify_info_id_layout).performClick();
        answer(form, new Intent().putExtra("RETURN_VALUE", "21010219900501123X"));
        form.findViewById(R.id.mem_certify_info_birth_day_layout).performClick();
        // The birthday screen returns its value under result_from_edit, not under the text
        // editor's RETURN_VALUE.
        answer(form, new Intent().putExtra("result_from_edit", "1990-05-01"));
        ImageVO paper = new ImageVO();
        paper.setImageId("paper1");
        ArrayList<ImageVO> papers = new ArrayList<>();
        papers.add(paper);
        form.findViewById(R.id.mem_certify_info_data_layout).performClick();
        // The photo screen's result is a list of ImageVO under ADD_PHOTO; here it holds one item
        // that has only an id.
        answer(form, new Intent().putExtra("ADD_PHOTO", papers));
        // dictionaries from the server
        form.findViewById(R.id.mem_certify_info_sex_layout).performClick();
        pickInPopup("男");
        form.findViewById(R.id.mem_certify_info_nation_layout).performClick();
        pickInPopup("汉族");
        form.findViewById(R.id.mem_certify_info_polity_layout).performClick();
        pickInPopup("群众");
        form.findViewById(R.id.mem_certify_info_institution_layout).performClick();
        pickInPopup("体制外");
        // The three-level pickers hand their choice back by event; a region without children
        // offers itself.
        walk(form, R.id.mem_certify_info_birth_place_layout, "辽宁省", "沈阳市", "和平区");
        // At the third level the city has no children and offers itself, which is why its name
        // appears twice.
        walk(form, R.id.mem_certify_info_address_layout, "辽宁省", "大连市", "大连市");
        // Job titles have only two levels, so the chain ends after the second name.
        walk(form, R.id.mem_certify_info_job_title_layout, "文学创作", "一级作家");
        // The field shows the last two chosen levels joined by a hyphen, without the province.
        assertEquals("沈阳市-和平区", ((TextView) form.findViewById(R.id.mem_certify_info_birth_place)).getText().toString());
        assertEquals("文学创作-一级作家", ((TextView) form.findViewById(R.id.mem_certify_info_job_title)).getText().toString());

        form.findViewById(R.id.mem_certify_info_submit).performClick();
        // Submitting asks for confirmation first, and the request is sent only after the dialog's
        // confirm button is clicked.
        ShadowDialog.getLatestDialog().findViewById(R.id.libuicustom_dialog_confirm).performClick();
        assertTrue(ScreenDriver.waitFor(() -> !AppTestRunner.server().certifications("zhangsan").isEmpty(), 5000));
        JsonObject sent = AppTestRunner.server().certifications("zhangsan").get(0);
        // The payload carries dictionary codes rather than the picked names; these four are
        // checked against the chosen organisation, origin, address and title.
        assertEquals("wl03", sent.get("orgDict").getAsString());
        assertEquals("210102", sent.get("hometownDict").getAsString());
        assertEquals("210200", sent.get("currentAddressDict").getAsString());
        assertEquals("js0101", sent.get("titleTypeDict").getAsString());

        // The success message leads to the result page, and from there to the states.
        assertTrue(ScreenDriver.waitFor(() -> ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.libuicustom_dialog_confirm) != null, 5000));
        // Confirming the success dialog opens the result page.
        ShadowDialog.getLatestDialog().findViewById(R.id.libuicustom_dialog_confirm).performClick();
        Activity result = driver.followNext(3000);
        assertEquals(CertifyResultActivity.class, result.getClass());
        // The result page's left button leads on to the state page.
        result.findViewById(R.id.left_layout).performClick();
        Activity states = driver.followNext(3000);
        assertEquals(MemCertifyStateActivity.class, states.getClass());
        ScreenDriver.settle(1000);
        String shown = ScreenDriver.describe(states);
        // The describe output pairs each association's state with its name.
        assertTrue(shown, shown.contains("审核中, 音乐家协会"));
        // While one is under review, no other association can be applied for.
        RecyclerView grid = states.findViewById(R.id.mem_certify_recycler);
        // Row 0 is a different association. With an application under review, clicking it starts
        // nothing and shows a dialog instead.
        grid.getChildAt(0).performClick();
        assertEquals(null, driver.nextStarted());
        assertTrue(ScreenDriver.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("您当前有处于审核中的认证，无法进行其他认证"));
    }
}
