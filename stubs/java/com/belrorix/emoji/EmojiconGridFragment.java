// Stand-in for an emoji keyboard library (renamed): the app only uses its click listener type,
// which the keyboard (EmojiPanel) calls on the hosting activity.
package com.belrorix.emoji;

public final class EmojiconGridFragment {

    public interface OnEmojiconClickedListener extends com.belrorix.emoji.listener.OnEmojiconClickedListener {
    }

    private EmojiconGridFragment() {
    }
}
