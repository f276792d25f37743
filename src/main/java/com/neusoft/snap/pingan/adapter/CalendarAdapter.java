/*
 * Supplies ListView rows for meeting invitations held as string maps, each showing the invitor's
 * avatar, "invitor" plus "theme", the "startToEnd" time and a status label. Views are recycled.
 * The first inflation captures the layout's default name color, status text and dot image in the
 * ViewHolder, and every bind restores those before applying status overrides, so a grayed row does
 * not keep its look when reused for a normal one. Avatars load asynchronously through the shared
 * ImageLoader into the avatar view of the holder field.
 */
package com.neusoft.snap.pingan.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalteto.cflac.R;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.snap.views.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.HashMap;
import java.util.List;

/**
 * 发起会议展示类
 */
public class CalendarAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    ImageLoader imageLoader;
    DisplayImageOptions displayOptions;
    private List<HashMap<String, String>> data;
    /**
     * Set by getView before loadAvatar runs; loadAvatar reads the avatar view from it, so the two
     * must be called in that order.
     */
    private ViewHolder holder = null;
    private Context context;

    public CalendarAdapter(Context context, List<HashMap<String, String>> data) {
        this.data = data;
        this.context = context;
        this.inflater = LayoutInflater.from(context);

        // These options are replaced by the ones built in loadAvatar on the first bind.
        this.displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(0)
                .showImageForEmptyUri(com.zalteto.cflac.R.drawable.icon_default_person_small)
                .showImageOnFail(com.zalteto.cflac.R.drawable.icon_default_person_small).cacheInMemory(true)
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
        // The fresh holder is kept only when a view is inflated; for a recycled view it is
        // replaced by the tag.
        holder = new ViewHolder();
        if (convertView == null) {
            convertView = inflater.inflate(
                    com.zalteto.cflac.R.layout.pingan_item_clander, null);
            holder.nameView = (TextView) convertView
                    .findViewById(com.zalteto.cflac.R.id.pingan_item_clander_name);
            holder.timeView = (TextView) convertView
                    .findViewById(com.zalteto.cflac.R.id.pingan_item_clander_time);
            holder.avatarView = (CircleImageView) convertView
                    .findViewById(com.zalteto.cflac.R.id.pingan_item_clander_img);
            holder.typeView = (TextView) convertView
                    .findViewById(com.zalteto.cflac.R.id.pingan_item_clander_type);
            holder.pointView = (ImageView) convertView
                    .findViewById(com.zalteto.cflac.R.id.pingan_item_clander_point);
            // Captured before any status is applied, so they hold the layout's own values.
            holder.defaultNameColors = holder.nameView.getTextColors();
            holder.defaultTypeText = holder.typeView.getText();
            holder.defaultPoint = holder.pointView.getDrawable();
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        //加载头像

        loadAvatar(UrlBuilder.getUserMobileMiddleAvatarUrl(data.get(
                position).get("invitorId")));


        // The name line joins invitor and theme with two spaces; a missing key appears as the text
        // null.
        holder.timeView.setText(data.get(position).get("startToEnd"));
        holder.nameView.setText(data.get(position).get("invitor") + "  " + data.get(position).get("theme"));

        // The defaults are restored first because the checks below only ever set the grayed look
        // and never reset it.
        holder.typeView.setText(holder.defaultTypeText);
        holder.nameView.setTextColor(holder.defaultNameColors);
        holder.pointView.setImageDrawable(holder.defaultPoint);

        //判断是已拒绝
        if (data.get(position).get("inviteType").equals("2")) {
            holder.typeView.setText("拒绝");
            holder.nameView.setTextColor(context.getResources().getColor(R.color.setting_second_text));
            holder.pointView.setImageDrawable(context.getResources().getDrawable(R.drawable.pingan_project_no_com));
        }

        //判断是否有效
        if (data.get(position).get("valid").equals("1")) {
            holder.typeView.setText("取消");
            holder.nameView.setTextColor(context.getResources().getColor(R.color.setting_second_text));
            holder.pointView.setImageDrawable(context.getResources().getDrawable(R.drawable.pingan_project_no_com));

        }
        //判断是否过期
        if (data.get(position).get("expire").equals("0")) {
            holder.typeView.setText("过期");
            holder.nameView.setTextColor(context.getResources().getColor(R.color.setting_second_text));
            holder.pointView.setImageDrawable(context.getResources().getDrawable(R.drawable.pingan_project_no_com));
        }

        return convertView;
    }

    /**
     * 加载头像
     *
     * @param avatarUrl 头像地址
     */
    public void loadAvatar(String avatarUrl) {


        imageLoader = ImageLoader.getInstance();
        // Options are rebuilt on each call. They show a transparent image while loading or for an
        // empty URL, and the default person icon on failure.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.tranparent)
                .showImageForEmptyUri(R.drawable.tranparent)
                .showImageOnFail(R.drawable.icon_default_person_small)
                .cacheInMemory(true).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        // The target view comes from the holder field, not from a parameter.
        imageLoader.displayImage(avatarUrl, holder.avatarView,
                displayOptions, new SimpleImageLoadingListener() {
                });
    }

    public class ViewHolder {
        public TextView nameView;
        public TextView timeView;
        public CircleImageView avatarView;
        public TextView typeView;
        public ImageView pointView;
        public ColorStateList defaultNameColors;
        public CharSequence defaultTypeText;
        public Drawable defaultPoint;

    }
}
