/*
 * Checks the chat's emoji panel with the chat to lisi. A picked emoji goes into the edit box as an
 * ImageSpan after the existing text. One backspace removes it again. The emoji is then picked a
 * second time and sent, and the last message row must show the same text with a picture.
 * hasEmojiPicture tells such spans apart from plain text, and firstEmojiPage finds a keyboard page
 * that actually has items.
 */
package com.neusoft.snap.activities.im;

import static com.neusoft.snap.activities.im.ChatScreens.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrorix.emoji.EmojiResources;
import com.neusoft.nmaf.contact.ContactUtils;
import com.neusoft.snap.AppTestRunner;
import com.neusoft.snap.ScreenDriver;
import com.zalteto.cflac.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The emoji panel: a picked emoji goes into the edit box as a picture, the delete key takes it out, sent it shows in the chat. */
@RunWith(AppTestRunner.class)
public class ChatActivityEmojiTest {

    @After
    public void logOut() {
        ChatScreens.logOut();
    }

    private static boolean hasEmojiPicture(CharSequence text) {
        // Only a Spanned text can hold an ImageSpan, so a plain string never counts as a picture.
        return text instanceof Spanned && ((Spanned) text).getSpans(0, text.length(), ImageSpan.class).length > 0;
    }

    /** The first page of the keyboard that holds emojis (the recent page starts empty). */
    private static GridView firstEmojiPage(ViewGroup pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // Pages whose adapter is empty, such as an empty recent page, are skipped.
            if (page instanceof GridView && ((GridView) page).getAdapter().getCount() > 0) {
                return (GridView) page;
            }
        }
        // Returns null when no page has emojis, which the test catches with assertNotNull.
        return null;
    }

    @Test
    public void pickedEmojiIsTypedDeletedAndSent() {
        ContactUtils.ChatTarget target = new ContactUtils.ChatTarget();
        target.setUserId("lisi");
        target.setName("李四");
        ChatActivity chat = (ChatActivity) ChatScreens.open(new ScreenDriver(), host -> ContactUtils.openChat(host, target));
        chat.findViewById(R.id.btn_chat_emo).performClick();
        ScreenDriver.settle(300);
        View panel = chat.findViewById(R.id.emojicons);
        assertTrue(panel.isShown());

        EditText input = chat.findViewById(R.id.edit_user_comment);
        input.setText("好");
        // The cursor is put after the existing character so the emoji lands after it and the typed
        // text starts with that character.
        input.setSelection(1);
        GridView grid = firstEmojiPage(panel.findViewById(EmojiResources.Id.emojis_pager));
        assertNotNull(grid);
        // Item 0 is clicked through the grid itself, so no item view has to exist.
        grid.performItemClick(null, 0, 0);
        String typed = input.getText().toString();
        assertTrue(typed, typed.startsWith("好") && typed.length() > 1);
        assertTrue(hasEmojiPicture(input.getText()));

        panel.findViewById(EmojiResources.Id.emojis_backspace).performClick();
        // A single backspace removes the whole emoji, even though it takes up more than one
        // character, leaving only the original text.
        assertEquals("好", input.getText().toString());

        // The same first emoji is picked again so the sent text matches the typed value captured
        // earlier.
        grid.performItemClick(null, 0, 0);
        chat.findViewById(R.id.btn_chat_send).performClick();
        // stored reads what the chat saved for a message; a non-null result means the send went
        // through.
        assertTrue("not sent", ScreenDriver.waitFor(() -> stored(typed) != null, 5000));
        ListView list = chat.findViewById(R.id.mListView);
        // The last adapter row is built on the spot to see how the sent message is drawn.
        TextView shown = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.tv_message);
        assertEquals(typed, shown.getText().toString());
        assertTrue(hasEmojiPicture(shown.getText()));
    }
}
