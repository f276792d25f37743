/*
 * Renders each meeting record as a list row with its formatted meeting time, a state icon, the
 * user name, the theme and the formatted creation time. Tapping a row opens
 * MeetingGroupMeetingDetailActivity for that record's team and discussion. setRecords replaces the
 * rows in place, and release empties and drops them.
 */
package com.neusoft.snap.meetinggroup.meetingrecords;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalteto.cflac.R;
import com.neusoft.snap.adapters.ViewFinder;
import com.neusoft.snap.meetinggroup.meetingdetail.MeetingGroupMeetingDetailActivity;
import com.neusoft.snap.utils.ResourceStringUtils;
import com.neusoft.snap.utils.TimestampFormatUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class MeetingRecordsAdapter extends BaseAdapter {

    private Context mContext;
    List<MeetingRecordInfo> records;

    private String creatorId;

    public MeetingRecordsAdapter(Context context, String creatorId) {
        this.mContext = context;
        this.creatorId = creatorId;
        records = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Recycled rows are rebound in full below, including the state icon's visibility in both
        // branches.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.adapter_meeting_record_layout, null);
        }
        final MeetingRecordInfo meetingRecord = records.get(position);

        TextView title = ViewFinder.find(convertView, R.id.item_meet_list_title);

        ImageView state = ViewFinder.find(convertView, R.id.item_meet_list_state);

        TextView person = ViewFinder.find(convertView, R.id.item_meet_list_person);

        TextView startDate = ViewFinder.find(convertView, R.id.item_meet_list_start_date);

        TextView publishDate = ViewFinder.find(convertView, R.id.item_meet_list_publish_date);

        title.setText(TimestampFormatUtils.formatWith(meetingRecord.getTime(), new SimpleDateFormat("yyyy-MM-dd HH:mm")));

        // Only a meetingSwitch value of exactly "2" shows the state icon, and any other value
        // hides it. Setting both cases matters because rows are recycled.
        if (meetingRecord.getMeetingSwitch().equals("2")) {
            state.setVisibility(View.VISIBLE);
        }else{
            state.setVisibility(View.GONE);
        }



        startDate.setText(meetingRecord.getTheme());

        // The creation-time pattern is read from the team_group_meeting_data string resource,
        // while the meeting time above uses the fixed pattern "yyyy-MM-dd HH:mm".
        publishDate.setText(TimestampFormatUtils.formatWith(meetingRecord.getCreateTime(), new SimpleDateFormat(ResourceStringUtils.getString(R.string.team_group_meeting_data))).toString());

        person.setText(meetingRecord.getUserName());



        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The captured record, not the position, supplies the ids, so the click uses the
                // data the row was bound with.
                Intent meetingIntent = new Intent();
                meetingIntent.putExtra("TEAM_TEAM_ID", meetingRecord.getTeamId());
                meetingIntent.putExtra("TEAM_DISCUSS_ID", meetingRecord.getDiscussionId());
                meetingIntent.setClass(mContext, MeetingGroupMeetingDetailActivity.class);
                mContext.startActivity(meetingIntent);
            }
        });
        return convertView;
    }

    public void setRecords(List<MeetingRecordInfo> records) {
        // Once release has run, records is null and updates are ignored.
        if (this.records != null) {
            this.records.clear();
            this.records.addAll(records);
            notifyDataSetChanged();
        }
    }

    public void release() {
        if (records != null) {
            records.clear();
            records = null;
            mContext = null;
        }
    }
}
