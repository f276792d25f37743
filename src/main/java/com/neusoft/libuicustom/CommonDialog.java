/*
 * Confirm-only text dialog; setConfirmListener and setOkButtonClickListener both store the same
 * confirm callback, and with none set the button only dismisses.
 */
package com.neusoft.libuicustom;

import android.content.Context;
import android.view.View;

/**
 * 通用提示对话框：内容 + 确定按钮（未设监听时确定只关闭对话框）
 */
public class CommonDialog extends BaseTextDialog {

    public CommonDialog(Context context) {
        super(context, false);
    }

    public void setConfirmListener(View.OnClickListener listener) {
        setConfirmButtonListener(listener);
    }

    public void setOkButtonClickListener(View.OnClickListener listener) {
        setConfirmButtonListener(listener);
    }
}
