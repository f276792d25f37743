/*
 * Text dialog with only the confirm button visible; setOkListener stores the callback that runs
 * before the dialog closes.
 */
package com.neusoft.libuicustom;

import android.content.Context;
import android.view.View;

/**
 * 内容对话框：内容 + 确定按钮
 */
public class ContentDialog extends BaseTextDialog {

    public ContentDialog(Context context) {
        super(context, false);
    }

    public void setOkListener(View.OnClickListener listener) {
        setConfirmButtonListener(listener);
    }
}
