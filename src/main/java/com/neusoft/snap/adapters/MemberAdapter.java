/*
 * Fills a grid with the meeting members who have read, each cell showing a middle-size avatar and
 * the member's name. setData copies the given members into an owned list and refreshes, and a null
 * list empties the grid. No click handling is attached to the cells.
 */
package com.neusoft.snap.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalteto.cflac.R;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.snap.reponse.team.inner.TeamMeetingReadMember;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 会议已读成员宫格：头像 + 姓名
 */
public class MemberAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Filled by copying in setData, so later changes to the caller's list do not affect the grid.
     */
    private final List<TeamMeetingReadMember> members = new ArrayList<TeamMeetingReadMember>();
    private final DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.icon_default_person_small)
            .showImageForEmptyUri(R.drawable.icon_default_person_small)
            .showImageOnFail(R.drawable.icon_default_person_small)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    public MemberAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<TeamMeetingReadMember> data) {
        members.clear();
        if (data != null) {
            members.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return members.size();
    }

    @Override
    public Object getItem(int position) {
        return members.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.snap_widget_gridview_item_icon_text, null);
            // The delete button and creator mark are hidden once at inflation. Because nothing
            // here shows them again, recycled cells stay hidden.
            convertView.findViewById(R.id.meeting_member_delete_btn).setVisibility(View.GONE);
            convertView.findViewById(R.id.meeting_creator).setVisibility(View.GONE);
        }
        TeamMeetingReadMember member = members.get(position);
        ImageView icon = ViewFinder.find(convertView, R.id.img_icon);
        TextView name = ViewFinder.find(convertView, R.id.tv_title);
        name.setText(member.name);
        // The loader shows the default person drawable while loading, for an empty URL and on
        // failure, as set in options.
        ImageLoader.getInstance().displayImage(UrlBuilder.getUserMobileMiddleAvatarUrl(member.userId), icon, options);
        return convertView;
    }
}
