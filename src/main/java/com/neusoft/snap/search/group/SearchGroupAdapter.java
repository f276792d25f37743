/*
 * Renders matched groups as list rows with an avatar, a type icon and the keyword highlighted in
 * the group name or in the matched member names. When select mode is on and single mode is off,
 * each row shows a checkbox whose state lives in selectedMap, keyed by group id; taps flip it and
 * report the change through OnItemSelectListener. In single mode a tap is reported as not
 * selected. When select mode is off, a tap opens the group chat if the user belongs to the group,
 * or the apply-to-join screen. The activity drives it by calling setData for new results, then
 * setSelectedUsers, and by calling deselectUser and clearData.
 */
package com.neusoft.snap.search.group;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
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
import com.neusoft.snap.activities.im.ApplyGroupActivity;
import com.neusoft.snap.activities.im.TalkGroupChatActivity;
import com.neusoft.snap.meetinggroup.MeetingGroupChatActivity;
import com.neusoft.snap.utils.ResourceStringUtils;
import com.neusoft.snap.vo.SelectBaseVO;
import com.neusoft.snap.vo.TalkGroupVO;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述：搜索群消息的结果
 *
 */
public class SearchGroupAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Context context;
    private boolean singleMode = true;
    private boolean multiSelect = false;
    /**
     * Empty until setData. An empty keyword matches at index 0 with a span of length zero, so no
     * text is coloured.
     */
    String keyword = "";
    /**
     * A missing key counts as unselected. setData sets every shown group to false through
     * resetSelection; setSelectedUsers, deselectUser, syncSelection and row taps then change
     * entries.
     */
    private HashMap<String, Boolean> selectedMap = new HashMap<String, Boolean>();
    // 当前已经被选择的项的列表
    private ArrayList<SelectBaseVO> selectedUsers = new ArrayList<SelectBaseVO>();
    // 群消息列表
    private List<TalkGroupVO> groups = new ArrayList<TalkGroupVO>();
    private OnItemSelectListener itemListener;

    private DisplayImageOptions displayOptions;

    /**
     * The ImageLoader shared instance, used for every row's avatar.
     */
    ImageLoader imageLoader = ImageLoader.getInstance();

    public SearchGroupAdapter(Context context, boolean multiSelect) {
        this.context = context;
        this.multiSelect = multiSelect;
        mInflater = LayoutInflater.from(context);

        // One placeholder covers loading, an empty URI and failure. Caching in memory and on disk,
        // power-of-two sampling and RGB_565 keep repeated scrolling cheap in memory and network.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.icon_default_group)
                .showImageForEmptyUri(R.drawable.icon_default_group)
                .showImageOnFail(R.drawable.icon_default_group)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(
                        ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    public void setSingleMode(boolean singleMode) {
        this.singleMode = singleMode;
        // Redraws because the mode decides whether the checkbox is shown.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // getDatas returns the same list as groups, so count and getItem agree.
        return getDatas().size();
    }

    @Override
    public Object getItem(int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable across setData.
        return position;
    }

    /**
     * Rows are recycled through the ViewHolder tag. For that reason every visibility and text
     * below is set on each call, since a reused row still carries the previous group's state.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        TalkGroupVO group = getDatas().get(position);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.im_group_item, parent, false);
            holder.nameView = (TextView) convertView.findViewById(R.id.im_group_name);
            holder.searchNameView = (TextView) convertView.findViewById(R.id.im_search_group_name);
            holder.memberCountView = (TextView) convertView.findViewById(R.id.member_count);
            holder.matchMemberView = (TextView) convertView.findViewById(R.id.match_member_tv);
            holder.unreadView = (TextView) convertView.findViewById(R.id.group_unread_count);
            holder.avatarView = (ImageView) convertView.findViewById(R.id.im_group_img);
            holder.teamIconView = (ImageView) convertView.findViewById(R.id.item_group_list_team_icon);
            holder.searchTeamIconView = (ImageView) convertView.findViewById(R.id.item_search_group_list_team_icon);
            holder.selectView = (ImageView) convertView.findViewById(R.id.iv_select);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        //隐藏未读消息
        holder.unreadView.setVisibility(View.GONE);
        // 隐藏群成员数量
        holder.memberCountView.setVisibility(View.GONE);

        holder.nameView.setText(group.getName());
        holder.searchNameView.setText(group.getName());
        String avatarUrl;
        // Groups of type "3", "groupMeeting" or "groupTraining" use their own avatar when one is
        // set. Every other case falls back to the discussion avatar URL built from the group id.
        if (TextUtils.equals(group.getType(), "3")
                || TextUtils.equals(group.getType(), "groupMeeting")
                || TextUtils.equals(group.getType(), "groupTraining")) {
            // 有avatar的用原来的头像
            if (StringUtils2.isNotEmpty(group.getAvatar())) {
                avatarUrl = UrlBuilder.getUserMobileSmallAvatarUrl(group.getAvatar());
            } else {
                avatarUrl = UrlBuilder.getDiscussionAvatarUrl(group.getId());
            }
        } else {
            avatarUrl = UrlBuilder.getDiscussionAvatarUrl(group.getId());
        }
        imageLoader.displayImage(avatarUrl, holder.avatarView, displayOptions);

        // The checkbox shows only when select mode is on and single mode is off. It is green when
        // selectedMap holds true for the group id.
        if (multiSelect) {
            if (singleMode) {
                holder.selectView.setVisibility(View.GONE);
            } else {
                holder.selectView.setVisibility(View.VISIBLE);
                String groupId = group.getId();
                if (selectedMap.containsKey(groupId) && selectedMap.get(groupId)) {
                    holder.selectView.setBackgroundResource(R.drawable.addmem_green);
                } else {
                    holder.selectView.setBackgroundResource(R.drawable.addmem_dark);
                }
            }
        } else {
            holder.selectView.setVisibility(View.GONE);
        }
        String groupName = group.getName();
        // Matched member names are joined with no separator. When none matched, the compact layout
        // with searchNameView and searchTeamIconView is used. Otherwise nameView, teamIconView and
        // the "contains" line are shown.
        String members = StringUtils2.join(group.getSearchMatchMems(), "", "");
        String type = group.getType();
        if (TextUtils.isEmpty(members)) {
            holder.teamIconView.setVisibility(View.GONE);
            holder.searchTeamIconView.setVisibility(View.VISIBLE);
            holder.nameView.setVisibility(View.GONE);
            holder.searchNameView.setVisibility(View.VISIBLE);
            holder.matchMemberView.setVisibility(View.GONE);
            if (TextUtils.equals(type, "3")) {
                // 显示团队消息的icon
                holder.searchTeamIconView.setBackgroundResource(R.drawable.team_icon_im_list_item);
                holder.searchTeamIconView.setVisibility(View.VISIBLE);
            } else if (TextUtils.equals(type, "groupMeeting")) {
                holder.searchTeamIconView.setBackgroundResource(R.drawable.meeting_group_icon);
                holder.searchTeamIconView.setVisibility(View.VISIBLE);
            } else if (TextUtils.equals(type, "groupTraining")) {
                holder.searchTeamIconView.setBackgroundResource(R.drawable.train_icon_im_list_item);
                holder.searchTeamIconView.setVisibility(View.VISIBLE);
            } else {
                holder.searchTeamIconView.setVisibility(View.GONE);
            }
        } else {
            holder.searchTeamIconView.setVisibility(View.GONE);
            holder.nameView.setVisibility(View.VISIBLE);
            holder.searchNameView.setVisibility(View.GONE);
            holder.matchMemberView.setVisibility(View.VISIBLE);
            if (TextUtils.equals(type, "3")) {
                // 显示团队消息的icon
                holder.teamIconView.setBackgroundResource(R.drawable.team_icon_im_list_item);
                holder.teamIconView.setVisibility(View.VISIBLE);
            } else if (TextUtils.equals(type, "groupMeeting")) {
                // 显示会议消息的icon
                holder.teamIconView.setBackgroundResource(R.drawable.meeting_group_icon);
                holder.teamIconView.setVisibility(View.VISIBLE);
            } else if (TextUtils.equals(type, "groupTraining")) {
                holder.teamIconView.setBackgroundResource(R.drawable.train_icon_im_list_item);
                holder.teamIconView.setVisibility(View.VISIBLE);
            } else {
                holder.teamIconView.setVisibility(View.GONE);
            }
        }

        // Prefix put before the member names on the match line; the member highlight is shifted by
        // its length.
        String containStr = ResourceStringUtils.getString(R.string.search_group_contain);
        try {
            //设置群名称中含有关键字的搜索内容的颜色
            int index = groupName.toLowerCase().indexOf(keyword.toLowerCase());
            if (index > -1) {// -1表示不包含搜索值
                SpannableStringBuilder style = new SpannableStringBuilder(groupName);
                style.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.common_text_color_green)),
                        index, index + keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.nameView.setText(style);
                holder.searchNameView.setText(style);
            } else {
                holder.nameView.setText(groupName);
                holder.searchNameView.setText(groupName);
            }

            if (!TextUtils.isEmpty(members)) {
                // The match is found in the member string alone, so the span is moved by the
                // prefix length. With a prefix of length p and a match at 2, the span runs from
                // p+2 to p+2 plus the keyword length.
                int mindex = members.toLowerCase().indexOf(keyword.toLowerCase());
                if (mindex > -1) {
                    SpannableStringBuilder style = new SpannableStringBuilder(containStr + members);
                    style.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.common_text_color_green)),
                            mindex + containStr.length(), mindex + containStr.length() + keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.matchMemberView.setText(style);
                } else {
                    holder.matchMemberView.setText(containStr + members);
                }
            }
        } catch (Exception e) {
            holder.nameView.setText(groupName);
            holder.matchMemberView.setText(containStr + members);
            e.printStackTrace();
        }

        if (multiSelect) {
            // The shared itemClickListener reads the group and checkbox from these tags, so both
            // must be set on every bind of a recycled row.
            convertView.setTag(R.id.tag_msg, group);
            convertView.setTag(R.id.iv_select, holder.selectView);
            convertView.setOnClickListener(itemClickListener);
        } else {
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Picks the chat screen from the group type. Types "3" and "1" open
                    // TalkGroupChatActivity, with team_group_flag true and false. Meeting and
                    // training groups open MeetingGroupChatActivity.
                    if (group.isGroupBelongFlag()) {//如果是本人在群里 则进如群的聊天界面
                        String groupType = "group";
                        Intent intent = new Intent();
                        if (TextUtils.equals(group.getType(), "3")) {
                            //团队群的单独处理
                            intent.setClass(context, TalkGroupChatActivity.class);
                            intent.putExtra("team_group_flag", true);
                            intent.putExtra("team_group_avatar", group.getAvatar());
                            groupType = "teamGroup";
                        } else if (TextUtils.equals(group.getType(), "groupMeeting")) {
                            intent.setClass(context, MeetingGroupChatActivity.class);
                            intent.putExtra("team_group_avatar", group.getAvatar());
                            groupType = "groupMeeting";
                        } else if (TextUtils.equals(group.getType(), "groupTraining")) {
                            intent.setClass(context, MeetingGroupChatActivity.class);
                            intent.putExtra("team_group_avatar", group.getAvatar());
                            groupType = "groupTraining";
                        } else if (TextUtils.equals(group.getType(), "1")) {
                            intent.setClass(context, TalkGroupChatActivity.class);
                            intent.putExtra("team_group_flag", false);
                            intent.putExtra("team_group_avatar", group.getAvatar());
                        }
                        intent.putExtra("discussionGroupId", group.getId());
                        intent.putExtra("name", group.getName());
                        intent.putExtra("creatorId", group.getCreatorId());
                        // ImHelper's static chat target and type are set before the chat opens;
                        // groupType stays "group" unless the type matched a branch that changes
                        // it.
                        ImHelper.chatTarget = group.getId();
                        ImHelper.chatType = groupType;
                        context.startActivity(intent);
                        SearchGroupAdapter.this.notifyDataSetChanged();
                    } else {//不在群里就跳转到申请进群的界面
                        openApplyGroup(group);
                    }
                }
            });
        }
        return convertView;
    }

    /**
     * Users outside the group get the join-request screen, with the group's id, type and name.
     */
    private void openApplyGroup(TalkGroupVO group) {
        Intent intent = new Intent(context, ApplyGroupActivity.class);
        intent.putExtra("groupId", group.getId());
        intent.putExtra("GROUP_TYPE", group.getType());
        intent.putExtra("groupName", group.getName());
        context.startActivity(intent);
    }

    /**
     * Clears the mark under the value's target id and redraws; a null value is ignored.
     */
    public void deselectUser(SelectBaseVO groupVO){
        if(groupVO != null){
            selectedMap.put(groupVO.getTargetId(), false);
            notifyDataSetChanged();
        }
    }

    /**
     * For each id already in selectedMap, sets true when some given user has that target id and
     * false otherwise. Ids not yet in the map are not added. Only values are replaced during the
     * loop, so the map's structure and the iteration are unchanged.
     */
    public void syncSelection(ArrayList<SelectBaseVO> selectedUsers) {
        if (selectedUsers == null) {
            return;
        }
        for (Map.Entry<String, Boolean> entry : selectedMap.entrySet()) {
            String key = entry.getKey();
            boolean found = false;
            for (SelectBaseVO user : selectedUsers) {
                if (TextUtils.equals(key, user.getTargetId())) {
                    found = true;
                    break;
                }
            }
            if (found) {
                selectedMap.put(key, true);
            } else {
                selectedMap.put(key, false);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Marks every current group unselected. setData calls it so marks from earlier results do not
     * carry over.
     */
    public void resetSelection() {
        if (groups != null && groups.size() > 0) {
            for (TalkGroupVO group : groups) {
                String id = group.getId();
                selectedMap.put(id, false);
            }
        }
        notifyDataSetChanged();
    }

    public List<TalkGroupVO> getDatas() {
        return groups;
    }

    private final class ViewHolder {
        TextView nameView;
        TextView searchNameView;
        TextView memberCountView;
        TextView matchMemberView;
        TextView unreadView;
        ImageView avatarView;
        // 团队图标
        ImageView teamIconView;
        ImageView searchTeamIconView;
        ImageView selectView;
    }

    /**
     * The keyword is stored even when result is null. The entries are copied into the adapter's
     * own list, so a later clear of the caller's list does not empty the rows.
     */
    public void setData(List<TalkGroupVO> result, String keyword) {
        this.keyword = keyword;
        groups.clear();
        if (result != null) {
            groups.addAll(result);
            resetSelection();
            notifyDataSetChanged();
        }
    }

    /**
     * Only sets true for groups found in the copied list, using the list's contains and so
     * TalkGroupVO equality; it never clears a mark. A null argument leaves the copy empty and does
     * not redraw.
     */
    public void setSelectedUsers(List<SelectBaseVO> selectedUsers) {
        SearchGroupAdapter.this.selectedUsers.clear();
        if (selectedUsers != null) {
            SearchGroupAdapter.this.selectedUsers.addAll(selectedUsers);
            if (groups != null && groups.size() > 0) {
                for (TalkGroupVO group : groups) {
                    String groupId = group.getId();
                    if (SearchGroupAdapter.this.selectedUsers.contains(group)) {
                        selectedMap.put(groupId, true);
                    }
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Only the rows are removed; selectedMap keeps its entries.
     */
    public void clearData() {
        groups.clear();
        notifyDataSetChanged();
    }

    /**
     * The single mode branch always reports selected as false and leaves selectedMap untouched.
     * Otherwise the mark is flipped and the row's checkbox is updated directly, without a full
     * redraw, and the new state is reported.
     */
    private final View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TalkGroupVO group = (TalkGroupVO) v.getTag(R.id.tag_msg);
            ImageView selectView = (ImageView) v.getTag(R.id.iv_select);
            if (singleMode) {
                if (itemListener != null) {
                    itemListener.onItemSelected(group, false, multiSelect, singleMode);
                }
            } else {
                String groupId = group.getId();
                if (selectedMap.containsKey(groupId) && selectedMap.get(groupId)) {
                    selectView.setBackgroundResource(R.drawable.addmem_dark);
                    selectedMap.put(groupId, false);
                    if (itemListener != null) {
                        itemListener.onItemSelected(group, false, multiSelect, singleMode);
                    }
                } else {
                    selectView.setBackgroundResource(R.drawable.addmem_green);
                    selectedMap.put(groupId, true);
                    if (itemListener != null) {
                        itemListener.onItemSelected(group, true, multiSelect, singleMode);
                    }
                }
            }
        }
    };

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        this.itemListener = listener;
    }

    /**
     * The adapter's modes are passed with each event, so the listener can act on them without
     * reading the adapter.
     */
    public interface OnItemSelectListener {
        public void onItemSelected(TalkGroupVO vo, boolean selected,
                                   boolean multiSelect, boolean singleMode);
    }
}
