/*
 * A text dialog with one confirm button, where both public setters hand the same listener to the
 * base class's confirm button.
 */
package com.neusoft.libuicustom;

import android.content.Context;
import android.view.View;

/**
 * 提示对话框：内容 + 确定按钮
 */
public class TipDialog extends BaseTextDialog {

    public TipDialog(Context context) {
        super(context, false);
    }

    public void setConfirmClickListener(View.OnClickListener listener) {
        setConfirmButtonListener(listener);
    }

    public void setOnConfirmClickListener(View.OnClickListener listener) {
        setConfirmButtonListener(listener);
    }
}
