/*
 * Runs the worker certification form under a kept activity controller, because the department
 * choice comes back through a new intent rather than a result. Text fields are answered with
 * RETURN_VALUE results and sex is picked from a server popup. The department arrives through
 * gotoActivity followed by the controller's newIntent. After submission and confirmation,
 * underReview finds the recorded application with status 0 among the account's records. Finally
 * the entry screen must report that application as under review.
 */
package com.neusoft.snap.certify.WorkerCertifyInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;
import com.neusoft.snap.activities.department.OrganizationListActivity;
import com.neusoft.snap.certify.CertifyResultActivity;
import com.neusoft.snap.certify.WenLianCertifyActivity;
import com.zalteto.cflac.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The worker certification form: submitted, it is under review. */
@RunWith(AppTestRunner.class)
public class WorkerCertifyInfoActivityTest {

    @Test
    public void submittedFormIsUnderReview() {
        ScreenDriver.grantPermissions();
        ScreenDriver.logIn("wangwu", "123456");
        ScreenDriver driver = new ScreenDriver();
        // setup drives the form through its start lifecycle; the controller is kept so that
        // newIntent can deliver the department later.
        ActivityController<WorkerCertifyInfoActivity> controller = Robolectric.buildActivity(WorkerCertifyInfoActivity.class).setup();
        WorkerCertifyInfoActivity form = controller.get();
        // Gives the form time to load before any field is clicked.
        ScreenDriver.settle(1000);

        form.findViewById(R.id.worker_certify_info_name_layout).performClick();
        answer(form, "王五");
        form.findViewById(R.id.worker_certify_info_id_layout).performClick();
        answer(form, "210102199005011234");
        // sex from the server's dictionary
        form.findViewById(R.id.worker_certify_info_sex_layout).performClick();
        // The sex popup's list has rows only after it is measured and laid out by hand; the click
        // below needs a second row.
        RecyclerView sexes = shadowOf(ScreenDriver.app()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.cerify_recycler);
        sexes.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        sexes.layout(0, 0, 480, 400);
        // Row 1 is the second dictionary entry; the form shows its name, and the payload later
        // carries its code "2".
        sexes.getChildAt(1).findViewById(R.id.item_login_tenant_name).performClick();
        assertEquals("女", ((TextView) form.findViewById(R.id.worker_certify_info_sex)).getText().toString());
        // the organisation list hands the chosen department back with a new intent
        form.findViewById(R.id.worker_certify_info_institution_layout).performClick();
        Intent pick = shadowOf(form).getNextStartedActivity();
        assertEquals(OrganizationListActivity.class.getName(), pick.getComponent().getClassName());
        // gotoActivity is called the way the organisation list would call it, starting the form
        // with the department id and name; that started intent is then delivered to the same form
        // through the controller.
        WorkerCertifyInfoActivity.gotoActivity(form, "d3", "美术家协会");
        controller.newIntent(shadowOf(form).getNextStartedActivity());
        assertEquals("美术家协会", ((TextView) form.findViewById(R.id.worker_certify_info_institution)).getText().toString());

        form.findViewById(R.id.worker_certify_info_submit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.libuicustom_dialog_confirm).performClick();
        // wangwu's seeded record is passed (1); the form's is under review (0)
        assertTrue(ScreenDriver.waitFor(() -> underReview("wangwu") != null, 5000));
        JsonObject sent = underReview("wangwu");
        assertEquals("d3", sent.get("userOrgDict").getAsString());
        // Sex is sent as the picked entry's code, not as its name.
        assertEquals("2", sent.get("userSexDict").getAsString());
        // The mobile number is never entered on the form, so it has to come from the logged-in
        // account.
        assertEquals("13800000003", sent.get("userMobilephone").getAsString());

        assertTrue(ScreenDriver.waitFor(() -> ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.libuicustom_dialog_confirm) != null, 5000));
        ShadowDialog.getLatestDialog().findViewById(R.id.libuicustom_dialog_confirm).performClick();
        // Confirming the success dialog starts the result page, and the form finishes itself.
        assertEquals(CertifyResultActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
        assertTrue(form.isFinishing());

        // The entry now reports the application as under review.
        WenLianCertifyActivity entry = driver.start(WenLianCertifyActivity.class);
        entry.findViewById(R.id.certify_down).performClick();
        // The entry now finds a pending application, so the worker button shows a toast instead of
        // opening the form.
        assertTrue(ScreenDriver.waitFor(() -> "您的申请正在审核，请耐心等待!".equals(ShadowToast.getTextOfLatestToast()), 5000));
    }

    private static void answer(Activity form, String value) {
        // Answers the latest result request with the value under RETURN_VALUE, the key the form
        // reads for its text fields.
        ShadowActivity.IntentForResult request = shadowOf(form).getNextStartedActivityForResult();
        shadowOf(form).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("RETURN_VALUE", value));
    }

    private static JsonObject underReview(String userId) {
        for (JsonObject c : AppTestRunner.server().certifications(userId)) {
            // Status 0 marks the application under review, so the seeded record with status 1 is
            // skipped.
            if (c.get("status").getAsInt() == 0) {
                return c;
            }
        }
        // Returns null while the server holds no such record, which keeps waitFor polling.
        return null;
    }
}
