/*
 * Shows a bottom-anchored sheet of share targets and routes each tap to one channel: WeChat, SMS,
 * QQ, Weibo, an in-app message forward, or a microblog post through the mobile API. setMessageOnly
 * and setShareObj are read once in onCreateDialog, so they must be called before the dialog is
 * shown; a missing ShareObj is replaced by fixed default content. Every tap dismisses the sheet,
 * and the channels that report back later (QQ, Weibo, the microblog post) show their outcome as a
 * toast from their own callbacks.
 */
package com.neusoft.snap.views;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.zalteto.cflac.R;
import com.neusoft.libuicustom.ConfirmDialog;
import com.neusoft.libuicustom.utils.ShareObj;
import com.neusoft.libuicustom.utils.WeChatShareHelper;
import com.neusoft.nmaf.contact.ContactUtils;
import com.neusoft.nmaf.im.ImHelper;
import com.neusoft.nmaf.im.MessageBuilder;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.activities.account.LoginActivity;
import com.neusoft.snap.utils.AnalyticsUtil;
import com.neusoft.snap.utils.JsonRequestParams;
import com.neusoft.snap.utils.ToastUtils;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements WbShareCallback so the outcome of the Weibo share started in shareToWeibo lands in
 * the onWbShare methods at the end of the class.
 */
public class ShareDialog extends DialogFragment implements View.OnClickListener, WbShareCallback {

  private TextView weiboText;
  private TextView circleText;
  private TextView qqText;
  private Button cancelButton;
  private TextView wechatText;
  private TextView friendText;
  private TextView forwardText;
  private TextView messageText;

  /**
   * Content for the WeChat, QQ, Weibo, forward and microblog channels; the SMS channel ignores it
   * and sends fixed text.
   */
  private ShareObj shareObj;

  /**
   * When true, initData hides the microblog, QQ, Weibo and forward entries and shows the SMS
   * entry; the two WeChat entries and cancel stay visible either way.
   */
  private boolean messageOnly = false;

  private WbShareHandler weiboShareHandler;
  private Tencent tencentApi;

  @NonNull
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Dialog dialog = new Dialog(getActivity(),R.style.share_dialog);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

    View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.snap_share_dialog, null);
    dialog.setContentView(contentView);
    dialog.setCanceledOnTouchOutside(true);
    // Order matters: bindViews must fill the view fields before bindListeners and initData
    // dereference them.
    bindViews(contentView);
    bindListeners();
    initData();

    // Anchors the window to the bottom edge at full width, giving the sheet layout.
    Window window = dialog.getWindow();
    WindowManager.LayoutParams layoutParams = window.getAttributes();
    layoutParams.gravity = Gravity.BOTTOM;
    layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
    window.setAttributes(layoutParams);

    return dialog;
  }

  /**
   * Takes effect only if called before onCreateDialog runs, because initData reads the flag once.
   */
  public void setMessageOnly(boolean messageOnly) {
    this.messageOnly = messageOnly;
  }

  /**
   * Must be called before the dialog is created; a null value leaves initData to install the
   * default content.
   */
  public void setShareObj(ShareObj shareObj) {
    this.shareObj = shareObj;
  }

  private void initData() {
    messageText.setVisibility(messageOnly ? View.VISIBLE : View.GONE);

    circleText.setVisibility(messageOnly ? View.GONE : View.VISIBLE);
    qqText.setVisibility(messageOnly ? View.GONE : View.VISIBLE);
    weiboText.setVisibility(messageOnly ? View.GONE : View.VISIBLE);
    forwardText.setVisibility(messageOnly ? View.GONE : View.VISIBLE);

    // Both SDK clients are created here, so shareToQq and shareToWeibo depend on initData having
    // run before any tap.
    tencentApi = Tencent.createInstance("YOUR_QQ_APP_ID", getContext());
    weiboShareHandler = new WbShareHandler(getActivity());
    weiboShareHandler.registerApp();

    // Default content when no caller supplied one; it sets thumbImgId but not thumbImgUrl, so a QQ
    // share of this default sends a null imageUrl.
    if (shareObj == null) {
      shareObj = new ShareObj();
      shareObj.webpageUrl = "http://app.example/odata/share.html";
      shareObj.title = "示例联合会";
      shareObj.description = "开启文艺工作者身边的联络交流新渠道";
      shareObj.thumbImgId = R.drawable.ic_launcher;
    }
  }

  private void bindListeners() {
    wechatText.setOnClickListener(this);
    friendText.setOnClickListener(this);
    messageText.setOnClickListener(this);
    qqText.setOnClickListener(this);
    weiboText.setOnClickListener(this);
    forwardText.setOnClickListener(this);
    circleText.setOnClickListener(this);
    cancelButton.setOnClickListener(this);
  }

  private void bindViews(View contentView) {
    wechatText = (TextView) contentView.findViewById(R.id.share_dialog_wechat);
    friendText = (TextView) contentView.findViewById(R.id.share_dialog_friend);
    messageText = (TextView) contentView.findViewById(R.id.share_dialog_message);
    qqText = (TextView) contentView.findViewById(R.id.share_dialog_qq);
    weiboText = (TextView) contentView.findViewById(R.id.share_dialog_weibo);
    forwardText = (TextView) contentView.findViewById(R.id.share_dialog_forward);
    circleText = (TextView) contentView.findViewById(R.id.share_dialog_wenlian);
    cancelButton = (Button) contentView.findViewById(R.id.share_dialog_cancel);
  }

  @Override
  public void onClick(View v) {
    // Cancel has no branch of its own: it falls through to the dismiss at the end, like every
    // other tap.
    int id = v.getId();
    if (id == R.id.share_dialog_wechat) {
      WeChatShareHelper.getInstance(getActivity())
          .share(getActivity(), true, shareObj);
      AnalyticsUtil.reportEvent("SHARE_APP","shareAppType","微信");
      ContactUtils.reportAction("share");

    } else if (id == R.id.share_dialog_friend) {
      WeChatShareHelper.getInstance(getActivity())
          .share(getActivity(), false, shareObj);
      ContactUtils.reportAction("share");
      AnalyticsUtil.reportEvent("SHARE_APP","shareAppType","微信");
    } else if (id == R.id.share_dialog_message) {
      shareBySms();
    } else if (id == R.id.share_dialog_qq) {
      shareToQq();
    } else if (id == R.id.share_dialog_weibo) {
      shareToWeibo();
    } else if (id == R.id.share_dialog_forward) {
      // Forward and microblog need a set IM login key; without one the tap opens LoginActivity
      // instead and nothing is shared.
      if (!ImHelper.isLoginKeySet()) {
        getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));
      }else {
        shareToIm();
      }
    } else if (id == R.id.share_dialog_wenlian) {
      if (!ImHelper.isLoginKeySet()) {
        getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));
      }else {
        shareToCircle();
      }
    }
    // Runs for every tap, after the chosen share has been started; the confirmation dialog opened
    // by shareToCircle is a separate dialog and is shown independently of this fragment.
    dismiss();
  }

  private void shareToCircle() {
    if (shareObj == null) return;
    // Nothing is sent until the user presses confirm; only then is the POST built and sent.
    ConfirmDialog confirmDialog = new ConfirmDialog(getActivity());
    confirmDialog.setContent("确定把文章分享到示例圈");
    confirmDialog.setOnConfirmListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        JsonRequestParams jsonRequestParams = new JsonRequestParams();
        jsonRequestParams.setBody(UrlBuilder.getMobileUrl()).append(
            "microblog/ordinary/publish");
        // The post body carries only the share URL as content, with scopeId set to open, sent to
        // the publish path under the mobile base URL.
        jsonRequestParams.putParam("content", shareObj.webpageUrl);
        jsonRequestParams.putParam("scopeId", "open");
        jsonRequestParams.post(new JsonResponseHandler() {

          @Override
          public void onSuccess(int response, JSONObject obj) {
            // Success needs a JSON field code equal to 0; a non-zero code or a missing field
            // (caught as JSONException) both fall to the failure toast. The application context
            // keeps the toast independent of this already dismissed fragment.
            try {
              int code = obj.getInt("code");
              if (code == 0) {
                ToastUtils.showToastOnUiThread(SnapApplication.context, "发布成功");
                return;
              }
            } catch (JSONException e) {
              e.printStackTrace();
            }
            ToastUtils.showToastOnUiThread(SnapApplication.context, "发布失败");
          }

          @Override
          public void onFailure(Throwable arg0, String response) {
            ToastUtils.showToastOnUiThread(SnapApplication.context, "发布失败");
          }
        });
      }
    });
    confirmDialog.show();
  }

  private void shareToIm() {
    if (shareObj == null) return;
    // Only the share URL goes into the text message; title and description are not forwarded.
    ReceivedMessageBodyBean messageBodyBean = MessageBuilder.getInstance()
        .buildTextMessage("", "", "", shareObj.webpageUrl);
    ContactUtils.forwardMessage(getActivity(), null, null, messageBodyBean);
  }

  private void shareToWeibo() {
    if (shareObj == null) return;
    WebpageObject webObj = new WebpageObject();

    // A fresh GUID per share gives each Weibo media object its own identify value.
    webObj.identify = Utility.generateGUID();
    webObj.title = shareObj.title;
    webObj.description = shareObj.description;

    // The thumbnail is always the launcher icon, whatever thumbImgId the ShareObj carries.
    webObj.setThumbImage(BitmapFactory.decodeResource(getResources(),R.drawable.ic_launcher));

    webObj.actionUrl = shareObj.webpageUrl;
    webObj.defaultText = "";

    WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
    weiboMessage.mediaObject = webObj;
    // The result arrives later through onWbShareSuccess, onWbShareCancel or onWbShareFail.
    weiboShareHandler.shareMessage(weiboMessage,false);
  }

  private void shareToQq() {
    if (shareObj == null)return;
    Bundle params = new Bundle();
    params.putInt("req_type", 1);
    // Title, summary, target URL and image URL all come from shareObj; imageUrl is null when only
    // thumbImgId was set.
    params.putString("title", shareObj.title);
    params.putString("summary", shareObj.description);
    params.putString("targetUrl", shareObj.webpageUrl);
    params.putString("imageUrl", shareObj.thumbImgUrl);

    // The listener turns the three outcomes (complete, error, cancel) into toasts on the current
    // activity.
    tencentApi.a(getActivity(), params, new IUiListener() {
      @Override
      public void onComplete(Object o) {
        ToastUtils.showToastOnUiThread(getActivity(), "分享成功");
      }

      @Override
      public void onError(UiError error) {
        ToastUtils.showToastOnUiThread(getActivity(), "分享失败");
      }

      @Override
      public void onCancel() {
        ToastUtils.showToastOnUiThread(getActivity(), "分享取消");
      }
    });
  }

  private void shareBySms(){
    // smsto: with no number opens a compose screen with an empty recipient; the body below is
    // fixed text, not taken from shareObj.
    Uri smsToUri = Uri.parse( "smsto:");
    Intent intent = new  Intent(Intent.ACTION_SENDTO, smsToUri);
    intent.putExtra("sms_body", "示例联合会\n" +
        "开启文艺工作者身边的联络交流新渠道\n" +
        "http://app.example/odata/share.html");
    // If no app handles ACTION_SENDTO the method returns before reporting, so the share counters
    // only record SMS shares that actually launched.
    try {
      startActivity( intent);
    } catch (ActivityNotFoundException e) {
      return;
    }
    ContactUtils.reportAction("share");
    AnalyticsUtil.reportEvent("SHARE_APP","shareAppType","短信");
  }

  @Override
  public void onWbShareSuccess() {
    ToastUtils.showToastOnUiThread(getActivity(), "分享成功");
  }

  @Override
  public void onWbShareCancel() {
    ToastUtils.showToastOnUiThread(getActivity(), "分享取消");
  }

  @Override
  public void onWbShareFail() {
    ToastUtils.showToastOnUiThread(getActivity(), "分享失败");
  }
}
