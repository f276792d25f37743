/*
 * Confirm-only text dialog; setConfirmClickListener and setConfirmListener both replace the same
 * confirm callback, which runs before the dialog is dismissed.
 */
package com.neusoft.libuicustom;

import android.content.Context;
import android.view.View;

/**
 * 提示对话框：内容 + 确定按钮
 */
public class SnapDialog extends BaseTextDialog {

    public SnapDialog(Context context) {
        super(context, false);
    }

    public void setConfirmClickListener(View.OnClickListener listener) {
        setConfirmButtonListener(listener);
    }

    public void setConfirmListener(View.OnClickListener listener) {
        setConfirmButtonListener(listener);
    }
}
