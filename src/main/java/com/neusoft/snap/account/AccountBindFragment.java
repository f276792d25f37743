/*
 * Shows whether the current account is bound to WeChat and lets the user either start a WeChat
 * bind or open the unbind screen. After the views and listeners are set up, the bind status is
 * fetched asynchronously through WeChatBindServiceImpl. Its callback enables the row and stores
 * the result in `bound`. The click listener reads `bound` to choose between opening
 * AccountUnbindFragment and starting a WeChat login in "bind" mode. An UpdateAccountBindStatus UI
 * event reruns the same status query, so the label refreshes after the binding changes.
 */
package com.neusoft.snap.account;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalteto.cflac.R;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.libuicustom.utils.WeChatShareHelper;
import com.neusoft.nmaf.base.BaseFragment;
import com.neusoft.nmaf.contact.ContactUtils;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventHandler;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.snap.account.wechat.WeChatBindService;
import com.neusoft.snap.account.wechat.WeChatBindServiceImpl;
import com.neusoft.snap.utils.AppPreferences;
import com.neusoft.snap.utils.ResourceStringUtils;
import com.neusoft.snap.utils.ToastUtils;

/**
 * 账号绑定
 */
public class AccountBindFragment extends BaseFragment {

    private SnapTitleBar titleBar;
    private RelativeLayout bindLayout;
    private TextView bindStatusText; //绑定状态view

    /**
     * Stays false until the first status callback arrives; the row is disabled until then, so a
     * click cannot act on this default.
     */
    private boolean bound = false; //是否已经绑定

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_accunt_bind, container, false);

        // Must run before initListener and initData, because both dereference the fields that are
        // assigned here.
        bindViews(contentView);
        initListener();
        initData();

        return contentView;
    }

    private void bindViews(View contentView) {
        titleBar = (SnapTitleBar) contentView.findViewById(R.id.title_bar);
        bindLayout = (RelativeLayout)contentView.findViewById(R.id.wechat_bind_layout);
        bindStatusText = (TextView) contentView.findViewById(R.id.wechat_bind_status);
        bindLayout.setEnabled(false); //加载中，不能点击
    }

    private void initListener() {
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                ((Activity)context).finish();
            }
        });

        //绑定，判断是想要绑定，还是想要解绑
        bindLayout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (bound) {
                    ContactUtils.openFragmentActivity(context, AccountUnbindFragment.class, null);
                } else {
                    // The "bind" mode is saved before the WeChat login starts, so it is already in
                    // the preferences when the login flow begins.
                    AppPreferences.getInstance().setWeChatAuthMode("bind");
                    WeChatShareHelper.getInstance(getActivity()).login(getActivity());
                }
            }
        });
    }

    //更新状态
    private void initData() {
        WeChatBindServiceImpl weChatBindService = new WeChatBindServiceImpl();
        weChatBindService.checkBindStatus(new WeChatBindService.BindStatusCallback() {
            @Override public void onBindStatus(boolean isBound) {
                // The row is enabled only on a status result. On error it stays disabled and
                // `bound` keeps its previous value.
                bindLayout.setEnabled(true);
                // When the label is null, `bound` is left unchanged as well, not just the text.
                if (bindStatusText != null) {
                    bound = isBound;
                    bindStatusText.setText(ResourceStringUtils.getString(isBound ? R.string.accout_binded : R.string.account_unbound));
                }
            }

            @Override public void onError(String errorMsg) {
                ToastUtils.showToastOnUiThread(context, errorMsg);
            }
        });
    }

    /**
     * 换绑完成，重新刷新界面
     */
    @UIEventHandler(UIEventType.UpdateAccountBindStatus)
    public void eventOnOfficailAccountsRename(UIEvent uiEvent) {
        // Runs the full query again with a new WeChatBindServiceImpl instance; the row keeps its
        // current enabled state until the callback arrives.
        initData();
    }
}
