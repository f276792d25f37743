/*
 * Shows one contact's profile and lets the viewer call, mail, open a chat, add or delete the
 * contact as a friend, or star them. onCreate reads the entry flags from the Intent, looks up the
 * views and attaches listeners while the action buttons are still disabled, then initData loads
 * the contact from the server when the network is up or from the local database otherwise. Both
 * paths end in bindContact, which stores contactInfo and chooses between an own-profile, a friend
 * and a non-friend layout, applying the hide, privacy and per-field shield flags. Friend-accept
 * and friend-delete UI events, and the delete dialog, adjust the buttons in place and may reload
 * from the server. onDestroy releases view references through clear.
 */
package com.neusoft.snap.activities.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalteto.cflac.R;
import com.neusoft.libuicustom.ActionSheetDialog;
import com.neusoft.libuicustom.ConfirmDialog;
import com.neusoft.libuicustom.SnapFormRow;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.contact.ContactUtils;
import com.neusoft.nmaf.contact.StringUtils2;
import com.neusoft.nmaf.im.ImResultCallback;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventHandler;
import com.neusoft.nmaf.im.ui.event.UIEventManager;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.activities.ImagePagerActivity;
import com.neusoft.snap.activities.feed.PersonalNewHomePageActivity;
import com.neusoft.snap.activities.webView.CommunityActivity;
import com.neusoft.snap.activities.webView.H5AppActivity;
import com.neusoft.snap.db.SnapDBManager;
import com.neusoft.snap.friend.FriendRequestApi.FriendRequestCallback;
import com.neusoft.snap.utils.HttpRequestUtils;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.ResourceStringUtils;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.vo.ContactsInfoVO;
import com.neusoft.snap.vo.PersonalInfoVO;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联系人详细信息界面
 */
public class ContactDetailInfoActivity extends NmafFragmentActivity {

    private SnapTitleBar titleBar;
    private TextView nameView;
    private TextView introduceView;
    private TextView companyView;
    private TextView positionView;
    private ImageView portraitView;
    private ImageView genderView;
    private SnapFormRow mobilePhoneRow;
    private SnapFormRow workPhoneRow;
    private SnapFormRow workEmailRow;
    private SnapFormRow certifyRow;
    private SnapFormRow faxRow;
    private SnapFormRow workPlaceRow;
    private SnapFormRow signatureRow;
    private LinearLayout departmentLayout;
    private LinearLayout knowledgeHomeLayout;
    private LinearLayout friendGroupLayout;
    private LinearLayout singleTalkLayout;
    private LinearLayout secureTalkLayout;
    private LinearLayout addFriendLayout;
    private TextView friendGroupTextView;
    /**
     * Built on first use by getDeleteFriendDialog and then reused, so its confirm listener is
     * attached only once.
     */
    private ConfirmDialog deleteFriendDialog = null;
    /**
     * Stays null until bindContact runs, so click handlers check it before acting. clear resets it
     * to null when the activity is destroyed.
     */
    private ContactsInfoVO contactInfo;
    /**
     * Read lazily from the "userId" extra by getContactUserId. Listeners read this field directly,
     * which works because initData calls getContactUserId before any click can happen.
     */
    private String userId = null;
    /**
     * Set from the bound contact in bindContact. It is passed on as the chat name and the homepage
     * extra.
     */
    private String userName = null;
    /**
     * The entry flags below are read once in onCreate and are used only by the friend-group click,
     * to choose between closing this screen and opening the homepage.
     */
    private boolean isFromPersonal = false;
    private boolean isFromContact = false;
    /**
     * Set in bindContact. The friend events and the delete dialog read it later to decide whether
     * a reload is needed.
     */
    private boolean isVp;
    private boolean isRebackFromContact = false; //人脉点击进入详情 界面跳转需要返回上一界面

    /**
     * Maps field keys that may appear in the contact's notShowFields list to the views they hide.
     * registerFieldViews fills it.
     */
    private HashMap<String, View> fieldViews = new HashMap<String, View>();

    private DisplayImageOptions imageOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_detail_info);

        // Extras are read before the listeners are set up, because the friend-group click branches
        // on them.
        isFromPersonal = getIntent().getBooleanExtra("isFromPersonal", false);
        isFromContact = getIntent().getBooleanExtra("isFromContact", false);
        isRebackFromContact = getIntent().getBooleanExtra("isRebackFromContact", false);
        // initView must run first so that setListeners and registerFieldViews receive non-null
        // views. initData comes last because it can bind a contact synchronously from the
        // database.
        initView();
        setListeners();
        initData();
    }

    private void initData() {
        // Built before any load, because bindContact hands these options to ImageLoader. The
        // default person icon is used while loading, for an empty URL and on failure.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.icon_default_person_small)
                .showImageForEmptyUri(R.drawable.icon_default_person_small)
                .showImageOnFail(R.drawable.icon_default_person_small)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        // Runs after initView so that every value stored in the map is a real view.
        registerFieldViews();

        // Online, the server copy is always fetched. Offline, the cached row is used, and
        // loadContactFromDb falls back to the server when no row is found.
        if (NetworkUtils.isNetworkAvailable()) {
            loadContactFromServer(getContactUserId());
        }
        else {
            loadContactFromDb(getContactUserId());
        }
    }

    private void setListeners() {
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });

        // Opens the contact's knowledge community, passing userId as "id". It is refused with a
        // toast when offline.
        knowledgeHomeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtils.isNetworkAvailable()) {
                    ToastUtils.showToastOnUiThread(SnapApplication.context, getString(R.string.network_error));
                    return;
                }
                // 联系人知识社区跳转
                Intent intent = new Intent(getActivity(), CommunityActivity.class);
                intent.putExtra("isKnowledgeHome", true);
                intent.putExtra("id", userId);
                startActivity(intent);

            }
        });
        // Does nothing until a contact is bound. It opens the artist page in H5AppActivity, with
        // the contact's third-party user id appended as the id query parameter and a fixed title.
        certifyRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != contactInfo) {
                    Intent intent = new Intent(ContactDetailInfoActivity.this, H5AppActivity.class);
                    String url = "http://gallery.example/page/artist/artistIntro.html?";
                    url += ("id=" + contactInfo.getThirdUserId());
                    intent.putExtra("H5_URL", url);
                    intent.putExtra("H5_TITLE_FIX_FLAG", true);
                    intent.putExtra("H5_TITLE", "数字艺术馆");
                    startActivity(intent);

                }
            }
        });
        // With the friend switch on for this contact, opens the verification screen. Otherwise it
        // sends the request directly, with a message built from the current user's name.
        addFriendLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (contactInfo != null) {
                    if (ContactUtils.isFriendSwitchOn(contactInfo)) {

                        ContactUtils.openFriendVerify(getActivity(), contactInfo.getUserId());

                    } else {

                        String message = ResourceStringUtils.getString(R.string.friend_verify_request_msg, UserProfileManager.getInstance().getCurrentUser().getUserName());

                        ContactUtils.addFriend(contactInfo.getUserId(), message, new FriendRequestCallback() {
                            @Override
                            public void onSuccess() {
                                ToastUtils.showToastOnUiThread(getActivity(), ResourceStringUtils.getString(R.string.friend_added));
                                // This screen closes on success and a chat with the new friend is
                                // opened, built from the userId and userName fields.
                                finish();
                                // add successful, then switch to chatting session
                                ContactUtils.ChatTarget chatTarget = new ContactUtils.ChatTarget();
                                chatTarget.setAvatarUrl(UrlBuilder.getUserMobileSmallAvatarUrl(userId));
                                chatTarget.setUserId(userId);
                                chatTarget.setName(userName);
                                ContactUtils.openChat(getActivity(), chatTarget);
                            }

                            @Override
                            public void onError(String error) {

                                ToastUtils.showToastOnUiThread(getActivity(), error);

                            }
                        });
                    }
                }
            }
        });

        // Uses the bound contact's id and name, then closes this screen so that going back from
        // chat skips the detail page.
        singleTalkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (contactInfo != null) {
                    // 跳入聊天界面
                    ContactUtils.ChatTarget target = new ContactUtils.ChatTarget();
                    target.setAvatarUrl(UrlBuilder.getUserMobileSmallAvatarUrl(contactInfo.getUserId()));
                    target.setName(contactInfo.getUserName());
                    target.setUserId(contactInfo.getUserId());
                    ContactUtils.openChat(getActivity(), target);
                    finish();
                }
            }
        });

        secureTalkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //TODO 点击进入私密聊天界面的处理
                ToastUtils.showToastOnUiThread(getActivity(), "点击这里进入密聊界面");
            }
        });

        // Opened from the personal page or from the contacts list with the reback flag, it simply
        // closes to return to the caller. From contacts without that flag, it opens the homepage
        // marked with isFromContact. Otherwise it opens the homepage without that mark.
        friendGroupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFromPersonal) {
                    finish();
                } else if (isRebackFromContact) {
                    finish();
                } else if (isFromContact) {
                    //从联系人进入时带上来源标记
                    Intent intent = new Intent(ContactDetailInfoActivity.this, PersonalNewHomePageActivity.class);
                    intent.putExtra("userId", userId);
                    intent.putExtra("userName", userName);
                    intent.putExtra("isFromContact", true);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(ContactDetailInfoActivity.this, PersonalNewHomePageActivity.class);
                    intent.putExtra("userId", userId);
                    intent.putExtra("userName", userName);
                    startActivity(intent);
                }

            }
        });

        // The three contact rows act only when a contact is bound and the value is non-empty.
        // bindContactDetails also disables rows whose value is hidden or empty.
        mobilePhoneRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (contactInfo != null && StringUtils2.isNotEmpty(contactInfo.getMobilephone())) {
                    ContactUtils.dialPhone(getActivity(), contactInfo.getMobilephone());
                }
            }
        });

        workPhoneRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (contactInfo != null && StringUtils2.isNotEmpty(contactInfo.getTelephone())) {
                    ContactUtils.dialPhone(getActivity(), contactInfo.getTelephone());
                }
            }
        });

        workEmailRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (contactInfo != null && StringUtils2.isNotEmpty(contactInfo.getEmail())) {
                    ContactUtils.sendEmail(getActivity(), contactInfo.getEmail());
                }
            }
        });
    }

    private void initView() {
        titleBar = (SnapTitleBar) findViewById(R.id.title_bar);

        // With the friend feature off, the right title area, which holds the more menu, is hidden
        // for good.
        if (!UserProfileManager.getInstance().isEnableFriend()) {
            titleBar.hideRightLayout();
        }

        nameView = (TextView) findViewById(R.id.tvContactName);
        introduceView = (TextView) findViewById(R.id.contact_detail_sign);
        companyView = (TextView) findViewById(R.id.contact_detail_company);
        positionView = (TextView) findViewById(R.id.contact_detail_position);
        portraitView = (ImageView) findViewById(R.id.imgPortrait);
        genderView = (ImageView) findViewById(R.id.imgContactGender);
        genderView.setVisibility(View.GONE);
        mobilePhoneRow = (SnapFormRow) findViewById(R.id.formrow_mobile_phone);
        workPhoneRow = (SnapFormRow) findViewById(R.id.formrow_work_phone);
        workEmailRow = (SnapFormRow) findViewById(R.id.formrow_work_email);
        certifyRow = (SnapFormRow) findViewById(R.id.formrow_certify);
        faxRow = (SnapFormRow) findViewById(R.id.formrow_fax);
        workPlaceRow = (SnapFormRow) findViewById(R.id.formrow_work_place);
        signatureRow = (SnapFormRow) findViewById(R.id.formrow_signature);
        departmentLayout = (LinearLayout) findViewById(R.id.contact_detail_dep_layout);
        // The rows stay disabled until bindContactDetails decides whether their values can be
        // acted on.
        mobilePhoneRow.setEnabled(false);
        workPhoneRow.setEnabled(false);
        workEmailRow.setEnabled(false);
        knowledgeHomeLayout = (LinearLayout) findViewById(R.id.knowledge_home_layout);
        singleTalkLayout = (LinearLayout) findViewById(R.id.single_talk_layout);
        secureTalkLayout = (LinearLayout) findViewById(R.id.secure_talk_layout);
        addFriendLayout = (LinearLayout) findViewById(R.id.add_friend_layout);
        //查看朋友圈入口
        friendGroupLayout = (LinearLayout) findViewById(R.id.friend_froup_layout);
        friendGroupTextView = (TextView) findViewById(R.id.friend_froup_textview);
        //数据加载前禁用按钮
        singleTalkLayout.setEnabled(false);
        secureTalkLayout.setEnabled(false);
        addFriendLayout.setEnabled(false);
        friendGroupLayout.setEnabled(false);

        // Hidden until bindContact decides which buttons fit this contact.
        friendGroupLayout.setVisibility(View.GONE);
        friendGroupTextView.setText(getString(R.string.feed_apps));
        addFriendLayout.setVisibility(View.GONE);
        singleTalkLayout.setVisibility(View.GONE);
        singleTalkLayout.setVisibility(View.GONE);
    }

    /**
     * A cache hit binds at once with no network call. A miss still tries the server, although this
     * method is reached only when NetworkUtils reports no network.
     */
    private void loadContactFromDb(String contactId) {
        SnapDBManager dbManager = SnapDBManager.getInstance(getApplication());
        ContactsInfoVO vo = dbManager.getContactInfo(contactId);

        if (vo != null) {
            bindContact(vo);
        } else {
            loadContactFromServer(getContactUserId());
        }
    }

    /**
     * The keys must match the strings the server puts in notShowFields. The signature, certify and
     * department views are not registered, so that list cannot hide them.
     */
    private void registerFieldViews() {
        fieldViews.put("name", nameView);
        fieldViews.put("gender", genderView);
        fieldViews.put("introduce", introduceView);
        fieldViews.put("mobilephone", mobilePhoneRow);
        fieldViews.put("telephone", workPhoneRow);
        fieldViews.put("email", workEmailRow);
        fieldViews.put("fax", faxRow);
        fieldViews.put("workPlace", workPlaceRow);
        fieldViews.put("company", companyView);
    }

    /**
     * Posts the contact's userId to user/obtain. The loading indicator is shown in onStart and
     * hidden in onFinish, so it is cleared after both success and failure.
     */
    private void loadContactFromServer(String contactId) {
        JsonResponseHandler handler = new JsonResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                showLoading();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                try {
                    // A missing code defaults to 0 and is treated as success. Any non-zero code
                    // only toasts msg and leaves the screen unchanged.
                    int code = JsonUtils.getInt(response, "code", 0);
                    String msg = JsonUtils.getString(response, "msg");
                    if (code != 0) {
                        ToastUtils.showToastOnUiThread(ContactDetailInfoActivity.this, msg);
                        return;
                    }

                    //获取个人信息后，需要检查是否为好友，如果是需要更新本地的好友信息
                    ContactUtils.clearFriendCache(getContactUserId());

                    JSONObject ret = response.getJSONObject("result");
                    // A null conversion result is replaced with an empty object, so the userId and
                    // userName taken from the raw result JSON are still set and bound.
                    ContactsInfoVO detailVo = ContactUtils.convertToContactsInfo(JsonUtils.fromJson(ret.toString(), PersonalInfoVO.class));
                    if (null == detailVo) {
                        detailVo = new ContactsInfoVO();
                    }

                    detailVo.setUserId(JsonUtils.getString(ret, "userId"));
                    detailVo.setUserName(JsonUtils.getString(ret, "userName"));

                    // Only friends are written to the local database. The UpdateLocalContactInfo
                    // broadcast then tells other screens to reload their contact data.
                    if (isFriend(detailVo)) {
                        SnapDBManager.getInstance(SnapApplication.getInstance()).saveContactInfo(detailVo);
                        UIEvent event = new UIEvent();
                        event.setType(UIEventType.UpdateLocalContactInfo);
                        UIEventManager.getInstance().broadcast(event);
                    }
                    bindContact(detailVo);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Throwable error, String content) {
                error.printStackTrace();

                ToastUtils.showToastResId(getActivity(), R.string.request_error);
            }

            @Override
            public void onFinish() {
                hideLoading();
            }
        };
        RequestParams params = new RequestParams();
        params.put("userId", contactId);

        HttpRequestUtils.postApi("user/obtain", params, handler);
    }

    /**
     * Returns the privacy string in place of the value when hide is true. For example, ("abc",
     * true) gives privacy_unopen and ("abc", false) gives "abc".
     */
    private String getShieldInfo(String mabegiven, boolean hide) {
        if (hide) {
            return getResources().getString(R.string.privacy_unopen);
        } else {
            return mabegiven;
        }
    }

    /**
     * A null or empty JSON string returns early and leaves any rows already added. Otherwise the
     * rows are cleared first, so rebinding after a reload does not duplicate them.
     */
    private void showDepartments(String depInfos, boolean hide) {
        if (TextUtils.isEmpty(depInfos)) {
            return;
        }

        if (departmentLayout != null) {
            departmentLayout.removeAllViews();
        }

        // Each parsed entry inflates one row showing department and position, appended to
        // departmentLayout in list order. A list that cannot be parsed adds nothing.
        List<PersonalInfoVO.DepInfo> depInfosList = JsonUtils.fromJsonArray(depInfos, PersonalInfoVO.DepInfo.class);
        if (null != depInfosList) {
            for (PersonalInfoVO.DepInfo depInfo : depInfosList) {
                LayoutInflater inflater = LayoutInflater.from(this);
                View root = inflater.inflate(R.layout.contact_detail_info_dep_layout, null);
                TextView department = (TextView) root.findViewById(R.id.contact_detail_info_dep_value);
                TextView position = (TextView) root.findViewById(R.id.contact_detail_info_dep_position_value);
                ImageView type = (ImageView) root.findViewById(R.id.contact_detail_info_dep_type);
                // With two or more departments, each row shows an enterprise or a part-time icon
                // based on deptType. With exactly one, the icon is made INVISIBLE, so it keeps its
                // space.
                if (depInfosList.size() > 1) {

                    type.setBackgroundResource("enterprise".equals(depInfo.deptType) ? R.drawable.detail_info_dep_enterprise : R.drawable.detail_info_dep_part_time);

                } else if (depInfosList.size() == 1) {
                    type.setVisibility(View.INVISIBLE);
                }
                String depName = null;
                // Composes the department label. For example, parentDept "A" with dept "B" gives
                // "A-B", and a single non-empty part is used alone. When both are empty,
                // position_undefined is shown.
                if (TextUtils.isEmpty(depInfo.parentDept)) {
                    depName = depInfo.dept;
                } else if (TextUtils.isEmpty(depInfo.dept)) {
                    depName = depInfo.parentDept;
                } else {
                    depName = depInfo.parentDept + "-" + depInfo.dept;
                }
                if (TextUtils.isEmpty(depName)) {
                    depName = getString(R.string.position_undefined);
                }

                String positionName = depInfo.position;
                if (TextUtils.isEmpty(positionName)) {
                    positionName = ContactDetailInfoActivity.this.getString(R.string.position_undefined);
                }
                // Defaults are filled in before shielding, so a hidden contact always shows the
                // privacy text, even for empty values.
                if (hide) {
                    depName = getShieldInfo(depName, hide);
                }
                department.setText(depName);

                if (hide) {
                    positionName = getShieldInfo(positionName, hide);
                }
                position.setText(positionName);

                departmentLayout.addView(root);
            }
        }
    }

    private void bindContact(final ContactsInfoVO contact) {
        // Stored first, because the listeners, the certify row and the more menu all read
        // contactInfo.
        contactInfo = contact;

        // The large avatar is displayed here. A tap opens the original-size avatar as the only
        // page of ImagePagerActivity.
        final String userPortraitUrl = UrlBuilder.getUserMobileLargeAvatarUrl(contact.getUserId());
        final String userOriginalPortraitUrl = UrlBuilder.getUserOriginalAvatarUrl(contact.getUserId());
        ImageLoader.getInstance().displayImage(userPortraitUrl, portraitView, imageOptions);
        portraitView.setEnabled(true);
        portraitView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                List<String> imageUrls = new ArrayList<String>();
                imageUrls.add(userOriginalPortraitUrl);

                String[] urls = imageUrls.toArray(new String[imageUrls.size()]);
                Intent intent = new Intent(getActivity(), ImagePagerActivity.class);
                intent.putExtra("image_urls", urls);
                intent.putExtra("position", 0);
                startActivity(intent);
            }
        });
        // hide == 1 makes getShieldInfo replace every shielded value with the privacy text.
        boolean hide = contact.getHide() == 1;
        userName = contact.getUserName();
        nameView.setText(StringUtils2.defaultIfEmpty(userName, "暂无"));
        // The header introduction and the signature row show the same introduce value, each
        // shielded by hide.
        introduceView.setText(getShieldInfo(StringUtils2.defaultIfEmpty(contact.getIntroduce(), "暂无"), hide));
        signatureRow.setText(getShieldInfo(StringUtils2.defaultIfEmpty(contact.getIntroduce(), "暂无"), hide));

        // Any non-empty gender other than 男 shows the woman icon. An empty gender hides the icon.
        if (!StringUtils2.isEmpty(contact.getGender())) {
            genderView.setVisibility(View.VISIBLE);
            if("男".equals(contact.getGender())){
                genderView.setImageResource(R.drawable.icon_man);
            }else {
                genderView.setImageResource(R.drawable.icon_woman);
            }
        } else {
            genderView.setVisibility(View.GONE);
        }
        PersonalInfoVO userInfo = UserProfileManager.getInstance().getCurrentUser();
        // When the current user and the contact both have type 0, the company and position header
        // is hidden. In every other case the introduction, work place and department rows are
        // hidden instead.
        if (isPublicProfile(userInfo) && isPublicContact(contact)) {
            companyView.setVisibility(View.GONE);
            positionView.setVisibility(View.GONE);

        } else {
            introduceView.setVisibility(View.GONE);
            workPlaceRow.setVisibility(View.GONE);
            departmentLayout.setVisibility(View.GONE);

        }

        // Only an authentication value of "1" shows the certify row, labelled with the contact's
        // user name.
        if (TextUtils.equals(contact.getAuthentication(), "1")) {
            certifyRow.setVisibility(View.VISIBLE);
            String certifyName = contactInfo.getUserName();
            certifyRow.setText(certifyName);
        } else {
            certifyRow.setVisibility(View.GONE);
        }

        isVp = isVpContact(contact);

        showDepartments(contact.getDeptInfos(), hide);

        // Each listed field that is found in fieldViews is hidden. Name, gender, introduce and
        // company become INVISIBLE so the header layout keeps its shape, and the other fields
        // become GONE. Unknown keys and a null list are ignored.
        List<String> shieldFieldsList = JsonUtils.fromJsonArray(contact.getNotShowFields(), String.class);
        if (shieldFieldsList != null) {
            for (String field : shieldFieldsList) {
                if (fieldViews.containsKey(field)) {

                    if (TextUtils.equals(field, "name") ||
                            TextUtils.equals(field, "gender") ||
                            TextUtils.equals(field, "introduce") ||
                            TextUtils.equals(field, "company")) {
                        View view = fieldViews.get(field);
                        view.setVisibility(View.INVISIBLE);
                    } else {
                        fieldViews.get(field).setVisibility(View.GONE);
                    }
                }
            }
        }

        // Exactly one of three layouts is chosen: own profile, friend, or non-friend. For the own
        // profile, the whole function bar is hidden.
        if (isCurrentUser()) {
            // show personal view
            titleBar.hideRightLayout();
            bindContactDetails(contact);
            findViewById(R.id.contact_function).setVisibility(View.GONE);
            addFriendLayout.setVisibility(View.GONE);
            singleTalkLayout.setEnabled(false);
            friendGroupLayout.setVisibility(View.VISIBLE);
        } else if (isFriend(contact)) {
            // show friend view
            bindContactDetails(contact);
            addFriendLayout.setVisibility(View.GONE);
            singleTalkLayout.setVisibility(View.VISIBLE);
            friendGroupLayout.setVisibility(View.VISIBLE);
            // The click re-checks isFriend on the captured contact, which is the object whose star
            // flag toggleStarFriend updates.
            titleBar.setRightLayoutClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isFriend(contact)) {
                        showMoreMenu();
                    }
                }
            });
        } else {
            titleBar.hideRightLayout();

            // A non-VP user viewing a VP non-friend gets the privacy placeholders instead of the
            // contact's details, and chat is made INVISIBLE.
            if (!isVpSelf(userInfo) && isVp) {
                // show no friend vp view
                addFriendLayout.setVisibility(View.VISIBLE);
                singleTalkLayout.setVisibility(View.INVISIBLE);
                friendGroupLayout.setVisibility(View.GONE);
                showPrivacyPlaceholders();
            } else {
                // show public view
                bindContactDetails(contact);
                // In the public non-friend view, add-friend appears only when the friend feature
                // is enabled. Chat is removed when chat is limited to friends.
                if (UserProfileManager.getInstance().isEnableFriend()) {
                    addFriendLayout.setVisibility(View.VISIBLE);
                    friendGroupLayout.setVisibility(View.GONE);
                }
                if (UserProfileManager.getInstance().isFriendChatOnly()) {
                    singleTalkLayout.setVisibility(View.GONE);
                } else {
                    singleTalkLayout.setVisibility(View.VISIBLE);
                }
                singleTalkLayout.setEnabled(canSendMsg() && !isCurrentUser());
            }
        }
        // Every action button was disabled in initView until a contact is bound. From here on they
        // stay enabled, including after a later reload, except chat, which follows canSendMsg and
        // the own-profile check.
        addFriendLayout.setEnabled(true);
        singleTalkLayout.setEnabled(canSendMsg() && !isCurrentUser());
        secureTalkLayout.setEnabled(true);
        friendGroupLayout.setEnabled(true);
    }

    /**
     * Replaces every contact value with the privacy text in grey and disables the clickable rows,
     * so no dial or mail action can start.
     */
    private void showPrivacyPlaceholders() {
        String privacy = getResources().getString(R.string.privacy_unopen);
        companyView.setText(privacy);
        positionView.setText(privacy);

        int deselectedColor = getResources().getColor(R.color.formrow_text);
        mobilePhoneRow.setValueTextColor(deselectedColor);
        mobilePhoneRow.setText(privacy);

        workPhoneRow.setValueTextColor(deselectedColor);
        workPhoneRow.setText(privacy);

        workEmailRow.setValueTextColor(deselectedColor);
        workEmailRow.setText(privacy);

        faxRow.setValueTextColor(deselectedColor);
        faxRow.setText(privacy);

        workPlaceRow.setText(privacy);

        mobilePhoneRow.setEnabled(false);
        workPhoneRow.setEnabled(false);
        workEmailRow.setEnabled(false);
    }

    /**
     * Each row is grey when hide is set or the value is empty, and green when a value is shown.
     * Its text goes through defaultIfEmpty and then getShieldInfo.
     */
    private void bindContactDetails(ContactsInfoVO contact) {
        boolean hide = contact.getHide() == 1;

        int deselectedColor = 0;

        companyView.setText(getShieldInfo(StringUtils2.defaultIfEmpty(contact.getCompany(), "暂无"), hide));
        positionView.setText(getShieldInfo(StringUtils2.defaultIfEmpty(contact.getPos(), "暂无"), hide));

        // hideMobile == 1 shows 未公开 for the mobile row whatever hide is, and keeps that row
        // disabled below.
        boolean isMobileShield = contact.getHideMobile() == 1;
        if (isMobileShield) {
            deselectedColor = getResources().getColor(R.color.formrow_text);
            mobilePhoneRow.setValueTextColor(deselectedColor);
            mobilePhoneRow.setText("未公开");
        } else {
            boolean isPhoneEmpty = StringUtils2.isEmpty(contact.getMobilephone());
            // For example, with hide 0 and mobile "123", the row is green, shows "123" and is
            // enabled. With hide 1, it is grey, shows the privacy text and is disabled.
            if (hide || isPhoneEmpty) {
                deselectedColor = getResources().getColor(R.color.formrow_text);
            } else if (!isPhoneEmpty) {
                deselectedColor = getResources().getColor(R.color.common_text_color_green);
            }
            mobilePhoneRow.setValueTextColor(deselectedColor);
            mobilePhoneRow.setText(getShieldInfo(StringUtils2.defaultIfEmpty(contact.getMobilephone(), "暂无"), hide));
        }

        boolean isWorkPhoneEmpty = StringUtils2.isEmpty(contact.getTelephone());
        if (hide || isWorkPhoneEmpty) {
            deselectedColor = getResources().getColor(R.color.formrow_text);
        } else if (!isWorkPhoneEmpty) {
            deselectedColor = getResources().getColor(R.color.common_text_color_green);
        }
        workPhoneRow.setValueTextColor(deselectedColor);
        workPhoneRow.setText(getShieldInfo(StringUtils2.defaultIfEmpty(contact.getTelephone(), "暂无"), hide));

        boolean isWorkEmailEmpty = StringUtils2.isEmpty(contact.getEmail());
        if (hide || isWorkEmailEmpty) {
            deselectedColor = getResources().getColor(R.color.formrow_text);
        } else if (!isWorkEmailEmpty) {
            deselectedColor = getResources().getColor(R.color.common_text_color_green);
        }
        workEmailRow.setValueTextColor(deselectedColor);
        workEmailRow.setText(getShieldInfo(StringUtils2.defaultIfEmpty(contact.getEmail(), "暂无"), hide));

        boolean isFaxEmpty = StringUtils2.isEmpty(contact.getFax());
        if (hide || isFaxEmpty) {
            deselectedColor = getResources().getColor(R.color.formrow_text);
        } else if (!isFaxEmpty) {
            deselectedColor = getResources().getColor(R.color.common_text_color_green);
        }
        faxRow.setValueTextColor(deselectedColor);
        faxRow.setText(getShieldInfo(StringUtils2.defaultIfEmpty(contact.getFax(), "暂无"), hide));

        workPlaceRow.setText(getShieldInfo(StringUtils2.defaultIfEmpty(contact.getWorkPlace(), "暂无"), hide));

        // The enabled state matches the green colour, so only rows that show a real value respond
        // to clicks.
        mobilePhoneRow.setEnabled(!isMobileShield && !hide && !StringUtils2.isEmpty(contact.getMobilephone()));
        workPhoneRow.setEnabled(!hide && !StringUtils2.isEmpty(contact.getTelephone()));
        workEmailRow.setEnabled(!hide && !StringUtils2.isEmpty(contact.getEmail()));
    }

    private void showMoreMenu() {
        // The label depends on the current star flag, so it reads cancel-star for a starred friend
        // and set-star otherwise.
        String toggleFriendText = contactInfo.getStarFriend() ? getString(R.string.cancel_star_friends) : getString(R.string.set_star_friends);

        List<ActionSheetDialog.ActionSheetItem> items = new ArrayList<ActionSheetDialog.ActionSheetItem>();
        items.add(new ActionSheetDialog.ActionSheetItem(getString(R.string.delete_friends), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getDeleteFriendDialog().show();
            }
        }));

        items.add(new ActionSheetDialog.ActionSheetItem(toggleFriendText, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                confirmToggleStarFriend();
            }
        }));

        // The cancel item has no listener, so it only closes the sheet.
        items.add(new ActionSheetDialog.ActionSheetItem(getString(R.string.cancel_button), null));
        if (items.size() > 0) {
            ActionSheetDialog actionSheetDialog = new ActionSheetDialog(getActivity());
            for (ActionSheetDialog.ActionSheetItem item : items) {
                actionSheetDialog.addItem(item);
            }
            // init must run after all items are added and before show.
            actionSheetDialog.init();
            actionSheetDialog.show();
        }
    }

    /**
     * Does nothing without a bound contact or for non-friends. The confirm text is chosen by the
     * current star flag.
     */
    private void confirmToggleStarFriend() {
        if (contactInfo == null) {
            return;
        }

        if (isFriend(contactInfo)) {
            ConfirmDialog confirmDialog = new ConfirmDialog(this);
            confirmDialog.setTitle("提示");
            String content = getString(contactInfo.getStarFriend() ? R.string.cancel_star_friends_confirm : R.string.set_star_friends_tip);

            confirmDialog.setContent(content);
            confirmDialog.setOnConfirmListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The current star flag is passed as cancel. For example, a starred friend
                    // sends cancel = true, and success stores false.
                    toggleStarFriend(contactInfo.getUserId(), contactInfo.getStarFriend());
                }
            });
            confirmDialog.show();
        }
    }

    private ConfirmDialog getDeleteFriendDialog() {
        if (deleteFriendDialog == null) {
            deleteFriendDialog = new ConfirmDialog(getActivity());
            // Created once per activity instance. Later shows reuse the same dialog and listener.
            deleteFriendDialog.setMessage(R.string.confirm_delete_friend);
            deleteFriendDialog.setTitle("提示");
            deleteFriendDialog.setOnConfirmListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When offline, the dialog action stops before the loading indicator is shown.
                    if (!NetworkUtils.isNetworkAvailable()) {
                        ToastUtils.showToastResId(SnapApplication.context, R.string.network_error);
                        return;
                    }

                    showLoading();

                    // On success the buttons are switched to the non-friend state in place,
                    // without rebinding the contact.
                    ContactUtils.deleteFriend(getActivity(), getContactUserId(), new ImResultCallback() {
                        @Override
                        public void onSuccess(Object object) {
                            hideLoading();

                            ToastUtils.showToastOnUiThread(ContactDetailInfoActivity.this.getActivity(), "已解除好友关系");

                            // clear sets titleBar to null in onDestroy, so a result that arrives
                            // after the screen is gone stops here.
                            if (titleBar == null) {
                                return;
                            }

                            if (UserProfileManager.getInstance().isEnableFriend()) {
                                addFriendLayout.setVisibility((View.VISIBLE));
                                friendGroupLayout.setVisibility((View.GONE));
                            }
                            PersonalInfoVO userInfo = UserProfileManager.getInstance().getCurrentUser();
                            // A non-VP user who has just unfriended a VP contact is set to
                            // INVISIBLE chat and a server reload, whose bind then shows the
                            // privacy placeholders.
                            boolean hide = !isVpSelf(userInfo) && isVp;

                            if (UserProfileManager.getInstance().isFriendChatOnly() || hide) {
                                singleTalkLayout.setVisibility(View.INVISIBLE);
                            } else {
                                singleTalkLayout.setVisibility(View.VISIBLE);
                            }
                            titleBar.hideRightLayout();

                            if (hide) {
                                loadContactFromServer(getContactUserId());
                            }
                        }

                        @Override
                        public void onError(int errCode, String message) {
                            hideLoading();

                            ToastUtils.showToastOnUiThread(ContactDetailInfoActivity.this.getActivity(), "操作失败");
                        }
                    });
                }
            });

        }

        return deleteFriendDialog;
    }

    /**
     * Caches the "userId" extra. After clear resets the field, a later call reads the Intent
     * again.
     */
    private String getContactUserId() {
        if (userId == null) {
            userId = getIntent().getStringExtra("userId");
        }

        return userId;
    }

    /**
     * Defaults to true when the caller passes no "canSendMsg" extra.
     */
    private boolean canSendMsg() {
        return getIntent().getBooleanExtra("canSendMsg", true);
    }

    /**
     * The VP flag is the integer 1. Both this contact check and the self check below use that
     * rule.
     */
    private boolean isVpContact(ContactsInfoVO contact) {
        return contact.getVp() == 1;

    }

    private boolean isVpSelf(PersonalInfoVO personalInfoVO) {
        return personalInfoVO.getVp() == 1;
    }

    /**
     * Type 0 is treated as public for both the viewer's profile and the contact.
     */
    private boolean isPublicProfile(PersonalInfoVO profile) {
        return profile.getType() == 0;
    }

    private boolean isPublicContact(ContactsInfoVO contact) {
        return contact.getType() == 0;
    }

    /**
     * A null contact counts as not a friend. Otherwise only a relation of "2" counts.
     */
    private boolean isFriend(ContactsInfoVO contact) {

        if (contact == null) {
            return false;
        }

        return TextUtils.equals(contact.getRelation(), "2");
    }

    private boolean isCurrentUser() {
        return ContactUtils.isSelf(getContactUserId());
    }


    private void toggleStarFriend(final String userId, final boolean cancel) {
        // The toast warns when offline, and the request is still sent afterwards.
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtils.showToastOnUiThread(this, getString(R.string.network_error));
        }

        String requestUrl = UrlBuilder.getFriendSetStarUrl();
        RequestParams params = new RequestParams();
        params.put("friendId", userId);
        // Posts only friendId to the star URL. The new state is decided locally from cancel.
        HttpRequestUtils.sendAbsoluteRequest(requestUrl, params, new JsonResponseHandler() {

            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(JSONObject response) {
                hideLoading();

                try {
                    // The server's msg is toasted whether or not the call succeeded. A missing msg
                    // or code ends in the JSONException handler.
                    ToastUtils.showToastOnUiThread(ContactDetailInfoActivity.this, response.getString("msg"));
                    // Only code "0" updates the database row, the in-memory contact and the
                    // broadcast, so the next menu shows the flipped label.
                    if (TextUtils.equals("0", response.getString("code"))) {
                        SnapDBManager.getInstance(ContactDetailInfoActivity.this).updateStarFriend(userId, !cancel);
                        contactInfo.setStarFriend(!cancel);

                        UIEvent event = new UIEvent();
                        event.setType(UIEventType.UpdateLocalContactInfo);
                        UIEventManager.getInstance().broadcast(event);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                hideLoading();
                ToastUtils.showToastOnUiThread(ContactDetailInfoActivity.this, getString(R.string.network_error));
            }
        });
    }

    /**
     * Matches when the contact is either the sender or the recipient of the accept message. It
     * switches the buttons to the friend layout and shows the right title area.
     */
    @UIEventHandler(UIEventType.FriendMsgAccept)
    public void eventOnFriendMsgAccept(UIEvent event) {
        // check whether receive the new added friend message
        ReceivedMessageBodyBean messageInfo = (ReceivedMessageBodyBean) event.getData("data");

        if (messageInfo.getSender().equals(getContactUserId()) || messageInfo.getRecipient().equals(getContactUserId())) {
            addFriendLayout.setVisibility(View.GONE);
            singleTalkLayout.setVisibility(View.VISIBLE);
            friendGroupLayout.setVisibility(View.VISIBLE);
            titleBar.showRightLayout();
            PersonalInfoVO userInfo = UserProfileManager.getInstance().getCurrentUser();
            // A restricted VP contact is reloaded so that, as a friend, the full details are
            // bound.
            boolean hide = !isVpSelf(userInfo) && isVp;
            if (hide) {
                loadContactFromServer(getContactUserId());
            }
        }
    }

    /**
     * Only a delete message sent by this contact matches. It resets the buttons the same way the
     * delete dialog's success path does.
     */
    @UIEventHandler(UIEventType.FriendMsgDelete)
    public void eventOnFriendMsgDelete(UIEvent event) {
        // check whether receive the friend deleted message
        ReceivedMessageBodyBean messageInfo = (ReceivedMessageBodyBean) event.getData("data");

        if (messageInfo.getSender().equals(getContactUserId())) {
            if (UserProfileManager.getInstance().isEnableFriend()) {
                addFriendLayout.setVisibility((View.VISIBLE));
                friendGroupLayout.setVisibility((View.GONE));
            }

            PersonalInfoVO userInfo = UserProfileManager.getInstance().getCurrentUser();
            boolean hide = !isVpSelf(userInfo) && isVp;

            if (UserProfileManager.getInstance().isFriendChatOnly() || hide) {
                singleTalkLayout.setVisibility(View.INVISIBLE);
            } else {
                singleTalkLayout.setVisibility(View.VISIBLE);
            }
            titleBar.hideRightLayout();
            if (hide) {
                loadContactFromServer(getContactUserId());
            }
        }
    }

    /**
     * super.onDestroy runs before clear, and clear drops the cached views and the contact data.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        clear();
    }

    /**
     * Views are emptied or have their backgrounds removed before their references are nulled.
     * Callbacks that arrive afterwards rely on null checks such as the titleBar test in the delete
     * dialog.
     */
    private void clear() {
        if (friendGroupLayout != null) {
            friendGroupLayout.removeAllViews();
            friendGroupLayout = null;
        }

        if (addFriendLayout != null) {
            addFriendLayout.removeAllViews();
            addFriendLayout = null;
        }


        if (singleTalkLayout != null) {
            singleTalkLayout.removeAllViews();
            singleTalkLayout = null;
        }

        if (fieldViews != null) {
            fieldViews.clear();
            fieldViews = null;
        }

        if (portraitView != null) {
            portraitView.setBackgroundDrawable(null);
            portraitView = null;
        }

        if (genderView != null) {
            genderView.setBackgroundDrawable(null);
            genderView = null;
        }

        if (departmentLayout != null) {
            departmentLayout.removeAllViews();
            departmentLayout = null;
        }

        friendGroupTextView = null;
        titleBar = null;
        nameView = null;
        contactInfo = null;
        introduceView = null;
        companyView = null;
        positionView = null;
        mobilePhoneRow = null;
        workPhoneRow = null;
        workEmailRow = null;
        faxRow = null;
        workPlaceRow = null;
        deleteFriendDialog = null;
        userId = null;
        userName = null;
        imageOptions = null;
    }
}
