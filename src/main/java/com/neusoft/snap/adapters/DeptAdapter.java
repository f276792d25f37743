/*
 * RecyclerView adapter that shows one department name per row and reports taps on the name to a
 * listener. onCreateViewHolder and onBindViewHolder delegate to the public create and bind
 * methods, which inflate task_org_item and set the text and click handler. The adapter reads the
 * caller's list directly, so changes to it show after a notify call.
 */
package com.neusoft.snap.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalteto.cflac.R;
import com.neusoft.snap.vo.DeptVO;

import java.util.ArrayList;

public class DeptAdapter extends RecyclerView.Adapter {
    private ArrayList<DeptVO> depts;
    private Context mContext;
    /**
     * Read when a tap happens, so a listener set after binding still receives taps.
     */
    private DeptClickListener listener;

    @Override
    public int getItemCount() {
        return depts.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DeptViewHolder deptViewHolder = (DeptViewHolder) holder;
        bindDeptViewHolder(deptViewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createDeptViewHolder(parent, viewType);
    }

    public void setOnDeptClickListener(DeptClickListener listener) {
        this.listener = listener;
    }

    public DeptAdapter(Context context, ArrayList<DeptVO> depts) {
        this.mContext = context;
        this.depts = depts;
    }

    /**
     * The int received here is the view type passed by onCreateViewHolder, and it is ignored.
     */
    public DeptViewHolder createDeptViewHolder(ViewGroup parent, int position) {
        View view = LayoutInflater.from(mContext).inflate(
                R.layout.task_org_item, parent, false);
        DeptViewHolder holder = new DeptViewHolder(view);
        return holder;
    }


    public void bindDeptViewHolder(DeptViewHolder holder, int position) {
        holder.orgNameView.setText(depts.get(position).getDeptName());
        holder.orgNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position captured at bind time is looked up again in depts when the tap
                // occurs.
                listener.onDeptClick(depts.get(position));
            }
        });
    }


    public interface DeptClickListener {
        void onDeptClick(DeptVO vo);
    }



    class DeptViewHolder extends RecyclerView.ViewHolder {
        TextView orgNameView;

        public DeptViewHolder(View itemView) {
            super(itemView);
            orgNameView = (TextView) itemView.findViewById(R.id.orgName);
        }
    }


}
