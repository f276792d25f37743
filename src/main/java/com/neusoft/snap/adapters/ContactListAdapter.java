/*
 * Feeds a PinnedHeaderListView with contacts as one flat list of rows. buildRows turns the contact
 * list into several aligned lists. rows holds section title strings and ContactsInfoVO entries in
 * display order, and rowSections gives each row's section index. sectionTitles and sections hold
 * one entry per section. Every header and section query reads these lists, so they must be rebuilt
 * whenever grouping changes. Search mode and the keyword only change how names are drawn and never
 * regroup.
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
import com.neusoft.snap.views.PinnedHeaderListView;
import com.neusoft.snap.vo.ContactsInfoVO;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * 通讯录联系人列表。分组显示时按首字母分组，星标好友另成一组排在最前，“#”组排在最后，
 * 每组前有一行组头（在PinnedHeaderListView中固定在顶端）；搜索时不分组并高亮关键字。点击打开联系人详情。
 */
public class ContactListAdapter extends BaseAdapter implements PinnedHeaderListView.SectionedHeaderAdapter {

    private static final String DETAIL_ACTIVITY = "com.neusoft.snap.activities.account.ContactDetailInfoActivity";
    private static final String STAR_SECTION = "星标好友";
    private static final String OTHER_SECTION = "#";
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_CONTACT = 1;

    private final Context context;
    /**
     * The list is kept by reference. Changes to it show only after buildRows runs, which happens
     * in the constructor and in setShowSections.
     */
    private final List<ContactsInfoVO> contacts;
    private final List<String> sectionTitles = new ArrayList<String>();
    private final List<List<ContactsInfoVO>> sections = new ArrayList<List<ContactsInfoVO>>();
    /** 列表中的每一行：组头为该组序号对应的String，联系人为ContactsInfoVO */
    private final List<Object> rows = new ArrayList<Object>();
    /**
     * Runs in parallel with rows: it has the same length and holds one section index per row.
     */
    private final List<Integer> rowSections = new ArrayList<Integer>();
    private boolean showSections = true;
    private boolean searchMode = false;
    private String keyword = "";
    private final DisplayImageOptions avatarOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.icon_default_person_small)
            .showImageForEmptyUri(R.drawable.icon_default_person_small)
            .showImageOnFail(R.drawable.icon_default_person_small)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    public ContactListAdapter(Context context, List<ContactsInfoVO> contacts) {
        this.context = context;
        this.contacts = contacts == null ? new ArrayList<ContactsInfoVO>() : contacts;
        buildRows();
    }

    public void setShowSections(boolean showSections) {
        this.showSections = showSections;
        buildRows();
        notifyDataSetChanged();
    }

    public void setSearchMode(boolean searchMode) {
        this.searchMode = searchMode;
        // This only redraws; the grouping stays as buildRows last made it.
        notifyDataSetChanged();
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword == null ? "" : keyword;
        notifyDataSetChanged();
    }

    /**
     * 第section组的联系人数（不含组头）
     */
    public int getSectionItemCount(int section) {
        return section >= 0 && section < sections.size() ? sections.get(section).size() : 0;
    }

    private void buildRows() {
        sectionTitles.clear();
        sections.clear();
        rows.clear();
        rowSections.clear();
        // Without sections, every contact gets section 0 and no header rows are added.
        // sectionTitles then stays empty, so getSectionView shows an empty title.
        if (!showSections) {
            for (ContactsInfoVO contact : contacts) {
                rows.add(contact);
                rowSections.add(0);
            }
            return;
        }
        List<ContactsInfoVO> starFriends = new ArrayList<ContactsInfoVO>();
        // The TreeMap keeps letter groups in natural String order.
        TreeMap<String, List<ContactsInfoVO>> letters = new TreeMap<String, List<ContactsInfoVO>>();
        List<ContactsInfoVO> others = new ArrayList<ContactsInfoVO>();
        for (ContactsInfoVO contact : contacts) {
            // A star friend is also placed in its letter group below, so it appears twice when
            // sections are shown.
            if (contact.getStarFriend()) {
                starFriends.add(contact);
            }
            String letter = contact.getSortLetters();
            // Contacts with no sort letter, or with "#", go to the last group.
            if (TextUtils.isEmpty(letter) || OTHER_SECTION.equals(letter)) {
                others.add(contact);
            } else {
                List<ContactsInfoVO> list = letters.get(letter);
                if (list == null) {
                    list = new ArrayList<ContactsInfoVO>();
                    letters.put(letter, list);
                }
                list.add(contact);
            }
        }
        // Example: A (star, letter "L"), B ("L") and C (no letter) give rows [STAR_SECTION, A,
        // "L", A, B, "#", C] and rowSections [0,0,1,1,1,2,2], so getCount is 7. Empty groups are
        // never added.
        if (!starFriends.isEmpty()) {
            addSection(STAR_SECTION, starFriends);
        }
        for (String letter : letters.keySet()) {
            addSection(letter, letters.get(letter));
        }
        if (!others.isEmpty()) {
            addSection(OTHER_SECTION, others);
        }
    }

    private void addSection(String title, List<ContactsInfoVO> members) {
        // The new section's index is the count before adding, which keeps titles, member lists and
        // row section indexes aligned.
        int section = sections.size();
        sectionTitles.add(title);
        sections.add(members);
        rows.add(title);
        rowSections.add(section);
        for (ContactsInfoVO contact : members) {
            rows.add(contact);
            rowSections.add(section);
        }
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types stop header views and contact views from being recycled into each other's
        // positions.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return isSectionHeader(position) ? TYPE_HEADER : TYPE_CONTACT;
    }

    @Override
    public boolean isEnabled(int position) {
        // Header rows are disabled, so taps and selection skip them.
        return !isSectionHeader(position);
    }

    @Override
    public boolean isSectionHeader(int position) {
        // Headers are recognised by type alone, because the only String rows are section titles.
        // An out-of-range position gives false.
        return position >= 0 && position < rows.size() && rows.get(position) instanceof String;
    }

    @Override
    public int getSectionForPosition(int position) {
        // An out-of-range position falls back to section 0.
        return position >= 0 && position < rowSections.size() ? rowSections.get(position) : 0;
    }

    @Override
    public int getSectionViewType(int section) {
        return TYPE_HEADER;
    }

    @Override
    public View getSectionView(int section, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_contact_section, null);
        }
        ((TextView) convertView).setText(section < sectionTitles.size() ? sectionTitles.get(section) : "");
        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (isSectionHeader(position)) {
            // Header rows reuse getSectionView, so the pinned header and the in-list headers look
            // alike. The TYPE_HEADER view type guarantees that the recycled convertView is a
            // header view.
            return getSectionView(getSectionForPosition(position), convertView, parent);
        }
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_contact_search, null);
        }
        final ContactsInfoVO contact = (ContactsInfoVO) rows.get(position);
        ImageView avatarView = ViewFinder.find(convertView, R.id.contact_search_avatar);
        TextView nameView = ViewFinder.find(convertView, R.id.contact_search_name);
        TextView infoView = ViewFinder.find(convertView, R.id.contact_search_info);
        // The avatar is loaded by user id. The options show the default person icon while loading,
        // for an empty URL and on failure, and cache the image in memory and on disk.
        ImageLoader.getInstance().displayImage(UrlBuilder.getUserMobileSmallAvatarUrl(contact.getUserId()),
                avatarView, avatarOptions);
        nameView.setText(searchMode ? ContactSearchAdapter.highlight(context, contact.getUserName(), keyword)
                : contact.getUserName());
        // Shows the position when one is set, otherwise the department info.
        infoView.setText(TextUtils.isEmpty(contact.getPos()) ? contact.getDeptInfos() : contact.getPos());
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The detail page is started by its class name string and receives only the
                // userId.
                intent.setClassName(context, DETAIL_ACTIVITY);
                intent.putExtra("userId", contact.getUserId());
                context.startActivity(intent);
            }
        });
        return convertView;
    }
}
