// Stand-in for an emoji keyboard library (renamed): told when the keyboard's backspace key is tapped.
package com.belrorix.emoji.listener;

import android.view.View;

public interface OnEmojiconBackspaceClickedListener {
    void onEmojiconBackspaceClicked(View v);
}
