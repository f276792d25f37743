/*
 * Shows contact search results as rows with an avatar, the name with its first keyword match
 * colored, and the position or, when the position is empty, the department text. setData replaces
 * the rows and clears every selection mark, so callers that keep a selection must call
 * setSelectedUsers or syncSelection afterwards. Selection state lives in selectedMap, keyed by
 * target id; getView reads it and onContactClick toggles it. A click opens the detail screen,
 * reports a single pick, or toggles a check, depending on multiSelect and singleMode.
 */
package com.neusoft.snap.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalteto.cflac.R;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.snap.vo.ContactsInfoVO;
import com.neusoft.snap.vo.SelectBaseVO;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 联系人搜索结果：头像、姓名（关键字高亮）、职位/部门。
 * 选人模式下点击勾选/取消并回调ContactSelectListener（单选模式直接回调所选联系人），否则打开联系人详情。
 */
public class ContactSearchAdapter extends BaseAdapter {

    /**
     * Callback for clicks in select mode. Callers may implement either method, because
     * onContactSelected forwards to onContactSelect and both do nothing else by default.
     */
    public interface ContactSelectListener {
        /**
         * @param checked    勾选（true）还是取消（false）
         * @param selectable 该联系人能否被选择
         * @param singleMode 是否单选模式
         */
        default void onContactSelected(ContactsInfoVO contact, boolean checked, boolean selectable, boolean singleMode) {
            onContactSelect(contact, checked, selectable, singleMode);
        }

        default void onContactSelect(ContactsInfoVO contact, boolean checked, boolean selectable, boolean singleMode) {
        }
    }

    private static final String DETAIL_ACTIVITY = "com.neusoft.snap.activities.account.ContactDetailInfoActivity";

    private final Context context;
    private final boolean multiSelect;
    /**
     * Starts as true, so even an adapter built with multiSelect shows no check icons and reports
     * single picks until setSingleMode(false) is called.
     */
    private boolean singleMode = true;
    private String keyword = "";
    private final List<ContactsInfoVO> contacts = new ArrayList<ContactsInfoVO>();
    /**
     * Maps target id to checked state. A missing key and a false value both read as unselected
     * through isSelected.
     */
    private final Map<String, Boolean> selectedMap = new HashMap<String, Boolean>();
    private ContactSelectListener listener;
    private final DisplayImageOptions avatarOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.icon_default_person_small)
            .showImageForEmptyUri(R.drawable.icon_default_person_small)
            .showImageOnFail(R.drawable.icon_default_person_small)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    public ContactSearchAdapter(Context context, boolean multiSelect) {
        this.context = context;
        this.multiSelect = multiSelect;
    }

    /**
     * This setter and setSelectionListener write the same single field, so whichever is called
     * later replaces the earlier listener.
     */
    public void setContactSelectListener(ContactSelectListener listener) {
        this.listener = listener;
    }

    public void setSelectionListener(ContactSelectListener listener) {
        this.listener = listener;
    }

    public void setSingleMode(boolean singleMode) {
        this.singleMode = singleMode;
        notifyDataSetChanged();
    }

    public void setData(List<ContactsInfoVO> result, String keyword) {
        this.keyword = keyword == null ? "" : keyword;
        contacts.clear();
        if (result != null) {
            contacts.addAll(result);
        }
        resetSelection();
    }

    /**
     * 标记已选中的对象
     */
    public void setSelectedUsers(List<? extends SelectBaseVO> selectedUsers) {
        if (selectedUsers != null) {
            for (SelectBaseVO selected : selectedUsers) {
                // Only adds true marks and never clears others, so earlier checks stay.
                // syncSelection clears the map first to get an exact match with the given list.
                selectedMap.put(selected.getTargetId(), true);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 已选列表变化后同步勾选状态：在列表中的勾选，不在的取消
     */
    public void syncSelection(List<? extends SelectBaseVO> selectedUsers) {
        selectedMap.clear();
        setSelectedUsers(selectedUsers);
    }

    public void resetSelection() {
        selectedMap.clear();
        notifyDataSetChanged();
    }

    public void deselect(SelectBaseVO vo) {
        if (vo != null) {
            // Stores false rather than removing the key, and isSelected treats both the same way.
            selectedMap.put(vo.getTargetId(), false);
            notifyDataSetChanged();
        }
    }

    public void deselectUser(SelectBaseVO vo) {
        deselect(vo);
    }

    private boolean isSelected(ContactsInfoVO contact) {
        Boolean selected = selectedMap.get(contact.getTargetId());
        return selected != null && selected;
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused as they are, and every field below is rebound so no value from
        // the previous contact stays visible.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_contact_search, null);
        }
        final ContactsInfoVO contact = contacts.get(position);
        ImageView avatarView = ViewFinder.find(convertView, R.id.contact_search_avatar);
        TextView nameView = ViewFinder.find(convertView, R.id.contact_search_name);
        TextView infoView = ViewFinder.find(convertView, R.id.contact_search_info);
        final ImageView selectView = ViewFinder.find(convertView, R.id.contact_search_select);

        ImageLoader.getInstance().displayImage(UrlBuilder.getUserMobileSmallAvatarUrl(contact.getUserId()),
                avatarView, avatarOptions);
        nameView.setText(highlight(context, contact.getUserName(), keyword));
        infoView.setText(TextUtils.isEmpty(contact.getPos()) ? contact.getDeptInfos() : contact.getPos());

        // The check icon shows only in multi-select mode with singleMode off, and is hidden in
        // every other case.
        if (multiSelect && !singleMode) {
            selectView.setVisibility(View.VISIBLE);
            selectView.setBackgroundResource(isSelected(contact) ? R.drawable.addmem_green : R.drawable.addmem_dark);
        } else {
            selectView.setVisibility(View.GONE);
        }
        // A new listener is set on each bind so that the click captures this row's contact and
        // icon, not the ones the recycled view showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onContactClick(contact, selectView);
            }
        });
        return convertView;
    }

    private void onContactClick(ContactsInfoVO contact, ImageView selectView) {
        if (!multiSelect) {
            Intent intent = new Intent();
            intent.setClassName(context, DETAIL_ACTIVITY);
            intent.putExtra("userId", contact.getUserId());
            context.startActivity(intent);
            return;
        }
        if (singleMode) {
            if (listener != null) {
                // In single mode, checked is always passed as false and nothing is stored in
                // selectedMap.
                listener.onContactSelected(contact, false, true, true);
            }
            return;
        }
        // Flips the stored state and repaints only this row's icon directly, without
        // notifyDataSetChanged, then reports the new state.
        boolean checked = !isSelected(contact);
        selectedMap.put(contact.getTargetId(), checked);
        selectView.setBackgroundResource(checked ? R.drawable.addmem_green : R.drawable.addmem_dark);
        if (listener != null) {
            listener.onContactSelected(contact, checked, true, false);
        }
    }

    /**
     * 文字中与关键字相同（忽略大小写）的第一处标为主题绿色
     */
    static CharSequence highlight(Context context, String text, String keyword) {
        // Returns the plain text when either string is empty, so a null text comes back as null.
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(keyword)) {
            return text;
        }
        // Matches without regard to case by lowercasing both strings. For example, text "ZhangSan"
        // with keyword "san" gives index 5, so characters 5 to 8, "San", are colored.
        int index = text.toLowerCase().indexOf(keyword.toLowerCase());
        if (index < 0) {
            return text;
        }
        SpannableStringBuilder style = new SpannableStringBuilder(text);
        style.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.common_text_color_green)),
                index, index + keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return style;
    }
}
