/*
 * Lists project stages with name, date, target and progress from one string map per row, with a
 * delete icon on each row that reports the row position through StageDeleteListener. getView
 * reuses convertView. The first time a row view is built, its widgets are looked up once and
 * stored as the view's tag, and later binds read them back from that tag. setListener is expected
 * to have been called before a delete icon is tapped.
 */
package com.neusoft.snap.pingan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalteto.cflac.R;

import java.util.HashMap;
import java.util.List;

/**
 * 项目阶段adapter
 */
public class ProjectStageAdapter extends BaseAdapter{
    private List<HashMap<String, String>>data;
    private LayoutInflater inflater;
    private Context context;
    public class ViewHolder{
        public TextView nameText;//阶段名称
        public TextView dateText;//阶段时间
        public TextView aimText;
        public TextView progressText;//进度
        public ImageView deleteIcon;//删除按钮
    }
    public ProjectStageAdapter(Context context, List<HashMap<String, String>> data){
        this.data = data;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }
    /**
     * Shared across getView calls and overwritten on each one; it refers only to the holder of the
     * row currently being bound.
     */
    private ViewHolder holder = null;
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
    private StageDeleteListener listener = null;
    public interface StageDeleteListener{
        void delete(int position);
    }
    public void setListener(StageDeleteListener listener) {
        this.listener = listener;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A null convertView means no recycled row is available, so the layout is inflated and its
        // holder attached as the tag. The else branch relies on that tag having been set here.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.pingan_item_project_stage, null);
            holder.nameText = (TextView)convertView.findViewById(R.id.pingan_item_project_satge_name);
            holder.dateText = (TextView)convertView.findViewById(R.id.pingan_item_project_satge_date);
            holder.aimText = (TextView)convertView.findViewById(R.id.pingan_item_project_satge_aim);
            holder.progressText = (TextView)convertView.findViewById(R.id.pingan_item_project_stage_progress);
            holder.deleteIcon = (ImageView)convertView.findViewById(R.id.pingan_item_project_stage_dalete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        // All four texts are written on every bind, so a recycled row never keeps the previous
        // row's values.
        holder.nameText.setText(data.get(position).get("name"));
        holder.dateText.setText(data.get(position).get("date"));
        holder.aimText.setText(data.get(position).get("aim"));
        holder.progressText.setText(data.get(position).get("progress"));
        
        // The handler is replaced on every bind so that its captured position follows the row the
        // view now shows. Without this, a recycled view would report the position of the row it
        // showed before.
        holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//点击删除按钮
                listener.delete(position);
            }
        });
        return convertView;
    }

}
