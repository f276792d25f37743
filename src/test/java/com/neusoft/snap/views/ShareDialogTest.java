/*
 * Drives the share sheet from two hosts. The me page is opened through CommonFragmentActivity with
 * MineFragment's class name and shows the sheet under tag share_dialog, whose SMS entry starts an
 * SMSTO intent. A web page in H5AppActivity calls the bridge's snap_jsdk_share directly and gets
 * the sheet under tag cordova_share. Forwarding goes through the member picker and a confirm
 * dialog until the server holds a message to lisi with the page link. The WeChat entry sends a
 * text intent to WeChat's share activity, and a faked answer into WXEntryActivity must show the
 * success toast.
 */
package com.neusoft.snap.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;
import com.neusoft.snap.activities.CommonFragmentActivity;
import com.neusoft.snap.activities.webView.H5AppActivity;
import com.neusoft.snap.bridge.WebJsBridge;
import com.neusoft.snap.fragments.MineFragment;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.zalteto.cflac.R;
import com.zalteto.cflac.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/**
 * The share sheet: from the "me" page it offers the app by SMS; from a web page it forwards the
 * page's link into a chat with the friend picked, or to WeChat.
 */
@RunWith(AppTestRunner.class)
public class ShareDialogTest {

    @Test
    public void sharesTheAppBySmsAndAPageIntoAChat() {
        ScreenDriver.grantPermissions();
        ScreenDriver.logIn("zhangsan", "123456");
        // a recent chat with lisi, which the picker lists
        AppTestRunner.server().post("lisi", "zhangsan", "在吗");
        // Waits 1500 ms so the pushed message can reach the recent chats that the picker lists.
        ScreenDriver.settle(1500);
        ScreenDriver driver = new ScreenDriver();
        tapSmsEntry(driver);
        Intent sms = driver.nextStarted();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The intent carries no number, only a body that holds the app's share page link.
        assertEquals("smsto:", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").contains("http://app.example/odata/share.html"));

        String page = AppTestRunner.server().baseUrl() + "/co/microinfo/index";
        H5AppActivity h5 = (H5AppActivity) driver.follow(new Intent(ScreenDriver.app(), H5AppActivity.class)
                .putExtra("H5_URL", page));
        WebView web = h5.findViewById(R.id.h5_web_view);
        // Calls the object the page would reach from JavaScript, without running any page script.
        // The JSON gives the title, brief and url to share.
        WebJsBridge bridge = (WebJsBridge) shadowOf(web).getJavascriptInterface(H5AppActivity.JS_BRIDGE_NAME);
        bridge.snap_jsdk_share("{\"title\":\"文联动态\",\"brief\":\"简介\",\"url\":\"" + page + "\"}");
        ScreenDriver.settle(300);
        // The sheet is a DialogFragment found by its tag, and its buttons live in the dialog's
        // view tree, not the activity's.
        DialogFragment sheet = (DialogFragment) h5.getSupportFragmentManager().findFragmentByTag("cordova_share");
        sheet.getDialog().findViewById(R.id.share_dialog_forward).performClick();

        // Forward opens the member picker. 李四 shows there only once its list loads, hence the wait
        // before the click.
        Activity picker = driver.followNext(1000);
        assertTrue(ScreenDriver.waitFor(() -> ScreenDriver.rowWithText(picker.getWindow().getDecorView(), "李四") != null, 5000));
        ScreenDriver.rowWithText(picker.getWindow().getDecorView(), "李四").performClick();
        picker.findViewById(R.id.select_members_bottom_save).performClick();
        // Save raises a confirm dialog from the libuicustom module, and confirming it sends the
        // forward.
        ShadowDialog.getLatestDialog().findViewById(com.neusoft.libuicustom.R.id.libuicustom_dialog_confirm).performClick();
        // Success is judged on the server: some stored message to lisi whose JSON text contains
        // the page URL, polled for up to 10 s.
        assertTrue(ScreenDriver.waitFor(() -> AppTestRunner.server().messages().stream()
                .anyMatch(m -> m.get("recipient").getAsString().equals("lisi") && m.toString().contains(page)), 10000));
    }

    @Test
    public void closesTheSheetWhenNoAppSendsSms() {
        // a device without an SMS app: an intent that no activity resolves throws
        shadowOf(ScreenDriver.app()).checkActivities(true);
        ScreenDriver driver = new ScreenDriver();
        FragmentActivity mine = tapSmsEntry(driver);
        ScreenDriver.settle(300);
        // The sheet must be gone from the fragment manager, and the me page must stay open instead
        // of finishing or throwing.
        assertNull(mine.getSupportFragmentManager().findFragmentByTag("share_dialog"));
        assertFalse(mine.isFinishing());
    }

    @Test
    public void sharesAPageToWeChatWhichAnswersThroughItsCallback() {
        // Makes WeChat look installed, with a package named com.tencent.mm and its ShareImgUI
        // activity, which the WeChat entry must target.
        ShadowPackageManager pm = shadowOf(ScreenDriver.app().getPackageManager());
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        pm.installPackage(weChat);
        pm.addActivityIfNotPresent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"));
        ScreenDriver driver = new ScreenDriver();
        String page = AppTestRunner.server().baseUrl() + "/co/microinfo/index";
        H5AppActivity h5 = (H5AppActivity) driver.follow(new Intent(ScreenDriver.app(), H5AppActivity.class)
                .putExtra("H5_URL", page));
        WebJsBridge bridge = (WebJsBridge) shadowOf((WebView) h5.findViewById(R.id.h5_web_view))
                .getJavascriptInterface(H5AppActivity.JS_BRIDGE_NAME);
        bridge.snap_jsdk_share("{\"title\":\"文联动态\",\"url\":\"" + page + "\"}");
        ScreenDriver.settle(300);
        DialogFragment sheet = (DialogFragment) h5.getSupportFragmentManager().findFragmentByTag("cordova_share");
        sheet.getDialog().findViewById(R.id.share_dialog_wechat).performClick();

        Intent toWeChat = driver.nextStarted();
        assertEquals("com.tencent.mm.ui.tools.ShareImgUI", toWeChat.getComponent().getClassName());
        // With no brief, the shared text is the title, a newline, then the page URL.
        assertEquals("文联动态\n" + page, toWeChat.getStringExtra(Intent.EXTRA_TEXT));
        // Imitates WeChat answering a send: WXEntryActivity starts with a token key and the
        // send-message command type, then must toast 发送成功 and finish itself.
        Activity answer = driver.follow(new Intent(ScreenDriver.app(), WXEntryActivity.class)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_wxapi_command_type", ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX));
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        assertTrue(answer.isFinishing());
    }

    /** Opens the "me" page, its share sheet, and taps the sheet's SMS entry. */
    private static FragmentActivity tapSmsEntry(ScreenDriver driver) {
        // CommonFragmentActivity hosts the fragment named in fragmentClassFullName; here that is
        // MineFragment, the me page.
        FragmentActivity mine = (FragmentActivity) driver.follow(new Intent(ScreenDriver.app(), CommonFragmentActivity.class)
                .putExtra("fragmentClassFullName", MineFragment.class.getName()));
        // more_share opens the sheet, and the short settle lets it show before the lookup by tag.
        mine.findViewById(R.id.more_share).performClick();
        ScreenDriver.settle(300);
        DialogFragment sheet = (DialogFragment) mine.getSupportFragmentManager().findFragmentByTag("share_dialog");
        sheet.getDialog().findViewById(R.id.share_dialog_message).performClick();
        return mine;
    }
}
