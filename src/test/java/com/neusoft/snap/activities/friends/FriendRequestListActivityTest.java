/*
 * Has a second user send zhangsan a friend request through the server, opens zhangsan's request
 * list, and accepts the request found by its message. Accepting starts a chat with the requester.
 * The requester's own friend list on the server must then contain zhangsan.
 */
package com.neusoft.snap.activities.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.OtherUser;
import com.neusoft.snap.ScreenDriver;
import com.neusoft.snap.activities.im.ChatActivity;
import com.zalteto.cflac.R;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Friend requests: another user's request is accepted and the two become friends. */
@RunWith(AppTestRunner.class)
public class FriendRequestListActivityTest {

    @Test
    public void acceptsARequest() throws Exception {
        ScreenDriver.grantPermissions();
        ScreenDriver.logIn("zhangsan", "123456");
        OtherUser zhaoliu = OtherUser.logIn("zhaoliu", "123456");
        // The request is sent through OtherUser's session before the list screen starts, so it is
        // already on the server when the list loads.
        zhaoliu.call("/snap-app-im/friend/request", "friendId", "zhangsan", "msg", "我是赵六");

        ScreenDriver driver = new ScreenDriver();
        Activity requests = driver.start(FriendRequestListActivity.class);
        assertTrue(ScreenDriver.waitFor(() -> ScreenDriver.describe(requests).contains("我是赵六"), 5000));

        ScreenDriver.rowWithText(requests.getWindow().getDecorView(), "我是赵六")
                .findViewById(R.id.btn_add_friend).performClick();
        // Only the started intent is inspected, for its target class and the requester's userId.
        Intent chat = driver.followNext(3000).getIntent();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("zhaoliu", chat.getStringExtra("userId"));
        // Matching the quoted id means a longer value that merely contains zhangsan does not pass.
        assertTrue(zhaoliu.call("/snap-app-im/friend/all/obtain").contains("\"zhangsan\""));
    }
}
