/*
 * ListView adapter that lists team discussion comments with avatar, commenter name, time and text.
 * setComments replaces the list and refreshes, and until it is called getCount reports zero rows.
 * getView inflates item_team_detail_layout once per recycled view and caches its views in a
 * tag-stored holder via bindViews. bindComment then fills them from the comment at that position
 * and loads the avatar asynchronously through the shared ImageLoader.
 */
package com.neusoft.snap.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalteto.cflac.R;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.snap.reponse.team.inner.TeamDiscussComment;
import com.neusoft.snap.utils.DateUtils;
import com.neusoft.snap.views.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class TeamDiscussAdapter extends BaseAdapter {

    private LayoutInflater mInflater;

    /**
     * Process-wide ImageLoader singleton, which must be configured before the first getView.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();

    private List<TeamDiscussComment> comments;

    public TeamDiscussAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public void setComments(List<TeamDiscussComment> list) {
        comments = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view can be attached before data arrives.
        return comments == null ? 0 : comments.size();
    }

    @Override
    public Object getItem(int i) {
        return comments.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View convertView = view;
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Passing the parent with attachToRoot false keeps the layout's root parameters
            // without adding the view to the parent here.
            convertView = mInflater.inflate(R.layout.item_team_detail_layout, viewGroup, false);
            bindViews(convertView, holder);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        TeamDiscussComment comment = comments.get(i);
        bindComment(holder, comment);

        return convertView;
    }

    private void bindComment(ViewHolder holder, TeamDiscussComment comment) {
        String avatarUrl = UrlBuilder.getUserMobileSmallAvatarUrl(comment.commenter);
        imageLoader.displayImage(avatarUrl, holder.avatarView);
        holder.nameView.setText(comment.commenterName);
        // comment.time goes to DateUtils.formatMillis with a month-day, 24-hour pattern, so no
        // year is shown.
        holder.dateView.setText(DateUtils.formatMillis(comment.time, "MM-dd HH:mm"));
        holder.contentView.setText(comment.content);
    }

    private void bindViews(View view, ViewHolder holder) {
        holder.avatarView = (CircleImageView) view.findViewById(R.id.item_team_detail_img);
        holder.nameView = (TextView) view.findViewById(R.id.item_team_detail_name);
        holder.dateView = (TextView) view.findViewById(R.id.item_team_detail_date);
        holder.contentView = (TextView) view.findViewById(R.id.item_team_detail_content);
    }

    static class ViewHolder {
        CircleImageView avatarView;
        TextView nameView;
        TextView dateView;
        TextView contentView;
    }
}
