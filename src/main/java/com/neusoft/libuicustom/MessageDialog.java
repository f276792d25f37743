/*
 * Confirm-only text dialog that offers three names for the confirm callback; each overwrites the
 * same stored listener, which runs before the dialog dismisses.
 */
package com.neusoft.libuicustom;

import android.content.Context;
import android.view.View;

/**
 * 消息对话框：内容 + 确定按钮
 */
public class MessageDialog extends BaseTextDialog {

    public MessageDialog(Context context) {
        super(context, false);
    }

    public void setConfirmListener(View.OnClickListener listener) {
        setConfirmButtonListener(listener);
    }

    public void setOnConfirmClickListener(View.OnClickListener listener) {
        setConfirmButtonListener(listener);
    }

    public void setOnConfirmListener(View.OnClickListener listener) {
        setConfirmButtonListener(listener);
    }
}
