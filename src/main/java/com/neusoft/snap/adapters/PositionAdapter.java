/*
 * Lists the address of each position in a ListView, with one text view per row. The list is kept
 * by reference, so the caller owns it and must notify the adapter after changing it.
 */
package com.neusoft.snap.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalteto.cflac.R;
import com.neusoft.snap.vo.PositionVO;

import java.util.List;

public class PositionAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<PositionVO> positions;

    public PositionAdapter(Context context, List<PositionVO> positions) {
        this.context = context;
        inflater=LayoutInflater.from(context);
        this.positions=positions;
    }

    @Override
    public int getCount() {
        return positions.size();
    }

    @Override
    public Object getItem(int i) {
        return positions.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PositionViewHolder holder;
        // Rows are recycled through the holder in the view's tag, so only newly inflated rows look
        // up their text view.
        if(convertView==null){
            holder=new PositionViewHolder();
            convertView =inflater.inflate(R.layout.bd_position_item, null);
            holder.addressView=(TextView)convertView.findViewById(R.id.positiontextview);
            convertView.setTag(holder);
        }else{
            holder=(PositionViewHolder)convertView.getTag();
        }

        // The address is set on every bind, so a reused row never keeps the previous address.
        holder.addressView.setText(positions.get(position).getAddress());
        return convertView;
    }
    private class PositionViewHolder{
        public TextView addressView;
    }
}
