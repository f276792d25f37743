/*
 * Bottom sheet dialog that shares a conference invitation through SMS, QQ or in-app IM forwarding.
 * setConferenceDetail builds the share text from the conference data and must be called before an
 * option is tapped. Until then the text is empty, and the QQ and IM paths return without doing
 * anything. onCreateDialog inflates the layout, binds every option to onClick, and pins the window
 * to the bottom at full width. Every tap handled by onClick ends by dismissing the fragment,
 * whichever option was chosen.
 */
package com.neusoft.snap.train;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.zalteto.cflac.R;
import com.neusoft.nmaf.contact.ContactUtils;
import com.neusoft.nmaf.im.ImHelper;
import com.neusoft.nmaf.im.MessageBuilder;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.snap.activities.account.LoginActivity;
import com.neusoft.snap.conference.detail.ConferenceDetailBean;
import com.neusoft.snap.utils.AnalyticsUtil;
import com.neusoft.snap.utils.ResourceStringUtils;

public class ShareDialogFragment extends DialogFragment implements View.OnClickListener {

    private TextView wechatView;
    private TextView friendView;
    private TextView messageView;
    private TextView qqView;
    private TextView weiboView;
    private TextView forwardView;
    private Button cancelButton;

    private ConferenceDetailBean conferenceDetail;
    /**
     * Starts empty rather than null, so the TextUtils.isEmpty checks and the SMS body never see
     * null.
     */
    private String shareText = "";

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.share_dialog);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.snap_share_dialog, null);
        dialog.setContentView(view);
        // Tapping outside closes the sheet without sharing.
        dialog.setCanceledOnTouchOutside(true);

        // Views must be found before listeners are bound, or bindClickListeners would dereference
        // null fields.
        findViews(view);

        bindClickListeners();

        initData();
        Window win = dialog.getWindow();
        WindowManager.LayoutParams params = win.getAttributes();
        // Bottom gravity with match_parent width makes the dialog a full-width sheet along the
        // screen's lower edge.
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        win.setAttributes(params);
        return dialog;
    }

    public void setConferenceDetail(ConferenceDetailBean conferenceDetail) {
        this.conferenceDetail = conferenceDetail;
        // A null detail keeps any previously built text instead of clearing it.
        if (conferenceDetail != null) {
            String confPwd = this.conferenceDetail.getData().getConfPassword();
            // An empty or null password is shown as "无".
            confPwd = TextUtils.isEmpty(confPwd) ? "无" : confPwd;
            // The placeholders receive, in order, the current user's name, the conference name,
            // the start time via TrainHelper.formatDateTime, the conference number and the
            // password.
            shareText = String.format(ResourceStringUtils.getString(R.string.conference_share_text),
                    UserProfileManager.getInstance().getCurrentUser().getUserName(), this.conferenceDetail.getData().getConfName(),
                    TrainHelper.formatDateTime(this.conferenceDetail.getData().getStartTime()),
                    this.conferenceDetail.getData().getConfNumber(), confPwd);
        }
    }

    private void bindClickListeners() {
        wechatView.setOnClickListener(this);
        friendView.setOnClickListener(this);
        messageView.setOnClickListener(this);
        qqView.setOnClickListener(this);
        weiboView.setOnClickListener(this);
        forwardView.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    private void findViews(View view) {
        wechatView = (TextView) view.findViewById(R.id.share_dialog_wechat);
        friendView = (TextView) view.findViewById(R.id.share_dialog_friend);
        messageView = (TextView) view.findViewById(R.id.share_dialog_message);
        qqView = (TextView) view.findViewById(R.id.share_dialog_qq);
        weiboView = (TextView) view.findViewById(R.id.share_dialog_weibo);
        forwardView = (TextView) view.findViewById(R.id.share_dialog_forward);
        cancelButton = (Button) view.findViewById(R.id.share_dialog_cancel);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_dialog_wechat:
                AnalyticsUtil.trackEvent("SHARE_APP", "shareAppType", "微信");
                break;
            case R.id.share_dialog_friend:
                AnalyticsUtil.trackEvent("SHARE_APP", "shareAppType", "微信");
                break;
            case R.id.share_dialog_message:
                shareBySms();
                break;
            case R.id.share_dialog_qq:
                shareByQq();
                break;
            case R.id.share_dialog_weibo:
                shareByWeibo();
                break;
            case R.id.share_dialog_forward:
                // 判断是否已经登陆IM

                if (!ImHelper.isLoginKeySet()) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    getActivity().startActivity(intent);
                    break;
                } else {
                    shareToIm();
                }
                break;
            default:
                break;
        }
        // Runs for every id, including cancel and the login redirect.
        dismiss();
    }

    private void shareToIm() {
        if (TextUtils.isEmpty(shareText)) {
            return;
        }

        // Wraps shareText in a text message and passes it to ContactUtils.forwardMessage with null
        // for its second and third arguments.
        ReceivedMessageBodyBean messageBodyBean = MessageBuilder.getInstance().buildTextMessage("", "", "", shareText);
        ContactUtils.forwardMessage(getActivity(), null, null, messageBodyBean);
    }

    private void shareByWeibo() {
    }

    private void shareByQq() {
        if (TextUtils.isEmpty(shareText)) {
            return;
        }

        Intent textIntent = new Intent();
        textIntent.setAction(Intent.ACTION_SEND);
        textIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        textIntent.setType("text/plain");

        try {
            // Targets a specific QQ activity by package and class name; the chooser title is the
            // share text itself.
            textIntent.setClassName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
            Intent intent = Intent.createChooser(textIntent, shareText);
            if (intent == null) {
                return;
            }
            startActivity(intent);
        } catch (Exception e) {
            // On any exception from the chooser path, the explicit text intent is started directly
            // instead.
            startActivity(textIntent);
        }
    }

    private void shareBySms() {
        // "smsto:" with no number opens a new message with no recipient, with shareText prefilled
        // through the sms_body extra.
        Uri smsToUri = Uri.parse("smsto:");
        Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
        intent.putExtra("sms_body", shareText);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // 设备上没有可用的短信应用
            return;
        }
        // Reached only when an SMS app was launched, so attempts with no SMS app are not tracked.
        AnalyticsUtil.trackEvent("SHARE_APP", "shareAppType", "短信");
    }

    private void initData() {
    }


}
