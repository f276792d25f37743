/*
 * Shows the phone's address book as a letter-sectioned list and marks which entries belong to
 * registered platform users. Once READ_CONTACTS is granted, loadData reads the local contacts and
 * gives them to ContactsAdapter. It then sends all their phone numbers to the server, and
 * setFriends merges the returned users into the same rows. The activity and its inner adapter
 * share sectionTitles and matched, which setContacts rebuilds and which the side bar, the group
 * counts and row binding all read. UI events for accepted or deleted friendships change relation
 * on friendContacts and re-run the merge so rows redraw with the new state.
 */
package com.neusoft.snap.activities.contact;

import android.Manifest;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zalteto.cflac.R;
import com.runtime.permission.request.PermissionRequest;
import com.neusoft.libuicustom.SnapNoDataTip;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.contact.ContactUtils;
import com.neusoft.nmaf.contact.StringListUtils;
import com.neusoft.nmaf.contact.StringUtils2;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventHandler;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.snap.friend.FriendRequestApi;
import com.neusoft.snap.utils.ResourceStringUtils;
import com.neusoft.snap.utils.HttpRequestUtils;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.utils.PinyinUtils;
import com.neusoft.snap.views.CircleImageView;
import com.neusoft.snap.views.PinnedHeaderListView;
import com.neusoft.snap.views.SideBar;
import com.neusoft.snap.views.GroupedListAdapter;
import com.neusoft.snap.vo.ContactsInfoVO;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用户手机通讯录
 *
 */
public class MobileContactsActivity extends NmafFragmentActivity {

    private SnapTitleBar titleBar;

    private PinnedHeaderListView listView;

    private ContactsAdapter adapter;

    /**
     * Starts empty so getGroupCount returns 0 and the side bar finds nothing before the first
     * setContacts call.
     */
    private String[] sectionTitles = new String[0];

    /**
     * Replaced by whatever ContactUtils.loadPhoneContacts returns; loadData skips all work when
     * that is null.
     */
    private List<ContactsInfoVO> contacts = new ArrayList<>();
    //服务器匹配到的已注册用户
    private List<ContactsInfoVO> friendContacts = new ArrayList<>();

    /**
     * Indexed [section][child within section]; allocated by setContacts with the total contact
     * count as the second size, which bounds any child index in a section.
     */
    private boolean[][] matched;

    //没有数据时提示
    private SnapNoDataTip noDataTip;

    private SideBar sideBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_contacts);
        initView();
        adapter = new ContactsAdapter();
        listView.setAdapter(adapter);
        // Runs after the adapter is attached, because loadData and the permission callback call
        // methods on adapter.
        initData();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // loadData runs only from onGranted; on denial the list is never filled and a dialog
        // explains the contacts permission.
        PermissionRequest.with(getActivity())
                .permission(Manifest.permission.READ_CONTACTS)
                .callback(new PermissionRequest.PermissionCallback() {
                    @Override
                    public void onGranted(int requestCode) {
                        loadData();
                    }

                    @Override
                    public void onDenied(int requestCode) {
                        showPermissionDeniedDlg(getString(R.string.permission_contact_des), false);
                    }
                });
    }

    public void initView() {
        titleBar = (SnapTitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        listView = (PinnedHeaderListView) findViewById(R.id.mobile_contacts_list);

        noDataTip = (SnapNoDataTip) findViewById(R.id.no_data_tip);
        sideBar = (SideBar) findViewById(R.id.side_bar);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                if (adapter != null) {

                    // Converts a touched letter into a flat list position: each earlier section
                    // adds its children plus one header row. With sections A (3 contacts), B (2)
                    // and C, touching C gives position 2 and totalPosition (3+1)+(2+1)=7.
                    int position = 0;

                    boolean execute = false;
                    // The loop does not stop at a match, so if a title repeated the last
                    // occurrence would win.
                    for (int i = 0; i < sectionTitles.length; i++) {
                        if (s.equals(sectionTitles[i])) {
                            position = i;
                            execute = true;
                        }
                    }
                    int totalPosition = 0;
                    for (int j = 0; j < position; j++) {
                        totalPosition += adapter.getChildrenCount(j) + 1;
                    }
                    // A letter with no section leaves execute false and the list does not scroll.
                    if (execute) {
                        listView.setSelection(totalPosition); // 滚动到首次匹配位置
                    }
                }
            }
        });
    }

    /**
     * 加载数据
     */
    public void loadData() {
        // Every path that reaches the network call hides the loading view in one of its callbacks.
        showLoading();

        //从本地加载通讯录信息
        contacts = ContactUtils.loadPhoneContacts(this);
        // The local contacts are shown at once, before any server data, so unregistered entries
        // appear even if matching fails.
        if (contacts != null) {
            adapter.setContacts(contacts);
            adapter.notifyDataSetChanged();
            // An empty address book is treated the same as missing permission: the content area is
            // hidden and a combined tip is shown, and no request is sent.
            if (contacts.size() == 0) {
                hideLoading();
                //无数据,无权限提醒
                findViewById(R.id.fragment_content).setVisibility(View.GONE);
                noDataTip.showTip(getString(R.string.no_data_or_no_permission));
                return;
            }
            //查询手机号是否已注册为用户,发送手机号列表

            List<String> phones = new ArrayList<>();
            // One phone per contact, in list order; duplicates and null numbers are passed on
            // unchanged to the join.
            for (ContactsInfoVO contact : contacts) {
                phones.add(contact.getMobilephone());
            }
            String phoneStr = StringListUtils.join(phones);

            String url = UrlBuilder.getWebUrl() + "friend/mobiles";
            RequestParams params = new RequestParams();
            params.put("contacts", phoneStr);

            // The whole joined list goes as one "contacts" query parameter of a GET to
            // friend/mobiles.
            HttpRequestUtils.sendGet(url, params, new JsonResponseHandler() {

                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    hideLoading();
                    //将匹配到的已注册用户交给适配器
                    if (statusCode == 200) {
                        // A 200 response without a friends array leaves the rows as plain contacts
                        // with no error shown.
                        JSONArray friends = JsonUtils.getJSONArray(response, "friends");
                        if (friends != null) {
                            // Keeps the parsed list as friendContacts so the friend events can
                            // later change relation on these same objects.
                            friendContacts = JsonUtils.fromJsonArray(friends.toString(), ContactsInfoVO.class);
                            adapter.setFriends(friendContacts);
                        }
                    } else {
                        ToastUtils.showToastOnUiThread(getActivity(), "用户匹配失败");
                    }
                }

                @Override
                public void onFailure(Throwable e, String errorResponse) {
                    hideLoading();
                    ToastUtils.showToastOnUiThread(getActivity(), "用户匹配失败");
                }
            });
        }
    }

    /**
     * 接收到消息同意了对方的请求
     */
    @UIEventHandler(UIEventType.FriendMsgAccept)
    public void eventOnFriendMsgAccept(UIEvent uiEvent) {
        ReceivedMessageBodyBean message = (ReceivedMessageBodyBean) uiEvent.getData("data");

        // Assumes the event carries a message under "data"; the sender is compared with each
        // matched user's userId.
        Log.d("FriendMsgAccept", "----FriendMsgAccept----" + message.getSender());

        boolean changed = false;

        //循环的改变关系
        for (ContactsInfoVO vo : friendContacts) {
            // Only the first entry with that userId is updated, because the loop breaks after it.
            if (message.getSender().equals(vo.getUserId())) {
                // Relation "2" is the value getChildView treats as already a friend, which shows
                // the right-hand text instead of the add button.
                vo.setRelation("2");
                changed = true;
                break;
            }
        }
        if (changed) {
            // Re-running the merge copies the new relation from friendContacts onto the matching
            // phone contacts, which then rebind.
            adapter.setFriends(friendContacts);
        }
    }

    /**
     * 接收到好友被删除的消息
     */
    @UIEventHandler(UIEventType.FriendMsgDelete)
    public void eventOnFriendMsgDelete(UIEvent uiEvent) {
        ReceivedMessageBodyBean message = (ReceivedMessageBodyBean) uiEvent.getData("data");

        Log.d("FriendMsgDelete", "----FriendMsgDelete----" + message.getSender());

        boolean changed = false;

        //循环的改变关系
        for (ContactsInfoVO vo : friendContacts) {
            if (message.getSender().equals(vo.getUserId())) {
                // An empty relation is not "2", so the row shows the add button again.
                vo.setRelation("");
                changed = true;
                break;
            }
        }
        if (changed) {
            adapter.setFriends(friendContacts);
        }

    }

    /**
     * 通讯联系人列表适配器
     */
    class ContactsAdapter extends GroupedListAdapter {

        /**
         * The rows the adapter actually displays; setFriends replaces it with the merged list
         * through setContacts.
         */
        private List<ContactsInfoVO> mobileContacts = new ArrayList<>();

        /**
         * Used both for the merge and, in getChildView, to decide by phone number whether a row is
         * a registered user.
         */
        private List<ContactsInfoVO> friendList = new ArrayList<>();

        void setFriends(List<ContactsInfoVO> friends) {
            friendList.clear();
            friendList.addAll(friends);
            // The merge only happens when both lists have entries; otherwise friendList is updated
            // but the displayed rows stay as they are.
            if (mobileContacts.size() > 0 && friendList.size() > 0) {
                List<ContactsInfoVO> list = new ArrayList<>();
                for (ContactsInfoVO vo : mobileContacts) {
                    for (ContactsInfoVO friend : friendList) {
                        // Matches by phone string; a contact equal to several friends ends up with
                        // the fields of the last one in friendList.
                        if (TextUtils.equals(vo.getMobilephone(), friend.getMobilephone())) {
                            vo.setUserId(friend.getUserId());
                            vo.setRelation(friend.getRelation());
                            vo.setUserName(friend.getUserName());
                            vo.setFriendSwitch(friend.getFriendSwitch());
                            // Gives the server user the local contact name, so a friend row also
                            // carries the address-book label.
                            friend.setMobileContactName(vo.getMobileContactName());
                        }
                    }
                    list.add(vo);
                }
                // Server users that list.contains does not find among the phone contacts are
                // appended as extra rows, each given its own sort letter.
                for (ContactsInfoVO vo : friendList) {
                    if (!list.contains(vo)) {
                        try {
                            String sort = "";
                            // Takes the first pinyin letter of the platform user name, for example
                            // a name whose pinyin starts with "zh" goes under "Z".
                            if (StringUtils2.isNotEmpty(vo.getUserName())) {
                                sort = PinyinUtils.getPinyin(vo.getUserName()).substring(0, 1).toUpperCase();
                            }
                            // An empty name or a first character that is not A-Z after
                            // upper-casing falls into the "#" section.
                            if (sort.matches("[A-Z]")) {
                                vo.setSortLetters(sort.toUpperCase());
                            } else {
                                vo.setSortLetters("#");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        list.add(vo);
                    }
                }
                // Calls the outer adapter field, which is this same instance, so sections and
                // matched are rebuilt from the merged list.
                adapter.setContacts(list);
            }
        }

        public void setContacts(List<ContactsInfoVO> contacts) {
            mobileContacts.clear();
            mobileContacts.addAll(contacts);
            // Section titles come from the contacts' sort letters; group i of the list is
            // sectionTitles[i].
            sectionTitles = ContactUtils.getSectionIndexes(mobileContacts);
            // Fresh all-false flags on every reload; getChildView sets them as rows are bound.
            matched = new boolean[sectionTitles.length][mobileContacts.size()];
            this.notifyDataSetChanged();
        }

        @Override
        public int getGroupCount() {
            return sectionTitles.length;
        }

        @Override
        public int getChildrenCount(int i) {
            if (sectionTitles.length > 0) {
                // Filters the full list on every call, so the count always matches what
                // getChildView and onContactClicked index into.
                return ContactUtils.filterBySortLetter(mobileContacts, sectionTitles[i]).size();
            }
            return 0;
        }

        @Override
        public Object getChild(int i, int j) {
            // Returns the child index itself, not a contact; rows are resolved by section letter
            // and index instead.
            return j;
        }

        @Override
        public long getChildId(int i, int j) {
            return j;
        }

        @Override
        public View getGroupView(int i, View view, ViewGroup viewGroup) {
            // Sections with no children get a separate empty-head layout; a new header view is
            // inflated on each call and the recycled view is not reused.
            if (this.getChildrenCount(i) > 0) {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.groups_list_head, null);
                TextView groupName = (TextView) view.findViewById(R.id.group_head_name);
                groupName.setText(sectionTitles[i]);
            } else {
                view = LayoutInflater.from(getActivity()).inflate(
                        R.layout.groups_list_null_head, null);
            }
            return view;
        }

        /**
         * 联系人项的显示，分两种<br>
         * <ul>
         * <li>已注册的用户，显示头像和平台中的名称，并可点击<br>
         * <li>未注册的用户，只显示通讯录中的名称<br>
         * </ul>
         *
         */
        @Override
        public View getChildView(final int groupPosition, final int childPosition, View convertView,
                                 ViewGroup parent) {
            // Resolves the row by filtering mobileContacts to this section's letter and taking the
            // child index, the same lookup onContactClicked repeats.
            final ContactsInfoVO mobileContact = ContactUtils.filterBySortLetter(mobileContacts, sectionTitles[groupPosition]).get(childPosition);

            ViewHolder holder;
            // Inflates and caches the child views once per row view; recycled rows reuse the
            // holder stored in the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(getActivity(), R.layout.item_mobile_contacts_list, null);
                holder.avatarView = (CircleImageView) convertView.findViewById(R.id.item_img);
                holder.nameView = (TextView) convertView.findViewById(R.id.item_name);
                holder.singleNameView = (TextView) convertView.findViewById(R.id.item_name_single);
                holder.contentView = (TextView) convertView
                        .findViewById(R.id.item_content);
                holder.rightTextView = (TextView) convertView
                        .findViewById(R.id.item_right_text);
                holder.actionButton = (Button) convertView
                        .findViewById(R.id.item_right_button);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            //判断是否匹配
            for (int i = 0; i < friendList.size(); i++) {
                // A row counts as registered when its phone equals any server user's phone; the
                // flag is only ever set here, not cleared.
                if (mobileContact.getMobilephone().equals(friendList.get(i).getMobilephone())) {
                    matched[groupPosition][childPosition] = true;
                }
            }

            //初始显示联系人姓名
            holder.nameView.setText(mobileContact.getMobileContactName());
            holder.singleNameView.setText(mobileContact.getMobileContactName());

            // Registered rows open the contact detail when tapped and show avatar, both names and
            // either the add button or the already-friend text.
            if (matched[groupPosition][childPosition]) {
                // 可点击的已注册用户
                convertView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        onContactClicked(v, groupPosition, childPosition);
                    }
                });


                String avatarUrl = UrlBuilder.getUserMobileSmallAvatarUrl(mobileContact.getUserId());
                ImageLoader.getInstance().displayImage(avatarUrl, holder.avatarView);
                holder.singleNameView.setVisibility(View.GONE);
                holder.nameView.setVisibility(View.VISIBLE);
                holder.contentView.setVisibility(View.VISIBLE);
                holder.contentView.setText("示例平台:" + mobileContact.getUserName());

                String myUserId = UserProfileManager.getInstance().getUserId2();
                // Hides both right-side controls on the current user's own row.
                if (myUserId.equals(mobileContact.getUserId())) {
                    holder.actionButton.setVisibility(View.INVISIBLE);
                    holder.rightTextView.setVisibility(View.INVISIBLE);
                } else {
                    // Any relation other than "2", including the empty value set on delete, shows
                    // the add button.
                    if (mobileContact.getRelation().equals("2")) {
                        holder.actionButton.setVisibility(View.INVISIBLE);
                        holder.rightTextView.setVisibility(View.VISIBLE);
                    } else {
                        holder.actionButton.setVisibility(View.VISIBLE);
                        holder.rightTextView.setVisibility(View.INVISIBLE);
                        // The contact is stored on the button so the click handler reads the one
                        // bound last, even though the recycled button's listener is replaced on
                        // each bind.
                        holder.actionButton.setTag(R.id.tag_msg, mobileContact);
                        holder.actionButton.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                ContactsInfoVO friend = (ContactsInfoVO) v.getTag(R.id.tag_msg);
                                // When the friend switch check passes, the verification screen
                                // opens instead of sending a request directly.
                                if (ContactUtils.isFriendSwitchOn(friend)) {
                                    ContactUtils.openFriendVerify(getActivity(), friend.getUserId());
                                } else {
                                    // The request message is a string resource filled with the
                                    // current user's name.
                                    String userName = UserProfileManager.getInstance().getCurrentUser().getUserName();
                                    String requestMsg = ResourceStringUtils.getString(R.string.friend_verify_request_msg, userName);

                                    final String userId = friend.getUserId();
                                    final String userName2 = friend.getUserName();
                                    // userId and userName2 are captured in final locals so the
                                    // async success callback can build the chat target.
                                    ContactUtils.addFriend(friend.getUserId(), requestMsg, new FriendRequestApi.FriendRequestCallback() {

                                        @Override
                                        public void onSuccess() {
                                            ToastUtils.showToastOnUiThread(getActivity(), ResourceStringUtils.getString(R.string.friend_added));

                                            // On success a toast is shown and a chat opens with
                                            // the new friend, using the same small-avatar URL as
                                            // the row.
                                            ContactUtils.ChatTarget target = new ContactUtils.ChatTarget();
                                            String avatarUrl = UrlBuilder.getUserMobileSmallAvatarUrl(userId);
                                            target.setAvatarUrl(avatarUrl);
                                            target.setUserId(userId);
                                            target.setName(userName2);

                                            // 添加成功后打开这个好友
                                            ContactUtils.openChat(getActivity(), target);
                                        }

                                        @Override
                                        public void onError(String errorMsg) {
                                            ToastUtils.showToastOnUiThread(getActivity(), errorMsg);
                                        }
                                    });
                                }
                            }
                        });
                    }
                }
            } else {
                // 未注册的用户
                holder.avatarView.setImageResource(R.drawable.icon_default_person_small);
                // Clears any listener left from a recycled registered row, so unregistered rows
                // cannot be tapped.
                convertView.setOnClickListener(null);
                holder.singleNameView.setVisibility(View.VISIBLE);
                holder.nameView.setVisibility(View.GONE);
                holder.contentView.setVisibility(View.GONE);
                holder.actionButton.setVisibility(View.INVISIBLE);
                holder.rightTextView.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }

        void onContactClicked(View view, int groupPosition, int childPosition) {
            ContactUtils.ContactTarget target = new ContactUtils.ContactTarget();
            // Repeats the section filter from getChildView to get the same contact; only its
            // userId is passed to the detail screen.
            ContactsInfoVO mobileContact = ContactUtils.filterBySortLetter(mobileContacts, sectionTitles[groupPosition]).get(childPosition);
            target.setUserId(mobileContact.getUserId());
            ContactUtils.openContactDetail(getActivity(), target);
        }
    }

    /**
     * Holds one row's child views so getChildView can rebind a recycled row without repeating
     * findViewById.
     */
    class ViewHolder {
        //用户头像
        CircleImageView avatarView;

        //用户的手机通讯录中名称（备注名）
        TextView singleNameView;
        //用户的手机通讯录中名称（已注册时显示）
        TextView nameView;
        //用户在平台中的名称
        TextView contentView;

        //添加好友按钮
        Button actionButton;

        //已是好友
        TextView rightTextView;
    }
}
