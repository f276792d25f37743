/*
 * Edits either a team's name or its introduction, the mode being chosen by whether the launching
 * intent carries the "TEAM_INFO_TEAEM_INTRODUCE" extra. initData sets up the editor for that mode,
 * a 16-character single line or a 200-character multi-line box with a remaining-count label. The
 * title bar's right button, or the save prompt in confirmExit, calls saveChanges, which posts the
 * team id plus "name" or "introduce". On success the new value goes back to the caller through
 * setResult, a new name is also broadcast as UpdateTeamMainMsg, and the screen closes. The team id
 * lives in the inherited textValue field, which eventOnGroupExit also checks.
 */
package com.neusoft.snap.activities.group.team;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalteto.cflac.R;
import com.neusoft.libuicustom.ConfirmDialog;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.libuicustom.utils.DisplayUtils;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventHandler;
import com.neusoft.nmaf.im.ui.event.UIEventManager;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.snap.utils.HttpRequestUtils;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.utils.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑群资料 ，编辑群名称
 */
public class TeamInfoEditActivity extends TeamBaseActivity {
	private SnapTitleBar titleBar;
	private EditText mEditText;
	private Button clearButton;
	private TextView countView;
	private String teamName;
	private String introduce;
	/**
	 * Set once in initData; it selects the length limit, the value confirmExit compares against,
	 * and the request parameter and result extra used on save.
	 */
	private boolean editingIntroduce;//编辑简介标志

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_team_info_edit);

		titleBar = (SnapTitleBar) findViewById(R.id.team_info_edit_title_bar);
		mEditText = (EditText) findViewById(R.id.team_info_edit_et);
		clearButton = (Button) findViewById(R.id.team_info_edit_clear);
		countView = (TextView) findViewById(R.id.team_info_text_count);

		// Listeners are attached before initData fills the text, so the initial setText already
		// passes through the count watcher.
		initListener();
		initData();
	}

	/**
	 * 在群中被强制管理员退出
	 * @param event id,reason
	 */
	@UIEventHandler(UIEventType.GroupExitMsg)
	public void eventOnGroupExit(UIEvent event){
		String reason = (String)event.getData("group_exit_reason_msg");
		String id = (String)event.getData("groupId");
		// Reacts only to exit events for this screen's team; TextUtils.equals also copes with a
		// null on either side.
		if (TextUtils.equals(id, textValue)) {
			showGroupChangeInfoDialog(reason);
		}
	}

	//监听
	private void initListener() {
		titleBar.setLeftLayoutClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmExit();
			}
		});

		titleBar.setRightLayoutClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Connectivity is checked only on this path; the save prompt in confirmExit calls
				// saveChanges directly.
				if (!NetworkUtils.isNetworkAvailable()) {
					ToastUtils.showToastOnUiThread(TeamInfoEditActivity.this, getString(R.string.network_error));
				} else {
					saveChanges();
				}
			}
		});

		clearButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mEditText.setText("");
			}
		});

		mEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Remaining count is 200 minus the current length, e.g. 150 characters shows 50;
				// it runs in both modes although the label is hidden when editing a name.
				String countText = "还可输入 "+ (200-s.length()) + " 个字";
				countView.setText(countText);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {}
		});
	}

	//设置数据
	private void initData() {
		Intent intent = getIntent();
		textValue = intent.getStringExtra("TEAM_TEAM_ID");
		teamName = intent.getStringExtra("TEAM_TEAM_NAME");
		// The mode depends on the key being present, not on its value.
		editingIntroduce = intent.hasExtra("TEAM_INFO_TEAEM_INTRODUCE");//是否有简介
		if (editingIntroduce) {
			introduce = intent.getStringExtra("TEAM_INFO_TEAEM_INTRODUCE");
			mEditText.setText(introduce);
			titleBar.setTitle("编辑团队介绍");
			mEditText.setSingleLine(false);
			mEditText.setHeight(DisplayUtils.dip2px(getActivity(), 200.0F));
			mEditText.setHint("输入团队简介,不超过200个字");
			mEditText.setGravity(Gravity.TOP);
			mEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(200) });
			clearButton.setVisibility(View.GONE);
			countView.setVisibility(View.VISIBLE);
			String countText = "还可输入 "+ (200-introduce.length()) + " 个字";
			countView.setText(countText);
		} else {
			mEditText.setSingleLine(true);
			mEditText.setText(teamName);
			titleBar.setTitle("编辑团队名称");
			clearButton.setVisibility(View.VISIBLE);
			mEditText.setHint("输入团队名称,不超过16个字");
			mEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(16) });
			countView.setVisibility(View.GONE);
		}
	}

	//退出
	private void confirmExit() {
		// Compares the text with the value the current mode started from, e.g. a name "Dev" left
		// as "Dev" closes at once without a prompt; TextUtils.equals compares characters, so a
		// String and the Editable can match.
		boolean needSave = !TextUtils.equals(editingIntroduce ? introduce : teamName, mEditText.getText());

		if (needSave) {
			// 内容已修改
			final ConfirmDialog confirmDialog = new ConfirmDialog(this);
			confirmDialog.setTitle("保存");
			confirmDialog.setMessage("确定保存修改?");
			confirmDialog.setCancelText("取消");
			confirmDialog.setConfirmText("确定");
			confirmDialog.setConfirmListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					confirmDialog.dismiss();
					saveChanges();
				}
			});
			// Cancelling the prompt discards the edit and closes the screen.
			confirmDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
					finish();
				}
			});
			confirmDialog.show();
		} else {
			finish();
		}
	}

	//保存
	private void saveChanges() {
		String info = mEditText.getText().toString();
		// Blank input is stopped here with a toast naming the field being edited.
		if (TextUtils.isEmpty(info)) {
			ToastUtils.showToastOnUiThread(this, (editingIntroduce? "团队简介":"团队名称") + "不能为空");
			return;
		}
		RequestParams params = new RequestParams();
		params.put("teamId", textValue);
		if (editingIntroduce) {
			params.put("introduce", info);
		} else {
			params.put("name", info);
		}

		// The loading indicator shown in onStart is hidden in both onSuccess and onFailure.
		HttpRequestUtils.sendAbsoluteRequest(UrlBuilder.getTeamDetailUpdateUrl(),params,
				new JsonResponseHandler(){

					@Override
					public void onStart() {
						showLoading();
					}
					@Override
					public void onSuccess(JSONObject response) {
						hideLoading();
						try {
							Intent intent = new Intent();
							// The result extra uses the same key the caller supplied, so it can
							// read the new value back under the name it sent.
							if (editingIntroduce) {
								intent.putExtra("TEAM_INFO_TEAEM_INTRODUCE", mEditText.getText().toString());
							} else {
								String newName = mEditText.getText().toString();
								intent.putExtra("TEAM_TEAM_NAME", newName);
								UIEvent event = new UIEvent();
								event.putData("TEAM_TEAM_NAME", newName);
								event.setType(UIEventType.UpdateTeamMainMsg);
								UIEventManager.getInstance().broadcast(event);
							}
							setResult(Activity.RESULT_OK, intent);
							// If the response has no "msg", the JSONException skips the toast and
							// finish, but setResult has already been called.
							ToastUtils.showToastOnUiThread(TeamInfoEditActivity.this,response.getString("msg"));
							TeamInfoEditActivity.this.finish();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					@Override
					public void onFailure(Throwable error, String content) {
						hideLoading();
						ToastUtils.showToastOnUiThread(TeamInfoEditActivity.this, content);
					}
				});
	}

	@Override
	public void onBackPressed() {
		// Back goes through the same unsaved-change prompt as the title bar's left button.
		confirmExit();
	}

}
