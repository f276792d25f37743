/*
 * ListView adapter for team members' avatars and names, where a member with an empty user id
 * stands for an add-member button. setMembers swaps the list and refreshes. getView reuses rows
 * through a tag-stored holder and switches each row between the button look and the member look.
 */
package com.neusoft.snap.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalteto.cflac.R;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.snap.reponse.team.inner.TeamInfoMember;
import com.neusoft.snap.views.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class TeamMemberAdapter extends BaseAdapter {

    private LayoutInflater mInflater;

    private ImageLoader imageLoader = ImageLoader.getInstance();

    private List<TeamInfoMember> members;

    public TeamMemberAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public void setMembers(List<TeamInfoMember> list) {
        members = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the adapter can be attached before setMembers runs.
        return members == null ? 0 : members.size();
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
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_team_info_member_layout, parent, false);
            holder.avatarView = (CircleImageView) convertView.findViewById(R.id.item_team_mem_info_img);
            holder.nameView = (TextView) convertView.findViewById(R.id.item_team_mem_info_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        TeamInfoMember member = members.get(position);
        // A null or empty userId marks the add button; TextUtils.isEmpty treats both alike.
        if (TextUtils.isEmpty(member.userId)) {
            // 添加新成员按钮
            holder.nameView.setVisibility(View.GONE);
            // Rows are recycled, so a pending avatar load from the row's previous member is
            // cancelled and its image cleared; otherwise it could land over the add icon.
            imageLoader.cancelDisplayTask(holder.avatarView);
            holder.avatarView.setImageDrawable(null);
            holder.avatarView.setBackgroundResource(R.drawable.icon_add);
        } else {
            String avatarUrl = UrlBuilder.getUserMobileSmallAvatarUrl(member.userId);
            holder.nameView.setVisibility(View.VISIBLE);
            holder.nameView.setText(member.name);
            // Resource 0 removes the add icon that a recycled button row may have left as
            // background, before the member's avatar loads.
            holder.avatarView.setBackgroundResource(0);
            imageLoader.displayImage(avatarUrl, holder.avatarView);
        }

        return convertView;
    }

    static class ViewHolder {
        CircleImageView avatarView;
        TextView nameView;
    }
}
