/*
 * Bottom-sheet dialog offering ways to share a conference invitation. setConferenceDetail builds
 * the share text from the conference data and the current user's name. onCreateDialog inflates the
 * layout, binds the views and makes this fragment the single click listener for all of them.
 * onClick sends each option to SMS, a QQ share intent or forwarding into an in-app chat, then
 * dismisses the dialog whichever option was tapped. The share text stays empty until
 * setConferenceDetail receives a non-null bean, and until then the QQ and chat paths return
 * without doing anything.
 */
package com.neusoft.snap.conference;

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
import android.view.ViewGroup;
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
    private TextView tvShareWechat;
    private TextView tvShareWeibo;
    private TextView tvShareFriend;
    private TextView tvCopyLink;
    private TextView tvShareMessage;
    private TextView tvShareQq;
    private TextView tvShareForward;
    private TextView tvSubtitle;
    private Button btnCancel;

    /**
     * Starts as "" rather than null, so the share paths can test it with isEmpty. shareToChat and
     * shareToQq treat empty as nothing to share.
     */
    private String shareText = "";

    private ConferenceDetailBean conferenceDetail;

    public ShareDialogFragment() {
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // FEATURE_NO_TITLE must be requested before setContentView, otherwise Android throws.
        Dialog dialog = new Dialog(getActivity(), R.style.share_dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.snap_share_dialog, null);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        bindViews(view);
        setClickListeners();
        initData();
        // Window attributes are set after the content is in place, so the sheet sits at the bottom
        // and spans the full screen width.
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        return dialog;
    }

    /**
     * Assumes getData() is non-null whenever the bean is. A null bean still replaces
     * conferenceDetail but leaves the previous shareText unchanged.
     */
    public void setConferenceDetail(ConferenceDetailBean conferenceDetailBean) {
        this.conferenceDetail = conferenceDetailBean;
        if (this.conferenceDetail != null) {
            String password = conferenceDetail.getData().getConfPassword();
            // An empty or null password is shown as "无", so the format always receives a value.
            if (TextUtils.isEmpty(password)) {
                password = "无";
            }
            // Fills conference_share_text in this order: user name, conference name, start time
            // via formatDateTime, conference number, password.
            shareText = String.format(ResourceStringUtils.getString(R.string.conference_share_text),
                    UserProfileManager.getInstance().getCurrentUser().getUserName(),
                    conferenceDetail.getData().getConfName(),
                    ConferenceUtils.formatDateTime(conferenceDetail.getData().getStartTime()),
                    conferenceDetail.getData().getConfNumber(),
                    password);
        }
    }

    private void initData() {

    }

    private void setClickListeners() {
        tvShareWechat.setOnClickListener(this);
        tvCopyLink.setOnClickListener(this);
        tvShareFriend.setOnClickListener(this);
        tvShareMessage.setOnClickListener(this);
        tvShareQq.setOnClickListener(this);
        tvShareWeibo.setOnClickListener(this);
        tvShareForward.setOnClickListener(this);
        // The subtitle and cancel button match no branch in onClick, so tapping them only
        // dismisses the dialog.
        tvSubtitle.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }

    private void bindViews(View view) {
        tvShareWechat = (TextView) view.findViewById(R.id.share_dialog_wechat);
        tvShareFriend = (TextView) view.findViewById(R.id.share_dialog_friend);
        tvShareMessage = (TextView) view.findViewById(R.id.share_dialog_message);
        tvShareQq = (TextView) view.findViewById(R.id.share_dialog_qq);
        tvShareWeibo = (TextView) view.findViewById(R.id.share_dialog_weibo);
        tvShareForward = (TextView) view.findViewById(R.id.share_dialog_forward);
        tvCopyLink = (TextView) view.findViewById(R.id.share_dialog_copy_link);
        tvSubtitle = (TextView) view.findViewById(R.id.share_dialog_subtitle);
        tvSubtitle.setVisibility(View.VISIBLE);
        btnCancel = (Button) view.findViewById(R.id.share_dialog_cancel);
    }


    @Override
    public void onClick(View v) {
        int vId = v.getId();
        // Both WeChat options only log an analytics event before the dialog closes.
        if (vId == R.id.share_dialog_wechat) {
            AnalyticsUtil.onEvent("SHARE_APP", "shareAppType", "微信");
        } else if (vId == R.id.share_dialog_friend) {
            AnalyticsUtil.onEvent("SHARE_APP", "shareAppType", "微信");
        } else if (vId == R.id.share_dialog_message) {
            shareBySms();
        } else if (vId == R.id.share_dialog_qq) {
            shareToQq();
        } else if (vId == R.id.share_dialog_weibo) {
            shareToWeibo();
        } else if (vId == R.id.share_dialog_forward) {
            // Forwarding needs an IM login key. Without one, the user is sent to LoginActivity and
            // nothing is forwarded.
            if (!ImHelper.isLoginKeySet()) {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                getActivity().startActivity(intent);
            } else {
                shareToChat();
            }
        }
        // Runs after every branch, so the dialog closes after any choice.
        dismiss();
    }

    /**
     * 转发到聊天
     */
    private void shareToChat() {
        if (TextUtils.isEmpty(shareText)) {
            return;
        }
        // Builds a text message whose first three fields are empty and passes it to
        // ContactUtils.forwardMessage with no preset target.
        ReceivedMessageBodyBean messageBodyBean = MessageBuilder.getInstance().buildTextMessage("", "", "",
                shareText);
        ContactUtils.forwardMessage(getActivity(), null, null, messageBodyBean);
    }

    /**
     * 分享到QQ
     */
    private void shareToQq() {
        if (TextUtils.isEmpty(shareText)) {
            return;
        }
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        shareIntent.setType("text/plain");

        //设置分享列表的标题，并且每次都显示分享列表
        try {
            // Aims the intent at QQ's JumpActivity by explicit class name, and the share text
            // doubles as the chooser title. If starting the chooser throws, the plain intent is
            // started instead, still aimed at QQ.
            shareIntent.setClassName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
            Intent chooserIntent = Intent.createChooser(shareIntent, shareText);
            if (chooserIntent == null) {
                return;
            }
            startActivity(chooserIntent);
        } catch (Exception e) {
            startActivity(shareIntent);
        }
    }

    /**
     * 分享到微博，暂无实现
     */
    private void shareToWeibo() {
    }

    /**
     * 短信分享
     */
    private void shareBySms() {
        // "smsto:" with no number, plus the sms_body extra, opens an SMS compose screen with the
        // text filled in. The analytics event is logged only if an app was found to handle it.
        Uri smsUri = Uri.parse("smsto:");
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, smsUri);
        sendIntent.putExtra("sms_body", shareText);
        try {
            startActivity(sendIntent);
            AnalyticsUtil.onEvent("SHARE_APP", "shareAppType", "短信");
        } catch (ActivityNotFoundException e) {
            // No app on this device handles SMS.
        }
    }
}
