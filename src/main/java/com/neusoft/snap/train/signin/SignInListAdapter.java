/*
 * RecyclerView adapter that renders sign-in records. Each row shows the user name, the formatted
 * sign-in time, and an avatar that ImageLoader fetches from a URL built from the user id. There is
 * a single row type, and onCreateViewHolder and onBindViewHolder delegate to
 * createSignInViewHolder and bindSignInViewHolder. setData swaps in the caller's list and redraws
 * every row. The avatar display options are built once in the constructor and shared by all rows.
 */
package com.neusoft.snap.train.signin;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalteto.cflac.R;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.snap.train.TrainHelper;
import com.neusoft.snap.train.bean.SignInListBean;
import com.neusoft.snap.views.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class SignInListAdapter extends RecyclerView.Adapter {

    private Context mContext;
    /**
     * Starts empty so getItemCount returns 0 before setData. Afterwards it is the caller's own
     * list object, not a copy.
     */
    private List<SignInListBean.DataBean> mList = new ArrayList<>();
    private OnItemLongClickListener mItemLongClickListener;

    DisplayImageOptions displayOptions;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only returns SignInViewHolder instances.
        bindSignInViewHolder((SignInViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createSignInViewHolder(parent, viewType);
    }

    public SignInListAdapter(Context context) {
        this.mContext = context;
        // The same default person icon is shown for an empty URL, while loading and on failure.
        // Images are cached in memory and on disk. RGB_565 and power-of-two downsampling keep the
        // bitmap memory for these small avatars low.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.icon_default_person_small)
                .showImageOnLoading(R.drawable.icon_default_person_small)
                .showImageOnFail(R.drawable.icon_default_person_small)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }


    public SignInViewHolder createSignInViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_signin_list, parent, false);
        return new SignInViewHolder(itemView);
    }

    public void bindSignInViewHolder(SignInViewHolder holder, final int position) {
        final SignInListBean.DataBean bean = mList.get(position);
        holder.userNameView.setText(bean.getUserName());
        // A formatting exception is caught and logged, leaving whatever text the time view already
        // had.
        try {
            holder.signInTimeView.setText(TrainHelper.formatDateTime(bean.getSignInTime()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        ImageLoader.getInstance().displayImage(UrlBuilder.getUserMobileMiddleAvatarUrl(bean.getUserId()), holder.userIconView, displayOptions);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // The long-click handler is attached only when a listener exists, and it reports the
        // position captured at bind time; returning true consumes the event.
        if (mItemLongClickListener != null) {
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    mItemLongClickListener.onItemLongClick(position);
                    return true;
                }
            });
        }
    }


    public void setData(List<SignInListBean.DataBean> list) {
        mList = list;
        // Every row is redrawn because the whole list may have changed.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }


    /**
     * Looks up the three child views once per inflated row so that binding can reuse them.
     */
    public class SignInViewHolder extends RecyclerView.ViewHolder {

        TextView userNameView;

        TextView signInTimeView;

        CircleImageView userIconView;

        public SignInViewHolder(View view) {
            super(view);
            userNameView = (TextView) view.findViewById(R.id.item_signin_user_name);
            signInTimeView = (TextView) view.findViewById(R.id.item_signin_time_tv);
            userIconView = (CircleImageView) view.findViewById(R.id.item_signin_user_icon);
        }
    }


    public interface OnItemLongClickListener {
        /**
         * 长按某条item
         */
        void onItemLongClick(int position);
    }

}
