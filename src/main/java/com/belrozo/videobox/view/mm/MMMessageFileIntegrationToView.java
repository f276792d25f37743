/*
 * Shows a file-integration message sent by the user, adding upload-aware progress styling and
 * sending and failed indicators on top of the base binding. setMessageItem swaps the progress
 * drawable before calling the base, so the progress the base sets lands on the right drawable. It
 * then derives the sending spinner and the failure icon from the message and transfer states.
 */
package com.belrozo.videobox.view.mm;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import us.zoom.app.R;

public class MMMessageFileIntegrationToView extends MMMessageFileIntegrationView{

    public MMMessageFileIntegrationToView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MMMessageFileIntegrationToView(Context context) {
        super(context);
    }

    @Override
    protected void inflateLayout() {
        inflate(getContext(),R.layout.zm_mm_message_file_integration_to, this);
    }

    @Override
    public void setMessageItem(ChatMessageItem messageItem) {
        int resId;
        // Transfer states 1 to 4 count as uploading and use the uploading drawable; any other
        // state, or no transfer info, uses the download drawable.
        if (messageItem.fileTransferInfo != null && isUploadingState(messageItem.fileTransferInfo.state)) {
            resId = R.drawable.zm_uploading_percent;
        } else {
            resId = R.drawable.zm_downloading_percent_ondark;
        }
        Drawable d =getResources().getDrawable(resId);
        // The new drawable takes the old one's bounds so it draws at the same size before the next
        // layout pass; progress restarts at 0 and the base binding then sets the real value.
        d.setBounds(downloadProgress.getProgressDrawable().getBounds());
        downloadProgress.setProgressDrawable(d);
        downloadProgress.setProgress(0);

        super.setMessageItem(messageItem);
        // Sending is applied before failed so that a failure, which also hides the spinner, wins
        // when both would hold.
        setSending(messageItem.messageState == 1);
        setFailed(messageItem.fileTransferInfo != null && (messageItem.fileTransferInfo.state == 2 || messageItem.fileTransferInfo.state == 18) || messageItem.messageState == 4
                || messageItem.messageState == 5);
    }

    public void setSending(boolean isSending) {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(isSending ? View.VISIBLE : View.GONE);
        }
    }

    public void setFailed(boolean isFailed) {
        // With isFailed false the fail image is still assigned, but the status image is hidden.
        setStatusImage(isFailed, R.drawable.zm_mm_msg_state_fail);
        if (isFailed)
            setSending(false);
    }

    private static boolean isUploadingState(int state) {
        switch (state) {
            case 1:
            case 2:
            case 3:
            case 4:
                return true;
        }
        return false;
    }

    @Override
    protected Drawable getMesageBackgroudDrawable() {
        // Outgoing bubbles always pass false as the fourth flag.
        return new MessageBackgroundDrawable(getContext(), 0, messageItem.isContinuousMessage, false, 0, 0, 0, 0);
    }

}
