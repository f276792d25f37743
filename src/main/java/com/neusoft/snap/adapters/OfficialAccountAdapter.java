/*
 * Lists official accounts from a search and shows, in green, the part of each name and
 * introduction that matches the search keyword; avatars load asynchronously. Callers supply
 * results through update, which replaces the whole list, can cut it to the first three, stores the
 * keyword used for highlighting and refreshes the view. getView binds a row from the adapter's own
 * list and opens the account's detail screen when the row is tapped.
 */
package com.neusoft.snap.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalteto.cflac.R;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.nmaf.utils.StringUtils;
import com.neusoft.snap.activities.officialAccounts.OfficialAccountDetailActivity;
import com.neusoft.snap.views.CircleImageView;
import com.neusoft.snap.vo.OfficialAccountsVO;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:公众号搜索适配器
 */
public class OfficialAccountAdapter extends BaseAdapter {
    private Context mContext;//上下文对象
    /**
     * The adapter owns this list: update copies the caller's items into it and does not keep the
     * caller's list.
     */
    private List<OfficialAccountsVO> list=new ArrayList<>();//公众号列表
    private ImageLoader imageLoader= ImageLoader.getInstance();
    private DisplayImageOptions displayOptions;
    private String searchKeyword;//搜索关键字

    public OfficialAccountAdapter(Context context ,String keyword){
        this.mContext=context;
        this.searchKeyword=keyword;
        // Images are cached in memory and on disk and decoded as RGB_565, which takes two bytes
        // per pixel. Empty URIs and failed loads show the default person icon.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(0)
                .showImageForEmptyUri(R.drawable.icon_default_person_small)//通讯录头像默认
                .showImageOnFail(R.drawable.icon_default_person_small)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }


    public void update(List<OfficialAccountsVO> dataList,boolean limitCount,String keyword) {
        // The keyword is stored before the list is rebuilt, so the refresh below highlights with
        // the new keyword.
        searchKeyword=keyword;
        list.clear();
        //限制显示个数为3个
        if(limitCount&&dataList.size()>3){
            for(int i=0;i<3;i++){
                list.add(dataList.get(i));
            }
        }else{
            list.addAll(dataList);
        }
        //数据更新
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        OfficialAccountViewHolder holder;
        if(convertView==null){
            convertView= LayoutInflater.from(mContext).inflate(R.layout.official_search_item,null);
            holder=new OfficialAccountViewHolder();
            holder.avatarView=(CircleImageView)convertView.findViewById(R.id.ivAvatar);
            holder.nameView=(TextView)convertView.findViewById(R.id.tvName);
            holder.introView=(TextView)convertView.findViewById(R.id.tvIntro);
            convertView.setTag(holder);
        }else{
            holder=(OfficialAccountViewHolder)convertView.getTag();
        }
        //绑定数据
        OfficialAccountsVO account=list.get(position);
        String name=account.getName();
        String intro=account.getIntroduction();
        //搜索字符串高亮处理
        try{
            // Matching ignores case because both strings are lowercased, and only the first
            // occurrence is coloured. Example: the keyword "news" in the name "Daily News" gives
            // index 6, so the green span runs from 6 to 10.
            int index=name.toLowerCase().indexOf(searchKeyword.toLowerCase());
            if(index>-1){
                SpannableStringBuilder builder=new SpannableStringBuilder(name);
                builder.setSpan(new ForegroundColorSpan(Color.GREEN), index, index+searchKeyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.nameView.setText(builder);
            }else{
                holder.nameView.setText(name);
            }
            // The introduction is searched on its own, so each field is highlighted independently
            // of the other.
            index=intro.toLowerCase().indexOf(searchKeyword.toLowerCase());
            if(index>-1){
                SpannableStringBuilder builder=new SpannableStringBuilder(intro);
                builder.setSpan(new ForegroundColorSpan(Color.GREEN), index, index+searchKeyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.introView.setText(builder);
            }else{
                holder.introView.setText(intro);
            }
        }catch (Exception e){
            holder.nameView.setText(name);
            holder.introView.setText(intro);
            e.printStackTrace();
        }
        //图片加载
        String url = UrlBuilder.getUserAvatarLargeUrl(list.get(position).getAvatar());
        if (StringUtils.isNotEmpty(url)) {
            final ImageView avatar = holder.avatarView;
            // The URL is stored in the avatar's tag before loading, and each callback compares its
            // URL with the current tag. A recycled row that has since been bound to another
            // account therefore does not receive this account's bitmap.
            avatar.setTag(R.id.tag_msg, url);
            // loadImage does not attach the result to a view, so the callbacks below set the
            // bitmap by hand.
            imageLoader.loadImage(url, displayOptions, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                @Override
                public void onLoadingFailed(java.lang.String s, android.view.View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                    Object tag = avatar.getTag(R.id.tag_msg);
                    if (s.equals(tag)) {
                        avatar.setImageResource(R.drawable.icon_default_person_small);
                    }
                }

                @Override
                public void onLoadingComplete(java.lang.String s, android.view.View view, android.graphics.Bitmap bitmap) {
                    Object tag = avatar.getTag(R.id.tag_msg);
                    if (s.equals(tag)) {
                        avatar.setImageBitmap(bitmap);
                    }
                }
            });
        }
        //绑定单击事件
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OfficialAccountDetailActivity.start(mContext ,list.get(position).getId());
            }
        });
        return convertView;
    }

    /**
     * Description:公众号适配器ViewHolder
     */
    class OfficialAccountViewHolder{
        private CircleImageView avatarView;//头像
        private TextView nameView;//名称
        private TextView introView;//简介
    }
}
