/*
 * Loads and creates chat groups and their member lists, choosing between the IM connection, an
 * HTTP API and a local key-value cache. When IM is connected, the load methods register a one-shot
 * topic listener. That listener unregisters itself, parses the reply on a new thread, caches it as
 * JSON under "list" and reports success. Groups are cached in "talkgroupdata" and members in
 * "talkgroupMembers_" plus the group id, and the offline path reads the same stores back. Callers
 * get a map holding "list" and a "source" tag of Server or Local through UIEventManager, where
 * error code -2 means no usable cached data. Group creation and invites go over HTTP or an IM
 * subscription, and a group created over IM is appended to the cached group list.
 */
package com.neusoft.nmaf.im;

import android.text.TextUtils;
import android.util.Log;

import com.zalteto.cflac.R;
import com.neusoft.nmaf.contact.ContactUtils;
import com.neusoft.nmaf.contact.KeyValueStore;
import com.neusoft.nmaf.contact.StringListUtils;
import com.neusoft.nmaf.contact.StringUtils2;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.nmaf.im.beans.ReceivedMessageBean;
import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.nmaf.im.ui.event.UIEventManager;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.utils.HttpRequestUtils;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.vo.ContactsInfoVO;
import com.neusoft.snap.vo.PersonalInfoVO;
import com.neusoft.snap.vo.TalkGroupVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupManager {

    /**
     * Single shared instance, created on the first getInstance call and reused afterwards.
     */
    private static GroupManager instance = null;


    public static GroupManager getInstance() {
        if (instance == null) {
            instance = new GroupManager();
        }
        return instance;
    }


    /**
     * Private so instances only come from getInstance.
     */
    private GroupManager() {

    }

    /**
     * 加载微聊列表
     */
    public void loadGroupList(final ImResultCallback callBack) {
        // Set only on the offline path when the cache is empty or yields no list. The -2 error is
        // sent after the try block, so a missing cache is reported apart from an exception, which
        // gives -1.
        boolean isLocalDataMissing = false;
        try {
            // When connected, nothing is sent from here; the result arrives later through
            // GroupListListener on the group-list topic.
            if (ImHelper.isImConnected()) {
                GroupListListener listener = new GroupListListener(callBack);
                ImProvider.getInstance().addTopicListener(listener);
            } else {
                // Reads the list last written by parseGroupList, setNotifyStatus or
                // saveGroupLocally; the empty default means nothing has been cached yet.
                KeyValueStore kvStore = new KeyValueStore("talkgroupdata", true);
                String teamListStr = kvStore.getString("list", "");
                List<TalkGroupVO> list = null;
                if (StringUtils2.isNotEmpty(teamListStr)) {
                    list = JsonUtils.fromJsonArray(teamListStr, TalkGroupVO.class);
                }
                // Any non-null parsed list counts as success here, even an empty one, unlike
                // loadTeamMembers, which also requires at least one entry.
                if (list != null) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("list", list);
                    map.put("source", GetDataSource.Local);
                    UIEventManager.getInstance().sendSuccessCallBack(callBack, map);
                } else {
                    isLocalDataMissing = true;
                }
            }
        } catch (Exception e) {
            UIEventManager.getInstance().sendErrorCallBack(callBack, -1, e.toString());
        }

        if (isLocalDataMissing) {
            UIEventManager.getInstance().sendErrorCallBack(callBack, -2, "");
        }
    }


    /**
     * Plain alias that delegates to loadGroupList with the same callback.
     */
    public void loadGroups(ImResultCallback callBack) {
        loadGroupList(callBack);
    }


    /**
     * Appends each member's user id unless it is already in userIdList, keeping first-seen order.
     * Ids already in the list are also respected: starting from [a] with members b, a, b gives [a,
     * b]. The contains check scans the list, so cost grows with the square of the size.
     */
    void collectUserIds(List<ContactsInfoVO> memberList, List<String> userIdList) {
        for (int i = 0; i < memberList.size(); i++) {
            if (!userIdList.contains(memberList.get(i).getUserId())) {
                userIdList.add(memberList.get(i).getUserId());
            }
        }
    }


    /**
     * One-shot listener for the group-list topic that carries the caller's callback until the
     * server reply arrives.
     */
    class GroupListListener implements ImTopicListener {
        ImResultCallback callback;

        GroupListListener(ImResultCallback callback) {
            this.callback = callback;
        }

        @Override
        public String getTopic() {
            return Constant.Topic.GET_GROUP_LIST.getTopicStr();
        }

        @Override
        public void onMessage(final ReceivedMessageBean message) {
            // Unregisters before doing any work, so this instance handles only the first message
            // on its topic.
            ImProvider.getInstance().removeTopicListener(this);
            // Conversion and caching run on a separate thread instead of the thread that delivered
            // the message.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        Map<String, Object> map = new HashMap<>();
                        // parseGroupList both converts the reply and overwrites the cached group
                        // list before success is reported.
                        map.put("list", parseGroupList(message));
                        map.put("source", GetDataSource.Server);
                        UIEventManager.getInstance().sendSuccessCallBack(callback, map);
                    } catch (Exception e) {
                        e.printStackTrace();
                        UIEventManager.getInstance().sendErrorCallBack(callback, -1, e.toString());
                    }
                }
            }).start();

        }

        @Override
        public void onError(String error) {

        }
    }


    /**
     * One-shot listener for one group's member list; the group id is part of the topic, so each
     * group gets its own listener.
     */
    class GroupMembersListener implements ImTopicListener {
        ImResultCallback callback;
        String groupId;

        GroupMembersListener(String groupId, ImResultCallback callback) {
            this.callback = callback;
            this.groupId = groupId;
        }

        @Override
        public String getTopic() {
            // The topic is the members topic string with the group id appended directly, e.g. "g1"
            // is concatenated with no separator.
            return Constant.Topic.GET_GROUP_USERS.getTopicStr() + groupId;
        }

        @Override
        public void onMessage(final ReceivedMessageBean message) {
            ImProvider.getInstance().removeTopicListener(this);
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        // Only each entry's id and name are kept; these become the userId and
                        // userName of the cached contacts.
                        List<ReceivedMessageBodyBean> memberList = message.getData().getDatas();
                        List<ContactsInfoVO> contactList = new ArrayList<>();
                        for (ReceivedMessageBodyBean bodyBean : memberList) {
                            ContactsInfoVO contact = new ContactsInfoVO();
                            contact.setUserId(bodyBean.getId());
                            contact.setUserName(bodyBean.getName());
                            contactList.add(contact);
                        }
                        // Same per-group key that loadGroupMembers reads offline and
                        // loadTeamMembers writes, so data saved by one path is visible to the
                        // others.
                        KeyValueStore kvStore = new KeyValueStore("talkgroupMembers_" + groupId, true);
                        String imMembersStr = JsonUtils.toJson2(contactList);
                        kvStore.getEditor().putString("list", imMembersStr).commit();

                        Map<String, Object> map = new HashMap<>();
                        map.put("list", contactList);
                        map.put("source", GetDataSource.Server);
                        UIEventManager.getInstance().sendSuccessCallBack(callback, map);
                    } catch (Exception e) {
                        e.printStackTrace();
                        UIEventManager.getInstance().sendErrorCallBack(callback, -1, e.toString());
                    }
                }
            }).start();

        }

        @Override
        public void onError(String error) {

        }
    }


    /**
     * 加载Im群聊人员列表
     */
    public void loadGroupMembers(final String groupId, final ImResultCallback callBack) {
        // Same flag scheme as loadGroupList: it is set only offline when nothing usable is cached,
        // and leads to a -2 error after the try block.
        boolean isLocalDataMissing = false;
        try {
            // Connected: the reply is handled by a GroupMembersListener bound to this group id,
            // which also refreshes the cache.
            if (ImHelper.isImConnected()) {
                GroupMembersListener listener = new GroupMembersListener(groupId, callBack);
                ImProvider.getInstance().addTopicListener(listener);
            } else {
                // Reads the member cache written by GroupMembersListener or loadTeamMembers for
                // this group id.
                KeyValueStore kvStore = new KeyValueStore("talkgroupMembers_" + groupId, true);
                String teamMembersStr = kvStore.getString("list", "");
                List<ContactsInfoVO> list = null;
                if (StringUtils2.isNotEmpty(teamMembersStr)) {
                    list = JsonUtils.fromJsonArray(teamMembersStr, ContactsInfoVO.class);
                }
                if (list != null) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("list", list);
                    map.put("source", GetDataSource.Local);
                    UIEventManager.getInstance().sendSuccessCallBack(callBack, map);
                } else {
                    isLocalDataMissing = true;
                }
            }
        } catch (Exception e) {
            UIEventManager.getInstance().sendErrorCallBack(callBack, -1, e.toString());
        }

        if (isLocalDataMissing) {
            UIEventManager.getInstance().sendErrorCallBack(callBack, -2, "");
        }
    }


    /**
     * Fetches team members with an HTTP GET to "team/members" and caches them on success. If the
     * server code is not "0" or the request fails, it falls back to the cached members of the same
     * id.
     */
    public void loadTeamMembers(final String teamId, final ImResultCallback callBack) {

        RequestParams params = new RequestParams();
        UserProfileManager.getInstance().getUserId2();
        params.put("teamId", teamId);

        String url = UrlBuilder.getApiUrl() + "team/members";
        HttpRequestUtils.sendGet(url, params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int i, JSONObject jsonObject) {
                super.onSuccess(i, jsonObject);

                try {
                    // Only a code of exactly "0" is treated as success; any other value takes the
                    // cached-data branch below.
                    if (TextUtils.equals("0", jsonObject.getString("code"))) {
                        List<ContactsInfoVO> entityList = new ArrayList<ContactsInfoVO>();
                        JSONArray jsonArray = JsonUtils.getJSONArray(jsonObject, "data");
                        if (jsonArray != null) {
                            for (int k = 0; k < jsonArray.length(); k++) {
                                JSONObject entityObject = jsonArray.getJSONObject(k);
                                // Each entry is parsed as PersonalInfoVO and converted to
                                // ContactsInfoVO, so the cache holds the same type that
                                // loadGroupMembers later parses.
                                PersonalInfoVO entityVO = JsonUtils.fromJson(entityObject.toString(), PersonalInfoVO.class);
                                entityList.add(ContactUtils.convertToContactsInfo(entityVO));
                            }
                            // Overwrites this team's cached member list with the fresh server data
                            // before reporting it.
                            KeyValueStore kvStore = new KeyValueStore("talkgroupMembers_" + teamId, true);
                            String teamMembersStr = JsonUtils.toJson2(entityList);
                            kvStore.getEditor()
                                    .putString("list",
                                            teamMembersStr)
                                    .commit();

                            Map<String, Object> map = new HashMap<>();
                            map.put("list", entityList);
                            map.put("source", GetDataSource.Server);
                            UIEventManager.getInstance().sendSuccessCallBack(callBack, map);
                        }

                    } else {
                        KeyValueStore kvStore = new KeyValueStore("talkgroupMembers_" + teamId, true);
                        String teamMembersStr = kvStore.getString("list", "");
                        List<ContactsInfoVO> list = null;
                        if (StringUtils2.isNotEmpty(teamMembersStr)) {
                            list = JsonUtils.fromJsonArray(teamMembersStr, ContactsInfoVO.class);
                        }
                        // Here an empty cached list counts as missing and produces error -2 rather
                        // than an empty success.
                        if (list != null && list.size() > 0) {

                            Map<String, Object> map = new HashMap<>();
                            map.put("list", list);
                            map.put("source", GetDataSource.Local);
                            UIEventManager.getInstance().sendSuccessCallBack(callBack, map);
                        } else {
                            UIEventManager.getInstance().sendErrorCallBack(callBack, -2, "");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Malformed response JSON is reported as -2, the same code as missing cached
                    // data, not -1.
                    UIEventManager.getInstance().sendErrorCallBack(callBack, -2, "");
                }
            }

            @Override
            public void onFailure(Throwable throwable, String s) {
                // A failed request uses the same cache fallback as a non-zero server code.
                KeyValueStore kvStore = new KeyValueStore("talkgroupMembers_" + teamId, true);
                String teamMembersStr = kvStore.getString("list", "");
                List<ContactsInfoVO> list = null;
                if (StringUtils2.isNotEmpty(teamMembersStr)) {
                    list = JsonUtils.fromJsonArray(teamMembersStr, ContactsInfoVO.class);
                }
                if (list != null && list.size() > 0) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("list", list);
                    map.put("source", GetDataSource.Local);
                    UIEventManager.getInstance().sendSuccessCallBack(callBack, map);
                } else {
                    UIEventManager.getInstance().sendErrorCallBack(callBack, -2, "");
                }
            }
        });
    }


    /**
     * 创建群聊
     */
    public void createTeam(String avatar, String name, String ids, String introduce, final ImResultCallback callBack) {
        // Without a network, the call fails at once with the localized network-error text and
        // sends no request.
        if (!NetworkUtils.isNetworkAvailable()) {
            UIEventManager.getInstance().sendErrorCallBack(callBack, -1, SnapApplication.getInstance().getString(R.string.network_error));
            return;
        }
        RequestParams params = new RequestParams();
        params.put("avatar", avatar);
        params.put("name", name);
        params.put("ids", ids);
        params.put("introduce", introduce);

        // Team creation goes over HTTP to "team/create", while createDiscussionGroup creates its
        // group over the IM connection.
        String url = UrlBuilder.getApiUrl() + "team/create";
        if (NetworkUtils.isNetworkAvailable()) {
            HttpRequestUtils.sendAbsoluteRequest(url, params, new JsonResponseHandler() {
                @Override
                public void onSuccess(int i, JSONObject jsonObject) {
                    super.onSuccess(i, jsonObject);
                    String code = JsonUtils.getString(jsonObject, "code");
                    String msg = JsonUtils.getString(jsonObject, "msg");
                    // A code of "0" means success; otherwise the server's msg text becomes the
                    // error message with code -1.
                    if (code.equals("0")) {
                        JSONObject dataJson = JsonUtils.getJSONObject(jsonObject, "data");
                        Map<String, Object> map = new HashMap<>();
                        // The success map holds creatorId, groupId and groupName, all trimmed. The
                        // creator is the current user, and the id and name come from the
                        // response's data.discussionGroupId and data.discussionGroupName.
                        map.put("creatorId", UserProfileManager.getInstance().getCurrentUser().getUserId().trim());
                        map.put("groupId", JsonUtils.getString(dataJson, "discussionGroupId").trim());
                        map.put("groupName", JsonUtils.getString(dataJson, "discussionGroupName").trim());
                        UIEventManager.getInstance().sendSuccessCallBack(callBack, map);
                    } else {
                        UIEventManager.getInstance().sendErrorCallBack(callBack, -1, msg);
                    }
                }

                @Override
                public void onFailure(Throwable throwable, String s) {
                    super.onFailure(throwable, s);
                    // Transport failures carry an empty message, unlike server-side failures,
                    // which pass the server's msg.
                    UIEventManager.getInstance().sendErrorCallBack(callBack, -1, "");
                }
            });

        } else {
            UIEventManager.getInstance().sendErrorCallBack(callBack, -1, SnapApplication.getInstance().getString(R.string.network_error));
        }
    }


    /**
     * 创建Im群聊
     */
    public void createDiscussionGroup(List<ContactsInfoVO> imMemberList, String type, final ImResultCallback callBack) {

        // Like createTeam, this checks the network first and returns before any subscription when
        // it is unavailable.
        if (!NetworkUtils.isNetworkAvailable()) {
            UIEventManager.getInstance().sendErrorCallBack(callBack, -1, SnapApplication.getInstance().getString(R.string.network_error));
            return;
        }

        // The current user goes first, then the members, with duplicates dropped by
        // collectUserIds. With current user u1 and members u2, u1 the ids are [u1, u2].
        List<String> userIdList = new ArrayList<>();
        String userId = UserProfileManager.getInstance().getCurrentUser().getUserId();
        userIdList.add(userId);
        collectUserIds(imMemberList, userIdList);
        final Map<String, String> params = new HashMap<>();
        params.put("ids", StringListUtils.joinIds(userIdList));
        params.put("type", type);
        try {
            // The request goes out as a subscription with parameters. The listener's topic is
            // built from the same topic string and params, so the reply can be matched to this
            // request.
            ImProvider.getInstance().subscribeWithParams(Constant.Topic.CREATE_GROUP.getTopicStr(), params, new ImTopicListener() {

                @Override
                public String getTopic() {
                    return StringListUtils.buildTopic(Constant.Topic.CREATE_GROUP.getTopicStr(), params);
                }

                @Override
                public void onMessage(ReceivedMessageBean message) {
                    ImProvider.getInstance().removeTopicListener(this);

                    // Only a reply whose destination equals the topic rebuilt from these params is
                    // processed. The listener has already been removed at this point, even when
                    // the reply does not match.
                    if (message.getDestination().equals(StringListUtils.buildTopic(Constant.Topic.CREATE_GROUP.getTopicStr(), params))) {

                        // A code of -1 means failure, and the message's msg is passed on; any
                        // other numeric code is treated as success.
                        if (Integer.parseInt(message.getData().getCode()) == -1) {
                            String msg = message.getData().getMsg();
                            UIEventManager.getInstance().sendErrorCallBack(callBack, -1, msg);

                        } else {
                            Map<String, Object> map = new HashMap<>();
                            map.put("creatorId", UserProfileManager.getInstance().getCurrentUser().getUserId().trim());
                            map.put("groupId", message.getData().getDiscussionGroupId().trim());
                            map.put("groupName", message.getData().getDiscussionGroupName().trim());
                            UIEventManager.getInstance().sendSuccessCallBack(callBack, map);

                            // Runs after the success callback and appends the new group to the
                            // cached group list, so the offline loadGroupList can show it.
                            saveGroupLocally(message.getData());
                        }
                    }

                }

                @Override
                public void onError(String error) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            UIEventManager.getInstance().sendErrorCallBack(callBack, -1, "");
        }
    }

    /**
     * 新增群聊成员
     */
    public void inviteGroupMembers(String discussionGroupId, List<ContactsInfoVO> imMemberList, final ImResultCallback callBack) {
        // Only the selected members are sent, without the current user, unlike
        // createDiscussionGroup; duplicates are removed by collectUserIds.
        ArrayList<String> userIdList = new ArrayList<>();
        collectUserIds(imMemberList, userIdList);
        RequestParams params = new RequestParams();
        params.put("discussionGroupId", discussionGroupId);
        // The ids are joined with commas into a single parameter next to the target discussion
        // group id.
        params.put("ids", StringUtils2.join(userIdList, ",", ""));

        String url = UrlBuilder.getApiUrl() + "group/invite";
        try {
            ImHelper.getHttpClient().post(SnapApplication.getInstance(),
                    url, params, new JsonResponseHandler() {

                        @Override
                        public void onSuccess(JSONObject response) {
                            super.onSuccess(response);

                            Log.i("snap_im", "group/invite:" + response);
                            // The raw JSON response is passed to the callback as the result, and
                            // no server code is inspected here.
                            UIEventManager.getInstance().sendSuccessCallBack(callBack, response);
                        }

                        @Override
                        public void onFailure(Throwable error, String content) {
                            super.onFailure(error, content);
                            // The fixed message means "failed to add group members" and is used
                            // for both transport failures and thrown exceptions.
                            UIEventManager.getInstance().sendErrorCallBack(callBack, -1, "添加群组成员失败");
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            UIEventManager.getInstance().sendErrorCallBack(callBack, -1, "添加群组成员失败");
        }
    }


    /**
     * Converts each entry of the IM reply into a TalkGroupVO, copying id, count, creator, name,
     * type and avatar. It then replaces the whole cached group list with the result. Fields set
     * only locally, such as the notify status from setNotifyStatus, are not carried into the new
     * list.
     */
    public List<TalkGroupVO> parseGroupList(ReceivedMessageBean message) {

        List<ReceivedMessageBodyBean> retDatas = message.getData().getDatas();
        List<TalkGroupVO> list = new ArrayList<>();
        for (ReceivedMessageBodyBean bodyBean : retDatas) {

            TalkGroupVO talkGroup = new TalkGroupVO();
            talkGroup.setId(bodyBean.getId());
            talkGroup.setCount(bodyBean.getCount());
            talkGroup.setCreatorId(bodyBean.getCreatorId());
            talkGroup.setName(bodyBean.getName());
            talkGroup.setType(bodyBean.getType());
            talkGroup.setAvatar(bodyBean.getAvatar());
            list.add(talkGroup);
        }

        KeyValueStore kvStore = new KeyValueStore("talkgroupdata", true);
        String talkGroupListStr = JsonUtils.toJson2(list);
        kvStore.getEditor()
                .putString("list",
                        talkGroupListStr)
                .commit();

        return list;
    }

    /**
     * Rewrites the cached group list with the notify status of matching groups set to "0" when
     * notifications are on and "1" when off. With no cache, an empty list is written back.
     */
    public void setNotifyStatus(String discussionGroupId, boolean notifyStatus) {
        KeyValueStore kvStore = new KeyValueStore("talkgroupdata", true);
        String teamListStr = kvStore.getString("list", "");
        List<TalkGroupVO> list;
        if (TextUtils.isEmpty(teamListStr)) {
            list = new ArrayList<>();
        } else {
            list = JsonUtils.fromJsonArray(teamListStr, TalkGroupVO.class);
        }


        // Every entry with a matching id is updated; when none matches, the list is saved back
        // unchanged.
        for (TalkGroupVO talkGroupVO : list) {
            if (TextUtils.equals(discussionGroupId, talkGroupVO.getId())) {
                talkGroupVO
                        .setNotifyStatus(notifyStatus ? "0" : "1");
            }
        }

        String talkGroupStr = JsonUtils.toJson2(list);
        kvStore.getEditor()
                .putString("list",
                        talkGroupStr)
                .commit();
    }

    /**
     * 保留群数据
     */
    public void saveGroupLocally(ReceivedMessageBodyBean talkGroupBean) {

        // Appends one group built from an IM creation reply to the cached list, starting a new
        // list when nothing is cached.
        KeyValueStore kvStore = new KeyValueStore("talkgroupdata", true);

        String talkGroupStr = kvStore.getString("list", "");
        List<TalkGroupVO> list;
        if (!TextUtils.isEmpty(talkGroupStr)) {
            list = JsonUtils.fromJsonArray(talkGroupStr, TalkGroupVO.class);
        } else {
            list = new ArrayList<>();
        }

        TalkGroupVO talkGroupVO = new TalkGroupVO();
        // The id comes from discussionGroupId, while parseGroupList uses the entry's id field.
        // Type and avatar are not copied here.
        talkGroupVO.setId(talkGroupBean.getDiscussionGroupId());
        talkGroupVO.setCount(talkGroupBean.getCount());
        talkGroupVO.setCreatorId(talkGroupBean.getCreatorId());
        talkGroupVO.setName(talkGroupBean.getName());
        // Added at the end with no lookup for an existing entry of the same id.
        list.add(talkGroupVO);

        String talkGroupListStr = JsonUtils.toJson2(list);
        kvStore.getEditor()
                .putString("list",
                        talkGroupListStr)
                .commit();
    }

}
