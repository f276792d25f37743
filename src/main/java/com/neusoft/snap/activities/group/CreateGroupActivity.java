/*
 * Collects team details for a group about to be created and hands creation off to ContactUtils.
 * The launching screen passes lists of selected and excluded user ids in the intent, and a
 * checkbox switches between a plain business group and a team. In team mode, tapping the name or
 * introduction opens TeamGroupEditActivity for a result, and onActivityResult writes the returned
 * text into the matching view. The create button then calls createTeamGroup with that name and
 * introduction, or createChatGroup without them.
 */
package com.neusoft.snap.activities.group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zalteto.cflac.R;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.contact.ContactUtils;
import com.neusoft.nmaf.contact.StringUtils2;
import com.neusoft.snap.activities.group.team.TeamGroupEditActivity;
import com.neusoft.snap.activities.im.SelectHelper;
import com.neusoft.snap.utils.AppUtils;
import com.neusoft.snap.utils.ToastUtils;

import java.util.ArrayList;

/**
 * 业务群、团队 创建群
 */
public class CreateGroupActivity extends NmafFragmentActivity implements View.OnClickListener {

    private SnapTitleBar titleBar;
    private CheckBox teamCheckBox;
    private TextView teamNameLabel;
    private TextView teamNameText;
    private TextView teamIntroLabel;
    private TextView teamIntroText;
    private Button createButton;
    /**
     * Mirrors teamCheckBox's state; onClick uses it to choose the create call and to decide
     * whether the name and introduction editors may open.
     */
    private boolean teamChecked;
    /**
     * These empty lists are replaced in initData by the intent extras, which are null if the
     * launching intent did not supply them.
     */
    ArrayList<String> selectedUserIds = new ArrayList<String>();
    ArrayList<String> excludedUserIds = new ArrayList<String>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_group_activity);
        initView();
        initListener();
        initData();
    }

    private void initData() {

        SelectHelper.addActivity(this);

        Intent intent = getIntent();
        // The keys "mySelectUserIds" and "myExcludeUserIds" must match what the launching screen
        // puts in the intent; the lists go unchanged to whichever create call runs.
        selectedUserIds = intent.getStringArrayListExtra("mySelectUserIds");
        excludedUserIds = intent.getStringArrayListExtra("myExcludeUserIds");
    }

    private void initListener() {

        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        teamCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                teamChecked = isChecked;
                int color;
                // The checkbox only darkens or greys the four team fields to show whether they are
                // editable; the teamChecked checks in onClick are what actually block editing.
                if (teamChecked) {
                    color = ContextCompat.getColor(CreateGroupActivity.this, R.color.common_text_color_black);
                } else {
                    color = ContextCompat.getColor(CreateGroupActivity.this, R.color.search_hint_color);
                }
                teamNameLabel.setTextColor(color);
                teamNameText.setTextColor(color);
                teamIntroLabel.setTextColor(color);
                teamIntroText.setTextColor(color);
            }
        });

        teamNameLabel.setOnClickListener(this);
        teamNameText.setOnClickListener(this);
        teamIntroLabel.setOnClickListener(this);
        teamIntroText.setOnClickListener(this);
        createButton.setOnClickListener(this);
    }

    public void initView() {
        titleBar = (SnapTitleBar) findViewById(R.id.create_group_top_title_bar);
        teamCheckBox = (CheckBox) findViewById(R.id.create_group_team_chk);
        teamNameLabel = (TextView) findViewById(R.id.create_group_team_name_txt);
        teamNameText = (TextView) findViewById(R.id.create_group_team_name_et);
        teamIntroLabel = (TextView) findViewById(R.id.create_group_team_introduce_txt);
        teamIntroText = (TextView) findViewById(R.id.create_group_team_introduce_et);
        createButton = (Button) findViewById(R.id.create_group_btn);
    }

    /**
     * 修改团队、团队名称完成操作回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 101 comes from editTeamName and 102 from editTeamIntro, and both read the
        // same "result_from_edit" extra; a result other than RESULT_OK leaves the text unchanged.
        if (Activity.RESULT_OK == resultCode) {
            if (101 == requestCode) {
                teamNameText.setText(data.getStringExtra("result_from_edit"));
            } else if (102 == requestCode) {
                teamIntroText.setText(data.getStringExtra("result_from_edit"));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Taps that isFastClick reports as too quick are ignored before any branch runs, which
        // guards the create button and both editors alike.
        if (AppUtils.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.create_group_btn:
                if (teamChecked) { // 创建团队
                    String teamNameTxt = teamNameText.getText().toString();
                    // A team needs a non-empty name but may have an empty introduction; a business
                    // group uses neither field.
                    if(StringUtils2.isEmpty(teamNameTxt)){
                        ToastUtils.showToastOnUiThread(getActivity(), "您还没输入团队名称");
                    }else{
                        ContactUtils.createTeamGroup(getActivity(), selectedUserIds, excludedUserIds, "", teamNameTxt, teamIntroText.getText().toString());
                    }
                } else { // 创建业务群
                    ContactUtils.createChatGroup(getActivity(), selectedUserIds, excludedUserIds, "1");
                }
                break;
            case R.id.create_group_team_name_txt:
            case R.id.create_group_team_name_et:
                if (teamChecked) {
                    editTeamName();
                }
                break;
            case R.id.create_group_team_introduce_txt:
            case R.id.create_group_team_introduce_et:
                if (teamChecked) {
                    editTeamIntro();
                }
                break;
        }
    }

    private void editTeamIntro() {
        Intent intent = new Intent(this, TeamGroupEditActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("title_bar_title", "团队简介");
        bundle.putString("edit_text_tip", "输入团队简介，不超过200个字");
        // The editor receives the current text trimmed, a hint, a 200-character limit and
        // multi-line input, while the name editor below uses a 16-character single-line limit.
        bundle.putString("edit_text", teamIntroText.getText().toString().trim());
        bundle.putBoolean("single_line", false);
        bundle.putInt("char_max", 200);
        intent.putExtras(bundle);
        startActivityForResult(intent, 102);
    }

    private void editTeamName() {
        Intent intent = new Intent(this, TeamGroupEditActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("title_bar_title", "团队名称");
        bundle.putString("edit_text_tip", "输入团队名称，不超过16个字");
        bundle.putString("edit_text", teamNameText.getText().toString().trim());
        bundle.putBoolean("single_line", true);
        bundle.putInt("char_max", 16);
        intent.putExtras(bundle);
        startActivityForResult(intent, 101);
    }

}
