/*
 * Shows a list of people, each row with a name and an avatar loaded asynchronously by the image
 * loader. Each row is a map read by the keys "name" and "url". getView fills the holder of a new
 * or recycled row and then calls loadAvatar, which draws into that same holder's image view.
 */
package com.neusoft.snap.pingan.mail.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalteto.cflac.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.HashMap;
import java.util.List;

public class MailChatAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;

    List<HashMap<String, String>> data;
    /**
     * This holder is shared across calls. getView sets it and loadAvatar reads it, so loadAvatar
     * targets whichever row getView bound last.
     */
    private MailChatHolder holder = null;
    DisplayImageOptions displayOptions;
    ImageLoader imageLoader;

    public MailChatAdapter(Context context, List<HashMap<String, String>> data) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.data = data;
        // 头像显示选项
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(0)
                .showImageForEmptyUri(R.drawable.icon_default_person_small)
                .showImageOnFail(R.drawable.icon_default_person_small)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new row is inflated once and its views are cached in a holder on its tag. A recycled
        // row reuses that holder, so findViewById is not repeated.
        if (convertView == null) {
            holder = new MailChatHolder();
            convertView = inflater.inflate(R.layout.item_mail_chat, null);
            holder.nameText = (TextView) convertView
                    .findViewById(R.id.item_mail_chat_name);
            holder.avatar = (ImageView) convertView
                    .findViewById(R.id.item_mail_chat_img);
            convertView.setTag(holder);
        } else {
            holder = (MailChatHolder) convertView.getTag();
        }

        // A missing "name" key gives null from the map, and TextView shows null as empty text.
        holder.nameText.setText(data.get(position).get("name"));
        loadAvatar(data.get(position).get("url"));

        return convertView;
    }

    /**
     * Rebuilds the display options on every call, replacing the ones built in the constructor.
     * While loading, and for an empty URL, the avatar is transparent; only a failed load shows the
     * default person icon. The image goes into holder.avatar, so holder must already point at the
     * row being bound.
     */
    public void loadAvatar(String path) {
        imageLoader = ImageLoader.getInstance();
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.tranparent)
                .showImageForEmptyUri(R.drawable.tranparent)
                .showImageOnFail(R.drawable.icon_default_person_small)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        imageLoader.displayImage(path, holder.avatar,
                displayOptions, new SimpleImageLoadingListener() {
                });

    }

    /**
     * Caches a row's name and avatar views on the row's tag.
     */
    public class MailChatHolder {
        public TextView nameText;
        public ImageView avatar;
    }
}
