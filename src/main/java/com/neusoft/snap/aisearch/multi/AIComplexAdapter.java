/*
 * Renders the flat row list built by AIComplexActivity, using each row's showType as the
 * RecyclerView view type. Type 1 gets a header holder with just a title. Every other type gets an
 * item holder whose root view has the adapter as click listener. Binding stores the row object as
 * the view tag, and onClick reads it back and dispatches on aiType: articles open a web page once
 * a token arrives, groups open a group chat, and experts and contacts pass a visibility check
 * before their detail opens. Avatars load through the ImageLoader singleton with group or person
 * options that fall back to fixed drawables.
 */
package com.neusoft.snap.aisearch.multi;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalteto.cflac.R;
import com.neusoft.nmaf.contact.ContactUtils;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.activities.webView.H5AppActivity;
import com.neusoft.snap.aisearch.AiSearchHelper;
import com.neusoft.snap.utils.AppUtils;
import com.neusoft.snap.utils.MessageUtils;
import com.neusoft.snap.utils.TokenUtils;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.views.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

/**
 * 多结果处理Adapter
 * showType：1 为分组标题，2 为条目
 * aiType：101 专家，102 群聊，103 文章，104 通讯录
 */
public class AIComplexAdapter extends RecyclerView.Adapter<AIComplexAdapter.BaseViewHolder>  implements
        View.OnClickListener {
    private Context context;
    /**
     * Stays null until setData; getItemCount reports 0 for that state.
     */
    private List<AIComplexVO> items;
    private LayoutInflater mInflater;
    /**
     * A single ImageLoader instance is shared, so its memory and disk caches are common to all
     * lists.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions groupImageOptions;
    private DisplayImageOptions personImageOptions;
    public AIComplexAdapter(Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(context);

        // Loading, empty-URI and failure states all show the same group icon. RGB_565 and
        // power-of-two subsampling lower the memory each avatar bitmap takes.
        groupImageOptions = new DisplayImageOptions
                .Builder()
                .showImageOnLoading(R.drawable.chat_ai_multiple_group_icon)
                .showImageForEmptyUri(R.drawable.chat_ai_multiple_group_icon)
                .showImageOnFail(R.drawable.chat_ai_multiple_group_icon)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        personImageOptions = new DisplayImageOptions
                .Builder()
                .showImageOnLoading(R.drawable.icon_default_person_small)
                .showImageForEmptyUri(R.drawable.icon_default_person_small)
                .showImageOnFail(R.drawable.icon_default_person_small)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * Stores the given list reference and redraws every row.
     */
    public void setData(List<AIComplexVO> datas) {
        this.items = datas;
        notifyDataSetChanged();
    }
    @Override
    public int getItemViewType(int position) {
        // Returns showType directly, so createItemHolder and bindItemHolder branch on the same
        // value.
        return items.get(position).getShowType();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {

        bindItemHolder(holder,position);
    }


    public BaseViewHolder createItemHolder(ViewGroup parent, int viewType){
        BaseViewHolder holder = null;
        // Only type 1 becomes a header; header rows get no click listener, so tapping them does
        // nothing.
        if (viewType == 1){
            View root = mInflater.inflate(R.layout.groups_list_head, parent, false);
            holder =  new HeadViewHolder(root);
        }else{
            View root = mInflater.inflate(R.layout.item_ai_multi_result_layout, parent, false);
            // One listener serves all item rows; which row was tapped is known only from the
            // view's tag.
            root.setOnClickListener(this);
            holder =  new ItemViewHolder(root);
        }
        return holder;
    }
    public void bindItemHolder(BaseViewHolder baseHolder, int position){
        AIComplexVO item= items.get(position);

        // The casts depend on getItemViewType also returning showType, so a header position always
        // receives a HeadViewHolder.
        if (item.getShowType() == 1){
            HeadViewHolder holder = (HeadViewHolder) baseHolder;
            holder.headNameView.setText(item.getName());
        }else{
            ItemViewHolder holder = (ItemViewHolder) baseHolder;
            // The tag is set on every bind because holders are recycled, so a reused row must
            // point to its current item.
            holder.rootView.setTag(item);

            // Articles use a fixed icon, groups load an avatar URL built from the group id, and
            // experts and contacts load a small person avatar built from the user id.
            if (item.getAiType() == 103){
                holder.avatarView.setImageResource(R.drawable.chat_ai_ohwyaa_article_icon);

            }else if (item.getAiType() == 102){
                String avatar = UrlBuilder.getDiscussionAvatarUrl(item.getId());

                imageLoader.displayImage(avatar,
                        holder.avatarView,
                        groupImageOptions);
            }else if (item.getAiType() == 101 || item.getAiType() == 104){
                String avatar = UrlBuilder.getUserMobileSmallAvatarUrl(item.getId());
                imageLoader.displayImage(avatar,
                        holder.avatarView,
                        personImageOptions);
            }
            holder.nameView.setText(item.getName());
        }

    }
    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onClick(View v) {
        // A view without a tag is ignored.
        final AIComplexVO item = (AIComplexVO)v.getTag();
        if (item != null){

            if (item.getAiType() == 103){
                // The article page opens only after a token arrives; the token is appended to the
                // blog URL as the urlToken parameter. On failure nothing is shown.
                TokenUtils.getToken(new TokenUtils.TokenCallback() {
                    @Override
                    public void onGetTokenSuccess(String token) {

                        H5AppActivity.gotoActivity(context, item.getBlogUr()+"&urlToken="+token,item.getName());
                    }

                    @Override
                    public void onGetTokenFailed(String errorMsg) {

                    }

                    @Override
                    public void onStart() {

                    }
                });

            }else if (item.getAiType() == 102){

                // Opens the group chat as type "group" with the row's membership flag, name and
                // creator id.
                MessageUtils.openChatActivity(context, item.isBelongFlag(), item.getId(),
                        "group", item.getName(), item.getCreatorId(),
                        UrlBuilder
                                .getUserMobileSmallAvatarUrl(item.getId()));
            }else if (item.getAiType() == 101 || item.getAiType() == 104){
                // Opens the user, then drops that user's small avatar from the image cache so it
                // is fetched again the next time it is shown.
                final String userId = item.getId();
                //判断“搜索”可见状态
                openUserChat(userId);
                AppUtils.clearImageCache(UrlBuilder
                        .getUserMobileSmallAvatarUrl(userId));
            }
        }
    }
    /**
     * 判断“搜索”可见状态后打开联系人
     */
    private void openUserChat(final String userId) {

        // The visibility check is asynchronous. The contact detail opens only when it reports
        // true; otherwise a permission toast appears, and a failed request shows the network error
        // toast.
        AiSearchHelper.checkVisibleState(userId, new AiSearchHelper.ResultCallback() {
            @Override
            public void onResult(boolean isCanSee) {
                if(isCanSee){
                    ContactUtils.ContactTarget chatPerson = new ContactUtils.ContactTarget();
                    chatPerson.setUserId(userId);
                    ContactUtils.openContactDetail(context, chatPerson);
                }else{
                    // Uses the application context for this toast, not the adapter's context.
                    ToastUtils.showToastResId(SnapApplication.context, R.string.ai_contact_permission_denied);
                }
            }

            @Override
            public void onRequestFailed() {
                ToastUtils.showToastOnUiThread(context,context.getString(R.string.network_error));
            }
        });

    }
    /**
     * A common holder type lets one adapter return both header and item holders.
     */
    static class BaseViewHolder extends RecyclerView.ViewHolder {

        public BaseViewHolder(View itemView) {
            super(itemView);
        }
    }
    static class HeadViewHolder extends BaseViewHolder {

        TextView headNameView;

        public HeadViewHolder(View itemView) {
            super(itemView);
            headNameView = (TextView) itemView.findViewById(R.id.group_head_name);
        }
    }
    static class ItemViewHolder extends BaseViewHolder {

        /**
         * Holds the view whose tag carries the bound row.
         */
        View rootView;
        CircleImageView avatarView;
        TextView nameView;
        public ItemViewHolder(View itemView) {

            super(itemView);
            rootView = itemView.findViewById(R.id.item_ai_root);
            avatarView = (CircleImageView) itemView.findViewById(R.id.item_ai_avatar);
            nameView = (TextView) itemView.findViewById(R.id.item_ai_name);
        }
    }
}
