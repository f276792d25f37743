/*
 * Opens the verification screen for zhaoliu and checks that its message is prefilled with the
 * sender's name, then replaces the message and sends it. The screen finishing marks the send.
 * zhaoliu's pending requests on the server must then carry both the typed message and zhangsan's
 * id.
 */
package com.neusoft.snap.activities.friends;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.neusoft.snap.OtherUser;
import com.neusoft.snap.ScreenDriver;
import com.zalteto.cflac.R;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.neusoft.snap.AppTestRunner;

/** The friend verification screen sends the typed message with the request. */
@RunWith(AppTestRunner.class)
public class FriendVerifyRequestActivityTest {

    @Test
    public void sendsTheRequestWithTheMessage() throws Exception {
        ScreenDriver.grantPermissions();
        ScreenDriver.logIn("zhangsan", "123456");
        ScreenDriver driver = new ScreenDriver();
        Activity verify = driver.follow(new Intent(ScreenDriver.app(), FriendVerifyRequestActivity.class)
                .putExtra("userId", "zhaoliu"));
        EditText message = verify.findViewById(R.id.edit_msg);
        // The default message includes 张三, the logged-in sender.
        assertTrue(message.getText().toString().contains("张三"));

        message.setText("我是市文联的张三");
        verify.findViewById(R.id.right_layout).performClick();
        // Sending is taken as done once the screen finishes, polled for up to 5000 ms.
        assertTrue(ScreenDriver.waitFor(verify::isFinishing, 5000));
        String received = OtherUser.logIn("zhaoliu", "123456").call("/snap-app-im/friend/obtain/reqs");
        // The server reply is the failure message, so a miss shows what came back.
        assertTrue(received, received.contains("我是市文联的张三") && received.contains("\"zhangsan\""));
    }
}
