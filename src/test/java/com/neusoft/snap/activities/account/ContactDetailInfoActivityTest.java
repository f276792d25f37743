/*
 * Opens the contact detail card the way the app does, through ContactUtils.openContactDetail
 * called from a bare host Activity, then checks three actions against the test server: the chat
 * row, the add-friend row shown for a non-friend, and the star option in the right-hand menu.
 * Every test goes through the open helper and this instance's driver, and each relies on logIn
 * having run first so the card loads as zhangsan. Outcomes are read from started intents, the
 * card's finishing state, the server's request log and toasts.
 */
package com.neusoft.snap.activities.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.neusoft.nmaf.contact.ContactUtils;
import com.neusoft.nmaf.im.ImHelper;
import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;
import com.neusoft.snap.activities.im.ChatActivity;
import com.zalteto.cflac.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The person card: chat with a friend, add a stranger as friend, star a friend. */
@RunWith(AppTestRunner.class)
public class ContactDetailInfoActivityTest {

    /**
     * One driver per test instance; open and the chat checks take the screens and intents the card
     * starts from it.
     */
    private final ScreenDriver driver = new ScreenDriver();

    @Before
    public void logIn() {
        ScreenDriver.grantPermissions();
        // The app's login state outlives a test; the server keeps the session.
        if (!ImHelper.isImConnected()) {
            ScreenDriver.logIn("zhangsan", "123456");
        }
    }

    /**
     * Builds a target holding only the user id and lets openContactDetail create the intent, so
     * the card receives exactly what the app would send; the card comes from the host's next
     * started intent and then gets 1000 ms to load the user.
     */
    private ContactDetailInfoActivity open(String userId) {
        ContactUtils.ContactTarget target = new ContactUtils.ContactTarget();
        target.setUserId(userId);
        // A plain Activity is the caller, and its shadow records the intent that openContactDetail
        // starts.
        Activity host = Robolectric.setupActivity(Activity.class);
        ContactUtils.openContactDetail(host, target);
        // The cast fails with ClassCastException if the recorded intent leads to any other screen.
        ContactDetailInfoActivity card = (ContactDetailInfoActivity) driver.follow(shadowOf(host).getNextStartedActivity());
        ScreenDriver.settle(1000);
        return card;
    }

    @Test
    public void chatOpensTheFriendsConversation() {
        ContactDetailInfoActivity card = open("lisi");
        // The card for user id lisi must show that user's display name, 李四.
        assertTrue(ScreenDriver.describe(card).contains("李四"));

        card.findViewById(R.id.single_talk_layout).performClick();
        Intent chat = driver.nextStarted();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("lisi", chat.getStringExtra("userId"));
        // Starting the chat also finishes the card, so it is not left under the conversation.
        assertTrue(card.isFinishing());
    }

    @Test
    public void addFriendSendsTheRequestAndOpensTheChat() {
        ContactDetailInfoActivity card = open("zhaoliu");
        View add = card.findViewById(R.id.add_friend_layout);
        // The add row being visible is what shows zhaoliu is not yet a friend of the logged-in
        // user.
        assertEquals(View.VISIBLE, add.getVisibility());

        add.performClick();
        // Waiting on isFinishing comes first, so the request-log and intent checks run only after
        // the card has acted on the click.
        assertTrue(ScreenDriver.waitFor(card::isFinishing, 5000));
        assertTrue(AppTestRunner.server().requests().contains("GET /snap-app-im/friend/request"));
        Intent chat = driver.nextStarted();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("zhaoliu", chat.getStringExtra("userId"));
    }

    @Test
    public void starMarksTheFriendOnTheServer() {
        ContactDetailInfoActivity card = open("wangwu");
        // The right-hand layout opens a menu dialog; its star entry is found by its string text,
        // and a confirm dialog then follows.
        card.findViewById(R.id.right_layout).performClick();
        clickText(ShadowDialog.getLatestDialog(), card.getString(R.string.set_star_friends));
        ShadowDialog.getLatestDialog().findViewById(R.id.libuicustom_dialog_confirm).performClick();

        // The toast confirms that the friend is now starred.
        assertTrue(ScreenDriver.waitFor(() -> "已设为星标好友".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // The next menu offers to take the star back.
        card.findViewById(R.id.right_layout).performClick();
        assertTrue(ScreenDriver.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(card.getString(R.string.cancel_star_friends)));
    }

    /**
     * Scans the touchable views of the dialog's window for a TextView whose text equals the given
     * text exactly and clicks the first match; with no match it fails and lists the texts that
     * were visible.
     */
    private static void clickText(Dialog dialog, String text) {
        for (View v : dialog.getWindow().getDecorView().getTouchables()) {
            if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError("no " + text + " in " + ScreenDriver.visibleTexts(dialog.getWindow().getDecorView()));
    }
}
