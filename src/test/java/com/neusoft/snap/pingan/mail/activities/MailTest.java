/*
 * Sends, reads and replies to one mail across three users in a single ordered test, so each step
 * needs the state the one before it left. lisi first clicks send with no recipient to see the
 * validation toast, then adds zhangsan and a copy to wangwu. The mail is sent, the session
 * switches to zhangsan, who opens it from the inbox and replies to all. wangwu's inbox, read over
 * REST, must then hold both mails.
 */
package com.neusoft.snap.pingan.mail.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.OtherUser;
import com.neusoft.snap.ScreenDriver;
import com.neusoft.snap.activities.im.SelectHelper;
import com.neusoft.snap.vo.ContactsInfoVO;
import com.neusoft.snap.vo.SelectBaseVO;
import com.zalteto.cflac.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Mail through the mail server's paths: lisi writes to zhangsan with a copy to wangwu, zhangsan reads
 * it in his inbox and replies to all.
 */
@RunWith(AppTestRunner.class)
public class MailTest {

    @Test
    public void aWrittenMailArrivesInTheRecipientsInboxAndIsRepliedToAll() throws Exception {
        // Without a @Before method, the single test grants permissions and logs in itself.
        ScreenDriver.grantPermissions();
        ScreenDriver.logIn("lisi", "123456");
        ScreenDriver driver = new ScreenDriver();
        // The header's right text on the mail main screen opens the write screen.
        driver.start(MailMainActivity.class).findViewById(R.id.head_common_right_txt).performClick();
        MailWriteActivity write = (MailWriteActivity) driver.followNext(3000);
        // Sending before any recipient is added must be refused with a toast and leave the write
        // screen open.
        write.findViewById(R.id.activity_mail_write_send).performClick();
        assertEquals("收件人不能为空", ShadowToast.getTextOfLatestToast());

        // the contact selector hands back the picked contact
        write.findViewById(R.id.activity_mail_write_rece_add).performClick();
        // Each picked contact carries a userId, a display name and an email address.
        ContactsInfoVO zhangsan = new ContactsInfoVO();
        zhangsan.setUserId("zhangsan");
        zhangsan.setUserName("张三");
        zhangsan.setEmail("zhangsan@example.com");
        List<SelectBaseVO> picked = new ArrayList<>();
        picked.add(zhangsan);
        // notifySelected hands the picked list back to the write screen. The field it fills
        // follows from which add button was clicked just before.
        SelectHelper.notifySelected(picked);
        write.findViewById(R.id.activity_mail_write_copy_add).performClick();
        ContactsInfoVO wangwu = new ContactsInfoVO();
        wangwu.setUserId("wangwu");
        wangwu.setUserName("王五");
        wangwu.setEmail("wangwu@example.com");
        List<SelectBaseVO> copied = new ArrayList<>();
        copied.add(wangwu);
        // This second hand-back follows the copy add click, so wangwu goes to the copy field.
        SelectHelper.notifySelected(copied);
        ((EditText) write.findViewById(R.id.activity_mail_write_theme)).setText("季度报告");
        ((EditText) write.findViewById(R.id.activity_mail_write_content)).setText("请查收本季度报告");
        write.findViewById(R.id.activity_mail_write_send).performClick();
        // waitFor returns false on timeout, and assertTrue turns that into a failure instead of
        // letting the test go on.
        assertTrue(ScreenDriver.waitFor(write::isFinishing, 5000));
        assertEquals("邮件发送成功", ShadowToast.getTextOfLatestToast());

        // Logging out first closes lisi's session before zhangsan logs in on the same app.
        ScreenDriver.logOut();
        ScreenDriver.logIn("zhangsan", "123456");
        MailMainActivity main = driver.start(MailMainActivity.class);
        ListView list = main.findViewById(R.id.activity_mail_main_lv);
        // The inbox list is filled asynchronously, and the rows must exist before the test clicks
        // one.
        ScreenDriver.waitFor(() -> list.getCount() > 0, 5000);
        assertTrue(ScreenDriver.describe(main), ScreenDriver.describe(main).contains("季度报告"));
        // The row view is built through the adapter and clicked directly.
        list.getAdapter().getView(0, null, list).performClick();

        Activity detail = driver.followNext(3000);
        assertEquals(MailDetailActivity.class, detail.getClass());
        WebView body = detail.findViewById(R.id.activity_mail_detail_webview);
        // The body is loaded with loadDataWithBaseURL once the detail has been fetched, so the
        // test polls for it.
        ScreenDriver.waitFor(() -> shadowOf(body).getLastLoadDataWithBaseURL() != null, 5000);
        // The data shown must equal the typed content exactly, with nothing wrapped around it.
        assertEquals("请查收本季度报告", shadowOf(body).getLastLoadDataWithBaseURL().data);
        assertTrue(ScreenDriver.describe(detail), ScreenDriver.describe(detail).contains("李四"));

        // reply-all goes to the sender and keeps the copy to wangwu
        detail.findViewById(R.id.activity_mail_detail_reply).performClick();
        MailWriteActivity reply = (MailWriteActivity) driver.followNext(3000);
        EditText copy = reply.findViewById(R.id.activity_mail_write_copy);
        // The reply screen fills its fields asynchronously, so the copy field is polled before the
        // recipient field is read.
        assertTrue(ScreenDriver.waitFor(() -> copy.getText().toString().contains("王五"), 5000));
        assertTrue(((EditText) reply.findViewById(R.id.activity_mail_write_rece)).getText().toString().contains("李四"));
        ((EditText) reply.findViewById(R.id.activity_mail_write_content)).setText("收到");
        reply.findViewById(R.id.activity_mail_write_send).performClick();
        assertTrue(ScreenDriver.waitFor(reply::isFinishing, 5000));
        // wangwu is queried as a separate user over the REST path. totalNum 2 counts the original
        // copy plus the copy of the reply.
        String wangwuInbox = OtherUser.logIn("wangwu", "123456")
                .call("/mailclient/mail/receiver/rest/getList", "userId", "wangwu");
        assertTrue(wangwuInbox, wangwuInbox.contains("\"totalNum\":2"));
    }
}
