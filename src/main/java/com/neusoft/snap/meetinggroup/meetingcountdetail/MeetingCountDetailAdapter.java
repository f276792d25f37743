/*
 * Backs the ListView with one row per MeetingCountDetailItemInfo. Each row shows a year caption,
 * filled in only for type "meeting", and the item's sum. The adapter owns its list: setItems
 * replaces the contents and refreshes the rows, and release clears the list and drops it along
 * with the context. After release, setItems does nothing.
 */
package com.neusoft.snap.meetinggroup.meetingcountdetail;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalteto.cflac.R;
import com.neusoft.snap.adapters.ViewFinder;
import com.neusoft.snap.utils.ResourceStringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 会议次数明细 适配器
 */
public class MeetingCountDetailAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * 数据
     */
    private List<MeetingCountDetailItemInfo> items;
    /**
     * 类型
     */
    private String mType;

    public MeetingCountDetailAdapter(Context context, String type) {
        mContext = context;
        // The list is created once. setItems copies into it rather than keeping the caller's list,
        // so later changes to that list do not reach the adapter.
        items = new ArrayList<MeetingCountDetailItemInfo>();
        mType = type;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids are not stable when the data is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // New rows are inflated only when there is no recycled view to reuse.
            convertView = View.inflate(mContext, R.layout.adapter_meeting_count_detail_layout, null);
        }
        TextView tip = (TextView) ViewFinder.find(convertView, R.id.meeting_count_detail_tip);
        String year = items.get(position).getYear();
        // For "meeting", the year fills the meeting_count_detail_tip1 format, so year Y gives that
        // template with Y substituted. Any other type shows an empty caption.
        tip.setText(TextUtils.equals("meeting", mType) ? String.format(ResourceStringUtils.getString(R.string.meeting_count_detail_tip1), year) : "");
        TextView count = (TextView) ViewFinder.find(convertView, R.id.meeting_count_detail_count);
        count.setText(items.get(position).getSum());
        return convertView;
    }

    public void setItems(List<MeetingCountDetailItemInfo> newItems) {
        // items is null only after release, which turns later updates into no-ops.
        if (items != null) {
            items.clear();
            items.addAll(newItems);
            // The list is told to redraw after the full replacement.
            this.notifyDataSetChanged();
        }
    }

    /**
     * 释放资源
     */
    public void release() {
        if (items != null) {
            items.clear();
            // Nulling the list and the context lets this adapter hold nothing once the presenter
            // releases it.
            items = null;
        }
        mContext = null;
    }
}
