/*
 * List adapter over FileVO entries that draws folders as name-only rows and files with a type
 * icon, upload time and formatted size, and hides the select and more controls. It keeps its own
 * list, filled by the constructor or replaced wholesale by updateData, which also redraws. Rows
 * reuse their views through a ViewHolder stored as the view tag. Every bind attaches fresh click
 * and long-click listeners that pass the row's file and position to the OnItemClickListener, if
 * one is set.
 */
package com.neusoft.snap.onlinedisk;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalteto.cflac.R;
import com.neusoft.snap.onlinedisk.util.FileIconUtils;
import com.neusoft.snap.utils.CommonUtils;
import com.neusoft.snap.vo.FileVO;

import java.util.ArrayList;
import java.util.List;

/**
 * 网盘文件列表的适配器（移动文件时选目标目录用）：文件夹只显示名称，文件显示图标、日期和大小。
 * 点击和长按交给OnItemClickListener。
 */
public class SearchResultFragment extends BaseAdapter {

    public interface OnItemClickListener {
        void onItemClick(View view, FileVO file, int position);

        void onItemLongClick(View view, FileVO file, int position);
    }

    /**
     * The adapter owns this list: callers' lists are copied in with addAll, so later changes to
     * them do not alter what is shown until updateData is called.
     */
    private final List<FileVO> files = new ArrayList<FileVO>();
    private OnItemClickListener itemClickListener;

    /**
     * @param mode 列表用途，目前只有移动文件（"onlineDiskMove"）使用
     */
    public SearchResultFragment(List<FileVO> files, String mode) {
        // A null list leaves the adapter empty instead of failing.
        if (files != null) {
            this.files.addAll(files);
        }
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * The list is cleared first, so a null argument empties it; notifyDataSetChanged then makes
     * the list view redraw every row.
     */
    public void updateData(List<FileVO> newFiles) {
        files.clear();
        if (newFiles != null) {
            files.addAll(newFiles);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public FileVO getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with an entry across updateData.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row view is inflated only when no recycled one is passed in; its child views are
        // looked up once and cached in the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.online_disk_file_item, parent, false);
            holder = new ViewHolder();
            holder.selectView = (ImageView) convertView.findViewById(R.id.online_disk_file_select_iv);
            holder.iconView = (ImageView) convertView.findViewById(R.id.online_disk_file_iv);
            holder.folderNameView = (TextView) convertView.findViewById(R.id.online_disk_folder_name_tv);
            holder.fileNameView = (TextView) convertView.findViewById(R.id.online_disk_file_name_tv);
            holder.dateView = (TextView) convertView.findViewById(R.id.online_disk_file_date_tv);
            holder.sizeView = (TextView) convertView.findViewById(R.id.online_disk_file_size_tv);
            holder.moreView = (ImageView) convertView.findViewById(R.id.online_disk_file_more_iv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final FileVO file = files.get(position);
        // 选择和更多操作只在文件列表页使用
        holder.selectView.setVisibility(View.GONE);
        holder.moreView.setVisibility(View.GONE);
        // Both name views get the text, and the branch below decides which one is visible, because
        // a recycled row may last have shown the other kind of entry.
        holder.folderNameView.setText(file.getName());
        holder.fileNameView.setText(file.getName());

        // Only a file type equal to "dir" counts as a folder, and TextUtils.equals treats a null
        // type as a file. Each branch sets every view's visibility, so a reused row never keeps
        // state from its previous entry.
        if (TextUtils.equals("dir", file.getFileType())) {
            holder.iconView.setImageResource(R.drawable.pan_dir_icon);
            holder.folderNameView.setVisibility(View.VISIBLE);
            holder.fileNameView.setVisibility(View.GONE);
            holder.dateView.setVisibility(View.GONE);
            holder.sizeView.setVisibility(View.GONE);
        } else {
            holder.iconView.setImageResource(FileIconUtils.getFileIconResId(file.getType()));
            holder.folderNameView.setVisibility(View.GONE);
            holder.fileNameView.setVisibility(View.VISIBLE);
            holder.dateView.setVisibility(View.VISIBLE);
            holder.sizeView.setVisibility(View.VISIBLE);
            holder.dateView.setText(file.getUploadTime());
            try {
                // The size arrives as a string; a null or non-numeric value makes Long.parseLong
                // throw NumberFormatException, and the size is then left blank.
                holder.sizeView.setText(CommonUtils.formatBytesShort(Long.parseLong(file.getSizeInBytes())));
            } catch (NumberFormatException e) {
                holder.sizeView.setText("");
            }
        }

        // Listeners are attached on every bind so that they capture this row's file and position,
        // not those of the entry the recycled view showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, file, position);
                }
            }
        });
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemLongClick(v, file, position);
                }
                // Returning true consumes the long press even when no listener is set, so a click
                // does not also fire.
                return true;
            }
        });
        return convertView;
    }

    private static class ViewHolder {
        ImageView selectView;
        ImageView iconView;
        TextView folderNameView;
        TextView fileNameView;
        TextView dateView;
        TextView sizeView;
        ImageView moreView;
    }
}
