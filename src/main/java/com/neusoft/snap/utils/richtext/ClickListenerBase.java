package com.neusoft.snap.utils.richtext;

import android.text.style.ClickableSpan;

/**
 * 富文本中可点击片段的基类，配合LinkMovementMethod使用，子类实现onClick
 */
public abstract class ClickListenerBase extends ClickableSpan {
}
