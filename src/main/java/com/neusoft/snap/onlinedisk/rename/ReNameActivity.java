/*
 * Shows an edit screen for renaming one online-disk entry. The static start method packs a FileVO
 * and a disk type into the Intent. onCreate then finds the views, wires the listeners and prefills
 * the name from those extras. Tapping the title bar's right side asks for confirmation in a
 * ConfirmDialog, and confirming hands the disk type, the file and the typed text to
 * RenamePresenter. The presenter reports back through RenameView: onRenameSuccess closes the
 * screen and showError shows a toast.
 */
package com.neusoft.snap.onlinedisk.rename;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zalteto.cflac.R;
import com.neusoft.androidlib.mvp.BasePresenter;
import com.neusoft.libuicustom.ConfirmDialog;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.snap.base.SnapBaseMvpActivity;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.vo.FileVO;

public class ReNameActivity extends SnapBaseMvpActivity implements RenameContract.RenameView {

    private EditText nameEdit;
    private Button clearButton;
    private SnapTitleBar titleBar;
    private ConfirmDialog confirmDialog;
    private FileVO fileInfo;
    private String diskType;
    private String fileType;
    private String fileSuffix;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.online_disk_rename_create_act);

        initView();
        initListener();
        initData(savedInstanceState);
    }

    public void initData(Bundle savedInstanceState) {
        diskType = getIntent().getStringExtra("onlineDiskType");
        fileInfo = (FileVO) getIntent().getSerializableExtra("file");
        // With no "file" extra the edit box stays empty and keeps its layout hint; a fileType
        // other than "dir" or "file" also leaves it untouched.
        if (fileInfo != null) {
            fileType = fileInfo.getFileType();
            if (TextUtils.equals("dir", fileType)) {
                // 文件夹
                nameEdit.setHint(R.string.input_folder_name);
                nameEdit.setText(fileInfo.getName());
            } else if (TextUtils.equals("file", fileType)) {
                // 文件
                nameEdit.setHint(R.string.input_file_name);
                // The name is shown without its extension by removing the last fileSuffix.length()
                // characters: for name "report.pdf" and type "pdf" the suffix is ".pdf", 4
                // characters long, so substring(0, 10 - 4) yields "report".
                fileSuffix = "." + fileInfo.getType();
                try{
                    String name = fileInfo.getName().substring(0,
                            fileInfo.getName().length() - fileSuffix.length());
                    nameEdit.setText(name);
                } catch (Exception e) {
                    e.printStackTrace();
                    nameEdit.setText(fileInfo.getName());
                }
            }
        }
    }

    public void initView() {
        nameEdit = (EditText) findViewById(R.id.online_disk_name_edt);
        clearButton = (Button) findViewById(R.id.online_disk_name_clear_btn);
        titleBar = (SnapTitleBar) findViewById(R.id.title_bar);
    }

    public void initListener() {
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 确定重命名
                if (!TextUtils.isEmpty(nameEdit.getText().toString())) {
                    showConfirmDialog();
                } else {
                    ToastUtils.showToastOnUiThread(getActivity(), "请输入名称");
                }

            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameEdit.setText("");
            }
        });
    }

    private void showConfirmDialog(){
        confirmDialog = new ConfirmDialog(getActivity());

        String content = getString(R.string.confirm_rename_file);
        confirmDialog.setContent(content);

        confirmDialog.setTitle(R.string.confirm_tip);

        confirmDialog.setConfirmClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first, then the raw edit text goes to the presenter; for
                // a file this is the name without the extension removed in initData. presenter is
                // the field filled from createPresenter, cast to RenamePresenter.
                confirmDialog.dismiss();
                ((RenamePresenter) presenter).renameFile(diskType, fileInfo, nameEdit.getText().toString());
            }
        });
        confirmDialog.show();
    }

    @Override
    public BasePresenter createPresenter() {
        return newPresenter();
    }

    public RenamePresenter newPresenter() {
        return new RenamePresenter();
    }

    /**
     * 启动重命名页面
     */
    public static void start(Context context,
                             FileVO fileVO, String diskType) {
        // Nothing happens when context or fileVO is null, while diskType may be null and is then
        // read back as null in initData. The extra keys must match the ones initData reads.
        if (null != context &&
                null != fileVO) {
            Intent intent = new Intent(context, ReNameActivity.class);

            Bundle bundle = new Bundle();
            bundle.putSerializable("file", fileVO);
            intent.putExtras(bundle);
            intent.putExtra("onlineDiskType", diskType);

            context.startActivity(intent);
        }
    }

    @Override
    public void showProgress(boolean active) {
        if (!active) {
            showLoading();
        }
    }

    @Override
    public void hideProgress(boolean active) {

    }

    @Override
    public void showError(String message) {
        ToastUtils.showToastOnUiThread(getActivity(), message);
    }

    @Override
    public void onRenameSuccess() {
        // 重命名成功后关闭页面
        finish();
    }
}
