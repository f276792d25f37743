// Stand-in for an emoji keyboard library (renamed): a fragment showing the emoji keyboard
// (EmojiPanel). Emoji and backspace taps go to the hosting activity when it implements the
// library's click or backspace listener. input() and backspace() edit the app's text field.
package com.belrorix.emoji;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.belrorix.emoji.emoji.Emojicon;
import com.belrorix.emoji.listener.OnEmojiconClickedListener;

public class EmojiconsFragment extends Fragment {

    public interface OnEmojiconBackspaceClickedListener
            extends com.belrorix.emoji.listener.OnEmojiconBackspaceClickedListener {
    }

    static final String USE_SYSTEM_DEFAULT_KEY = "useSystemDefaults";

    public static EmojiconsFragment newInstance(boolean useSystemDefault) {
        return withArguments(new EmojiconsFragment(), useSystemDefault);
    }

    static <T extends EmojiconsFragment> T withArguments(T fragment, boolean useSystemDefault) {
        Bundle bundle = new Bundle();
        // Every caller passes false: the keyboard shows the pictures, not the system font's emojis.
        bundle.putBoolean(USE_SYSTEM_DEFAULT_KEY, useSystemDefault);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Activity activity = getActivity();
        return new EmojiPanel(activity,
                activity instanceof OnEmojiconClickedListener ? (OnEmojiconClickedListener) activity : null,
                activity instanceof com.belrorix.emoji.listener.OnEmojiconBackspaceClickedListener
                        ? (com.belrorix.emoji.listener.OnEmojiconBackspaceClickedListener) activity : null);
    }

    /** Deletes the character (or emoji) before the cursor, as the keyboard's delete key does. */
    public static void backspace(EditText editText) {
        KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.KEYCODE_ENDCALL);
        editText.dispatchKeyEvent(event);
    }

    /** Puts the emoji's text in place of the selection, or at the end when there is no cursor. */
    public static void input(EditText editText, Emojicon emojicon) {
        if (editText == null || emojicon == null) {
            return;
        }
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        Editable text = editText.getText();
        if (start < 0) {
            editText.append(emojicon.getEmoji());
        } else {
            text.replace(Math.min(start, end), Math.max(start, end), emojicon.getEmoji(), 0,
                    emojicon.getEmoji().length());
        }
    }
}
