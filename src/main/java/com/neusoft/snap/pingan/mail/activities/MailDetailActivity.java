/*
 * Reads one mail: header fields come from the passed ReceListVo, and the body, recipients and
 * attachments come from three independent requests that all send the same user and mail ids. Each
 * request fills its own field or list and notifies its adapter, and the three may complete in any
 * order. Reply-all and forward go through openWrite, which hands the mail, the loaded body HTML
 * and the loaded attachments to MailWriteActivity. Because of that, openWrite waits for the
 * attachments before opening when the mail has any.
 */
package com.neusoft.snap.pingan.mail.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.zalteto.cflac.R;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.pingan.mail.adapter.MailChatAdapter;
import com.neusoft.snap.pingan.mail.adapter.MailFileAdapter;
import com.neusoft.snap.pingan.mail.utils.MailUrls;
import com.neusoft.snap.pingan.mail.vo.MailFileVo;
import com.neusoft.snap.pingan.mail.vo.ReceListVo;
import com.neusoft.snap.utils.HttpRequestUtils;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.views.NoScrollGridView;
import com.neusoft.snap.views.NoScrollListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 读信：邮件头、收件人、正文和附件，可全部回复或转发
 */
public class MailDetailActivity extends NmafFragmentActivity implements View.OnClickListener {

    /**
     * 写信页附件的来源：写信时新加的，或原邮件带来的
     */
    public static final int REPLY_FILE_NEW = 0;
    /**
     * Attachments fetched by loadAttachments carry this value, which marks them as coming from the
     * original mail when they are passed to the write screen.
     */
    public static final int REPLY_FILE_OLD = 1;

    private ReceListVo mailVo;
    private int folderType;
    /**
     * Starts empty, so a reply or forward opened before the body arrives passes an empty string as
     * "html".
     */
    private String bodyHtml = "";
    private WebView bodyWebView;

    private List<HashMap<String, String>> recipients = new ArrayList<HashMap<String, String>>();
    private MailChatAdapter recipientAdapter;
    private ArrayList<MailFileVo> attachments = new ArrayList<MailFileVo>();
    private MailFileAdapter attachmentAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mail_detail);

        // The caller must pass the mail as "vo"; every later step reads it, so a missing extra
        // fails in onCreate.
        mailVo = (ReceListVo) getIntent().getSerializableExtra("vo");
        // 1:收件箱 2:已发送
        folderType = getIntent().getIntExtra("folderType", 1);

        findViewById(R.id.activity_mail_detail_back).setOnClickListener(this);
        findViewById(R.id.activity_mail_detail_reply).setOnClickListener(this);
        findViewById(R.id.activity_mail_detail_forward).setOnClickListener(this);

        ((TextView) findViewById(R.id.activity_mail_detail_title)).setText(mailVo.getTitle());
        ((TextView) findViewById(R.id.activity_mail_detail_from)).setText(mailVo.getFromName());
        ((TextView) findViewById(R.id.activity_mail_detail_time)).setText(mailVo.getSendTime());

        bodyWebView = (WebView) findViewById(R.id.activity_mail_detail_webview);
        // 邮件内容只作为网页显示，不执行javaScript
        bodyWebView.getSettings().setJavaScriptEnabled(false);

        recipientAdapter = new MailChatAdapter(this, recipients);
        ((NoScrollGridView) findViewById(R.id.activity_mail_detail_rece_gv)).setAdapter(recipientAdapter);
        attachmentAdapter = new MailFileAdapter(this, attachments, folderType);
        ((NoScrollListView) findViewById(R.id.activity_mail_detail_file_lv)).setAdapter(attachmentAdapter);

        loadContent();
        loadRecipients();
        // Attachments are fetched only when the mail says it has some; otherwise the list stays
        // empty and openWrite does not wait.
        if (mailVo.getHasAttachment()) {
            loadAttachments();
        }
    }

    /**
     * A fresh RequestParams is built on each call, so the three requests never share one params
     * object.
     */
    private RequestParams mailParams() {
        RequestParams params = new RequestParams();
        params.put("userId", UserProfileManager.getInstance().getUserId2());
        params.put("mailId", mailVo.getMailId());
        return params;
    }

    private void loadContent() {
        // Only folderType 2 uses the sent-mail content URL; for example, 1 or any other value
        // reads the received-mail URL.
        String url = folderType == 2 ? MailUrls.sendContentUrl : MailUrls.receiveContentUrl;
        HttpRequestUtils.sendAbsoluteRequest(url, mailParams(), new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject conversation) {
                super.onSuccess(statusCode, conversation);
                try {
                    // Mail responses use retcode and retmsg rather than the code and msg of the
                    // other screens, and are checked with MailUrls.isZeroValue.
                    if (MailUrls.isZeroValue(conversation.getString("retcode"))) {
                        bodyHtml = conversation.getJSONObject("data").optString("content");
                        // With a null base URL, relative links in the mail body have no base to
                        // resolve against.
                        bodyWebView.loadDataWithBaseURL(null, bodyHtml, "text/html", "UTF-8", null);
                    } else {
                        ToastUtils.showToastOnUiThread(MailDetailActivity.this, conversation.getString("retmsg"));
                    }
                } catch (JSONException e) {
                    // A missing retcode, data object or retmsg all end here with the same generic
                    // toast.
                    ToastUtils.showToastOnUiThread(MailDetailActivity.this, "后台异常");
                }
            }

            @Override
            public void onFailure(Throwable e, String errorResponse) {
                super.onFailure(e, errorResponse);
                ToastUtils.showToastOnUiThread(MailDetailActivity.this, "邮件获取失败");
            }
        });
    }

    /**
     * 收件人、抄送人
     */
    private void loadRecipients() {
        HttpRequestUtils.sendAbsoluteRequest(MailUrls.mailUserListUrl, mailParams(), new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject conversation) {
                super.onSuccess(statusCode, conversation);
                try {
                    if (MailUrls.isZeroValue(conversation.getString("retcode"))) {
                        JSONArray users = conversation.getJSONArray("data");
                        recipients.clear();
                        for (int i = 0; i < users.length(); i++) {
                            JSONObject user = users.getJSONObject(i);
                            // 发件人不列在收件人中
                            if (user.getString("userId").equals(mailVo.getFromUserId())) {
                                continue;
                            }
                            HashMap<String, String> item = new HashMap<String, String>();
                            item.put("name", user.getString("name"));
                            // Each grid entry keeps only the display name and an avatar URL built
                            // from the userId.
                            item.put("url", UrlBuilder.getUserMobileMiddleAvatarUrl(user.getString("userId")));
                            recipients.add(item);
                        }
                        // No failure handler is overridden for this request, so only a success
                        // response changes the grid.
                        recipientAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void loadAttachments() {
        HttpRequestUtils.sendAbsoluteRequest(MailUrls.mailAttachmentListUrl, mailParams(), new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject conversation) {
                super.onSuccess(statusCode, conversation);
                try {
                    if (MailUrls.isZeroValue(conversation.getString("retcode"))) {
                        JSONArray files = conversation.getJSONArray("data");
                        // Cleared before refilling, so when openWrite calls loadAttachments again
                        // the entries are replaced rather than duplicated.
                        attachments.clear();
                        for (int i = 0; i < files.length(); i++) {
                            JSONObject file = files.getJSONObject(i);
                            MailFileVo vo = new MailFileVo();
                            vo.setId(file.getString("id"));
                            vo.setMailId(mailVo.getMailId());
                            vo.setTitle(file.getString("title"));
                            vo.setAttSize(file.optString("attSize"));
                            vo.setAttType(file.optString("attType"));
                            // 已在服务器上的文件，按文件行显示
                            vo.setType(1);
                            vo.setLoading(0);
                            // Every attachment loaded here is marked REPLY_FILE_OLD, since it
                            // already belongs to this mail.
                            vo.setReplyFile(REPLY_FILE_OLD);
                            attachments.add(vo);
                        }
                        attachmentAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the three header buttons register this activity as their listener, so no other ids
        // reach this switch.
        switch (v.getId()) {
            case R.id.activity_mail_detail_back:
                onBackPressed();
                break;
            case R.id.activity_mail_detail_reply:
                openWrite(1);
                break;
            case R.id.activity_mail_detail_forward:
                openWrite(2);
                break;
        }
    }

    /**
     * @param mailType 1:全部回复 2:转发
     */
    private void openWrite(int mailType) {
        // 写信页按hasAttachment读取原邮件附件，附件未取到时先不打开
        if (mailVo.getHasAttachment() && attachments.isEmpty()) {
            // While attachments are expected but none have loaded yet, a tap only starts another
            // fetch and returns; the user must tap again once they arrive.
            ToastUtils.showToastOnUiThread(this, "附件加载中,请稍后");
            loadAttachments();
            return;
        }
        Intent intent = new Intent(this, MailWriteActivity.class);
        intent.putExtra("mailType", mailType);
        // mailType is 1 for reply-all and 2 for forward, as passed from onClick.
        intent.putExtra("vo", mailVo);
        intent.putExtra("html", bodyHtml);
        if (mailVo.getHasAttachment()) {
            // The list is sent only for mails that have attachments, which matches how the write
            // screen reads it. MailFileVo must be Parcelable for this extra.
            intent.putParcelableArrayListExtra("list", attachments);
        }
        startActivity(intent);
    }
}
