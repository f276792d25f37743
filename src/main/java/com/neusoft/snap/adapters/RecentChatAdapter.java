/*
 * Feeds a list of recent conversations into rows that show an avatar, a name, optionally a
 * department and position, and a check image, while tracking a checked flag per row keyed by
 * target id joined to message type. The constructor seeds every key to false through
 * initSelection; syncSelection and unselect change flags from outside, and each redraws the list.
 * getView binds a row and attaches one shared click listener, which reads the row's item and check
 * image back from view tags. With select mode off a tap flips the flag and reports the new state
 * to the SelectionListener; with it on the tap reports the item as chosen and leaves the map
 * alone.
 */
package com.neusoft.snap.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalteto.cflac.R;
import com.neusoft.nmaf.contact.StringUtils2;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.views.CircleImageView;
import com.neusoft.snap.vo.ContactsInfoVO;
import com.neusoft.snap.vo.RecentChatVO;
import com.neusoft.snap.vo.SelectBaseVO;
import com.neusoft.snap.vo.TalkGroupVO;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 最近聊天列表
 */
public class RecentChatAdapter extends BaseAdapter {
    // 当前会话可显示的联系人以及讨论组
    private List<RecentChatVO> chatList = new ArrayList<RecentChatVO>();
    // 选中状态map(key-> targetid + msgtype)
    private HashMap<String, Boolean> selectedMap = new HashMap<String, Boolean>();
    private Context context;

    /**
     * When true, getView shows the department and position lines and highlights keyword in all
     * three texts; when false only the name line is shown.
     */
    boolean searchMode = false;
    /**
     * Matched case-insensitively in getView; the green span starts at the first match and runs
     * keyword.length() characters.
     */
    String keyword = "";
    public void setSearchMode(boolean searchMode) {
        this.searchMode = searchMode;
    }

    // 是否为选择模式
    private boolean selectMode = true;

    /**
     * May stay null; every callback below is guarded by a null check.
     */
    private SelectionListener listener;

    /**
     * The selectMode argument repeats the adapter's mode at tap time; in select mode checked is
     * always reported as true.
     */
    public interface SelectionListener {
        /**
         * 选中接口
         */
        void onItemChecked(RecentChatVO item, boolean checked, boolean selectMode);
    }

    /**
     * Keeps the caller's list reference rather than the field's empty default, then seeds a false
     * flag for every row.
     */
    public RecentChatAdapter(Context context, List<RecentChatVO> chatList) {
        this.context = context;
        this.chatList = chatList;
        initSelection();
    }

    public void setSelectionListener(SelectionListener listener) {
        this.listener = listener;
    }

    /**
     * Redraws so rows pick up the shown or hidden check image for the new mode.
     */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        notifyDataSetChanged();
    }

    /**
     * Only flags already in the map are updated; selections with no matching row are ignored.
     * Contacts match on userId + "user" and groups on targetId + targetType, so userId "42" gives
     * "42user" and matches a row with targetId "42" and msgType "user".
     */
    public void syncSelection(ArrayList<SelectBaseVO> selections) {
        if (selections == null) {
            return;
        }

        // put on a key that already exists only replaces its value, so writing while iterating
        // entrySet does not change the map's structure.
        for (Map.Entry<String, Boolean> entry : selectedMap.entrySet()) {
            String key = entry.getKey();

            boolean found = false;
            for (SelectBaseVO item : selections) {
                if (item instanceof ContactsInfoVO) {
                    if (StringUtils2.equals(key, ((ContactsInfoVO)item).getUserId() + "user")) {
                        found = true;
                        break;
                    }
                } else if (item instanceof TalkGroupVO) {
                    if (StringUtils2.equals(key, ((TalkGroupVO)item).getTargetId() + ((TalkGroupVO)item).getTargetType())) {
                        found = true;
                        break;
                    }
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
     * Builds the key from targetId + targetType, which has to follow the same format as a row key
     * to clear that row; with no matching row it adds a new false entry.
     */
    public void unselect(SelectBaseVO baseVO) {
        if (baseVO == null) {
            return;
        }

        selectedMap.put(baseVO.getTargetId() + baseVO.getTargetType(), false);
        notifyDataSetChanged();
    }

    /**
     * 初始化选中状态数据
     */
    public void initSelection() {
        // A null or empty list adds no keys but still redraws.
        if (chatList == null || chatList.size() <= 0) {
            notifyDataSetChanged();
            return;
        }
        for (RecentChatVO chatInfo : chatList) {
            String key = "";
            key = chatInfo.getTargetId() + chatInfo.getMsgType();
            // Rows with the same target and message type collapse to one key and so share one
            // flag.
            selectedMap.put(key, false);
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return chatList.size();
    }

    @Override
    public Object getItem(int i) {
        return chatList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids shift whenever the list changes.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        RecentChatVO recentChatVO = chatList.get(position);
        // Inflates and caches child lookups only for a new row; recycled rows reuse the holder
        // stored in the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.add_layout_item, null);

            holder.avatarView = (CircleImageView) convertView.findViewById(R.id.contact_icon);
            holder.nameView = (TextView)convertView.findViewById(R.id.user_name);
            holder.deptView = (TextView)convertView.findViewById(R.id.user_dept);
            holder.posView = (TextView)convertView.findViewById(R.id.user_pos);
            holder.checkView = (ImageView) convertView.findViewById(R.id.iv_addmem);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.nameView.setText(recentChatVO.getTargetName());
        holder.deptView.setText(recentChatVO.getDept());
        holder.posView.setText(recentChatVO.getPos());

        // Texts are set again here so a recycled row loses any earlier highlighting when nothing
        // matches.
        if (searchMode) {
            String name = recentChatVO.getTargetName();
            String dept = recentChatVO.getDept();
            String pos = recentChatVO.getPos();

            holder.nameView.setVisibility(View.VISIBLE);
            holder.deptView.setVisibility(View.VISIBLE);
            holder.posView.setVisibility(View.VISIBLE);

            try {
                // For name "Zhang Wei" and keyword "wei", the lowercased index is 6, so characters
                // 6 to 9 turn green.
                int index = name.toLowerCase().indexOf(keyword.toLowerCase());
                if (index > -1) {
                    SpannableStringBuilder style=new SpannableStringBuilder(name);
                    style.setSpan(new ForegroundColorSpan(Color.GREEN), index, index
                            + keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.nameView.setText(style);
                } else {
                    holder.nameView.setText(name);
                }

                index = dept.toLowerCase().indexOf(keyword.toLowerCase());
                if (index > -1) {
                    SpannableStringBuilder style=new SpannableStringBuilder(dept);
                    style.setSpan(new ForegroundColorSpan(Color.GREEN), index, index
                            + keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.deptView.setText(style);
                } else {
                    holder.deptView.setText(dept);
                }

                index = pos.toLowerCase().indexOf(keyword.toLowerCase());
                if (index > -1) {
                    SpannableStringBuilder style=new SpannableStringBuilder(pos);
                    style.setSpan(new ForegroundColorSpan(Color.GREEN), index, index
                            + keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.posView.setText(style);
                } else {
                    holder.posView.setText(pos);
                }
            } catch (Exception e) {
                holder.deptView.setText(dept);
                holder.nameView.setText(name);
                holder.posView.setText(pos);
                e.printStackTrace();
            }

        } else {
            // Outside search mode only the name line stays visible.
            holder.nameView.setVisibility(View.VISIBLE);
            holder.deptView.setVisibility(View.GONE);
            holder.posView.setVisibility(View.GONE);
        }

        // Select mode hides the check image completely, because a tap there picks the row at once.
        if (selectMode) {
            holder.checkView.setVisibility(View.GONE);
        } else {
            // The current user's own row always shows the not-selectable image, whatever the map
            // holds.
            if (StringUtils2.equals(UserProfileManager.getInstance().getUserId2(), recentChatVO.getTargetId())) {
                holder.checkView.setVisibility(View.VISIBLE);
                holder.checkView.setBackgroundResource(R.drawable.addmem_noselect);
            } else {
                holder.checkView.setVisibility(View.VISIBLE);
                String key = "";
                key = recentChatVO.getTargetId() + recentChatVO.getMsgType();
                // Green when the row's flag is true, dark otherwise.
                if (selectedMap != null && selectedMap.get(key)) {
                    holder.checkView.setBackgroundResource(R.drawable.addmem_green);
                } else {
                    holder.checkView.setBackgroundResource(R.drawable.addmem_dark);
                }
            }
        }

        String iconUrl = "";
        // user rows use the target id for the avatar, group rows the discussion group id, and
        // team, meeting and training groups use the avatar field when it is non-empty or else the
        // discussion group id; any other type passes an empty URL.
        if (StringUtils2.equals(recentChatVO.getMsgType(), "user")) {
            iconUrl = UrlBuilder.getUserMobileMiddleAvatarUrl(recentChatVO.getTargetId());
        } else if (StringUtils2.equals(recentChatVO.getMsgType(), "group")) {
            iconUrl = UrlBuilder.getDiscussionAvatarUrl(recentChatVO.getDiscussionGroupId());
        } else if (StringUtils2.equals(recentChatVO.getMsgType(), "teamGroup")
                || StringUtils2.equals(recentChatVO.getMsgType(), "groupMeeting")
                || StringUtils2.equals(recentChatVO.getMsgType(), "groupTraining")) {
            if (StringUtils2.isEmpty(recentChatVO.getAvatar())) {
                iconUrl = UrlBuilder.getDiscussionAvatarUrl(recentChatVO.getDiscussionGroupId());
            } else {
                iconUrl = UrlBuilder.getUserMobileMiddleAvatarUrl(recentChatVO.getAvatar());
            }
        }
        ImageLoader.getInstance().displayImage(iconUrl, holder.avatarView);

        // These tags let the shared listener recover the row's item and check image without a
        // position lookup.
        convertView.setTag(R.id.tag_msg, recentChatVO);
        convertView.setTag(R.id.add_mem_imageview, holder.checkView);
        convertView.setOnClickListener(itemClickListener);

        return convertView;
    }

    /**
     * One instance is shared by every row; each row's data reaches it only through the view tags.
     */
    final View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RecentChatVO selectInfo = (RecentChatVO) v.getTag(R.id.tag_msg);
            ImageView add_mem = (ImageView) v.getTag(R.id.add_mem_imageview);
            // Tapping one's own row shows a toast and changes no selection and fires no callback.
            if (StringUtils2.equals(UserProfileManager.getInstance().getUserId2(), selectInfo.getTargetId())) {
                // 现在不可以发送给自己
                if (context != null) {
                    ToastUtils.showToastOnUiThread(context, context.getResources().getString(R.string.can_not_forward_to_self));
                }
            }
            else if (selectMode) {
                // In select mode the tap reports the item as chosen and does not touch
                // selectedMap.
                if (listener != null) {
                    listener.onItemChecked(selectInfo, true, true);
                }
            }
            else {
                String key = "";
                key = selectInfo.getTargetId() + selectInfo.getMsgType();
                // Flips the flag, repaints just this check image instead of redrawing the list,
                // and reports the new state with selectMode false.
                if (selectedMap.get(key)) {
                    add_mem.setBackgroundResource(R.drawable.addmem_dark);
                    selectedMap.put(key, false);
                    if (listener != null) {
                        listener.onItemChecked(selectInfo, false, false);
                    }
                } else {
                    add_mem.setBackgroundResource(R.drawable.addmem_green);
                    selectedMap.put(key, true);
                    if (listener != null) {
                        listener.onItemChecked(selectInfo, true, false);
                    }
                }
            }
        }
    };

    /**
     * Caches the row's child views so recycled rows skip findViewById.
     */
    private class ViewHolder {
        CircleImageView avatarView;
        TextView nameView;
        TextView deptView;
        TextView posView;
        ImageView checkView;
    }
}
