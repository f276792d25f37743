/*
 * Screen where the user types a meeting number and an optional password, chooses camera and
 * microphone state with two switches, and joins. The join button reads the inputs and asks the
 * conference API to start the meeting. On success it passes the switch choices to the video
 * service. The current user then either starts the meeting as host or joins as a participant, and
 * the video SDK is initialised first when its auth has not yet succeeded. The two boolean fields
 * are written by the switch listeners and read only later, inside the success callback.
 */
package com.neusoft.snap.conference.start;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zalteto.cflac.R;
import com.neusoft.libuicustom.SnapSwitchButton;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.snap.conference.ConferenceApi;
import com.neusoft.snap.conference.ConferenceApiImpl;
import com.neusoft.snap.conference.ConferenceUtils;
import com.neusoft.snap.utils.ToastUtils;

import meeting.confcloud.cn.bizaudiosdk.BizVideoService;

/**
 * 加入会议
 */

public class JoinConferenceActivity extends NmafFragmentActivity {

    private SnapTitleBar titleBar;
    private EditText numberEdit;
    private EditText passwordEdit;
    private View cameraLayout;
    private SnapSwitchButton cameraSwitch;
    private SnapSwitchButton microphoneSwitch;
    private Button joinButton;

    private boolean cameraOpen = true;// 摄像头是否打开，默认打开
    private boolean microphoneOpen = false;// 麦克风是否打开，默认关闭

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_conference);

        // initView must run before initListener, because the listeners are attached to the view
        // fields that initView assigns; reversing the order would throw a NullPointerException.
        initView();
        initListener();
        initData();
    }

    private void initView() {
        titleBar = (SnapTitleBar) findViewById(R.id.join_conf_titlebar);
        numberEdit = (EditText) findViewById(R.id.join_conf_number_edit);
        passwordEdit = (EditText) findViewById(R.id.join_conf_password_edit);
        cameraSwitch = (SnapSwitchButton) findViewById(R.id.join_conf_camera);
        cameraLayout = findViewById(R.id.join_conf_camera_layout);
        microphoneSwitch = (SnapSwitchButton) findViewById(R.id.join_conf_microphone);
        joinButton = (Button) findViewById(R.id.join_conf_btn);
    }

    private void initListener() {
        // titlebar返回按钮的监听事件
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 加入按钮监听事件
        joinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                joinConference();
            }
        });
        // 打开/关闭摄像头
        cameraSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The boolean field, not the switch widget, is what joinConference reads. So the
                // field is flipped first and the widget is then redrawn to match it.
                cameraOpen = !cameraOpen;

                cameraSwitch.setSwitchOpen(cameraOpen);
            }
        });
        // 打开/关闭麦克风
        microphoneSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                microphoneOpen = !microphoneOpen;

                microphoneSwitch.setSwitchOpen(microphoneOpen);
            }
        });
    }

    private void initData() {

    }

    /**
     * 加入会议
     */
    private void joinConference() {
        // Trimming makes input of only spaces count as empty, so the empty check below rejects it.
        final String number = numberEdit.getText().toString().trim();
        final String userName = UserProfileManager.getInstance().getCurrentUser().getUserName();
        final String password = passwordEdit.getText().toString().trim();
        // Only the number is required; an empty password is allowed and selects a different
        // joinMeeting overload later.
        if (TextUtils.isEmpty(number)) {
            ToastUtils.showToastOnUiThread(getActivity(), "请输入会议号码");
            return;
        }
        ConferenceApi conferenceApi = new ConferenceApiImpl();
        // The loading indicator is hidden in both onSuccess and onError, so each request ends with
        // it dismissed.
        showLoading();
        conferenceApi.startConference(number, password, new ConferenceApi.StartConferenceListener() {
            @Override
            public void onSuccess(final StartConfResultBean result) {
                hideLoading();

                final BizVideoService bizVideoService = BizVideoService.getInstance(getActivity());
                // The fields store "open" while the service expects "close" or "mute", hence the
                // negation. For example, cameraOpen true gives close camera false, and
                // microphoneOpen false gives mute true.
                bizVideoService.setMeetingSettingCloseCamera(!cameraOpen);// 进入会议时，是否关闭摄像头
                bizVideoService.setMuteMyMicrophoneWhenJoinMeeting(!microphoneOpen);// 进入会议时，是否静音我的麦克风
                final String userId = UserProfileManager.getInstance().getCurrentUserId();

                // When auth has not succeeded, the host-or-join decision runs only after
                // initVideoSdk reports success. Otherwise the same decision runs straight away.
                if (!bizVideoService.isAutoSuccess()) {
                    ConferenceUtils.initVideoSdk(getActivity(), new ConferenceUtils.AuthCallback() {
                        @Override
                        public void onAuthSuccess() {
                            try {
                                // A user whose id equals the meeting's creator id starts it
                                // through the host start URL. Everyone else joins by number.
                                if (TextUtils.equals(userId, result.getData().getCreatorId())) {
                                    // 会议创建人
                                    bizVideoService.startMeetingUrl(getActivity(), result.getData().getResvData().getProtocolHostStartUrl());
                                } else {
                                    // With an empty password the four-argument joinMeeting is
                                    // used; otherwise the five-argument form passes the password.
                                    if (TextUtils.isEmpty(password)) {
                                        bizVideoService.joinMeeting(userName, number, "", "");
                                    } else {
                                        bizVideoService.joinMeeting(userName, number, password, "", "");
                                    }
                                }
                            } catch (Exception e) {
                                // Any exception thrown while reading the result or calling the
                                // service is only printed. Loading is already hidden, so the user
                                // gets no message.
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onAuthError(String errorMessage) {
                            // Auth failure stops the join; the SDK's message is shown as a toast.
                            ToastUtils.showToastOnUiThread(getActivity(), errorMessage);
                        }
                    });
                } else {
                    try {
                        if (TextUtils.equals(userId, result.getData().getCreatorId())) {
                            // 会议创建人
                            bizVideoService.startMeetingUrl(getActivity(), result.getData().getResvData().getProtocolHostStartUrl());
                        } else {
                            if (TextUtils.isEmpty(password)) {
                                bizVideoService.joinMeeting(userName, number, "", "");
                            } else {
                                bizVideoService.joinMeeting(userName, number, password, "", "");
                            }
                        }
                    } catch (Exception e) {
                        // As in the auth path, failures here are only logged after loading has
                        // been hidden.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(String errorMessage) {
                // Loading is hidden before the API error is shown, so the indicator does not stay
                // on screen.
                hideLoading();
                ToastUtils.showToastOnUiThread(getActivity(), errorMessage);
            }
        });
    }
}
