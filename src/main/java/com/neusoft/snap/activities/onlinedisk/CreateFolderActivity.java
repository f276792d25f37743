/*
 * Lets the user name a new folder and creates it on the server under the parent folder id passed
 * in the intent. Typing reveals the finish button. Tapping it with a non-empty name posts a
 * message that opens a confirm dialog, and confirming sends the create request. Personal-pan
 * folders go through one request path. Group-pan folders go through another and carry either a
 * group id or the two user ids of a chat. A successful reply posts a success message that
 * broadcasts the result and closes the screen.
 */
package com.neusoft.snap.activities.onlinedisk;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalteto.cflac.R;
import com.neusoft.libuicustom.ConfirmDialog;
import com.neusoft.nmaf.contact.PanHelper;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.snap.utils.HttpRequestUtils;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.utils.JsonUtils;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;

import org.json.JSONObject;

public class CreateFolderActivity extends NmafFragmentActivity {

    private TextView backButton;
    private EditText folderNameInput;
    private Button clearButton;
    private TextView finishButton;

    /**
     * The same action name is used for both the personal and the group request paths.
     */
    private String createDirAction = "createdir";

    /**
     * onCreate overwrites this with the intent extra. The 0 default is replaced even when the
     * extra is missing, since getStringExtra then returns null.
     */
    private String parentId = "0";

    private String sourceType;
    private String groupId;
    private String msgType;
    private String firstUserId;
    private String secondUserId;

    private ConfirmDialog confirmDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_folder);
        parentId = getIntent().getStringExtra(PanHelper.CURRENT_PATH_ID);
        sourceType = getIntent().getStringExtra(PanHelper.PAN_TYPE);
        msgType = getIntent().getStringExtra(PanHelper.MESSAGE_TYPE);
        groupId = getIntent().getStringExtra(PanHelper.GROUP_ID);
        firstUserId = getIntent().getStringExtra(PanHelper.PERSONAL_ID);
        secondUserId = getIntent().getStringExtra(PanHelper.TARGET_USER_ID);

        initView();
    }

    public void initView(){
        backButton = (TextView)findViewById(R.id.goBack);

        folderNameInput = (EditText)findViewById(R.id.foldername);
        folderNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Fires on every edit, including clearing the text, so the finish button stays
                // visible once shown. Emptiness is checked only when the button is tapped.
                mHandler.sendEmptyMessage(MSG_SHOW_FINISH_BTN);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        finishButton = (TextView)findViewById(R.id.finishbtn);

        clearButton = (Button)findViewById(R.id.button_clear);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                folderNameInput.setText("");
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
            public void onClick(View v) {
                String folderName = folderNameInput.getText().toString();
                // An empty name never reaches the dialog; whitespace-only names do pass this
                // check.
                if(folderName != null && !folderName.isEmpty()) {
                    mHandler.sendEmptyMessage(MSG_SHOW_CONFIRM);
                }else{
                    ToastUtils.showToastOnUiThread(CreateFolderActivity.this,"请输入文件夹名称");
                }
            }
        });
    }

    private final static int MSG_SHOW_CONFIRM = 0;
    private final static int MSG_CREATE_SUCCESS = 1;
    private final static int MSG_SHOW_FINISH_BTN = 2;
    /**
     * Field initializers run when the activity object is built, before onCreate, so the handler
     * exists by the time any listener sends to it.
     */
    Handler mHandler = new CreateFolderHandler(this);
    /**
     * Holds the activity only through a weak reference, so a pending message does not keep a
     * finished activity in memory. Messages that arrive after it is collected are dropped.
     */
    static class CreateFolderHandler extends Handler {
        WeakReference<CreateFolderActivity> activityRef;

        public CreateFolderHandler(CreateFolderActivity activity) {
            activityRef = new WeakReference<CreateFolderActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            CreateFolderActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case MSG_SHOW_CONFIRM:
                    activity.showConfirm(activity.getString(R.string.confirm_create_folder), true);
                    break;
                case MSG_CREATE_SUCCESS:
                    // Announces the new folder before this screen closes.
                    PanHelper.broadcastCreateFolderSuccess();
                    activity.finish();
                    break;
                case MSG_SHOW_FINISH_BTN:
                    activity.finishButton.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * A new dialog is built on each call and stored in the field so the confirm listener can
     * dismiss it. The folder name is read at confirm time, not when the dialog opened.
     */
    private void showConfirm(String content, boolean show) {
        confirmDialog = new ConfirmDialog(this);
        confirmDialog.setContent(content);
        confirmDialog.setTitle(R.string.confirm_tip);
        confirmDialog.setConfirmClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                String dirName = folderNameInput.getText().toString();
                RequestParams params = new RequestParams();
                if(sourceType.equals(PanHelper.PERSONAL_PAN)){
                    // The name is URL-encoded before being added to the params; the group branch
                    // encodes it the same way.
                    params.put("dirName", URLEncoder.encode(dirName));
                    params.put("parentId",parentId);
                    HttpRequestUtils.postLinkUrl(createDirAction,params,new JsonResponseHandler(){

                        @Override
                        public void onSuccess(JSONObject response) {
                            super.onSuccess(response);
                            String errcode = JsonUtils.getString(response,"errcode");
                            String errmsg = JsonUtils.getString(response,"errmsg");
                            // Success is signalled by errcode "0"; any other code shows the
                            // server's errmsg.
                            if(errcode.equals("0")){
                                // Routed through the handler so the broadcast and finish run on
                                // the thread the handler was created on, rather than inside the
                                // network callback.
                                mHandler.sendEmptyMessage(MSG_CREATE_SUCCESS);
                            }else{
                                ToastUtils.showToastOnUiThread(CreateFolderActivity.this,errmsg);
                            }
                        }

                        @Override
                        public void onFailure(Throwable e, String content) {
                            super.onFailure(e,content);
                            ToastUtils.showToastOnUiThread(CreateFolderActivity.this,"创建失败");
                        }
                    });
                }else if(sourceType.equals(PanHelper.GROUP_PAN)){
                    // msgType picks the owner of the folder: "group" adds groupId, and "user" adds
                    // both chat participants as user1 and user2.
                    if(msgType.equals("group")){
                        params.put("dirName", URLEncoder.encode(dirName));
                        params.put("parentId",parentId);
                        params.put("groupId",groupId);
                    }else if(msgType.equals("user")){
                        params.put("dirName", URLEncoder.encode(dirName));
                        params.put("parentId",parentId);
                        params.put("user1",firstUserId);
                        params.put("user2",secondUserId);
                    }

                    // Group and chat folders use the resource endpoint instead of the link
                    // endpoint used for personal folders.
                    HttpRequestUtils.postResource(createDirAction,params,new JsonResponseHandler(){

                        @Override
                        public void onSuccess(JSONObject response) {
                            super.onSuccess(response);
                            String errcode = JsonUtils.getString(response,"errcode");
                            String errmsg = JsonUtils.getString(response,"errmsg");
                            if(errcode.equals("0")){
                                mHandler.sendEmptyMessage(MSG_CREATE_SUCCESS);
                            }else{
                                ToastUtils.showToastOnUiThread(CreateFolderActivity.this,errmsg);
                            }
                        }

                        @Override
                        public void onFailure(Throwable e, String content) {
                            super.onFailure(e,content);
                            ToastUtils.showToastOnUiThread(CreateFolderActivity.this,"创建失败");
                        }
                    });
                }
            }
        });
        confirmDialog.show();
    }
}
