// Stand-in for the meeting SDK's com.belrozo.videobox.view.mm.AbsMessageView, the base of its chat rows
// (the SDK is a host that is not rebuilt): it holds the row's listeners, which the chat list sets.
package com.belrozo.videobox.view.mm;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public abstract class AbsMessageView extends LinearLayout {

    public interface OnClickAvatarListener {
        void onClickAvatar(ChatMessageItem item);
    }

    public interface OnLongClickAvatarListener {
        boolean onLongClickAvatar(ChatMessageItem item);
    }

    public interface OnClickMessageListener {
        void onClickMessage(ChatMessageItem item);
    }

    public interface OnClickStatusImageListener {
        void onClickStatusImage(ChatMessageItem item);
    }

    public interface OnClickCancelListener {
        void onClickCancel(ChatMessageItem item);
    }

    public interface OnShowContextMenuListener {
        boolean onShowContextMenu(ChatMessageItem item);
    }

    private OnClickAvatarListener onClickAvatarListener;
    private OnLongClickAvatarListener onLongClickAvatarListener;
    private OnClickMessageListener onClickMessageListener;
    private OnClickStatusImageListener onClickStatusImageListener;
    private OnClickCancelListener onClickCancelListener;
    private OnShowContextMenuListener onShowContextMenuListener;

    public AbsMessageView(Context context) {
        super(context);
    }

    public AbsMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract void setMessageItem(ChatMessageItem messageItem);

    public OnClickAvatarListener getOnClickAvatarListener() {
        return onClickAvatarListener;
    }

    public void setOnClickAvatarListener(OnClickAvatarListener l) {
        onClickAvatarListener = l;
    }

    public OnLongClickAvatarListener getOnLongClickAvatarListener() {
        return onLongClickAvatarListener;
    }

    public void setOnLongClickAvatarListener(OnLongClickAvatarListener l) {
        onLongClickAvatarListener = l;
    }

    public OnClickMessageListener getOnClickMessageListener() {
        return onClickMessageListener;
    }

    public void setOnClickMessageListener(OnClickMessageListener l) {
        onClickMessageListener = l;
    }

    public OnClickStatusImageListener getOnClickStatusImageListener() {
        return onClickStatusImageListener;
    }

    public void setOnClickStatusImageListener(OnClickStatusImageListener l) {
        onClickStatusImageListener = l;
    }

    public OnClickCancelListener getOnClickCancelListenter() {
        return onClickCancelListener;
    }

    public void setOnClickCancelListener(OnClickCancelListener l) {
        onClickCancelListener = l;
    }

    public OnShowContextMenuListener getOnShowContextMenuListener() {
        return onShowContextMenuListener;
    }

    public void setOnShowContextMenuListener(OnShowContextMenuListener l) {
        onShowContextMenuListener = l;
    }
}
