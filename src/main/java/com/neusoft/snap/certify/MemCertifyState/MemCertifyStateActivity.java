/*
 * Shows the member's certification state for each department in a three-column grid. The data
 * comes from MemCertifyStatePresenter through the contract's view methods. The presenter loads on
 * create, and again each time the existing instance receives a new intent. showDeptList records
 * whether any department is in state 0 (under review) before passing the list to the adapter. Taps
 * arrive in onItemClick, which blocks other departments while a review is pending, opens the
 * result screen for state 0 and opens the info form for state 2.
 */
package com.neusoft.snap.certify.MemCertifyState;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zalteto.cflac.R;
import com.neusoft.libuicustom.SnapDialog;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.snap.base.SnapBaseMvpActivity;
import com.neusoft.snap.certify.CertifyResultActivity;
import com.neusoft.snap.certify.MemCertifyInfo.MemCertifyInfoActivity;
import com.neusoft.snap.certify.MemCertifyState.vo.WenlianDeptInfoEntity;
import com.neusoft.snap.utils.ToastUtils;

import java.util.List;

public class MemCertifyStateActivity extends SnapBaseMvpActivity<MemCertifyStateContract.CertifyStateView, MemCertifyStatePresenter>
        implements MemCertifyStateAdapter.OnItemClickListener, MemCertifyStateContract.CertifyStateView {
    private SnapTitleBar titleBar;
    private RecyclerView mRecyclerView;
    private MemCertifyStateAdapter adapter;

    /**
     * Stays false until the first list arrives, and is recomputed on every showDeptList call.
     */
    private boolean hasReviewingCertify;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_certify);
        initView();
        initListener();
        // initView runs before initData, so the adapter exists by the time the presenter delivers
        // a list.
        initData(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reloads the certification states whenever this instance is brought back with a new
        // intent.
        presenter.initData();
    }

    @Override
    public MemCertifyStatePresenter createPresenter() {
        return new MemCertifyStatePresenter();
    }

    /**
     *请求网络获取数据
     */
    public void initData(Bundle savedInstanceState) {
        presenter.initData();
    }

    public void initView() {
        titleBar = (SnapTitleBar) findViewById(R.id.mem_certify_title_bar);
        mRecyclerView = (RecyclerView) findViewById(R.id.mem_certify_recycler);
        // Uses three cells per row.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new MemCertifyStateAdapter(this);
        adapter.setOnItemClickListener(this);
        mRecyclerView.setAdapter(adapter);
    }

    public void initListener() {
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void showLoadingDialog(boolean wrapContent) {
        showLoading();
    }

    @Override
    public void hideLoadingDialog(boolean wrapContent) {
        hideLoading();
    }

    @Override
    public void showToast(String message) {
        ToastUtils.showToastOnUiThread(this,message);
    }

    @Override
    public void showDeptList(List<WenlianDeptInfoEntity> deptInfoEntities) {
        // Must run before setItems so that clicks on the new cells are checked against the current
        // review state.
        hasReviewingCertify = hasReviewingState(deptInfoEntities);
        adapter.setItems(deptInfoEntities);
    }

    @Override
    public void onItemClick(WenlianDeptInfoEntity vo) {
        // If any department is under review, tapping a department in another state only shows a
        // dialog. For example, with one department in state 0, tapping a state-2 cell is blocked,
        // while tapping the state-0 cell itself passes through.
        if(hasReviewingCertify && vo.getState() != 0){
            final SnapDialog dialog = new SnapDialog(getActivity());
            dialog.setContent("您当前有处于审核中的认证，无法进行其他认证");
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setConfirmClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(dialog.isShowing()){
                        dialog.dismiss();
                    }
                }
            });
            // The dialog is a new instance, so this guard only skips show() if it is already
            // visible.
            if(!dialog.isShowing()){
                dialog.show();
            }
            return;
        }
        // Only states 0 and 2 navigate. State 1 and any other value do nothing.
        if(vo.getState() == 0){
            CertifyResultActivity.start(this,true);
        }else if(vo.getState() == 2){
            MemCertifyInfoActivity.start(this, vo.getDeptCode());
        }
    }

    /**
     * Returns true at the first entry in state 0. A null or empty list counts as having no review
     * in progress.
     */
    private boolean hasReviewingState(List<WenlianDeptInfoEntity> deptInfoEntities){
        if(deptInfoEntities == null || deptInfoEntities.isEmpty()){
            return false;
        }
        for(WenlianDeptInfoEntity deptInfo : deptInfoEntities){
            if(deptInfo.getState() == 0){
                return true;
            }
        }
        return false;
    }
}
