/*
 * Builds the app settings menu and carries out logout. SettingViews binds the rows in onCreateView
 * and handles their taps: it opens the notification, privacy, account-binding or fingerprint
 * screens, runs a version check, or asks the user to confirm logout. Confirming calls logout(),
 * and both its success and error callbacks lead to onLogoutSucceeded. That method resets
 * preferences and local data, closes the database, opens the login screen and exits the app. The
 * two DAOs it empties are created in onCreateView.
 */
package com.neusoft.snap.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalteto.cflac.R;
import com.neusoft.libuicustom.ConfirmDialog;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.base.BaseFragment;
import com.neusoft.nmaf.common.ActivityCollector;
import com.neusoft.nmaf.contact.ContactUtils;
import com.neusoft.nmaf.contact.UpdateManager;
import com.neusoft.nmaf.im.ImLoginManager;
import com.neusoft.nmaf.im.ImResultCallback;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.account.AccountBindFragment;
import com.neusoft.snap.db.SnapDBManager;
import com.neusoft.snap.db.dao.SnapCacheProvider;
import com.neusoft.snap.db.dao.SnapDBProvider;
import com.neusoft.snap.security.screenlock.fingerprint.SecuritySettingFragment;
import com.neusoft.snap.utils.AppUtils;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.utils.badge.BadgeManager;

/**
 * 应用设置页面
 * 
 */
public class SettingFragment extends BaseFragment {

	private SnapDBProvider appDao;
	private SnapCacheProvider activityDao;
	/**
	 * The object is created with the fragment, but it holds views only after onCreateView calls
	 * init.
	 */
	final SettingViews views = new SettingViews();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View curView = inflater.inflate(R.layout.fragment_setting, container,
				false);
		views.init(curView);

		appDao = new SnapDBProvider(SnapApplication.context);
		activityDao = new SnapCacheProvider(getActivity());

		return curView;
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onDestroy() {
		// Dismisses the logout dialog so that its window is not left on a finishing activity.
		views.onDestroy();
		super.onDestroy();
	}

	/**
	 * 注销
	 */
	private void logout() {
		showLoading();
		// 无论注销成功与否都清理本地状态
		ImLoginManager.getInstance().logout(new ImResultCallback() {
			@Override
			public void onSuccess(Object data) {
				onLogoutSucceeded();
			}

			@Override
			public void onError(int errorCode, String errorMessage) {
				onLogoutSucceeded();
			}
		});
	}

	/**
	 * Runs after logout whatever the result; hideLoading pairs with the showLoading call in
	 * logout().
	 */
	private void onLogoutSucceeded() {
		hideLoading();
		SharedPreferences sp = getActivity().getSharedPreferences("config",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean("group", true);
		edit.putBoolean("first", true);
		edit.putBoolean("dept", true);
		// commit writes synchronously, so all three flags are stored before the app exits below.
		edit.commit();

		// 清除角标
		BadgeManager.tryApplyBadge(SnapApplication.getInstance(), null, 0);

		// 小米设备额外处理推送
		if (Build.MANUFACTURER.equals("Xiaomi")) {
			// Clears the push SDK's notifications, only when the manufacturer string matches.
			com.xiaomi.mipush.sdk.MiPushClient.clearNotification(getActivity());
		}

		ImLoginManager.getInstance().clearLoginState();
		// Both DAOs are emptied before SnapDBManager is closed. The login screen then opens before
		// ActivityCollector exits the rest of the app.
		appDao.deleteAll();
		activityDao.deleteAll();
		// 关闭数据库连接
		SnapDBManager.getInstance(SnapApplication.getInstance()).close();
		ContactUtils.openLogin(getActivity());// 跳转登陆页
		ActivityCollector.getInstance().exitApp(getContext(), true);
	}

	private class SettingViews implements View.OnClickListener {

		View logoutRow;
		ConfirmDialog logoutDialog;
		View msgNotifyRow;
		View accountBindRow;// 账号绑定
		View updateAppRow;// 版本更新
		TextView versionText;
		SnapTitleBar titleBar;
		View rootView;
		View privacySettingRow;
		View fingerPrintRow;

		/**
		 * The dialog is built on the first logout tap and reused after that; confirming it calls
		 * logout().
		 */
		ConfirmDialog getLogoutDialog() {
			if (logoutDialog == null) {
				logoutDialog = new ConfirmDialog(getActivity());
				logoutDialog.setMessage(R.string.confirm_logout);
				logoutDialog.setOnConfirmClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						logout();
					}
				});
			}

			return logoutDialog;
		}

		public void init(View curView) {
			rootView = curView;

			// init views
			titleBar = (SnapTitleBar) curView.findViewById(R.id.title_bar);
			titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getActivity().finish();
				}
			});

			// logout
			logoutRow = curView.findViewById(R.id.logout);
			logoutRow.setOnClickListener(this);

			// 消息提醒设置
			msgNotifyRow = curView.findViewById(R.id.row_msgNotify);
			msgNotifyRow.setOnClickListener(this);

			// 隐私设置
			privacySettingRow = curView.findViewById(R.id.row_privacy_setting);
			privacySettingRow.setOnClickListener(this);

			// 账号绑定
			accountBindRow = curView.findViewById(R.id.row_account_bind);
			accountBindRow.setOnClickListener(this);

			// 版本更新
			updateAppRow = curView.findViewById(R.id.row_updateApp);
			updateAppRow.setOnClickListener(this);
			versionText = (TextView) curView
					.findViewById(R.id.tv_app_current_version);
			// Shows the installed version, formatted into the app_current_version string.
			versionText.setText(getString(R.string.app_current_version,
					AppUtils.getAppVersion(getActivity())));

			// 指纹开锁
			fingerPrintRow = curView.findViewById(R.id.row_finger_print_setting);
			fingerPrintRow.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			int vId = v.getId();

			if (vId == R.id.logout) {
				getLogoutDialog().show();

			} else if (vId == R.id.row_msgNotify) {// 消息提醒设置
				ContactUtils.openFragmentActivity(getActivity(),
						NotificationSettingFragment.class, null);
			} else if (vId == R.id.row_privacy_setting) {// 隐私设置跳转
				ContactUtils.openFragmentActivity(getActivity(), PrivacySettingsFragment.class, null);
			} else if (vId == R.id.row_account_bind) {// 账号绑定
				ContactUtils.openFragmentActivity(context, AccountBindFragment.class, null);
			} else if (vId == R.id.row_updateApp) {// 版本更新
				final UpdateManager updateManager = new UpdateManager(getActivity());
				// onStart and onFinish bracket the check: while it runs, the row is disabled and a
				// loading indicator shows, so further taps cannot start a second check.
				updateManager.checkVersion(false, new UpdateManager.UpdateCallback() {
					@Override
					public void onUpdateAvailable(String newVersionName, String updateInfo, String downloadUrl) {
						// 显示升级对话框
						updateManager.showUpdateDialog(newVersionName,
								downloadUrl, false);
					}

					@Override
					public void onNoUpdate() {
						ToastUtils.showToastResId(getActivity(),
								R.string.soft_no_need_update);
					}

					@Override
					public void onError() {
						ToastUtils.showToastResId(getActivity(),
								R.string.soft_update_error);
					}

					@Override
					public void onFinish() {
						hideLoading();
						updateAppRow.setEnabled(true);
					}

					@Override
					public void onStart() {
						showLoading();
						updateAppRow.setEnabled(false);
					}
				});
			} else if (vId == R.id.row_finger_print_setting) {
				ContactUtils.openFragmentActivity(getActivity(),
						SecuritySettingFragment.class, null);
			}
		}

		public void onDestroy() {
			// Dismisses a dialog that is still showing and drops the reference, so getLogoutDialog
			// would build a fresh one.
			if (logoutDialog != null) {
				if (logoutDialog.isShowing()) {
					logoutDialog.dismiss();
				}
				logoutDialog = null;
			}
		}
	}
}
