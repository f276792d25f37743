/*
 * Lists personal online-disk entries, folders and files, with an optional green highlight of a
 * search keyword in names. getView binds each row and its tap action: folders open a nested
 * listing, images open a pager, other files open a detail screen. Each row also gets a "more"
 * button whose tap stores the row index in selectedPosition. showDialog, getSelectedFile,
 * getDeleteConfirmDialog and deleteSelectedFile all read that shared index, so they act on the
 * last row whose more button was pressed. Deletion runs through a reused confirm dialog, a network
 * check and a POST whose endpoint depends on item type; success removes the item and broadcasts
 * the change. readOnlyMode hides the more buttons and turns file taps into PanHelper.notifyFile
 * calls.
 */
package com.neusoft.snap.adapters;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalteto.cflac.R;
import com.neusoft.libuicustom.ConfirmDialog;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.contact.ContactUtils;
import com.neusoft.nmaf.contact.ImageUtils;
import com.neusoft.nmaf.contact.PanHelper;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.activities.ImagePagerActivity;
import com.neusoft.snap.activities.onlinedisk.MoveFolderOrFileActivity;
import com.neusoft.snap.activities.onlinedisk.OnlineDiskActivity;
import com.neusoft.snap.activities.onlinedisk.RenameFileActivity;
import com.neusoft.snap.onlinedisk.detail.FileDetailActivity;
import com.neusoft.snap.onlinedisk.util.FileIconUtils;
import com.neusoft.snap.utils.CommonUtils;
import com.neusoft.snap.utils.HttpRequestUtils;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.vo.FileVO;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OnlineDiskFileAdapter extends BaseAdapter {

    private Context mContext;

    /**
     * 云盘元数据
     */
    private List<FileVO> files = null;

    /**
     * Created lazily on first delete and reused afterwards; getDeleteConfirmDialog resets its
     * message each time because the selected item may differ.
     */
    private ConfirmDialog deleteConfirmDialog = null;

    /**
     * Relative API names passed to HttpRequestUtils.postLinkUrl, chosen in deleteSelectedFile by
     * item type: files use this one with an "id" parameter, folders use dirDeleteApi with a
     * "pathId" parameter.
     */
    private String fileDeleteApi = "delete?";
    private String dirDeleteApi = "deletedir";

    /**
     * Index into files of the item the more dialog acts on; set when a row's more button is tapped
     * and 0 before any tap.
     */
    private int selectedPosition = 0;

	private String rootPath;

    /**
     * When true, getView highlights searchKeyword in file names; setSearchKeyword turns it on.
     */
    private boolean searchMode = false;

    private String searchKeyword;

    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Thumbnail options: snap_pop is shown for an empty URI or a failed load, images are
     * disk-cached, scaled exactly, and decoded as RGB_565, which uses two bytes per pixel instead
     * of four.
     */
    private DisplayImageOptions displayOptions;
	/**
	 * When true, more buttons are hidden, file taps call PanHelper.notifyFile instead of opening
	 * the file, and the flag is passed on to nested folder listings.
	 */
	private boolean readOnlyMode = false;

    /**
     * 构造器
     * @param context  　activity
     * @param files     文件组
     * @param rootPath     根路径
     */
    public OnlineDiskFileAdapter(Context context,
                                 List<FileVO> files,String rootPath,boolean readOnlyMode) {
        this.mContext = context;
        this.files = files;
        this.rootPath = rootPath;
		this.readOnlyMode = readOnlyMode;
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(0).showImageForEmptyUri(R.drawable.snap_pop)
                .showImageOnFail(R.drawable.snap_pop)
                .cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * Setting a keyword also switches search mode on; setSearchMode(false) turns highlighting off
     * without clearing the keyword.
     */
    public void setSearchKeyword(String searchKeyword){
        searchMode = true;
        this.searchKeyword = searchKeyword;
    }

    public void setSearchMode(boolean searchMode){
        this.searchMode = searchMode;
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public Object getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final FileVO fileVO = files.get(position);//获得文件
        OnlineDiskViewHolder holder;
        if (convertView == null) {
            holder = new OnlineDiskViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_category, parent,false);
            holder.iconView = (ImageView) convertView.findViewById(R.id.iv_fileimage);
            holder.folderNameView = (TextView) convertView.findViewById(R.id.tv_foldername);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_filename);
            holder.dateView = (TextView) convertView.findViewById(R.id.tv_filedate);
            holder.sizeView = (TextView) convertView.findViewById(R.id.tv_filesize);
            holder.moreButton = (ImageView) convertView.findViewById(R.id.iv_filemore);
            convertView.setTag(holder);//最后将holder作为tag保存到convertview
        } else {
            holder = (OnlineDiskViewHolder) convertView.getTag();//如果convertview不是空的,让holder去复用它
        }

        // Case-insensitive first-match highlight: name "Report.PDF" with keyword "pdf" matches at
        // 7, so characters 7 to 10 are coloured. Any exception, such as a null name or keyword,
        // falls back to the plain name.
        if(searchMode){
            try{
                int startMatchedIndex = fileVO.getName().toLowerCase().indexOf(searchKeyword.toLowerCase());
                if(startMatchedIndex > -1) {
                    // 设置关键字高亮显示
                    SpannableStringBuilder style = new SpannableStringBuilder(fileVO.getName());
                    style.setSpan(new ForegroundColorSpan(Color.GREEN), startMatchedIndex, startMatchedIndex + searchKeyword.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.nameView.setText(style);
                }else{
                    holder.nameView.setText(fileVO.getName());
                }
            }catch (Exception ex){
                holder.nameView.setText(fileVO.getName());
                ex.printStackTrace();
            }
        }else {
            holder.nameView.setText(fileVO.getName());
        }
        // Both name views receive the name; the type branches below show folderNameView for
        // folders and nameView for files.
        holder.folderNameView.setText(fileVO.getName());
        holder.dateView.setText(fileVO.getUploadTime());
        // The size arrives as a string of bytes and is parsed to a long before formatting; a null
        // size leaves the text untouched, and folder rows hide this view anyway.
        if (fileVO.getSizeInBytes() != null) {
            String displaySize = CommonUtils.formatFileSize(Long.parseLong(fileVO.getSizeInBytes()));
            holder.sizeView.setText(displaySize);
        }
        //item是文件夹
        if ("dir".equals(fileVO.getFileType())) {
			if(readOnlyMode){
				holder.moreButton.setVisibility(View.INVISIBLE);
			}else {
				holder.moreButton.setVisibility(View.VISIBLE);
			}
            holder.iconView.setImageResource(R.drawable.pan_dir_icon);
            holder.folderNameView.setVisibility(View.VISIBLE);
            holder.nameView.setVisibility(View.GONE);
            holder.sizeView.setVisibility(View.GONE);
            holder.dateView.setVisibility(View.GONE);
            // Listeners are set again on every bind because convertView is recycled across
            // positions and must not keep a previous row's action.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, OnlineDiskActivity.class);
					intent.putExtra(PanHelper.PAN_SEND_MODE,readOnlyMode);
                    intent.putExtra(PanHelper.CURRENT_PATH_ID, files.get(position).getId());//传递的是一个字符串
                    intent.putExtra(PanHelper.CURRENT_PATH_NAME, files.get(position).getName());
                    mContext.startActivity(intent);
                }
            });
        }
        //item是文件
        if ("file".equals(fileVO.getFileType())) {
			if(readOnlyMode){
				holder.moreButton.setVisibility(View.INVISIBLE);
			}else {
				holder.moreButton.setVisibility(View.VISIBLE);
			}
            holder.folderNameView.setVisibility(View.GONE);
            holder.nameView.setVisibility(View.VISIBLE);
            holder.sizeView.setVisibility(View.VISIBLE);
            holder.dateView.setVisibility(View.VISIBLE);
            //判断是图片还是文件
            if (ImageUtils.isImageFileName(fileVO.getType())) {
            	String thumbUrl = UrlBuilder.getThumbnailDownloadUrl(files.get(position).getUid());//这个是缩略图
            	
                imageLoader.displayImage(thumbUrl, holder.iconView, displayOptions);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
						if(readOnlyMode){
							PanHelper.notifyFile(fileVO);
						}else {
							List<String> picList = new ArrayList<>();
							picList.add(UrlBuilder.getDownloadUrl(files.get(position).getUid()).toString());
							String[] urls = picList.toArray(new String[picList.size()]);
							Intent intent = new Intent(mContext, ImagePagerActivity.class);
							intent.putExtra("image_urls", urls);
							intent.putExtra("position", 0);
							mContext.startActivity(intent);
						}
                    }
                });
            } else {
                holder.iconView.setImageResource(FileIconUtils.getFileIconResId(fileVO.getType()));
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
						// Before opening the detail screen the current user's name is written into
						// the item's description, when a user is logged in; the inner fileVO
						// re-reads the item at this position.
						if(readOnlyMode){
							PanHelper.notifyFile(fileVO);
						}else {
							FileVO fileVO = files.get(position);
							if(UserProfileManager.getInstance().getCurrentUser() != null){
								fileVO.setDescription(UserProfileManager.getInstance().getCurrentUser().getUserName());
							}
							FileDetailActivity.start("onlineDiskPersonal",mContext, fileVO,"");
						}
                    }
                });
            }

        }

        // Stores this row's index before showing the dialog, since every dialog action reads
        // selectedPosition rather than receiving the item directly.
        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = position;
                showDialog();
            }
        });
        return convertView;
    }

    private final class OnlineDiskViewHolder {

        ImageView iconView;//图片

        TextView folderNameView;

        TextView nameView;//文件名字

        TextView sizeView;//文件大小

        TextView dateView;//日期

        ImageView moreButton;//右侧更多按钮

    }

    /**
     * Builds a new operation dialog on each call for the item at selectedPosition. Folders hide
     * send and mail and show share; files hide share. Send and mail only show a "developing" toast
     * and leave the dialog open, while the other actions dismiss it first.
     */
    private void showDialog() {
        if (files.size() == 0 || files == null) {
            return;
        }
        final FileVO fileVO = files.get(selectedPosition);
        final Dialog dialog = new Dialog(mContext, R.style.TipDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_pan_file_operate);

        TextView title = (TextView) dialog.findViewById(R.id.pan_operate_title);
        RelativeLayout deleteLayout = (RelativeLayout) dialog.findViewById(R.id.pan_operate_delete);
        RelativeLayout sendLayout = (RelativeLayout) dialog.findViewById(R.id.pan_operate_send);
        RelativeLayout mailLayout = (RelativeLayout) dialog.findViewById(R.id.pan_operate_mail);
        RelativeLayout renameLayout = (RelativeLayout) dialog.findViewById(R.id.pan_operate_rename);
        RelativeLayout shareLayout = (RelativeLayout) dialog.findViewById(R.id.pan_operate_share);
        RelativeLayout moveLayout = (RelativeLayout) dialog.findViewById(R.id.pan_operate_move);
        RelativeLayout cancelLayout = (RelativeLayout) dialog.findViewById(R.id.pan_operate_cancle);

        if (fileVO.getFileType().equals("dir")) {
            sendLayout.setVisibility(View.GONE);
            mailLayout.setVisibility(View.GONE);
            shareLayout.setVisibility(View.VISIBLE);
        } else {
            shareLayout.setVisibility(View.GONE);
        }
        title.setText(files.get(selectedPosition).getName());
        deleteLayout.setOnClickListener(new View.OnClickListener() {//删除功能
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The dialog is fetched through getDeleteConfirmDialog so its message matches the
                // selected item's type before it is shown.
                getDeleteConfirmDialog().show();
            }
        });
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        sendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.showToastResId(mContext, R.string.developing);
            }
        });
        mailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.showToastResId(mContext, R.string.developing);
            }
        });
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ContactUtils.shareFile(mContext,null,null,fileVO);
            }
        });

        renameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent i = new Intent(mContext, RenameFileActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("fileVO", getSelectedFile());
                i.putExtras(bundle);
                i.putExtra(PanHelper.PAN_TYPE, PanHelper.PERSONAL_PAN);
                mContext.startActivity(i);
            }
        });

        moveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // This local list shadows the adapter's field and holds only the selected item,
                // sent as a single-item move with MULTI_MODE false and the move target starting at
                // root id "0" of the personal disk.
                List<FileVO> files = new ArrayList<FileVO>();
                files.add(getSelectedFile());

                Intent i = new Intent(mContext, MoveFolderOrFileActivity.class);
                i.putExtra(PanHelper.CURRENT_PATH_ID, "0");
                i.putExtra(PanHelper.CURRENT_PATH_NAME, mContext.getString(R.string.my_online_disk));
                i.putExtra(PanHelper.PAN_TYPE, PanHelper.PERSONAL_PAN);
                i.putExtra(PanHelper.MOVE_FILE_LIST, (Serializable)files);
                i.putExtra(PanHelper.MULTI_MODE, false);

                mContext.startActivity(i);
            }
        });
        dialog.show();
    }

    /**
     * Deletes the selected item on the server. It needs a network connection and picks the
     * endpoint and parameter by item type. On success it removes the item the request was sent
     * for.
     */
    private void deleteSelectedFile() {
        // The item is captured here so the success callback removes this exact object, even if
        // selectedPosition changes while the request is in flight.
        final FileVO fileVO = getSelectedFile();
        if (fileVO == null) {
            return;
        }
        if (!NetworkUtils.isNetworkAvailable()) {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            return;
        }
        RequestParams params = new RequestParams();
        String api = null;
        if (fileVO.getFileType().equals("dir")) {
            api = dirDeleteApi;
            params.put("pathId", fileVO.getId());
        } else if (fileVO.getFileType().equals("file")) {
            api = fileDeleteApi;
            params.put("id", fileVO.getUid());
        }
        HttpRequestUtils.postLinkUrl(api, params, new JsonResponseHandler() {
            @Override
            public void onStart() {
                // The loading indicator appears only when the context is an NmafFragmentActivity,
                // and both success and failure hide it again.
                if (mContext instanceof NmafFragmentActivity) {
                    ((NmafFragmentActivity) mContext).showLoading();
                }
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                if (mContext instanceof NmafFragmentActivity) {
                    ((NmafFragmentActivity) mContext).hideLoading();
                }
                super.onSuccess(statusCode, response);
                try {
                    // The body must contain "errcode" and "errmsg"; "0" means deleted, any other
                    // code shows errmsg. A missing key throws JSONException, which is only logged,
                    // so the list stays unchanged and no toast appears.
                    String errCode = response.getString("errcode");
                    String erroMsg = response.getString("errmsg");
                    if ("0".equals(errCode)) {
                        // Removal is by object, not index, so it relies on the captured fileVO
                        // still being in files; notifyDataSetChanged then rebinds the remaining
                        // rows.
                        files.remove(fileVO);
                        notifyDataSetChanged();
                        PanHelper.broadcastDeleteFileSuccess();
                    } else {
                        Toast.makeText(mContext, erroMsg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                if (mContext instanceof NmafFragmentActivity) {
                    ((NmafFragmentActivity) mContext).hideLoading();
                }
                Toast.makeText(mContext, "删除失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 获取删除确认对话框
     */
    private ConfirmDialog getDeleteConfirmDialog() {
        // The confirm listener calls deleteSelectedFile, which reads selectedPosition when confirm
        // is pressed, so one dialog instance serves every item.
        if (deleteConfirmDialog == null) {
            deleteConfirmDialog = new ConfirmDialog(mContext);
            if (getSelectedFile().getFileType().equals("file")) {
                deleteConfirmDialog.setMessage(R.string.confirm_delete_from_personal_pan);
            } else if (getSelectedFile().getFileType().equals("dir")) {
                deleteConfirmDialog.setMessage(R.string.confirm_delete_dir_from_pan);
            }
            deleteConfirmDialog.setTitle(R.string.confirm_tip);
            deleteConfirmDialog.setOnConfirmListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deleteSelectedFile();
                }
            });
        } else {
            if (getSelectedFile().getFileType().equals("file")) {
                deleteConfirmDialog.setMessage(R.string.confirm_delete_from_personal_pan);
            } else if (getSelectedFile().getFileType().equals("dir")) {
                deleteConfirmDialog.setMessage(R.string.confirm_delete_dir_from_pan);
            }
        }
        return deleteConfirmDialog;
    }

    /**
     * Returns a new empty FileVO when the list is empty instead of null; otherwise returns the
     * item at selectedPosition.
     */
    private FileVO getSelectedFile() {
        FileVO fileVO = new FileVO();
        if (files.size() == 0 || files == null) {
            return fileVO;
        }
        return files.get(selectedPosition);
    }

}
