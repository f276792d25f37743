/*
 * Lists images grouped by date, one row per inner list. Each row shows a header taken from the
 * first image's date and a grid bound to its own GroupImageAdapter2 holding that group's images. A
 * null outer list gives an empty list.
 */
package com.neusoft.snap.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.zalteto.cflac.R;
import com.neusoft.snap.activities.onlinedisk.GroupImageActivity.ImageVO;

import java.util.ArrayList;

public class GroupImageAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Each inner list is one date group and must be non-empty, because the row header reads
     * element 0.
     */
    private ArrayList<ArrayList<ImageVO>> imageGroups;

    public GroupImageAdapter(ArrayList<ArrayList<ImageVO>> imageGroups, Context mContext) {
        this.imageGroups = imageGroups;
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        if (imageGroups == null) {
            return 0;
        }
        return imageGroups.size();
    }

    @Override
    public Object getItem(int position) {
        if (imageGroups == null) {
            return null;
        }
        return imageGroups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View row = convertView;
        if (row == null) {
            holder = new ViewHolder();
            // Child views are cached in a ViewHolder stored as the row tag, so reused rows skip
            // the lookups.
            row = LayoutInflater.from(mContext).inflate(R.layout.item_listview_group_image, parent, false);
            holder.dateText = (TextView) row.findViewById(R.id.listview_item_text);
            holder.gridView = (GridView) row.findViewById(R.id.listview_item_gridview);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        if (imageGroups != null) {
            ArrayList<ImageVO> data = imageGroups.get(position);
            if (holder.dateText != null) {
                // Keeps the first ten characters of the first image's date string, which must
                // therefore be at least ten long.
                String dateText = data.get(0).getDate().substring(0, 10);
                holder.dateText.setText(dateText);
            }
            if (holder.gridView != null) {
                // A new grid adapter is created on every bind, so a recycled row's grid drops the
                // previous group's images.
                GroupImageAdapter2 adapter = new GroupImageAdapter2(mContext, data);
                holder.gridView.setAdapter(adapter);
            }
        }
        return row;

    }

    private class ViewHolder {

        TextView dateText;
        GridView gridView;

    }
}
