/*
 * Lets the user edit a group's name and post it to the server's "group/edit/name" endpoint. The
 * group id and current name come from the intent, and the done button stays hidden until the text
 * changes. A successful post sends handler message 1, which finishes the screen. A topic listener
 * watches change notices for this group and sends handler message 5 with a dialog title. mHandler
 * carries this work from network and IM callbacks to the thread that created it.
 */
package com.neusoft.snap.activities.im;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalteto.cflac.R;
import com.neusoft.libuicustom.ConfirmDialog;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.contact.ContactUtils;
import com.neusoft.nmaf.contact.StringUtils;
import com.neusoft.nmaf.im.Constant;
import com.neusoft.nmaf.im.ImHelper;
import com.neusoft.nmaf.im.ImProvider;
import com.neusoft.nmaf.im.ImTopicListener;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.nmaf.im.beans.ReceivedMessageBean;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.utils.ToastUtils;

import org.json.JSONObject;

/**
 * 修改群组名称
 *
 */
public class RenameGroupActivity extends NmafFragmentActivity {
    // 标题
    private TextView titleView;
    // 完成按钮
    private TextView finishButton;
    // 返回按钮
    private ImageView backButton;
    // 群名
    private EditText groupNameEdit;
    // 清空按钮
    private Button clearButton;
    // 提示对话框
    private ConfirmDialog confirmDialog;

    //手机app Im,用于订阅/取消订阅
    private ImProvider imClient;
    private ImProvider imInstance = ImProvider.getInstance();
    private String groupId = "";
    private String groupName = "";
    private boolean edited = false;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so these
     * cases run there. Code 1 finishes, 2 asks to confirm the rename, 3 asks to confirm leaving, 4
     * shows the done button, and 5 passes msg.obj to showGroupChangeInfoDialog.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    onGroupRenamed();
                    break;
                case 2:
                    showConfirmDialog("确定更改群聊名称吗？", true);
                    break;
                case 3:
                    showConfirmDialog("确定退出修改吗？", false);
                    break;
                case 4:
                    finishButton.setVisibility(View.VISIBLE);
                    break;
                case 5:
                    String title = (String) msg.obj;
                    showGroupChangeInfoDialog(title);
                    break;
                default:
                    break;
            }
        }
    };
    //群组变化监听器
    private ImTopicListener groupChangeListener = new ImTopicListener() {

        @Override
        public void onMessage(ReceivedMessageBean receivedMessageBean) {
            String userId = UserProfileManager.getInstance().getCurrentUser().getUserId();
            // Notices for any other destination are ignored, so only this group's changes produce
            // a dialog.
            if (receivedMessageBean.getDestination().equals(Constant.Topic.RECEIVE_GROUP_CHANGE.getTopicStr() + groupId)) {
                String type = receivedMessageBean.getData().getType();
                String value = receivedMessageBean.getData().getValue();
                // "dissolved" gives the dissolved title. "user" gives the removed title when the
                // value is the current user, otherwise the member-changed title, which also covers
                // an empty value. "name" gives the name-changed title only for a non-empty value.
                if (type.equals("dissolved")) {
                    String title = getString(R.string.title_group_dissolved);
                    Message msg = mHandler.obtainMessage(5,title);
                    mHandler.sendMessage(msg);
                } else if (type.equals("user")) {
                    String title = "";
                    if (StringUtils.isEmpty(value)) {
                        title = getString(R.string.title_group_member_changed);
                    } else if (ContactUtils.isSelf(value)) {
                        title = getString(R.string.title_group_removed);
                    } else {
                        title = getString(R.string.title_group_member_changed);
                    }
                    Message msg = mHandler.obtainMessage(5, title);
                    mHandler.sendMessage(msg);
                } else if (type.equals("name")) {
                    if (!value.isEmpty()) {
                        String title = getString(R.string.title_gruop_name_changed);
                        Message msg = mHandler.obtainMessage(5, title);
                        mHandler.sendMessage(msg);
                    }
                }
            }

        }

        @Override
        public String getTopic() {
            // Reads groupId when called, so the topic reflects the id that initData set from the
            // intent.
            return Constant.Topic.RECEIVE_GROUP_CHANGE.getTopicStr() + groupId;
        }

        @Override
        public void onResult(String s) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rename_group_activity);
        // init must run before initData, which uses the edit box and done button. The listener is
        // registered after initData so its topic uses the intent's group id.
        init();
        initData();
        imClient = ImProvider.getInstance();
        imClient.addTopicListener(groupChangeListener);
    }

    public void init() {

        groupNameEdit = (EditText) findViewById(R.id.groupname);

        groupNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                edited = true;
                mHandler.sendEmptyMessage(4);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        titleView = (TextView) findViewById(R.id.edit_info_title);
        finishButton = (TextView) findViewById(R.id.finishbtn);
        backButton = (ImageView) findViewById(R.id.goBack);
        clearButton = (Button) findViewById(R.id.button_clear);

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                groupNameEdit.setText("");
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 没有填写群聊名称
                String groupName = groupNameEdit.getText().toString();
                // An empty name shows a toast and sends no request; this local groupName hides the
                // field of the same name.
                if (groupName == null || groupName.isEmpty()) {
                    Toast.makeText(RenameGroupActivity.this, "请填写群聊名称", Toast.LENGTH_SHORT).show();
                    return;
                }
                String name = groupNameEdit.getText().toString();
                RequestParams params = new RequestParams();
                params.put("discussionGroupId", groupId);
                params.put("discussionGroupName", name);
                String requestUrl = UrlBuilder.getApiUrl() + "group/edit/name";
                // On success message 1 finishes the screen; on failure a toast is shown on the UI
                // thread and the screen stays open for another try.
                ImHelper.getHttpClient().post(SnapApplication.getInstance(), requestUrl, params,
                        new JsonResponseHandler() {
                            @Override
                            public void onSuccess(JSONObject respObject) {
                                super.onSuccess(respObject);
                                Log.i("snap_im","update_group_name:"+respObject);
                                mHandler.sendEmptyMessage(1);
                            }
                            @Override
                            public void onFailure(Throwable error, String content) {
                                super.onFailure(error, content);
                                ToastUtils.showToastOnUiThread(RenameGroupActivity.this, "修改群聊名称失败");

                            }
                        }
                );
            }
        });

    }

    private void initData() {
        // Both values come from intent extras; the name fills the edit box as its starting text.
        groupId = getIntent().getStringExtra("groupId");
        groupName = getIntent().getStringExtra("groupName");
        groupNameEdit.setText(groupName);
        // Hidden at start; message 4 from the text watcher makes it visible.
        finishButton.setVisibility(View.INVISIBLE);
    }

    /**
     * A new dialog is built on each call. With openGroupInfo true the OK button posts the current
     * text as the new name, and with false OK just finishes. The request here has no failure
     * handler, so on failure the screen stays open.
     */
    private void showConfirmDialog(final String content, final boolean openGroupInfo) {
        confirmDialog = new ConfirmDialog(this);
        confirmDialog.setContent(content);
        confirmDialog.setTitle(R.string.confirm_tip);
        confirmDialog.setOkClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                if (openGroupInfo) {
                    String name = groupNameEdit.getText().toString();
                    RequestParams params = new RequestParams();
                    params.put("discussionGroupId", groupId);
                    params.put("discussionGroupName", name);
                    String requestUrl = UrlBuilder.getApiUrl() + "group/edit/name";
                    ImHelper.getHttpClient().post(SnapApplication.getInstance(), requestUrl, params,
                            new JsonResponseHandler() {
                                @Override
                                public void onSuccess(JSONObject respObject) {
                                    super.onSuccess(respObject);
                                    Log.i("snap_im","update_group_name:"+respObject);
                                    mHandler.sendEmptyMessage(1);
                                }
                            }
                    );
                } else {
                    finish();
                }
            }

        });
        if (!confirmDialog.isShowing()) {
            confirmDialog.show();
        }
    }


    private void onGroupRenamed() {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Pairs with addTopicListener in onCreate so the provider stops calling back into this
        // activity after it is destroyed.
        imClient.removeTopicListener(groupChangeListener);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Finishes directly without calling super, so back never triggers the confirm-leave
        // dialog.
        finish();
    }
}
