/*
 * Shows three privacy switches for the signed-in user and sends each change to the server. When
 * the view is created, the fragment binds the views, registers the clicks and loads the settings.
 * With a network, they are fetched from the server into personalInfo; without one, they come from
 * the locally stored user and personalInfo stays null. Each toggle method flips its boolean field
 * before its request. On success it keeps the flip and updates the checkbox, personalInfo and the
 * stored user; it flips the field back on failure, or on success when personalInfo is null.
 * Turning on the hide setting also turns on hideMobile through a second request.
 */
package com.neusoft.snap.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.zalteto.cflac.R;
import com.google.gson.Gson;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.base.BaseFragment;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.utils.HttpRequestUtils;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.vo.PersonalInfoVO;

import org.json.JSONObject;

public class PrivacySettingsFragment extends BaseFragment implements View.OnClickListener {

    private SnapTitleBar titleBar;
    private View hideInfoView;
    private View hideTeleView;
    private View friendSwitchView;
    private CheckBox hideInfoCheck;
    private CheckBox hideTeleCheck;
    private CheckBox friendSwitchCheck;
    /**
     * Current value of each setting as this screen knows it. fillSettings sets them and the toggle
     * methods flip them, so they run ahead of the checkboxes while a request is pending.
     */
    private boolean hideInfo;
    private boolean hideMobile;
    private boolean friendSwitch;

    /**
     * Profile from the server fetch in initData. It stays null when the device was offline at load
     * time or the fetch failed, and every toggle then undoes its flip even when its request
     * succeeds.
     */
    private PersonalInfoVO personalInfo;
    private Gson gson = new Gson();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_privacy, container, false);
        bindViews(view);
        initListener();
        initData();
        return view;
    }

    private void initData() {
        if (NetworkUtils.isNetworkAvailable()) {
            RequestParams params = new RequestParams();
            params.put("userId", UserProfileManager.getInstance().getUserId2());
            HttpRequestUtils.postApi("user/obtain", params, new JsonResponseHandler() {
                @Override
                public void onStart() {
                    showLoading();
                }

                @Override
                public void onSuccess(int statusCode, JSONObject jsonObj) {
                    hideLoading();
                    try {
                        // If the "result" lookup or the Gson parse throws, the exception is only
                        // printed and fillSettings is skipped.
                        personalInfo = gson.fromJson(jsonObj.getJSONObject("result").toString(), PersonalInfoVO.class);
                        fillSettings(personalInfo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Throwable e, String errorMsg) {
                    hideLoading();
                    ToastUtils.showToastResId(getActivity(), R.string.network_error);
                }
            });
        } else {
            // Offline path. The checkboxes show the stored user's values, but personalInfo is not
            // assigned.
            fillSettings(UserProfileManager.getInstance().getCurrentUser());
            ToastUtils.showToastResId(getActivity(), R.string.network_error);
        }
    }

    /**
     * Stores and shows each setting, where a value of 1 means on and any other value means off.
     * Assigning inside setChecked keeps each field equal to its checkbox at load time.
     */
    private void fillSettings(PersonalInfoVO userInfo) {
        hideInfoCheck.setChecked(hideInfo = (userInfo.getHide() == 1));
        hideTeleCheck.setChecked(hideMobile = (userInfo.getHideMobile() == 1));
        friendSwitchCheck.setChecked(friendSwitch = (userInfo.getFriendSwitch() == 1));
    }

    /**
     * The title bar's left area closes the host activity. The three setting rows share onClick.
     */
    private void initListener() {
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
        hideInfoView.setOnClickListener(this);
        hideTeleView.setOnClickListener(this);
        friendSwitchView.setOnClickListener(this);
    }

    private void bindViews(View view) {
        titleBar = view.findViewById(R.id.privacy_title_bar);
        hideInfoView = view.findViewById(R.id.privacy_hide_personal_info);
        hideTeleView = view.findViewById(R.id.privacy_hide_tele);
        friendSwitchView = view.findViewById(R.id.privacy_friend_switch);
        hideInfoCheck = view.findViewById(R.id.privacy_hide_personal_info_chk);
        hideTeleCheck = view.findViewById(R.id.privacy_hide_tele_chk);
        friendSwitchCheck = view.findViewById(R.id.privacy_friend_switch_chk);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.privacy_hide_personal_info:
                toggleHideInfo();
                break;
            case R.id.privacy_hide_tele:
                // hideMobile can be changed only while hideInfo is off. With hideInfo on, a tip is
                // shown and no request is sent.
                if (!hideInfo) {
                    toggleHideMobile();
                } else {
                    ToastUtils.showToastOnUiThread(getActivity(), getString(R.string.setting_phone_tip));
                }
                break;
            case R.id.privacy_friend_switch:
                toggleFriendSwitch();
                break;
            default:
                break;
        }
    }

    /**
     * 切换 friendSwitch 设置，请求失败时恢复原值
     */
    private void toggleFriendSwitch() {
        // The flag is flipped first so that the URL carries the new value. For example, false
        // becomes true and "1" is sent for friendSwitch.
        if (NetworkUtils.isNetworkAvailable()) {
            friendSwitch = !friendSwitch;
            String url = UrlBuilder.getUserProfileUpdateUrl("friendSwitch", friendSwitch ? "1" : "0");
            HttpRequestUtils.sendAbsoluteRequest(url, null, new JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject jsonObj) {
                    super.onSuccess(statusCode, jsonObj);
                    // With no fetched profile there is nothing to update and store, so the flip is
                    // undone and the checkbox keeps its old state.
                    if (personalInfo != null) {
                        friendSwitchCheck.setChecked(friendSwitch);
                        personalInfo.setFriendSwitch(friendSwitch ? 1 : 0);
                        // Stores the updated profile, serialized as JSON, as the current user.
                        UserProfileManager.getInstance().saveCurrentUser(JsonUtils.toJson2(personalInfo));
                    } else {
                        friendSwitch = !friendSwitch;
                    }
                }

                @Override
                public void onFailure(Throwable e, String errorMsg) {
                    // Undoes the early flip. The checkbox was never changed, so the field and
                    // checkbox agree again.
                    friendSwitch = !friendSwitch;
                    ToastUtils.showToastResId(getActivity(), R.string.network_error);
                }
            });
        } else {
            // Offline: no flip happens and the field keeps its value.
            ToastUtils.showToastResId(getActivity(), R.string.network_error);
        }
    }

    /**
     * 切换 hideMobile 设置，请求失败时恢复原值
     */
    private void toggleHideMobile() {
        if (NetworkUtils.isNetworkAvailable()) {
            // Same flip-then-send order as toggleFriendSwitch, with "hideMobile" as the key.
            hideMobile = !hideMobile;
            String url = UrlBuilder.getUserProfileUpdateUrl("hideMobile", hideMobile ? "1" : "0");
            HttpRequestUtils.sendAbsoluteRequest(url, null, new JsonResponseHandler() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    if (personalInfo != null) {
                        hideTeleCheck.setChecked(hideMobile);
                        personalInfo.setHideMobile(hideMobile ? 1 : 0);
                        UserProfileManager.getInstance().saveCurrentUser(JsonUtils.toJson2(personalInfo));
                    } else {
                        // Without a profile, the flip is undone and the checkbox is left
                        // unchanged.
                        hideMobile = !hideMobile;
                    }
                }

                @Override
                public void onFailure(Throwable e, String errorMsg) {
                    // Restores the previous value. This also runs when toggleHideInfo has just
                    // reset the field to false, which leaves hideMobile false.
                    hideMobile = !hideMobile;
                    ToastUtils.showToastResId(getActivity(), R.string.network_error);
                }
            });
        } else {
            ToastUtils.showToastResId(getActivity(), R.string.network_error);
        }
    }

    /**
     * 切换 hide 设置，开启时同时开启 hideMobile；请求失败时恢复原值
     */
    private void toggleHideInfo() {
        if (NetworkUtils.isNetworkAvailable()) {
            // Flipped before the request so that the URL sends the new value, "1" for on and "0"
            // for off.
            hideInfo = !hideInfo;
            String url = UrlBuilder.getUserProfileUpdateUrl("hide", hideInfo ? "1" : "0");
            HttpRequestUtils.sendAbsoluteRequest(url, null, new JsonResponseHandler() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    if (personalInfo != null) {
                        hideInfoCheck.setChecked(hideInfo);
                        personalInfo.setHide(hideInfo ? 1 : 0);
                        UserProfileManager.getInstance().saveCurrentUser(JsonUtils.toJson2(personalInfo));
                        // Only turning hide on touches hideMobile; turning it off leaves
                        // hideMobile unchanged. Setting the field to false first guarantees that
                        // the toggle flips it to true. For example, true becomes false, then true,
                        // and "1" is sent.
                        if (hideInfo) {
                            hideMobile = false;
                            // toggleHideMobile checks the network again and handles its own
                            // failure. If that second request fails, hideMobile ends up false
                            // while hide stays on.
                            toggleHideMobile();
                        }
                    } else {
                        hideInfo = !hideInfo;
                    }
                }

                @Override
                public void onFailure(Throwable e, String errorMsg) {
                    // Undoes the flip. The checkbox was never changed and no hideMobile request
                    // was sent.
                    hideInfo = !hideInfo;
                    ToastUtils.showToastResId(getActivity(), R.string.network_error);
                }
            });
        } else {
            ToastUtils.showToastResId(getActivity(), R.string.network_error);
        }
    }
}
