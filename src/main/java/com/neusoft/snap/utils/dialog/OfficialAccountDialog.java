/*
 * Shows a bottom-anchored, full-width action sheet for one official-account article message. The
 * host calls setMessage, and optionally setListener, before the sheet is used, because onClick
 * reads both fields. onCreateDialog inflates the layout, looks up the four views and routes all
 * their clicks to onClick. A click opens the account detail screen, forwards the message as a
 * serialized article, or reports a collect action to the listener, and then closes the sheet.
 */
package com.neusoft.snap.utils.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.zalteto.cflac.R;
import com.neusoft.nmaf.contact.ContactUtils;
import com.neusoft.nmaf.im.beans.ReceivedMessageBaseBean;
import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.nmaf.im.beans.ReceivedMessageFileBean;
import com.neusoft.snap.activities.officialAccounts.OfficialAccountDetailActivity;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.vo.OfficialAccountsMsgVO;

public class OfficialAccountDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Callback for the collect action; it receives the article id, the fixed type string
     * "public_account_article" and the message time.
     */
    public interface ArticleActionListener {
        void onArticleAction(String id, String type, long msgTime);
    }

    /**
     * Set through setMessage rather than fragment arguments, so a fragment recreated by the system
     * starts with null here and onClick returns at once.
     */
    private OfficialAccountsMsgVO message;
    private TextView showAccountView;
    private TextView forwardView;
    private TextView collectionView;
    private Button cancelButton;

    private ArticleActionListener listener;

    public void setListener(ArticleActionListener listener) {
        this.listener = listener;
    }

    public void setMessage(OfficialAccountsMsgVO message) {
        this.message = message;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The share_dialog style, together with the window gravity and width set below, places the
        // sheet at the screen bottom across the full width.
        Dialog dialog = new Dialog(getActivity(), R.style.share_dialog);
        dialog.requestWindowFeature((int) Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(getActivity()).inflate(
                R.layout.dialog_official_account, null);
        dialog.setContentView(view);

        // An outside tap cancels the dialog without reaching onClick, so no action runs and the
        // listener is not called.
        dialog.setCanceledOnTouchOutside(true);

        // Views must be bound before listeners are attached, since bindClickListeners dereferences
        // all four fields.
        bindViews(view);

        bindClickListeners();

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        p.gravity = Gravity.BOTTOM;
        p.width = ViewGroup.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(p);
        return dialog;
    }

    private void bindClickListeners() {
        showAccountView.setOnClickListener(this);
        forwardView.setOnClickListener(this);
        collectionView.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    private void bindViews(View root) {

        showAccountView = (TextView) root.findViewById(R.id.off_account_show_account);
        forwardView = (TextView) root.findViewById(R.id.off_account_forward);
        collectionView = (TextView) root.findViewById(R.id.off_account_collection);
        cancelButton = (Button) root.findViewById(R.id.off_account_cancle);


    }

    @Override
    public void onClick(View v) {
        // Without a message no action has data; this early return also skips the dismiss below, so
        // the sheet stays open.
        if (message == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.off_account_show_account:
                //跳转到公众号详情
                Intent intent = new Intent(getActivity(), OfficialAccountDetailActivity.class);
                // The detail screen gets the account id under the "id" extra.
                intent.putExtra("id", message.getPubAccountId());
                startActivity(intent);
                break;
            case R.id.off_account_forward:
                //转发该文章
                forwardArticle();
                break;
            case R.id.off_account_collection:
                //收藏文章
                if (listener != null) {
                    // Collection is delegated to the host; with no listener set the click only
                    // closes the sheet.
                    listener.onArticleAction(message.getArticleId(), "public_account_article", message.getTime());
                }
                break;
        }
        // Runs for every handled click including cancel; the state-loss variant avoids the
        // exception dismiss would throw once the host has saved its state.
        dismissAllowingStateLoss();
    }

    //转发文章
    private void forwardArticle() {
        // Nests the whole message, serialized to JSON and tagged "public_account_article", as
        // body, then base, then file bean, and passes that body to ContactUtils.forwardMessage
        // with two null arguments.
        ReceivedMessageBodyBean body = new ReceivedMessageBodyBean();
        ReceivedMessageBaseBean base = new ReceivedMessageBaseBean();
        ReceivedMessageFileBean fmfb = new ReceivedMessageFileBean();
        fmfb.setFrom("public_account_article");
        fmfb.setContent(JsonUtils.toJson2(message));
        base.setFmfb(fmfb);
        body.setMessage(base);
        ContactUtils.forwardMessage(getActivity(), null, null, body);
    }
}
