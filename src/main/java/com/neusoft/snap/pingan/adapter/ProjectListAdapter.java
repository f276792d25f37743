/*
 * Lists projects by name from one string map per row. The map's "type" picks the text colour or a
 * status icon, and its "luancher" value decides whether the delete drawable is shown. A row is
 * inflated afresh on each getView call. Tapping the delete area reports the row position through
 * ProjectListDeleteListener, which is expected to have been set with setListener beforehand.
 */
package com.neusoft.snap.pingan.adapter;

import android.content.Context;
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
 * 项目列表adapter
 */
public class ProjectListAdapter extends BaseAdapter{
    
    /**
     * The caller's list, kept by reference; each row reads "Name", "luancher" and "type".
     */
    private List<HashMap<String, String>>data;
    private LayoutInflater inflater;
    private Context context;
    public class ViewHolder{
        public TextView nameText;
        public ImageView deleteIcon,typeIcon;
        public LinearLayout deleteLayout;
    }
    public ProjectListAdapter(Context context, List<HashMap<String, String>> data){
        this.data = data;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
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
    private ProjectListDeleteListener listener = null;
    public interface ProjectListDeleteListener{
        void delete(int position);
    }
    public void setListener(ProjectListDeleteListener listener) {
        this.listener = listener;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = new ViewHolder();
        convertView = inflater.inflate(R.layout.pingan_item_project_list, null);
        viewHolder.nameText = (TextView)convertView.findViewById(R.id.pingan_item_project_list_name);
        viewHolder.deleteIcon = (ImageView)convertView.findViewById(R.id.pingan_item_project_list_delete);
        viewHolder.deleteLayout = (LinearLayout)convertView.findViewById(R.id.pingan_item_project_list_delete_lin);
        viewHolder.typeIcon = (ImageView)convertView.findViewById(R.id.pingan_item_project_list_type);

        viewHolder.nameText.setText(data.get(position).get("Name"));
        // This is parsed for every row whatever its type, so each map needs a numeric "luancher"
        // value.
        int isLuancher = Integer.parseInt(data.get(position).get("luancher"));//是否是发起人
        
        // type is compared as a string against "1", "2" and "3"; any other value leaves the
        // default colour and icons. A map without "type" throws a NullPointerException at this
        // call.
        if(data.get(position).get("type").equals("1")){
            viewHolder.nameText.setTextColor(context.getResources().getColor(R.color.text_black));//黑色字
            // Only type "1" rows with luancher 0 get the delete drawable; every other row keeps
            // the layout's image in deleteIcon.
            if(isLuancher == 0){//显示删除按钮
                Log.e("设置点击删除按钮","位置:"+position);
                viewHolder.deleteIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.pingan_project_delete));
            }
        }else if(data.get(position).get("type").equals("2")){//进行完成的，显示完成的图标
            viewHolder.typeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.pingan_project_finish));
        }else if(data.get(position).get("type").equals("3")){//停止
            viewHolder.typeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.pingan_project_stop));
        }
        
        // The handler is set on every row, whether or not the delete drawable was shown, and
        // reports the position captured for this call.
        viewHolder.deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//删除按钮
                listener.delete(position);
            }
        });
        return convertView;
    }

}
