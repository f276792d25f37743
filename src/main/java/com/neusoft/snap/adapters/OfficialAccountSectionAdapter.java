/*
 * Shows official accounts grouped into lettered sections, each with a header and the matching
 * accounts beneath it. updateAccounts copies the data, calls buildSections to work out the sorted
 * section letters, then caches their count. The section and row methods all index into those
 * letters and filter accounts by their sort letters. Membership is not stored: a linear scan
 * recomputes it on each lookup. A "#" section is always last, and a section with no accounts gets
 * a separate empty header layout.
 */
package com.neusoft.snap.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalteto.cflac.R;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.nmaf.utils.StringUtils;
import com.neusoft.snap.activities.officialAccounts.OfficialAccountDetailActivity;
import com.neusoft.snap.views.CircleImageView;
import com.neusoft.snap.views.GroupedListAdapter;
import com.neusoft.snap.vo.OfficialAccountsVO;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 公众号分组列表适配器
 */
public class OfficialAccountSectionAdapter extends GroupedListAdapter {
    private List<OfficialAccountsVO> accounts=new ArrayList<OfficialAccountsVO>();
    private Context mContext;
    private int sectionCount = 0;
    /**
     * This stays empty until the first update, so getSectionCount returns 0 and no rows are
     * requested.
     */
    private String[] sectionLetters=new String[0];
    private ImageLoader imageLoader= ImageLoader.getInstance();
    private DisplayImageOptions displayOptions;
    public OfficialAccountSectionAdapter(Context context){
        this.mContext = context;
        //图片加载填充设置
        displayOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.icon_default_person_small)//公众号列表默认
                .showImageOnLoading(R.drawable.icon_default_person_small)
                .showImageOnFail(R.drawable.icon_default_person_small)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }
    /**
     * Returns the adapter's own array, which each update replaces, so a caller holding an earlier
     * array does not see later sections.
     */
    public String[] getSectionLetters() {
        return sectionLetters;
    }

    /**
     * 更新公众号数据集
     */
    public void updateAccounts(List<OfficialAccountsVO> sourceDataList){
        // The caller's list is copied, so later changes to it reach the adapter only through
        // another call.
        accounts.clear();
        accounts.addAll(sourceDataList);
        // buildSections must run before sectionCount is read, because it replaces sectionLetters.
        buildSections(accounts);
        sectionCount = sectionLetters.length;
        notifyDataSetChanged();
    }
    /**
     * ITEM展示
     */
    @Override
    public View getChildView(int sectionIndex, int itemIndex, View convertView, ViewGroup parent) {
        SectionAccountViewHolder holder;
        if (convertView == null) {
            holder = new SectionAccountViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_account_list ,parent ,false);
            holder.avatarView = (CircleImageView) convertView.findViewById(R.id.ivAvatar);
            holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.itemView);
            holder.nameView = (TextView) convertView.findViewById(R.id.tvName);
            convertView.setTag(holder);
        } else {
            holder = (SectionAccountViewHolder)convertView.getTag();
        }
        //公众号绑定数据
        final OfficialAccountsVO account = getAccountsBySection(sectionLetters[sectionIndex]).get(itemIndex);
        holder.nameView.setText(account.getName());
        // The click listener is attached to the inner layout and recreated on every bind, so it
        // captures this row's account.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OfficialAccountDetailActivity.start(mContext ,account.getId());
            }
        });
        //设置图像
        String url = UrlBuilder.getUserAvatarLargeUrl(account.getAvatar());
        if (StringUtils.isNotEmpty(url)) {
            final ImageView avatar = holder.avatarView;
            // Tagging the view with the URL lets the callbacks ignore a result that arrives after
            // this view was rebound to another account.
            avatar.setTag(R.id.tag_msg, url);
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
        return convertView;
    }

    @Override
    public long getChildItemId(int sectionIndex, int itemIndex) {
        return itemIndex;
    }

    @Override
    public Object getChildItem(int section, int itemIndex) {
        // Returns the boxed row index itself as the item, not the account.
        return itemIndex;
    }

    @Override
    public int getSectionCount() {
        return sectionCount;
    }
    /**
     * 获取section下的成员个数
     */
    @Override
    public int getRowCountInSection(int section) {
        // Before the first update sectionLetters is empty, so this guard avoids indexing into it.
        // After any update there is at least the "#" section.
        if(sectionCount>0){
            return getAccountsBySection(sectionLetters[section]).size();
        }else{
            return 0;
        }
    }
    /**
     * section展示
     */
    @Override
    public View getSectionView(int section, View convertView, ViewGroup parent) {
        // dynamically create a new header view
        View headerView;
        // Letters other than "#" come from accounts, so only the "#" section can have no rows and
        // get the empty header. Headers are inflated fresh on every call, and convertView is not
        // used.
        if(getRowCountInSection(section)>0) {
            headerView = LayoutInflater.from(mContext)
                    .inflate(R.layout.groups_list_head, parent, false);
            TextView nameView = (TextView) headerView.findViewById(R.id.group_head_name);
            nameView.setText(sectionLetters[section]);
        }else{
            headerView = LayoutInflater.from(mContext)
                    .inflate(R.layout.groups_list_null_head, parent, false);
        }
        return headerView;
    }
    /**
     * 获取当前sectionName对应的成员列表
     */
    private List<OfficialAccountsVO> getAccountsBySection(String sectionName){
        List<OfficialAccountsVO> accounts=new ArrayList<OfficialAccountsVO>();
        int lengthOfUserList=this.accounts.size();
        for (int i = 0 ; i < lengthOfUserList ; i++) {
            OfficialAccountsVO account = this.accounts.get(i);
            if (sectionName.equals(account.getSortLetters())) {
                accounts.add(account);
            }
        }
        return accounts;
    }
    /**
     * 生成索引列表
     */
    public void buildSections(List<OfficialAccountsVO> dataList) {
        Map<String,Integer> tempMap=new HashMap<String,Integer>();
        int lengthOfUserList = dataList.size();
        for (int i = 0 ; i < lengthOfUserList ; i++) {
            // Only the keys matter here; the map just removes duplicate letters. The stored index
            // is overwritten by later duplicates and never read.
            tempMap.put(dataList.get(i).getSortLetters(), i);
        }
        Iterator<String> iterator=tempMap.keySet().iterator();
        List<String> nameList=new ArrayList<String>();
        while(iterator.hasNext()){
            String key=iterator.next();
            // "#" is skipped here and added after sorting, so it always comes last. Each account's
            // sort letters must be non-null, or this equals call throws.
            if(!key.equals("#")){
                nameList.add(key);
            }
        }
        Collections.sort(nameList);
        // Example: accounts with the letters B, A, # and A give the keys {A, B, #}. Sorting gives
        // [A, B], and the final array is [A, B, #]. An empty account list gives just [#].
        sectionLetters=new String[nameList.size()+1];
        nameList.toArray(sectionLetters);
        sectionLetters[sectionLetters.length-1]="#";
    }
    class SectionAccountViewHolder{
        private CircleImageView avatarView;//头像
        private TextView nameView;//名称
        private RelativeLayout itemLayout;
    }
}
