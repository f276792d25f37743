/*
 * Joins a video conference by number. The number and optional password are read from the form; an
 * empty number stops with a toast, otherwise conference info is requested. On a result, the video
 * SDK receives the camera and microphone choices, then the user either starts the meeting as host
 * through the host start URL, if their id matches the creator id, or joins as a participant. If
 * the SDK is not yet authorized, authorization runs first and the same start-or-join step follows
 * on success. The switches only flip the two flags that joinConference reads.
 */
package com.neusoft.snap.train.start;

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
import com.neusoft.snap.train.TrainApi;
import com.neusoft.snap.train.TrainApiClient;
import com.neusoft.snap.train.TrainHelper;
import com.neusoft.snap.utils.ToastUtils;

import meeting.confcloud.cn.bizaudiosdk.BizVideoService;

/**
 * 加入会议
 */
public class JoinConferenceActivity extends NmafFragmentActivity{

    private SnapTitleBar titleBar;
    private EditText numberEdit;
    private EditText passwordEdit;
    private SnapSwitchButton cameraSwitch;
    private SnapSwitchButton microphoneSwitch;
    private Button joinButton;
    private View cameraLayout;

    /**
     * Defaults: camera on, microphone off. Each switch click flips one flag, and joinConference
     * reads the flags at result time.
     */
    private boolean cameraOn = true;
    private boolean microphoneOn = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_conference);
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
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        joinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                joinConference();
            }
        });

        cameraSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the flag and pushes the new state to the switch so the view and the flag
                // stay in step.
                cameraOn = !cameraOn;
                cameraSwitch.setSwitchOpen(cameraOn);
            }
        });
        microphoneSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                microphoneOn = !microphoneOn;
                microphoneSwitch.setSwitchOpen(microphoneOn);
            }
        });
    }

    private void initData() {

    }

    /**
     * 加入会议
     */
    private void joinConference() {
        final String number = numberEdit.getText().toString().trim();
        // The current user's profile name is the display name passed to joinMeeting.
        final String userName = UserProfileManager.getInstance().getCurrentUser().getUserName();
        final String password = passwordEdit.getText().toString().trim();

        // Only the number is required; an empty password is allowed and selects the shorter
        // joinMeeting call.
        if (TextUtils.isEmpty(number)) {
            ToastUtils.showToastOnUiThread(getActivity(), "请输入会议号码");
            return;
        }

        // A new client is created for each join attempt.
        final TrainApi conferenceService = new TrainApiClient();
        // Loading is hidden in both callbacks of the fetch, on result and on error.
        showLoading();
        conferenceService.fetchConferenceInfo(number, password, new TrainApi.StartConferenceCallback() {
            @Override
            public void onConferenceStarted(final StartConfResultBean result) {
                hideLoading();

                // The SDK flags are inverted relative to the switches: close camera = !cameraOn,
                // mute = !microphoneOn. With the defaults (true, false), the camera stays open and
                // the microphone is muted on entry.
                final BizVideoService videoService = BizVideoService.getInstance(getActivity());
                // The meeting is entered with the camera and microphone set as the switches show.
                videoService.setMeetingSettingCloseCamera(!cameraOn);
                videoService.setMuteMyMicrophoneWhenJoinMeeting(!microphoneOn);

                final String userId = UserProfileManager.getInstance().getUserId2();
                // When the SDK is not authorized, authorization comes first and the start-or-join
                // branch runs in its success callback; otherwise the same branch runs directly.
                if (!videoService.isAutoSuccess()) {
                    TrainHelper.authVideoSdk(getActivity(), new TrainHelper.VideoSdkCallback() {
                        @Override
                        public void onSuccess() {
                            // Any exception from reading the result data or calling the SDK is
                            // caught and only printed; no toast is shown.
                            try {
                                // A user whose id equals the conference creator id starts the
                                // meeting as host; everyone else joins by number.
                                if (TextUtils.equals(userId, result.getData().getCreatorId())) {
                                    videoService.startMeetingUrl(getActivity(), result.getData().getResvData().getProtocolHostStartUrl());
                                } else {
                                    // With no password the four-argument joinMeeting is used with
                                    // two empty strings; otherwise the five-argument form carries
                                    // the password.
                                    if (TextUtils.isEmpty(password)) {
                                        videoService.joinMeeting(userName, number, "", "");
                                    } else {
                                        videoService.joinMeeting(userName, number, password, "", "");
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(String error) {
                            // Loading was already hidden when the result arrived, so an
                            // authorization failure only shows the error.
                            ToastUtils.showToastOnUiThread(getActivity(), error);
                        }
                    });
                } else {
                    // Same start-or-join branch as after authorization, for an SDK that is already
                    // authorized.
                    try {
                        if (TextUtils.equals(userId, result.getData().getCreatorId())) {
                            videoService.startMeetingUrl(getActivity(), result.getData().getResvData().getProtocolHostStartUrl());
                        } else {
                            if (TextUtils.isEmpty(password)) {
                                videoService.joinMeeting(userName, number, "", "");
                            } else {
                                videoService.joinMeeting(userName, number, password, "", "");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(String error) {
                // Hides the loading state before showing the fetch error, so the form can be used
                // again.
                hideLoading();
                ToastUtils.showToastOnUiThread(getActivity(), error);
            }
        });
    }
}
