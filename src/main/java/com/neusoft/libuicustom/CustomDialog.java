/*
 * Text dialog with only the confirm button shown; setOnConfirmClickListener stores the callback
 * that runs before dismissal.
 */
package com.neusoft.libuicustom;

import android.content.Context;
import android.view.View;

/**
 * 自定义提示对话框：内容 + 确定按钮
 */
public class CustomDialog extends BaseTextDialog {

    public CustomDialog(Context context) {
        super(context, false);
    }

    public void setOnConfirmClickListener(View.OnClickListener listener) {
        setConfirmButtonListener(listener);
    }
}
