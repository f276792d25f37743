/*
 * Confirmation screen for removing the WeChat binding. It shows the current user's avatar and name
 * from UserProfileManager. Confirming calls unbind on a new WeChatBindServiceImpl: on success it
 * shows a toast and closes, and on error it shows the message and stays open. The back arrow and
 * the cancel button both close the host activity through goBack.
 */
package com.neusoft.snap.account;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zalteto.cflac.R;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.base.BaseFragment;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.snap.account.wechat.WeChatBindService;
import com.neusoft.snap.account.wechat.WeChatBindServiceImpl;
import com.neusoft.snap.utils.ImageLoaderUtils;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.views.CircleImageView;

/**
 * snap解除绑定界面
 */

public class AccountUnbindFragment extends BaseFragment {

    private SnapTitleBar titleBar; //标题栏
    private Button confirmButton; //解除绑定的按钮
    private Button cancelButton; //取消
    private CircleImageView avatarView; //头像图片
    private TextView usernameText; //用户名字

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_accunt_unbind, container, false);

        // bindViews must come first, because initListener and initData use the views it assigns.
        bindViews(contentView);
        initListener();
        initData();
        return contentView;
    }

    private void bindViews(View contentView) {
        titleBar = (SnapTitleBar) contentView.findViewById(R.id.title_bar);
        confirmButton = (Button)contentView.findViewById(R.id.unbind_confirm_btn);
        cancelButton = (Button)contentView.findViewById(R.id.unbind_cancle_btn);

        avatarView = (CircleImageView)contentView.findViewById(R.id.account_unbind_avatar);
        usernameText = (TextView)contentView.findViewById(R.id.account_unbind_username);
    }

    private void initData() {
        // The avatar URL is built from getUserId2, while the displayed name comes from
        // getCurrentUser.
        ImageLoaderUtils.display(UrlBuilder.getUserMobileMiddleAvatarUrl(
            UserProfileManager.getInstance().getUserId2()), avatarView);
        usernameText.setText(UserProfileManager.getInstance().getCurrentUser().getUserName());
    }

    private void initListener() {
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                goBack();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Each tap creates its own service instance and sends its own unbind request; the
                // button is not disabled while a request is pending.
                WeChatBindServiceImpl weChatBindService = new WeChatBindServiceImpl();
                weChatBindService.unbind(new WeChatBindService.BindResultCallback() {
                    @Override public void onSuccess() {
                        // The success text is hard-coded here, while errors show the message from
                        // the service callback.
                        ToastUtils.showToastOnUiThread(context, "已解除绑定");
                        goBack();
                    }

                    // On error the screen stays open, so the user can confirm again or cancel.
                    @Override public void onError(String errorMsg) {
                        ToastUtils.showToastOnUiThread(context, errorMsg);
                    }
                });
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                goBack();
            }
        });
    }

    /**
     * Closes the whole hosting Activity rather than popping a fragment, so `context` has to be an
     * Activity for the cast to succeed.
     */
    private void goBack() {
        ((Activity)context).finish();
    }
}
