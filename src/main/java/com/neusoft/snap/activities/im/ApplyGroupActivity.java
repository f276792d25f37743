/*
 * Shows the public details of a discussion group or a team and lets the current user ask to join
 * it. onCreate binds the views, then attaches listeners, then initData reads groupId, GROUP_TYPE
 * and groupName from the launching intent. For type "1"/"group" it calls loadGroupInfo, and for
 * "3"/"teamGroup", "4"/"groupMeeting" or "5"/"groupTraining" it calls loadTeamInfo. Both loaders
 * fill the same views and set applyButton's state from whether the signed-in user's id is among
 * the members. The apply button reuses the same type test: groups send a join request at once,
 * while team kinds open FriendVerifyRequestActivity. creatorId is only filled by loadGroupInfo and
 * is only read when a group join succeeds.
 */
package com.neusoft.snap.activities.im;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalteto.cflac.R;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.contact.ContactUtils;
import com.neusoft.nmaf.contact.StringUtils2;
import com.neusoft.nmaf.im.ImHelper;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.snap.activities.friends.FriendVerifyRequestActivity;
import com.neusoft.snap.reponse.TeamInfoResponse;
import com.neusoft.snap.reponse.team.inner.TeamInfo;
import com.neusoft.snap.reponse.team.inner.TeamInfoMember;
import com.neusoft.snap.utils.HttpRequestUtils;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.views.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApplyGroupActivity extends NmafFragmentActivity{
	
	private TextView groupNameText;
	private TextView introduceText;
	private TextView memberCountText;
	private CircleImageView headImageView;
	private View teamIconView;
	private TextView hintText;
	private Button applyButton;
	private DisplayImageOptions imageOptions;
    private SnapTitleBar titleBar;

	private String groupId;
	private String groupType;
	private String mGroupName;
	private String creatorId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_group);
		// initView must run before initListener, because the listeners are attached to titleBar
		// and applyButton, which initView looks up.
		initView();
		initListener();
		initData();
	}

    private void initData() {
		// When offline the method returns before building imageOptions or reading the intent, so
		// no details are loaded and the views keep their layout defaults.
		if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtils.showToastOnUiThread(this, getString(R.string.network_error));
			return;
		}

		imageOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.icon_default_person_small)
				.showImageOnFail(R.drawable.icon_default_person_small).cacheInMemory(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		Intent intent = getIntent();
		if (intent != null) {
			groupId = intent.getStringExtra("groupId");
			groupType = intent.getStringExtra("GROUP_TYPE");
			mGroupName = intent.getStringExtra("groupName");
			// A type outside these lists, such as "2" or a missing extra, loads nothing.
			if (TextUtils.equals(groupType, "1") || TextUtils.equals(groupType, "group")) {
				loadGroupInfo(groupId);
			} else if (TextUtils.equals(groupType, "3") || TextUtils.equals(groupType, "teamGroup") ||
                    TextUtils.equals(groupType, "4") || TextUtils.equals(groupType, "groupMeeting") ||
                    TextUtils.equals(groupType, "5") || TextUtils.equals(groupType, "groupTraining")) {
				loadTeamInfo(groupId);
			}
		}
	}

	private void initListener() {
        titleBar.setLeftLayoutText(getString(R.string.cancel));
		titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		applyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The click handler repeats the type split from initData, so a group type posts
				// the join request directly, and each team kind hands groupId and groupType on to
				// the verification screen instead.
				if (TextUtils.equals(groupType, "1") || TextUtils.equals(groupType, "group")) {
					sendApplyRequest();
				} else if (TextUtils.equals(groupType, "3") || TextUtils.equals(groupType, "teamGroup") ||
                        TextUtils.equals(groupType, "4") || TextUtils.equals(groupType, "groupMeeting") ||
                        TextUtils.equals(groupType, "5") || TextUtils.equals(groupType, "groupTraining")) {
					Intent intent = new Intent(ApplyGroupActivity.this, FriendVerifyRequestActivity.class);
					intent.putExtra("groupId", groupId);
					intent.putExtra("GROUP_TYPE", groupType);
					startActivity(intent);
				}
			}
		});
	}

	private void initView() {
        titleBar = (SnapTitleBar) findViewById(R.id.apply_group_title_bar);
		groupNameText = (TextView) findViewById(R.id.apply_group_name);
		introduceText = (TextView) findViewById(R.id.apply_group_introduce);
		memberCountText = (TextView) findViewById(R.id.apply_group_member);
		headImageView = (CircleImageView) findViewById(R.id.apply_group_head);
		teamIconView = findViewById(R.id.apply_group_team_icon);
		applyButton = (Button) findViewById(R.id.apply_group_btn);
		hintText = (TextView) findViewById(R.id.apply_group_hint);
	}

	private void sendApplyRequest() {
		if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtils.showToastOnUiThread(this, getString(R.string.network_error));
			return;
		}
		RequestParams params = new RequestParams();
		params.put("groupId", groupId);
		// sendApplyRequest is only reached for "1" or "group", so convertGroupType yields "group"
		// here in both cases.
		params.put("groupType", convertGroupType(groupType));
		params.put("message", "");
		HttpRequestUtils.sendAbsoluteRequest(UrlBuilder.getGroupApplyJoinUrl(), params, new JsonResponseHandler() {

			@Override
			public void onStart() {
				showLoading();
			}

			@Override
			public void onSuccess(JSONObject response) {
				hideLoading();
				try {
					// Only code "0" counts as success: the screen closes and the group chat opens
					// with creatorId, which was stored by loadGroupInfo. Any other code just
					// leaves the screen as it is, with loading hidden.
					if (TextUtils.equals("0", response.getString("code"))) {
						ApplyGroupActivity.this.finish();
						ContactUtils.openDiscussionGroupChat(ApplyGroupActivity.this.getActivity(), creatorId, groupId, mGroupName, "group");
					}
				} catch (JSONException e) {
                    e.printStackTrace();
				}

			}

			@Override
			public void onFailure(Throwable e, String errorResponse) {
				hideLoading();
                ToastUtils.showToastOnUiThread(ApplyGroupActivity.this, getString(R.string.group_add_failed));
			}
		});
	}

	/**
	 * Maps numeric type codes to names: "1" becomes "group", "2" becomes an empty string and "3"
	 * becomes "teamGroup". Any other value, including named types, is returned unchanged.
	 */
	private String convertGroupType(String oldGroupType) {
		String newType = oldGroupType;
		if (TextUtils.equals(oldGroupType, "1")) {
			newType = "group";
		} else if (TextUtils.equals(oldGroupType, "2")) {
			newType = "";
		} else if (TextUtils.equals(oldGroupType, "3")) {
			newType = "teamGroup";
		}
		return newType;
	}

	private void loadTeamInfo(final String groupId) {
		RequestParams params = new RequestParams();
		params.put("teamId", groupId);
		HttpRequestUtils.sendAbsoluteRequest(UrlBuilder.getTeamDetailUrl(), params, new JsonResponseHandler() {

			@Override
			public void onStart() {
				showLoading();
			}

			@Override
			public void onSuccess(JSONObject response) {
				hideLoading();
				TeamInfoResponse teamInfoResponse = JsonUtils.fromJson(response.toString(), TeamInfoResponse.class);
				// Everything below needs a parsed response with code "0" and at least one entry in
				// data; otherwise loading is hidden and the views stay untouched. Only the first
				// entry is used.
				if (teamInfoResponse != null && TextUtils.equals(teamInfoResponse.code, "0") && teamInfoResponse.data != null && !teamInfoResponse.data.isEmpty()) {
                    TeamInfo teamInfo = teamInfoResponse.data.get(0);
					String headImagePath;
					// A team without its own avatar falls back to the discussion avatar URL built
					// from teamId; otherwise the large avatar URL for the stored avatar is used.
					if (StringUtils2.isEmpty(teamInfo.avatar)) {
						headImagePath = UrlBuilder.getDiscussionAvatarUrl(teamInfo.teamId);
					} else {
						headImagePath = UrlBuilder.getUserMobileLargeAvatarUrl(teamInfo.avatar);
					}
					ImageLoader.getInstance().displayImage(headImagePath,
							headImageView, imageOptions);
					teamIconView.setVisibility(View.VISIBLE);
					// Only the named type strings pick the meeting or training icon; the numeric
					// codes "4" and "5" reach the default team icon.
					if (TextUtils.equals(groupType, "groupMeeting")) {
						teamIconView.setBackgroundResource(R.drawable.meeting_group_icon);
					} else if (TextUtils.equals(groupType, "groupTraining")) {
                        teamIconView.setBackgroundResource(R.drawable.train_icon_im_list_item);
                    }else {
						teamIconView.setBackgroundResource(R.drawable.team_icon_im_list_item);
					}
					String name = "";
					if (TextUtils.isEmpty(teamInfo.teamName)) {
						name = mGroupName;
					} else {
						name = teamInfo.teamName;
					}
					groupNameText.setText(name);
					introduceText.setVisibility(View.VISIBLE);
					introduceText.setText(teamInfo.introduce);
					String memberCountText2 = "";
					// If members is null, the count line is set to an empty string instead of "0".
					if (teamInfo.members != null) {
						memberCountText2 = String.format(getString(R.string.group_person), teamInfo.members.size());
					}
					memberCountText.setText(memberCountText2);
					// An empty creatorId is taken to mean the team has been dismissed, so the
					// button is disabled and greyed, its text says so, and the hint is hidden.
					if (!TextUtils.isEmpty(teamInfo.creatorId)) {
						boolean isUserInThisGroup = isUserInGroup(collectMemberIds(teamInfo.members));
						applyButton.setEnabled(!isUserInThisGroup);
						applyButton.setText(isUserInThisGroup ? getString(R.string.already_in_group) : getString(R.string.apply_group));
						applyButton.setBackgroundResource(isUserInThisGroup ? R.color.button_gray : R.drawable.btn_create_team_group_selector);
						hintText.setVisibility(isUserInThisGroup ? View.GONE : View.VISIBLE);
					} else {
						applyButton.setEnabled(false);
						applyButton.setBackgroundResource(R.color.button_gray);
						applyButton.setText(R.string.group_has_dismiss);
						hintText.setVisibility(View.GONE);
					}
					// The button is made visible only after one of the two branches has set its
					// state.
					applyButton.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onFailure(Throwable e, String errorResponse) {
				hideLoading();
                ToastUtils.showToastOnUiThread(ApplyGroupActivity.this, getString(R.string.request_error));
			}
		});
	}

	/**
	 * Always returns a list, which is empty when memberList is null or empty, so isUserInGroup can
	 * call contains without a null check.
	 */
	private ArrayList<String> collectMemberIds(List<TeamInfoMember> memberList) {
		ArrayList<String> memberIds = new ArrayList<String>();
		if (memberList != null && !memberList.isEmpty()) {
			for (TeamInfoMember member : memberList) {
				memberIds.add(member.userId);
			}
		}
		return memberIds;
	}

	private void loadGroupInfo(String groupId) {
		RequestParams params = new RequestParams();
		params.put("groupList", groupId);
		// This request uses ImHelper's HTTP client with a relative URL builder, unlike the team
		// request, and passes the single groupId as the groupList value.
		ImHelper.getHttpClient().sendRequest(UrlBuilder.getGroupBasicUrl(), params, new JsonResponseHandler() {

			@Override
			public void onStart() {
				showLoading();
			}

			@Override
			public void onSuccess(JSONObject response) {
				hideLoading();
				try {
					if (TextUtils.equals(response.getString("code"), "0")) {
						JSONArray jsonArray = response.getJSONArray("data");
						// Only the first element of data is read; an empty array makes get throw a
						// JSONException, which is caught below, so nothing is shown.
						JSONObject discussionObj = (JSONObject) jsonArray.get(0);
						String headImagePath = UrlBuilder.getDiscussionAvatarUrl(discussionObj.getString("id"));
						ImageLoader.getInstance().displayImage(headImagePath, headImageView,
								imageOptions);
						// An empty name in the reply falls back to the name passed in the intent.
						String name = TextUtils.isEmpty(discussionObj.getString("name"))?mGroupName:discussionObj.getString("name");
						groupNameText.setText(name);
						introduceText.setVisibility(View.GONE);
						String memberCountText2 = String.format(getString(R.string.group_person), discussionObj.getInt("count"));
						memberCountText.setText(memberCountText2);
						creatorId = discussionObj.getString("creatorId");
						// Android's getString returns the text "null" for a JSON null, so this
						// literal marks a group with no creator, which is treated as dismissed.
						if (!TextUtils.equals("null", creatorId)) {
							boolean isUserInThisGroup = isUserInGroup(collectUserIds(discussionObj.getJSONArray("userList")));
							applyButton.setEnabled(!isUserInThisGroup);
							applyButton.setText(isUserInThisGroup ? getString(R.string.already_in_group) : getString(R.string.add_in_group));
							// Unlike the team path, a member here gets the approve_addgroup_btn
							// colour, and the hint view is never changed.
							applyButton.setBackgroundResource(isUserInThisGroup ? R.color.approve_addgroup_btn : R.drawable.btn_create_team_group_selector);
						} else {
							applyButton.setEnabled(false);
							applyButton.setBackgroundResource(R.color.button_gray);
							applyButton.setText(R.string.group_had_dismiss);
						}
						applyButton.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
                    e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable e, String errorResponse) {
				hideLoading();
                ToastUtils.showToastOnUiThread(ApplyGroupActivity.this, getResources().getString(R.string.request_error));
			}
		});
	}

	private ArrayList<String> collectUserIds(JSONArray jsonArray) {
		ArrayList<String> userIds = new ArrayList<String>();
		if (jsonArray != null && jsonArray.length() > 0) {
			try {
				for (int i = 0, length = jsonArray.length(); i < length; i++) {
					// Each element is cast to String. If a JSONException is thrown, collection
					// stops and only the ids gathered so far are returned.
					userIds.add((String) jsonArray.get(i));
				}
			} catch (JSONException e) {
                e.printStackTrace();
			}
		}
		return userIds;
	}

	private boolean isUserInGroup(ArrayList<String> userIds) {
		// Matches by String equality against UserProfileManager's getUserId2, so an id that
		// differs in any character counts as not a member.
		return userIds.contains(UserProfileManager.getInstance().getUserId2());
	}
}
