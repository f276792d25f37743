/*
 * Binds micro app entries to list rows, each showing a title, an icon loaded from a URL built from
 * the app id, and a publish button. setData swaps in the caller's list and redraws every row. A
 * click reports the row's bound position to a PublishListener, which must be set before rows bind
 * for their buttons to get handlers.
 */
package com.neusoft.snap.train.microapp;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zalteto.cflac.R;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.snap.views.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class MicroAppListAdapter extends RecyclerView.Adapter<MicroAppListAdapter.MicroAppViewHolder> {

    private Context mContext;
    /**
     * Starts empty, so getItemCount returns 0 until setData is called.
     */
    private List<ConfMicroAppListBean.DataBean> mList = new ArrayList<>();
    DisplayImageOptions imageOptions;
    private PublishListener publishListener;

    public MicroAppListAdapter(Context context) {
        mContext = context;

        // The same default icon covers an empty URI, loading and failure. Images are cached in
        // memory and on disk, decoded at power-of-two downsampling, and stored as RGB_565, which
        // takes 2 bytes per pixel instead of the 4 used by ARGB_8888.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.chat_ai_default_micro_app_icon)
                .showImageOnLoading(R.drawable.chat_ai_default_micro_app_icon)
                .showImageOnFail(R.drawable.chat_ai_default_micro_app_icon)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Override
    public MicroAppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MicroAppViewHolder holder = new MicroAppViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_conf_microapp_list, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(MicroAppViewHolder holder, final int position) {
        ConfMicroAppListBean.DataBean item = mList.get(position);
        String name = item.getTitle();
        holder.nameView.setText(name);
        // The icon URL is derived from the item's appId, not read from an image field of the item.
        ImageLoader.getInstance().displayImage(UrlBuilder.getUserAvatarLargeUrlAlt(item.getAppId()), holder.iconView, imageOptions);
        // A click handler is attached only when a listener exists; rows bound before
        // setPublishListener have none until they are bound again.
        if (publishListener != null) {
            holder.publishButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    publishListener.onPublish(position);
                }
            });
        }
    }

    public void setData(List<ConfMicroAppListBean.DataBean> list){
        // Keeps the caller's list reference rather than a copy, so later changes to that list
        // appear once the adapter is notified again.
        mList = list;
        notifyDataSetChanged();

    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public void setPublishListener(PublishListener publishListener) {
        this.publishListener = publishListener;
    }

    public class MicroAppViewHolder extends RecyclerView.ViewHolder{
        TextView nameView;
        CircleImageView iconView;
        Button publishButton;

        public MicroAppViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.item_conf_microapp_name);
            iconView = (CircleImageView) itemView.findViewById(R.id.item_conf_microapp_icon);
            publishButton = (Button) itemView.findViewById(R.id.item_conf_microapp_publish);
        }
    }

    /**
     * Receives the bound row position; the caller maps it to an entry in its own list.
     */
    public interface PublishListener{
        void onPublish(int position);
    }
}
