package com.neusoft.snap.activities.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.neusoft.nmaf.contact.ContactUtils;
import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.db.SnapDBManager;
import com.zalteto.cflac.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.http.WebSocket;
import java.util.List;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The secret chat: picked in the member picker, the peer is invited and a secret text reaches him;
 * the pair's ordinary messages stay out of it.
 */
@RunWith(AppTestRunner.class)
public class SecurityChatActivityTest {

    private final ScreenDriver driver = new ScreenDriver();
    private WebSocket peer;

    @After
    public void logOut() {
        ChatScreens.logOut();
        if (peer != null) {
            peer.abort();
        }
    }

    @Test
    public void invitesThePickedFriendAndSendsHimASecretText() throws Exception {
        // lisi is online on another phone: the secret chat only opens its input bar then
        List<String> lisiGot = connectPeer("lisi");

        Activity picker = ChatScreens.open(driver, ContactUtils::openSecurityChat);
        // an ordinary message of the pair, already in the local 1:1 history
        String ordinary = AppTestRunner.server().post("lisi", "zhangsan", "今晚聚餐");
        SnapDBManager db = SnapDBManager.getInstance(SnapApplication.getInstance());
        assertTrue(ScreenDriver.waitFor(() -> db.hasMessage(ordinary), 5000));
        assertTrue(ScreenDriver.waitFor(() -> ScreenDriver.rowWithText(picker.getWindow().getDecorView(), "李四") != null, 5000));
        ScreenDriver.rowWithText(picker.getWindow().getDecorView(), "李四").performClick();
        SecurityChatActivity chat = (SecurityChatActivity) driver.followNext(3000);
        assertTrue(picker.isFinishing());
        // its burn-after-reading receiver takes the app's own broadcasts only
        assertTrue(shadowOf(ScreenDriver.app()).getRegisteredReceivers().stream().anyMatch(w ->
                w.getIntentFilter().hasAction("com.neusoft.snap.SEC_MESSAGE") && (w.flags & Context.RECEIVER_NOT_EXPORTED) != 0));

        assertTrue(ScreenDriver.waitFor(() -> lisiGot.stream().anyMatch(f -> f.contains("invite")), 5000));
        assertTrue(ScreenDriver.waitFor(() -> chat.findViewById(R.id.security_chat_bar_container).getVisibility() == View.VISIBLE, 5000));

        ((EditText) chat.findViewById(R.id.edit_user_comment)).setText("密码是1234");
        chat.findViewById(R.id.btn_chat_send).performClick();
        assertTrue(ScreenDriver.waitFor(() -> lisiGot.stream().anyMatch(f -> f.contains("密码是1234")), 5000));
        assertTrue(AppTestRunner.server().frames().stream()
                .anyMatch(f -> f.contains("destination:/app/mobile-security-chat\n") && f.contains("\"recipient\":\"lisi\"")));
        assertTrue(ScreenDriver.waitFor(() -> ChatScreens.rows(chat.findViewById(R.id.mListView)).contains("密码是1234"), 3000));
        // the secret chat neither shows nor burns the ordinary message
        ScreenDriver.settle(500);
        assertFalse(ChatScreens.rows(chat.findViewById(R.id.mListView)).contains("今晚聚餐"));
        assertTrue(db.hasMessage(ordinary));
        // secret texts are not kept in the server's chat history
        assertEquals(null, ChatScreens.stored("密码是1234"));
    }

    /** Logs the user in on a second client (HTTP login, IM authorisation, websocket) and collects what it receives. */
    private List<String> connectPeer(String user) throws Exception {
        String base = AppTestRunner.server().baseUrl();
        CookieManager cookies = new CookieManager();
        HttpClient http = HttpClient.newBuilder().cookieHandler(cookies).build();
        http.send(get(base + "/snap-app-im/mobile/login?username=" + user + "&password=123456&devId=peer"),
                HttpResponse.BodyHandlers.ofString());
        String authorize = http.send(get(base + "/co/oauth/authorize"), HttpResponse.BodyHandlers.ofString()).body();
        String ticket = authorize.replaceAll("(?s).*ticket=([^\"]+)\".*", "$1");
        http.send(get(base + "/snap-app-im/oauth/callback?ticket=" + ticket), HttpResponse.BodyHandlers.ofString());

        List<String> received = new CopyOnWriteArrayList<>();
        // a new client: the front door only looks for the upgrade on a fresh connection
        peer = HttpClient.newBuilder().cookieHandler(cookies).build().newWebSocketBuilder().buildAsync(URI.create(base.replace("http", "ws") + "/websocket"),
                new WebSocket.Listener() {
                    @Override
                    public CompletionStage<?> onText(WebSocket ws, CharSequence data, boolean last) {
                        received.add(data.toString());
                        ws.request(1);
                        return null;
                    }
                }).join();
        peer.sendText("[\"CONNECT\\naccept-version:1.1\\n\\n\\u0000\"]", true).join();
        peer.sendText("[\"SUBSCRIBE\\nid:peer\\ndestination:/user/exchange/amq.direct/security-mobile-messages\\n\\n\\u0000\"]", true).join();
        assertTrue(ScreenDriver.waitFor(() -> AppTestRunner.server().isOnline(user), 5000));
        return received;
    }

    private static HttpRequest get(String url) {
        return HttpRequest.newBuilder(URI.create(url)).build();
    }
}
