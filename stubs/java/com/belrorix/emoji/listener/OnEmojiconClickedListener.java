// Stand-in for an emoji keyboard library (renamed): told which emoji the keyboard's user tapped.
package com.belrorix.emoji.listener;

import com.belrorix.emoji.emoji.Emojicon;

public interface OnEmojiconClickedListener {
    void onEmojiconClicked(Emojicon emojicon);
}
