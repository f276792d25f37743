/*
 * Supplies ListView rows that pair each RefuseInfo's name on the left with its reason on the
 * right.
 */
package com.neusoft.snap.pingan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalteto.cflac.R;
import com.neusoft.snap.pingan.vo.RefuseInfo;

import java.util.List;

public class RefuseAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<RefuseInfo> data;
    /**
     * Reassigned on every getView call to the holder of the row being bound.
     */
    ViewHolder holder = null;
    private Context context;

    public RefuseAdapter(Context context, List<RefuseInfo> data) {
        this.data = data;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The size comes straight from the list passed to the constructor, which the adapter keeps
        // rather than copies.
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Views are inflated only when convertView is null, and a recycled row reuses the
        // ViewHolder kept in its tag. Both texts are rewritten on every bind, so no old values
        // remain.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(
                    R.layout.pingan_item_view, null);
            holder.leftView = (TextView) convertView
                    .findViewById(R.id.pingan_item_left_txt);
            holder.rightView = (TextView) convertView
                    .findViewById(R.id.pingan_item_right_txt);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        //显示数据
        holder.leftView.setText(data.get(position).getName());
        holder.rightView.setText(data.get(position).getReason());

        return convertView;
    }

    public class ViewHolder {
        public TextView leftView;
        public TextView rightView;
    }
}
