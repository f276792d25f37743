/*
 * Shows one online-disk folder as the destination for a move, with the files to move carried in
 * the intent. onResume asks MovePresenter to load the folder named by mCurrentPathId. The result
 * comes back through showFiles, which builds the list adapter on the first call and updates it
 * after that. Tapping a folder starts another instance of this screen one level deeper, carrying
 * the same file list and context extras. The move button sends the carried list to the presenter
 * with the shown folder as the target. FileIconUtils registration is paired between onCreate and
 * onDestroy.
 */
package com.neusoft.snap.onlinedisk.move;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zalteto.cflac.R;
import com.neusoft.androidlib.mvp.BasePresenter;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.snap.onlinedisk.SearchResultFragment;
import com.neusoft.snap.onlinedisk.base.BaseOnlineDiskActivity;
import com.neusoft.snap.onlinedisk.util.FileIconUtils;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.views.PullToRefreshListViewGai;
import com.neusoft.snap.vo.FileVO;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 移动文件到文件夹
 * 
 */
public class MoveFileActivity extends BaseOnlineDiskActivity implements View.OnClickListener,
    MoveFileContract.MoveView {

  private SnapTitleBar titleBar;
  private PullToRefreshListViewGai fileListView;
  private TextView moveButton;

  /**
   * Created on the first non-null result in showFiles and reused after that, so later loads only
   * swap its data.
   */
  private SearchResultFragment fileAdapter;
  /**
   * The files to move, read from the intent. The list is handed unchanged to each deeper move
   * screen and finally to moveFiles.
   */
  private List<FileVO> fileList = new ArrayList<FileVO>();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.online_disk_move_act);

    FileIconUtils.registerActivity(getActivity());

    initView();

    initListener();

    loadData(savedInstanceState);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    FileIconUtils.unregisterActivity(getActivity());
  }

  public void loadData(Bundle savedInstanceState) {

    // Keys must match those written by start. A missing extra leaves the field null, and the null
    // is forwarded to the presenter.
    mCurrentPathId = getIntent().getStringExtra("mCurrentPathId");
    mCurrentPathName = getIntent().getStringExtra("mCurrentPathName");
    mOnlineDiskType = getIntent().getStringExtra("onlineDiskType");
    mChatType = getIntent().getStringExtra("chatType");
    mGroupId = getIntent().getStringExtra("groupId");
    mCreatorId = getIntent().getStringExtra("creatorId");
    mCurrentUserId = getIntent().getStringExtra("currentUserId");
    mTargetUserId = getIntent().getStringExtra("targetUserId");

    // The extra is null if the caller put no list.
    fileList = (ArrayList<FileVO>) getIntent().getSerializableExtra("fileList");

    titleBar.setTitle(mCurrentPathName);

  }

  public void initView() {

    titleBar = (SnapTitleBar) findViewById(R.id.title_bar);
    fileListView = (PullToRefreshListViewGai) findViewById(R.id.online_disk_file_list);
    moveButton = (TextView) findViewById(R.id.online_disk_move_tv);

    fileListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
  }

  public void initListener() {
    titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });

    moveButton.setOnClickListener(this);

    // Pull-to-refresh reloads with refresh set to true, so the blocking loading view is skipped
    // and finishLoading ends the pull indicator instead.
    fileListView.setOnRefreshListener(new PullToRefreshListViewGai.OnRefreshListener() {
            @Override
            public void onRefresh() {
              ((MovePresenter) presenter).loadFiles(mOnlineDiskType, mCurrentPathId, mChatType,
                  mGroupId, mCurrentUserId, mTargetUserId, true);
            }
          });

  }

  /**
   * Loading here rather than in onCreate reloads the folder each time the screen comes back to the
   * foreground, for example after backing out of a deeper move screen. onCreate has already filled
   * the fields by the first call.
   */
  @Override
  protected void onResume() {
    super.onResume();

    ((MovePresenter) presenter).loadFiles(mOnlineDiskType, mCurrentPathId, mChatType, mGroupId,
        mCurrentUserId, mTargetUserId, false);
  }


  public MovePresenter createMovePresenter() {
    return new MovePresenter();
  }

  @Override
  public BasePresenter createPresenter() {
    return createMovePresenter();
  }

  private SearchResultFragment.OnItemClickListener itemClickListener =
      new SearchResultFragment.OnItemClickListener() {
    @Override
    public void onItemClick(View view, FileVO file, int position) {
      if (file != null) {
        // A folder opens a new move screen for that folder with the same file list. A plain file
        // cannot be a target, so taps on one do nothing.
        if (TextUtils.equals("dir", file.getFileType())) {

          MoveFileActivity.start(getActivity(), fileList, file.getId(), file.getName(),
              mOnlineDiskType, mChatType, mGroupId, mCreatorId, mCurrentUserId, mTargetUserId);
        } else if (TextUtils.equals("file", file.getFileType())) {

          return;
        }
      }
    }

    @Override
    public void onItemLongClick(View view, FileVO file, int position) {

    }
  };

  @Override
  public void showFiles(List<FileVO> result) {

    // A null result leaves the list showing what it showed before.
    if (result == null) {
      return;
    }

    if (fileAdapter == null) {
      fileAdapter = new SearchResultFragment(result, "onlineDiskMove");
      fileAdapter.setItemClickListener(itemClickListener);
      fileListView.setAdapter(fileAdapter);
    } else {
      fileAdapter.updateData(result);
    }
  }

  @Override
  public void showMessage(String message) {
    ToastUtils.showToastOnUiThread(getActivity(), message);
  }

  /**
   * Only a normal load shows the blocking loading view, because pull-to-refresh already shows its
   * own indicator.
   */
  @Override
  public void setLoading(boolean refresh) {
    if (!refresh) {
      showLoading();
    }
  }

  @Override
  public void finishLoading(boolean refresh) {
    // The refresh flag must match the one given to setLoading so that the indicator that was shown
    // is the one closed.
    if (!refresh) {
      hideLoading();
    } else {
      fileListView.onRefreshComplete();
    }
  }

  @Override
  public void onClick(View v) {
    // The id of the folder this screen shows is the move target.
    if (R.id.online_disk_move_tv == v.getId()) {

      ((MovePresenter) presenter).moveFiles(mOnlineDiskType, mCurrentPathId, fileList);


    }

  }


  /**
   * Packs each argument into the extras that loadData reads. A null context starts nothing. The
   * list is cast to ArrayList so that it can be put as a Serializable extra.
   */
  public static void start(Context context, List<FileVO> list, String id, String name,
      String onlineDiskType, String chatType, String groupId, String createId, String userId,
      String targetId) {
    if (context != null) {
      Intent intent = new Intent(context, MoveFileActivity.class);
      intent.putExtra("fileList", (ArrayList<FileVO>) list);
      intent.putExtra("onlineDiskType", onlineDiskType);
      intent.putExtra("mCurrentPathId", id);
      intent.putExtra("mCurrentPathName", name);
      intent.putExtra("chatType", chatType);
      intent.putExtra("groupId", groupId);
      intent.putExtra("creatorId", createId);
      intent.putExtra("currentUserId", userId);
      intent.putExtra("targetUserId", targetId);
      context.startActivity(intent);

    }
  }
}
