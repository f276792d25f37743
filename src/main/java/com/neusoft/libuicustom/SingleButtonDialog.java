/*
 * Text dialog whose only visible button is BaseTextDialog's confirm button, with setters for its
 * callback and for its label from a string resource.
 */
package com.neusoft.libuicustom;

import android.content.Context;
import android.view.View;

/**
 * 单按钮对话框：内容 + 一个可改文字的按钮
 */
public class SingleButtonDialog extends BaseTextDialog {

    public SingleButtonDialog(Context context) {
        super(context, false);
    }

    public void setButtonClickListener(View.OnClickListener listener) {
        setConfirmButtonListener(listener);
    }

    public void setButtonText(int resId) {
        confirmButton.setText(resId);
    }
}
