/*
 * Supplies ListView rows for meeting invitations held as string maps. Each row shows the invitor
 * avatar, "invitor" plus "theme", a 会议邀约- line with the invite date and a status label. Every
 * getView call inflates a new row and ignores convertView, so no state from earlier binds carries
 * over and nothing is reset to defaults. The label comes from "inviteType" and "inviteRule" and is
 * overridden by "valid"; a dot follows "newFlag", and "expire" grays the texts.
 */
package com.neusoft.snap.pingan.adapter;

import android.content.Context;
import android.graphics.Bitmap;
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
 * 邀请列表适配器
 */
public class InviteListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    ImageLoader imageLoader;
    DisplayImageOptions displayOptions;
    private List<HashMap<String, String>> data;
    /**
     * Holds the current row's views between getView and loadAvatar, which reads the avatar view
     * from it.
     */
    private ViewHolder holder = null;
    private Context context;

    final int typeOne = 1;
    final int typeTwo = 2;


    public InviteListAdapter(Context context, List<HashMap<String, String>> data) {
        this.data = data;
        this.context = context;
        this.inflater = LayoutInflater.from(context);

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
        holder = new ViewHolder();
        // A new row is inflated even when convertView is given, so each bind pays for the
        // inflation and the lookups.
        final View view = inflater.inflate(
                com.zalteto.cflac.R.layout.pingan_item_invite_list_red, null);


        holder.nameView = (TextView) view
                .findViewById(com.zalteto.cflac.R.id.item_invite_list_name);
        holder.introView = (TextView) view
                .findViewById(com.zalteto.cflac.R.id.item_invite_list_introduce);
        holder.agreeView = (TextView) view
                .findViewById(com.zalteto.cflac.R.id.item_invite_list_agree);
        holder.avatarView = (CircleImageView) view
                .findViewById(com.zalteto.cflac.R.id.item_branch_list_img);
        holder.pointView = (ImageView) view
                .findViewById(com.zalteto.cflac.R.id.item_branch_list_point);

        //显示头像
        loadAvatar(UrlBuilder.getUserMobileMiddleAvatarUrl(data.get(
                position).get("invitorId")));


        holder.nameView.setText(data.get(position).get("invitor") + "  " + data.get(position).get("theme"));
        // A missing inviteDate is shown as the text null.
        String temp1 = "会议邀约-"+data.get(position).get("inviteDate");
        holder.introView.setText(temp1);

        //判断同意和拒绝---------------
        if (data.get(position).get("inviteType").equals("1")) {
            holder.agreeView.setText("同意");
            holder.agreeView.setTextColor(context.getResources().getColor(R.color.text_gray));
        } else if (data.get(position).get("inviteType").equals("2")){
            holder.agreeView.setText("拒绝");
            holder.agreeView.setTextColor(context.getResources().getColor(R.color.red));
        } else if (data.get(position).get("inviteType").equals("0")) {
                if (data.get(position).get("inviteRule").equals("2")) {
                    holder.agreeView.setText("未处理");
                }else{
                    holder.agreeView.setText("待确认");
                }

            holder.agreeView.setTextColor(context.getResources().getColor(R.color.text_gray));
        }

        //会议是否有效
        if (data.get(position).get("valid").equals("1")) {
            holder.agreeView.setText("取消");
            holder.agreeView.setTextColor(context.getResources().getColor(R.color.red));
        }

        //是否为最新
        if (data.get(position).get("newFlag").equals("0")) {
            holder.pointView.setVisibility(View.VISIBLE);
        } else if (data.get(position).get("newFlag").equals("1")) {
            holder.pointView.setVisibility(View.INVISIBLE);
        }

        //是否已逾期
        if (data.get(position).get("expire").equals("0")) {
            holder.nameView.setTextColor(context.getResources().getColor(R.color.text_gray));
             holder.introView.setTextColor(context.getResources().getColor(R.color.text_gray));
            holder.agreeView.setTextColor(context.getResources().getColor(R.color.text_gray));
        }




        return view;
    }

    /**
     * 加载头像
     *
     * @param avatarUrl 头像地址
     */
    public void loadAvatar(String avatarUrl) {


        imageLoader = ImageLoader.getInstance();
        // Options are rebuilt on each call and replace the ones from the constructor: transparent
        // while loading or for an empty URL, and the default person icon on failure.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.tranparent)
                .showImageForEmptyUri(R.drawable.tranparent)
                .showImageOnFail(R.drawable.icon_default_person_small)
                .cacheInMemory(true).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        imageLoader.displayImage(avatarUrl, holder.avatarView,
                displayOptions, new SimpleImageLoadingListener() {
                });
    }

    public class ViewHolder {
        public TextView nameView;
        public TextView introView;
        CircleImageView avatarView;
        public TextView agreeView;
        public ImageView pointView;

    }
}
