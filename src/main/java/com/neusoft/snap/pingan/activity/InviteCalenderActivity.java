/*
 * Shows a month calendar and, below it, the meeting invitations for the selected day. onCreate
 * wires the prev and next buttons and the month-change callbacks to the month header, sends each
 * date selection to loadInvites, and loads the date selected at start. loadInvites posts the date,
 * stops the calendar from taking clicks until a response arrives, and rebuilds the shared data
 * list, which the CalendarAdapter reads as one map per invitation. An empty list shows the empty
 * text view instead.
 */
package com.neusoft.snap.pingan.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalteto.cflac.R;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.pingan.adapter.CalendarAdapter;
import com.neusoft.snap.pingan.utils.CommonUtils;
import com.neusoft.snap.pingan.views.CalendarView;
import com.neusoft.snap.utils.HttpRequestUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邀约日历：选中一天，列出当天的会议邀约
 */
public class InviteCalenderActivity extends NmafFragmentActivity {

    private String requestUrl = CommonUtils.imKey + "mobile/invite/calendar";
    private CalendarView calendarView;
    private TextView monthText;
    private TextView emptyText;
    /**
     * Shared with the adapter by reference, so it is filled in place and followed by
     * notifyDataSetChanged instead of being replaced.
     */
    private List<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
    private CalendarAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pingan_activity_invite_calender);

        ((TextView) findViewById(R.id.pingan_head_tittle)).setText("邀约日历");
        findViewById(R.id.pingan_head_left_lin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        monthText = (TextView) findViewById(R.id.pingan_activity_invite_calender_month);
        calendarView = (CalendarView) findViewById(R.id.pingan_activity_invite_calender_view);
        ListView listView = (ListView) findViewById(R.id.pingan_activity_invite_calender_lv);
        emptyText = (TextView) findViewById(R.id.pingan_activity_invite_calender_empty);
        listView.setEmptyView(emptyText);
        adapter = new CalendarAdapter(this, data);
        listView.setAdapter(adapter);

        // The header is set from the calendar's current month before any listener exists, so it is
        // right before the first navigation.
        showMonth(calendarView.getYearAndmonth());
        calendarView.setChangeMonthListener(new CalendarView.OnMonthChangeListener() {
            @Override
            public void onNextMonth(String date) {
                monthText.setText(date);
            }

            @Override
            public void onPrevMonth(String date) {
                monthText.setText(date);
            }
        });
        calendarView.setOnItemClickListener(new CalendarView.OnDateSelectListener() {
            @Override
            public void onDateSelected(Date selectedStartDate, Date selectedEndDate, Date pressedDate, String yearAndMonth) {
                // Only the start date is passed on, so each selection loads one day's invitations.
                loadInvites(selectedStartDate);
            }
        });
        findViewById(R.id.pingan_activity_invite_calender_prev).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The buttons change the month through the calendar and pass the year-month it
                // returns to showMonth for formatting.
                showMonth(calendarView.prevMonth());
            }
        });
        findViewById(R.id.pingan_activity_invite_calender_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMonth(calendarView.nextMonth());
            }
        });

        loadInvites(calendarView.getSelectedStartDate());
    }

    /**
     * "2024-03" 显示为 "2024年03月"
     */
    private void showMonth(String yearAndMonth) {
        // Expects at least one dash; a value without one leaves ym with a single element, and
        // ym[1] then throws ArrayIndexOutOfBoundsException.
        String[] ym = yearAndMonth.split("-");
        monthText.setText(ym[0] + "年" + ym[1] + "月");
    }

    private void loadInvites(Date date) {
        RequestParams params = new RequestParams();
        // The date goes out as zero-padded year-month-day, so single-digit months and days get a
        // leading zero.
        params.put("date", new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date));
        // 加载期间日历不响应点击
        calendarView.setIsLoadingData(true);
        HttpRequestUtils.sendAbsoluteRequest(requestUrl, params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);
                // Both callbacks clear the loading flag, so the calendar takes clicks again
                // whatever the outcome.
                calendarView.setIsLoadingData(false);
                // The list is cleared before parsing, so an error code, or a JSONException before
                // the first item, leaves it empty and the empty view shows; an exception partway
                // through keeps the items parsed so far.
                data.clear();
                try {
                    // getString and getJSONArray throw JSONException when code or data is missing,
                    // and the catch absorbs it; the item fields use optString, so a missing field
                    // becomes an empty string.
                    if (CommonUtils.isZeroValue(response.getString("code"))) {
                        JSONArray array = response.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            HashMap<String, String> item = new HashMap<String, String>();
                            item.put("invitorId", object.optString("invitorId"));
                            item.put("invitor", object.optString("invitor"));
                            item.put("theme", object.optString("theme"));
                            item.put("startToEnd", object.optString("startToEnd"));
                            item.put("inviteType", object.optString("inviteType"));
                            item.put("valid", object.optString("valid"));
                            item.put("expire", object.optString("expire"));
                            data.add(item);
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), response.optString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after the try on every success path, so the list always shows the cleared
                // or refilled data.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                // On a network failure data is not cleared, so the previous day's list stays on
                // screen.
                calendarView.setIsLoadingData(false);
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.network_error),
                        Toast.LENGTH_SHORT).show();
            }
        });
    }
}
