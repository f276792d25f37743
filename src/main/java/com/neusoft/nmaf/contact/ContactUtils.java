/*
 * Static helpers for the contact and chat screens. They turn server replies into UI events and
 * local database writes, read the device phone book into sortable contact records, and build the
 * intents that open chat, group, contact detail and login screens. Several openers set the shared
 * static ImHelper.chatTarget and ImHelper.chatType before starting a chat screen, so those fields
 * hold the conversation opened most recently. Member-picking flows first register a
 * MemberSelectCallback with SelectHelper and then start SelectMembersActivity. That callback later
 * receives the chosen members and the stack of picker activities, and finishes those activities
 * when the action ends. Network helpers report back through UIEventManager broadcasts or
 * ImResultCallback, and sort letters are the first Pinyin letter of a name, or "#" when that is
 * not A to Z.
 */
package com.neusoft.nmaf.contact;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zalteto.cflac.R;
import com.neusoft.libuicustom.ConfirmDialog;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.common.ActivityCollector;
import com.neusoft.nmaf.im.GroupManager;
import com.neusoft.nmaf.im.ImHelper;
import com.neusoft.nmaf.im.ImResultCallback;
import com.neusoft.nmaf.im.MessageBuilder;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventManager;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.activities.CommonFragmentActivity;
import com.neusoft.snap.activities.MainTabActivity;
import com.neusoft.snap.activities.account.ContactDetailInfoActivity;
import com.neusoft.snap.activities.account.LoginActivity;
import com.neusoft.snap.activities.contact.MobileContactsActivity;
import com.neusoft.snap.activities.department.MyDeptListActivity;
import com.neusoft.snap.activities.department.NewOrgMemberListActivity;
import com.neusoft.snap.activities.department.OrganizationListActivity;
import com.neusoft.snap.activities.friends.FriendRequestListActivity;
import com.neusoft.snap.activities.friends.FriendVerifyRequestActivity;
import com.neusoft.snap.activities.group.CreateGroupActivity;
import com.neusoft.snap.activities.im.ChatActivity;
import com.neusoft.snap.activities.im.MicroAppChatActivity;
import com.neusoft.snap.activities.im.OfficialAccountsChatActivity;
import com.neusoft.snap.activities.im.RenameGroupActivity;
import com.neusoft.snap.activities.im.SecurityChatActivity;
import com.neusoft.snap.activities.im.SelectMembersActivity;
import com.neusoft.snap.activities.im.MemberSelectCallback;
import com.neusoft.snap.activities.im.SelectHelper;
import com.neusoft.snap.activities.im.TalkGroupChatActivity;
import com.neusoft.snap.activities.im.TalkGroupDetailInfoActivity;
import com.neusoft.snap.activities.im.TalkGroupMemActivity;
import com.neusoft.snap.activities.qrcode.QrcodeLoginResultActivity;
import com.neusoft.snap.activities.webView.H5AppActivity;
import com.neusoft.snap.base.SnapBaseActivity;
import com.neusoft.snap.conference.ConferenceUtils;
import com.neusoft.snap.db.SnapDBManager;
import com.neusoft.snap.db.dao.GroupMembersDAO;
import com.neusoft.snap.db.dao.MessageDAO;
import com.neusoft.snap.fragments.InformationFragment;
import com.neusoft.snap.friend.FriendRequestApi;
import com.neusoft.snap.friend.FriendRequestSender;
import com.neusoft.snap.meetinggroup.MeetingGroupChatActivity;
import com.neusoft.snap.security.screenlock.fingerprint.FingerprintUtil;
import com.neusoft.snap.utils.AppPreferences;
import com.neusoft.snap.utils.HttpRequestUtils;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.PinyinUtils;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.utils.AppUtils;
import com.neusoft.snap.utils.ThreadUtils;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.utils.PermissionUtils;
import com.neusoft.snap.vo.ContactsInfoVO;
import com.neusoft.snap.vo.FileVO;
import com.neusoft.snap.vo.PersonalInfoVO;
import com.neusoft.snap.vo.SelectBaseVO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
*
* 类描述: 通讯录模块工具类
*
*/
public class ContactUtils {

	/**
	 * Carries what openPrivateChat needs. userId is compared with the current user and must be
	 * non-null there; name, avatarUrl and draft become intent extras.
	 */
	public static class ChatTarget {
		private String userId;
		private String name;
		private String avatarUrl;
		private String draft;

		public String getDraft() {
			return draft;
		}

		public void setDraft(String draft) {
			this.draft = draft;
		}

		private int newMsgCtr=0;

		public String getAvatarUrl() {
			return avatarUrl;
		}
		public void setAvatarUrl(String avatarUrl) {
			this.avatarUrl = avatarUrl;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
		public String getUserId() {
			return userId;
		}

		public void setUserId(String userId) {
			this.userId = userId;
		}
	}

	/**
	 * Input for openContactDetail, which reads userId and, only when it is not null, canSendMsg.
	 */
	public static class ContactTarget {
		// 联系人ID
		String userId;
		boolean fromContact=false;
		/**
		 * Boxed Boolean so that null can mean "not given"; openContactDetail then leaves the
		 * canSendMsg extra out, and the detail screen falls back to its own default.
		 */
		Boolean canSendMsg;

		public void setFromContact(boolean fromContact) {
			this.fromContact = fromContact;
		}

		public String getUserId() {
			return userId;
		}

		public void setUserId(String userId) {
			this.userId = userId;
		}

		public Boolean getCanSendMsg() {
			return canSendMsg;
		}
	}

	//群聊信息
	public static class GroupCreateInfo {
		/**
		 * inviteMembers reads groupId as the group to invite into and memberIds as IDs to hide
		 * from the picker.
		 */
		String creatorId;
		String groupId; // 群ID
		String groupName; // 群名称
		/**
		 * Starts as an empty list, but setMemberIds can replace it with null; inviteMembers checks
		 * for null before copying it.
		 */
		ArrayList<String> memberIds=new ArrayList<String>();

		public void setCreatorId(String creatorId) {
			this.creatorId = creatorId;
		}

		public void setMemberIds(ArrayList<String> memberIds) {
			this.memberIds = memberIds;
		}

		public void setGroupId(String groupId) {
			this.groupId = groupId;
		}

		public void setGroupName(String groupName) {
			this.groupName = groupName;
		}
	}

	/**
	 * Polls the refresh-all endpoint, and only when a network is available; offline the call does
	 * nothing and nothing is queued. A reply counts only when its "code" is the string "0". Its
	 * "data" is a JSON string that is parsed again, and each notification key in it that is
	 * present triggers its own action.
	 */
	public static void checkServerNotifications() {
		String url = UrlBuilder.getRefreshAllUrl();
		if (NetworkUtils.isNetworkAvailable()) {
			HttpRequestUtils.sendGet(url, null, new JsonResponseHandler() {
				@Override
				public void onSuccess(int statusCode, JSONObject response) {
					String code = JsonUtils.getString(response, "code");
					if (TextUtils.equals("0", code)) {
						String data = JsonUtils.getString(response, "data");
						JSONObject json;
						// Declared outside the try so the microblog check below still runs with
						// whatever value was read before any later parse error. If "data" itself
						// cannot be parsed, the value stays 0 and no refresh event is sent.
						int refresh_microblog_publish = 0;

						try {
							json = new JSONObject(data);
							refresh_microblog_publish = JsonUtils.getInt(json, "refresh_microblog_publish", 0);

							//截屏消息
							if(json.has("notification_screenshot")){
								JSONObject json_screenshot = JsonUtils.getJSONObject(json, "notification_screenshot");
								String msg = "";
								if(json_screenshot != null){
									msg = JsonUtils.getString(json_screenshot, "msg");
								}
								// An empty or missing msg, or a null notification object, sends no
								// SrceenShotMsg event.
								if(!TextUtils.isEmpty(msg)){
									UIEvent event = new UIEvent();
									event.setType(UIEventType.SrceenShotMsg);
									event.putData("message", msg);
									UIEventManager.getInstance().broadcast(event);
								}
							}

							if(json.has("notification_logon_request")){
								JSONObject json_screenshot = JsonUtils.getJSONObject(json, "notification_logon_request");
								if(json_screenshot != null){
									// getString throws JSONException when "uids" is missing; the
									// catch below swallows it, so no login page is launched and
									// nothing is saved.
									String uids = json_screenshot.getString("uids");

									//拉起二维码登录确认页面并保存
									QrcodeLoginResultActivity.launch(SnapApplication.getInstance(), uids, "pc");
									AppPreferences.getInstance().setWebLoginValue(uids);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

						// Example: data {"refresh_microblog_publish":3} gives 3, which is > 0, so
						// one RefreshMicroBlog event goes out. A missing key defaults to 0 and
						// sends nothing.
						if (refresh_microblog_publish > 0) {
							UIEvent event = new UIEvent();
							event.setType(UIEventType.RefreshMicroBlog);
							UIEventManager.getInstance().broadcast(event);
						}
					}
				}
			});
		}
	}


	/**
	 * Reads every phone-number row from the system contacts on the calling thread. Because rows
	 * are per number, a contact with two numbers gives two entries. Each entry stores the
	 * normalized number, display name, contact ID as userId and the raw photo ID in the avatarUrl
	 * field. When the list comes back empty, the permission dialog is shown, and closing it
	 * finishes the given activity.
	 */
	public static List<ContactsInfoVO> loadPhoneContacts(final Activity activity) {
		List<ContactsInfoVO> list = new ArrayList<ContactsInfoVO>();
		// 得到ContentResolver对象
		ContentResolver cr = SnapApplication.getInstance().getContentResolver();
		Set<String> phones = new HashSet<String>();
		// 取得电话本中开始一项的光标
		String[] PHONES_PROJECTION = new String[] { Phone.DISPLAY_NAME, Phone.NUMBER, Photo.PHOTO_ID, Phone.CONTACT_ID };
		Cursor cursor = cr.query(Phone.CONTENT_URI, PHONES_PROJECTION, null, null, null);
		if (cursor != null) {
			// 遍历
			while (cursor.moveToNext()) {
				String phone = cursor.getString(1);
				phone = normalizePhone(phone);
				String name = cursor.getString(0);
				String photoid = cursor.getString(2);
				String contact_id = cursor.getString(3);

				// Duplicates are found after normalizing, so the first row wins. Example: "138
				// 0000 0000" and "+86138-0000-0000" both become "13800000000", and the second row
				// is skipped.
				if (phones.contains(phone)) {
					//排除重复
					continue;
				}

				phones.add(phone);

				ContactsInfoVO e = new ContactsInfoVO();
				e.setMobilephone(phone);
				e.setMobileContactName(name);
				e.setUserId(contact_id);
				e.setAvatarUrl(photoid);

				String sortLetter;
				String firstStr = "";
				// Same rule as getSortLetter: the first character of the name's Pinyin,
				// upper-cased, or "#" when it is not A to Z, and also "#" when the name is empty.
				if (StringUtils2.isNotEmpty(name)) {
					firstStr = PinyinUtils.toPinyin(name).substring(0, 1).toUpperCase();
				}
				if (firstStr.matches("[A-Z]")) {
					sortLetter = firstStr.toUpperCase();
				} else {
					sortLetter = "#";
				}

				e.setSortLetters(sortLetter);

				list.add(e);
			}
			// Closed only inside the null check, because a null cursor (for example when the query
			// is refused) has nothing to close.
			cursor.close();
		}

		// 当为空时，该账号可能是被禁用，也可能是因为没有足够的权限导致，所以应该提示用户修改权限
		if (list.isEmpty()) {
			// The callback ends the caller's screen on dismiss, so callers must pass the activity
			// that should close when there are no contacts.
			PermissionUtils.showContactPermissionDialog(activity, new PermissionUtils.PermissionCallback() {
				@Override
				public void onDismiss() {
					activity.finish();
				}
			});
		}
		return list;
	}

	/**
	 * Removes every space and hyphen, then drops the first three characters when the input starts
	 * with "+86". Example: "+86 139-1234" becomes "+861391234" and then "1391234". The prefix test
	 * runs on the raw input, so an input with a space before "+86" keeps the prefix. A null phone
	 * throws at replaceAll.
	 */
	public static String normalizePhone(String phone) {
		// 统一为不带-，+86的号码，这样避免客户录入时不一致导致不能准确找到联系人
		String h = phone.replaceAll(" ", "").replaceAll("-", "");
		String pre = "+86";
		if (phone.startsWith(pre)) {
			h = h.substring(3, h.length());
		}
		return h;
	}

	// 清除该用户各尺寸头像的图片缓存
	public static void clearAvatarCache(String userId) {
		// Evicts all four cached avatar sizes for the user, keyed by their URLs, so that the next
		// load of any size fetches the image again.
		AppUtils.clearImageCache(UrlBuilder.getContactAvatarLargeUrl(userId));
		AppUtils.clearImageCache(UrlBuilder.getContactAvatarMiddleUrl(userId));
		AppUtils.clearImageCache(UrlBuilder.getContactAvatarSmallUrl(userId));
		AppUtils.clearImageCache(UrlBuilder.getContactAvatarOriginalUrl(userId));
	}

	// 根据名称拼音取排序首字母，非字母返回#
	public static String getSortLetter(String name) {
		// Example: if toPinyin returns text starting with "w", the result is "W". A name whose
		// Pinyin starts with a digit or a symbol gives "#", and a null or empty name also gives
		// "#".
		String firstStr = "";
		if (StringUtils2.isNotEmpty(name)) {
			firstStr = PinyinUtils.toPinyin(name).substring(0, 1).toUpperCase();
		}
		return firstStr.matches("[A-Z]") ? firstStr.toUpperCase() : "#";
	}

	// 根据联系人列表创建首字符索引
	public static String[] getSectionIndexes(List<ContactsInfoVO> list) {
		// Builds the section labels for a side index bar. The map keeps, for each letter, the
		// index of its last entry, but only the keys are used.
		HashMap<String, Integer> indexer = new HashMap<String, Integer>();

		for (int i = 0; i < list.size(); i++) {
			indexer.put(list.get(i).getSortLetters(), i);
		}

		Set<String> e = indexer.keySet();
		ArrayList<String> sectionList = new ArrayList<String>();
		for (Iterator<String> it = e.iterator(); it.hasNext();) {
			String key = it.next();
			// "#" is skipped here so it can be forced to the end after sorting, rather than sort
			// before "A".
			if (key.equals("#")) {
				continue;
			}

			sectionList.add(key);
		}

		Collections.sort(sectionList);
		// The array has one slot more than the letters. toArray fills the front and sets the spare
		// slot to null, which the next lines overwrite with "#". Example: sort letters [B, A, #,
		// B] give ["A", "B", "#"]. An empty list gives ["#"], because "#" is always added even
		// when no entry has it.
		String[] sections2 = new String[sectionList.size() + 1];
		sectionList.toArray(sections2);
		sections2[sections2.length - 1] = "#";

		return sections2;
	}

	// 根据拼音首字符来过滤
	public static List<ContactsInfoVO> filterBySortLetter(List<ContactsInfoVO> list, String letter) {
		// Keeps the entries whose sort letter equals letter, in their original order. letter must
		// not be null, since equals is called on it; entries with null sort letters simply never
		// match.
		List<ContactsInfoVO> result = new ArrayList<ContactsInfoVO>();
		int len = list.size();
		for (int i = 0; i < len; i++) {
			if (letter.equals(list.get(i).getSortLetters())) {
				result.add(list.get(i));
			}
		}
		return result;
	}

	/**
	 * Flattens a PersonalInfoVO into a ContactsInfoVO, or returns null for null. Both userName and
	 * name come from getUserName, and the sort letter is derived from that same user name.
	 */
	public static ContactsInfoVO convertToContactsInfo(PersonalInfoVO vo) {
		if (vo == null) {
			return null;
		}

		ContactsInfoVO info = new ContactsInfoVO();
		info.setUserId(vo.getUserId());
		info.setUserName(vo.getUserName());
		info.setRelation(vo.getRelation());
		info.setPos(vo.getPos());
		info.setVp(vo.getVp());
		info.setMobilephone(vo.getMobilephone());
		info.setTelephone(vo.getTelephone());
		info.setGender(vo.getGender());
		info.setEmail(vo.getEmail());
		info.setType(vo.getType());
		info.setWorkPlace(vo.getWorkPlace());
		info.setBirthday(vo.getBirthday());
		info.setStaffId(vo.getStaffId());
		info.setTeamAdmin(vo.getTeamAdmin());
		info.setRegion(vo.getRegion());
		info.setAddress(vo.getAddress());
		info.setFax(vo.getFax());
		info.setStarFriend(vo.isStarFriend());
		info.setName(vo.getUserName());
		info.setIntroduce(vo.getIntroduce());

		// The nested department and hidden-field collections are serialized with JsonUtils.toJson2
		// so the flat contact record can carry them.
		info.setDeptInfos(JsonUtils.toJson2(vo.getDeptInfos()));
		info.setOuterDepts(JsonUtils.toJson2(vo.getOuterDepts()));
		info.setNotShowFields(JsonUtils.toJson2(vo.getNotShowFields()));

		info.setHide(vo.getHide());
		info.setHideMobile(vo.getHideMobile());
		info.setCompany(vo.getCompany());

		// Example: a userName whose Pinyin starts with "l" gets "L"; an empty userName gets "#".
		String sortLetter;
		String userName = info.getUserName();
		String firstStr = "";
		if (StringUtils2.isNotEmpty(userName)) {
			firstStr = PinyinUtils.toPinyin(userName).substring(0, 1).toUpperCase();
		}
		if (firstStr.matches("[A-Z]")) {
			sortLetter = firstStr.toUpperCase();
		} else {
			sortLetter = "#";
		}

		info.setSortLetters(sortLetter);
		info.setFriendSwitch(vo.getFriendSwitch());
		return info;
	}

	/**
	 * Replaces the local contact table with the server's full friend list for the current user.
	 * "code" must be "0". Failures and missing codes leave the database unchanged; a missing code
	 * makes getString throw, which the catch below absorbs. onFailure, onStart and onFinish do
	 * nothing.
	 */
	public static void syncFriends() {
		RequestParams params = new RequestParams();
		params.put("userId", UserProfileManager.getInstance().getUserId2());
		HttpRequestUtils.sendGet(UrlBuilder.getFriendAllObtainUrl(), params,new JsonResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject r) {
				super.onSuccess(statusCode, r);
				try {
					if (TextUtils.equals("0", r.getString("code"))) {
						final List<ContactsInfoVO> list = new ArrayList<ContactsInfoVO>();
						JSONArray arr = JsonUtils.getJSONArray(r, "friends");
						// When "friends" is absent, no database work happens. An empty array still
						// reaches the thread below and clears all stored contacts.
						if (arr != null) {
							int len = arr.length();
							for (int i = 0; i < len; i++) {
								// Each element goes back to JSON text so JsonUtils.fromJson can
								// map it onto PersonalInfoVO before it is flattened.
								String jsonUser = arr.getJSONObject(i).toString();
								PersonalInfoVO vo2 = JsonUtils.fromJson(jsonUser, PersonalInfoVO.class);
								ContactsInfoVO vo=convertToContactsInfo(vo2);
								if(vo!=null){
									String sortLetter;
									String userName = vo.getUserName();
									String firstStr = "";
									if (StringUtils2.isNotEmpty(userName)) {
										firstStr = PinyinUtils.toPinyin(userName).substring(0, 1).toUpperCase();
									}
									if (firstStr.matches("[A-Z]")) {
										sortLetter = firstStr.toUpperCase();
									} else {
										sortLetter = "#";
									}
									vo.setSortLetters(sortLetter);
									list.add(vo);
								}
							}
							// Runs the database writes off the callback thread. Clear runs before
							// save in the same thread, so the table ends up holding exactly this
							// list.
							new Thread(new Runnable() {
								@Override
								public void run() {
									SnapDBManager.getInstance(SnapApplication.getInstance()).clearContacts();
									SnapDBManager.getInstance(SnapApplication.getInstance()).saveContacts(list);
								}
							}).start();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(Throwable error, String content) {

			}

			@Override
			public void onStart() {

			}

			@Override
			public void onFinish() {

			}
		});
	}

	/**
	 * Only the relation code "2" counts as a friend; null, empty and every other value give false.
	 */
	public static boolean isFriend(String relation) {
		if (relation == null || relation.equals("")) {
			return false;
		}
		return relation.equals("2") ? true : false;
	}

	/**
	 * Checks the local contact table only, with no network call. A user who is not stored gives
	 * false, even if the server lists them as a friend.
	 */
	public static boolean isFriendById(String userId) {
		ContactsInfoVO vo = SnapDBManager.getInstance(SnapApplication.getInstance()).getContact(userId);
		if (vo != null) {
			return StringUtils2.equals("2", vo.getRelation());
		}
		return false;
	}

	/**
	 * A null ID is never the current user. Otherwise it is compared with the current user's ID
	 * from UserProfileManager.
	 */
	public static boolean isSelf(String chatTarget) {
		if (chatTarget == null) {
			return false;
		}
		return chatTarget.equals(UserProfileManager.getInstance().getCurrentUser().getUserId());
	}

	/**
	 * Opens a group chat from search results; searchFlag and time go along as extras. If groupId,
	 * creatorId or teamName is empty, the method returns silently. team_group_flag is added only
	 * when teamName equals "teamGroup", but chatType is set to "teamGroup" in every case.
	 */
	public static void openTeamGroupChat(Context context, String groupId, String name,String teamName,String avatarUrl, String creatorId,long time) {
		// 群ID、创建者用户ID或群类型为空
		if (TextUtils.isEmpty(groupId) || TextUtils.isEmpty(creatorId) ||TextUtils.isEmpty(teamName)) {
			return;
		}

		Intent intent = new Intent();
		intent.setClass(context, TalkGroupChatActivity.class);
		if(TextUtils.equals("teamGroup", teamName)) {
			intent.putExtra("team_group_flag", true);
		}
		intent.putExtra("searchFlag", true);
		intent.putExtra("time", time);
		intent.putExtra("team_group_avatar", avatarUrl);
		intent.putExtra("discussionGroupId", groupId);
		// Appending "" turns a null name into the text "null" rather than a missing extra.
		intent.putExtra("name", name + "");
		intent.putExtra("creatorId", creatorId);
		// The shared chat target and type are set before the screen starts, so the chat screen and
		// message handling see this group as the open conversation.
		ImHelper.chatTarget = groupId;
		ImHelper.chatType = "teamGroup";

		context.startActivity(intent);
	}


	/**
	 * Like openTeamGroupChat, but it targets MeetingGroupChatActivity with chatType
	 * "groupMeeting". teamName is only checked for emptiness here; it is not put into the intent.
	 */
	public static void openMeetingGroupChat(Context context, String groupId, String name,String teamName,String avatarUrl, String creatorId,long time) {
		// 群ID、创建者用户ID或群类型为空
		if (TextUtils.isEmpty(groupId) || TextUtils.isEmpty(creatorId) ||TextUtils.isEmpty(teamName)) {
			return;
		}

		Intent intent = new Intent();
		intent.setClass(context, MeetingGroupChatActivity.class);
		intent.putExtra("searchFlag", true);
		intent.putExtra("time", time);
		intent.putExtra("team_group_avatar", avatarUrl);
		intent.putExtra("discussionGroupId", groupId);
		intent.putExtra("name", name + "");
		intent.putExtra("creatorId", creatorId);
		ImHelper.chatTarget = groupId;
		ImHelper.chatType = "groupMeeting";

		context.startActivity(intent);
	}

	/**
	 * If the target is the current user, a long toast is shown and nothing opens. Otherwise
	 * ChatActivity starts with the avatar, name, userId and the draft under "DRAFT".
	 * userInfo.getUserId() must be non-null because equals is called on it.
	 */
	public static void openPrivateChat(Context context, ChatTarget userInfo) {
		if (userInfo.getUserId().equals(UserProfileManager.getInstance().getCurrentUser().getUserId())) {
			Toast.makeText(context, "您选择了与您自己聊天", Toast.LENGTH_LONG).show();
		} else {
			Intent intent = new Intent();
			intent.setClass(context, ChatActivity.class);
			intent.putExtra("avatarUrl", userInfo.getAvatarUrl());
			intent.putExtra("name", userInfo.getName());
			intent.putExtra("userId", userInfo.getUserId());
			intent.putExtra("DRAFT", userInfo.getDraft());
			ImHelper.chatTarget = userInfo.getUserId();
			ImHelper.chatType = "user";
			context.startActivity(intent);
		}
	}

	/**
	 * The search variant: it adds searchFlag and the time extra, and carries no draft.
	 */
	public static void openPrivateChat(Context context, ChatTarget userInfo,long time) {
		if (userInfo.getUserId().equals(UserProfileManager.getInstance().getCurrentUser().getUserId())) {
			Toast.makeText(context, "您选择了与您自己聊天", Toast.LENGTH_LONG).show();
		} else {
			Intent intent = new Intent();
			intent.setClass(context, ChatActivity.class);
			intent.putExtra("avatarUrl", userInfo.getAvatarUrl());
			intent.putExtra("name", userInfo.getName());
			intent.putExtra("userId", userInfo.getUserId());
			intent.putExtra("searchFlag", true);
			intent.putExtra("time", time);
			ImHelper.chatTarget = userInfo.getUserId();
			ImHelper.chatType = "user";
			context.startActivity(intent);
		}
	}

	/**
	 * A null context does nothing. accountType also becomes ImHelper.chatType.
	 */
	public static void openOfficialAccountChat(Context context, String userId, String userName, String accountType,String accountAvatar, boolean ishistory) {
		if (context == null) {
			return;
		}

		Intent intent = new Intent();

		ImHelper.chatTarget = userId;
		ImHelper.chatType = accountType;
		intent.setClass(context, OfficialAccountsChatActivity.class);
		intent.putExtra("targetUserId", userId);
		intent.putExtra("targetUserName", userName);
		intent.putExtra("officail_accounts_avatar", accountAvatar);
		intent.putExtra("officail_accounts_type",accountType);
		intent.putExtra("officail_accounts_history_flag",ishistory);
		// Cached avatars are evicted only when online, so that fresh images can be fetched;
		// offline, the cached copies stay and can still be shown.
		if (NetworkUtils.isNetworkAvailable()) {
			AppUtils.clearImageCache(UrlBuilder.getUserAvatarLargeUrl(accountAvatar));
			AppUtils.clearImageCache(UrlBuilder.getUserAvatarMiddleUrl(accountAvatar));
			AppUtils.clearImageCache(UrlBuilder.getUserAvatarSmallUrl(accountAvatar));
		}
		context.startActivity(intent);
	}

	/**
	 * Fixes both ImHelper.chatType and the message_type extra to "micro_app_msg", and passes the
	 * avatar under the same officail_accounts_avatar key that the official-account chat uses.
	 */
	public static void openMicroAppChat(Context context, String userId, String userName,String accountAvatar) {
		if (context == null) {
			return;
		}

		Intent intent = new Intent();

		ImHelper.chatTarget = userId;
		ImHelper.chatType = "micro_app_msg";
		intent.setClass(context, MicroAppChatActivity.class);
		intent.putExtra("targetUserId", userId);
		intent.putExtra("targetUserName", userName);
		intent.putExtra("officail_accounts_avatar", accountAvatar);
		intent.putExtra("message_type","micro_app_msg");
		if (NetworkUtils.isNetworkAvailable()) {
			AppUtils.clearImageCache(UrlBuilder.getUserAvatarLargeUrl(accountAvatar));
			AppUtils.clearImageCache(UrlBuilder.getUserAvatarMiddleUrl(accountAvatar));
			AppUtils.clearImageCache(UrlBuilder.getUserAvatarSmallUrl(accountAvatar));
		}
		context.startActivity(intent);
	}

	/**
	 * Only null is rejected with a toast. An empty string still launches a mailto: intent with no
	 * address.
	 */
	public static void sendEmail(Context context, String email) {
		if (email != null) {
			Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
			context.startActivity(intent);
		} else {
			Toast.makeText(context, "该用户邮箱地址为空", Toast.LENGTH_SHORT).show();
		}
	}

	public static void dialPhone(Context context, String phone) {
		if (phone != null) {
			// ACTION_DIAL only fills in the number in the dialer, so no call permission is needed.
			// A null number shows a toast instead.
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)); // 使用系统的拨号界面拨号
			context.startActivity(intent);
		} else {
			Toast.makeText(context, "该用户电话号码为空", Toast.LENGTH_SHORT).show();
		}
	}

	public static void openUrl(Context context, String url) {
		if (url != null) {
			// If no installed app handles ACTION_VIEW for this URI, startActivity throws
			// ActivityNotFoundException.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			context.startActivity(intent);
		} else {
			Toast.makeText(context, "url为空", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * isFromContact is always sent as true, whatever the target's fromContact field holds.
	 */
	public static void openContactDetail(Context context, ContactTarget target) {
		Intent it = new Intent();
		it.setClass(context, ContactDetailInfoActivity.class);
		it.putExtra("userId", target.getUserId());
		it.putExtra("isFromContact", true);
		if (target.getCanSendMsg() != null) {
			it.putExtra("canSendMsg", target.getCanSendMsg());
		}
		context.startActivity(it);
	}

	public static void openMyDeptList(Context context) {
		Intent it = new Intent();
		it.setClass(context, MyDeptListActivity.class);
		context.startActivity(it);
	}

	public static void openRenameGroup(Context context, String groupId, String groupName) {
		Intent intent = new Intent();
		intent.putExtra("groupId", groupId);
		intent.putExtra("groupName", groupName);

		intent.setClass(context, RenameGroupActivity.class);
		context.startActivity(intent);
	}

	public static void openTalkGroupMembers(Context context, String groupId, String groupName, String creatorId) {
		Intent intent = new Intent();
		intent.setClass(context, TalkGroupMemActivity.class);
		intent.putExtra("groupId", groupId);
		intent.putExtra("creatorId", creatorId);
		intent.putExtra("groupName", groupName);

		context.startActivity(intent);
	}

	/**
	 * Unlike the other group openers, chatType comes from the caller's msgCategory, so the caller
	 * decides which category this chat is recorded under.
	 */
	public static void openDiscussionGroupChat(Context context, String creatorId, String groupId, String groupName, String msgCategory) {
		Intent intent = new Intent();
		intent.putExtra("discussionGroupId", groupId);
		intent.putExtra("creatorId", creatorId);
		intent.putExtra("name", groupName);

		intent.setClass(context, TalkGroupChatActivity.class);
		ImHelper.chatTarget = groupId;
		ImHelper.chatType = msgCategory;
		context.startActivity(intent);
	}

	public static void openTalkGroupDetail(Context context, String groupId, String groupName, String creatorId) {
		Intent intent = new Intent();
		intent.setClass(context, TalkGroupDetailInfoActivity.class);
		intent.putExtra("groupId", groupId);
		intent.putExtra("creatorId", creatorId);
		intent.putExtra("groupName", groupName);
		context.startActivity(intent);
	}

	public static void openOrganization(Context context, String deptId) {
		Intent it = new Intent();
		it.setClass(context, OrganizationListActivity.class);
		it.putExtra("deptId", deptId);
		context.startActivity(it);
	}

	public static void openFriendRequestList(Context context) {
		Intent it = new Intent();
		it.setClass(context, FriendRequestListActivity.class);
		context.startActivity(it);
	}

	public static void openMobileContacts(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, MobileContactsActivity.class);
		context.startActivity(intent);
	}

	/**
	 * Resets ImHelper's login key and turns auto-login off before starting LoginActivity. It does
	 * not finish the caller; clearLocalData pairs it with exitApp for that.
	 */
	public static void openLogin(Context context) {
		ImHelper.setLoginKey(false);
		Intent intent = new Intent();
		intent.setClass(context, LoginActivity.class);
		UserProfileManager.getInstance().setAutoLogin(false);
		context.startActivity(intent);
	}

	public static void openMainTab(Activity activity) {
		Intent intent = new Intent();
		intent.setClass(activity, MainTabActivity.class);
		activity.startActivity(intent);
		// Must run right after startActivity to replace the default transition with a fade.
		activity.overridePendingTransition(R.anim.fade_in, android.R.anim.fade_out);
	}

	/**
	 * Local logout cleanup, acting through the topmost tracked activity; if there is none, nothing
	 * is cleared at all. Preference flags are reset, group-member and message tables are emptied,
	 * the main database is closed, lock settings are reset and any meeting is left, in that order.
	 * Only after that does it decide whether to go to the login screen.
	 */
	public static void clearLocalData() {

		final Activity activity = ActivityCollector.getInstance().getTopActivity();
		if (activity == null) {
			return;
		}
		SharedPreferences sp = activity.getSharedPreferences("config", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("group", true);
		editor.putBoolean("first", true);
		editor.putBoolean("dept", true);
		// commit writes synchronously, so the flags are on disk before the database steps run.
		editor.commit();

		final GroupMembersDAO groupMembersDAO = new GroupMembersDAO(activity);
		final MessageDAO dao = new MessageDAO(activity);
		groupMembersDAO.deleteAll();
		dao.deleteAll();

		// 关闭snap的数据库
		SnapDBManager.getInstance(SnapApplication.getInstance()).close();

		// 重置指纹和触屏密码设置
		FingerprintUtil.setFingerprintEnabled(false);
		FingerprintUtil.setScreenLockEnabled(false);
		FingerprintUtil.setFingerprintAsked(true);

		// 离开会议
		ConferenceUtils.leaveCurrentMeeting2();

		// Either early return skips only the navigation. All the data above has already been
		// cleared by then.
		if (MainTabActivity.currentFragment != null && MainTabActivity.currentFragment instanceof InformationFragment) {
			return;
		}
		if (ActivityCollector.getInstance().getTopActivity() instanceof LoginActivity) {
			return;
		}
		// Starts login from the captured activity, then asks ActivityCollector to exit with that
		// same activity.
		openLogin(activity);
		ActivityCollector.getInstance().exitApp(activity, true);
	}

	public static void openDeptMembers(Context context,String deptId,String deptName,int memberCount){
		Intent intent = new Intent();
		intent.setClass(context, NewOrgMemberListActivity.class);
		intent.putExtra("deptId", deptId);
		intent.putExtra("deptName", deptName);
		intent.putExtra("memberCount", memberCount);
		context.startActivity(intent);
	}

	/**
	 * Lets the user pick recipients and then shares file with them after confirmation. The exclude
	 * list always starts with the current user (getUserId2), plus any extra IDs; the preselected
	 * list is optional. The callback must be registered before the picker starts, since
	 * SelectHelper hands it the result.
	 */
	public static void shareFile(final Context context, ArrayList<String> selectUserIds,
								 ArrayList<String> excludeUserIds, final FileVO file) {
		Intent intent = new Intent();
		if (selectUserIds != null) {
			intent.putStringArrayListExtra("mySelectUserIds", selectUserIds);
		}
		ArrayList<String> ids = new ArrayList<String>();
		ids.add(UserProfileManager.getInstance().getUserId2());
		if (excludeUserIds != null) {
			ids.addAll(excludeUserIds);
		}
		intent.putStringArrayListExtra("myExcludeUserIds", ids);

		SelectHelper.setForwardMode(intent);
		SelectHelper.setListener(new MemberSelectCallback() {
			@Override
			public void onMembersSelected(final List<SelectBaseVO> selected, final List<Activity> activities) {

				final Activity a = SelectHelper.getTopActivity(activities);
				if (a == null) {
					return;
				}
				StringBuilder contentBuilder = new StringBuilder();
				for (int i = 0, size = selected.size(); i < size; i++) {
					SelectBaseVO vo = selected.get(i);
					// A full-width comma goes before every name after the first. Example: names A,
					// B, C give "A，B，C".
					if (i > 0 && i < size) {
						contentBuilder.append("，" + vo.getTargetName());
					} else {
						contentBuilder.append(vo.getTargetName());
					}
				}

				ConfirmDialog d = new ConfirmDialog(a);
				d.setTitle("共享给：");
				d.setContent(contentBuilder);
				d.setOkListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The picker screens are finished before forwarding starts, so the user
						// lands back on the screen below them; a null file still closes them.
						finishActivities(activities);
						// 发送文件
						if (file != null) {
							MessageBuilder.getInstance().forwardFile(selected, file);
						}
					}
				});

				// An empty cancel listener; any closing of the dialog is left to ConfirmDialog.
				d.setCancelListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
				d.show();
			}
		});
		intent.setClass(context, SelectMembersActivity.class);

		context.startActivity(intent);
	}

	/**
	 * Same pick-and-confirm flow as shareFile, but the confirmed action forwards a received
	 * message body through MessageBuilder.forwardMessage.
	 */
	public static void forwardMessage(final Context context, ArrayList<String> selectUserIds, ArrayList<String> excludeUserIds, final ReceivedMessageBodyBean body) {
		Intent intent = new Intent();
		if (selectUserIds != null) {
			intent.putStringArrayListExtra("mySelectUserIds", selectUserIds);
		}
		ArrayList<String> ids = new ArrayList<String>();
		ids.add(UserProfileManager.getInstance().getUserId2());
		if (excludeUserIds != null) {
			ids.addAll(excludeUserIds);
		}
		intent.putStringArrayListExtra("myExcludeUserIds", ids);

		SelectHelper.setForwardMode(intent);
		SelectHelper.setListener(new MemberSelectCallback() {
			@Override
			public void onMembersSelected(final List<SelectBaseVO> selected, final List<Activity> activities) {

				final Activity a = SelectHelper.getTopActivity(activities);
				if (a == null) {
					return;
				}
				StringBuilder str = new StringBuilder("");
				for (int i = 0, size = selected.size(); i < size; i++) {
					SelectBaseVO vo = selected.get(i);

					if (i > 0 && i < size) {
						str.append("，" + vo.getTargetName());
					} else {
						str.append(vo.getTargetName());
					}
				}

				ConfirmDialog d = new ConfirmDialog(a);
				d.setTitle("发送给：");
				d.setContent(str);
				d.setOkListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finishActivities(activities);
						// 发送消息
						if (body != null) {
							MessageBuilder.getInstance().forwardMessage(selected, body);
						}
					}
				});

				d.setCancelListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
				if (a != null) {
					d.show();
				}
			}
		});
		intent.setClass(context, SelectMembersActivity.class);
		context.startActivity(intent);
	}

	/**
	 * Only the value 1 counts as on. A null contact or any other value gives false.
	 */
	public static boolean isFriendSwitchOn(ContactsInfoVO contact){
		if(contact!=null){
			if(contact.getFriendSwitch()==1){
				return true;
			}
		}
		return false;
	}

	/**
	 * Offline, the callback (if any) gets the localized network error, and neither the request nor
	 * the report is sent. Online, results are relayed to callback when it is non-null.
	 * reportAction("addFriend") fires as soon as the request is sent, before any answer arrives.
	 */
	public static void addFriend(String targetId, String remark,final FriendRequestApi.FriendRequestCallback callback) {
		if (!NetworkUtils.isNetworkAvailable()) {
			if (callback != null) {
				callback.onError(SnapApplication.getInstance().getString(R.string.network_error));
			}
			return;
		}

		FriendRequestSender addFriendService = new FriendRequestSender();
		addFriendService.sendFriendRequest(targetId, remark,new FriendRequestApi.FriendRequestCallback() {
			@Override
			public void onSuccess() {
				if(callback!=null){
					callback.onSuccess();
				}
			}

			@Override
			public void onError(String errorMsg) {
				if(callback!=null){
					callback.onError(errorMsg);
				}
			}
		});

		reportAction("addFriend");
	}

	// type为2时更新群申请未读数，为1时更新好友申请未读数，并显示两者之和
	public static void updateUnreadCount(int type, int count, TextView view) {
		// A null view stops everything here, including saving the new count.
		if (view == null) {
			return;
		}
		AppPreferences prefs = AppPreferences.getInstance();
		int groupApplyCount = prefs.getGroupApplyUnreadCount();
		int friendRequestCount = prefs.getFriendRequestUnreadCount();
		// Example: stored group 3 and friend 4, then type 1 with count 0 saves friend as 0 and
		// shows 3. Types other than 1 and 2 save nothing and show the stored sum.
		if (type == 2) {
			prefs.setGroupApplyUnreadCount(count);
			groupApplyCount = count;
		} else if (type == 1) {
			prefs.setFriendRequestUnreadCount(count);
			friendRequestCount = count;
		}
		showUnreadCount(groupApplyCount + friendRequestCount, view);
	}

	/**
	 * Posts to the view's thread so it can be called from network callbacks. Zero or negative
	 * hides the badge with INVISIBLE, which keeps its layout space. 1 to 9 use the round
	 * background, 10 to 99 the wider one, and 100 or more show "99+", for example 150.
	 */
	public static void showUnreadCount(final int count, final TextView view) {
		view.post(new Runnable() {
			@Override
			public void run() {
				if (count <= 0) {
					view.setText("");
					view.setVisibility(View.INVISIBLE);
				} else if (count > 0 && count <= 9) {
					view.setBackgroundResource(R.drawable.red_circle);
					view.setText("" + count);
					view.setVisibility(View.VISIBLE);
				} else if (count > 9 && count <= 99) {
					view.setBackgroundResource(R.drawable.im_unread_bg);
					view.setText("" + count);
					view.setVisibility(View.VISIBLE);
				} else {
					view.setBackgroundResource(R.drawable.im_unread_99_bg);
					view.setText("99+");
					view.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * Opens the picker to add members to info.groupId. Current members and the current user are
	 * hidden; the user is added only once. The group ID is set on SelectHelper before the picker
	 * starts and cleared back to null when the invite succeeds or fails.
	 */
	public static void inviteMembers(Context context, final GroupCreateInfo info) {
		final String groupId = info.groupId;
		Intent intent = new Intent();
		intent.putExtra("myTitle", context.getString(R.string.title_add_group_member));
		ArrayList<String> exceptIdList = new ArrayList<String>();
		if (info.memberIds != null) {
			exceptIdList.addAll(info.memberIds);
		}
		if (!exceptIdList.contains(UserProfileManager.getInstance().getCurrentUser().getUserId())) {
			exceptIdList.add(UserProfileManager.getInstance().getCurrentUser().getUserId());
		}
		intent.putStringArrayListExtra("myExcludeUserIds", exceptIdList);

		SelectHelper.setListener(new MemberSelectCallback() {
			@Override
			public void onMembersSelected(final List<SelectBaseVO> selected, final List<Activity> activities) {

				final Activity a = getTopActivity(activities);
				if(a==null){
					return;
				}
				if (activities != null && activities.size() > 0) {
					// The top activity is taken out of the list so finishActivities leaves it
					// open; it is the one that shows the loading state and the error toast.
					activities.remove(a);
				}

				if (a instanceof NmafFragmentActivity) {
					((NmafFragmentActivity) a).showLoading();
				}
				if (a instanceof SnapBaseActivity) {
					((SnapBaseActivity) a).showLoading();
				}

				List<ContactsInfoVO> members = new ArrayList<ContactsInfoVO>();
				for (SelectBaseVO vo : selected) {
					// Every selected item must really be a ContactsInfoVO, or this cast throws.
					members.add((ContactsInfoVO) vo);
				}

				GroupManager.getInstance().inviteGroupMembers(groupId, members, new ImResultCallback() {
					@Override
					public void onSuccess(Object data) {
						// Both outcomes reset saveLocked, hide loading, close the remaining picker
						// screens and clear the group ID; only the error path also shows errorMsg.
						SelectMembersActivity.saveLocked = false;
						if (a instanceof NmafFragmentActivity) {
							((NmafFragmentActivity) a).hideLoading();
						}
						if (a instanceof SnapBaseActivity) {
							((SnapBaseActivity) a).hideLoading();
						}
						finishActivities(activities);
						SelectHelper.setGroupId(null);
					}

					@Override
					public void onError(int errorCode, String errorMsg) {
						SelectMembersActivity.saveLocked = false;
						if (a instanceof NmafFragmentActivity) {
							((NmafFragmentActivity) a).hideLoading();
						}
						if (a instanceof SnapBaseActivity) {
							((SnapBaseActivity) a).hideLoading();
						}
						finishActivities(activities);
						SelectHelper.setGroupId(null);
						ToastUtils.showToastOnUiThread(a, errorMsg);
					}
				});
			}
		});
		SelectHelper.setGroupId(groupId);
		intent.setClass(context, SelectMembersActivity.class);
		context.startActivity(intent);
	}

	/**
	 * Opens a one-member picker, limited by myMaxSelectMembers, that excludes the current user.
	 * The callback takes the first selection and opens SecurityChatActivity with from=4 and tag
	 * "private", then finishes the picker screens. It assumes the list holds at least one
	 * ContactsInfoVO.
	 */
	public static void openSecurityChat(Context context) {
		Intent it = new Intent();
		it.setClass(context, SelectMembersActivity.class);
		it.putExtra("myTitle", context.getString(R.string.title_select_security_chat_member));
		ArrayList<String> exceptIdList = new ArrayList<String>();
		if (!exceptIdList.contains(UserProfileManager.getInstance().getCurrentUser().getUserId())) {
			exceptIdList.add(UserProfileManager.getInstance().getCurrentUser().getUserId());
		}
		it.putStringArrayListExtra("myExcludeUserIds", exceptIdList);
		it.putExtra("myMaxSelectMembers", 1);

		SelectHelper.setListener(new MemberSelectCallback() {
			@Override
			public void onMembersSelected(List<SelectBaseVO> selected, final List<Activity> activities) {

				Activity a = getTopActivity(activities);
				// 最多只能选择一个成员
				ContactsInfoVO member = (ContactsInfoVO) selected.get(0);
				String userId = member.getUserId();
				String userName = member.getUserName();

				Intent intent = new Intent();
				intent.setClass(a, SecurityChatActivity.class);
				intent.putExtra("userId", userId);
				intent.putExtra("name", userName);
				intent.putExtra("from", 4);
				intent.putExtra("tag", "private");

				// The chat is started from the top picker activity before the pickers are
				// finished, so the launch comes from a live activity.
				a.startActivity(intent);

				finishActivities(activities);
			}
		});
		context.startActivity(it);
	}

	/**
	 * Opens the picker in add-friend mode with the current user excluded and SCAN_BUNDLE_KEY set.
	 * No selection listener is registered here; SelectHelper.setAddFriendMode prepares the intent.
	 */
	public static void openAddFriend(Context context) {
		Intent intent = new Intent();

		ArrayList<String> excludeUserIds = new ArrayList<String>();
		excludeUserIds.add(UserProfileManager.getInstance().getCurrentUser().getUserId());
		intent.putStringArrayListExtra("myExcludeUserIds", excludeUserIds);
		intent.putExtra("myTitle", context.getString(R.string.title_add_friend));
		intent.putExtra("SCAN_BUNDLE_KEY", true);
		SelectHelper.setAddFriendMode(intent);
		intent.setClass(context, SelectMembersActivity.class);
		context.startActivity(intent);
	}

	/**
	 * 创建群组
	 * @param selectUserIds 默认就选中的群成员
	 * @param excludeUserIds 排除的群成员
	 */
	public static void createGroup(Context context, ArrayList<String> selectUserIds, ArrayList<String> excludeUserIds) {
		// Adds the current user's ID to both caller lists in place, so the caller's own lists
		// change. A null list means that extra is left out entirely, so a null exclude list hides
		// nobody.
		final Intent it = new Intent();

		if (excludeUserIds != null) {
			excludeUserIds.add(UserProfileManager.getInstance().getCurrentUser().getUserId());
			it.putStringArrayListExtra("myExcludeUserIds", excludeUserIds);
		}

		if (selectUserIds != null) {
			selectUserIds.add(UserProfileManager.getInstance().getCurrentUser().getUserId());
			it.putStringArrayListExtra("mySelectUserIds", selectUserIds);
		}

		it.setClass(context, CreateGroupActivity.class);
		context.startActivity(it);
	}

	/**
	 * 创建团队群
	 * @param selectUserIds 默认就选中的群成员
	 * @param excludeUserIds 排除的群成员
	 */
	public static void createTeamGroup(final Context context,  final ArrayList<String> selectUserIds, ArrayList<String> excludeUserIds, final String teamName,final String name,final String avatar) {
		// Picks members for a team group and creates it through GroupManager.createTeam. The
		// exclude list holds both getUserId2 and the current user's ID. The preselected IDs go
		// first, each wrapped as a SelectBaseVO with only a target ID, and the picked items
		// follow; they all reach the server as one comma-joined string.
		Intent it = new Intent();
		if (selectUserIds != null) {
			it.putStringArrayListExtra("mySelectUserIds", selectUserIds);
		}
		ArrayList<String> ids = new ArrayList<String>();
		ids.add(UserProfileManager.getInstance().getUserId2());
		if (excludeUserIds != null) {
			ids.addAll(excludeUserIds);
		}

		ids.add(UserProfileManager.getInstance().getCurrentUser().getUserId());
		it.putStringArrayListExtra("myExcludeUserIds", ids);
		it.putExtra("myTitle", context.getString(R.string.txt_create_group) + "(团队群)");

		SelectHelper.setListener(new MemberSelectCallback() {
			@Override
			public void onMembersSelected(List<SelectBaseVO> list, List<Activity> activities) {

				List<SelectBaseVO> selected = new ArrayList<SelectBaseVO>();
				// 先加入默认选中的 selectUserIds

				if (selectUserIds != null) {
					for (String uid : selectUserIds) {
						SelectBaseVO v = new SelectBaseVO();
						v.setTargetId(uid);
						selected.add(v);
					}
				}

				for (SelectBaseVO vo : list) {
					selected.add(vo);
				}
				GroupManager.getInstance().createTeam(teamName,name, joinTargetIds(selected), avatar, new ImResultCallback() {
					@Override
					public void onSuccess(Object data) {
						SelectMembersActivity.saveLocked = false;
						// Loading is hidden on the passed context rather than on a picker
						// activity, so the effect depends on the caller's activity type.
						if (context instanceof NmafFragmentActivity) {
							((NmafFragmentActivity) context).hideLoading();
						}
						if (context instanceof SnapBaseActivity) {
							((SnapBaseActivity) context).hideLoading();
						}
						// On success every screen tracked by SelectHelper is closed. On error
						// nothing is closed and only a toast appears.
						SelectHelper.finishAllActivities();

						@SuppressWarnings("unchecked")
						Map<String, Object> rs = (Map<String, Object>) data;
						String groupId = "" + rs.get("groupId");
						Intent intent = new Intent();
						intent.setClass(context, TalkGroupChatActivity.class);
						intent.putExtra("team_group_flag", true);	//团队群
						intent.putExtra("team_group_avatar", teamName);
						intent.putExtra("discussionGroupId", groupId);
						intent.putExtra("name", rs.get("groupName") + "");
						intent.putExtra("creatorId", rs.get("creatorId") + "");
						ImHelper.chatTarget = groupId;
						ImHelper.chatType = "teamGroup";

						context.startActivity(intent);
					}

					@Override
					public void onError(int errorCode, String errorMsg) {
						SelectMembersActivity.saveLocked = false;
						if (context instanceof NmafFragmentActivity) {
							((NmafFragmentActivity) context).hideLoading();
						}
						if (context instanceof SnapBaseActivity) {
							((SnapBaseActivity) context).hideLoading();
						}
						ToastUtils.showToastOnUiThread(context, errorMsg);
					}
				});
			}
		});
		it.setClass(context, SelectMembersActivity.class);
		context.startActivity(it);
	}

	/**
	 * Example: targets u1 and u2 give "u1,u2," and, after the last character is cut, "u1,u2". A
	 * null or empty list gives "". A null target ID is written as "null".
	 */
	private static String joinTargetIds(List<SelectBaseVO> selected) {
		StringBuilder builder = new StringBuilder("");
		if (selected != null && !selected.isEmpty()) {
			for (SelectBaseVO target : selected) {
				builder.append(target.getTargetId()).append(",");
			}
		}

		String ids = builder.toString();
		if (!TextUtils.isEmpty(ids)) {
			ids = ids.substring(0, ids.length() - 1);
		}
		return ids;
	}

	/**
	 * 创建个人群
	 * @param selectUserIds 默认选中的群成员
	 * @param excludeUserIds 群成员排除列表
	 */
	public static void createChatGroup(Context context, final ArrayList<String> selectUserIds, ArrayList<String> excludeUserIds,final String type) {
		// Picks members and creates a discussion group of the given type. type must be non-null:
		// "1" gets the ordinary-group title suffix and any other value the enterprise one. The
		// preselected IDs become ContactsInfoVO entries holding only userId, and the picked items
		// are cast to ContactsInfoVO.
		Intent it = new Intent();
		if (selectUserIds != null) {
			it.putStringArrayListExtra("mySelectUserIds", selectUserIds);
		}
		ArrayList<String> excluedUserIds = new ArrayList<String>();
		excluedUserIds.add(UserProfileManager.getInstance().getCurrentUser().getUserId());
		if (excludeUserIds != null) {
			excluedUserIds.addAll(excludeUserIds);
		}
		it.putStringArrayListExtra("myExcludeUserIds", excluedUserIds);
		if (type.equals("1")) {
			it.putExtra("myTitle", context.getString(R.string.txt_create_group)+"(普通群)");
		}else{
			it.putExtra("myTitle", context.getString(R.string.txt_create_group)+"(企业群)");
		}

		SelectHelper.setListener(new MemberSelectCallback() {
			@Override
			public void onMembersSelected(List<SelectBaseVO> list, final List<Activity> activities) {

				final Activity activity = getTopActivity(activities);

				// Loading shows on the top picker activity, which must be one of these base types
				// for the spinner to appear.
				if (activity instanceof NmafFragmentActivity) {
					((NmafFragmentActivity) activity).showLoading();
				}
				if (activity instanceof SnapBaseActivity) {
					((SnapBaseActivity) activity).showLoading();
				}

				List<ContactsInfoVO> selected = new ArrayList<ContactsInfoVO>();
				// 先加入默认选中的 selectUserIds

				if (selectUserIds != null) {
					for (String uid : selectUserIds) {
						ContactsInfoVO v = new ContactsInfoVO();
						v.setUserId(uid);
						selected.add(v);
					}
				}

				for (SelectBaseVO vo : list) {
					selected.add((ContactsInfoVO) vo);
				}

				GroupManager.getInstance().createDiscussionGroup(selected, type, new ImResultCallback() {
					@Override
					public void onSuccess(Object data) {
						SelectMembersActivity.saveLocked = false;
						if (activity instanceof NmafFragmentActivity) {
							((NmafFragmentActivity) activity).hideLoading();
						}
						if (activity instanceof SnapBaseActivity) {
							((SnapBaseActivity) activity).hideLoading();
						}

						@SuppressWarnings("unchecked")
						Map<String, Object> rs = (Map<String, Object>) data;
						String groupId = "" + rs.get("groupId");
						Intent intent = new Intent();
						intent.setClass(activity, TalkGroupChatActivity.class);
						intent.putExtra("discussionGroupId", groupId);
						intent.putExtra("name", rs.get("groupName") + "");
						intent.putExtra("creatorId", rs.get("creatorId") + "");
						ImHelper.chatTarget = groupId;
						ImHelper.chatType = "group";

						// The chat opens from the picker activity before the pickers are finished,
						// with chatType "group". On error the pickers are closed and the message
						// is shown as a toast.
						activity.startActivity(intent);
						finishActivities(activities);
					}

					@Override
					public void onError(int errorCode, String errorMsg) {
						SelectMembersActivity.saveLocked = false;
						if (activity instanceof NmafFragmentActivity) {
							((NmafFragmentActivity) activity).hideLoading();
						}
						if (activity instanceof SnapBaseActivity) {
							((SnapBaseActivity) activity).hideLoading();
						}
						finishActivities(activities);
						ToastUtils.showToastOnUiThread(activity, errorMsg);
					}
				});
			}
		});
		it.setClass(context, SelectMembersActivity.class);
		context.startActivity(it);
	}

	/**
	 * Asks the server to mark friend requests as read. A missing "code" defaults to 0 and counts
	 * as success; any other code is dropped silently, and a network failure is only printed.
	 */
	public static void markFriendsRead(Context context, final ImResultCallback callback){
		String url = UrlBuilder.getApiUrl() + "friend/setreadstate";
		HttpRequestUtils.sendGet(url, null, new JsonResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				try{
					int code = JsonUtils.getInt(response,"code",0);
					String msg = JsonUtils.getString(response,"msg");
					if(code==0){
						UIEventManager.getInstance().sendSuccessCallBack(callback, null);
					}
					if(code!=0){
						return;
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				error.printStackTrace();
			}

		});
	}

	/**
	 * Fetches unread friend requests. A missing code also counts as success. The event carries a
	 * list of records holding only ID and name, and it is broadcast even when the list is empty.
	 * The group-apply count is fetched only after that, so both badges update in sequence.
	 */
	public static void fetchUnreadFriendRequests(){
		String requestFriendsUrl = UrlBuilder.getApiUrl() + "friend/unread";
		HttpRequestUtils.sendGet(requestFriendsUrl, null, new JsonResponseHandler() {

			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				try{
					int code = JsonUtils.getInt(response,"code",0);
					if(code==0){
						final List<ContactsInfoVO> friendInfos=new ArrayList<ContactsInfoVO>();
						JSONArray arr = JsonUtils.getJSONArray(response, "result");
						if(arr!=null){
							for(int i=0;i<arr.length();i++){
								JSONObject obj = arr.getJSONObject(i);
								ContactsInfoVO friend = new ContactsInfoVO();
								String friendId = JsonUtils.getString(obj,"friendId");
								String friendName = JsonUtils.getString(obj,"friendName");
								friend.setUserId(friendId);
								friend.setUserName(friendName);
								friendInfos.add(friend);
							}

						}
						UIEvent event = new UIEvent();
						event.setType(UIEventType.GetUnReadFriendRequest);
						event.putData("friendlist", friendInfos);
						UIEventManager.getInstance().broadcast(event);
						// 好友申请获取完后，再获取群申请未读数
						ContactUtils.fetchUnreadGroupApply();
					}

				}catch(Exception e){
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				error.printStackTrace();
			}

		});
	}

	/**
	 * 获取群申请/邀请次数
	 */
	public static void fetchUnreadGroupApply(){
		String url = UrlBuilder.getGroupApplyUnreadUrl();
		// Uses sendAbsoluteRequest with the one-argument onSuccess. A missing "data" or "count"
		// throws JSONException, which is caught, so no event is sent.
		HttpRequestUtils.sendAbsoluteRequest(url, null, new JsonResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				try {
					String code = response.getString("code");
					if(TextUtils.equals(code, "0")){
						JSONObject dataObject = response.getJSONObject("data");
						int unReadCount = dataObject.getInt("count");

						UIEvent event = new UIEvent();
						event.setType(UIEventType.GetUnReadGroupApply);
						event.putData("unReadCount", unReadCount);
						UIEventManager.getInstance().broadcast(event);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Deletes a friend on the server. Any nonzero code, parse exception or network failure ends in
	 * the same error callback with code -3 and a fixed failure text. A missing code counts as 0,
	 * which means success.
	 */
	public static void deleteFriend(Context context,String friendId,final ImResultCallback callback) {
		RequestParams params = new RequestParams();
		params.put("friendId", friendId);
		HttpRequestUtils.sendAbsoluteRequest(UrlBuilder.getApiUrl() + "friend/delete", params, new JsonResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, JSONObject res) {
				try {
					int code = JsonUtils.getInt(res, "code", 0);
					String errorMsg = JsonUtils.getString(res, "msg");
					if(code!=0){
						UIEventManager.getInstance().sendErrorCallBack(callback, -3, "操作失败");
						return;
					}
					UIEventManager.getInstance().sendSuccessCallBack(callback, null);
				} catch (Exception e) {
					e.printStackTrace();
					UIEventManager.getInstance().sendErrorCallBack(callback, -3, "操作失败");
				}
			}

			@Override
			public void onFailure(Throwable error, String response) {
				error.printStackTrace();
				UIEventManager.getInstance().sendErrorCallBack(callback, -3, "操作失败");
			}

		});
	}

	public static void openFriendVerify(Context context,String userId){
		// userId must be non-null. Picking yourself shows a toast instead of the verify screen.
		if (userId.equals(UserProfileManager.getInstance().getCurrentUser().getUserId())) {
			Toast.makeText(context, "您选择了添加自己为好友", Toast.LENGTH_LONG).show();
		}else{
			Intent it = new Intent();
			it.setClass(context, FriendVerifyRequestActivity.class);
			it.putExtra("userId", userId);
			context.startActivity(it);
		}
	}

	/**
	 * Reports a type/name event to the score-record endpoint, fire-and-forget: nothing is sent
	 * offline, and every response is ignored. The request is started on the UI thread through
	 * ThreadUtils.
	 */
	public static void reportEvent(String type,String name){
		if(!NetworkUtils.isNetworkAvailable()){
			return;
		}
		final RequestParams p = new RequestParams();
		p.put("type", type);
		p.put("name", name);

		ThreadUtils.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				HttpRequestUtils.sendAbsoluteRequest(UrlBuilder.getScoreRecordUrl(),p,new JsonResponseHandler(){
					@Override
					public void onSuccess(JSONObject response) {
						String code = JsonUtils.getString(response,"code");
						if(TextUtils.equals("0",code)){

						}
					}
					@Override
					public void onFailure(Throwable error, String content) {

					}
				});

			}
		});
	}

	/**
	 * Same fire-and-forget report as reportEvent, but with only the type parameter. addFriend
	 * calls it with "addFriend".
	 */
	public static void reportAction(String type){
		if(!NetworkUtils.isNetworkAvailable()){
			return;
		}
		final RequestParams p = new RequestParams();
		p.put("type", type);

		ThreadUtils.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				HttpRequestUtils.sendAbsoluteRequest(UrlBuilder.getScoreRecordUrl(),p,new JsonResponseHandler(){
					@Override
					public void onSuccess(JSONObject response) {
						String code = JsonUtils.getString(response,"code");
						if(TextUtils.equals("0",code)){

						}else{

						}
					}
					@Override
					public void onFailure(Throwable error, String content) {

					}
				});

			}
		});
	}

	/**
	 * 查询会议状态
	 */
	public static void checkConferenceStatus() {
		// 查看用户是否有会议状态(是否被邀请)
		ImHelper.getHttpClient().get(UrlBuilder.getConferenceObtainUrl(),
				new JsonResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
					}

					// Broadcasts ConferenceMsg only when "code" is "0" and the parsed data has
					// both conferenceId and conferenceType; otherwise nothing is sent. Parse
					// errors are printed and dropped, and network failures are ignored.
					@Override
					public void onSuccess(int statusCode, JSONObject r) {
						super.onSuccess(statusCode, r);
						try {
							Log.d("wwwww", "response" + r);
							String code = r.getString("code");
							if ("0".equals(code)) {
								String data = r.getString("data");
								JSONObject json = new JSONObject(data);
								if (json.has("conferenceId") && json.has("conferenceType")) {
									String conferenceId = json.getString("conferenceId");
									String conferenceType = json.getString("conferenceType");

									UIEvent event = new UIEvent();
									event.setType(UIEventType.ConferenceMsg);
									event.putData("conferenceId", conferenceId);
									event.putData("conferenceType", conferenceType);
									UIEventManager.getInstance().broadcast(event);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable r, String b) {

					}

					@Override
					public void onFinish() {
						super.onFinish();
					}
				});
	}

	/**
	 * 设置团队群管理员
	 */
	public static void setTeamAdmin(String groupId,String targetId,final ImResultCallback callback ){

		// The group ID goes out as teamId. A nonzero code gives error -1 with the server's msg,
		// while an exception or network failure gives -1 with a fixed text. A missing code counts
		// as success.
		RequestParams params = new RequestParams();
		params.put("teamId", groupId);
		params.put("userId", targetId);

		HttpRequestUtils.sendAbsoluteRequest(UrlBuilder.getApiUrl() + "team/member/setadmin", params, new JsonResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject r) {
				try{
					int code = JsonUtils.getInt(r,"code",0);
					String msg = JsonUtils.getString(r,"msg");
					if(code!=0){
						UIEventManager.getInstance().sendErrorCallBack(callback, -1, msg);
						return;
					}
					UIEventManager.getInstance().sendSuccessCallBack(callback, null);
				}catch(Exception e){
					e.printStackTrace();
					UIEventManager.getInstance().sendErrorCallBack(callback, -1, "操作失败");
				}

			}
			@Override
			public void onFailure(Throwable error, String content) {
				error.printStackTrace();
				UIEventManager.getInstance().sendErrorCallBack(callback, -1, "操作失败");
			}
		});
	}

	/**
	 * 取消团队群管理员
	 */
	public static void cancelTeamAdmin(String groupId,String targetId,final ImResultCallback callback ){
		// Same request and callback pattern as setTeamAdmin, against the cancel-admin endpoint.
		RequestParams params = new RequestParams();
		params.put("teamId", groupId);
		params.put("userId", targetId);

		HttpRequestUtils.sendAbsoluteRequest(UrlBuilder.getApiUrl() + "team/member/canceladmin", params, new JsonResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject r) {
				try{
					int code = JsonUtils.getInt(r,"code",0);
					String msg = JsonUtils.getString(r,"msg");
					if(code!=0){
						UIEventManager.getInstance().sendErrorCallBack(callback, -1, msg);
						return;
					}
					UIEventManager.getInstance().sendSuccessCallBack(callback, null);
				}catch(Exception e){
					e.printStackTrace();
					UIEventManager.getInstance().sendErrorCallBack(callback, -1, "操作失败");
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {
				error.printStackTrace();
				UIEventManager.getInstance().sendErrorCallBack(callback, -1, "操作失败");
			}
		});
	}

	/**
	 * 移除团队群成员
	 */
	public static void removeTeamMember(String groupId,String targetId,final ImResultCallback callback){

		// Same request and callback pattern as setTeamAdmin, against the member-removal endpoint.
		RequestParams params = new RequestParams();
		params.put("teamId", groupId);
		params.put("userId", targetId);

		HttpRequestUtils.sendAbsoluteRequest(UrlBuilder.getApiUrl() + "team/member/remove", params, new JsonResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject r) {
				try{
					int code = JsonUtils.getInt(r,"code",0);
					String msg = JsonUtils.getString(r,"msg");
					if(code!=0){
						UIEventManager.getInstance().sendErrorCallBack(callback, -1, msg);
						return;
					}
					UIEventManager.getInstance().sendSuccessCallBack(callback, null);
				}catch(Exception e){
					e.printStackTrace();
					UIEventManager.getInstance().sendErrorCallBack(callback, -1, "操作失败");
				}

			}
			@Override
			public void onFailure(Throwable error, String content) {
				error.printStackTrace();
				UIEventManager.getInstance().sendErrorCallBack(callback, -1, "操作失败");
			}
		});

	}

	public static void openH5App(Context context,Intent dataIntent){
		Intent intent = new Intent(context, H5AppActivity.class);
		if(dataIntent!=null){
			// Copies every extra from dataIntent; its action, data and component are not copied.
			intent.putExtras(dataIntent);
		}
		context.startActivity(intent);
	}

	public static void openFragmentActivity(Context context,Class<? extends Fragment> clazz,Intent dataIntent){
		Intent i = new Intent(context,CommonFragmentActivity.class);
		// CommonFragmentActivity gets the fragment's class name as a string. Extras from
		// dataIntent are merged afterwards, so a fragmentClassFullName key in dataIntent would
		// replace this one.
		i.putExtra("fragmentClassFullName", clazz.getName());
		if(dataIntent!=null){
			i.putExtras(dataIntent);
		}
		context.startActivity(i);
	}

	public static void openLoginWithBundle(Context context,Bundle b){
		ImHelper.setLoginKey(false);
		Intent intent = new Intent();
		// Set before the bundle is merged, so a wake_up_main_activity key inside b overrides it.
		// Login key and auto-login are reset as in openLogin.
		intent.putExtra("wake_up_main_activity",true);
		intent.putExtras(b);
		intent.setClass(context, LoginActivity.class);
		UserProfileManager.getInstance().setAutoLogin(false);
		context.startActivity(intent);
	}

	/**
	 * Same pick-and-confirm flow as forwardMessage, but the confirmed action sends the body
	 * through MessageBuilder.forwardImageOrFile.
	 */
	public static void sendMessageToMembers(final Context context, ArrayList<String> selectUserIds,
											ArrayList<String> excludeUserIds, final ReceivedMessageBodyBean body) {
		Intent intent = new Intent();
		if (selectUserIds != null) {
			intent.putStringArrayListExtra("mySelectUserIds", selectUserIds);
		}
		ArrayList<String> ids = new ArrayList<String>();
		ids.add(UserProfileManager.getInstance().getUserId2());
		if (excludeUserIds != null) {
			ids.addAll(excludeUserIds);
		}
		intent.putStringArrayListExtra("myExcludeUserIds", ids);

		SelectHelper.setForwardMode(intent);
		SelectHelper.setListener(new MemberSelectCallback() {
			@Override
			public void onMembersSelected(final List<SelectBaseVO> selected, final List<Activity> activities) {

				final Activity a = SelectHelper.getTopActivity(activities);
				if (a == null) {
					return;
				}
				StringBuilder str = new StringBuilder("");
				for (int i = 0, size = selected.size(); i < size; i++) {
					SelectBaseVO vo = selected.get(i);

					if (i > 0 && i < size) {
						str.append("，" + vo.getTargetName());
					} else {
						str.append(vo.getTargetName());
					}
				}

				ConfirmDialog d = new ConfirmDialog(a);
				d.setTitle("发送给：");
				d.setContent(str);
				d.setOkListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finishActivities(activities);
						// 发送消息
						if (body != null) {
							MessageBuilder.getInstance().forwardImageOrFile(selected, body);
						}
					}
				});

				d.setCancelListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
				if (a != null) {
					d.show();
				}
			}
		});
		intent.setClass(context, SelectMembersActivity.class);
		context.startActivity(intent);
	}

	// 调用方使用的其他方法名

	public static void markFriendsRead(Context context, ContactTarget target) {
		// Only opens the contact detail screen; it marks nothing read on the server.
		openContactDetail(context, target);
	}

	public static void markFriendsRead(Context context, ChatTarget target) {
		// Only opens the private chat, with the same self-check as openPrivateChat.
		openPrivateChat(context, target);
	}

	public static void openChat(Context context, ChatTarget target) {
		openPrivateChat(context, target);
	}

	public static void openUserChat(Context context, ChatTarget target, long time) {
		openPrivateChat(context, target, time);
	}

	public static void openContactTarget(Context context, ContactTarget target) {
		openContactDetail(context, target);
	}

	public static void openContactProfile(Context context, ContactTarget target) {
		openContactDetail(context, target);
	}

	/**
	 * Same as openCreateGroup: both run the invite flow, so info.groupId must name an existing
	 * group.
	 */
	public static void openGroupCreate(Context context, GroupCreateInfo info) {
		inviteMembers(context, info);
	}

	public static void openCreateGroup(Context context, GroupCreateInfo info) {
		inviteMembers(context, info);
	}

	public static void openFriendRequests(Context context) {
		openFriendRequestList(context);
	}

	public static void showUnreadBadge(int count, TextView view) {
		// showUnreadCount neither reads nor writes the stored counts, so the badge shows exactly
		// count.
		showUnreadCount(count, view);
	}

	public static void clearFriendCache(String userId) {
		clearAvatarCache(userId);
	}

	private static Activity getTopActivity(List<Activity> activities) {
		return SelectHelper.getTopActivity(activities);
	}

	private static void finishActivities(List<Activity> activities) {
		// Loops over a copy, so changes to the passed list while screens finish cannot disturb the
		// loop. activities must not be null.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
	}
}
