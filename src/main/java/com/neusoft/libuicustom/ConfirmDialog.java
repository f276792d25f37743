/*
 * Two-button text dialog built on BaseTextDialog with the cancel button visible. Its many setters
 * are aliases that fall into three groups: message text, button labels and button callbacks. Each
 * group forwards to one BaseTextDialog member, so a later call under any alias replaces a value
 * set under another.
 */
package com.neusoft.libuicustom;

import android.content.Context;
import android.view.View;

/**
 * 确认对话框：内容 + 取消/确定两个按钮
 */
public class ConfirmDialog extends BaseTextDialog {

    public ConfirmDialog(Context context) {
        super(context, true);
    }

    public void setMessage(CharSequence message) {
        setContent(message);
    }

    /**
     * This overload and the four res-id setters below all pass the id to TextView.setText(int),
     * which throws Resources.NotFoundException for an id that is not a string resource.
     */
    public void setMessage(int resId) {
        setContent(resId);
    }

    public void setMessageRes(int resId) {
        setContent(resId);
    }

    public void setContentRes(int resId) {
        setContent(resId);
    }

    public void setContentResId(int resId) {
        setContent(resId);
    }

    public void setContentText(int resId) {
        setContent(resId);
    }

    /**
     * Aligns the text inside the content view; the view's position in the layout is unchanged.
     */
    public void setContentGravity(int gravity) {
        contentView.setGravity(gravity);
    }

    /**
     * 点击内容文字的监听，不关闭对话框
     */
    public void setOnContentClickListener(View.OnClickListener listener) {
        contentView.setOnClickListener(listener);
    }

    /**
     * Labels are set directly on the buttons, independent of the stored callbacks; the confirm
     * label has three name pairs taking text or a resource id, while the cancel label only takes
     * text.
     */
    public void setConfirmText(CharSequence text) {
        confirmButton.setText(text);
    }

    public void setConfirmText(int resId) {
        confirmButton.setText(resId);
    }

    public void setConfirmButtonText(CharSequence text) {
        setConfirmText(text);
    }

    public void setConfirmButtonText(int resId) {
        setConfirmText(resId);
    }

    public void setOkButtonText(CharSequence text) {
        setConfirmText(text);
    }

    public void setOkButtonText(int resId) {
        setConfirmText(resId);
    }

    public void setCancelText(CharSequence text) {
        cancelButton.setText(text);
    }

    public void setCancelButtonText(CharSequence text) {
        setCancelText(text);
    }

    /**
     * All eight confirm-callback aliases overwrite the same field, so the last call wins; null
     * leaves the button only dismissing the dialog.
     */
    public void setOnConfirmClickListener(View.OnClickListener listener) {
        setConfirmButtonListener(listener);
    }

    public void setConfirmClickListener(View.OnClickListener listener) {
        setConfirmButtonListener(listener);
    }

    public void setConfirmListener(View.OnClickListener listener) {
        setConfirmButtonListener(listener);
    }

    public void setOnConfirmListener(View.OnClickListener listener) {
        setConfirmButtonListener(listener);
    }

    public void setOkClickListener(View.OnClickListener listener) {
        setConfirmButtonListener(listener);
    }

    public void setOkListener(View.OnClickListener listener) {
        setConfirmButtonListener(listener);
    }

    public void setOkButtonClickListener(View.OnClickListener listener) {
        setConfirmButtonListener(listener);
    }

    public void setOkButtonListener(View.OnClickListener listener) {
        setConfirmButtonListener(listener);
    }

    public void setOnCancelClickListener(View.OnClickListener listener) {
        setCancelButtonListener(listener);
    }

    public void setCancelClickListener(View.OnClickListener listener) {
        setCancelButtonListener(listener);
    }

    public void setCancelListener(View.OnClickListener listener) {
        setCancelButtonListener(listener);
    }

    /**
     * 取消按钮的监听（返回键、点外部取消仍用Dialog.setOnCancelListener）
     */
    public void setOnCancelListener(View.OnClickListener listener) {
        // Because this overload takes a View.OnClickListener, it sits beside
        // Dialog.setOnCancelListener(DialogInterface.OnCancelListener) instead of replacing it;
        // the argument's type decides which one runs.
        setCancelButtonListener(listener);
    }
}
