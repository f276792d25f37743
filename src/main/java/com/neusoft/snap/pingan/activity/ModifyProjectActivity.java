/*
 * Edit screen for one stage of a project: it fills the form from the launching Intent's extras,
 * decides whether a delay reason is required, validates input on the header's right button and
 * posts the changes to the update endpoint. initView reads the extras and sets the isDelayed flag,
 * which the save handler reads later; isDateExpired compares the plan date with today's date from
 * CommonUtils. submitProject builds RequestParams from the two switches and three text fields, and
 * on a zero code returns RESULT_OK with a message to the caller and finishes.
 */
package com.neusoft.snap.pingan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zalteto.cflac.R;
import com.neusoft.libuicustom.SnapSwitchButton;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.snap.pingan.utils.CommonUtils;
import com.neusoft.snap.utils.HttpRequestUtils;

import org.json.JSONException;
import org.json.JSONObject;

/*
编辑项目的界面
*/
public class ModifyProjectActivity extends NmafFragmentActivity {
	/**
	 * Both switches start closed; their state, flipped by click handlers, decides the status and
	 * stage values submitProject sends and the message returned.
	 */
	private SnapSwitchButton endSwitch,stageEndSwitch;
	private TextView endText, stageEndText,stageNameText;
	private EditText reasonEdit,aimEdit,progressEdit;
	private TextView dateText;
	/**
	 * Absolute URL formed by appending the endpoint path to CommonUtils.imKey.
	 */
	String updateUrl = CommonUtils.imKey + "mobile/project/update";
	private String projectId,currentStep;
	/**
	 * True when a delay reason must be entered; set in initView and read by the save handler.
	 */
	private boolean isDelayed=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pingan_activity_modify_project);
		initView();
	}

	private void initView() {
		TextView tittle = (TextView) findViewById(R.id.pingan_head_txt_tittle);
		tittle.setText("编辑项目");
		View leftText = findViewById(R.id.pingan_head_txt_left);
		leftText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});

		stageNameText=(TextView) findViewById(R.id.pingan_activity_modify_project_stage);
		endText = (TextView) findViewById(R.id.pingan_activity_modify_project_end_txt);
		endSwitch = (SnapSwitchButton) findViewById(R.id.pingan_activity_modify_project_end_switch);
		stageEndText = (TextView) findViewById(R.id.pingan_activity_modify_project_stage_end_txt);
		stageEndSwitch = (SnapSwitchButton) findViewById(R.id.pingan_activity_modify_project_stage_end_switch);
		stageNameText=(TextView)findViewById(R.id.pingan_activity_modify_project_stage);
		reasonEdit=(EditText)findViewById(R.id.pingan_activity_modify_project_reason);
		aimEdit=(EditText)findViewById(R.id.pingan_activity_modify_project_aim);
		progressEdit=(EditText)findViewById(R.id.pingan_activity_modify_project_progress);
		dateText=(TextView)findViewById(R.id.pingan_activity_modify_project_date);

		Intent intent=getIntent();
		// The end-project row is made visible only when launch is 0; the default is 1 when the
		// extra is missing.
		int isLaunch=intent.getIntExtra("launch", 1);
		currentStep=intent.getStringExtra("step");
		if(isLaunch==0){
			findViewById(R.id.pingan_activity_modify_project_end_lin).setVisibility(View.VISIBLE);
			findViewById(R.id.pingan_activity_modify_project_end_view).setVisibility(View.VISIBLE);
		}
		stageNameText.setText(intent.getStringExtra("name"));
		dateText.setText(intent.getStringExtra("date"));
		projectId =intent.getStringExtra("id");

		final String planDate=intent.getStringExtra("date");
		Log.e("目标进度",intent.getStringExtra("aim")+"      "+intent.getStringExtra("progress"));
		aimEdit.setText(intent.getStringExtra("aim").toString());
		progressEdit.setText(intent.getStringExtra("progress").toString());


		// Defaults to 1; only 0 lets a stored reason be shown for editing.
		int isDelayMan=intent.getIntExtra("isDelayMan",1);
		String reason=intent.getStringExtra("reason");
		// Two cases require a reason: no stored reason with a plan date already passed
		// (isDateExpired returns false once today is later), or a stored reason with isDelayMan 0,
		// which is then prefilled. Otherwise the reason row stays hidden and isDelayed stays
		// false.
		Log.e("获取的delay信息","isDelayMan:"+isDelayMan+"  reason:"+reason+"原因");

        //原因字段没有,判断日期是否是当天之前的日期;
		if(reason.length()==0&&!isDateExpired(planDate)){
			Log.e("是否延期",!isDateExpired(planDate)+"");
			isDelayed=true;
			findViewById(R.id.pingan_activity_modify_project_reason_lin).setVisibility(View.VISIBLE);
			reasonEdit.setVisibility(View.VISIBLE);
		}else if(reason.length()>0&&isDelayMan==0){
			isDelayed=true;
			findViewById(R.id.pingan_activity_modify_project_reason_lin).setVisibility(View.VISIBLE);
			reasonEdit.setVisibility(View.VISIBLE);
			reasonEdit.setText(reason);
		}

		Log.e("项目阶段的预计时间", planDate);

		// Both switches are forced closed at start; the click handlers flip them and mirror the
		// state as 是/否 in the adjacent text.
		endSwitch.closeSwitch();
		stageEndSwitch.closeSwitch();
		endSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (endSwitch.isSwitchOpen() == true) {
					endSwitch.setSwitchOpen(false);
					endText.setText("否");
				} else {
					Log.e("结束项目", "关闭情况下打开");
					endSwitch.setSwitchOpen(true);
					endText.setText("是");
				}

			}
		});
		stageEndSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (stageEndSwitch.isSwitchOpen() == true) {
					stageEndSwitch.setSwitchOpen(false);
					stageEndText.setText("否");
				} else {
					stageEndText.setText("是");
					stageEndSwitch.setSwitchOpen(true);
				}

			}
		});
		// Save checks in order: trimmed target and progress each under 250 characters, then, only
		// when isDelayed, a non-empty reason under 500; the first failing check shows its toast
		// and nothing is sent.
		findViewById(R.id.pingan_head_txt_right).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(aimEdit.getText().toString().trim().length()<250){
					if(progressEdit.getText().toString().trim().length()<250){

						if(isDelayed){
							Log.e("延期","isDelay:"+isDelayed);
							if(reasonEdit.getText().toString().trim().length()>0){
								if(reasonEdit.getText().toString().trim().length()<500){
									Log.e("延期","Reason:"+reasonEdit);
									submitProject();
								}else{
									Toast.makeText(getApplicationContext(),"延迟原因长度超过500,请重新登录",Toast.LENGTH_SHORT).show();
								}
							}else{
								Toast.makeText(getApplicationContext(),"延迟原因不能为空",Toast.LENGTH_SHORT).show();
							}
						}else{
							Log.e("没有延期","isDelay:"+isDelayed);
							submitProject();
						}


					}else{
						Toast.makeText(getApplicationContext(),"阶段进度不能超过250个字",Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(getApplicationContext(),"阶段目标不能超过250个字",Toast.LENGTH_SHORT).show();
				}

			}
		});

	}

	/*判断今天是否不晚于该日期(未过期时返回true)*/
	private boolean isDateExpired(String endDate){
		// Splits both dates on '-' and compares year, then month, then day as integers; the same
		// day counts as not expired. Today's month 5 day 3 against an end of month 5 day 10 in the
		// same year gives months equal, 3 not above 10, so true. Both strings need at least three
		// numeric parts, otherwise parsing or indexing throws.
		boolean flag=false;
		String enDay[] = endDate.split("-");
		String date = CommonUtils.getDate();
		String today[] = date.split("-");
		if ( Integer.parseInt(today[0])>Integer.parseInt(enDay[0])){
			flag=false;
		}else if(Integer.parseInt(today[0]) == Integer.parseInt(enDay[0])){
			if (Integer.parseInt(today[1])>Integer.parseInt(enDay[1])){
				flag=false;
			}else if(Integer.parseInt(today[1]) == Integer.parseInt(enDay[1])){
				if (Integer.parseInt(today[2])>Integer.parseInt(enDay[2])){
					flag=false;
				}else{
					flag=true;
				}
			}else{
				flag=true;
			}
		}else {
			flag=true;
		}
		return flag;
	}


	/*编辑项目*/
	private void submitProject() {

		RequestParams editParams = new RequestParams();
		//projectStatus=3 (完结项目的标识)
		editParams.put("proId", projectId);
		// proId and currentStep come straight from the extras.
		editParams.put("currentStep", currentStep);
		// An open end switch ends the project with status 3 and an empty delay reason; otherwise
		// status 1 is sent with whatever the reason field holds, possibly an empty string.
		if(endSwitch.isSwitchOpen()==false){
			editParams.put("projectStatus", 1);
			editParams.put("delayReason", reasonEdit.getText().toString());
		}else{
			editParams.put("projectStatus", 3);
			editParams.put("delayReason", "");
		}
		// The stage flag is inverted relative to the switch: open sends 0, closed sends 1.
		if(stageEndSwitch.isSwitchOpen()==false){
			editParams.put("stageFinish", 1);
		}else{
			editParams.put("stageFinish", 0);
		}
		editParams.put("target", aimEdit.getText().toString().trim());
		editParams.put("progress", progressEdit.getText().toString().trim());



		Log.e("修改项目", updateUrl + "  原因：" + reasonEdit.getText().toString());

		HttpRequestUtils.sendAbsoluteRequest(updateUrl, editParams, new JsonResponseHandler() {

			@Override
			public void onSuccess(int statusCode, JSONObject object) {
				super.onSuccess(statusCode, object);
				Log.e("数据返回", object.toString());
				try {
					// Re-parses the response into a fresh JSONObject; a missing code key throws
					// JSONException, which is only logged, leaving the screen open with no toast.
					JSONObject jsonObject = new JSONObject(object.toString());
					String code = jsonObject.getString("code");
					// CommonUtils.isZeroValue decides success; the message picked from endSwitch
					// tells the caller whether the project was edited or terminated.
					if (CommonUtils.isZeroValue(code)) {
						Intent data=new Intent();
						if(endSwitch.isSwitchOpen()==false){
							data.putExtra("toast","编辑项目成功");
						}else{
							data.putExtra("toast","终止项目成功");
						}
						// -1 equals Activity.RESULT_OK; the caller receives the message under the
						// "toast" extra.
						setResult(-1,data);
						finish();
					}else{
						Toast.makeText(getApplicationContext(),"编辑项目失败,请重试",Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {

					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {
				// Network or server failures only toast; the form stays filled so the user can
				// retry.
				super.onFailure(error, content);
				Toast.makeText(getApplicationContext(),"后台异常, 修改项目失败,请重试",Toast.LENGTH_SHORT).show();
			}
		});
	}
}
