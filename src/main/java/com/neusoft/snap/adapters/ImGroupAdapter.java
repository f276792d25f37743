/*
 * Lists chat groups from ReceivedMessageBodyBean entries that the adapter copies into its own
 * list. Each row shows the group name, member count and avatar, plus a team icon for type "3".
 * Tapping a row clears that bean's new-message counter and stores the chat target and type in
 * ImHelper's static fields. It then opens TalkGroupChatActivity with the group id, name and
 * creator id, and for type "3" also the team flag and avatar. setDatas refills the list without
 * notifying, so callers must call notifyDataSetChanged themselves.
 */
package com.neusoft.snap.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalteto.cflac.R;
import com.neusoft.nmaf.contact.StringUtils2;
import com.neusoft.nmaf.im.ImHelper;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.snap.activities.im.TalkGroupChatActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class ImGroupAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater mInflater;
    ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Created once and never replaced. setDatas clears and refills this same list, so getDatas
     * always returns the live list the adapter draws from.
     */
    private List<ReceivedMessageBodyBean> datas = new ArrayList<ReceivedMessageBodyBean>();

    private DisplayImageOptions displayOptions;

    public ImGroupAdapter(Context context) {
        super();
        this.context = context;
        mInflater = LayoutInflater.from(context);


        // The default group icon is used while loading, for an empty URI and on failure.
        displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.icon_default_group)
                .showImageForEmptyUri(R.drawable.icon_default_group)
                .showImageOnFail(R.drawable.icon_default_group).cacheInMemory(true)
                .cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    @Override
    public int getCount() {
        return getDatas().size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ImGroupHolder holder = null;
        // Fetched before the recycling check and declared final so the click listener below can
        // capture it.
        final ReceivedMessageBodyBean bean = getDatas().get(position);
        if (convertView == null) {
            holder = new ImGroupHolder();
            convertView = mInflater.inflate(R.layout.im_group_item, parent, false);

            holder.nameView = (TextView) convertView
                    .findViewById(R.id.im_group_name);
            holder.countView = (TextView) convertView
                    .findViewById(R.id.member_count);
            holder.unreadView = (TextView) convertView
                    .findViewById(R.id.group_unread_count);
            holder.avatarView = (ImageView) convertView
                    .findViewById(R.id.im_group_img);
            holder.teamIconView = (ImageView) convertView
                    .findViewById(R.id.item_group_list_team_icon);

            convertView.setTag(holder);
        } else {
            holder = (ImGroupHolder) convertView.getTag();
        }


        // Type "3" marks a team group. The same test picks the avatar source and the extras sent
        // on click.
        int teamIcon = TextUtils.equals(bean.getType(), "3") ? View.VISIBLE : View.GONE;
        holder.teamIconView.setVisibility(teamIcon);

        holder.nameView.setText(bean.getName());
        // The count_person resource is a format string, and the bean's member count is filled into
        // it.
        String countPerson = context.getString(R.string.count_person, bean.getCount());
        holder.countView.setText(countPerson);
        // The unread count is always hidden with INVISIBLE, so it keeps its space in the row.
        holder.unreadView.setVisibility(View.INVISIBLE);

        String avatar;
        // A team group that has an avatar value loads it as a user avatar URL. All other cases use
        // the discussion avatar for the group id.
        if (StringUtils2.equals(bean.getType(), "3") && StringUtils2.isNotEmpty(bean.getAvatar())) {
            avatar = UrlBuilder.getUserMobileSmallAvatarUrl(bean.getAvatar());
        } else {
            avatar = UrlBuilder.getDiscussionAvatarUrl(bean.getId());
        }

        imageLoader.displayImage(avatar, holder.avatarView, displayOptions);

        // A new listener is set on every bind, replacing the old one so that a recycled row opens
        // its current group.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String chatType = "group";
                // The counter is reset on the bean itself, and notifyDataSetChanged after starting
                // the activity rebinds the rows from the updated beans.
                bean.setNewMsgCtr(0);
                Intent intent = new Intent();
                intent.setClass(context, TalkGroupChatActivity.class);

                if (TextUtils.equals(bean.getType(), "3")) {

                    intent.putExtra("team_group_flag", true);
                    intent.putExtra("team_group_avatar", bean.getAvatar());
                    chatType = "teamGroup";
                }

                intent.putExtra("discussionGroupId", bean.getId());
                intent.putExtra("name", bean.getName());
                intent.putExtra("creatorId", bean.getCreatorId());
                // ImHelper's static fields are set before the activity starts. chatType stays
                // "group" unless the bean is type "3", which makes it "teamGroup".
                ImHelper.chatTarget = bean.getId();
                ImHelper.chatType = chatType;
                context.startActivity(intent);
                notifyDataSetChanged();

            }
        });

        return convertView;
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private final class ImGroupHolder {
        TextView nameView;// 群名称textview
        TextView countView;// 人数字textview
        TextView unreadView;// 未读数textview
        ImageView avatarView;// 头像imageview
        ImageView teamIconView;
    }


    public List<ReceivedMessageBodyBean> getDatas() {
        return datas;
    }


    /**
     * A null argument just empties the list. Element references are copied, so later changes to
     * the caller's list do not reach the adapter.
     */
    public void setDatas(List<ReceivedMessageBodyBean> datas) {
        this.datas.clear();
        if (datas != null) {
            this.datas.addAll(datas);
        }
    }

}
