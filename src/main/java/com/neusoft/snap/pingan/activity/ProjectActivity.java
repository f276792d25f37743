/*
 * Shows one project's details and its list of stages, and opens an editor for the current stage.
 * onCreate reads the id, name, status and launch flag from the intent, then loadProjectInfo
 * fetches the project by id, fills the text views and stageData, and sets the stage adapter.
 * Editing is enabled only when the server reports state 1. The edit button sends the current
 * stage's fields to ModifyProjectActivity for a result, and an OK reply is passed on to this
 * activity's caller before the screen closes.
 */
package com.neusoft.snap.pingan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zalteto.cflac.R;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.pingan.adapter.ProjectAdapter;
import com.neusoft.snap.pingan.utils.CommonUtils;
import com.neusoft.snap.pingan.views.MyListView;
import com.neusoft.snap.utils.HttpRequestUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProjectActivity extends NmafFragmentActivity {

	// 视图
	private TextView nameText; // 项目名称
	private TextView statusText; // 项目状态（正常 完成 中止）
	private TextView startTimeText;
	private TextView endTimeText;
	private TextView playersText;
	private TextView reportersText;
	private TextView promoterText;
	private TextView remarkText;
	private TextView editButton;

	private String projectId;
	private String currentStep; // 表示当前阶段
	private String requestUrl = CommonUtils.imKey + "mobile/project/info";
	private MyListView stageListView;
	private ProjectAdapter stageAdapter;
	private List<HashMap<String, String>> stageData; // 项目阶段的数据
	/**
	 * Static reference to the most recently created instance, assigned in onCreate.
	 */
	public static ProjectActivity instance;
	// 1:正常 2:完成 3:中止
	private int status = 0;
	/**
	 * Set only when the server's projectStats is 1; the edit click also requires the intent status
	 * to be 1.
	 */
	private boolean canEdit = false; // 标志该项目能否编辑
	/**
	 * Replaced by the server's currentExplainer and passed on to the edit screen.
	 */
	private int isDelayMan = 1; // 当前阶段说明人标志
	private int rowHeight; // listview中自定义的行的高度
	private int launch = 1; // 传入的Launch标志，默认1
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pingan_activity_project);
		instance = this;
		// Row height is 84% of a stored item height, or of 50 when none is stored: 50 * 0.84 =
		// 42.0, truncated to 42.
		rowHeight = (int) (getSharedPreferences(CommonUtils.prefName, 0)
				.getInt(CommonUtils.keyWindowItem, 50) * 0.84);

		Log.e("屏幕高度", " 行高:" + rowHeight);
		stageData = new ArrayList<HashMap<String, String>>();

		// Views must be bound before the intent values are written into nameText and statusText.
		initView();
		Log.e("初始化view", "成功");
		projectId = getIntent().getStringExtra("Id");
		nameText.setText(getIntent().getStringExtra("Name"));
		// Type and Launch must be numeric string extras; Integer.parseInt throws
		// NumberFormatException when one is missing or not a number.
		status = Integer.parseInt(getIntent().getStringExtra("Type"));
		launch = Integer.parseInt(getIntent().getStringExtra("Launch"));
		// Intent status 1, 2 and 3 map to the normal, finished and stopped labels; any other value
		// leaves the label unset.
		if (status == 1) {
			statusText.setText("正常");
		} else if (status == 2) {
			statusText.setText("完成");
		} else if (status == 3) {
			statusText.setText("中止");
		}
		loadProjectInfo();

	}

	private void initView() {
		findViewById(R.id.pingan_act_project_left_lin).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});
		editButton = (TextView) findViewById(R.id.pingan_act_project_right_lin);
		// Kept hidden until the loaded project reports state 1.
		editButton.setVisibility(View.INVISIBLE);
		editButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 只有状态为1（正常）且可编辑时才可以编辑
						Log.e("点击编辑项目", "点击编辑项目 ");
						if (status == 1 && canEdit) {
							// currentStep is 1-based, so stage n is read from index n - 1; this
							// relies on stages arriving in step order with one entry per step.
							// currentStep is assigned before canEdit is set, so it is not null
							// here.
							int step = Integer.parseInt(currentStep);
							Log.e("当前阶段", "step: " + step+"  Data:"+stageData.size());
							String date = stageData.get(step-1).get("date");
							Intent intent = new Intent();
							intent.putExtra("id", projectId);
							intent.putExtra("step", currentStep);
							intent.putExtra("name",stageData.get(step-1).get("name"));
							intent.putExtra("date", date);
							intent.putExtra("launch", launch);
							intent.putExtra("aim", stageData.get(step-1).get("aim"));
							intent.putExtra("progress", stageData.get(step-1).get("progress"));
							intent.putExtra("isDelayMan", isDelayMan);
							intent.putExtra("reason",stageData.get(step-1).get("reason"));
							intent.setClass(ProjectActivity.this,ModifyProjectActivity.class);
							// Request code 1 is the one onActivityResult matches.
							startActivityForResult(intent, 1);
							
						}

					}
				});

		nameText = (TextView) findViewById(R.id.pingan_activity_project_project_name);
		statusText = (TextView) findViewById(R.id.pingan_activity_project_project_status);
		startTimeText = (TextView) findViewById(R.id.pingan_activity_project_start_time);
		endTimeText = (TextView) findViewById(R.id.pingan_activity_project_end_time);
		promoterText = (TextView) findViewById(R.id.pingan_activity_project_promoter);
		playersText = (TextView) findViewById(R.id.pingan_activity_project_players);
		reportersText = (TextView) findViewById(R.id.pingan_activity_project_report_persion);
		remarkText = (TextView) findViewById(R.id.pingan_activity_project_remark);
		stageListView = (MyListView) findViewById(R.id.pingan_activity_project_lv);

	}

	private void loadProjectInfo() {
		RequestParams params = new RequestParams();
		params.put("proId", projectId);
		Log.e("项目详情", "url:" + requestUrl + " ID:" + projectId);
		HttpRequestUtils.sendAbsoluteRequest(requestUrl, params,
				new JsonResponseHandler() {

					@Override
					public void onSuccess(int statusCode, JSONObject response) {
						super.onSuccess(statusCode, response);
						// 获取项目详情成功
						try {
							JSONObject jsonObject = new JSONObject(response
									.toString());
							Log.e("单个项目获取数据", response.toString());
							String code = jsonObject.getString("code");
							if (CommonUtils.isZeroValue(code)) {
								jsonObject = jsonObject.getJSONObject("data");
								// The server state decides whether editing is allowed, while the
								// status label comes from the intent Type.
								int currentType = Integer
										.parseInt(jsonObject
												.getString("projectStats")); // 获取当前的状态
								currentStep = jsonObject
										.getString("currentStep"); // 获取当前的阶段

								startTimeText.setText(jsonObject
										.getString("startDate"));
								endTimeText.setText(jsonObject
										.getString("endDate"));
								remarkText.setText(jsonObject
										.getString("remark"));
								promoterText.setText(jsonObject
										.getString("createPer"));
									isDelayMan = Integer.parseInt(jsonObject.getString("currentExplainer"));
								
								
								// Each name is followed by a semicolon: ["A","B"] gives "A;B;".
								// The same buffer is then cleared and reused for the reporters.
								JSONArray array_player = jsonObject
										.getJSONArray("players");
								StringBuffer sb = new StringBuffer();
								for (int i = 0; i < array_player.length(); i++) {

									sb.append(array_player.get(i) + ";");
								}
								playersText.setText(sb.toString());
								sb.delete(0, sb.length());
								JSONArray array_report = jsonObject
										.getJSONArray("reporters");
								for (int i = 0; i < array_report.length(); i++) {
									sb.append(array_report.get(i) + ";");
								}
								reportersText.setText(sb.toString());
								JSONArray array_stage = jsonObject
										.getJSONArray("projectStageInfoVOs");
								// Each stage becomes a map with fixed keys, of which the edit
								// click reads name, date, aim, progress and reason. Maps are
								// appended to stageData, which starts empty because
								// loadProjectInfo is called once, from onCreate.
								for (int i = 0; i < array_stage.length(); i++) {
									JSONObject object = (JSONObject) array_stage
											.get(i);
									HashMap<String, String> data = new HashMap<String, String>(); 
									data.put("name",
											object.getString("name"));
									data.put("step",
											object.getString("proStaSeq"));
									data.put("date",
											object.getString("proStageDate"));
									data.put("aim",
											object.getString("target"));
									data.put("progress",
											object.getString("progress"));
									data.put("type",
											object.getString("proStaStatus"));
									data.put("delayDate",
											object.getString("delayDate"));
									data.put("person",
											object.getString("explainer"));
									data.put("reason",
											object.getString("delayReason"));
									stageData
											.add(data);
								}
								// Editing is enabled only after stageData is filled, so the click
								// handler can index into it.
								if (currentType == 1) {
									canEdit = true;
									editButton.setVisibility(View.VISIBLE);
								}
								stageAdapter = new ProjectAdapter(
										ProjectActivity.this, stageData);
								stageListView.setAdapter(stageAdapter);
								nameText.setFocusable(true);
								nameText.setFocusableInTouchMode(true);
								nameText.requestFocus();
								nameText.requestFocusFromTouch();
							}
						} catch (JSONException e) {
							// A missing key stops all later view updates; a non-zero code likewise
							// leaves only the values taken from the intent.
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						Toast.makeText(getApplicationContext(), "获取数据失败",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// data is read without a null check, so the editor must return an intent along with
		// RESULT_OK.
		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {
				Intent intent = new Intent();
				intent.putExtra("toast", data.getStringExtra("toast"));
				setResult(RESULT_OK, intent);
				this.finish();
			}
		}
	}
}
