/*
 * ListView adapter for nearby points of interest from a Baidu map search, with one row marked as
 * selected. updatePois swaps in a new list and selection, then refreshes. getView recycles rows
 * through a tag-stored holder, sets the name and address, and toggles the address and check icon
 * for each row.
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
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.List;

public class PoiAdapter extends BaseAdapter {
    private List<PoiInfo> pois;
    private Context mContext;

    /**
     * Index of the row that shows the check icon; it stays on the first row until updatePois sets
     * another.
     */
    private int selectedIndex = 0;

    public PoiAdapter(Context context, List<PoiInfo> pois) {
        this.pois = pois;
        this.mContext = context;
    }

    public void updatePois(List<PoiInfo> pois, int selectedIndex) {
        this.pois = pois;
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return pois.size();
    }

    @Override
    public Object getItem(int position) {
        return pois.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;
        PoiViewHolder holder;
        PoiInfo poiInfo = pois.get(position);
        if (convertView == null) {
            holder = new PoiViewHolder();
            view = LayoutInflater.from(mContext).inflate(
                    R.layout.item_around_poi, null);
            holder.nameView = (TextView) view.findViewById(R.id.poi_name);
            holder.addressView = (TextView) view.findViewById(R.id.poi_addr);
            holder.selectedIconView = (ImageView) view.findViewById(R.id.poi_selected_icon);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (PoiViewHolder) view.getTag();
        }

        holder.nameView.setText(poiInfo.name);
        holder.addressView.setText(poiInfo.address);
        // Row 0 shows only its name and hides its address, while every other row shows both. Both
        // branches set visibility because a recycled view keeps its last state.
        if (position == 0) {
            holder.addressView.setVisibility(View.GONE);
        } else {
            holder.addressView.setVisibility(View.VISIBLE);
        }

        // INVISIBLE keeps the icon's space reserved, so the row layout does not shift when the
        // selection moves.
        if (selectedIndex == position) {
            holder.selectedIconView.setVisibility(View.VISIBLE);
        } else {
            holder.selectedIconView.setVisibility(View.INVISIBLE);
        }

        return view;
    }

    class PoiViewHolder {
        TextView nameView;
        TextView addressView;
        ImageView selectedIconView;
    }
}
