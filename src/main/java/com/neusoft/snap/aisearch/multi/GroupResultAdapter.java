/*
 * Lists group results, one row per AIGroupVO, showing the group avatar and name. Each bind builds
 * the avatar URL from the group id and loads it through the shared ImageLoader, with a fixed group
 * icon for the loading, empty-URI and failure states. The row view's tag holds the group, and the
 * adapter's single onClick reads it to open that group's chat through MessageUtils. setData
 * supplies the list; before that the adapter reports zero rows.
 */
package com.neusoft.snap.aisearch.multi;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalteto.cflac.R;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.snap.utils.MessageUtils;
import com.neusoft.snap.views.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

/**
 * 群名称处理Adapter
 */
public class GroupResultAdapter extends RecyclerView.Adapter<GroupResultAdapter.GroupViewHolder>  implements
        View.OnClickListener {
    private Context context;
    private List<AIGroupVO> groups;
    private LayoutInflater mInflater;
    /**
     * The ImageLoader singleton is shared with the other result lists, so cached avatars are
     * reused across them.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions groupImageOptions;
    public GroupResultAdapter(Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(context);

        // Memory and disk caching let a group avatar shown once be reused on later binds. RGB_565
        // with power-of-two subsampling keeps each bitmap small.
        groupImageOptions = new DisplayImageOptions
                .Builder()
                .showImageOnLoading(R.drawable.chat_ai_multiple_group_icon)
                .showImageForEmptyUri(R.drawable.chat_ai_multiple_group_icon)
                .showImageOnFail(R.drawable.chat_ai_multiple_group_icon)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }
    /**
     * Stores the given list reference and redraws all rows.
     */
    public void setData(List<AIGroupVO> datas) {
        this.groups = datas;
        notifyDataSetChanged();
    }

    @Override
    public GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createGroupHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(GroupViewHolder holder, int position) {

        bindGroupHolder(holder,position);
    }


    public GroupViewHolder createGroupHolder(ViewGroup parent, int viewType){
        View root = mInflater.inflate(R.layout.item_ai_multi_result_layout, parent, false);
        // All rows share this adapter as their click listener.
        root.setOnClickListener(this);
        return new GroupViewHolder(root);
    }
    public void bindGroupHolder(GroupViewHolder holder, int position){
        AIGroupVO group= groups.get(position);
        // The tag is reset on each bind so a recycled row opens the group it now shows.
        holder.rootView.setTag(group);

        // The avatar URL depends only on the group id; the placeholder covers the time while it
        // loads and any failure.
        String avatar = UrlBuilder.getDiscussionAvatarUrl(group.getGroupId());

        imageLoader.displayImage(avatar,
                holder.avatarView,
                groupImageOptions);

        holder.nameView.setText(group.getGroupName());
    }
    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return groups == null ? 0 : groups.size();
    }


    @Override
    public void onClick(View v) {
        // A view without a tag is ignored.
        AIGroupVO group = (AIGroupVO)v.getTag();
        if (group != null){

            // Passes the membership flag and creator id so the chat screen opens as type "group"
            // for this group.
            MessageUtils.openChatActivity(context,group.isBelongFlag(),group.getGroupId(),
                    "group", group.getGroupName(),group.getCreatorId(),
                    UrlBuilder
                            .getUserMobileSmallAvatarUrl(group.getGroupId()));
        }
    }

    /**
     * Caches the root, avatar and name views so binding avoids repeated lookups.
     */
    static class GroupViewHolder extends RecyclerView.ViewHolder {

        View rootView;
        CircleImageView avatarView;
        TextView nameView;
        public GroupViewHolder(View itemView) {
            super(itemView);

            rootView = itemView.findViewById(R.id.item_ai_root);
            avatarView = (CircleImageView) itemView.findViewById(R.id.item_ai_avatar);
            nameView = (TextView) itemView.findViewById(R.id.item_ai_name);
        }
    }
}
