/*
 * Backs a list of online-disk entries (folders and files) for a group or one-to-one chat. It binds
 * each FileVO into a recycled row and wires taps: folders open a nested folder listing, image
 * files open a full-size viewer, and other files open a detail screen. A "more" button is shown
 * only to a privileged current user; tapping it stores the row in selectedPosition and opens a
 * folder or file action dialog. Those dialogs, getSelectedFile, the shared delete confirmation and
 * deleteSelectedFile all read that stored position, so the more button must run before any of
 * them. A successful delete removes the entry from the shared list and refreshes the rows.
 */
package com.neusoft.snap.adapters;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalteto.cflac.R;
import com.neusoft.libuicustom.ConfirmDialog;
import com.neusoft.nmaf.contact.ContactUtils;
import com.neusoft.nmaf.contact.PanHelper;
import com.neusoft.nmaf.contact.StringUtils2;
import com.neusoft.nmaf.im.MessageBuilder;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.nmaf.contact.ImageUtils;
import com.neusoft.snap.activities.ImagePagerActivity;
import com.neusoft.snap.activities.onlinedisk.GroupFileActivity;
import com.neusoft.snap.activities.onlinedisk.MoveFolderOrFileActivity;
import com.neusoft.snap.activities.onlinedisk.RenameFileActivity;
import com.neusoft.snap.onlinedisk.util.FileIconUtils;
import com.neusoft.snap.onlinedisk.detail.FileDetailActivity;
import com.neusoft.snap.utils.CommonUtils;
import com.neusoft.snap.utils.HttpRequestUtils;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.vo.FileVO;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FileListAdapter extends BaseAdapter {


    /**
     * The constructor stores the caller's list reference itself, so entries removed after a delete
     * also disappear from the caller's list. It must be non-null whenever getCount or getView
     * runs.
     */
    private List<FileVO> fileList = null;
    /**
     * Built lazily by getDeleteConfirmDialog and then reused for every later delete; only its
     * message is reset to match the type of the selected entry.
     */
    private ConfirmDialog deleteConfirmDialog = null;
    /**
     * Action names passed to HttpRequestUtils.postResource: the first is used for entries of type
     * "file", the second for entries of type "dir".
     */
    private String deleteFileAction = "delete?";
    private String deleteDirAction = "deletedir?";
    private String fileListAction = "filelist";
    private Context mContext;
    private int mType = 0;
    /**
     * Index of the row whose more button was tapped last. Dialog actions, getSelectedFile and the
     * delete request all read it, and it starts at 0, so a call made before any tap acts on the
     * first entry.
     */
    private int selectedPosition = 0;


    private DisplayImageOptions displayOptions;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Users listed here see the more button on every row. It may be null or empty; getView checks
     * both before calling contains.
     */
    private List<String> adminIds = new ArrayList<String>();
    /**
     * Sent to the nested folder screen, and also grants the more button on every row when it
     * equals the current user's id.
     */
    private String creatorId;
    /**
     * Compared against "group" and "user" when a folder is opened, to decide which ids go into the
     * intent; it must be non-null for that comparison.
     */
    private String chatType;
    private String groupId;
    private String userId;
    private String peerId;
    /**
     * Matched case-insensitively against entry names while highlightEnabled is true.
     */
    private String highlightKeyword;
    private boolean highlightEnabled = false;

    public FileListAdapter(Context mContext, List<FileVO> fileList, String chatType, String userId, String peerId, String groupId, String creatorId, List<String> adminIds) {
        this.mContext = mContext;
        this.fileList = fileList;
        this.chatType = chatType;
        this.creatorId = creatorId;
        this.userId = userId;
        this.peerId = peerId;
        this.groupId = groupId;
        this.adminIds = adminIds;
        // Image options used for thumbnails: resource 0 shows nothing while loading, snap_pop is
        // shown for an empty URL or a failed load, results are cached on disk and scaled exactly,
        // and RGB_565 decodes at two bytes per pixel instead of four.
        this.displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(0).showImageForEmptyUri(R.drawable.snap_pop).showImageOnFail(R.drawable.snap_pop).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    /**
     * Turns highlighting on as a side effect. A null keyword makes toLowerCase throw inside
     * getView, which that method catches by showing the plain name.
     */
    public void setHighlightKeyword(String _keyword) {
        this.highlightEnabled = true;
        this.highlightKeyword = _keyword;
    }

    /**
     * Sets whether the keyword should be highlighted in the file names.
     */
    public void setHighlightEnabled(boolean _enabled) {
        this.highlightEnabled = _enabled;
    }


    /**
     * Reads the shared list directly with no null check, unlike GroupImageAdapter.
     */
    public int getCount() {
        return fileList.size();
    }

    public Object getItem(int position) {
        return fileList.get(position);
    }

    /**
     * The position doubles as the id, so ids move down by one for every entry after a removed one.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * Fills one row from the entry at position, then branches on fileType ("dir" or "file") to
     * pick the icon, the visible fields and the row's tap action. Last, it decides whether the
     * more button appears and attaches that button's handler.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        final FileVO file = fileList.get(position);
        View row = convertView;
        // The child views are looked up once per inflated row and cached in a ViewHolder stored as
        // the row tag, so recycled rows skip findViewById.
        if (row == null) {
            holder = new ViewHolder();
            row = LayoutInflater.from(mContext).inflate(R.layout.item_category, parent, false);
            holder.fileIcon = (ImageView) row.findViewById(R.id.iv_fileimage);
            holder.folderName = (TextView) row.findViewById(R.id.tv_foldername);
            holder.fileName = (TextView) row.findViewById(R.id.tv_filename);
            holder.fileDate = (TextView) row.findViewById(R.id.tv_filedate);
            holder.fileSize = (TextView) row.findViewById(R.id.tv_filesize);
            holder.creatorName = (TextView) row.findViewById(R.id.tv_filecreator);
            holder.moreButton = (ImageView) row.findViewById(R.id.iv_filemore);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }
        // folderName is filled here but hidden in both branches below; fileName is the text the
        // user actually sees.
        holder.folderName.setText(file.getName());
        if (highlightEnabled) {
            // show the keyword inside the file name in green
            try {
                // Matches on lower-cased copies, then applies the span to the original text.
                // Example: name "Report.pdf" with keyword "port" gives
                // "report.pdf".indexOf("port") = 2, so positions 2 to 6 (end exclusive) turn
                // green.
                int startIndex = file.getName().toLowerCase().indexOf(this.highlightKeyword.toLowerCase());
                if (startIndex > -1) {
                    SpannableStringBuilder builder = new SpannableStringBuilder(file.getName());
                    ForegroundColorSpan greenSpan = new ForegroundColorSpan(Color.GREEN);
                    builder.setSpan(greenSpan, startIndex, startIndex + this.highlightKeyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.fileName.setText(builder);
                } else {
                    holder.fileName.setText(file.getName());
                }
            } catch (Exception e) {
                holder.fileName.setText(file.getName());
                e.printStackTrace();
            }
        } else {
            holder.fileName.setText(file.getName());
        }
        holder.fileDate.setText(file.getUploadTime());
        holder.creatorName.setText(file.getCreatorName());
        if (file.getSizeInBytes() != null) {
            // sizeInBytes is a decimal string; it is parsed to a long and formatted by
            // CommonUtils.formatBytesLong.
            String sizeText = CommonUtils.formatBytesLong(Long.parseLong(file.getSizeInBytes()));
            holder.fileSize.setText(sizeText);
        }
        if ("dir".equals(file.getFileType())) {
            holder.fileIcon.setImageResource(R.drawable.pan_dir_icon);
            holder.folderName.setVisibility(View.GONE);
            holder.fileName.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the size and date space in the layout, so folder
            // and file rows stay aligned.
            holder.fileSize.setVisibility(View.INVISIBLE);
            holder.fileDate.setVisibility(View.INVISIBLE);
            holder.creatorName.setVisibility(View.VISIBLE);
            // The handler reads fileList.get(position) when tapped rather than when bound, so it
            // opens whichever entry occupies that index at that moment.
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, GroupFileActivity.class);
                    intent.putExtra(PanHelper.CREATOR_ID, creatorId);
                    intent.putExtra(PanHelper.CURRENT_PATH_ID, fileList.get(position).getId());
                    intent.putExtra(PanHelper.CURRENT_PATH_NAME, fileList.get(position).getName());
                    intent.putExtra(PanHelper.MESSAGE_TYPE, chatType);
                    // Group chats pass only the group id. One-to-one chats pass the personal id
                    // and the peer id instead.
                    if (chatType.equals("group")) {
                        intent.putExtra(PanHelper.GROUP_ID, groupId);
                    } else if (chatType.equals("user")) {
                        intent.putExtra(PanHelper.PERSONAL_ID, userId);
                        intent.putExtra(PanHelper.TARGET_USER_ID, peerId);
                    }
                    mContext.startActivity(intent);
                }
            });
        }

        if ("file".equals(file.getFileType())) {
            holder.folderName.setVisibility(View.GONE);
            holder.fileName.setVisibility(View.VISIBLE);
            holder.fileSize.setVisibility(View.VISIBLE);
            holder.fileDate.setVisibility(View.VISIBLE);
            // File rows show size and date but hide the creator name, the reverse of folder rows.
            holder.creatorName.setVisibility(View.GONE);
            // Images are detected from the entry's type value; their thumbnail is loaded
            // asynchronously from a mirror URL built from the entry's uid.
            if (ImageUtils.isImageFileName(file.getType())) {
                String imageUrl = UrlBuilder.getMirrorThumbnailDownloadUrl(fileList.get(position).getUid());
                imageLoader.displayImage(imageUrl, holder.fileIcon, displayOptions);

                row.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        List<String> urls = new ArrayList<String>();

                        // The viewer gets a one-element array with the full-size download URL, and
                        // position 0 selects that single image.
                        urls.add(UrlBuilder.getMirrorDownloadUrl(fileList.get(position).getUid()).toString());

                        String[] streams = urls.toArray(new String[urls.size()]);
                        Intent intent = new Intent(mContext, ImagePagerActivity.class);
                        intent.putExtra("image_urls", streams);
                        intent.putExtra("position", 0);
                        mContext.startActivity(intent);
                    }
                });
            } else {
                holder.fileIcon.setImageResource(FileIconUtils.getFileIconResId(file.getType()));
                row.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        FileVO selectedFile = fileList.get(position);
                        // Non-image files open the detail screen with the source tag
                        // "onlineDiskGroup" and an empty last argument.
                        FileDetailActivity.start("onlineDiskGroup", mContext, selectedFile, "");
                    }
                });
            }
        }


        // This local holds the logged-in user's id and shadows the userId field, which holds the
        // chat's personal id used in the intents.
        String userId = UserProfileManager.getInstance().getUserId2();
        // The more button is shown if the current user is the entry's creator or owner, matches
        // its publisher name, matches the list-wide creatorId, or is one of the admin ids.
        // INVISIBLE keeps the button's space.
        if (StringUtils2.equals(file.getCreator(), userId) || StringUtils2.equals(file.getPublisherName(), userId) || StringUtils2.equals(file.getOwner(), userId) || StringUtils2.equals(creatorId, userId) || (adminIds != null && adminIds.size() > 0 && adminIds.contains(userId))) {
            holder.moreButton.setVisibility(View.VISIBLE);
        } else {
            holder.moreButton.setVisibility(View.INVISIBLE);
        }
        // The handler is attached even when the button is hidden. It records the position first so
        // that the dialogs and getSelectedFile target this row; entries of any other type open no
        // dialog.
        holder.moreButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedPosition = position;
                if (fileList.get(selectedPosition).getFileType().equals("file")) {
                    showFileOperateDialog();
                } else if (fileList.get(selectedPosition).getFileType().equals("dir")) {
                    showDirOperateDialog();
                }
            }
        });

        return row;
    }

    /**
     * 文件夹操作菜单
     */
    private void showDirOperateDialog() {
        // Reuses the file operation layout but hides send and mail, leaving delete, rename, move
        // and cancel for folders.
        final Dialog dialog = new Dialog(mContext, R.style.TipDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_pan_file_operate);


        TextView title = (TextView) dialog.findViewById(R.id.pan_operate_title);
        RelativeLayout delete = (RelativeLayout) dialog.findViewById(R.id.pan_operate_delete);
        RelativeLayout send = (RelativeLayout) dialog.findViewById(R.id.pan_operate_send);
        RelativeLayout mail = (RelativeLayout) dialog.findViewById(R.id.pan_operate_mail);
        RelativeLayout rename = (RelativeLayout) dialog.findViewById(R.id.pan_operate_rename);
        RelativeLayout move = (RelativeLayout) dialog.findViewById(R.id.pan_operate_move);
        RelativeLayout cancle = (RelativeLayout) dialog.findViewById(R.id.pan_operate_cancle);

        send.setVisibility(View.GONE);
        mail.setVisibility(View.GONE);

        title.setText(fileList.get(selectedPosition).getName());
        delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The action dialog is dismissed before the confirmation opens. Confirming then
                // deletes whatever entry is selected at that moment.
                getDeleteConfirmDialog().show();
            }
        });
        rename.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent intent = new Intent(mContext, RenameFileActivity.class);
                Bundle bundle = new Bundle();
                // The selected entry is passed whole as a Serializable under "fileVO", marked as a
                // group-pan item.
                bundle.putSerializable("fileVO", getSelectedFile());
                intent.putExtras(bundle);
                intent.putExtra(PanHelper.PAN_TYPE, PanHelper.GROUP_PAN);
                mContext.startActivity(intent);
            }
        });
        move.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Builds a one-item list so the move screen, which takes a list, can be used in
                // single-selection mode (MULTI_MODE false).
                List<Object> selectedFileList = new ArrayList<Object>();
                selectedFileList.add(getSelectedFile());
                Intent intent = new Intent(mContext, MoveFolderOrFileActivity.class);
                // Browsing for the target starts at path id "0", labelled with the
                // share_group_file string.
                intent.putExtra(PanHelper.CURRENT_PATH_ID, "0");
                intent.putExtra(PanHelper.CURRENT_PATH_NAME, mContext.getString(R.string.share_group_file));
                intent.putExtra(PanHelper.PAN_TYPE, PanHelper.GROUP_PAN);
                intent.putExtra(PanHelper.MOVE_FILE_LIST, (ArrayList<Object>) selectedFileList);
                intent.putExtra(PanHelper.MESSAGE_TYPE, chatType);
                intent.putExtra(PanHelper.GROUP_ID, groupId);
                // Inside this anonymous class, userId refers to the field (the chat's personal
                // id), not to the current user looked up in getView.
                intent.putExtra(PanHelper.PERSONAL_ID, userId);
                intent.putExtra(PanHelper.TARGET_USER_ID, peerId);
                intent.putExtra(PanHelper.MULTI_MODE, false);
                mContext.startActivity(intent);
            }
        });
        cancle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 显示文件操作对话框
     */
    private void showFileOperateDialog() {
        // Same layout as the folder dialog, but the send row is shown because only files can be
        // forwarded; mail stays hidden.
        final Dialog dialog = new Dialog(mContext, R.style.TipDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_pan_file_operate);


        TextView title = (TextView) dialog.findViewById(R.id.pan_operate_title);
        RelativeLayout delete = (RelativeLayout) dialog.findViewById(R.id.pan_operate_delete);
        RelativeLayout cancle = (RelativeLayout) dialog.findViewById(R.id.pan_operate_cancle);

        RelativeLayout send = (RelativeLayout) dialog.findViewById(R.id.pan_operate_send);
        RelativeLayout mail = (RelativeLayout) dialog.findViewById(R.id.pan_operate_mail);
        RelativeLayout rename = (RelativeLayout) dialog.findViewById(R.id.pan_operate_rename);
        RelativeLayout move = (RelativeLayout) dialog.findViewById(R.id.pan_operate_move);
        send.setVisibility(View.VISIBLE);
        mail.setVisibility(View.GONE);


        send.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                FileVO selectedFile = fileList.get(selectedPosition);
                if (selectedFile == null) return;
                // Builds a file message addressed with peerId and empty extra fields for the
                // selected entry, then hands it to ContactUtils.forwardMessage.
                ReceivedMessageBodyBean messageBody = MessageBuilder.getInstance().buildFileMessage(peerId, "","", selectedFile);
                ContactUtils.forwardMessage(mContext, null, null, messageBody);
            }
        });


        title.setText(fileList.get(selectedPosition).getName());
        delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                getDeleteConfirmDialog().show();
            }
        });
        rename.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent intent = new Intent(mContext, RenameFileActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("fileVO", getSelectedFile());
                intent.putExtras(bundle);
                intent.putExtra(PanHelper.PAN_TYPE, PanHelper.GROUP_PAN);
                mContext.startActivity(intent);
            }
        });
        move.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                List<Object> selectedFileList = new ArrayList<Object>();
                selectedFileList.add(getSelectedFile());
                Intent intent = new Intent(mContext, MoveFolderOrFileActivity.class);
                intent.putExtra(PanHelper.CURRENT_PATH_ID, "0");
                intent.putExtra(PanHelper.CURRENT_PATH_NAME, mContext.getString(R.string.share_group_file));
                intent.putExtra(PanHelper.PAN_TYPE, PanHelper.GROUP_PAN);
                intent.putExtra(PanHelper.MOVE_FILE_LIST, (ArrayList<Object>) selectedFileList);
                intent.putExtra(PanHelper.MESSAGE_TYPE, chatType);
                intent.putExtra(PanHelper.GROUP_ID, groupId);
                intent.putExtra(PanHelper.PERSONAL_ID, userId);
                intent.putExtra(PanHelper.TARGET_USER_ID, peerId);
                intent.putExtra(PanHelper.MULTI_MODE, false);
                mContext.startActivity(intent);
            }
        });
        cancle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Captures the selected entry up front and checks connectivity, showing the network_error
     * toast and sending nothing when offline. It then posts the delete action matching the entry
     * type. The JSON reply is judged by errcode: "0" removes the entry and refreshes the rows;
     * anything else shows errmsg in a toast. A transport failure shows a fixed toast instead.
     */
    private void deleteSelectedFile() {
        final FileVO selectedFile = getSelectedFile();
        if (selectedFile == null) return;
        String deleteAction = null;
        if (!NetworkUtils.isNetworkAvailable()) {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            return;
        }
        RequestParams params = new RequestParams();
        // Files are deleted by uid under the "id" parameter; folders by path id under "pathId".
        if (selectedFile.getFileType().equals("file")) {
            deleteAction = this.deleteFileAction;
            params.put("id", selectedFile.getUid());
        } else if (selectedFile.getFileType().equals("dir")) {
            deleteAction = this.deleteDirAction;
            params.put("pathId", selectedFile.getId());
        }
        HttpRequestUtils.postResource(deleteAction, params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject headers) {
                super.onSuccess(statusCode, headers);
                try {
                    // getString throws JSONException if either key is missing. The exception is
                    // caught and logged, and the list is left unchanged.
                    String errCode = headers.getString("errcode");
                    String errMessage = headers.getString("errmsg");
                    if ("0".equals(errCode)) {
                        // Removes the file captured when the request was sent, so a later
                        // selection does not change which row is removed.
                        fileList.remove(selectedFile);
                        notifyDataSetChanged();
                    } else {
                        Toast.makeText(mContext, errMessage, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                Toast.makeText(mContext, "删除失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
            }
        });

    }

    /**
     * Creates the dialog on the first call and reuses it afterwards. On every call the message is
     * chosen from the type of the entry selected now. The confirm handler calls
     * deleteSelectedFile, which reads the selection again when the user confirms.
     */
    public ConfirmDialog getDeleteConfirmDialog() {
        if (deleteConfirmDialog == null) {
            deleteConfirmDialog = new ConfirmDialog(mContext);
            if (getSelectedFile().getFileType().equals("file")) {
                deleteConfirmDialog.setMessage(R.string.confirm_delete_from_group_pan);
            } else if (getSelectedFile().getFileType().equals("dir")) {
                deleteConfirmDialog.setMessage(R.string.confirm_delete_dir_from_pan);
            }
            deleteConfirmDialog.setTitle("提示");
            deleteConfirmDialog.setOnConfirmClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteSelectedFile();
                }
            });
        } else {
            if (getSelectedFile().getFileType().equals("file")) {
                deleteConfirmDialog.setMessage(R.string.confirm_delete_from_group_pan);
            } else if (getSelectedFile().getFileType().equals("dir")) {
                deleteConfirmDialog.setMessage(R.string.confirm_delete_dir_from_pan);
            }
        }
        return deleteConfirmDialog;
    }

    /**
     * For a null or empty list this returns a new blank FileVO. Otherwise it returns the entry at
     * selectedPosition, which must be below the list size, e.g. with three entries and
     * selectedPosition 2 it returns the third.
     */
    public FileVO getSelectedFile() {
        FileVO s = new FileVO();
        if (fileList == null || fileList.size() == 0) {
            return s;
        }
        FileVO currentFile = fileList.get(selectedPosition);
        return currentFile;
    }


    /**
     * Child views of one row, cached in the row's tag by getView.
     */
    private final class ViewHolder {

        ImageView fileIcon;
        TextView folderName;
        TextView fileName;
        TextView fileDate;
        TextView fileSize;
        TextView creatorName;
        ImageView moreButton;
    }
}
