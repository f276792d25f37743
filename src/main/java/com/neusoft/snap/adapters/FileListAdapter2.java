/*
 * Builds list rows for a list of java.io.File entries, showing different fields for folders and
 * for regular files. Each row view is inflated once and its child views are cached in a
 * FileItemHolder kept in the view's tag, so recycled rows skip the lookups. getView reads the File
 * at the given position and sets the texts. It then switches visibility: folders show only the
 * icon and folder name, while regular files show the icon, name, formatted size and last-modified
 * time.
 */
package com.neusoft.snap.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalteto.cflac.R;
import com.neusoft.snap.utils.CommonUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 文件列表
 */
public class FileListAdapter2 extends BaseAdapter {
    /**
     * Held by reference and indexed directly, so it must not be null: getCount, getItem and
     * getView read it without a check.
     */
    private List<File> files = null;
    private boolean showDetails = true;
    private Context context;

    /**
     * Caches the row's child views so that a recycled row can be rebound without calling
     * findViewById again.
     */
    private final class FileItemHolder{
        ImageView iconView;// 文件图标
        TextView folderNameView;// 文件夹名字
        TextView fileNameView;// 文件名字
        TextView dateView;// 修改时间
        TextView sizeView;// 文件大小
        ImageView moreView;// 更多
    }

    public FileListAdapter2(Context context, List<File> files,
                            boolean showDetails) {
        super();
        this.context = context;
        this.files = files;
        this.showDetails = showDetails;
    }

    /**
     * 获取数据
     */
    public Object getItem(int p) {
        return this.files.get(p);
    }

    /**
     * 获取数量
     */
    public int getCount() {
        return this.files.size();
    }

    /**
     * 创建视图
     */
    @Override
    public View getView(int p, View view, ViewGroup parent) {
        FileItemHolder itemHolder = null;
        if (view == null) {
            itemHolder = new FileItemHolder();
            // A null view means there is no recycled row to reuse, so a new row is inflated and
            // its children are looked up once. Otherwise the tag already holds the holder built
            // when that row was first inflated.
            view = LayoutInflater.from(context).inflate(R.layout.item_category, null);
            // 从布局中获取控件
            itemHolder.iconView = (ImageView) view.findViewById(R.id.iv_fileimage);
            itemHolder.folderNameView = (TextView) view.findViewById(R.id.tv_foldername);
            itemHolder.fileNameView = (TextView) view.findViewById(R.id.tv_filename);
            itemHolder.dateView = (TextView) view.findViewById(R.id.tv_filedate);
            itemHolder.sizeView = (TextView) view.findViewById(R.id.tv_filesize);
            itemHolder.moreView = (ImageView) view.findViewById(R.id.iv_filemore);
            // 将设置好的布局保存到缓存中，并将其设置在Tag里，以便后面方便取出Tag
            view.setTag(itemHolder);
        } else {
            itemHolder = (FileItemHolder) view.getTag();
        }

        File file = files.get(p);
        // A null entry returns the view unchanged, so a recycled row keeps the texts of whatever
        // file it showed before.
        if (file == null) {
            return view;
        }
        itemHolder.folderNameView.setText(file.getName());
        itemHolder.fileNameView.setText(file.getName());
        // lastModified gives milliseconds since the epoch, or 0 when the file cannot be read. The
        // pattern formats it in the device's default time zone as year/month/day hour:minute.
        itemHolder.dateView.setText(new SimpleDateFormat("yyyy/MM/dd HH:mm").format(file.lastModified()).toString());
        String filename = file.getName();// 获得文件名
        itemHolder.fileNameView.setText(filename);// 文件名
        // The two checks are independent. A path that is neither a directory nor a regular file,
        // such as one that no longer exists, keeps the visibility settings left by the recycled
        // row.
        if (file.isDirectory()) {
            itemHolder.iconView.setImageResource(R.drawable.pan_dir_icon);
            itemHolder.folderNameView.setVisibility(View.VISIBLE);
            itemHolder.fileNameView.setVisibility(View.GONE);
            itemHolder.sizeView.setVisibility(View.GONE);
            itemHolder.dateView.setVisibility(View.GONE);
            itemHolder.moreView.setVisibility(View.INVISIBLE);
        }
        if (file.isFile()) {
            itemHolder.iconView.setImageResource(R.drawable.pan_file_icon);
            itemHolder.folderNameView.setVisibility(View.GONE);
            itemHolder.fileNameView.setVisibility(View.VISIBLE);
            itemHolder.sizeView.setVisibility(View.VISIBLE);
            itemHolder.dateView.setVisibility(View.VISIBLE);
            itemHolder.moreView.setVisibility(View.INVISIBLE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) itemHolder.fileNameView.getLayoutParams();
            itemHolder.fileNameView.setLayoutParams(params);
            // length() is in bytes. CommonUtils.formatBytesLong turns it into the display text.
            long filesize = file.length();// 获得文件大小
            String strSize = CommonUtils.formatBytesLong(filesize);// 获取转化格式后的文件大小
            String size = strSize + "";
            itemHolder.sizeView.setText(size);// 文件大小
            int indexpoint = filename.indexOf('.');
            if (indexpoint > -1) {
                filename.length();
            }
            itemHolder.dateView.setText( new SimpleDateFormat("yyyy/MM/dd HH:mm").format(file.lastModified()).toString());
        }

        return view;
    }

    /**
     * 获取唯一的ID
     */
    public long getItemId(int p) {
        // The id is simply the position, so ids are not stable across list changes.
        return p;
    }
}
