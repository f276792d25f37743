/*
 * Lets the user rename an online-disk file or folder that arrives in the intent as a FileVO.
 * onCreate reads the FileVO and the pan type, then initView fills the input and wires the buttons;
 * for files the extension is removed from the input and kept in fileExtension until submit. The
 * finish button posts message 0 to RenameHandler, which shows a confirm dialog. Its OK action
 * posts the rename to the personal or the group endpoint, and a reply with errcode "0" posts
 * message 1, which broadcasts success and closes the screen.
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
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.contact.PanHelper;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.utils.HttpRequestUtils;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.vo.FileVO;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 文件重命名
 */
public class RenameFileActivity extends NmafFragmentActivity{
    //文件重命名api
    private String fileRenameApi = "rename";
    //文件夹重命名api
    private String dirRenameApi = "renamedir";

    /**
     * Item being renamed, read from the "fileVO" intent extra; its id is sent for folders and its
     * uid for files.
     */
    private FileVO fileVO;

    private TextView titleView;
    private TextView backButton;
    private TextView finishButton;
    private EditText nameInput;
    //清空输入框按钮
    private Button clearButton;

    /**
     * Copied from fileVO; only "dir" and "file" get a hint, an initial text and request fields.
     */
    private String fileType;
    //网盘类型（个人或群组）
    private String operationType;
    //文件后缀名(如 .txt 包括小数点）
    private String fileExtension = "";
    /**
     * A new dialog is built for each confirmation; the OK listener reads this field to dismiss the
     * one currently shown.
     */
    private ConfirmDialog confirmDialog;

    /**
     * A Handler built without a looper argument binds to the looper of the thread constructing the
     * activity, so every message below runs on that thread.
     */
    Handler mHandler = new RenameHandler(this);
    static class RenameHandler extends Handler{
        /**
         * Held weakly so that a queued message does not keep a finished activity in memory; once
         * the activity is collected, handleMessage drops the message.
         */
        WeakReference<RenameFileActivity> activityRef;
        public RenameHandler(RenameFileActivity activity){
            activityRef = new WeakReference<RenameFileActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            RenameFileActivity activity = activityRef.get();
            if (activity == null) return;

            // Message 0 asks for confirmation, 1 announces success and closes the screen, and 2
            // shows the finish button after an edit.
            switch (msg.what) {
                case 0:
                    activity.showConfirmDialog(activity.getString(R.string.confirm_rename_file), true);
                    break;
                case 1:
                    PanHelper.broadcastRenameFileSuccess();
                    activity.finish();
                    break;
                case 2:
                    activity.finishButton.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_folder);
        // Must run before initView, which dereferences fileVO and fileType; a missing "fileVO"
        // extra gives null and fails on the next line.
        fileVO = (FileVO) getIntent().getSerializableExtra("fileVO");
        fileType = fileVO.getFileType();
        // Chooses the personal or group endpoint in showConfirmDialog; a value matching neither
        // makes OK only dismiss the dialog.
        operationType = getIntent().getStringExtra(PanHelper.PAN_TYPE);
        initView();
    }

    public void initView(){
        titleView = (TextView) findViewById(R.id.edit_info_title);
        titleView.setText(getString(R.string.rename_file));
        backButton = (TextView) findViewById(R.id.goBack);
        nameInput = (EditText) findViewById(R.id.foldername);

        String oldName = fileVO.getName();

        // Folders show their full name, while files show the name without the extension, which is
        // added back on submit.
        if (fileType.equals("dir")) {
            nameInput.setHint(R.string.input_folder_name);
            nameInput.setText(oldName);
        } else if(fileType.equals("file")) {
            nameInput.setHint(R.string.input_file_name);
            //获取文件后缀名
            fileExtension = "." + fileVO.getType();
            if (oldName != null && oldName.endsWith(fileExtension)) {
                //去掉后缀名，只显示文件原名
                String tempNemo = oldName.substring(0, oldName.length()-fileExtension.length());
                nameInput.setText(tempNemo);
            } else if (oldName != null) {
                fileExtension = "";
                nameInput.setText(oldName);
            }
        }
        // Attached after the initial setText, so filling in the old name does not post message 2;
        // only later edits do.
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Every keystroke posts another message 2; repeats are harmless because they only
                // set VISIBLE again.
                mHandler.sendEmptyMessage(2);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        finishButton = (TextView) findViewById(R.id.finishbtn);
        clearButton = (Button) findViewById(R.id.button_clear);

        //清空输入框
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameInput.setText("");
            }
        });

        //返回键
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        //完成按钮
        finishButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                String newName = nameInput.getText().toString();
                // An empty name stops here with a toast; a name of only spaces passes and still
                // goes through the confirmation step.
                if (newName == null || newName.isEmpty()) {
                    ToastUtils.showToastOnUiThread(RenameFileActivity.this, "请输入名称");
                } else {
                    mHandler.sendEmptyMessage(0);
                }
            }
        });
    }

    private void showConfirmDialog(String tip, boolean needShowImg) {
        confirmDialog = new ConfirmDialog(this);
        confirmDialog.setContent(tip);
        confirmDialog.setTitle(R.string.confirm_tip);
        confirmDialog.setOkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){

                confirmDialog.dismiss();
                String api = "";
                String newName = "";
                RequestParams params = new RequestParams();
                // Personal and group pans use the same api names and parameters and differ only in
                // the HttpRequestUtils method that posts them.
                if(operationType.equals(PanHelper.PERSONAL_PAN)) {
                    if(fileType.equals("dir")){
                        newName = nameInput.getText().toString();
                        api = dirRenameApi;
                        //pathId 为当前文件夹的 id
                        params.put("pathId", fileVO.getId());
                        // Folder names are URL-encoded the same way as file names.
                        params.put("dirName", URLEncoder.encode(newName));
                    } else if(fileType.equals("file")){
                        // Example: input "summary" with extension ".txt" sends "summary.txt"; when
                        // the extension was cleared the input is sent unchanged.
                        newName = nameInput.getText().toString() + fileExtension;
                        api = fileRenameApi;
                        params.put("id", fileVO.getUid());
                        //文件名做 URL 编码
                        params.put("filename", URLEncoder.encode(newName));
                    }

                    HttpRequestUtils.postLinkUrl(api, params, new JsonResponseHandler() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            super.onSuccess(response);
                            String errcode = JsonUtils.getString(response, "errcode");
                            String errmsg = JsonUtils.getString(response, "errmsg");
                            // Only errcode "0" counts as success; any other code shows the
                            // server's errmsg and leaves the screen open so the user can try
                            // again.
                            if(errcode.equals("0")){
                                mHandler.sendEmptyMessage(1);
                            } else {
                                ToastUtils.showToastOnUiThread(getActivity(), errmsg);
                            }
                        }

                        @Override
                        public void onFailure(Throwable throwable, String errorResponse) {
                            super.onFailure(throwable, errorResponse);
                            // Transport failures show a generic toast and keep the screen open.
                            ToastUtils.showToastOnUiThread(RenameFileActivity.this, "操作失败");
                        }

                    });
                }else if(operationType.equals(PanHelper.GROUP_PAN)) {
                    if(fileType.equals("dir")){
                        newName = nameInput.getText().toString();
                        api = dirRenameApi;
                        params.put("pathId", fileVO.getId());
                        params.put("dirName", URLEncoder.encode(newName));
                    } else if(fileType.equals("file")){
                        newName = nameInput.getText().toString() + fileExtension;
                        api = fileRenameApi;
                        params.put("id", fileVO.getUid());
                        params.put("filename", URLEncoder.encode(newName));
                    }

                    // Same parameters as the personal branch, posted with postResource instead of
                    // postLinkUrl.
                    HttpRequestUtils.postResource(api, params, new JsonResponseHandler() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            super.onSuccess(response);
                            String errcode = JsonUtils.getString(response, "errcode");
                            String errmsg = JsonUtils.getString(response, "errmsg");
                            if(errcode.equals("0")){
                                mHandler.sendEmptyMessage(1);
                            } else {
                                ToastUtils.showToastOnUiThread(getActivity(), errmsg);
                            }
                        }

                        @Override
                        public void onFailure(Throwable throwable, String errorResponse) {
                            super.onFailure(throwable, errorResponse);
                            ToastUtils.showToastOnUiThread(RenameFileActivity.this, "操作失败");
                        }

                    });
                }
            }
        });
        confirmDialog.show();
    }
}
