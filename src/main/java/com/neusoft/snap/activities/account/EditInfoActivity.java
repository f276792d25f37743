/*
 * Edits one text value in one of three modes, chosen from the launching intent's extras: a remark
 * on a collection item, a rejection message for a group join application, or one user profile
 * field. onCreate binds the views, wires the listeners and then reads the intent, so the text
 * loaded by initData already passes through the TextWatcher. The title bar's right action and the
 * exit confirmation pick the submit path with the same ordered checks on collectionId,
 * applyResponse and applyId. Each submit path checks the network and posts the text. On a "0"
 * response code it hands the new value back through an activity result, a broadcast UIEvent or
 * both, and then finishes.
 */
package com.neusoft.snap.activities.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalteto.cflac.R;
import com.neusoft.androidlib.util.Patterns;
import com.neusoft.libuicustom.ConfirmDialog;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.libuicustom.utils.DisplayUtils;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.im.ImHelper;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventManager;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.reponse.ApplyGroupResponse;
import com.neusoft.snap.utils.HttpRequestUtils;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.ToastUtils;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class EditInfoActivity extends NmafFragmentActivity {
    private SnapTitleBar titleBar;
    private TextView labelView;
    private EditText mEditText;
    /**
     * Starting text that confirmExit compares with the editor to decide whether to ask before
     * leaving; it stays empty unless initData replaces it from the intent or the application.
     */
    private String originalValue = "";
    private Button clearButton;
    /**
     * Maps profile field keys to screen titles; it is filled only in profile mode, by
     * initFieldTitles.
     */
    private HashMap<String, String> fieldTitles = new HashMap<>();
    private TextView remainCountView;
    private TextView tipView;
    /**
     * Set only in profile mode; in the other modes it stays null, so the fieldName checks in
     * initData and validateFieldValue match nothing.
     */
    private String fieldName;
    private String collectionId;
    /**
     * Copied from the application and reset to "" when the application is already handled, which
     * makes both submit triggers skip sending.
     */
    private String applyId;
    /**
     * A non-null value marks application mode for the submit dispatch, even when applyId is empty.
     */
    private ApplyGroupResponse applyResponse;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_info);
        initView();
        initListener();
        // initView must run before initListener and initData because both use the view fields;
        // setText inside initData also fires onTextChanged, so the counter text is set before the
        // first keystroke.
        initData();
    }

    private void initData() {
        Intent intent = getIntent();
        // Remark mode: the title changes, and the existing remark becomes both the editor text and
        // the baseline for unsaved-change checks.
        if (intent.hasExtra("COLLECTION_DETAIL_ID")) {
            titleBar.getTitleView().setText("编辑备注");
            collectionId = intent.getStringExtra("COLLECTION_DETAIL_ID");
            originalValue = intent.getStringExtra("COLLECTION_DETAIL_REMARK");
            mEditText.setText(originalValue);
        } else if (intent.hasExtra("APPLY_GROUP_REFUSE_INFO")) {
            titleBar.setRightLayoutText("发送");
            labelView.setVisibility(View.VISIBLE);
            applyResponse = (ApplyGroupResponse)intent.getSerializableExtra("APPLY_GROUP_REFUSE_INFO");
            if (applyResponse != null) {
                applyId = applyResponse.applyId;
                titleBar.setTitle("拒绝申请");
                mEditText.setSingleLine(false);
                mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
                clearButton.setVisibility(View.GONE);
                // Status "2" is the value submitRejectMessage posts when rejecting; for "2" or "5"
                // the stored rejection message is shown read-only, and the right action loses its
                // text and sends nothing.
                if (TextUtils.equals(applyResponse.status, "2") || TextUtils.equals(applyResponse.status, "5")) {
                    applyId = "";
                    mEditText.setEnabled(false);
                    originalValue = applyResponse.rejectMessage;
                    mEditText.setText(originalValue);
                    titleBar.setRightLayoutText("");
                }
            }
        } else {
            // Profile mode: the field key and its current value come from the intent extras.
            initFieldTitles();
            fieldName = intent.getStringExtra("edit_field_name");
            originalValue = intent.getStringExtra("edit_field_value");
            // A missing key, or one without a title entry, falls back to a generic title instead
            // of failing the lookup.
            if (TextUtils.isEmpty(fieldName) || !fieldTitles.containsKey(fieldName)) {
                titleBar.getTitleView().setText("修改");
            } else {
                titleBar.getTitleView().setText(fieldTitles.get(fieldName));
            }
            mEditText.setText(originalValue);

            // Phone-like fields get a numeric keyboard and a 25-character cap.
            if (TextUtils.equals(fieldName, "mobilephone") ||
                    TextUtils.equals(fieldName, "telephone") ||
                    TextUtils.equals(fieldName, "fax")) {
                mEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
                mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(25)});
            }
            // setFilters replaces the whole filter array, so each branch below sets the one cap
            // that applies to its field.
            if (TextUtils.equals(fieldName, "name")) {
                 mEditText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(20)});
                tipView.setText("最多支持20个字");
            } else if (TextUtils.equals(fieldName, "email") ||
                    TextUtils.equals(fieldName, "company")) {
                mEditText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(40)});
                tipView.setText("最多支持40个字");
            } else if (TextUtils.equals(fieldName, "workPlace") ||
                    TextUtils.equals(fieldName, "introduce")) {
                // The two free-text fields get a 200dp multi-line box with no clear button and a
                // 120-character cap, which matches the counter.
                mEditText.setSingleLine(false);
                mEditText.setHeight(DisplayUtils.dip2px(getActivity(), 200.0F));
                clearButton.setVisibility(View.GONE);
                mEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(120)});
            }
        }
        // This sits outside the mode branches, but fieldName is set only in profile mode, so the
        // counter only appears there. With an original value of "hello" it reads 120 - 5 = 115.
        if (TextUtils.equals(fieldName, "introduce")
                || TextUtils.equals(fieldName, "workPlace")) {
            remainCountView.setVisibility(View.VISIBLE);
            String text = "还可输入 " + (120 - originalValue.length()) + " 个字";
            remainCountView.setText(text);
        }
    }

    /**
     * "gender" has a title here but no length filter in initData and no rule in
     * validateFieldValue.
     */
    private void initFieldTitles() {
        fieldTitles.put("name", "用户名");
        fieldTitles.put("mobilephone", "手机号");
        fieldTitles.put("introduce", "个人签名");
        fieldTitles.put("telephone", "工作电话");
        fieldTitles.put("email", "电子邮件");
        fieldTitles.put("gender", "性别");
        fieldTitles.put("workPlace", "工作地点");
        fieldTitles.put("fax", "传真");
        fieldTitles.put("company", "公司");
    }

    private void initListener() {
        titleBar.getLeftLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmExit();
            }
        });
        titleBar.getRightLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The order of these checks decides the mode: a non-empty collectionId wins over
                // an application, and only when neither is present is the text saved as a profile field.
                if (!TextUtils.isEmpty(collectionId)) {
                    submitCollectionRemark();
                } else if (applyResponse != null) {
                    if (!TextUtils.isEmpty(applyId)) {
                        submitRejectMessage();
                    }
                } else {
                    submitFieldEdit();
                }
            }
        });
        // Runs on every change in all modes, though the counter is only visible for introduce and
        // workPlace. After typing 30 characters it shows 120 - 30 = 90.
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String countText = "还可输入 "  + (120 - s.length()) + " 个字";
                remainCountView.setText(countText);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Clearing only empties the text; confirmExit will then see a change from originalValue.
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditText.setText("");
            }
        });
    }

    /**
     * TextUtils.equals compares the characters of the editor's Editable with the string, so
     * retyping the original text counts as unchanged and the screen closes without a prompt.
     */
    private void confirmExit() {
        if (!TextUtils.equals(originalValue, mEditText.getText())) {
            ConfirmDialog confirmDialog = new ConfirmDialog(this);
            confirmDialog.setTitle("保存");
            confirmDialog.setContent("确定保存修改?");
            confirmDialog.setCancelText("取消");
            confirmDialog.setConfirmText("确定");
            // Confirm runs the same submit dispatch as the right action; the dialog does not
            // finish the screen itself, so the activity closes only after a successful response.
            confirmDialog.setConfirmClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(collectionId)) {
                        submitCollectionRemark();
                    } else if (applyResponse != null) {
                        if (!TextUtils.isEmpty(applyId)) {
                            submitRejectMessage();
                        }
                    } else {
                        submitFieldEdit();
                    }
                }
            });
            // Cancel discards the edit and leaves without sending anything.
            confirmDialog.setCancelClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            confirmDialog.show();
        } else {
            finish();
        }
    }

    private void initView() {
        titleBar = (SnapTitleBar) findViewById(R.id.edit_info_title_bar);
        mEditText = (EditText) findViewById(R.id.edit_info_et);
        labelView = (TextView) findViewById(R.id.edit_info_lable);
        clearButton = (Button) findViewById(R.id.edit_info_clear);
        remainCountView = (TextView) findViewById(R.id.edit_info_text_count);
        tipView = (TextView) findViewById(R.id.edit_info_tip);
    }

    /**
     * Sends one profile field update; on success it returns the field key and the new value as a
     * RESULT_OK result.
     */
    private void submitFieldEdit() {
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtils.showToastOnUiThread(this, getResources().getString(R.string.network_error));
        } else {
            final String value = mEditText.getText().toString();
            // Only the name may not be empty; other fields can be cleared, and an empty value
            // skips validation on the next line.
            if (TextUtils.equals(fieldName, "name")
                    && TextUtils.isEmpty(value)) {
                ToastUtils.showToastOnUiThread(this, "请输入内容");
                return;
            }
            if (!TextUtils.isEmpty(value) && !validateFieldValue(value)) return;
            RequestParams params = new RequestParams();
            params.put("fieldName", fieldName);
            params.put("fieldValue", value);
            ImHelper.getHttpClient().sendRequest(UrlBuilder.getUserProfileUpdateBaseUrl(), params,
                    new JsonResponseHandler() {
                        @Override
                        public void onStart() {
                            showLoading();
                        }

                        @Override
                        public void onSuccess(JSONObject response) {
                            hideLoading();
                            try {
                                // Only code "0" returns a result and finishes; any other code just
                                // removes the loading indicator, with no message, and leaves the
                                // screen open.
                                if (TextUtils.equals("0", response.getString("code"))) {
                                    Intent intent = new Intent();
                                    intent.putExtra("edit_field_value", value);
                                    intent.putExtra("edit_field_name", fieldName);
                                    setResult(RESULT_OK, intent);
                                    finish();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // A transport failure shows the network error toast and keeps the edit for
                        // another try.
                        @Override
                        public void onFailure(Throwable e, String error) {
                            hideLoading();
                            ToastUtils.showToastOnUiThread(EditInfoActivity.this,
                                    getResources().getString(R.string.network_error));
                        }
                    });
        }
    }

    /**
     * Shows a toast and returns false on the first rule the value breaks; the caller only calls it
     * for non-empty values.
     */
    private boolean validateFieldValue(String value) {
        if (TextUtils.equals(fieldName, "name")) {
            // The whole string must consist of characters from the two Unicode ranges or the ASCII
            // class in the pattern; one character outside them rejects the name.
            Pattern pattern = Pattern.compile("^([\\u4E00-\\u9FA5]|[\\uFE30-\\uFFA0]|[a-zA-Z0-9-_.])*$");
            if (!pattern.matcher(value).matches()) {
                ToastUtils.showToastOnUiThread(this, "只允许输入汉字、字母、数字、“_”“-”“.”符号");
                return false;
            }
        } else if (TextUtils.equals(fieldName, "email")) {
            Matcher matcher = Patterns.EMAIL_ADDRESS.matcher(value);
            if (!matcher.matches()) {
                ToastUtils.showToastOnUiThread(this, "邮件格式不正确");
                return false;
            }
        } else if (TextUtils.equals(fieldName, "mobilephone")) {
            // String.matches needs the whole string to match: 11 digits, starting with 1 and then
            // 3, 5, 7 or 8. For example, 13812345678 passes and 12812345678 fails.
            if (!value.matches("[1][3578]\\d{9}")) {
                ToastUtils.showToastOnUiThread(this, "手机号码格式不正确");
                return false;
            }
        } else if (TextUtils.equals(fieldName, "telephone")
                || TextUtils.equals(fieldName, "fax")) {
            // Accepts 1 to 20 characters of digits, parentheses and hyphens, so "(010)-1234"
            // passes and "010 1234" fails on the space.
            Pattern pattern = Pattern.compile("^[0-9()-]{1,20}$");
            if (!pattern.matcher(value).matches()) {
                ToastUtils.showToastOnUiThread(this, "号码格式不正确");
                return false;
            }
        }
        // Fields without a rule, such as company, introduce and workPlace, are accepted as typed.
        return true;
    }


    /**
     * Saves the remark for collectionId; an empty remark is sent as is.
     */
    private void submitCollectionRemark() {
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtils.showToastOnUiThread(this, getResources().getString(R.string.network_error));
        } else {
            final String value = mEditText.getText().toString();
            RequestParams params = new RequestParams();
            params.put("id", collectionId);
            params.put("remarks", value);
            HttpRequestUtils.sendAbsoluteRequest(UrlBuilder.getCollectionRemarkUrl(), params,
                    new JsonResponseHandler() {
                        @Override
                        public void onStart() {
                            showLoading();
                        }

                        @Override
                        public void onSuccess(JSONObject response) {
                            hideLoading();
                            try {
                                // The server's msg is shown for every parsed response, whatever
                                // the code, so failures reach the user through this toast.
                                ToastUtils.showToastOnUiThread(EditInfoActivity.this,
                                        response.getString("msg"));
                                if (TextUtils.equals("0", response.getString("code"))) {
                                    Intent intent = new Intent();
                                    intent.putExtra("COLLECTION_DETAIL_REMARK", value);
                                    // Besides returning the remark as a result, a broadcast of the
                                    // EditCollectRemark event is sent on success.
                                    UIEvent uiEvent = new UIEvent();
                                    uiEvent.setType(UIEventType.EditCollectRemark);
                                    UIEventManager.getInstance().broadcast(uiEvent);
                                    setResult(RESULT_OK, intent);
                                    finish();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Throwable e, String error) {
                            hideLoading();
                            ToastUtils.showToastOnUiThread(EditInfoActivity.this,
                                    getResources().getString(R.string.network_error));
                        }
                    });
        }
    }

    /**
     * Marks the application rejected by posting status "2" with the typed message.
     */
    private void submitRejectMessage() {
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtils.showToastOnUiThread(this, getResources().getString(R.string.network_error));
        } else {
            RequestParams params = new RequestParams();
            params.put("applyId", applyId);
            params.put("status", "2");
            params.put("message", mEditText.getText());
            HttpRequestUtils.sendAbsoluteRequest(UrlBuilder.getGroupApplyUpdateUrl(), params,
                    new JsonResponseHandler() {
                        @Override
                        public void onStart() {
                            showLoading();
                        }

                        @Override
                        public void onSuccess(JSONObject response) {
                            hideLoading();
                            try {
                                ToastUtils.showToastOnUiThread(EditInfoActivity.this,
                                        response.getString("msg"));
                                if (TextUtils.equals("0", response.getString("code"))) {
                                    // The shared applyResponse is updated to status "2" with the
                                    // sent message and carried in the refresh event; this screen
                                    // sets no activity result.
                                    UIEvent uiEvent = new UIEvent();
                                    uiEvent.setType(UIEventType.RefreshGroupApplyList);
                                    applyResponse.status = "2";
                                    applyResponse.rejectMessage = mEditText.getText().toString();
                                    uiEvent.putData("ApplyGroupResponse", applyResponse);
                                    UIEventManager.getInstance().broadcast(uiEvent);
                                    finish();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Throwable throwable, String s) {
                            hideLoading();
                        }
                    });
        }
    }

    /**
     * Back goes through the same unsaved-change check as the title bar's left button.
     */
    @Override
    public void onBackPressed() {
        confirmExit();
    }
}
