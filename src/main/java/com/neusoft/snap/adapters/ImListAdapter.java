/*
 * Lists conversations, each a map entry whose value carries the latest message, and shows a title,
 * message text, formatted time, unread count and avatar. setList swaps the backing list by
 * reference without notifying, so the caller must call notifyDataSetChanged afterwards. getTitle
 * and getAvatarUrl choose text and image by conversation type. A click hands the bean to openChat,
 * which chooses the target screen and its extras by the same type, with isGroup shared by all
 * three.
 */
package com.neusoft.snap.adapters;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalteto.cflac.R;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.nmaf.im.beans.ReceivedMessageBaseBean;
import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.snap.utils.TimestampFormatUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 会话列表（公众号消息、待办、动态）：每项是一个会话的最新消息，显示名称、内容、时间和未读数；
 * 点击按会话类型进入对应的聊天页。
 */
public class ImListAdapter extends BaseAdapter {

    private static final String PACKAGE_IM = "com.neusoft.snap.activities.im.";
    private static final String CHAT_ACTIVITY = PACKAGE_IM + "ChatActivity";
    private static final String TALK_GROUP_CHAT_ACTIVITY = PACKAGE_IM + "TalkGroupChatActivity";
    private static final String MICRO_APP_CHAT_ACTIVITY = PACKAGE_IM + "MicroAppChatActivity";
    private static final String OFFICIAL_ACCOUNTS_CHAT_ACTIVITY = PACKAGE_IM + "OfficialAccountsChatActivity";
    private static final String MEETING_GROUP_CHAT_ACTIVITY = "com.neusoft.snap.meetinggroup.MeetingGroupChatActivity";

    private final Context context;
    /**
     * After setList this holds the caller's own list, not a copy. It is never null, because a null
     * argument is replaced with an empty list.
     */
    private List<Map.Entry<String, ReceivedMessageBodyBean>> list = new ArrayList<Map.Entry<String, ReceivedMessageBodyBean>>();
    private final DisplayImageOptions avatarOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.icon_default_person_small)
            .showImageForEmptyUri(R.drawable.icon_default_person_small)
            .showImageOnFail(R.drawable.icon_default_person_small)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    public ImListAdapter(Context context) {
        this.context = context;
    }

    public void setList(List<Map.Entry<String, ReceivedMessageBodyBean>> list) {
        this.list = list == null ? new ArrayList<Map.Entry<String, ReceivedMessageBodyBean>>() : list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the message bean rather than the map entry, so the entry key is not passed to
        // callers.
        return list.get(position).getValue();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_im_fragment_list, null);
            // These parts are hidden once at inflation and never shown again here, so recycled
            // rows keep them hidden.
            convertView.findViewById(R.id.iv_status_talk_content).setVisibility(View.GONE);
            convertView.findViewById(R.id.item_im_list_team_icon).setVisibility(View.GONE);
            convertView.findViewById(R.id.security_icon).setVisibility(View.GONE);
            convertView.findViewById(R.id.talk_position).setVisibility(View.GONE);
            convertView.findViewById(R.id.item_im_list_top).setVisibility(View.GONE);
        }
        final ReceivedMessageBodyBean bean = list.get(position).getValue();
        TextView nameView = ViewFinder.find(convertView, R.id.talk_name);
        TextView contentView = ViewFinder.find(convertView, R.id.talk_content);
        TextView timeView = ViewFinder.find(convertView, R.id.talk_time);
        ImageView avatarView = ViewFinder.find(convertView, R.id.talk_img);
        View unreadView = convertView.findViewById(R.id.im_unread_icon);

        nameView.setText(getTitle(bean));
        ReceivedMessageBaseBean message = bean.getMessage();
        contentView.setText(message == null ? "" : message.getMsg());
        // A time of 0 counts as absent and shows empty text instead of a formatted epoch.
        timeView.setText(bean.getTime() == 0 ? "" : TimestampFormatUtils.formatDefault(bean.getTime()));
        // The unread view may be any View. The count is written only when it is a TextView, while
        // visibility is set in either case.
        if (unreadView instanceof TextView) {
            ((TextView) unreadView).setText(String.valueOf(bean.getNewMsgCtr()));
        }
        // Hidden when the count is zero or below.
        unreadView.setVisibility(bean.getNewMsgCtr() > 0 ? View.VISIBLE : View.GONE);
        ImageLoader.getInstance().displayImage(getAvatarUrl(bean), avatarView, avatarOptions);

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openChat(bean);
            }
        });
        return convertView;
    }

    /**
     * Four type strings count as groups, and this one test drives the title, the avatar and the
     * chat routing.
     */
    private static boolean isGroup(String type) {
        return "group".equals(type) || "teamGroup".equals(type)
                || "groupMeeting".equals(type) || "groupTraining".equals(type);
    }

    private static String getTitle(ReceivedMessageBodyBean bean) {
        if (isGroup(bean.getType())) {
            return bean.getDiscussionGroupName();
        }
        // Non-group rows prefer senderName and fall back to name when senderName is null or empty.
        return TextUtils.isEmpty(bean.getSenderName()) ? bean.getName() : bean.getSenderName();
    }

    private static String getAvatarUrl(ReceivedMessageBodyBean bean) {
        String type = bean.getType();
        if (isGroup(type)) {
            return UrlBuilder.getDiscussionAvatarUrl(bean.getDiscussionGroupId());
        }
        // A "user" type, or any non-group type with no avatar id, uses the sender's small avatar.
        // Otherwise the stored avatar id is used to build the middle-size URL.
        if ("user".equals(type) || TextUtils.isEmpty(bean.getAvatar())) {
            return UrlBuilder.getUserMobileSmallAvatarUrl(bean.getSender());
        }
        return UrlBuilder.getUserAvatarMiddleUrl(bean.getAvatar());
    }

    /**
     * 按会话类型打开聊天页：单聊、群聊、会议/培训群、微应用，其余为公众号
     */
    private void openChat(ReceivedMessageBodyBean bean) {
        String type = bean.getType();
        Intent intent = new Intent();
        if ("user".equals(type)) {
            intent.setClassName(context, CHAT_ACTIVITY);
            intent.putExtra("userId", bean.getSender());
            intent.putExtra("name", bean.getSenderName());
        } else if (isGroup(type)) {
            // groupMeeting and groupTraining go to the meeting group screen, while group and
            // teamGroup go to the talk group screen. team_group_flag is true only for teamGroup.
            boolean meeting = "groupMeeting".equals(type) || "groupTraining".equals(type);
            intent.setClassName(context, meeting ? MEETING_GROUP_CHAT_ACTIVITY : TALK_GROUP_CHAT_ACTIVITY);
            intent.putExtra("team_group_flag", "teamGroup".equals(type));
            intent.putExtra("discussionGroupId", bean.getDiscussionGroupId());
            intent.putExtra("name", bean.getDiscussionGroupName());
            intent.putExtra("creatorId", bean.getCreatorId());
        } else if ("micro_app_msg".equals(type)) {
            intent.setClassName(context, MICRO_APP_CHAT_ACTIVITY);
            intent.putExtra("targetUserId", bean.getSender());
            intent.putExtra("targetUserName", bean.getSenderName());
            intent.putExtra("officail_accounts_avatar", bean.getAvatar());
            intent.putExtra("message_type", type);
        } else {
            intent.setClassName(context, OFFICIAL_ACCOUNTS_CHAT_ACTIVITY);
            intent.putExtra("targetUserId", bean.getSender());
            intent.putExtra("targetUserName", bean.getSenderName());
            intent.putExtra("officail_accounts_avatar", bean.getAvatar());
            intent.putExtra("officail_accounts_type", type);
        }
        context.startActivity(intent);
    }
}
