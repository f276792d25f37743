/*
 * Collects a newly signed-in user's name, position, email and office phone, and for some roles a
 * mobile number with an SMS verification code, then posts them to the profile update endpoint. The
 * role passed in the launching intent decides which fields are shown and required, and where the
 * user goes after a successful submit. Role 3 saves the edits into the cached current user and
 * opens ExpertActivity with the group extras; any other role opens ChangePsdActivity. Requesting a
 * code starts a one-second Timer whose ticks are posted to a main-thread Handler, which counts the
 * button label down and re-enables it at zero. Leaving through the header back area or the back
 * key logs the user out and wipes local data instead of returning.
 */
package com.neusoft.snap.pingan.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalteto.cflac.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.common.ActivityCollector;
import com.neusoft.nmaf.contact.ContactUtils;
import com.neusoft.nmaf.im.ImResultCallback;
import com.neusoft.nmaf.im.ImLoginManager;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.db.SnapDBManager;
import com.neusoft.snap.db.dao.ContactDao;
import com.neusoft.snap.db.dao.RecordDao;
import com.neusoft.snap.pingan.utils.CommonUtils;
import com.neusoft.snap.utils.HttpRequestUtils;
import com.neusoft.snap.vo.PersonalInfoVO;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class PerfectInfActivity extends NmafFragmentActivity implements View.OnClickListener {

	//控件
	private EditText userNameEdit;// 姓名
	private EditText positionEdit;// 职位
	private EditText emailEdit;// 邮箱
	private EditText telephoneEdit;// 电话
	private EditText phoneEdit;// 手机
	private EditText verifyCodeEdit;// 验证码
	/**
	 * Shows the countdown label while a code is valid; its background turns gray when a code is
	 * sent and back to orange when the countdown ends.
	 */
	private TextView getCodeText;// 获取验证码
	private LinearLayout phoneLayout;// 手机条
	private Button commitButton;// 提交

	//数据库操作
	private RecordDao recordDao;
	private ContactDao contactDao;

	//接口地址
	private String updateProfileUrl = UrlBuilder.getWebUrl()
			+ "mobile/userprofile/updateforfirst";// 更新资料
	private String sendCodeUrl = UrlBuilder.getWebUrl()
			+ "register/sendPhoneCode.ajax";// 获取验证码

	//倒计时
	private boolean codeSent = false;
	private boolean codeSending = false;
	/**
	 * Seconds left in the countdown; reset to 90 each time the server accepts a code request and
	 * decremented on the timer thread.
	 */
	private int time = 90;
	/**
	 * Both are null until a code request succeeds, and are cancelled and cleared when the
	 * countdown reaches zero or the activity is destroyed.
	 */
	private Timer countdownTimer;
	private TimerTask countdownTask;

	//其他参数
	private int role = 3;// 用户角色
	private String groupId;
	private String groupName;
	private String createId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pingan_activity_perfect_inf);

		//获取intent传递过来的数据
		Intent intent = getIntent();
		role = intent.getIntExtra("role", 2);
		// Roles 3 and 4 arrive with group id, name and creator extras; only role 3 forwards them
		// to ExpertActivity after a successful submit.
		if (role == 3 || role == 4) {
			groupId = intent.getStringExtra("GroupId");
			groupName = intent.getStringExtra("GroupName");
			createId = intent.getStringExtra("CreateId");
		}

		//初始化数据库操作
		contactDao = new ContactDao(getActivity());
		recordDao = new RecordDao(getActivity());
		
		//初始化view
		initView();
	}

	/**
	 * 初始化view
	 *
	 */
	private void initView() {
		((TextView) findViewById(R.id.pingan_head_tittle)).setText("完善资料");
		findViewById(R.id.pingan_head_left_lin).setOnClickListener(this);

		userNameEdit = (EditText) findViewById(R.id.pingan_act_perfect_inf_name);
		positionEdit = (EditText) findViewById(R.id.pingan_act_perfect_inf_job);
		emailEdit = (EditText) findViewById(R.id.pingan_act_perfect_inf_email);
		telephoneEdit = (EditText) findViewById(R.id.pingan_act_perfect_inf_job_phone);

		phoneEdit = (EditText) findViewById(R.id.pingan_act_perfect_inf_phone);
		verifyCodeEdit = (EditText) findViewById(R.id.pingan_act_perfect_inf_phone_test);
		getCodeText = (TextView) findViewById(R.id.pingan_act_perfect_inf_get_phone_test);
		phoneLayout = (LinearLayout) findViewById(R.id.pingan_act_perfect_inf_show_phone);
		commitButton = (Button) findViewById(R.id.pingan_act_perfect_inf_commit);

		getCodeText.setOnClickListener(this);
		commitButton.setOnClickListener(this);

		// Roles 2 and 4 see the mobile number and verification code row; onClick requires both
		// fields only for these roles.
		if (role == 2 || role == 4) {// 显示手机号
			phoneLayout.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * 获取验证码开始计时
	 */

	public void startCountdown() {
		// The task runs on the Timer's background thread, so it only decrements the counter and
		// posts a message, and all view changes happen in countdownHandler. It stops posting once
		// time is 0, and the handler cancels it when it receives the message that carries 0.
		countdownTask = new TimerTask() {

			@Override
			public void run() {
				if (time > 0) {
					time--;
					Message message = countdownHandler.obtainMessage();
					message.what = 1;
					countdownHandler.sendMessage(message);
				}
			}
		};
		// Zero delay makes the first tick fire at once, so starting from 90 the label shows 89
		// right away and the reset arrives after about 89 seconds.
		countdownTimer.schedule(countdownTask, 0, 1000);
	}

	/**
	 * Created on the main thread, so its messages are handled there and may touch views. Example:
	 * when a tick takes time from 1 to 0, the message hits the else branch, which clears both
	 * flags, restores the label and orange background, and cancels the task and timer so a later
	 * request can create new ones.
	 */
	private Handler countdownHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				if (time > 0) {
					Log.e("点击获取验证码", "获取时间：" + time);
					codeSent = true;
					getCodeText.setText("再次获取" + time + "秒");
				} else {
					codeSent = false;
					codeSending = false;
					getCodeText.setText("获取验证码");
					getCodeText
							.setBackgroundColor(getResources().getColor(
									R.color.pingan_orange));

					if (countdownTask != null) {
						countdownTask.cancel();
						countdownTask = null;
					}
					if (countdownTimer != null) {
						countdownTimer.cancel();
						countdownTimer = null;
					}
				}
			}
		};
	};
	

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.pingan_act_perfect_inf_commit:// 提交
			// Email is optional for every role, but when it is non-empty it must pass
			// CommonUtils.isEmailAddress; the phone and code are only checked for emptiness here,
			// and the code itself is checked by the server.
			String email = emailEdit.getText().toString().trim();
			if (role == 2 || role == 4) {
				String phone = phoneEdit.getText().toString().trim();
				if (phone.length() > 0) {
					String phoneTest = verifyCodeEdit.getText().toString()
							.trim();
					if (phoneTest.length() > 0) {
						if (email.length() > 0) {
							if (CommonUtils.isEmailAddress(email)) {
								submitProfile();
							} else {
								showToast("邮箱错误");
							}
						} else {
							submitProfile();
						}
					} else {
						showToast("手机验证码不能为空");
					}
				} else {
					showToast("手机号码不能为空");
				}
			} else {
				if (email.length() > 0) {
					if (CommonUtils.isEmailAddress(email)) {
						submitProfile();
					} else {
						showToast("邮箱错误");
					}
				} else {
					submitProfile();
				}
			}

			break;
		case R.id.pingan_act_perfect_inf_get_phone_test:// 获取手机验证码
			String phone = phoneEdit.getText().toString().trim();
			if (phone.length() > 0) {
				if (CommonUtils.isPhoneNumber(phone)) {
					// sendMessage sets codeSending to true before it returns, so this loop posts
					// at most one request per click, and none while an earlier request is still
					// pending.
					if (!codeSent) {
						int send = 1;
						while (!codeSending && send < 6) {
							sendMessage();
							send++;
						}
					}
				} else {
					showToast("手机号输入错误");
				}
			} else {
				showToast("手机号码不能为空");
			}
			break;
		// The header back area does not simply close the screen; like the back key, it logs the
		// user out.
		case R.id.pingan_head_left_lin:
			logoutAndExit();
			break;

		}
	}
	
	//返回退出登录
	@Override
	public void onBackPressed() {
		logoutAndExit();
	}

	/**
	 * 获取验证码
	 */

	private void sendMessage() {
		// Set before posting so that repeated clicks cannot post again while this request is in
		// flight.
		codeSending = true;
		RequestParams myParams = new RequestParams();
		myParams.put("phoneNum", phoneEdit.getText().toString().trim());
		HttpRequestUtils.postAbsolute(sendCodeUrl, myParams,
				new JsonResponseHandler() {

					@Override
					public void onSuccess(int statusCode, JSONObject json_date) {
						super.onSuccess(json_date);
						try {
							JSONObject json = new JSONObject(json_date
									.toString());
							Log.e("验证码返回", json_date.toString());
							// A zero code means the SMS was sent. A fresh Timer is created here
							// because startCountdown schedules on countdownTimer, which is null
							// after a previous countdown ended. Any other code clears codeSending
							// and shows the server's message so the user can retry.
							if (CommonUtils.isZeroValue(json.getString("code"))) {
								countdownTimer = new Timer();
								getCodeText
										.setBackgroundColor(getResources()
												.getColor(R.color.pingan_orange_gray));
								time = 90;
								startCountdown();
							} else {
								codeSending = false;
								showToast(json.getString("msg"));
							}
						} catch (JSONException e) {
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						// Clearing the flag lets the next click retry after a network failure.
						codeSending = false;
					}
				});
	}

	/**
	 * 提交完善资料
	 */
	private void submitProfile() {
		// All fields are posted even when empty or hidden, so roles without the phone row send
		// empty mobile number and code values.
		RequestParams myParams = new RequestParams();
		myParams.put("role", String.valueOf(role));
		myParams.put("mobilephone", phoneEdit.getText().toString().trim());
		myParams.put("phoneVerification", verifyCodeEdit.getText().toString()
				.trim());
		myParams.put("username", userNameEdit.getText().toString().trim());
		myParams.put("position", positionEdit.getText().toString().trim());
		myParams.put("telephone", telephoneEdit.getText().toString().trim());
		myParams.put("email", emailEdit.getText().toString().trim());
		Log.e("完善资料", "url:" + updateProfileUrl);
		HttpRequestUtils.postAbsolute(updateProfileUrl, myParams,
				new JsonResponseHandler() {

					@Override
					public void onSuccess(int statusCode, JSONObject json_date) {
						super.onSuccess(json_date);
						try {
							JSONObject json = new JSONObject(json_date
									.toString());
							Log.e("注册返回", json_date.toString());
							if (CommonUtils.isZeroValue(json.getString("code"))) {
								showToast("完善资料成功");
								Intent intent = new Intent();
								// saveProfileLocally runs before the next screen starts, so
								// ExpertActivity sees the updated cached user; finish then removes
								// this screen from the back stack.
								if (role == 3) {
									intent.putExtra("GroupId", groupId);
									intent.putExtra("GroupName", groupName);
									intent.putExtra("CreateId", createId);
									saveProfileLocally();
									intent.setClass(PerfectInfActivity.this,
											ExpertActivity.class);
								} else {
									intent.putExtra("from", 2);
									intent.setClass(PerfectInfActivity.this,
											ChangePsdActivity.class);
								}
								startActivity(intent);
								overridePendingTransition(R.anim.fade_in,
										android.R.anim.fade_out);
								finish();
							} else {
								showToast(json.getString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						showToast("网络错误,完善资料失败");
					}
				});
	}

	/**
	 * 本地保存个人资料
	 */
	private void saveProfileLocally() {
		// Copies only non-empty fields onto the cached current user, so a blank input keeps the
		// previously stored value. It then serializes the whole object with Gson and stores it as
		// the current user.
		PersonalInfoVO current = UserProfileManager.getInstance()
				.getCurrentUser();
		if (role == 2 || role == 4) {
			current.setMobilephone(phoneEdit.getText().toString().trim());
		}
		String email = emailEdit.getText().toString().trim();
		String telephone = telephoneEdit.getText().toString().trim();
		String userName = userNameEdit.getText().toString().trim();
		String position = positionEdit.getText().toString().trim();
		if (email.length() > 0) {
			current.setEmail(email);
		}
		if (telephone.length() > 0) {
			current.setTelephone(telephone);
		}
		if (userName.length() > 0) {
			current.setUserName(userName);
		}
		if (position.length() > 0) {
			current.setPos(position);
		}
		Gson gson = new GsonBuilder().create();
		String cUser = gson.toJson(current);
		UserProfileManager.getInstance().saveCurrentUser(cUser);
	}

	/**
	 * 显示消息
	 */
	private void showToast(String msg) {
		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
	}
	
	//退出销毁计时器资源
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the timer thread so no more ticks are posted to the handler after the screen is
		// gone.
		if (countdownTask != null) {
			countdownTask.cancel();
			countdownTask = null;
		}
		if (countdownTimer != null) {
			countdownTimer.cancel();
			countdownTimer = null;
		}
	}
	
	/**
	 * 退出登录
	 */
	private void logoutAndExit() {
		showLoading();
		// clearLocalData runs on both success and error, so a failed server logout still signs the
		// user out locally.
		ImLoginManager.getInstance().logout(new ImResultCallback() {

			@Override
			public void onSuccess(Object result) {
				clearLocalData();
			}

			@Override
			public void onError(int code, String message) {
				clearLocalData();
			}

		});

	}

	/**
	 * 清空本地数据
	 */
	private void clearLocalData() {
		hideLoading();
		// 重置sharedPreference中保存的标志
		SharedPreferences.Editor editor = getActivity().getSharedPreferences("config",
				getActivity().MODE_PRIVATE).edit();
		// Resets the group, first and dept flags in the config preferences to true for the next
		// login.
		editor.putBoolean("group", true);
		editor.putBoolean("first", true);
		editor.putBoolean("dept", true);
		editor.commit();

		ImLoginManager.getInstance().clearLoginState();
		// The contact and record tables are emptied before the shared database manager is closed;
		// then every activity is finished and the login screen is opened.
		contactDao.deleteAll();
		recordDao.deleteAll();
		SnapDBManager.getInstance(SnapApplication.getInstance()).close();
		ActivityCollector.getInstance().exitApp(this, true);
		ContactUtils.openLogin(getActivity());

	}

}
