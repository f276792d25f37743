/*
 * Lists meetings with the meeting time, theme, organizer name, creation time and an end-state
 * icon, and opens the detail screen on click. setData replaces the rows, while addData appends to
 * them to load further pages; both refresh the list. Each row formats both times with the
 * "yyyy-MM-dd HH:mm" pattern.
 */
package com.neusoft.snap.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalteto.cflac.R;
import com.neusoft.snap.utils.TimestampFormatUtils;
import com.neusoft.snap.vo.MeetingVO;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 会议列表：会议时间、主题、发起人、发布时间，已结束（meetingSwitch为"2"）的显示状态图标；点击进入会议详情
 */
public class MeetingAdapter extends BaseAdapter {

    /** 会议详情页 */
    private static final String DETAIL_ACTIVITY = "com.neusoft.snap.meetinggroup.meetingdetail.MeetingGroupMeetingDetailActivity";

    private final Context context;
    /**
     * An owned list of rows. setData and addData copy elements into it and never keep the caller's
     * list.
     */
    private final List<MeetingVO> meetings = new ArrayList<MeetingVO>();

    public MeetingAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<MeetingVO> data) {
        meetings.clear();
        if (data != null) {
            meetings.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void addData(List<MeetingVO> data) {
        if (data != null) {
            meetings.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return meetings.size();
    }

    @Override
    public Object getItem(int position) {
        return meetings.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.adapter_meeting_record_layout, null);
        }
        final MeetingVO meeting = meetings.get(position);
        TextView title = ViewFinder.find(convertView, R.id.item_meet_list_title);
        ImageView state = ViewFinder.find(convertView, R.id.item_meet_list_state);
        TextView person = ViewFinder.find(convertView, R.id.item_meet_list_person);
        TextView theme = ViewFinder.find(convertView, R.id.item_meet_list_start_date);
        TextView publishDate = ViewFinder.find(convertView, R.id.item_meet_list_publish_date);

        // The view named title holds the meeting time, and a new formatter is created on each
        // bind.
        title.setText(TimestampFormatUtils.formatWith(meeting.getTime(), new SimpleDateFormat("yyyy-MM-dd HH:mm")));
        // The state icon shows only when meetingSwitch equals "2"; a null value hides it.
        state.setVisibility("2".equals(meeting.getMeetingSwitch()) ? View.VISIBLE : View.GONE);
        // The theme text goes into the view whose id refers to the start date.
        theme.setText(meeting.getTheme());
        publishDate.setText(TimestampFormatUtils.formatWith(meeting.getCreateTime(), new SimpleDateFormat("yyyy-MM-dd HH:mm")));
        person.setText(meeting.getUserName());

        // Passes the team and discussion ids captured from this row's meeting, so a recycled view
        // opens the right detail.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClassName(context, DETAIL_ACTIVITY);
                intent.putExtra("TEAM_TEAM_ID", meeting.getTeamId());
                intent.putExtra("TEAM_DISCUSS_ID", meeting.getDiscussionId());
                context.startActivity(intent);
            }
        });
        return convertView;
    }
}
