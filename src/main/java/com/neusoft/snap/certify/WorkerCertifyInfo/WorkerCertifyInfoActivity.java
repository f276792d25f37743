/*
 * Collects a worker's certification form and hands it to WorkerCertifyInfoPresenter for
 * submission. Name, ID number and remark are typed in CertifyEditActivity and come back through
 * onActivityResult, keyed by request code. Sex is picked from a bottom popup that is filled with
 * dictionary options the presenter loads when the screen is created. The institution is chosen in
 * OrganizationListActivity and arrives as intent extras in onNewIntent. Submit checks the required
 * fields, asks for confirmation, builds the request from the views and the user profile, and on
 * success opens the result screen and closes this one.
 */
package com.neusoft.snap.certify.WorkerCertifyInfo;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalteto.cflac.R;
import com.neusoft.libuicustom.ConfirmDialog;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.libuicustom.TipDialog;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.snap.activities.department.OrganizationListActivity;
import com.neusoft.snap.activities.im.SelectHelper;
import com.neusoft.snap.base.SnapBaseMvpActivity;
import com.neusoft.snap.certify.CertifyEditActivity;
import com.neusoft.snap.certify.CertifyResultActivity;
import com.neusoft.snap.certify.MemCertifyInfo.adapter.CertifyInfoAdapter;
import com.neusoft.snap.certify.MemCertifyInfo.vo.CertifyInfoVo;
import com.neusoft.snap.utils.ToastUtils;

import java.util.List;

public class WorkerCertifyInfoActivity extends SnapBaseMvpActivity
        implements View.OnClickListener, WorkerCertifyInfoContract.WorkerCertifyInfoView {

    private SnapTitleBar titleBar; //标题栏
    private LinearLayout rootLayout; //根布局
    private LinearLayout nameLayout; //姓名
    private TextView nameText;
    private LinearLayout sexLayout; //个人性别
    private TextView sexText;
    private LinearLayout institutionLayout; //所属机构
    private TextView institutionText;
    private LinearLayout idLayout; //身份证号
    private TextView idText;
    private View remarkLayout; //备注
    private TextView remarkText;
    private Button submitButton; //提交按钮

    /**
     * Stays null until showSexOptions runs after the dictionary request succeeds, so tapping the
     * sex row does nothing before then.
     */
    private PopupWindow sexPopup;

    /**
     * Holds the dictionary code that is sent with the request, while sexText only shows the
     * display name.
     */
    private String sexCode; //性别码
    /**
     * This and deptName are set only in onNewIntent, never from the intent that started the
     * activity.
     */
    private String deptId; //机构ID
    private String deptName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_worker_certify_info);
        // Views must be looked up before initListener attaches click handlers to them, and before
        // loadData can trigger showSexOptions.
        initView();
        initListener();
        loadData(savedInstanceState);
    }

    /**
     * The bundle is not used; the presenter starts the sex dictionary request, whose result
     * reaches showSexOptions asynchronously.
     */
    public void loadData(Bundle bundle) {
        ((WorkerCertifyInfoPresenter) presenter).initData();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Each extra is read only when present, so a new intent that lacks one keeps the earlier
        // value.
        if (intent.hasExtra("DEPT_ID_KEY")) {
            deptId = intent.getStringExtra("DEPT_ID_KEY");
        }
        if (intent.hasExtra("DEPT_NAME_KEY")) {
            deptName = intent.getStringExtra("DEPT_NAME_KEY");
        }

        institutionText.setText(deptName);
    }

    public void initView() {
        titleBar = (SnapTitleBar) findViewById(R.id.worker_certify_edit_title_bar);
        rootLayout = (LinearLayout) findViewById(R.id.worker_certify_root_layout);
        nameLayout = (LinearLayout) findViewById(R.id.worker_certify_info_name_layout);
        nameText = (TextView) findViewById(R.id.worker_certify_info_name);
        sexLayout = (LinearLayout) findViewById(R.id.worker_certify_info_sex_layout);
        sexText = (TextView) findViewById(R.id.worker_certify_info_sex);
        institutionLayout = (LinearLayout) findViewById(R.id.worker_certify_info_institution_layout);
        institutionText = (TextView) findViewById(R.id.worker_certify_info_institution);
        idLayout = (LinearLayout) findViewById(R.id.worker_certify_info_id_layout);
        idText = (TextView) findViewById(R.id.worker_certify_info_id);
        remarkLayout = findViewById(R.id.worker_certify_remark_layout);
        remarkText = (TextView) findViewById(R.id.worker_certify_remark);
        submitButton = (Button) findViewById(R.id.worker_certify_info_submit);
    }

    public void initListener() {
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        nameLayout.setOnClickListener(this);
        sexLayout.setOnClickListener(this);
        institutionLayout.setOnClickListener(this);
        idLayout.setOnClickListener(this);
        remarkLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        // Any other result code, such as a cancelled edit, leaves the fields unchanged.
        if (resultCode == RESULT_OK) {
            String value = data.getStringExtra("RETURN_VALUE");

            // These codes match the ones passed to CertifyEditActivity.start in onClick: 101 is
            // the name, 102 the ID number and 104 the remark; any other code is ignored.
            if (requestCode == 101) {
                nameText.setText(value);
            } else if (requestCode == 102) {
                idText.setText(value);
            } else if (requestCode == 104) {
                remarkText.setText(value);
            }
        }
    }

    @Override
    public void showProgress(boolean isCreated) {
        showLoading();
    }

    @Override
    public void hideProgress(boolean isCreated) {
        hideLoading();
    }

    @Override
    public void showToast(String errorMsg) {
        ToastUtils.showToastOnUiThread(this, errorMsg);
    }

    @Override
    public void showSexOptions(List<CertifyInfoVo> resultList) {
        // A new view, adapter and popup are built each time options arrive, replacing any earlier
        // sexPopup.
        View popupView = LayoutInflater.from(this).inflate(R.layout.cerify_pop_win, null);
        RecyclerView recyclerView = (RecyclerView) popupView.findViewById(R.id.cerify_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        CertifyInfoAdapter adapter = new CertifyInfoAdapter(3, this);
        recyclerView.setAdapter(adapter);
        adapter.setData(resultList);
        adapter.setOnItemClickListener(new CertifyInfoAdapter.CertifyInfoListener() {
            @Override
            public void onItemClick(int viewType, int position, CertifyInfoVo vo) {
                // A tap stores the code for the request and shows the name; dismissing the popup
                // then fires DismissListener, which restores the window alpha.
                sexCode = vo.getDictCode();
                sexText.setText(vo.getDictName());

                if (sexPopup != null) {
                    sexPopup.dismiss();
                }
            }
        });

        // The popup is only created here; it is shown when the sex row is clicked.
        sexPopup = createPopupWindow(popupView, (int) getResources().getDimension(R.dimen.pop_sex_height));
    }

    public PopupWindow createPopupWindow(View view, int height) {
        PopupWindow activityPopupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, height, true);
        // Setting a background drawable together with outside-touchable lets a tap outside the
        // popup dismiss it.
        activityPopupWindow.setBackgroundDrawable(new ColorDrawable());
        activityPopupWindow.setFocusable(true);
        activityPopupWindow.setClippingEnabled(true);
        activityPopupWindow.setOutsideTouchable(true);
        activityPopupWindow.setAnimationStyle(R.style.view_change_animstyle);
        // Every dismissal, whether from picking an item or from tapping outside, resets the window
        // alpha to 1.
        activityPopupWindow.setOnDismissListener(new DismissListener());
        activityPopupWindow.update();
        return activityPopupWindow;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.worker_certify_info_name_layout:
                CertifyEditActivity.start(this, "姓名", nameText.getText().toString(), false, 101, 0);
                break;
            case R.id.worker_certify_info_sex_layout:
                if (sexPopup != null) {
                    // The window is dimmed before the popup is shown, and DismissListener undoes
                    // this when the popup closes.
                    setWindowAlpha(0.3f);//设置屏幕透明度
                    sexPopup.showAtLocation(getWindow().getDecorView().getRootView(), Gravity.BOTTOM, 0, 0);
                }
                break;
            case R.id.worker_certify_info_institution_layout:
                //所属机构，需要跳转到机构列表去进行选择
                Intent intent = new Intent();
                intent.setClass(getActivity(), OrganizationListActivity.class);
                // The picker starts at department "1" in select mode, carries over this activity's
                // selection parameters and is told to select a department. Because startActivity
                // is used, no result comes back to onActivityResult; the choice is only picked up
                // through onNewIntent.
                intent.putExtra("deptId", "1");//备注：从1开始查看
                SelectHelper.setSelectMode(intent);
                SelectHelper.copySelectParams(getIntent(), intent);
                intent.putParcelableArrayListExtra("mySelectUserVOs", null);
                intent.putExtra("IS_SELECT_DEPT_KEY", true);
                startActivity(intent);
                break;
            case R.id.worker_certify_info_id_layout:
                CertifyEditActivity.start(this, "身份证号", idText.getText().toString(), false, 102, 101);
                break;
            case R.id.worker_certify_remark_layout:
                CertifyEditActivity.start(this, "申请自述", remarkText.getText().toString(), true, 104, 0);
                break;
            case R.id.worker_certify_info_submit:
                //开始检查申请的信息是否完整，如果不完整，则直接给出提示，说明需要输入的信息；
                if (validateInput()) {
                    final ConfirmDialog confirmDialog = new ConfirmDialog(this);
                    confirmDialog.setTitle("提交");
                    confirmDialog.setContent("确定提交?");
                    confirmDialog.setCancelButtonText("取消");
                    confirmDialog.setConfirmButtonText("确定");
                    confirmDialog.setConfirmClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((WorkerCertifyInfoPresenter) presenter).submitCertify(buildRequest());
                        }
                    });
                    confirmDialog.show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 判断输入的信息是否完整
     *
     * @return true：完整；false:不完整
     */
    private boolean validateInput() {
        // Fields are checked in the order name, sex, institution, ID number. The first empty one
        // shows its toast and stops the check, so only one message appears at a time. The remark
        // is optional.
        if (TextUtils.isEmpty(nameText.getText())) {
            showToast("请输入姓名");
            return false;
        }
        if (TextUtils.isEmpty(sexText.getText())) {
            showToast("请选择性别");
            return false;
        }
        // The displayed institution text is checked, not deptId.
        if (TextUtils.isEmpty(institutionText.getText())) {
            showToast("请选择机构");
            return false;
        }
        if (TextUtils.isEmpty(idText.getText())) {
            showToast("请输入身份证号");
            return false;
        }
        return true;
    }

    private WorkerCertifyInfoRequest buildRequest() {
        WorkerCertifyInfoRequest request = new WorkerCertifyInfoRequest();
        // The user ID and mobile number come from the current user profile, not from the form.
        request.setUserId(UserProfileManager.getInstance().getUserId2());
        request.setUserName(nameText.getText().toString());
        request.setUserSexDict(sexCode);
        request.setUserMobilephone(UserProfileManager.getInstance().getCurrentUser().getMobilephone());
        request.setUserOrgDict(deptId);
        request.setUserIdentityCode(idText.getText().toString());
        String introduction = remarkText.getText().toString();
        // An empty remark is sent as an empty string.
        request.setUserIntroduction(TextUtils.isEmpty(introduction) ? "" : introduction);
        return request;
    }

    private class DismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            setWindowAlpha(1f);
        }
    }

    /**
     * The extras use the same keys that onNewIntent reads.
     */
    public static void gotoActivity(Context context, String deptId, String deptName) {
        Intent intent = new Intent();
        intent.setClass(context, WorkerCertifyInfoActivity.class);
        intent.putExtra("DEPT_ID_KEY", deptId);
        intent.putExtra("DEPT_NAME_KEY", deptName);
        context.startActivity(intent);
    }

    /**
     * 修改窗口透明度
     */
    public void setWindowAlpha(float alpha) {
        // Changing alpha in the window attributes dims the whole activity window: it is set to 0.3
        // while the sex popup is open and back to 1 afterwards.
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.alpha = alpha;
        getWindow().setAttributes(attributes);
    }

    @Override
    public void showSubmitSuccess(String msg) {
        final TipDialog dialog = new TipDialog(getActivity());
        dialog.setContent(msg);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setConfirmClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed, the result screen is opened with true, and this
                // activity finishes so that Back does not return to the submitted form.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                    CertifyResultActivity.start(WorkerCertifyInfoActivity.this, true);
                    finish();
                }
            }
        });

        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    @Override
    public WorkerCertifyInfoPresenter createPresenter() {
        return new WorkerCertifyInfoPresenter();
    }
}
