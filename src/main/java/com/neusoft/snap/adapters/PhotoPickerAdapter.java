/*
 * Shows local images in a RecyclerView where tapping an item toggles its check box, with at most
 * nine selections. Two maps keyed by adapter position hold the state: checkedStates restores check
 * boxes when holders are rebound, and selectedPhotos maps the selected positions to their paths.
 * After every tap, the listener, if one is set, receives the selectedPhotos map itself.
 */
package com.neusoft.snap.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.zalteto.cflac.R;
import com.neusoft.snap.utils.ToastUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

/**
 * Description:聊天页面选择图片Adapter
 */
public class PhotoPickerAdapter extends RecyclerView.Adapter<PhotoPickerAdapter.PhotoViewHolder> {
    private Context mContext;

    private List<String> mList;//图片列表
    private LayoutInflater mInflater;
    private HashMap<Integer, Boolean> checkedStates = new HashMap<Integer, Boolean>();//点击状态
    /**
     * This map is public and passed to the listener as it is, so anyone holding it sees later
     * changes.
     */
    public HashMap<Integer, String> selectedPhotos = new HashMap<Integer, String>();//已选择的角标和图片链接
    private OnSelectionChangedListener listener;//选择项变化监听器
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions displayOptions;

    public PhotoPickerAdapter(Context context, List<String> list) {
        mContext = context;
        this.mList = list;
        mInflater = LayoutInflater.from(mContext);
        displayOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_launcher)
                .showImageOnFail(R.drawable.ic_launcher)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

    }
    /**
     * 设置界面监听
     */
    public void setOnSelectionChangedListener(OnSelectionChangedListener listener) {
        this.listener = listener;
    }
    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = mInflater.inflate(R.layout.item_chat_photo, parent, false);
        PhotoViewHolder holder = new PhotoViewHolder(view);
        holder.photoView = (ImageView) view.findViewById(R.id.item_chat_photo_image);
        holder.mCheckBox = (CheckBox) view.findViewById(R.id.item_chat_photo_checkbox);

        return holder;
    }

    @Override
    public void onBindViewHolder(final PhotoViewHolder holder, int position) {

        String url=mList.get(position);
        if(!url.startsWith("file://")){
            url="file://"+mList.get(position);
        }
        imageLoader.displayImage(url, holder.photoView, displayOptions);

        //点击事件监听
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The holder's current layout position is read when the row is tapped, instead of
                // capturing the position from bind time.
                int index = holder.getLayoutPosition();
                if (holder.mCheckBox.isChecked()) {//执行消除操作
                    checkedStates.put(index, false);
                    holder.mCheckBox.setChecked(false);
                    selectedPhotos.remove(index);
                } else {//执行选取操作
                    // Example: with nine photos selected, a tenth tap only shows the toast. The
                    // map stays unchanged, but the listener below is still called.
                    if (selectedPhotos.size() < 9) {
                        holder.mCheckBox.setChecked(true);
                        checkedStates.put(index, true);
                        selectedPhotos.put(index, mList.get(index));
                    } else {
                        ToastUtils.showToastOnUiThread(mContext, "你最多可以选择9张图片");
                    }

                }
                if (listener != null) {
                    listener.onSelectionChanged(selectedPhotos);
                }
            }
        });
        // A recycled holder keeps the check box state of its previous item, so the state is reset
        // from checkedStates here. Positions never tapped default to unchecked.
        boolean status = checkedStates.containsKey(position) ? checkedStates.get(position) : false;
        holder.mCheckBox.setChecked(status);
    }





    @Override
    public int getItemCount() {
        return mList.size();
    }

    public static class PhotoViewHolder extends RecyclerView.ViewHolder {
        ImageView photoView;//图片展示容器
        CheckBox mCheckBox;//选择展示复选框

        public PhotoViewHolder(View itemView) {
            super(itemView);
        }


    }

    public interface OnSelectionChangedListener {
        //图片选择项发生变化
        void onSelectionChanged(HashMap<Integer, String> selected);

    }
}
