/*
 * Shows three new-message preferences (notification, sound and vibration) and keeps each switch,
 * the shared personalSetting and the cached profile setting in step with the server. onCreateView
 * binds the views, attaches listeners and then loads state: from the server when online, otherwise
 * from UserProfileManager's cached setting. A row and its switch share one onClick branch, which
 * inverts the stored flag and sends the new value. Only a reply with code "0" updates the flag,
 * the switch and the cached profile together. initViews picks which rows show from
 * Build.MANUFACTURER.
 */
package com.neusoft.snap.fragments;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zalteto.cflac.R;
import com.google.gson.Gson;
import com.neusoft.libuicustom.SnapSwitchButton;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.base.BaseFragment;
import com.neusoft.nmaf.contact.ContactUtils;
import com.neusoft.nmaf.im.ImHelper;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.vo.NewMsgNotifyVO;
import com.neusoft.snap.vo.PersonalSettingVO;

import org.json.JSONObject;

/**
 * 消息提醒设置界面
 * 
 */
public class NotificationSettingFragment extends BaseFragment implements
		View.OnClickListener {

	private SnapTitleBar titleBar;
	private View msgNotifyRow;
	private SnapSwitchButton notifySwitch;
	private View acceptSoundRow;
	private View acceptVibrateRow;
	private View notifyNoticeRow;
	private View notifyIntervalRow;
	private SnapSwitchButton soundSwitch;
	private SnapSwitchButton vibrateSwitch;
	private LinearLayout soundVibrateLayout;

	/**
	 * One Gson instance, shared by every response handler, turns each reply into a NewMsgNotifyVO.
	 */
	private Gson gson = new Gson();
	/**
	 * The profile's setting, which also holds the settings this screen does not show. onClick
	 * computes each toggle from it; a flag changes only after the server confirms it.
	 */
	private PersonalSettingVO personalSetting = UserProfileManager.getInstance().getPersonalSetting();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View curView = inflater.inflate(R.layout.fragment_setting_notification,
				container, false);
		// initViews has to run first because both initListener and initData use the views it looks
		// up.
		initViews(curView);
		initListener();
		initData();
		return curView;
	}

	private void initData() {
		// Online, the server's values replace the cached flags. Offline, no request is sent: the
		// switches show the cached setting and a network error toast appears.
		if (NetworkUtils.isNetworkAvailable()) {
			ImHelper.getInstance().request(
					UrlBuilder.getNotificationSettingUrl(),
					null, new JsonResponseHandler() {

						@Override
						public void onSuccess(JSONObject object) {
							NewMsgNotifyVO result = gson.fromJson(
									object.toString(), NewMsgNotifyVO.class);
							// A code of "0" means success. Each field counts as on only when it
							// equals "1"; any other value, including null, counts as off. For
							// example, notificationStatus "1", sound "0" and a missing vibration
							// give on, off and off for both the flags and the switches.
							if (TextUtils.equals(result.code, "0")) {
								personalSetting
										.setAcceptNewMsgNotification(TextUtils
												.equals(result.data.notificationStatus,
														"1") ? true : false);
								notifySwitch
										.setSwitchOpen(TextUtils
												.equals(result.data.notificationStatus,
														"1") ? true : false);
								personalSetting
										.setAcceptNewMsgSound(TextUtils
												.equals(result.data.sound, "1") ? true
												: false);
								soundSwitch
										.setSwitchOpen(TextUtils.equals(
												result.data.sound, "1") ? true
												: false);
								personalSetting
										.setAcceptNewMsgVibrate(TextUtils
												.equals(result.data.vibration,
														"1") ? true : false);
								vibrateSwitch
										.setSwitchOpen(TextUtils.equals(
												result.data.vibration, "1") ? true
												: false);
								// The updated object is stored back in UserProfileManager, so the
								// offline path later shows what the server reported.
								UserProfileManager.getInstance()
										.setPersonalSetting(personalSetting);
							} else {
								ToastUtils.showToastOnUiThread(getActivity(),
										result.msg);
							}
						}

						@Override
						public void onFailure(Throwable t, String strMsg) {
							// A failed load shows the handler's own message rather than the
							// generic network_error string, and no switch state is set.
							ToastUtils
									.showToastOnUiThread(getActivity(), strMsg);
						}
					});
		} else {
			PersonalSettingVO setting = UserProfileManager.getInstance()
					.getPersonalSetting();
			notifySwitch.setSwitchOpen(setting.isAcceptNewMsgNotification());
			soundSwitch.setSwitchOpen(setting.isAcceptNewMsgSound());
			vibrateSwitch.setSwitchOpen(setting.isAcceptNewMsgVibrate());
			ToastUtils.showToastOnUiThread(getActivity(),
					getString(R.string.network_error));
		}
	}

	private void initListener() {
		titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		// Each row and its switch go to this.onClick, so tapping either one toggles the same
		// setting.
		msgNotifyRow.setOnClickListener(this);
		acceptSoundRow.setOnClickListener(this);
		acceptVibrateRow.setOnClickListener(this);
		notifyNoticeRow.setOnClickListener(this);
		notifySwitch.setOnClickListener(this);
		soundSwitch.setOnClickListener(this);
		vibrateSwitch.setOnClickListener(this);
	}

	private void initViews(View curView) {
		titleBar = (SnapTitleBar) curView.findViewById(R.id.title_bar);
		msgNotifyRow = curView.findViewById(R.id.row_msgNotify);
		acceptSoundRow = curView.findViewById(R.id.row_acceptNewMsgSound);
		acceptVibrateRow = curView.findViewById(R.id.row_acceptNewMsgVibrate);
		notifyNoticeRow = curView.findViewById(R.id.row_notifyNotice);
		notifyIntervalRow = curView.findViewById(R.id.notify_interval);
		notifySwitch = (SnapSwitchButton) curView
				.findViewById(R.id.switchAcceptNotification);
		soundSwitch = (SnapSwitchButton) curView
				.findViewById(R.id.switchAcceptNewMsgSound);
		vibrateSwitch = (SnapSwitchButton) curView
				.findViewById(R.id.switchAcceptNewMsgVibrate);
		soundVibrateLayout = (LinearLayout) curView
				.findViewById(R.id.vgSoundVibrate);
		// 如果是华为手机，则显示通知告知设置
		if (TextUtils.equals(Build.MANUFACTURER, "HUAWEI")) {
			// The first manufacturer match hides the sound and vibration group and shows the
			// notice and interval rows. The second hides the group and the notice row and shows
			// only the interval row. Every other device keeps the group and hides both extra rows.
			soundVibrateLayout.setVisibility(View.GONE);
			notifyNoticeRow.setVisibility(View.VISIBLE);
			notifyIntervalRow.setVisibility(View.VISIBLE);
		} else if (TextUtils.equals(Build.MANUFACTURER, "Xiaomi")) {
			soundVibrateLayout.setVisibility(View.GONE);
			notifyNoticeRow.setVisibility(View.GONE);
			notifyIntervalRow.setVisibility(View.VISIBLE);
		} else {
			notifyNoticeRow.setVisibility(View.GONE);
			notifyIntervalRow.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// The check runs before dispatch, so while offline no toggle is sent and the notice page
		// does not open.
		if (!NetworkUtils.isNetworkAvailable()) {
			ToastUtils.showToastOnUiThread(getActivity(),
					getString(R.string.network_error));
			return;
		}
		int vId = v.getId();
		// The new value is the negation of the stored flag, not of the switch. For example, if
		// sound is stored as true, a tap calls setAcceptNewMsgSound(false), which sends "0". The
		// flag changes only on success, so a second tap before the reply sends "0" again.
		if (vId == R.id.row_msgNotify || vId == R.id.switchAcceptNotification) {
			setAcceptNewMsgNotification(!personalSetting
					.isAcceptNewMsgNotification());
		} else if (vId == R.id.row_acceptNewMsgSound
				|| vId == R.id.switchAcceptNewMsgSound) {
			setAcceptNewMsgSound(!personalSetting.isAcceptNewMsgSound());
		} else if (vId == R.id.row_acceptNewMsgVibrate
				|| vId == R.id.switchAcceptNewMsgVibrate) {
			setAcceptNewMsgVibrate(!personalSetting.isAcceptNewMsgVibrate());
		} else if (vId == R.id.row_notifyNotice) {
			// The notice page opens as an H5 app: H5_URL carries the address from UrlBuilder, and
			// H5_COOKIEIM_FLAG is set to true.
			Intent intent = new Intent();
			intent.putExtra("H5_URL",
					UrlBuilder.getNotifyNoticeUrl());
			intent.putExtra("H5_COOKIEIM_FLAG", true);
			ContactUtils.openH5App(getActivity(), intent);
		}
	}

	/**
	 * Sends isSelect as "1" or "0". On code "0" it stores the value, moves the switch to match and
	 * saves the setting. A non-zero code shows the server's msg, and a transport failure shows
	 * network_error; in both cases the flag and the switch stay as they were.
	 */
	private void setAcceptNewMsgNotification(final boolean isSelect) {
		String s = isSelect ? "1" : "0";
		ImHelper.getInstance().request(
				UrlBuilder.getSetNotificationUrl(s),
				null, new JsonResponseHandler() {
					@Override
					public void onSuccess(JSONObject object) {
						NewMsgNotifyVO result = gson.fromJson(object.toString(),
								NewMsgNotifyVO.class);
						if (TextUtils.equals(result.code, "0")) {
							personalSetting
							.setAcceptNewMsgNotification(isSelect);
							notifySwitch.setSwitchOpen(isSelect);
							UserProfileManager.getInstance().setPersonalSetting(
									personalSetting);
						} else {
							ToastUtils.showToastOnUiThread(getActivity(), result.msg);
						}
					}
					@Override
					public void onFailure(Throwable t, String strMsg) {
						ToastUtils.showToastResId(getActivity(), R.string.network_error);
					}
				});
	}

	/**
	 * Follows the same request-then-confirm flow as setAcceptNewMsgNotification, for the sound
	 * flag and soundSwitch.
	 */
	private void setAcceptNewMsgSound(final boolean isSelect) {
		String s = isSelect ? "1" : "0";
		ImHelper.getInstance().request(
				UrlBuilder.getSetSoundUrl(s),
				null, new JsonResponseHandler() {
					@Override
					public void onSuccess(JSONObject object) {
						NewMsgNotifyVO result = gson.fromJson(object.toString(),
								NewMsgNotifyVO.class);
						if (TextUtils.equals(result.code, "0")) {
							personalSetting.setAcceptNewMsgSound(isSelect);
							soundSwitch.setSwitchOpen(isSelect);
							UserProfileManager.getInstance().setPersonalSetting(
									personalSetting);
						} else {
							ToastUtils.showToastOnUiThread(getActivity(), result.msg);
						}
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						ToastUtils.showToastResId(getActivity(), R.string.network_error);
					}
				});
	}

	/**
	 * Follows the same request-then-confirm flow, for the vibration flag and vibrateSwitch.
	 */
	private void setAcceptNewMsgVibrate(final boolean isSelect) {
		String s = isSelect ? "1" : "0";
		ImHelper.getInstance().request(
				UrlBuilder.getSetVibrateUrl(s),
				null, new JsonResponseHandler() {
					@Override
					public void onSuccess(JSONObject object) {
						NewMsgNotifyVO result = gson.fromJson(object.toString(),
								NewMsgNotifyVO.class);
						if (TextUtils.equals(result.code, "0")) {
							personalSetting.setAcceptNewMsgVibrate(isSelect);
							vibrateSwitch.setSwitchOpen(isSelect);
							UserProfileManager.getInstance().setPersonalSetting(
									personalSetting);
						} else {
							ToastUtils.showToastOnUiThread(getActivity(), result.msg);
						}
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						ToastUtils.showToastResId(getActivity(), R.string.network_error);
					}
				});
	}
}
