/*
 * Lets the user book a new training session, edit an existing one, or schedule a past one again.
 * Two intent flags and a serialized conference, read by initData, choose the mode. onCreate runs
 * initData, initView and initListener in that order: the mode and conference must be loaded before
 * the views are filled and before the edit-only focus listeners are attached. The invitee list
 * lives in `members` and is drawn into the grid by setMembers. The start time and duration feed
 * refreshRemainParties, which stores the server's maximum party count for saveReservation to check
 * before it sends a reserve or an edit request.
 */
package com.neusoft.snap.train.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalteto.cflac.R;
import com.neusoft.libuicustom.ActionSheetDialog;
import com.neusoft.libuicustom.SnapIconTextGridView;
import com.neusoft.libuicustom.SnapSwitchButton;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.snap.activities.group.team.TeamMeetingTimeActivity;
import com.neusoft.snap.activities.im.MemberSelectCallback;
import com.neusoft.snap.activities.im.SelectHelper;
import com.neusoft.snap.activities.im.SelectMembersActivity;
import com.neusoft.snap.conference.detail.ConferenceDetailBean;
import com.neusoft.snap.train.TrainApi;
import com.neusoft.snap.train.TrainApiClient;
import com.neusoft.snap.train.TrainHelper;
import com.neusoft.snap.utils.DateUtils;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.vo.ContactsInfoVO;
import com.neusoft.snap.vo.SelectBaseVO;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 预约会议Activity
 */
public class ReserveTrainActivity extends NmafFragmentActivity {

    /**
     * Request codes for the shared time picker; onActivityResult compares the returned code
     * against these two to know which label and value to update.
     */
    private static int startTimeRequestCode = 4;
    private static int endTimeRequestCode = 5;

    private SnapTitleBar titleBar;

    private LinearLayout signUpStateLayout;
    private TextView signUpStateText;

    private SnapIconTextGridView memberGridView;
    private EditText nameEdit;
    private EditText partiesEdit;
    private EditText hourEdit;
    private EditText minuteEdit;
    private EditText passwordEdit;
    private TextView startTimeText;
    private TextView endTimeText;

    private Button saveButton;
    private SnapSwitchButton retainSwitch;

    /**
     * Created lazily by whichever of refreshRemainParties or saveReservation runs first, then
     * reused for every later request.
     */
    private TrainApi reserveService;

    private DisplayImageOptions imageOptions;

    /**
     * Holds the chosen invitees. In new mode the current user is not in this list: setMembers
     * draws a separate tile for them, and saveReservation appends their id. In edit and again
     * modes the list starts from the conference's own members.
     */
    private List<ContactsInfoVO> members = new ArrayList<>();

    /**
     * Start time in epoch milliseconds. Zero means unset, and refreshRemainParties skips its query
     * while it is zero or below. It is filled from the conference in edit mode, set to five
     * minutes ahead in new and again modes, or taken from the picker result.
     */
    private long mStartTime = 0;
    /**
     * Sign-up end time in milliseconds, parsed from endTimeText only when saving; the picker
     * result updates just the label.
     */
    private long endTime = 0;
    /**
     * Mirrors the switch; the click listener flips it and pushes it back to the switch, and it is
     * sent as-is with the request.
     */
    private boolean retain = false;
    private boolean editFlag = false;
    private boolean againFlag = false;
    private TextView remainPartiesText;
    /**
     * Zero means no answer yet or a failed query, and it turns off the capacity check in
     * saveReservation.
     */
    private int maxParties = 0;
    /**
     * Set only from the "confInfo" extra; stays null in plain new-booking mode, so every edit and
     * again path checks it first.
     */
    private ConferenceDetailBean.DataBean conference;

    // 点击时删除对应成员(当前用户除外)
    SnapIconTextGridView.GridItem.ItemClickListener removeMemberListener = new SnapIconTextGridView.GridItem.ItemClickListener() {
        @Override
        public void onItemClick(View view, SnapIconTextGridView.GridItem item) {
            String uid = ((ContactsInfoVO) item.getData()).getUserId();
            if (!TextUtils.equals(UserProfileManager.getInstance().getUserId2(), uid)) {
                removeMember(uid);
                setMembers(getSelectedMembers());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reserve_train);
        initData();
        initView();
        initListener();
    }

    private void initView() {
        titleBar = (SnapTitleBar) this.findViewById(R.id.reserve_conf_titlebar);
        signUpStateLayout = this.findViewById(R.id.ll_sign_up_state);
        memberGridView = (SnapIconTextGridView) this.findViewById(R.id.reserve_conf_gridview);
        memberGridView.setImageLoader(new SnapIconTextGridView.ImageLoader() {
            @Override
            public void onLoadImage(String url, ImageView imageView) {
                ImageLoader.getInstance().displayImage(url, imageView, imageOptions);
            }

            @Override
            public void onCancelImage(ImageView imageView) {
                ImageLoader.getInstance().cancelDisplayTask(imageView);
            }
        });
        nameEdit = (EditText) this.findViewById(R.id.reserve_conf_name_edit);
        remainPartiesText = this.findViewById(R.id.reserve_conf_remain_parties_tv);
        partiesEdit = (EditText) this.findViewById(R.id.reserve_conf_name_parties_edit);
        partiesEdit.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                try {
                    int myLeft = partiesEdit.getLeft();
                    LinearLayout.LayoutParams layoutParams =
                            (LinearLayout.LayoutParams) remainPartiesText.getLayoutParams();
                    // only on a change: setting the params lays out again and calls back here
                    if (layoutParams.leftMargin != myLeft) {
                        layoutParams.leftMargin = myLeft;
                        remainPartiesText.setLayoutParams(layoutParams);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        hourEdit = (EditText) this.findViewById(R.id.reserve_conf_duration_hour_edit);
        minuteEdit = (EditText) this.findViewById(R.id.reserve_conf_duration_minute_edit);
        passwordEdit = (EditText) this.findViewById(R.id.reserve_conf_name_password_edit);
        startTimeText = (TextView) this.findViewById(R.id.reserve_conf_name_starttime);
        endTimeText = (TextView) this.findViewById(R.id.reserve_conf_name_endtime);
        signUpStateText = (TextView) this.findViewById(R.id.tv_sign_up_state);
        saveButton = (Button) this.findViewById(R.id.reserve_conf_save_btn);
        retainSwitch = (SnapSwitchButton) this.findViewById(R.id.reserve_conf_retain_meetinggroup);

        // Edit and again modes prefill the form from the conference; otherwise the form starts
        // empty except for the current user and a start time.
        if ((editFlag || againFlag) && conference != null) {
            nameEdit.setText(conference.getConfName());
            String signUpState = conference.getSignUpState();
            // Turns the server's sign-up code into the label that saveReservation later maps back;
            // any unknown code shows as the signing-up label.
            switch (signUpState) {
                case "end": {
                    signUpStateText.setText("结束");
                    break;
                }
                case "stop": {
                    signUpStateText.setText("冻结");
                    break;
                }
                case "signUp": {
                    signUpStateText.setText("报名中");
                    break;
                }
                default: {
                    signUpStateText.setText("报名中");
                    break;
                }
            }
            partiesEdit.setText(String.valueOf(conference.getConfParties()));
            // In again mode mStartTime is still zero here, and in edit mode the duration fields
            // are filled only below. In both cases this call just resets the label and returns
            // early.
            refreshRemainParties();
            // 保留会议群组开关
            retain = TextUtils.equals("1", conference.getRetain());
            retainSwitch.setSwitchOpen(retain);
            // 成员列表
            setMembers(buildMembers(conference));

            // Only editing copies the duration, times and password. These setText calls run before
            // initListener attaches the text watchers, so they do not trigger a refresh.
            if (editFlag) {
                titleBar.setTitle(getString(R.string.edit_conference));
                int duration = conference.getDuration();
                // The whole duration is split into hours and minutes. For example, a duration of
                // 1570 shows as 26 hours and 10 minutes.
                int per = duration;
                hourEdit.setText(String.valueOf(per / 60));
                minuteEdit.setText(String.valueOf(per % 60));
                // The end-time label gets the conference's sign-up end time; this.endTime is not
                // set until save parses this text.
                startTimeText.setText(TrainHelper.formatDateTime(conference.getStartTime()));
                endTimeText.setText(TrainHelper.formatDateTime(conference.getSignUpEndTime()));
                passwordEdit.setText(conference.getConfPassword());
                // 正在召开的会议, 不允许修改名称, 开始时间和密码
                if ("2".equals(conference.getStatus())) {
                    nameEdit.setEnabled(false);
                    startTimeText.setEnabled(false);
                    passwordEdit.setEnabled(false);
                }
            } else {
                // Again mode does not reuse the old start time. Save runs the create checks, and
                // those reject any start earlier than the current time.
                titleBar.setTitle(getString(R.string.conf_again));
                // 开始时间在当前时间后5分钟
                mStartTime = System.currentTimeMillis() + 5 * 60 * 1000;
                startTimeText.setText(DateUtils.formatMillis(mStartTime, "yyyy-MM-dd HH:mm"));
            }
        } else {
            // 设置邀请成员
            setMembers(getSelectedMembers());
            // 开始时间在当前时间后5分钟
            mStartTime = System.currentTimeMillis() + 5 * 60 * 1000;
            startTimeText.setText(DateUtils.formatMillis(mStartTime, "yyyy-MM-dd HH:mm"));

            refreshRemainParties();
            titleBar.setTitle(getString(R.string.training_reserve));
            // Sign-up state is hidden for a new booking; saveReservation's default branch then
            // sends the signing-up code.
            signUpStateLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Copies only the user id and name of each conference member; a null or empty member list
     * gives an empty list.
     */
    public List<ContactsInfoVO> buildMembers(ConferenceDetailBean.DataBean conference) {
        List<ContactsInfoVO> list = new ArrayList<>();
        List<ConferenceDetailBean.DataBean.MembersBean> members = conference.getMembers();
        if (members != null && members.size() > 0) {
            for (ConferenceDetailBean.DataBean.MembersBean member : members) {
                ContactsInfoVO contact = new ContactsInfoVO();
                contact.setUserId(member.getUserId());
                contact.setUserName(member.getName());
                list.add(contact);
            }
        }
        return list;
    }

    private void initListener() {
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Editing sends an update; both new booking and scheduling again go through the
                // create path, where againFlag picks the message and confId.
                if (editFlag) {
                    // 编辑
                    saveReservation(false);
                } else {
                    // 预约和再次召开的处理
                    saveReservation(true);
                }
            }
        });

        // Both time labels open the same picker activity; only the request code tells the two
        // results apart in onActivityResult.
        startTimeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
                Intent intent = new Intent();
                intent.setClass(getActivity(), TeamMeetingTimeActivity.class);
                startActivityForResult(intent, startTimeRequestCode);
            }
        });
        endTimeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
                Intent intent = new Intent();
                intent.setClass(getActivity(), TeamMeetingTimeActivity.class);
                startActivityForResult(intent, endTimeRequestCode);
            }
        });
        // The dialog only changes the label text; the code sent to the server is derived from that
        // text at save time.
        signUpStateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStatusDialog();
            }
        });
        retainSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retain = !retain;
                retainSwitch.setSwitchOpen(retain);
            }
        });
        hourEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text is allowed so the user can clear the field while typing; nothing is
                // refreshed until a number is entered.
                if (TextUtils.isEmpty(s.toString())) {
                    return;
                }
                int hour = 0;
                try {
                    hour = Integer.parseInt(s.toString());
                } catch (NumberFormatException e) {
                    // Resetting to "1" re-enters this watcher with valid text, and that second
                    // pass runs the refresh.
                    ToastUtils.showToastOnUiThread(getActivity(), "请输入合适的小时数");
                    hourEdit.setText("1");
                    e.printStackTrace();
                    return;
                }
                // A negative hour is replaced with "1", which again re-enters the watcher and
                // refreshes.
                if (hour < 0) {
                    hourEdit.setText("1");
                } else {
                    refreshRemainParties();
                }
            }
        });
        minuteEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString())) {
                    return;
                }
                // Out-of-range minutes are reset to "0", which re-enters the watcher and
                // refreshes. For example, typing "75" shows the toast and the field becomes 0.
                if (Long.parseLong(s.toString()) < 0) {
                    minuteEdit.setText("0");
                } else if (Long.parseLong(s.toString()) >= 60) {
                    ToastUtils.showToastOnUiThread(getActivity(), "分钟数不能大于60");
                    minuteEdit.setText("0");
                } else {
                    refreshRemainParties();
                }
            }
        });
        // These listeners are attached only when editing a conference with status "2". The parties
        // and duration limits are checked when a field loses focus.
        if (editFlag && conference != null && TextUtils.equals("2", conference.getStatus())) {
            // 正在召开的会议, 参会人数和持续时间只能增加不能减少
            partiesEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus == false) {
                        try {
                            String parties = partiesEdit.getText().toString().trim();
                            if (TextUtils.isEmpty(parties)) {
                                return;
                            }
                            // An emptied field is left alone here. A lower number is replaced with
                            // the conference's party count: if it was 8 and the user types 5, the
                            // field goes back to 8.
                            if (Integer.parseInt(parties) < conference.getConfParties()) {
                                ToastUtils.showToastOnUiThread(getActivity(), "正在召开的会议，会议参会人数可以增加不能减少");
                                partiesEdit.setText(String.valueOf(conference.getConfParties()));
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            hourEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus == false) {
                        // The duration check is skipped while the partner field holds focus, so
                        // hours and minutes are compared as a pair.
                        if (minuteEdit.hasFocus()) {
                            return;
                        }
                        clampDuration();
                    }
                }
            });
            minuteEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus == false) {
                        if (hourEdit.hasFocus()) {
                            return;
                        }
                        clampDuration();
                    }
                }
            });
        }
    }

    /**
     * Offers the three sign-up states plus a cancel item whose null listener leaves the label
     * unchanged.
     */
    private void showStatusDialog() {
        List<ActionSheetDialog.ActionSheetItem> items = new ArrayList<>();
        items.add(new ActionSheetDialog.ActionSheetItem("报名中", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signUpStateText.setText("报名中");
            }
        }));
        items.add(new ActionSheetDialog.ActionSheetItem("冻结", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signUpStateText.setText("冻结");
            }
        }));
        items.add(new ActionSheetDialog.ActionSheetItem("结束", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signUpStateText.setText("结束");
            }
        }));
        items.add(new ActionSheetDialog.ActionSheetItem(getString(R.string.cancel_button), null));
        if (items.size() > 0) {
            ActionSheetDialog dialog = new ActionSheetDialog(getActivity());
            for (ActionSheetDialog.ActionSheetItem item : items) {
                dialog.addItem(item);
            }
            dialog.init();
            dialog.show();
        }
    }


    /**
     * Compares the entered total minutes with the conference's duration and restores the original
     * split if the new total is lower. For example, an original 90 minutes against an entry of 1 h
     * 15 gives 75 < 90, so the fields go back to 1 and 30. If either field is empty, nothing is
     * checked.
     */
    private void clampDuration() {
        String hour = hourEdit.getText().toString().trim();
        String minute = minuteEdit.getText().toString().trim();
        if (TextUtils.isEmpty(hour) || TextUtils.isEmpty(minute)) {
            return;
        }
        int newDuration = Integer.parseInt(hour) * 60 + Integer.parseInt(minute);
        int minutes = conference.getDuration();
        if (newDuration < minutes) {
            ToastUtils.showToastOnUiThread(getActivity(), "正在召开的会议，会议持续时间可以增加不能减少");
            int per = minutes;
            hourEdit.setText(String.valueOf(per / 60));
            minuteEdit.setText(String.valueOf(per % 60));
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(this.getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    private void refreshRemainParties() {
        // The label is reset first, so an old maximum is not shown while a new query runs or after
        // an early return.
        remainPartiesText.setText("当前最大方数为 ");
        String hour = hourEdit.getText().toString().trim();
        String minute = minuteEdit.getText().toString().trim();
        // Needs a start time and both duration parts. Otherwise no request is sent, and maxParties
        // keeps its previous value.
        if (mStartTime <= 0 || TextUtils.isEmpty(hour) || TextUtils.isEmpty(minute)) {
            return;
        }
        // Duration in minutes. For example, 2 h 30 gives 150.
        long durance = Long.parseLong(hour) * 60 + Long.parseLong(minute);
        if (reserveService == null) {
            reserveService = new TrainApiClient();
        }
        String confNo = "";
        // A conference number is sent only when editing; new and again bookings send an empty
        // string.
        if (editFlag && conference != null) {
            confNo = conference.getConfNumber();
        }
        reserveService.signIn(mStartTime, durance, confNo, new TrainApi.ProgressCallback() {
            @Override
            public void onProgress(int max) {
                // The result is kept for the capacity check in saveReservation as well as shown in
                // the label.
                maxParties = max;
                remainPartiesText.setText("当前最大方数为 " + max);
            }

            @Override
            public void onError(String reason) {
                // A failed query resets the limit to zero, which disables the capacity check
                // instead of blocking save.
                maxParties = 0;
            }
        });
    }

    /**
     * 创建或者编辑预约培训
     */
    private void saveReservation(boolean isCreate) {
        String name = nameEdit.getText().toString().trim();
        String parties = partiesEdit.getText().toString().trim();
        String hour = hourEdit.getText().toString().trim();
        String minute = minuteEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString().trim();
        String startTime = startTimeText.getText().toString().trim();
        String endTime = endTimeText.getText().toString().trim();
        String uiState = signUpStateText.getText().toString().trim();
        // The label is mapped back to the server code; any other text, including the hidden label
        // in new mode, sends the signing-up code.
        String signUpState = "";
        switch (uiState) {
            case "报名中": {
                signUpState = "signUp";
                break;
            }
            case "冻结": {
                signUpState = "stop";
                break;
            }
            case "结束": {
                signUpState = "end";
                break;
            }
            default: {
                signUpState = "signUp";
            }
        }
        // Name and start-time checks run only when creating or scheduling again. An edit keeps the
        // conference's start time and may be past it.
        if (isCreate) {
            if (TextUtils.isEmpty(name)) {
                ToastUtils.showToastOnUiThread(getActivity(), "请输入培训名称");
                return;
            }
            if (TextUtils.isEmpty(startTime)) {
                ToastUtils.showToastOnUiThread(getActivity(), "请输入开始时间");
                return;
            } else if (System.currentTimeMillis() > mStartTime) {
                // 开始时间不能早于当前时间
                ToastUtils.showToastOnUiThread(getActivity(), "开始时间不能早于当前时间");
                return;
            }
        }
        if (TextUtils.isEmpty(endTime)) {
            ToastUtils.showToastOnUiThread(getActivity(), "请输入报名结束时间");
            return;
        } else {
            // The sign-up window must close no later than the start. For example, an end equal to
            // the start passes, but one minute after it is rejected.
            this.endTime = DateUtils.parseToMillis(endTime, "yyyy-MM-dd HH:mm");
            // 报名结束时间不能晚于开始时间
            if (this.endTime > mStartTime) {
                ToastUtils.showToastOnUiThread(getActivity(), "报名结束时间不能晚于开始时间");
                return;
            }
        }
        if (TextUtils.isEmpty(hour)) {
            ToastUtils.showToastOnUiThread(getActivity(), "请输入小时时间");
            return;
        }
        if (TextUtils.isEmpty(minute)) {
            ToastUtils.showToastOnUiThread(getActivity(), "请输入分钟时间");
            return;
        }
        if (TextUtils.isEmpty(parties)) {
            ToastUtils.showToastOnUiThread(getActivity(), "请输入培训人数");
            return;
        }
        if (getSelectedMembers().size() == 0) {
            ToastUtils.showToastOnUiThread(getActivity(), "请选择培训人员");
            return;
        }
        // 会议参会人数可以增加不能减少
        int partiesInt = Integer.parseInt(parties);
        int duration = Integer.parseInt(hour) * 60 + Integer.parseInt(minute);
        // The focus listeners run only when a field loses focus, so the same no-decrease limits
        // for status "2" are checked again here before sending.
        if (!isCreate && TextUtils.equals("2", conference.getStatus())) {
            if (partiesInt < conference.getConfParties()) {
                ToastUtils.showToastOnUiThread(getActivity(), "正在召开的会议，会议参会人数可以增加不能减少");
                partiesEdit.setText(String.valueOf(conference.getConfParties()));
                return;
            }
            int minutes = conference.getDuration();
            if (duration < minutes) {
                ToastUtils.showToastOnUiThread(getActivity(), "正在召开的会议，会议持续时间可以增加不能减少");
                int per = minutes;
                hourEdit.setText(String.valueOf(per / 60));
                minuteEdit.setText(String.valueOf(per % 60));
                return;
            }
        }
        // Skipped while no maximum is known. With a maximum of 10, entering 12 parties is
        // rejected.
        if (maxParties != 0 && partiesInt > maxParties) {
            ToastUtils.showToastOnUiThread(getActivity(), "输入培训人员数量超出当前最多可用方数");
            return;
        }
        // 当前用户也作为参会人员, 人数应该算上
        if (!againFlag && !editFlag) {
            if (getSelectedMembers().size() + 1 > partiesInt) {
                ToastUtils.showToastOnUiThread(getActivity(), "所选培训人员数量超出培训人数");
                return;
            }
        } else {
            if (getSelectedMembers().size() > partiesInt) {
                ToastUtils.showToastOnUiThread(getActivity(), "所选培训人员数量超出培训人数");
                return;
            }
        }

        if (reserveService == null) {
            reserveService = new TrainApiClient();
        }
        // Builds a comma-joined id string that always ends with the current user's id. For
        // example, invitees A and B give "A,B,<own id>".
        StringBuilder membersBuilder = new StringBuilder();
        for (int i = 0; i < getSelectedMembers().size(); i++) {
            membersBuilder.append(getSelectedMembers().get(i).getUserId() + ",");
        }
        // 把自己加上
        membersBuilder.append(UserProfileManager.getInstance().getUserId2());
        String members = membersBuilder.toString();
        // Every callback branch below hides this loading indicator, so a failure leaves the form
        // open and usable.
        showLoading();
        if (isCreate) {
            // A new booking sends confId 0; scheduling again sends the original conference's id
            // together with againFlag.
            int confId = 0;
            if (againFlag && conference != null) {
                confId = conference.getConfId();
            }
            final String finalSignUpState = signUpState;
            final String successMessage = againFlag ? "再次召开会议成功" : "预约成功";
            // 预约和再次召开的处理
            reserveService.reserveConference(againFlag, confId, name,
                    password, mStartTime, duration, partiesInt,
                    members, retain, Long.valueOf(this.endTime), finalSignUpState, new TrainApi.ReserveConferenceCallback() {
                        @Override
                        public void onReserved(ReserveConferenceBean bean) {
                            hideLoading();
                            ToastUtils.showToastOnUiThread(getActivity(), successMessage);
                            finish();
                        }

                        @Override
                        public void onError(String reason) {
                            hideLoading();
                            ToastUtils.showToastOnUiThread(getActivity(), reason);
                        }
                    });
        } else {
            // 编辑
            int confId = conference.getConfId();
            String status = conference.getStatus();
            String creator = UserProfileManager.getInstance().getUserId2();
            final String finalSignUpState1 = signUpState;
            reserveService.createConference(status, confId, name,
                    password, mStartTime, duration, partiesInt,
                    members, retain, this.endTime, creator, finalSignUpState1, new TrainApi.ConfirmCallback() {
                        @Override
                        public void onSuccess() {
                            hideLoading();
                            ToastUtils.showToastOnUiThread(getActivity(), "编辑成功");
                            setResult(Activity.RESULT_OK);
                            finish();
                        }

                        @Override
                        public void onFailure(String reason) {
                            hideLoading();
                            ToastUtils.showToastOnUiThread(getActivity(), reason);
                        }
                    });
        }
    }

    /**
     * Builds the avatar display options once, then reads the mode flags and conference under the
     * same extra keys that startEdit and startAgain write.
     */
    private void initData() {
        imageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.icon_default_person_small)
                .showImageOnLoading(R.drawable.icon_default_person_small)
                .showImageOnFail(R.drawable.icon_default_person_small)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        editFlag = getIntent().getBooleanExtra("confEditFlag", false);
        againFlag = getIntent().getBooleanExtra("confAgainFlag", false);
        conference = (ConferenceDetailBean.DataBean) getIntent().getSerializableExtra("confInfo");
        // Only edit mode takes the start time from the conference; again mode sets its own in
        // initView.
        if (editFlag && conference != null) {
            mStartTime = conference.getStartTime();
        }
    }

    /**
     * Replaces the list reference, then builds the tiles on a worker thread and posts them to the
     * UI thread. Tile order is: the current user (new mode only), one tile per member, then the
     * add tile last. Every add and remove path calls this again to redraw the whole grid.
     */
    public void setMembers(final List<ContactsInfoVO> members) {
        this.members = members;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<SnapIconTextGridView.GridItem> gridItems = new ArrayList<SnapIconTextGridView.GridItem>();
                // 编辑或者再次召开时不单独添加当前用户
                if (!editFlag && !againFlag) {
                    // 当前用户
                    SnapIconTextGridView.GridItem gridItem = new SnapIconTextGridView.GridItem();
                    gridItem.setTitle(UserProfileManager.getInstance().getCurrentUser().getUserName());
                    gridItem.setExtra(UrlBuilder.getUserMobileMiddleAvatarUrl(UserProfileManager.getInstance()
                            .getUserId2()));
                    gridItem.setCreatorVisible(true);
                    gridItem.setDeleteVisible(false);
                    gridItems.add(gridItem);
                }
                for (int i = 0; i < members.size(); i++) {
                    final ContactsInfoVO member = members.get(i);
                    SnapIconTextGridView.GridItem gridItem = new SnapIconTextGridView.GridItem();
                    gridItems.add(gridItem);
                    if ((editFlag || againFlag) && conference != null) {
                        // 高亮创建者
                        gridItem.setCreatorVisible(TextUtils.equals(member.getUserId(), conference.getUserId()));
                    }
                    // The current user's tile never gets a delete button, so they cannot be
                    // removed from the invitees.
                    if (TextUtils.equals(member.getUserId(), UserProfileManager.getInstance().getUserId2())) {
                        gridItem.setDeleteVisible(false);
                    } else {
                        gridItem.setDeleteVisible(true);
                        gridItem.setDeleteListener(new SnapIconTextGridView.GridItem.DeleteListener() {
                            @Override
                            public void onDelete(SnapIconTextGridView.GridItem item) {
                                // Deletes by user id and rebuilds the grid; the id check also
                                // keeps the current user from being removed here.
                                String uid = ((ContactsInfoVO) item.getData()).getUserId();
                                if (!TextUtils.equals(UserProfileManager.getInstance().getUserId2(), uid)) {
                                    removeMember(uid);
                                    setMembers(getSelectedMembers());
                                }
                            }
                        });
                    }
                    gridItem.setData(member);
                    gridItem.setExtra(UrlBuilder.getUserMobileMiddleAvatarUrl(member.getUserId()));
                    gridItem.setTitle(member.getUserName());
                }
                SnapIconTextGridView.GridItem gridItem = new SnapIconTextGridView.GridItem();
                gridItem.setTitle("");
                // The add tile carries a drawable resource id instead of an avatar URL, and its
                // zero radius draws it unrounded.
                gridItem.setExtra(new Integer(R.drawable.icon_add_conf_member));
                gridItem.setRadius(0);
                gridItem.setItemClickListener(new SnapIconTextGridView.GridItem.ItemClickListener() {
                    @Override
                    public void onItemClick(View view,
                                            SnapIconTextGridView.GridItem item) {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), SelectMembersActivity.class);
                        intent.putExtra("myTitle", getString(R.string.title_add_tele_conference_member));
                        List<ContactsInfoVO> contacts = getSelectedMembers();
                        // Already selected users and the current user are passed as exclusions, so
                        // the picker does not offer them again.
                        ArrayList<String> excludeUserIds = new ArrayList<>();
                        if (contacts != null) {
                            for (ContactsInfoVO c : contacts) {
                                excludeUserIds.add(c.getUserId());
                            }
                        }
                        if (!excludeUserIds.contains(UserProfileManager.getInstance().getCurrentUser().getUserId())) {
                            excludeUserIds.add(UserProfileManager.getInstance().getCurrentUser().getUserId());
                        }
                        intent.putStringArrayListExtra("myExcludeUserIds", excludeUserIds);

                        // 监听回调
                        SelectHelper.setListener(new MemberSelectCallback() {
                            @Override
                            public void onSelected(List<SelectBaseVO> selectBaseVOs, List<Activity> activities) {
                                addMembers((List) selectBaseVOs);
                                setMembers(getSelectedMembers());
                                finishActivities(activities);
                            }
                        });

                        startActivity(intent);
                    }
                });
                gridItems.add(gridItem);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        memberGridView.clearData();
                        memberGridView.addData(gridItems);
                        memberGridView.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    /**
     * 添加选择的人
     */
    private void addMembers(List<ContactsInfoVO> contactsList) {
        // Appends without removing duplicates; the exclusion list given to the picker keeps
        // already chosen ids out.
        if (members == null) {
            members = new ArrayList<>();
        }
        members.addAll(contactsList);
    }


    /**
     * 获取已经选的人
     */
    private List<ContactsInfoVO> getSelectedMembers() {
        // Never returns null, and it returns the live list, so changes made by callers alter the
        // selection directly.
        if (members == null) {
            members = new ArrayList<>();
        }
        return members;
    }


    /**
     * 删除选择的人
     */
    private void removeMember(String userId) {
        // Removes every entry with the given id through the iterator, which allows removal during
        // the loop without a concurrent modification error.
        if (members != null) {
            Iterator<ContactsInfoVO> iterator = members.iterator();
            while (iterator.hasNext()) {
                ContactsInfoVO vo = iterator.next();
                if (TextUtils.equals(userId, vo.getUserId())) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * 编辑会议
     */
    public static void startEdit(Activity activity, ConferenceDetailBean.DataBean conf) {
        // Null arguments are ignored. Otherwise the editor opens with the edit flag and the
        // conference, under request code 103.
        if (activity == null || conf == null) {
            return;
        }
        Intent intent = new Intent(activity, ReserveTrainActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("confInfo", conf);
        bundle.putBoolean("confEditFlag", true);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, 103);
    }

    /**
     * 再次召开会议
     */
    public static void startAgain(Activity activity, ConferenceDetailBean.DataBean conf) {
        // Same as startEdit but sets the again flag, so initView uses the schedule-again title and
        // a fresh start time.
        if (activity == null || conf == null) {
            return;
        }
        Intent intent = new Intent(activity, ReserveTrainActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("confInfo", conf);
        bundle.putBoolean("confAgainFlag", true);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, 103);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker changes nothing.
        if (Activity.RESULT_OK != resultCode) {
            return;
        }
        if (startTimeRequestCode == requestCode) {
            try {
                // The picker returns a "yyyy-MM-dd HH:mm" string. It is parsed into mStartTime and
                // shown unchanged, and the maximum is queried again for the new start. A missing
                // result or a parse failure is caught and keeps the old value.
                this.mStartTime = DateUtils.parseToMillis(data.getStringExtra("result_from_edit"),
                        "yyyy-MM-dd HH:mm");
                startTimeText.setText(data.getStringExtra("result_from_edit"));
                refreshRemainParties();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (endTimeRequestCode == requestCode) {
            try {
                // Only the end-time label is updated; saveReservation parses it into this.endTime.
                this.endTimeText.setText(data.getStringExtra("result_from_edit"));
                refreshRemainParties();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
