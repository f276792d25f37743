/*
 * Checks the IM channel against the shared server after a real login through ScreenDriver. It
 * covers the destinations the user subscribes to, a message posted while offline being fetched and
 * stored, and a group text going out with its group fields. A posted group reply must be stored
 * and receipted, and logout must take the user offline. Server state is read through its online
 * set, subscription list, request log, frame log and message list. Stored messages are read back
 * from the app's database.
 */
package com.neusoft.nmaf.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;
import com.neusoft.snap.db.SnapDBManager;
import com.neusoft.snap.utils.MessageUtils;
import com.zalteto.cflac.server.ReplacementServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

/** The IM channel: login connects and subscribes, messages go out and come in, offline ones follow, logout closes. */
@RunWith(AppTestRunner.class)
public class ImCoreTest {

    /**
     * The same server instance is used by every test in the JVM, so a user left online here would
     * still be online for the next test; hence the logout after each one.
     */
    private final ReplacementServer server = AppTestRunner.server();

    @After
    public void logOut() {
        // A null callback: the logout result is not awaited here, only the server's view below.
        ImLoginManager.getInstance().logout(null);
        ImLoginManager.getInstance().clearLoginState();
        // Returns at once when the user is already offline, as after logoutClosesTheChannel has
        // called this method itself.
        ScreenDriver.waitFor(() -> !server.isOnline("zhangsan"), 5000);
    }

    /**
     * True when any message stored for the chat and type, queried from time 0 and so including all
     * of them, has exactly the given text.
     */
    private static boolean stored(String chatId, String type, String text) {
        for (ReceivedMessageBodyBean m : MessageUtils.toMessageBodyBeans(
                SnapDBManager.getInstance(ScreenDriver.app()).queryMessagesFromTime(chatId, type, 0))) {
            if (text.equals(m.getMessage().getMsg())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void loginConnectsAndSubscribes() {
        ScreenDriver.logIn("zhangsan", "123456");
        assertTrue(server.isOnline("zhangsan"));
        List<String> subs = server.subscriptions("zhangsan");
        assertTrue(subs.toString(), subs.contains("/user/exchange/amq.direct/mobile-messages"));
        // the user's groups come from /app/discussiongroup-obtain and are subscribed one by one
        assertTrue(subs.toString(), ScreenDriver.waitFor(() -> server.subscriptions("zhangsan")
                .containsAll(List.of("/topic/discussiongroup-messages-g1", "/topic/discussiongroup-messages-t1")), 5000));
    }

    @Test
    public void offlineMessagesArriveAfterLogin() {
        // Posted before login, while the user is offline, so the message can only arrive through
        // the unpushed fetch checked below.
        String id = server.post("lisi", "zhangsan", "昨晚的通知");
        ScreenDriver.logIn("zhangsan", "123456");
        // The single chat id joins the sender's and the receiver's ids with an underscore.
        assertTrue(ScreenDriver.waitFor(() -> stored("lisi_zhangsan", "user", "昨晚的通知"), 5000));
        assertTrue(server.requests().toString(), server.requests().stream().anyMatch(r -> r.contains("unpushed/single")));
        // The server gives each post an id; here it is only checked for being non-empty.
        assertFalse(id.isEmpty());
    }

    @Test
    public void groupMessagesGoOutAndComeIn() {
        ScreenDriver.logIn("zhangsan", "123456");
        // The group subscription can arrive after login returns, so the test waits for it before
        // sending. The result is not asserted: a timeout makes the later waits fail instead.
        ScreenDriver.waitFor(() -> server.subscriptions("zhangsan").contains("/topic/discussiongroup-messages-g1"), 5000);

        MessageBuilder.getInstance().send(
                MessageBuilder.getInstance().buildTextMessage("g1", "办公室群", "group", "大家好"));
        // last scans the server's messages from newest back, so an older message with the same
        // text is never picked first.
        assertTrue(ScreenDriver.waitFor(() -> last("大家好") != null, 5000));
        JsonObject sent = last("大家好");
        assertEquals("group", sent.get("type").getAsString());
        assertEquals("g1", sent.get("discussionGroupId").getAsString());

        // A reply from another member; its id is part of the receipt destination checked below.
        String id = server.post("wangwu", "g1", "收到，谢谢");
        assertTrue(ScreenDriver.waitFor(() -> stored("g1", "group", "收到，谢谢"), 5000));
        // the receipt tells the server this device has it
        assertTrue(ScreenDriver.waitFor(() -> server.frames().stream()
                .anyMatch(f -> f.contains("/app/remove-unpushed-" + id + "-group")), 5000));
    }

    @Test
    public void logoutClosesTheChannel() {
        ScreenDriver.logIn("zhangsan", "123456");
        // Calls the @After method directly so the channel is closed before asserting. JUnit calls
        // it again after the test, and by then the user is already offline.
        logOut();
        assertFalse(server.isOnline("zhangsan"));
        assertFalse(ImHelper.isImConnected());
    }

    /**
     * Newest matching message, or null. Every entry must have a message object with a msg field,
     * or the lookup throws.
     */
    private JsonObject last(String text) {
        List<JsonObject> messages = server.messages();
        for (int i = messages.size() - 1; i >= 0; i--) {
            if (messages.get(i).getAsJsonObject("message").get("msg").getAsString().equals(text)) {
                return messages.get(i);
            }
        }
        return null;
    }
}
