// Stand-in for an emoji keyboard library (renamed): the emoji keyboard fragment under another
// name, with its own click listener type.
package com.belrorix.emoji;

public class EmojiFragment extends EmojiconsFragment {

    public interface OnEmojiconClickedListener extends com.belrorix.emoji.listener.OnEmojiconClickedListener {
    }

    public static EmojiFragment newInstance(boolean useSystemDefault) {
        return withArguments(new EmojiFragment(), useSystemDefault);
    }
}
