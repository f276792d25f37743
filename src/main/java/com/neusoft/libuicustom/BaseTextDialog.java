/*
 * Shared base for the text dialogs. The constructor inflates one layout, looks up the title, the
 * content and the two buttons, and registers itself as the click listener of both buttons.
 * Subclasses choose whether the cancel button shows and give their own names for setting the two
 * stored callbacks. onClick picks a callback by comparing the clicked view with each button, then
 * dismisses the dialog.
 */
package com.neusoft.libuicustom;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * 文字对话框的公共部分：标题、内容、取消/确定按钮。
 * 点击按钮先回调调用方设置的监听，再关闭对话框。
 */
abstract class BaseTextDialog extends Dialog implements View.OnClickListener {

    protected TextView titleView;
    protected TextView contentView;
    protected Button cancelButton;
    protected Button confirmButton;

    private View.OnClickListener confirmListener;
    private View.OnClickListener cancelListener;

    BaseTextDialog(Context context, boolean withCancelButton) {
        super(context, R.style.libuicustom_dialog);
        setContentView(R.layout.libuicustom_dialog_text);
        titleView = (TextView) findViewById(R.id.libuicustom_dialog_title);
        contentView = (TextView) findViewById(R.id.libuicustom_dialog_content);
        cancelButton = (Button) findViewById(R.id.libuicustom_dialog_cancel);
        confirmButton = (Button) findViewById(R.id.libuicustom_dialog_confirm);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        if (!withCancelButton) {
            cancelButton.setVisibility(View.GONE);
        }
    }

    /**
     * While titleView is still unassigned, the call goes to Dialog's own window title. Once the
     * view exists, a null or empty title hides it, so no blank header shows.
     */
    @Override
    public void setTitle(CharSequence title) {
        if (titleView == null) {
            super.setTitle(title);
            return;
        }
        titleView.setText(title);
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setTitle(int titleId) {
        // Resolves the resource text first, so the same null and empty handling applies to
        // resource titles.
        setTitle(getContext().getText(titleId));
    }

    /**
     * Content has no empty check, so the content view stays visible even for empty text.
     */
    public void setContent(CharSequence content) {
        contentView.setText(content);
    }

    public void setContent(int resId) {
        contentView.setText(resId);
    }

    protected void setConfirmButtonListener(View.OnClickListener listener) {
        this.confirmListener = listener;
    }

    protected void setCancelButtonListener(View.OnClickListener listener) {
        this.cancelListener = listener;
    }

    @Override
    public void onClick(View v) {
        // The listener runs while the dialog still shows (callers check isShowing before they
        // navigate), then the dialog closes.
        if (v == confirmButton) {
            if (confirmListener != null) {
                confirmListener.onClick(v);
            }
        } else if (v == cancelButton) {
            if (cancelListener != null) {
                cancelListener.onClick(v);
            }
        }
        // Any click routed here ends in dismissal, whether or not a callback was set; the
        // isShowing check skips dismiss() when the callback has already closed the dialog.
        if (isShowing()) {
            dismiss();
        }
    }
}
