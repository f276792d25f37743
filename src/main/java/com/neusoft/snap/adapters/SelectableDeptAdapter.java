/*
 * Lists named items from string maps and marks the one whose group id, or otherwise dept id,
 * equals the selected id given to the constructor.
 */
package com.neusoft.snap.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalteto.cflac.R;

import java.util.List;
import java.util.Map;

/**
 * Desc:可选项列表
 */
public class SelectableDeptAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<Map<String, String>> items;
    //选中的id
    private String id;

    public SelectableDeptAdapter(Context context, List<Map<String, String>> items, String id) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.items = items;
        this.id = id;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new row is inflated on every call and convertView is not used, which is why unselected
        // rows need no background reset.
        View con = inflater.inflate(R.layout.position_item, null);
        TextView name = (TextView) con.findViewById(R.id.positiontextview);
        name.setText(items.get(position).get("name"));
        ImageView iconImageView = (ImageView) con.findViewById(R.id.relativeLayoutbutton);
        //回显
        String currentId = items.get(position).containsKey("groupId") ? items.get(position).get("groupId") : items.get(position).get("deptId");
        if (currentId.equals(id)) {
            iconImageView.setBackgroundResource(R.drawable.select);
        }
        return con;
    }

}
