/*
 * Shows one text field for editing a value the caller passes in Intent extras, and returns the
 * edited text with RESULT_OK under result_from_edit. onCreate binds the views. initData then reads
 * the extras to set the title, hint, single- or multi-line mode and length limits, and
 * initListener wires the title bar, the clear button and, in multi-line mode only, a
 * remaining-characters counter. The confirm action checks for empty text and minimum length before
 * returning. A group-exit event for the same teamId shows the group-change dialog inherited from
 * the base activity with the event's reason.
 */
package com.neusoft.snap.activities.group.team;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalteto.cflac.R;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.libuicustom.utils.DisplayUtils;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.contact.StringUtils2;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventHandler;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.snap.utils.ToastUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 群名字界面
 */
public class TeamGroupEditActivity extends NmafFragmentActivity {

	EditText editText;

	SnapTitleBar titleBar;
	TextView tipView;
	Button clearButton;
	
	/**
	 * Stays empty until initData copies TEAM_TEAM_ID, and is compared against the groupId of each
	 * incoming group-exit event.
	 */
	public String teamId = "";


	// save
	private String initialText;

	private String title = "";

	private String hintText = ""; // Input box prompt

	private int minLength = 0;// Text minimum length

	private int maxLength = 0;// Text maximum length

	/**
	 * Read from single_line, and Bundle.getBoolean yields false when the key is absent, so a
	 * caller must pass true to get the single-line layout.
	 */
	boolean singleLine = true;

	boolean emptyAllowed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_team_group_name);
		initView();
		initData();
		initListener();
	}
	
	/**
	 * 监听本地回调的会话消息
	 *
	 * @param uiEvent
	 */
	@UIEventHandler(UIEventType.GroupExitMsg)
	public void eventOnGroupExit(UIEvent uiEvent) {
		String reason = (String) uiEvent.getData("group_exit_reason_msg");
		String deleteTeamId = (String) uiEvent.getData("groupId");
		// TextUtils.equals treats two nulls as equal, so an event without a groupId also matches
		// when TEAM_TEAM_ID was not supplied.
		if(TextUtils.equals(deleteTeamId,teamId)){
			showGroupChangeInfoDialog(reason);
		}

	}

	/**
	 * 初始化所有出事View的方法
	 */
	private void initView() {
		editText =(EditText) findViewById(R.id.edit_text);
		titleBar = (SnapTitleBar) findViewById(R.id.title_bar);
		tipView = (TextView) findViewById(R.id.edit_info_tip);
		clearButton = (Button) findViewById(R.id.button_clear);
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
	}
	
	/**
	 * 初始化所有Data的方法
	 */
	private void initData() {
		Bundle transBundle = getIntent().getExtras();// 获取传递来的Bundle对象
		title = transBundle.getString("title_bar_title");// 获取Title字符串
		hintText = transBundle.getString("edit_text_tip");// 获取Hint字符串
		singleLine = transBundle.getBoolean("single_line");// 获取SINGLE_LINE
																	// BOOL变量
		minLength = transBundle.getInt("char_min"); // 最小长度
		// A missing int extra reads as 0, which the code below treats as no limit for both
		// minLength and maxLength.
		maxLength = transBundle.getInt("char_max"); // 最大长度
		// 其他参数通过名称来访问即可
		initialText = transBundle.getString("edit_text");// 获取EditText字符串
		teamId = transBundle.getString("TEAM_TEAM_ID");
		emptyAllowed = transBundle.getBoolean("edit_text_can_empty",
				false);

		editText.setText(initialText);
		titleBar.setTitle(title);

		if (singleLine) {
			// 单行处理
			editText.setSingleLine(true);
			clearButton.setVisibility(View.VISIBLE);
			tipView.setText(hintText);
		} else {
			editText.setSingleLine(false);
			editText.setHeight(DisplayUtils.dip2px(
					TeamGroupEditActivity.this.getActivity(), 200));
			clearButton.setVisibility(View.GONE);
			
			
			// The counter counts against a fixed 200 characters, not maxLength; for example, an
			// initial text of 30 characters shows 还可输入 170 个字.
			String s = "还可输入 " +(200-initialText.length())+ " 个字";
			tipView.setText(s);
		}

		// setFilters replaces the whole filter array, so this LengthFilter becomes the only input
		// filter and cuts off typed or pasted text beyond maxLength.
		if (maxLength != 0) {
			InputFilter.LengthFilter fiilter = new InputFilter.LengthFilter(
					maxLength);
			editText.setFilters(new InputFilter[] { fiilter });
		}
		
		// Runs once, 500 ms later, on the Timer's own background thread, and asks the input method
		// to show the keyboard for editText.
		new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
               InputMethodManager inputManager =
                                      (InputMethodManager)editText.getContext().
                         getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(editText, 0);
            }
         }, 500);

	}

	/**
	 * 初始化全部监听器的方法
	 */
	private void initListener() {
		titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		titleBar.setRightLayoutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checks run in order: empty text is refused unless emptyAllowed, then text
				// shorter than a non-zero minLength; with emptyAllowed true and minLength 2, empty
				// text passes the first check but still gets 不能少于2个字.
				if (StringUtils2.isEmpty(editText.getText().toString())
						&& !emptyAllowed) {
					ToastUtils.showToastOnUiThread(
							TeamGroupEditActivity.this.getActivity(),
							title + "不能为空");
				} else if (minLength != 0
						&& editText.getText().length() < minLength) {
					ToastUtils.showToastOnUiThread(
							TeamGroupEditActivity.this.getActivity(), title
									+ "不能少于" + minLength + "个字");
				} else {
					// Only text that passed both checks reaches here, and the caller reads it from
					// its activity result under result_from_edit.
					Intent intent = new Intent();
					intent.putExtra("result_from_edit", editText
							.getText().toString());
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
		
		// The watcher is attached only in multi-line mode, matching the counter text set in
		// initData; single-line mode keeps showing the hint text instead.
		if (!singleLine){
			editText.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					// Uses the length after the change, so 45 characters shows 155 remaining.
					String str = "还可输入 " +(200-s.length())+ " 个字";
					tipView.setText(str);
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
		}


		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editText.setText("");
			}
		});
	}
}
