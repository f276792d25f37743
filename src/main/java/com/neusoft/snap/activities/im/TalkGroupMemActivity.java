/*
 * Lists the members of a group chat, grouped by sort letter, with pinned section headers and a
 * side letter bar for jumping. In select mode the activity registers with SelectHelper in onCreate
 * and unregisters in onDestroy, and a tap passes the member to SelectHelper.selectSingle;
 * otherwise a tap opens the member's profile. loadMembers gets the members from GroupManager,
 * drops excluded ids, gives each a sort letter, sorts them and hands them to MemberAdapter, which
 * splits them into sections.
 */
package com.neusoft.snap.activities.im;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalteto.cflac.R;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.contact.ContactUtils;
import com.neusoft.nmaf.im.GroupManager;
import com.neusoft.nmaf.im.ImResultCallback;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.snap.utils.ContactsSortComparator;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.views.CircleImageView;
import com.neusoft.snap.views.GroupedListAdapter;
import com.neusoft.snap.views.PinnedHeaderListView;
import com.neusoft.snap.views.SideBar;
import com.neusoft.snap.vo.ContactsInfoVO;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 讨论组(群)成员列表，按姓名首字母分组。点击成员打开其详情；
 * 选人模式（群聊中输入@）下点击成员即把他作为选择结果交给SelectHelper。
 */
public class TalkGroupMemActivity extends NmafFragmentActivity {

    private SnapTitleBar titleBar;
    private PinnedHeaderListView memberListView;
    private SideBar sideBar;
    private MemberAdapter memberAdapter;

    private String groupId;
    private String groupName;
    private boolean isSelectMode;
    /**
     * Ids from "myExcludeUserIds" are hidden from the list; null means none are hidden.
     */
    private ArrayList<String> excludeUserIds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.talkgroupmem_layout);

        groupId = getIntent().getStringExtra("groupId");
        groupName = getIntent().getStringExtra("groupName");
        isSelectMode = SelectHelper.hasSelectMode(getIntent());
        excludeUserIds = getIntent().getStringArrayListExtra("myExcludeUserIds");
        if (isSelectMode) {
            // Registered so SelectHelper can finish this page along with the other selection pages
            // once a choice is made.
            SelectHelper.addActivity(this);
        }

        initView();
        loadMembers();
    }

    private void initView() {
        titleBar = (SnapTitleBar) findViewById(R.id.title_bar);
        String title = getIntent().getStringExtra("myTitle");
        // Uses the "myTitle" extra when given, else the default title. Outside select mode it may
        // be replaced by the group name after loading.
        titleBar.setTitle(TextUtils.isEmpty(title) ? getString(R.string.talkgroup_mem_title) : title);
        titleBar.hideRightLayout();
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 只选一人，不用底部的已选列表
        findViewById(R.id.selectMembersBottom).setVisibility(View.GONE);

        memberListView = (PinnedHeaderListView) findViewById(R.id.groupmember_list);
        memberAdapter = new MemberAdapter();
        memberListView.setAdapter(memberAdapter);

        sideBar = (SideBar) findViewById(R.id.sidrbar);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // -1 means the letter has no section, and the list is not moved.
                int position = memberAdapter.getPositionForLetter(s);
                if (position >= 0) {
                    memberListView.setSelection(position);
                }
            }
        });
    }

    private void loadMembers() {
        showLoading();
        GroupManager.getInstance().loadGroupMembers(groupId, new ImResultCallback() {
            @Override
            public void onSuccess(Object data) {
                hideLoading();
                // The callback data must be a map whose "list" entry holds ContactsInfoVO items;
                // any other shape fails these unchecked casts.
                List<ContactsInfoVO> list = (List<ContactsInfoVO>) ((Map<String, Object>) data).get("list");
                List<ContactsInfoVO> members = new ArrayList<ContactsInfoVO>();
                for (ContactsInfoVO member : list) {
                    if (excludeUserIds != null && excludeUserIds.contains(member.getUserId())) {
                        continue;
                    }
                    // Null names become "" so that getSortLetter and the sort comparator always
                    // get a string.
                    if (member.getUserName() == null) {
                        member.setUserName("");
                    }
                    member.setSortLetters(ContactUtils.getSortLetter(member.getUserName()));
                    members.add(member);
                }
                Collections.sort(members, new ContactsSortComparator());
                memberAdapter.setMembers(members);
                if (!isSelectMode && !TextUtils.isEmpty(groupName)) {
                    // The count uses the unfiltered list. For example, 12 members with 2 excluded
                    // show "(12)" while only 10 rows appear.
                    titleBar.setTitle(groupName + "(" + list.size() + ")");
                }
            }

            @Override
            public void onError(int code, String msg) {
                hideLoading();
                ToastUtils.showToastOnUiThread(getActivity(), getString(R.string.talkgroup_mem_load_error));
            }
        });
    }

    private void onMemberClick(ContactsInfoVO member) {
        if (isSelectMode) {
            // Single choice: the tapped member is the whole result, which is why the bottom
            // selected-members bar is hidden.
            SelectHelper.selectSingle(member);
        } else {
            ContactUtils.ContactTarget target = new ContactUtils.ContactTarget();
            target.setUserId(member.getUserId());
            target.setFromContact(false);
            ContactUtils.openContactProfile(getActivity(), target);
        }
    }

    @Override
    protected void onDestroy() {
        if (isSelectMode) {
            // Matches the addActivity in onCreate, so SelectHelper does not keep a destroyed page.
            SelectHelper.removeActivity(this);
        }
        super.onDestroy();
    }

    /**
     * 按首字母分组的成员列表，"#"组总在最后
     */
    private class MemberAdapter extends GroupedListAdapter {

        private List<ContactsInfoVO> members = new ArrayList<ContactsInfoVO>();
        private String[] sections = new String[0];
        private final List<List<ContactsInfoVO>> sectionMembers = new ArrayList<List<ContactsInfoVO>>();

        void setMembers(List<ContactsInfoVO> list) {
            members = list;
            // The section letters from ContactUtils set the order of the sections on screen.
            sections = ContactUtils.getSectionIndexes(members);
            sectionMembers.clear();
            for (String letter : sections) {
                // One member list per letter, at the same index as its letter in sections;
                // getRowCountInSection and getChildItem rely on this alignment.
                sectionMembers.add(ContactUtils.filterBySortLetter(members, letter));
            }
            notifyDataSetChanged();
        }

        /**
         * 字母所在分组标题的位置，没有该字母时返回-1
         */
        int getPositionForLetter(String letter) {
            // Each section takes one header row plus its members. With A(3), B(2) and C, A starts
            // at 0, B at 4 and C at 7.
            int position = 0;
            for (int i = 0; i < sections.length; i++) {
                if (sections[i].equals(letter)) {
                    return position;
                }
                position += sectionMembers.get(i).size() + 1;
            }
            return -1;
        }

        @Override
        public int getSectionCount() {
            return sections.length;
        }

        @Override
        public int getRowCountInSection(int section) {
            return sectionMembers.get(section).size();
        }

        @Override
        public Object getChildItem(int section, int position) {
            // A negative position stands for the header row, so it returns null instead of a
            // member.
            return position < 0 ? null : sectionMembers.get(section).get(position);
        }

        @Override
        public View getSectionView(int section, View convertView, ViewGroup parent) {
            // An empty section gets a separate placeholder header layout instead of a lettered
            // one.
            if (getRowCountInSection(section) == 0) {
                return LayoutInflater.from(getActivity()).inflate(R.layout.groups_list_null_head, parent, false);
            }
            View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.groups_list_head, parent, false);
            ((TextView) headerView.findViewById(R.id.group_head_name)).setText(sections[section]);
            return headerView;
        }

        @Override
        public View getChildView(int section, int position, View convertView, ViewGroup parent) {
            // Rows are reused, so the click listener is set again on every bind to capture the
            // member now shown.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_talkgroup_mem, parent, false);
            }
            final ContactsInfoVO member = sectionMembers.get(section).get(position);
            CircleImageView avatarView = (CircleImageView) convertView.findViewById(R.id.talkgroup_mem_avatar);
            TextView nameView = (TextView) convertView.findViewById(R.id.talkgroup_mem_name);
            nameView.setText(member.getUserName());
            ImageLoader.getInstance().displayImage(UrlBuilder.getUserMobileSmallAvatarUrl(member.getUserId()), avatarView);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMemberClick(member);
                }
            });
            return convertView;
        }
    }
}
