/*
 * Binds department entities into grid cells that show an icon, a name and a colored state label,
 * and forwards taps to one OnItemClickListener. The adapter itself is attached once as the click
 * listener of each cell's root view. onBindViewHolder stores the bound entity as that root's tag,
 * so onClick recovers the entity without tracking positions.
 */
package com.neusoft.snap.certify.MemCertifyState;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalteto.cflac.R;
import com.neusoft.snap.certify.MemCertifyState.vo.WenlianDeptInfoEntity;

import java.util.List;

public class MemCertifyStateAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    private Context context;
    private OnItemClickListener listener;
    /**
     * Null until setItems is called. getItemCount reports 0 in that case.
     */
    private List<WenlianDeptInfoEntity> items;

    public MemCertifyStateAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<WenlianDeptInfoEntity> items) {
        // Holds the caller's list by reference. The presenter returns the same list object on
        // every load, so each refresh redraws that shared list.
        this.items = items;
        // A full refresh redraws every cell, because no per-item changes are computed.
        this.notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public CertifyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CertifyViewHolder holder = new CertifyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_mem_certify, parent, false));
        // The listener is attached once per holder. Only the tag changes on rebind.
        holder.rootView.setOnClickListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CertifyViewHolder certifyHolder = (CertifyViewHolder)holder;
        WenlianDeptInfoEntity vo = items.get(position);
        certifyHolder.iconView.setBackgroundResource(vo.getResId());
        certifyHolder.nameView.setText(vo.getDeptName());
        // State 0 shows "审核中" (under review) and state 1 shows "已认证" (certified). Every other
        // value, such as 2, shows "未认证" (not certified). The color is set on the label's
        // background, which must be a GradientDrawable for the cast to succeed.
        if(vo.getState() == 0){
            certifyHolder.stateView.setText("审核中");
            ((GradientDrawable)certifyHolder.stateView.getBackground()).setColor(Color.parseColor("#F8D66A"));
        }else if(vo.getState() == 1){
            certifyHolder.stateView.setText("已认证");
            ((GradientDrawable)certifyHolder.stateView.getBackground()).setColor(Color.parseColor("#FFABAB"));
        }else{
            certifyHolder.stateView.setText("未认证");
            ((GradientDrawable)certifyHolder.stateView.getBackground()).setColor(Color.parseColor("#C1C4D5"));
        }
        // onClick reads this tag back to know which entity was tapped.
        certifyHolder.rootView.setTag(vo);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onClick(View v) {
        // Only views with the cell-root id dispatch, because that is the only view given this
        // listener.
        if(v.getId() == R.id.item_mem_certify_root){
            if (listener!=null){
                listener.onItemClick((WenlianDeptInfoEntity)v.getTag());
            }
        }
    }

    class CertifyViewHolder extends RecyclerView.ViewHolder{
        View rootView;
        ImageView iconView;
        TextView stateView;
        TextView nameView;

        public CertifyViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.item_mem_certify_root);
            iconView = (ImageView) itemView.findViewById(R.id.item_mem_certify_icon);
            stateView = (TextView) itemView.findViewById(R.id.item_mem_certify_state);
            nameView = (TextView) itemView.findViewById(R.id.item_mem_certify_name);
        }
    }

    /**
     * Package-private callback, implemented by MemCertifyStateActivity to receive the tapped
     * entity.
     */
    interface OnItemClickListener{
        void onItemClick(WenlianDeptInfoEntity vo);
    }
}
