/*
 * Shows a two-tab mailbox (inbox and sent) as a list, driven by HTTP calls that all carry the
 * current user's id. Every onResume refreshes the unread badge and rebuilds the current folder, so
 * returning from writing or reading mail picks up changes. A folder switch builds a new adapter
 * over the one shared mails list and starts a load. Replies for a folder the user has already left
 * are dropped by comparing them against folderType. Star and delete change the shared list only
 * after the server returns a zero retcode, then notify the adapter captured when the folder was
 * shown.
 */
package com.neusoft.snap.pingan.mail.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalteto.cflac.R;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.pingan.mail.adapter.MailListAdapter;
import com.neusoft.snap.pingan.mail.utils.MailUrls;
import com.neusoft.snap.pingan.mail.views.CommonHead;
import com.neusoft.snap.pingan.mail.vo.ReceListVo;
import com.neusoft.snap.utils.HttpRequestUtils;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邮箱：收件箱和已发送两个文件夹的邮件列表，可写信、加星、删除，点击读信
 */
public class MailMainActivity extends NmafFragmentActivity implements View.OnClickListener {

    /**
     * Folder codes, also handed to MailListAdapter and, through folderType, to MailDetailActivity.
     */
    private static final int FOLDER_RECEIVE = 1;
    private static final int FOLDER_SEND = 2;

    private CommonHead head;
    private TextView receiveTab;
    private TextView sendTab;
    private TextView emptyText;
    private ListView mailListView;
    /**
     * Single backing list shared by every adapter that showFolder creates; it is cleared on each
     * folder switch and refilled only by loadList.
     */
    private List<ReceListVo> mails = new ArrayList<ReceListVo>();
    /**
     * Folder currently shown. It starts at the inbox so the first onResume loads it, and async
     * callbacks compare against it to ignore replies meant for another folder.
     */
    private int folderType = FOLDER_RECEIVE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mail_main);

        head = (CommonHead) findViewById(R.id.activity_mail_main_head);
        head.setLeftClick(new CommonHead.OnLeftClickListener() {
            @Override
            public void onLeftClick() {
                onBackPressed();
            }
        });
        head.setRightClick(new CommonHead.OnRightClickListener() {
            @Override
            public void onRightClick() {
                Intent intent = new Intent(MailMainActivity.this, MailWriteActivity.class);
                // The header's right button opens the write screen with mailType 0, the only value
                // this screen passes.
                intent.putExtra("mailType", 0);
                startActivity(intent);
            }
        });

        receiveTab = (TextView) findViewById(R.id.activity_mail_main_receive);
        sendTab = (TextView) findViewById(R.id.activity_mail_main_send);
        receiveTab.setOnClickListener(this);
        sendTab.setOnClickListener(this);
        mailListView = (ListView) findViewById(R.id.activity_mail_main_lv);
        emptyText = (TextView) findViewById(R.id.activity_mail_main_empty);
        // The empty view doubles as a status line: showFolder sets it to the loading text and
        // loadList replaces that with the empty text, the server's retmsg or a failure text, all
        // seen only while the list has no rows.
        mailListView.setEmptyView(emptyText);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 写信、读信回来后刷新
        loadMailNum();
        showFolder(folderType);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_mail_main_receive:
                showFolder(FOLDER_RECEIVE);
                break;
            case R.id.activity_mail_main_send:
                showFolder(FOLDER_SEND);
                break;
        }
    }

    /**
     * Builds a new parameter set per call, so callers that add mailId or isStar never change the
     * parameters of another request.
     */
    private RequestParams userParams() {
        RequestParams params = new RequestParams();
        params.put("userId", UserProfileManager.getInstance().getUserId2());
        return params;
    }

    /**
     * 标题上显示未读数
     */
    private void loadMailNum() {
        HttpRequestUtils.sendAbsoluteRequest(MailUrls.mailNumUrl, userParams(), new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject conversation) {
                super.onSuccess(statusCode, conversation);
                if (MailUrls.isZeroValue(conversation.optString("retcode"))) {
                    // optInt falls back to 0 when unreadNum is missing, which hides the badge
                    // through the check below.
                    int unread = conversation.optInt("unreadNum");
                    head.setMidNum(String.valueOf(unread));
                    head.setMidNumVisible(unread > 0);
                }
            }
        });
    }

    /**
     * Makes type the current folder, restyles the tabs and title, empties the list and starts
     * loading. Every call creates a new adapter, and the item callbacks below capture that
     * adapter, so later star or delete replies notify the adapter that existed when they were
     * started.
     */
    private void showFolder(int type) {
        folderType = type;
        receiveTab.setSelected(type == FOLDER_RECEIVE);
        sendTab.setSelected(type == FOLDER_SEND);
        head.setMidTxt(getString(type == FOLDER_RECEIVE ? R.string.mail_receive_folder : R.string.mail_send_folder));
        // Clearing before the new adapter is attached keeps the old folder's rows from appearing
        // under the new tab while the request runs.
        mails.clear();
        final MailListAdapter adapter = new MailListAdapter(this, mails, type);
        adapter.setOnMailActionListener(new MailListAdapter.OnMailActionListener() {
            @Override
            public void onItemClick(int position) {
                ReceListVo vo = mails.get(position);
                // The read flag is set on the list item before the item and the current folder are
                // put into the intent for MailDetailActivity.
                vo.setIsRead(true);
                Intent intent = new Intent(MailMainActivity.this, MailDetailActivity.class);
                intent.putExtra("vo", vo);
                intent.putExtra("folderType", folderType);
                startActivity(intent);
            }

            @Override
            public void onStarClick(int position) {
                setStar(adapter, mails.get(position));
            }

            @Override
            public void delete(int position) {
                deleteMail(adapter, mails.get(position));
            }
        });
        mailListView.setAdapter(adapter);
        emptyText.setText(R.string.mail_loading);
        if (type == FOLDER_RECEIVE) {
            // 先从邮件服务器收信，再取列表
            HttpRequestUtils.sendAbsoluteRequest(MailUrls.receiveUrl, userParams(), new JsonResponseHandler() {
                @Override
                public void onFinish() {
                    super.onFinish();
                    // The list load runs in onFinish rather than onSuccess, so it follows the end
                    // of the receive call whatever that call's result was.
                    loadList(adapter, MailUrls.receiveListUrl, FOLDER_RECEIVE);
                }
            });
        } else {
            loadList(adapter, MailUrls.sendListUrl, FOLDER_SEND);
        }
    }

    /**
     * Fetches one folder into the shared list; type is the folder this request was started for.
     * Example: open the inbox, then tap Sent before the inbox reply arrives; folderType is now 2,
     * the inbox reply carries type 1 and returns early, so the sent rows are left alone.
     */
    private void loadList(final MailListAdapter adapter, String url, final int type) {
        HttpRequestUtils.sendAbsoluteRequest(url, userParams(), new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject conversation) {
                super.onSuccess(statusCode, conversation);
                // 期间已切换到另一个文件夹时丢弃
                if (type != folderType) {
                    return;
                }
                try {
                    // getString and getJSONArray throw JSONException when retcode, data or retmsg
                    // is missing, which lands in the catch and shows the load-failed text.
                    if (MailUrls.isZeroValue(conversation.getString("retcode"))) {
                        List<ReceListVo> list = JsonUtils.fromJsonArray(conversation.getJSONArray("data").toString(), ReceListVo.class);
                        mails.clear();
                        // A null parse result leaves the list empty, so the empty view shows the
                        // empty text.
                        if (list != null) {
                            mails.addAll(list);
                        }
                        adapter.notifyDataSetChanged();
                        emptyText.setText(R.string.mail_empty);
                    } else {
                        emptyText.setText(conversation.getString("retmsg"));
                    }
                } catch (JSONException e) {
                    emptyText.setText(R.string.mail_load_failed);
                }
            }

            @Override
            public void onFailure(Throwable e, String errorResponse) {
                super.onFailure(e, errorResponse);
                // The failure text is set only while the user is still on this folder, matching
                // the guard in onSuccess.
                if (type == folderType) {
                    emptyText.setText(R.string.mail_load_failed);
                }
            }
        });
    }

    /**
     * Asks the server to flip the star, sending 0 when the mail is starred and 1 when it is not,
     * always to setReceiveStarUrl. The local flag flips only after a zero retcode; any other code
     * leaves the row as it was and shows retmsg in a toast.
     */
    private void setStar(final MailListAdapter adapter, final ReceListVo vo) {
        RequestParams params = userParams();
        params.put("mailId", vo.getMailId());
        params.put("isStar", vo.getIsStar() ? "0" : "1");
        HttpRequestUtils.sendAbsoluteRequest(MailUrls.setReceiveStarUrl, params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject conversation) {
                super.onSuccess(statusCode, conversation);
                if (MailUrls.isZeroValue(conversation.optString("retcode"))) {
                    vo.setIsStar(!vo.getIsStar());
                    adapter.notifyDataSetChanged();
                } else {
                    ToastUtils.showToastOnUiThread(MailMainActivity.this, conversation.optString("retmsg"));
                }
            }
        });
    }

    /**
     * Deletes one mail, choosing the receive or send endpoint from folderType at the moment of the
     * call. On a zero retcode the item leaves the shared list and the unread badge is reloaded,
     * since removing an unread inbox mail changes that count.
     */
    private void deleteMail(final MailListAdapter adapter, final ReceListVo vo) {
        RequestParams params = userParams();
        params.put("mailId", vo.getMailId());
        String url = folderType == FOLDER_RECEIVE ? MailUrls.deleteReceiveUrl : MailUrls.deleteSendUrl;
        HttpRequestUtils.sendAbsoluteRequest(url, params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject conversation) {
                super.onSuccess(statusCode, conversation);
                if (MailUrls.isZeroValue(conversation.optString("retcode"))) {
                    // ReceListVo does not override equals, so this removes the very instance taken
                    // from mails in the click callback.
                    mails.remove(vo);
                    adapter.notifyDataSetChanged();
                    loadMailNum();
                } else {
                    ToastUtils.showToastOnUiThread(MailMainActivity.this, conversation.optString("retmsg"));
                }
            }

            @Override
            public void onFailure(Throwable e, String errorResponse) {
                super.onFailure(e, errorResponse);
                ToastUtils.showToastOnUiThread(MailMainActivity.this, "删除失败,请重试");
            }
        });
    }
}
