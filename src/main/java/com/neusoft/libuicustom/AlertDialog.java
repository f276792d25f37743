/*
 * Single-button text dialog: BaseTextDialog with the cancel button hidden, where
 * setOnOkClickListener stores the confirm callback.
 */
package com.neusoft.libuicustom;

import android.content.Context;
import android.view.View;

/**
 * 提示对话框：内容 + 确定按钮
 */
public class AlertDialog extends BaseTextDialog {

    public AlertDialog(Context context) {
        super(context, false);
    }

    public void setOnOkClickListener(View.OnClickListener listener) {
        setConfirmButtonListener(listener);
    }
}
