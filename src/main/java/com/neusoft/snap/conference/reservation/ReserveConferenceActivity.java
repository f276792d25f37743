/*
 * A screen for booking a new conference, editing an existing one, or holding a past one again,
 * with the mode picked from intent extras that the static start methods set. onCreate runs
 * initData, which reads the extras and start time, then initView, which fills the fields for the
 * mode, then initListener, which wires the inputs. Whenever the start time or duration changes,
 * updateMaxParties asks ConferenceApi how many parties remain and keeps the answer in maxParties;
 * the submit methods check the entered party count against that value. The chosen participants
 * live in the shared members list, which setMembers turns into grid tiles on a worker thread and
 * hands to the grid on the UI thread.
 */
package com.neusoft.snap.conference.reservation;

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

import com.picker.time.builder.TimePickerBuilder;
import com.picker.time.listener.OnTimeSelectListener;
import com.picker.time.view.TimePickerView;
import com.zalteto.cflac.R;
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
import com.neusoft.snap.conference.ConferenceApi;
import com.neusoft.snap.conference.ConferenceApiImpl;
import com.neusoft.snap.conference.ConferenceUtils;
import com.neusoft.snap.conference.conflist.ConferenceListActivity;
import com.neusoft.snap.conference.detail.ConferenceDetailBean;
import com.neusoft.snap.utils.DateUtils;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.vo.ContactsInfoVO;
import com.neusoft.snap.vo.SelectBaseVO;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * The three modes are plain reserve (both flags false, no conference data), edit (confEditFlag
 * with confInfo) and hold again (confAgainFlag with confInfo); save goes to submitEdit only in
 * edit mode, so hold-again also goes through submitReserve.
 */
public class ReserveConferenceActivity extends NmafFragmentActivity {
    /**
     * Sent with the TeamMeetingTimeActivity request and matched in onActivityResult to pick up the
     * chosen start time.
     */
    private static int timeRequestCode = 4; // 请求码

    private SnapTitleBar titleBar;
    private SnapIconTextGridView memberGrid;
    private EditText nameEdit;
    private TextView remainPartiesText;
    private EditText partiesEdit;
    private EditText hourEdit;
    private EditText minuteEdit;
    private EditText passwordEdit;
    private TextView startTimeText;
    private Button saveButton;
    private TimePickerView timePicker;

    private SnapSwitchButton retainSwitch;

    private DisplayImageOptions imageOptions;

    private ConferenceApi conferenceApi;

    /**
     * Read from the "confInfo" extra in initData; null in plain reserve mode, so every use outside
     * edit/again checks first.
     */
    private ConferenceDetailBean.DataBean conferenceBean;//已有的会议信息
    final int editRequestCode = 100;
    private View retainLayout;

    /**
     * Participants chosen on screen; in plain reserve mode the current user is not in it and is
     * shown as a separate tile and appended at submit. setMembers replaces this reference with the
     * list it is given.
     */
    private List<ContactsInfoVO> members = new ArrayList<ContactsInfoVO>();

    /**
     * True when the meeting group is kept; seeded from the conference's retain value "1", flipped
     * by the switch, and sent with either submit.
     */
    private boolean retain;

    /**
     * Start time in epoch milliseconds; 0 means unset, and updateMaxParties will not query while
     * it is 0 or less.
     */
    private long mStartTime = 0;//开始时间

    /**
     * 0 means no count is known (not fetched yet or the query failed), in which case both submit
     * methods skip the upper-bound check on parties.
     */
    private int maxParties = 0; //最多可用方数
    private boolean editMode = false; //编辑模式
    private boolean againMode = false; //再次召开模式

    /**
     * Removes the tapped participant unless it is the current user, then redraws the grid from the
     * updated list.
     */
    SnapIconTextGridView.GridItem.ItemClickListener removeMemberClickListener = new SnapIconTextGridView.GridItem.ItemClickListener() {
        @Override
        public void onItemClick(View view, SnapIconTextGridView.GridItem gridItem) {
            // The grid item's data is the ContactsInfoVO attached in setMembers.
            String userId = ((ContactsInfoVO) gridItem.getData()).getUserId();
            if (!TextUtils.equals(UserProfileManager.getInstance().getUserId2(), userId)) {
                removeMember(userId);
                setMembers(getSelectedMembers());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reserve_conference);
        // Order matters: initView reads editMode, againMode, conferenceBean and mStartTime set by
        // initData, and initListener needs the views found by initView.
        initData();
        initView();
        initListener();
    }

    private void initView() {
        titleBar = (SnapTitleBar) findViewById(R.id.reserve_conf_titlebar);
        memberGrid = (SnapIconTextGridView) findViewById(R.id.reserve_conf_gridview);
        // The grid hands avatar loading and cancelling to ImageLoader, using the options built in
        // initData.
        memberGrid.setImageLoader(new SnapIconTextGridView.IconLoader() {
            @Override
            public void onLoadImage(String url, ImageView view) {
                ImageLoader.getInstance().displayImage(
                        url, view, imageOptions);
            }

            @Override
            public void onCancelImage(ImageView view) {
                ImageLoader.getInstance().cancelDisplayTask(view);
            }
        });
        nameEdit = (EditText) findViewById(R.id.reserve_conf_name_edit);
        remainPartiesText = (TextView) findViewById(R.id.reserve_conf_remain_parties_tv);
        partiesEdit = (EditText) findViewById(R.id.reserve_conf_name_parties_edit);
        // Keeps the remaining-parties label indented to the same left edge as the parties input,
        // re-checked on every layout pass.
        partiesEdit.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        try {
                            int partiesEditLeft = partiesEdit.getLeft();
                            // The cast assumes the label sits in a LinearLayout; any exception
                            // here is printed and the label keeps its old margin.
                            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) remainPartiesText.getLayoutParams();
                            // only on a change: setting the params lays out again and calls back here
                            if (layoutParams.leftMargin != partiesEditLeft) {
                                layoutParams.leftMargin = partiesEditLeft;
                                remainPartiesText.setLayoutParams(layoutParams);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
        hourEdit = (EditText) findViewById(R.id.reserve_conf_duration_hour_edit);
        minuteEdit = (EditText) findViewById(R.id.reserve_conf_duration_minute_edit);
        passwordEdit = (EditText) findViewById(R.id.reserve_conf_name_password_edit);
        startTimeText = (TextView) findViewById(R.id.reserve_conf_name_starttime);
        saveButton = (Button) findViewById(R.id.reserve_conf_save_btn);
        retainLayout = findViewById(R.id.reserve_conf_retain_layout);
        retainSwitch = (SnapSwitchButton) findViewById(R.id.reserve_conf_retain_meetinggroup);

        // Edit mode prefills every field from the conference; mStartTime was already taken from it
        // in initData.
        if (editMode && conferenceBean != null) {//编辑模式
            titleBar.setTitle(getString(R.string.edit_conference));
            nameEdit.setText(conferenceBean.getConfName());
            partiesEdit.setText(String.valueOf(conferenceBean.getConfParties()));
            int duration = conferenceBean.getDuration();
            // The stored minutes are split into whole hours and the remaining minutes, so 1530
            // minutes shows as 25 h 30 min.
            hourEdit.setText(String.valueOf(duration / 60));
            minuteEdit.setText(String.valueOf(duration % 60));
            startTimeText.setText(ConferenceUtils.formatDateTime(conferenceBean.getStartTime()));
            // Called directly because the text watchers that normally trigger it are only added
            // later in initListener, so the setText calls above do not fire them.
            updateMaxParties();
            passwordEdit.setText(conferenceBean.getConfPassword());

            // If the group is already retained the switch row is hidden, otherwise it stays
            // visible so retain can be turned on.
            retain = TextUtils.equals("1", conferenceBean.getRetain());
            retainSwitch.setSwitchOpen(retain);
            if (retain) {
                retainLayout.setVisibility(View.GONE);
            } else {
                retainLayout.setVisibility(View.VISIBLE);
            }
            setMembers(convertMembers(conferenceBean));

            // For status "2", name, start time and password are disabled; parties and duration
            // stay editable, but the focus guards in initListener and the checks in submitEdit
            // keep them from going below the original values.
            if ("2".equals(conferenceBean.getStatus())) {//正在召开的会议
                nameEdit.setEnabled(false);
                startTimeText.setEnabled(false);
                passwordEdit.setEnabled(false);
            }
        }else if (againMode && conferenceBean != null) {//再次召开
            titleBar.setTitle(getString(R.string.conf_again));
            nameEdit.setText(conferenceBean.getConfName());
            retain = TextUtils.equals("1", conferenceBean.getRetain());
            retainSwitch.setSwitchOpen(retain);
            //再次召开保持和保留会议群组
            retainLayout.setVisibility(View.GONE);

            partiesEdit.setText(String.valueOf(conferenceBean.getConfParties()));

            // 5 * 60 * 1000 = 300000 ms, so the default start is five minutes ahead and passes
            // submitReserve's not-in-the-past check if saved promptly.
            mStartTime = System.currentTimeMillis() + 5 * 60 * 1000;
            startTimeText.setText(DateUtils.formatMillis(mStartTime, "yyyy-MM-dd HH:mm"));
            updateMaxParties();
            setMembers(convertMembers(conferenceBean));
        } else {//预约
            // At first the list is empty, so the grid shows only the current user's tile and the
            // add tile.
            setMembers(getSelectedMembers());

            // 当前的时间加5分钟
            mStartTime = System.currentTimeMillis() + 5 * 60 * 1000;
            startTimeText.setText(DateUtils.formatMillis(mStartTime, "yyyy-MM-dd HH:mm"));
            updateMaxParties();
            titleBar.setTitle(getString(R.string.reserve_conference));
        }
    }

    /**
     * 将当前会议的会议参与者信息转换为统一格式，便于显示
     */
    public List<ContactsInfoVO> convertMembers(ConferenceDetailBean.DataBean conferenceInfo) {
        // Copies only user id and name into a new list, so later add/remove calls never touch the
        // conference data; a null or empty member list yields an empty list.
        List<ContactsInfoVO> contactsInfoVOs = new ArrayList<>();
        List<ConferenceDetailBean.DataBean.MembersBean> members = conferenceInfo.getMembers();
        if (members != null && members.size() > 0) {
            ContactsInfoVO contactsInfoVO = null;
            for (ConferenceDetailBean.DataBean.MembersBean member : members) {
                contactsInfoVO = new ContactsInfoVO();
                contactsInfoVO.setUserId(member.getUserId());
                contactsInfoVO.setUserName(member.getName());
                contactsInfoVOs.add(contactsInfoVO);
            }
        }

        return contactsInfoVOs;
    }

    private void initListener() {
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hold-again mode also takes the reserve path; submitReserve tells the two apart
                // with againMode.
                if (editMode) {//编辑
                    submitEdit();
                } else {//预约
                    submitReserve();
                }

            }
        });

        startTimeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is closed before leaving for the time screen; the chosen time comes
                // back through onActivityResult.
                hideKeyboard();
                Intent myIntent = new Intent();
                myIntent.setClass(getActivity(), TeamMeetingTimeActivity.class);
                startActivityForResult(myIntent, timeRequestCode);
            }
        });

        retainSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the local flag and the switch drawing change here; the value reaches the
                // server at submit.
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
                // An empty field is allowed so the user can clear and retype; no parties query
                // runs until a number is present.
                if (TextUtils.isEmpty(s.toString())) {
                    return;
                }
                int hours;
                try {
                    // Text that does not parse as an int, such as an eleven-digit number, is
                    // replaced with "1"; that setText runs this watcher again with "1", which then
                    // calls updateMaxParties.
                    hours = Integer.parseInt(s.toString());
                } catch (NumberFormatException e) {
                    ToastUtils.showToastOnUiThread(getActivity(), "请输入合适的小时数");
                    hourEdit.setText("1");
                    e.printStackTrace();
                    return;
                }

                // A negative value is reset to "1" the same way, and the re-entered watcher
                // refreshes the parties count.
                if (hours < 0) {
                    hourEdit.setText("1");
                } else {
                    updateMaxParties();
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

                // Minutes must be 0 to 59: a negative value or, for example, "75" is replaced with
                // "0", and the re-entered watcher with "0" then calls updateMaxParties.
                if (Long.parseLong(s.toString()) < 0) {
                    minuteEdit.setText("0");
                } else if (Long.parseLong(s.toString()) >= 60) {
                    ToastUtils.showToastOnUiThread(getActivity(), "分钟数不能大于60");
                    minuteEdit.setText("0");
                } else {
                    updateMaxParties();
                }
            }
        });

        // The focus guards below are installed only when editing a conference with status "2".
        if (editMode && conferenceBean != null) {
            if (TextUtils.equals("2", conferenceBean.getStatus())) { //正在召开的会议才需要校验
                //编辑模式下，参与人方数已经召开会议添加监听事件，只允许调大
                partiesEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (!hasFocus) {
                            try {
                                String partiesStr = partiesEdit.getText().toString().trim();
                                if (TextUtils.isEmpty(partiesStr)) {
                                    return;
                                }
                                if (Integer.parseInt(partiesStr) < conferenceBean.getConfParties()) {
                                    ToastUtils.showToastOnUiThread(getActivity(), "正在召开的会议，会议参会人数可以增加不能减少");
                                    partiesEdit.setText(String.valueOf(conferenceBean.getConfParties()));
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
                        if (!hasFocus) {//当失去焦点的时候判断
                            // Focus moving straight to the minute field skips the check here,
                            // since that field's own focus loss will check the combined duration.
                            if (minuteEdit.hasFocus()) {//如果当前当前分钟还在输入小时，不用判断，在minuteEdit处判断
                                return;
                            }
                            restoreDuration();
                        }
                    }
                });

                minuteEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (!hasFocus) {
                            // Same hand-off in reverse: the hour field's focus loss will check the
                            // duration.
                            if (hourEdit.hasFocus()) {//如果当前当前小时还在输入分钟，不用判断，在hourEdit处判断
                                return;
                            }
                            restoreDuration();
                        }
                    }
                });
            }
        }
    }

    /**
     * Compares hours * 60 + minutes with the original duration, e.g. original 90, entered 1 h 15
     * gives 75, so the fields are reset to 1 and 30; if either field is empty nothing is checked.
     * The setText calls fire the text watchers, which refresh the parties count.
     */
    private void restoreDuration() {//编辑时，修改会议持续时间，保证不能小于原会议
        String hoursStr = hourEdit.getText().toString().trim();
        String minutehoursStr = minuteEdit.getText().toString().trim();
        if (TextUtils.isEmpty(hoursStr) || TextUtils.isEmpty(minutehoursStr)) {
            return;
        }

        if (Integer.parseInt(hoursStr) * 60 + Integer.parseInt(minutehoursStr) < conferenceBean.getDuration()) {
            ToastUtils.showToastOnUiThread(getActivity(), "正在召开的会议，会议持续时间可以增加不能减少");
            int duration = conferenceBean.getDuration();
            hourEdit.setText(String.valueOf(duration / 60));
            minuteEdit.setText(String.valueOf(duration % 60));
        }
    }

    private void hideKeyboard() {// 隐藏键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Uses the decor view's window token, so the keyboard closes whichever input holds
            // focus.
            imm.hideSoftInputFromWindow(ReserveConferenceActivity.this.getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    /**
     * Edit submit: unlike submitReserve it does not require a name or check the start time against
     * the current time, and it adds no seat for the current user.
     */
    private void submitEdit() {
        String name = nameEdit.getText().toString().trim();
        String partiesStr = partiesEdit.getText().toString().trim();
        String hoursStr = hourEdit.getText().toString().trim();
        String minutehoursStr = minuteEdit.getText().toString().trim();
        String passwordStr = passwordEdit.getText().toString().trim();
        String startTimeStr = startTimeText.getText().toString().trim();

        if (TextUtils.isEmpty(partiesStr)) {
            ToastUtils.showToastOnUiThread(getActivity(), "请输入参会人数");
            return;
        }

        if (TextUtils.isEmpty(hoursStr)) {
            ToastUtils.showToastOnUiThread(getActivity(), "请输入小时时间");
            return;
        }

        if (TextUtils.isEmpty(minutehoursStr)) {
            ToastUtils.showToastOnUiThread(getActivity(), "请输入分钟时间");
            return;
        }

        // This check also guarantees the list is non-empty when the last id is read to build the
        // members string below.
        if (getSelectedMembers().size() == 0) {
            ToastUtils.showToastOnUiThread(getActivity(), "请选择参会人员");
            return;
        }

        int parties = Integer.parseInt(partiesStr);
        // Duration in minutes, e.g. 2 h 15 min gives 135.
        int duration = Integer.parseInt(hoursStr) * 60 + Integer.parseInt(minutehoursStr);

        // Repeats the focus-loss guards for status "2", so the no-decrease rule holds even if no
        // focus change ran before save.
        if (TextUtils.equals("2", conferenceBean.getStatus())) { //正在召开的会议才需要校验
            //编辑模式下，参与人方数已经召开会议添加监听事件，只允许调大
            if (parties < conferenceBean.getConfParties()) {
                ToastUtils.showToastOnUiThread(getActivity(), "正在召开的会议，会议参会人数可以增加不能减少");
                partiesEdit.setText(String.valueOf(conferenceBean.getConfParties()));
                return;
            }

            int oldDuation = conferenceBean.getDuration();
            if (duration < oldDuation) {
                ToastUtils.showToastOnUiThread(getActivity(), "正在召开的会议，会议持续时间可以增加不能减少");
                hourEdit.setText(String.valueOf(oldDuation / 60));
                minuteEdit.setText(String.valueOf(oldDuation % 60));
                return;
            }
        }

        // Skipped while maxParties is 0, i.e. when no remaining count is known.
        if (maxParties != 0 && parties > maxParties) {
            ToastUtils.showToastOnUiThread(getActivity(), "输入参会人员数量超出当前最多可用方数");
            return;
        }

        // Compared directly with the party count, since in edit mode the list comes from the
        // conference's own members.
        if (getSelectedMembers().size() > parties) {
            ToastUtils.showToastOnUiThread(getActivity(), "所选参会人员数量超出参会人数");
            return;
        }

        if (conferenceApi == null) {
            conferenceApi = new ConferenceApiImpl();
        }

        StringBuilder stringBuilder = new StringBuilder();
        // Joins ids with commas and no trailing comma, e.g. ids a, b, c give "a,b,c".
        for (int i = 0; i < getSelectedMembers().size() - 1; i++) {
            stringBuilder.append(getSelectedMembers().get(i).getUserId() + ",");
        }
        stringBuilder.append(getSelectedMembers().get(getSelectedMembers().size() - 1).getUserId());
        String membersStr = stringBuilder.toString();

        // Both callbacks hide the loading indicator again.
        showLoading();

        int confId = conferenceBean.getConfId();
        String status = conferenceBean.getStatus();
        // The start time sent is mStartTime, not the label text; status and conference id come
        // from the loaded conference.
        conferenceApi.editConference(status, confId, name, passwordStr, mStartTime, duration, parties,
                membersStr, retain, new ConferenceApi.ConferenceOpListener() {
                    @Override
                    public void onSuccess() {
                        hideLoading();
                        ToastUtils.showToastOnUiThread(getActivity(), "编辑成功");
                        //跳转至会议列表
                        Intent intent = new Intent(getActivity(), ConferenceListActivity.class);
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void onError(String msg) {
                        hideLoading();
                        ToastUtils.showToastOnUiThread(getActivity(), msg);
                    }
                });
    }

    private void updateMaxParties() {
        // The label is reset to the text without a number first, so a stale count is not shown
        // while querying or after a failed query.
        remainPartiesText.setText("当前最大方数为 ");

        String hoursStr = hourEdit.getText().toString().trim();
        String minutehoursStr = minuteEdit.getText().toString().trim();

        // No query without a start time and both duration fields; maxParties keeps its previous
        // value in that case.
        if (mStartTime <= 0 || TextUtils.isEmpty(hoursStr) || TextUtils.isEmpty(minutehoursStr)) {
            return;
        }
        // Duration in minutes, e.g. 1 h 30 min gives 90.
        long duration = Long.parseLong(hoursStr) * 60 + Long.parseLong(minutehoursStr);

        if (conferenceApi == null) {
            conferenceApi = new ConferenceApiImpl();
        }
        String confNumber = "";
        // Only edit mode passes the conference's number with the query; the other modes pass an
        // empty string.
        if (editMode && conferenceBean != null) {
            confNumber = conferenceBean.getConfNumber();
        }
        conferenceApi.getRemainingParties(mStartTime, duration, confNumber, new ConferenceApi.RemainPartiesListener() {
            @Override
            public void onRemainingCount(int remaining) {
                // The count is kept for the submit checks and shown in the label.
                maxParties = remaining;
                remainPartiesText.setText("当前最大方数为 " + remaining);
            }

            @Override
            public void onError(String errMsg) {
                // A failed query clears the limit, so submit then skips the upper-bound check and
                // the label stays without a number.
                maxParties = 0;
            }
        });
    }


    /**
     * Validates in order: name, start time text, hours, minutes, start not in the past, party
     * count, at least one participant, then the party limits, stopping at the first failure with a
     * toast.
     */
    private void submitReserve() {
        String name = nameEdit.getText().toString().trim();
        String partiesStr = partiesEdit.getText().toString().trim();
        String hoursStr = hourEdit.getText().toString().trim();
        String minutehoursStr = minuteEdit.getText().toString().trim();
        String passwordStr = passwordEdit.getText().toString().trim();
        String startTimeStr = startTimeText.getText().toString().trim();

        if (TextUtils.isEmpty(name)) {
            ToastUtils.showToastOnUiThread(getActivity(), "请输入会议名称");
            return;
        }
        if (TextUtils.isEmpty(startTimeStr)) {
            ToastUtils.showToastOnUiThread(getActivity(), "请输入开始时间");
            return;
        }

        if (TextUtils.isEmpty(hoursStr)) {
            ToastUtils.showToastOnUiThread(getActivity(), "请输入小时时间");
            return;
        }

        if (TextUtils.isEmpty(minutehoursStr)) {
            ToastUtils.showToastOnUiThread(getActivity(), "请输入分钟时间");
            return;
        }

        // With the default start of now plus five minutes, leaving the screen open longer than
        // that without picking a new time makes this check fail.
        if (System.currentTimeMillis() > mStartTime) {
            ToastUtils.showToastOnUiThread(getActivity(), "开始时间不能早于当前时间");
            return;
        }

        if (TextUtils.isEmpty(partiesStr)) {
            ToastUtils.showToastOnUiThread(getActivity(), "请输入参会人数");
            return;
        }

        if (getSelectedMembers().size() == 0) {
            ToastUtils.showToastOnUiThread(getActivity(), "请选择参会人员");
            return;
        }


        int parties = Integer.parseInt(partiesStr);

        int duration = Integer.parseInt(hoursStr) * 60 + Integer.parseInt(minutehoursStr);

        // As in submitEdit, skipped while no remaining count is known.
        if (maxParties != 0 && parties > maxParties) {
            ToastUtils.showToastOnUiThread(getActivity(), "输入参会人员数量超出当前最多可用方数");
            return;
        }
        // Hold-again lists come from the conference members and are compared as they are; a new
        // reservation adds one seat for the current user, e.g. 4 selected with 4 parties gives 5 >
        // 4 and is rejected.
        if (againMode) {
            if (getSelectedMembers().size() > parties) {
                ToastUtils.showToastOnUiThread(getActivity(), "所选参会人员数量超出参会人数");
                return;
            }
        }else{
            if (getSelectedMembers().size() + 1 > parties) {//没有再次召开，要再加入自己
                ToastUtils.showToastOnUiThread(getActivity(), "所选参会人员数量超出参会人数");
                return;
            }
        }


        if (conferenceApi == null) {
            conferenceApi = new ConferenceApiImpl();
        }

        StringBuilder stringBuilder = new StringBuilder();
        // Each selected id is followed by a comma and the current user's id closes the string,
        // e.g. u1 and u2 give "u1,u2," plus the own id.
        for (int i = 0; i < getSelectedMembers().size(); i++) {
            stringBuilder.append(getSelectedMembers().get(i).getUserId() + ",");
        }
        stringBuilder.append(UserProfileManager.getInstance().getUserId2());
        String membersStr = stringBuilder.toString();

        showLoading();
        // 0 for a new reservation; hold-again sends the original conference's id.
        int confId = 0;
        if (againMode && conferenceBean != null) {
            confId = conferenceBean.getConfId();
        }

        // Chosen now and kept final so the callback can show it.
        final String successMessage = againMode ? "再次召开会议成功" : "预约成功";
        conferenceApi.reserveConference(againMode, confId, name, passwordStr, mStartTime, duration, parties,
                membersStr, retain, new ConferenceApi.ReserveConferenceListener() {
                    @Override
                    public void onSuccess(ReserveConferenceBean conferenceBean) {
                        hideLoading();
                        ToastUtils.showToastOnUiThread(getActivity(), successMessage);
                        //跳转至会议列表
                        Intent intent = new Intent(getActivity(), ConferenceListActivity.class);
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void onError(String msg) {
                        hideLoading();
                        ToastUtils.showToastOnUiThread(getActivity(), msg);
                    }
                });
    }

    private void initData() {
        // Avatars show the default person icon while loading, on failure or with no URL, are
        // cached in memory and on disk, and decode as RGB_565, two bytes per pixel instead of
        // four.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.icon_default_person_small).showImageOnLoading(
                        R.drawable.icon_default_person_small).showImageOnFail(
                        R.drawable.icon_default_person_small).cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // The picker starts at the current moment with no upper bound, showing the first five of
        // its six fields; a selection sets both mStartTime and the label.
        Calendar selectedDate = Calendar.getInstance();
        timePicker = new TimePickerBuilder(getActivity(), new OnTimeSelectListener() {

            @Override
            public void onTimeSelect(Date date, View v) {// 选中事件回调
                String time = DateUtils.formatDateSlash(date);
                mStartTime = DateUtils.toMillis(date);
                startTimeText.setText(time);
            }
        }).setVisibleFields(new boolean[]{true, true, true, true, true, false}).setDateRange(selectedDate, (Calendar) null)
                .build();

        // Keys match those written by startEdit and startAgain; missing extras leave both flags
        // false and conferenceBean null.
        editMode = getIntent().getBooleanExtra("confEditFlag", false);//编辑模式
        againMode = getIntent().getBooleanExtra("confAgainFlag", false);//再次召开模式
        conferenceBean = (ConferenceDetailBean.DataBean) getIntent().getSerializableExtra("confInfo");

        // Only edit mode takes the start time from the conference; the other modes set it in
        // initView.
        if (editMode) {
            if (conferenceBean != null) {
                mStartTime = conferenceBean.getStartTime();
            }
        }
    }

    /**
     * 设置参会人
     */
    public void setMembers(final List<ContactsInfoVO> users) {
        // The given list becomes the shared members list, so setMembers(getSelectedMembers()) just
        // redraws. Tiles are built on a worker thread and posted to the UI thread, ordered as own
        // tile (plain reserve only), participants, then the add tile.
        members = users;

        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<SnapIconTextGridView.GridItem> items = new ArrayList<SnapIconTextGridView.GridItem>();

                // In plain reserve mode the current user appears first, marked as creator and
                // without a delete button, since submitReserve adds that id anyway.
                if (!editMode && !againMode) {
                    SnapIconTextGridView.GridItem gridItem = new SnapIconTextGridView.GridItem();
                    gridItem.setTitle(UserProfileManager.getInstance().getCurrentUser().getUserName());
                    gridItem.setExtra(UrlBuilder.getUserMobileMiddleAvatarUrl(UserProfileManager.getInstance().getUserId2()));
                    gridItem.setCreatorVisible(true);
                    gridItem.setDeleteVisible(false);
                    items.add(gridItem);
                }

                for (int i = 0; i < users.size(); i++) {
                    ContactsInfoVO contactsInfoVO = users.get(i);
                    SnapIconTextGridView.GridItem gridItem = new SnapIconTextGridView.GridItem();
                    items.add(gridItem);
                    // In edit and hold-again modes the creator badge goes on whichever
                    // participant's id matches the conference owner's id.
                    if ((editMode || againMode) && conferenceBean != null) {
                        //标记创建者
                        gridItem.setCreatorVisible(TextUtils.equals(contactsInfoVO.getUserId(), conferenceBean.getUserId()));
                    }
                    // The current user's tile never gets a delete button, matching the guards in
                    // the delete handlers.
                    if (TextUtils.equals(contactsInfoVO.getUserId(), UserProfileManager.getInstance().getUserId2())) {
                        //自己不可删除
                        gridItem.setDeleteVisible(false);
                    } else {
                        gridItem.setDeleteVisible(true);
                        gridItem.setDeleteListener(new SnapIconTextGridView.GridItem.DeleteListener() {
                            @Override
                            public void onDelete(SnapIconTextGridView.GridItem gridItem) {

                                // Reads the participant from the tile's data, then removes it and
                                // redraws.
                                ContactsInfoVO contactsInfoVO = (ContactsInfoVO) gridItem.getData();
                                String userID = contactsInfoVO.getUserId();
                                if (!TextUtils.equals(UserProfileManager.getInstance().getUserId2(), userID)) {//删除的不是自己
                                    removeMember(userID);
                                    setMembers(getSelectedMembers());
                                }
                            }
                        });
                    }
                    // Data, avatar URL and title are all set before the list is posted to the
                    // grid, so the tile is complete when shown.
                    gridItem.setData(contactsInfoVO);
                    gridItem.setExtra(UrlBuilder.getUserMobileMiddleAvatarUrl(contactsInfoVO.getUserId()));
                    gridItem.setTitle(contactsInfoVO.getUserName());
                }

                //添加按钮
                SnapIconTextGridView.GridItem gridItem = new SnapIconTextGridView.GridItem();
                // The add tile carries a drawable resource id instead of a URL and has square
                // corners.
                gridItem.setTitle("");
                gridItem.setExtra(new Integer(R.drawable.icon_add_conf_member));
                gridItem.setRadius(0);
                gridItem.setItemClickListener(new SnapIconTextGridView.GridItem.ItemClickListener() {
                    @Override
                    public void onItemClick(View view, SnapIconTextGridView.GridItem gridItem) {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), SelectMembersActivity.class);
                        intent.putExtra("myTitle", getString(R.string.title_add_tele_conference_member));
                        List<ContactsInfoVO> selectedMembers = getSelectedMembers();
                        // Ids already chosen plus the current user's id are excluded, so the
                        // picker does not offer them again.
                        List<String> excludeUserIds = new ArrayList<>();
                        if (selectedMembers != null)
                            for (ContactsInfoVO contactsInfoVO : selectedMembers) {
                                excludeUserIds.add(contactsInfoVO.getUserId());
                            }

                        if (!excludeUserIds.contains(UserProfileManager.getInstance().getCurrentUser().getUserId()))
                                excludeUserIds.add(UserProfileManager.getInstance().getCurrentUser().getUserId());
                        intent.putStringArrayListExtra("myExcludeUserIds", (ArrayList<String>) excludeUserIds);

                        SelectHelper.setListener(new MemberSelectCallback() {
                            @Override
                            public void onMembersSelected(List<SelectBaseVO> members, List<Activity> requester) {
                                // The picker's results are treated as ContactsInfoVO through an
                                // unchecked cast; they are appended, the grid is redrawn, and the
                                // picker activities passed back are closed.
                                addMembers((List<ContactsInfoVO>) (List<?>) members);
                                setMembers(getSelectedMembers());
                                finishActivities(requester);
                            }
                        });
                        startActivity(intent);
                    }
                });
                items.add(gridItem);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The grid's data is replaced on the UI thread: cleared, refilled and then
                        // refreshed.
                        memberGrid.clearData();
                        memberGrid.addData(items);
                        memberGrid.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    private void addMembers(List<ContactsInfoVO> contactsInfoVOs) {
        if (members == null) {
            members = new ArrayList<ContactsInfoVO>();
        }
        // Appends without removing duplicates; the exclusion list sent to the picker keeps chosen
        // ids out.
        members.addAll(contactsInfoVOs);
    }

    /**
     * 获取已选参会人员
     */
    private List<ContactsInfoVO> getSelectedMembers() {
        // Creates the list on demand, so callers always get a non-null list.
        if (members == null) {
            members = new ArrayList<ContactsInfoVO>();
        }
        return members;
    }

    /**
     * 移除参会人员
     */
    private void removeMember(String userId) {
        if (members != null) {
            Iterator<ContactsInfoVO> iterator = members.iterator();
            // Removes every entry with that id; iterator.remove avoids a
            // ConcurrentModificationException from removing during the loop.
            while (iterator.hasNext()) {
                ContactsInfoVO info = iterator.next();
                if (TextUtils.equals(userId, info.getUserId())) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * 启动编辑界面activity
     */
    public static void startEdit(Context fromActivity, ConferenceDetailBean.DataBean conferenceBean) {
        // Does nothing when there is no context or no conference to edit.
        if (fromActivity == null || conferenceBean == null) {
            return;
        }
        Intent intent = new Intent(fromActivity, ReserveConferenceActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("confInfo", conferenceBean);
        bundle.putBoolean("confEditFlag", true);
        intent.putExtras(bundle);
        fromActivity.startActivity(intent);
    }

    /**
     * 启动再次召开界面activity
     */
    public static void startAgain(Context fromActivity, ConferenceDetailBean.DataBean conferenceBean) {
        // Does nothing when there is no context or no conference to hold again.
        if (fromActivity == null || conferenceBean == null) {
            return;
        }
        Intent intent = new Intent(fromActivity, ReserveConferenceActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("confInfo", conferenceBean);
        bundle.putBoolean("confAgainFlag", true);
        intent.putExtras(bundle);
        fromActivity.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled time screen leaves the start time unchanged.
        if (RESULT_OK != resultCode) {
            return;
        }
        if (timeRequestCode == requestCode) {
            try {
                // The result text is expected as "yyyy-MM-dd HH:mm"; if parsing throws, the
                // exception is printed and the label and parties count are left unchanged.
                mStartTime = DateUtils.parseToMillis(data
                        .getStringExtra("result_from_edit"), "yyyy-MM-dd HH:mm");
                startTimeText.setText(data
                        .getStringExtra("result_from_edit"));
                // A new start time can change how many parties are free, so the count is fetched
                // again.
                updateMaxParties();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void startReserve(Context fromActivity) {
        if (fromActivity == null) {
            return;
        }
        // No extras are added, so the screen opens in plain reserve mode with both flags false.
        fromActivity.startActivity(new Intent(fromActivity, ReserveConferenceActivity.class));
    }
}
