/*
 * A single-value edit screen that a caller opens through start() and that hands the edited text
 * back as an activity result. The title, starting text, multi-line flag and input type travel in
 * as extras, and loadExtras applies them after the views and listeners are set up. Saving and
 * leaving both run validateInput first. Saving returns the text under "RETURN_VALUE" with
 * RESULT_OK. Leaving with changed text asks whether to save, and leaving with unchanged text just
 * finishes. The back key and the title bar's left action both go through confirmExit.
 */
package com.neusoft.snap.certify;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zalteto.cflac.R;
import com.neusoft.libuicustom.ConfirmDialog;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.libuicustom.utils.DisplayUtils;
import com.neusoft.snap.base.SnapBaseActivity;
import com.neusoft.snap.utils.ToastUtils;

/**
 * 认证修改页面
 */
public class CertifyEditActivity extends SnapBaseActivity {

    private SnapTitleBar titleBar;
    private EditText mEditText;
    private Button clearButton;

    private String originalValue;
    private int inputType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_certify_edit);

        initView();
        initListener();
        // Runs after initView because it writes into the title bar and edit field found there.
        loadExtras(savedInstanceState);

    }

    public void loadExtras(Bundle savedInstanceState) {
        Intent intent = getIntent();
        String title = intent.getStringExtra("EDIT_TITLE");
        titleBar.setTitle(title);

        originalValue = intent.getStringExtra("ORIGINAL_VALUE");
        // Kept so confirmExit can tell whether the user changed anything.
        mEditText.setText(originalValue);

        // The default of 0 matches no rule in validateInput, so any text is accepted.
        inputType = intent.getIntExtra("INPUT_TYPE", 0);

        boolean isMultiLine = intent.getBooleanExtra("IS_MULTI_LINE", false);
        // Multi-line mode makes the field 200dp tall and caps it at 200 characters. setFilters
        // replaces any filters the field already had. The clear button is hidden in this mode.
        if (isMultiLine) {
            mEditText.setHeight(DisplayUtils.dip2px(getActivity(), 200));
            mEditText.setFilters(new InputFilter[]{
                    new InputFilter.LengthFilter(200)
            });
            clearButton.setVisibility(View.GONE);
        }
    }

    public void initView() {
        titleBar = (SnapTitleBar) findViewById(R.id.certify_edit_title_bar);
        mEditText = (EditText) findViewById(R.id.certify_edit_et);
        clearButton = (Button) findViewById(R.id.certify_edit_clear);
    }

    public void initListener() {
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmExit();
            }
        });

        titleBar.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditText.setText("");
            }
        });
    }

    /**
     * 确认推出
     */
    private void confirmExit() {
        // An ID number that fails the check keeps the screen open, even on back, until it is
        // corrected or cleared.
        if (!validateInput()) {
            return;
        }

        // Compares by characters against the field's Editable. A null original value never
        // matches, so in that case the dialog is always shown.
        if (!TextUtils.equals(originalValue, mEditText.getText())) {
            final ConfirmDialog confirmDialog = new ConfirmDialog(this);
            confirmDialog.setTitle("保存");
            confirmDialog.setContent("确定保存修改?");
            confirmDialog.setCancelButtonText("取消");
            confirmDialog.setConfirmButtonText("确定");
            confirmDialog.setConfirmClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Confirming goes through save, which validates again and returns the value.
                    save();
                }
            });
            confirmDialog.setCancelClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancelling finishes without setting a result, so the caller receives
                    // RESULT_CANCELED and the edit is discarded.
                    finish();
                }
            });
            confirmDialog.show();
        } else {
            finish();
        }

    }

    /**
     * 保存
     */
    private void save() {
        if (!validateInput()) {
            return;
        }

        Intent mIntent = new Intent();
        // Returns the whole field content, which may be an empty string.
        mIntent.putExtra("RETURN_VALUE", mEditText.getText().toString());
        setResult(RESULT_OK, mIntent);
        finish();
    }

    /**
     * 验证数据
     */
    private boolean validateInput() {
        String editText = mEditText.getText().toString();
        // 101: 身份证号输入
        if (inputType == 101) {
            // Empty input passes. Otherwise the text must be exactly 15 digits, or 17 digits
            // followed by a digit or an uppercase X. For example, "12345678901234567X" passes, but
            // the same text with a lowercase x is rejected.
            if (!TextUtils.isEmpty(editText) && !editText.matches("(^\\d{15}$)|(^\\d{17}([0-9]|X)$)")) {
                ToastUtils.showToastOnUiThread(this, "请输入正确的身份证号");
                return false;
            }
        }

        return true;
    }

    /**
     * 跳转到当前页面
     */
    public static void start(Activity activity, String title, String originalValue,
                             boolean isMultiLine, int requestCode, int inputType) {
        // The caller's requestCode comes back with the result, so one caller can edit several
        // fields through this screen and tell them apart.
        Intent intent = new Intent();
        intent.setClass(activity, CertifyEditActivity.class);
        intent.putExtra("EDIT_TITLE", title);
        intent.putExtra("ORIGINAL_VALUE", originalValue);
        intent.putExtra("IS_MULTI_LINE", isMultiLine);
        intent.putExtra("INPUT_TYPE", inputType);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onBackPressed() {
        // Replaces the default finish so that back also gets validation and the unsaved-changes
        // prompt.
        confirmExit();
    }
}
