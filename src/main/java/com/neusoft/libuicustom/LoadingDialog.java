/*
 * Progress dialog built from a fixed layout; a tap outside does not close it, but the back key
 * still cancels it under Dialog's default cancelable setting.
 */
package com.neusoft.libuicustom;

import android.app.Dialog;
import android.content.Context;

/**
 * 正在加载提示框：转圈 + “加载中…”，点击外部不关闭
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context, R.style.libuicustom_dialog);
        setContentView(R.layout.libuicustom_dialog_loading);
        setCanceledOnTouchOutside(false);
    }
}
