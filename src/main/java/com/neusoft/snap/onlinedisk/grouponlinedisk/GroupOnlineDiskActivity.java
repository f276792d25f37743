/*
 * Screen for a group's shared online-disk files, built on the base online-disk activity with a
 * GroupOnlineDiskPresenter. onCreate sets the layout, then calls initView, initListener and
 * loadData in that order. All three have empty bodies here, so overriding them keeps that order.
 */
package com.neusoft.snap.onlinedisk.grouponlinedisk;

import android.os.Bundle;

import com.zalteto.cflac.R;
import com.neusoft.androidlib.mvp.BasePresenter;
import com.neusoft.snap.onlinedisk.base.BaseOnlineDiskActivity;

/**
  * Description: 群共享文件Activity
  *
  */
public class GroupOnlineDiskActivity extends BaseOnlineDiskActivity {


    @Override
    public BasePresenter createPresenter() {
        return createGroupPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.online_disk_act);

        initView();

        initListener();

        loadData(savedInstanceState);
    }

    public void loadData(Bundle savedInstanceState) {

    }

    public void initView() {

    }

    public void initListener() {

    }

    public GroupOnlineDiskPresenter createGroupPresenter() {
        return new GroupOnlineDiskPresenter();
    }
}
