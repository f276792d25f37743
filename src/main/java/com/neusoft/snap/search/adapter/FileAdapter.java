/*
 * Shows file hits from a search reply in a RecyclerView, tinting the first case-insensitive match
 * of the keyword in each name blue. Image files get a server thumbnail and, on tap, open their
 * full download URL in an image pager; other files get an icon chosen from their name and open a
 * detail screen built from the hit's fields. Rows come from setData, which replaces the whole list
 * and redraws every row.
 */
package com.neusoft.snap.search.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalteto.cflac.R;
import com.neusoft.nmaf.contact.StringUtils2;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.snap.activities.ImagePagerActivity;
import com.neusoft.snap.onlinedisk.util.FileIconUtils;
import com.neusoft.snap.onlinedisk.detail.FileDetailActivity;
import com.neusoft.snap.search.SearchResultBean;
import com.neusoft.snap.utils.ImageLoaderUtils;
import com.neusoft.snap.vo.FileVO;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

public class FileAdapter extends RecyclerView.Adapter {
    /**
     * Starts empty so getItemCount returns zero before setData is first called.
     */
    private List<SearchResultBean.SnapFilesBean> mList = new ArrayList<>();
    private Context mContext;
    private String keyword;
    /**
     * Shared by every row: the file icon stands in while loading, for an empty URL and on failure,
     * and thumbnails are cached in memory only, decoded as RGB_565 to halve memory per pixel.
     */
    private DisplayImageOptions displayOptions;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The cast holds because createItemHolder only ever builds FileViewHolder.
        bindItem((FileViewHolder) viewHolder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createItemHolder(viewGroup, viewType);
    }

    public FileAdapter(Context context, String keyword) {
        this.mContext = context;
        this.keyword = keyword;

        displayOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.pan_file_icon)
                .showImageOnFail(R.drawable.pan_file_icon)
                .showImageOnLoading(R.drawable.pan_file_icon)
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    public FileViewHolder createItemHolder(ViewGroup viewGroup, int viewType) {
        return new FileViewHolder(LayoutInflater.from(mContext)
                .inflate(R.layout.item_search_file, viewGroup, false));
    }

    public void bindItem(FileViewHolder viewHolder, int i) {
        final SearchResultBean.SnapFilesBean fileItem = mList.get(i);

        String fileName = fileItem.getFileName();

        try {
            // Lowercasing both sides makes the match case-insensitive. Example: name "Report.PDF"
            // and keyword "pdf" give start 7, so the span covers characters 7 to 10, the letters
            // PDF. A null name or keyword throws here and the catch falls back to the plain name.
            int start = fileName.toLowerCase().indexOf(keyword.toLowerCase());
            if (start > -1) {
                SpannableStringBuilder nameStyle = new SpannableStringBuilder(fileName);
                nameStyle.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.common_text_color_blue)), start, start + keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                viewHolder.nameView.setText(nameStyle);
            } else {
                viewHolder.nameView.setText(fileName);
            }
        } catch (Exception e) {
            e.printStackTrace();
            viewHolder.nameView.setText(fileName);
        }

        // The server's image flag, not the file name, decides between thumbnail and type icon.
        if (fileItem.isImageFlag()) {
            // load small thumbnail if it's an image file
            ImageLoaderUtils.displayImage(UrlBuilder.getThumbnailDownloadUrl(fileItem.getUid()), viewHolder.iconView, displayOptions);

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        List<String> dataImages = new ArrayList<>();
                        // The pager receives a one-element array, so only this image is shown, at
                        // full download size.
                        dataImages.add(UrlBuilder.getDownloadUrl(fileItem.getUid()));
                        String[] arr = dataImages.toArray(new String[dataImages.size()]);
                        Intent i = new Intent(mContext, ImagePagerActivity.class);
                        i.putExtra("image_urls", arr);
                        mContext.startActivity(i);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            // set icon by file type
            viewHolder.iconView.setImageResource(FileIconUtils.getFileIconRes(StringUtils2.simpleNameOf(fileItem.getFileName())));

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A hit of type "user" opens as a personal disk file; any other type,
                    // including null, opens as a group disk file.
                    String type = TextUtils.equals(fileItem.getType(), "user") ? "onlineDiskPersonal" : "onlineDiskGroup";
                    // create virtual file object
                    FileVO file = new FileVO();
                    // The type is derived from the name in the same way as the icon above.
                    file.setType(StringUtils2.simpleNameOf(fileItem.getFileName()));
                    file.setUploadTime(fileItem.getUploadTime());
                    file.setName(fileItem.getFileName());
                    file.setSizeInBytes(fileItem.getSizeInBytes());
                    file.setId(fileItem.getFileId());
                    file.setUid(fileItem.getUid());
                    file.setOwner(fileItem.getUserName());
                    // The uploader's name fills both owner and description.
                    file.setDescription(fileItem.getUserName());

                    FileDetailActivity.start(type, mContext, file, "");
                }
            });
        }
    }

    public void setData(List<SearchResultBean.SnapFilesBean> mList) {
        // Keeps the caller's list itself; later changes to it show only after another notify.
        this.mList = mList;

        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.mList.size();
    }

    public class FileViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        ImageView iconView;

        public FileViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tvName);
            iconView = (ImageView) itemView.findViewById(R.id.ivIcon);
        }
    }
}
