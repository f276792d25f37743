/*
 * Lets the user pick several files in the current folder and then delete or move them. The file
 * list comes from the intent and is handed to MultiSelectPresenter, which owns the selection. Row
 * taps go through fileSelectListener to toggleSelection. The title bar's right button toggles
 * select-all. The presenter answers through updateSelection, the select-all label calls and
 * enableActions or disableActions. Move starts MoveFileActivity at the top folder with the
 * selected files. Delete asks for confirmation first, and the presenter closes this page after a
 * successful delete.
 */
package com.neusoft.snap.onlinedisk.multiselect;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalteto.cflac.R;
import com.neusoft.androidlib.mvp.BasePresenter;
import com.neusoft.libuicustom.ConfirmDialog;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.contact.ImageUtils;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.snap.onlinedisk.base.BaseOnlineDiskActivity;
import com.neusoft.snap.onlinedisk.move.MoveFileActivity;
import com.neusoft.snap.onlinedisk.util.ErrorCode;
import com.neusoft.snap.onlinedisk.util.FileIconUtils;
import com.neusoft.snap.utils.CommonUtils;
import com.neusoft.snap.utils.ImageLoaderUtils;
import com.neusoft.snap.utils.ResourceStringUtils;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.views.PullToRefreshListViewGai;
import com.neusoft.snap.vo.FileVO;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 文件多选
 * 
 */
public class MultiSelectActivity extends BaseOnlineDiskActivity implements View.OnClickListener,
    MultiSelectContract.MultiSelectView {

  private SnapTitleBar titleBar;
  private ImageView sortIcon;
  private PullToRefreshListViewGai fileListView;
  private TextView deleteButton;
  private TextView moveButton;

  /**
   * Built on the first delete tap and reused for later taps.
   */
  private ConfirmDialog deleteDialog;
  /**
   * Starts with its own empty selection list. The first updateSelection swaps in the presenter's
   * lists.
   */
  private FileListAdapter adapter;

  /**
   * When this list comes from the intent, it is the same object the presenter holds. In-place
   * sorting by the presenter therefore also reorders the adapter's rows.
   */
  private List<FileVO> fileList = new ArrayList<FileVO>();
  

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.online_disk_multi_act);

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

    mCurrentPathId = getIntent().getStringExtra("mCurrentPathId");
    mCurrentPathName = getIntent().getStringExtra("mCurrentPathName");
    mOnlineDiskType = getIntent().getStringExtra("onlineDiskType");
    mChatType = getIntent().getStringExtra("chatType");
    mGroupId = getIntent().getStringExtra("groupId");
    mCreatorId = getIntent().getStringExtra("creatorId");
    mCurrentUserId = getIntent().getStringExtra("currentUserId");
    mTargetUserId = getIntent().getStringExtra("targetUserId");

    fileList = (ArrayList<FileVO>) getIntent().getSerializableExtra("fileList");

    // Without an intent list, the presenter's own empty list is used so the adapter still gets a
    // non-null list.
    if (fileList != null) {
      ((MultiSelectPresenter) presenter).setFileList(fileList);
    } else {
      fileList = ((MultiSelectPresenter) presenter).getFileList();
    }

    titleBar.setTitle(mCurrentPathName);
// Must run after fileList is settled above. fileSelectListener is already set, because field
// initializers run before onCreate.
adapter = new FileListAdapter(fileList, new ArrayList<FileVO>(0), fileSelectListener);
    fileListView.setAdapter(adapter);
  }

  public void initView() {

    titleBar = (SnapTitleBar) findViewById(R.id.title_bar);
    sortIcon = (ImageView) findViewById(R.id.online_disk_sort_iv);
    fileListView = (PullToRefreshListViewGai) findViewById(R.id.online_disk_file_list);

    deleteButton = (TextView) findViewById(R.id.online_disk_multi_delete_tv);
    moveButton = (TextView) findViewById(R.id.online_disk_multi_move_tv);

    fileListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
  }

  public void initListener() {
    titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });

    // Select-all state lives in the presenter, which also switches this button's label.
    titleBar.setRightLayoutClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ((MultiSelectPresenter) presenter).toggleSelectAll();
      }
    });

    sortIcon.setOnClickListener(this);

    deleteButton.setOnClickListener(this);

    moveButton.setOnClickListener(this);

    // Pull-to-refresh reloads with refresh set to true, so only the pull indicator is shown and
    // cleared.
    fileListView.setOnRefreshListener(new PullToRefreshListViewGai.OnRefreshListener() {
      @Override
      public void onRefresh() {
        ((MultiSelectPresenter) presenter).loadFiles(mOnlineDiskType, mCurrentPathId, mChatType,
            mGroupId, mCurrentUserId, mTargetUserId, true);
      }
    });
  }

  @Override
  public void onClick(View v) {
    int vid = v.getId();

    // Sorts the presenter's list in place in the current mSortType and redraws. For example, with
    // mSortType at SORT_ASC the rows are sorted ascending.
    if (R.id.online_disk_sort_iv == vid) {
      ((MultiSelectPresenter) presenter).sortFiles(
          ((MultiSelectPresenter) presenter).getFileList(), mSortType);

      // Flips the order after sorting, so the next tap sorts the other way: SORT_ASC becomes
      // SORT_DESC and anything else becomes SORT_ASC.
      mSortType =
          TextUtils.equals(ErrorCode.SORT_ASC, mSortType) ? ErrorCode.SORT_DESC : ErrorCode.SORT_ASC;
    } else if (R.id.online_disk_multi_delete_tv == vid) {

      showDeleteDialog();
    } else if (R.id.online_disk_multi_move_tv == vid) {

      // The move screen's title names the top folder: the personal disk label for
      // "onlineDiskPersonal", otherwise the group shared files label.
      String chatTypeDesc =
          TextUtils.equals("onlineDiskPersonal", mOnlineDiskType) ? ResourceStringUtils
              .getString(R.string.my_online_disk) : ResourceStringUtils
              .getString(R.string.share_group_file);

      // The target id "0" opens the move screen at the top folder. The list passed is the
      // presenter's current selection.
      MoveFileActivity.start(getActivity(), ((MultiSelectPresenter) presenter).getSelectedFiles(),
          "0", chatTypeDesc, mOnlineDiskType, mChatType, mGroupId, mCreatorId, mCurrentUserId,
          mTargetUserId);

      // Paired with the unregister call in onDestroy.
      FileIconUtils.registerActivity(getActivity());
    }
  }

  /**
   * Confirming calls deleteSelected with the disk type. The presenter closes this page on success
   * or shows the error text.
   */
  private void showDeleteDialog() {
    if (deleteDialog == null) {
      deleteDialog = new ConfirmDialog(getActivity());
      deleteDialog.setMessage(R.string.confirm_multi_delete_dir_from_pan);

      deleteDialog.setOnConfirmListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {

          ((MultiSelectPresenter) presenter).deleteSelected(mOnlineDiskType);

        }
      });
    }
    deleteDialog.show();
  }

  public MultiSelectPresenter createMultiSelectPresenter() {
    return new MultiSelectPresenter();
  }

  @Override
  public BasePresenter createPresenter() {
    return createMultiSelectPresenter();
  }
  
  /**
   * Only a normal load shows the blocking loading view, because pull-to-refresh shows its own
   * indicator.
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

  /**
   * Writes the extras that loadData reads. A null context starts nothing. The list is cast to
   * ArrayList so that it can be put as a Serializable extra.
   */
  public static void start(Context context, List<FileVO> list, String id, String name,
      String onlineDiskType, String chatType, String groupId, String createId, String userId,
      String targetId) {
    if (context != null) {
      Intent intent = new Intent(context, MultiSelectActivity.class);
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

  @Override
  public void closePage() {
    finish();
  }

  @Override
  public void showMessage(String message) {
    ToastUtils.showToastOnUiThread(getActivity(), message);
  }

  /**
   * Label shown after select-all, so the next tap clears the selection.
   */
  @Override
  public void setRightTextDeselectAll() {
    titleBar.setRightLayoutText("全不选");
  }

  @Override
  public void setRightTextSelectAll() {
    titleBar.setRightLayoutText("全选");
  }

  /**
   * Called when the selection becomes non-empty. Colour and enabled state change together, so the
   * buttons look and act the same.
   */
  @Override
  public void enableActions() {

    moveButton.setTextColor(getResources().getColor(R.color.white));
    deleteButton.setTextColor(getResources().getColor(R.color.white));
    moveButton.setEnabled(true);
    deleteButton.setEnabled(true);
  }

  /**
   * Called when the selection is empty. The buttons turn grey and stop taking taps.
   */
  @Override
  public void disableActions() {

    moveButton.setTextColor(getResources().getColor(R.color.pan_unenable_gray));
    deleteButton.setTextColor(getResources().getColor(R.color.pan_unenable_gray));
    moveButton.setEnabled(false);
    deleteButton.setEnabled(false);
  }

  /**
   * Hands both lists to the adapter and redraws. The presenter calls this after each selection
   * change, sort or completed load.
   */
  @Override
  public void updateSelection(List<FileVO> mList, List<FileVO> selectedFiles) {
    adapter.updateData(mList, selectedFiles);
  }

  /**
   * Lets the static adapter report row taps without a reference to the activity.
   */
  public interface OnFileSelectListener {

    void onFileSelected(FileVO file);

  }

  /**
   * Forwards each row tap to the presenter. The presenter adds or removes the file and then calls
   * updateSelection back.
   */
  OnFileSelectListener fileSelectListener = new OnFileSelectListener() {
    @Override
    public void onFileSelected(FileVO file) {

      ((MultiSelectPresenter) presenter).toggleSelection(file);
    }
  };

  /**
   * Shows the folder's rows with a selection mark. It holds references to the presenter's lists
   * once updateSelection has run.
   */
  private static class FileListAdapter extends BaseAdapter {

    private List<FileVO> files;
    private List<FileVO> selectedFiles;
    private OnFileSelectListener listener;

    public FileListAdapter(List<FileVO> files, List<FileVO> selectedFiles,
        OnFileSelectListener listener) {

      setData(files, selectedFiles);

      this.listener = listener;
    }

    /**
     * If either list is null, the whole call is ignored and the previous lists stay.
     */
    private void setData(List<FileVO> files, List<FileVO> selectedFiles) {
      if (files == null || selectedFiles == null) {

        return;
      }

      this.files = files;
      this.selectedFiles = selectedFiles;
    }

    private void updateData(List<FileVO> files, List<FileVO> selectedFiles) {

      setData(files, selectedFiles);

      notifyDataSetChanged();
    }

    @Override
    public int getCount() {
      return files.size();
    }

    @Override
    public Object getItem(int position) {
      return getFileAt(position);
    }

    public FileVO getFileAt(int pos) {
      return files.get(pos);
    }

    @Override
    public long getItemId(int position) {
      // The row position doubles as the id, so ids are not stable across sorting or reloads.
      return position;
    }

    /**
     * Rebinds every field of a recycled row, because convertView may still show another file's
     * values.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
      View v;
      ViewHolder holder;
      final FileVO file = getFileAt(position);
      // Inflates and caches the child views only for a new row. Recycled rows reuse the holder
      // stored as the tag.
      if (convertView == null) {

        holder = new ViewHolder();
        v =
            LayoutInflater.from(parent.getContext()).inflate(R.layout.online_disk_file_item,
                parent, false);

        holder.selectView = (ImageView) v.findViewById(R.id.online_disk_file_select_iv);
        holder.fileIconView = (ImageView) v.findViewById(R.id.online_disk_file_iv);
        holder.folderNameView = (TextView) v.findViewById(R.id.online_disk_folder_name_tv);
        holder.fileNameView = (TextView) v.findViewById(R.id.online_disk_file_name_tv);
        holder.dateView = (TextView) v.findViewById(R.id.online_disk_file_date_tv);
        holder.fileSizeView = (TextView) v.findViewById(R.id.online_disk_file_size_tv);
        holder.moreView = (ImageView) v.findViewById(R.id.online_disk_file_more_iv);

        v.setTag(holder);
      } else {
        v = convertView;

        holder = (ViewHolder) v.getTag();
      }

      // Both name views get the text. The type check below decides which one is visible.
      holder.folderNameView.setText(file.getName());
      holder.fileNameView.setText(file.getName());
      holder.dateView.setText(file.getUploadTime());
      // A missing or non-numeric size is caught here. The size text is then left as it was, which
      // on a recycled row can be the previous file's size. A value such as "2048" is formatted by
      // CommonUtils.formatBytesShort.
      try {
        String readablefileSize =
            CommonUtils.formatBytesShort(Long.parseLong(file.getSizeInBytes()));
        holder.fileSizeView.setText(readablefileSize);
      } catch (Exception e) {
        e.printStackTrace();
      }

      // List.contains uses FileVO.equals, so the mark depends on how FileVO defines equality.
      if (selectedFiles != null && selectedFiles.contains(file)) {
        holder.selectView.setBackgroundResource(R.drawable.addmem_green);
      } else {
        holder.selectView.setBackgroundResource(R.drawable.addmem_dark);
      }

      holder.selectView.setVisibility(View.VISIBLE);

      holder.moreView.setVisibility(View.GONE);

      // Folders show a fixed icon and the name only. Files show name, size and date.
      if (TextUtils.equals("dir", file.getFileType())) {
        holder.fileIconView.setImageResource(R.drawable.pan_dir_icon);

        holder.folderNameView.setVisibility(View.VISIBLE);
        holder.fileNameView.setVisibility(View.GONE);
        holder.fileSizeView.setVisibility(View.GONE);
        holder.dateView.setVisibility(View.GONE);
      } else if (TextUtils.equals("file", file.getFileType())) {
        holder.folderNameView.setVisibility(View.GONE);
        holder.fileNameView.setVisibility(View.VISIBLE);
        holder.fileSizeView.setVisibility(View.VISIBLE);
        holder.dateView.setVisibility(View.VISIBLE);

        // Image files load a thumbnail by uid through ImageLoaderUtils. Other files get an icon
        // chosen from their type by FileIconUtils.
        if (ImageUtils.isImageFileName(file.getType())) {
          // 显示缩略图
          String url = UrlBuilder.getThumbnailDownloadUrl(file.getUid());

          ImageLoaderUtils.displayImage(url, holder.fileIconView);
        } else {
          holder.fileIconView.setImageResource(FileIconUtils.getIconResource(file.getType()));
        }
      }

      // The click reads the file at this position when tapped, so it follows the current list
      // order.
      v.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (listener != null) {
            listener.onFileSelected(getFileAt(position));
          }
        }
      });

      return v;
    }

    /**
     * Caches the row's child views so that recycled rows skip findViewById.
     */
    private final class ViewHolder {

      TextView fileNameView;

      ImageView fileIconView;
      TextView folderNameView;
      TextView fileSizeView;
      TextView dateView;

      ImageView moreView;
      ImageView selectView;
    }


  }
}
