/*
 * Shows the stages of a project as a list, one row per map, with the stage's name, target and
 * progress, a "阶段n/total" counter, and a status picked from the map's numeric "type". Each map
 * needs a "type" string that Integer.parseInt accepts; otherwise building the row throws
 * NumberFormatException. getView inflates a fresh row on every call, fills the text every row
 * shows, and then applies the status-specific label, icon and extra fields. A status other than 1
 * to 4 leaves the layout defaults. The counter's total is the list size captured at construction,
 * while getCount reads the live size.
 */
package com.neusoft.snap.pingan.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalteto.cflac.R;

import java.util.HashMap;
import java.util.List;

/**
 * 显示项目阶段的adapter
 */
public class ProjectAdapter extends BaseAdapter{
    
    private List<HashMap<String, String>> data;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Snapshot of the list size, taken once in the constructor. Only the stage counter uses it, so
     * adding or removing entries later changes the number of rows but not the total shown.
     */
    private int itemCount;
    
    public ProjectAdapter(Context context, List<HashMap<String, String>> data){
        this.data = data;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.itemCount= data.size();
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
    
    public class ViewHolder{
        public TextView nameText;//阶段名称
        public TextView stageNumText;//阶段数  1/4
        public TextView timeText;//时间
        public ImageView statusIcon;//点图标
        public TextView typeText;//状态文字
        public TextView progressText;//阶段进度
        public TextView newTimeText,aimText;
        public TextView reasonText;
        public LinearLayout reasonLayout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new holder and a new layout are made on each call, so the strike-through and
        // visibility changes made for a delayed stage cannot carry over into another row.
        ViewHolder viewHolder = new ViewHolder();
        
        convertView = inflater.inflate(R.layout.pingan_item_project, null);
        viewHolder.nameText = (TextView)convertView.findViewById(R.id.pingan_item_project_name);
        viewHolder.stageNumText = (TextView)convertView.findViewById(R.id.pingan_item_project_stage_num);
        viewHolder.timeText = (TextView)convertView.findViewById(R.id.pingan_item_project_time);
        viewHolder.statusIcon = (ImageView)convertView.findViewById(R.id.pingan_item_project_point);
        viewHolder.typeText = (TextView)convertView.findViewById(R.id.pingan_item_project_type);
        viewHolder.progressText = (TextView)convertView.findViewById(R.id.pingan_item_project_progress);
        viewHolder.newTimeText = (TextView)convertView.findViewById(R.id.pingan_item_project_new_time);
        viewHolder.aimText = (TextView)convertView.findViewById(R.id.pingan_item_project_aim);
        viewHolder.reasonText = (TextView)convertView.findViewById(R.id.pingan_item_project_reason);
        viewHolder.reasonLayout = (LinearLayout)convertView.findViewById(R.id.pingan_item_project_reason_lin);
        
         //阶段类型  1:未开始   2:完成    3:延期     4:正在进行
        int type = Integer.parseInt(data.get(position).get("type"));
        viewHolder.nameText.setText(data.get(position).get("name"));
        viewHolder.aimText.setText(data.get(position).get("aim"));
        viewHolder.progressText.setText(data.get(position).get("progress"));
        // position is zero-based, so the first of four stages passed in shows "阶段1/4".
        viewHolder.stageNumText.setText("阶段"+(position+1)+"/"+itemCount);
        if(type == 1){//未开始
            // A not-started stage keeps the layout's default point icon; only its planned date and
            // label are set.
            viewHolder.timeText.setText(data.get(position).get("date"));
            viewHolder.typeText.setText("未开始");
        }else if(type ==2){//阶段完成
            viewHolder.typeText.setText("完成");
            viewHolder.statusIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.pingan_project_finish));
            viewHolder.timeText.setText(data.get(position).get("date"));
            viewHolder.progressText.setText(data.get(position).get("progress"));
        }else if(type == 3){//有延期的的阶段  date:原日期  reason:延期原因
            // A delayed stage shows the original "date" struck through, shows "delayDate" next to
            // it, and makes the reason layout visible; the other statuses leave both at the
            // layout's visibility.
            viewHolder.statusIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.pingan_project_delay));
            viewHolder.typeText.setText("延期");
            viewHolder.typeText.setTextColor(context.getResources().getColor(R.color.pingan_red));
            viewHolder.timeText.setText(data.get(position).get("date"));
            // setFlags replaces the paint's whole flag set with the strike-through flag alone.
            viewHolder.timeText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //加上删除线
            viewHolder.newTimeText.setText(data.get(position).get("delayDate"));//显示延期后时间
            viewHolder.newTimeText.setVisibility(View.VISIBLE);
            viewHolder.reasonLayout.setVisibility(View.VISIBLE);//显示原因
            // Joins "person" and "reason" with " : "; a missing key shows up as the text "null"
            // through string concatenation.
            String reason = data.get(position).get("person")+" : "+data.get(position).get("reason") ;
            viewHolder.reasonText.setText(reason);
        }else if(type == 4){//正在进行中
            viewHolder.typeText.setText("正在进行");
            viewHolder.timeText.setText(data.get(position).get("date"));
            // A stage in progress is marked with the pingan_project_now icon next to its planned
            // date.
            viewHolder.statusIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.pingan_project_now));
        }
        
        Log.e("项目阶段","设置名称和目标进度  位置: "+position);
        return convertView;
    }

}
