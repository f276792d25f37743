/*
 * RecyclerView adapter that shows one row per ConferenceListBean.DataBean: name, duration, party
 * count and formatted start time. onCreateViewHolder and onBindViewHolder hand off to
 * createItemViewHolder and bindItemView. Tapping a row opens the conference detail screen by group
 * id and conference id. A long press reports the row position to an optional listener, which only
 * takes effect for rows bound after it is set.
 */
package com.neusoft.snap.conference.conflist;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalteto.cflac.R;
import com.neusoft.snap.conference.ConferenceUtils;
import com.neusoft.snap.conference.detail.ConferenceDetailInfoActivtiy;
import com.neusoft.snap.utils.ResourceStringUtils;

import java.util.ArrayList;
import java.util.List;

public class ConferenceListAdapter extends RecyclerView.Adapter {
    private Context mContext;
    /**
     * Starts empty, so getItemCount returns 0 before setData. setData replaces it with the
     * caller's list without copying it.
     */
    private List<ConferenceListBean.DataBean> mList = new ArrayList<>();
    private ItemLongClickListener itemLongClickListener;

    public ConferenceListAdapter(Context context) {
        mContext = context;
    }

    public ConferenceViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new ConferenceViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_conference_list, parent, false));
    }

    public void bindItemView(ConferenceViewHolder itemHolder, final int position) {
        final ConferenceListBean.DataBean dataBean = mList.get(position);
        String confName = dataBean.getConfName();
        itemHolder.tvConfName.setText(confName);  // title
        // Duration and party count are converted to strings before being placed into their
        // resource format strings.
        itemHolder.tvDuration.setText(String.format(ResourceStringUtils.getString(R.string.conf_detail_duration),
                String.valueOf(dataBean.getDuration())));  // duration
        itemHolder.tvParties.setText(String.format(ResourceStringUtils.getString(R.string.conf_detail_parties),
                String.valueOf(dataBean.getConfParties())));  // number of parties
        // If formatting fails, the exception is printed and the recycled view keeps its previous
        // start-time text.
        try {
            String start = ConferenceUtils.formatDateTime(dataBean.getStartTime());
            itemHolder.tvStartTime.setText(start);
        } catch (Exception e) {
            e.printStackTrace();
        }
        itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The conference id is turned into a string by concatenating it with "".
                ConferenceDetailInfoActivtiy.launchWithConfId(mContext, dataBean.getGroupId(), dataBean.getConfId()
                        + "");
            }
        });
        // The long-press handler is attached only when a listener exists. It reports the position
        // captured at bind time.
        if (itemLongClickListener != null) {
            itemHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    itemLongClickListener.onItemLongClick(position);
                    // Returning true consumes the press, so the click handler does not also fire.
                    return true;
                }
            });
        }
    }

    public void setData(List<ConferenceListBean.DataBean> data) {
        mList = data;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemView((ConferenceViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public void setItemLongClickListener(ItemLongClickListener itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
    }

    public interface ItemLongClickListener {
        void onItemLongClick(int position);
    }

    public class ConferenceViewHolder extends RecyclerView.ViewHolder {
        TextView tvConfName;
        TextView tvParties;
        TextView tvDuration;
        TextView tvStartTime;

        public ConferenceViewHolder(View itemView) {
            super(itemView);
            tvConfName = (TextView) itemView.findViewById(R.id.item_conf_name);
            tvParties = (TextView) itemView.findViewById(R.id.item_conf_parties_tv);
            tvDuration = (TextView) itemView.findViewById(R.id.item_conf_duration_tv);
            tvStartTime = (TextView) itemView.findViewById(R.id.item_conf_starttime_tv);
        }
    }
}
