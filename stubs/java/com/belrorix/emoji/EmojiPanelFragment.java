// Stand-in for an emoji keyboard library (renamed): the emoji keyboard fragment under another
// name, with its own click listener type.
package com.belrorix.emoji;

public class EmojiPanelFragment extends EmojiconsFragment {

    public interface OnEmojiconClickedListener extends com.belrorix.emoji.listener.OnEmojiconClickedListener {
    }

    public static EmojiPanelFragment newInstance(boolean useSystemDefault) {
        return withArguments(new EmojiPanelFragment(), useSystemDefault);
    }
}
