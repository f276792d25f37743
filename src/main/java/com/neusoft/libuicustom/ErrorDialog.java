package com.neusoft.libuicustom;

import android.content.Context;
import android.view.View;

/**
 * 错误提示对话框：内容 + 确定按钮
 */
public class ErrorDialog extends BaseTextDialog {

    public ErrorDialog(Context context) {
        super(context, false);
    }

    public void setConfirmListener(View.OnClickListener listener) {
        setConfirmButtonListener(listener);
    }
}
