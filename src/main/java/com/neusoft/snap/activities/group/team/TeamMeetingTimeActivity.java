/*
 * Lets the user pick a meeting date and time no earlier than now, and returns it to the caller as
 * text. initData seeds the year, month, day, hour and minute fields from the current time. It also
 * attaches date and time listeners that copy each accepted choice into those fields, or reset both
 * pickers and the fields to now when isSelectedTimeInPast finds the combined choice is in the
 * past. The title bar's right button formats the stored fields with zero padding and finishes with
 * RESULT_OK and the result_from_edit extra, while the left button finishes without setting a
 * result.
 */
package com.neusoft.snap.activities.group.team;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.zalteto.cflac.R;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventHandler;
import com.neusoft.nmaf.im.ui.event.UIEventType;

import java.util.Calendar;

public class TeamMeetingTimeActivity extends TeamBaseActivity {

    private SnapTitleBar titleBar;
    private DatePicker datePicker;
    private TimePicker timePicker;
    private int year;// 年
    private int month;// 月
    private int day;// 日
    private int hour;// 时
    private int minute;// 分
    private String dayText;// 日文本
    private String monthText;// 月文本
    private String hourText;// 时文本
    private String minuteText;// 分文本


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_time);
        // initData must follow initView, because it calls init and setOnTimeChangedListener on the
        // pickers that initView looks up.
        initView();
        initListener();
        initData();
    }

    //收到退出群组的消息
    @UIEventHandler(UIEventType.GroupExitMsg)
    public void eventOnGroupExit(UIEvent uiEvent) {
        String content = (String) uiEvent.getData("group_exit_reason_msg");
        String groupId = (String) uiEvent.getData("groupId");

        // The dialog appears only when the event's groupId matches the inherited textValue field.
        if(TextUtils.equals(groupId, textValue)) {
            showGroupChangeInfoDialog(content);
        }
    }

    public void initView() {
        titleBar = (SnapTitleBar) findViewById(R.id.title_bar);
        datePicker = (DatePicker) findViewById(R.id.datePicker);
        timePicker = (TimePicker) findViewById(R.id.timePicker);
    }

    public void initListener() {
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleBar.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 分钟
                if (minute < 10) {
                    minuteText = "0" + minute;
                } else {
                    minuteText = String.valueOf(minute);
                }
                if (hour < 10) {
                    hourText = "0" + hour;
                } else {
                    hourText = String.valueOf(hour);
                }
                // 天
                if (day < 10) {
                    dayText = "0" + day;
                } else {
                    dayText = String.valueOf(day);
                }
                // 月
                if (month + 1 < 10) {
                    monthText = "0" + (month + 1);
                } else {
                    monthText = String.valueOf(month + 1);
                }

                // The result has the shape year-MM-dd HH:mm with the year printed unpadded. For
                // example, month 2, day 7, hour 9 and minute 5 give "-03-07 09:05" after the year.
                String timeResult = String.format("%d-%s-%s %s:%s", year, monthText, dayText, hourText, minuteText);
                Intent i = new Intent();
                i.putExtra("result_from_edit", timeResult);
                // The result is set before finish so the caller receives it in onActivityResult.
                TeamMeetingTimeActivity.this.setResult(Activity.RESULT_OK, i);
                finish();
            }
        });
    }

    public void initData() {
        // 系统日历
        Calendar calendar = Calendar.getInstance();
        // The fields start at the current time, so confirming without touching the pickers returns
        // the current date and minute.
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        // init sets the picker's starting date and its change listener in one call.
        datePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {

            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                // The pickers already show the new date, so the check sees it. A past choice is
                // reset to today and now, and the stored fields take the same values.
                if (isSelectedTimeInPast(datePicker,timePicker)) {
                    Calendar calendar1 = Calendar.getInstance();

                    // Re-initialising to today passes this same listener again, so the date picker
                    // keeps reacting to later changes.
                    view.init(calendar1.get(Calendar.YEAR),calendar1.get(Calendar.MONTH),calendar1.get(Calendar.DAY_OF_MONTH),this);
                    //选择的时间不能早于当前时间，否则重新设置为当前时间
                    if(Build.VERSION.SDK_INT>=23){
                        timePicker.setHour(calendar1.get(Calendar.HOUR_OF_DAY));
                        timePicker.setMinute(calendar1.get(Calendar.MINUTE));
                    }else{
                        timePicker.setCurrentHour(calendar1.get(Calendar.HOUR_OF_DAY));
                        timePicker.setCurrentMinute(calendar1.get(Calendar.MINUTE));
                    }
                    TeamMeetingTimeActivity.this.year = calendar1.get(Calendar.YEAR);
                    TeamMeetingTimeActivity.this.month = calendar1.get(Calendar.MONTH);
                    TeamMeetingTimeActivity.this.day = calendar1.get(Calendar.DAY_OF_MONTH);
                    TeamMeetingTimeActivity.this.hour = calendar1.get(Calendar.HOUR_OF_DAY);
                    TeamMeetingTimeActivity.this.minute = calendar1.get(Calendar.MINUTE);
                } else {
                    // An accepted date changes only year, month and day; hour and minute keep
                    // their last stored values.
                    TeamMeetingTimeActivity.this.year = year;
                    TeamMeetingTimeActivity.this.month = monthOfYear;
                    TeamMeetingTimeActivity.this.day = dayOfMonth;
                }
            }
        });

        // The 24-hour view makes hourOfDay run from 0 to 23, which matches Calendar.HOUR_OF_DAY
        // and the two-digit hour in the result.
        timePicker.setIs24HourView(true);
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                // Same rule as for the date: a past time resets the picker to now, and hour and
                // minute take the same values.
                if (isSelectedTimeInPast(datePicker, timePicker)) {
                    Calendar calendar1 = Calendar.getInstance();
                    //选择的时间不能早于当前时间，否则重新设置为当前时间
                    if(Build.VERSION.SDK_INT>=23){
                        timePicker.setHour(calendar1.get(Calendar.HOUR_OF_DAY));
                        timePicker.setMinute(calendar1.get(Calendar.MINUTE));
                    }else{
                        timePicker.setCurrentHour(calendar1.get(Calendar.HOUR_OF_DAY));
                        timePicker.setCurrentMinute(calendar1.get(Calendar.MINUTE));
                    }
                    TeamMeetingTimeActivity.this.hour = calendar1.get(Calendar.HOUR_OF_DAY);
                    TeamMeetingTimeActivity.this.minute = calendar1.get(Calendar.MINUTE);
                } else {
                    TeamMeetingTimeActivity.this.hour = hourOfDay;
                    TeamMeetingTimeActivity.this.minute = minute;
                }

            }
        });

    }

    private boolean isSelectedTimeInPast(DatePicker datePicker,TimePicker timePicker){
        Calendar nowTime;
        Calendar selectedTime;

        nowTime = Calendar.getInstance();
        selectedTime = Calendar.getInstance();
        // Seconds are set to 0 while now keeps its seconds, so the current minute counts as past
        // once the clock is beyond second zero. For example, at 14:30:20 a choice of 14:30 becomes
        // 14:30:00, is before now, and triggers the reset.
        selectedTime.set(datePicker.getYear(),datePicker.getMonth(),datePicker.getDayOfMonth(),timePicker.getCurrentHour(),timePicker.getCurrentMinute(),0);
        if (selectedTime.before(nowTime)) {
            //已过去
            return true;
        }else{
            //未过去
            return false;
        }
    }
}
