/*
 * Turns a list of strings into single-text rows for a popup list. A null list gives zero rows and
 * a null item, and each row is inflated once and then reused through a holder stored in its tag.
 */
package com.neusoft.snap.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalteto.cflac.R;

import java.util.ArrayList;

public class PopupListAdapter extends BaseAdapter{
    private ArrayList<String> items;
    private Context mContext;

    public PopupListAdapter(ArrayList<String> items, Context mContext) {
        this.items = items;
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        if (items == null) return 0;
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        if (items == null) return null;
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        PopupItemHolder popupItemHolder = null;
        if (convertView == null) {
            popupItemHolder = new PopupItemHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_listpopupwindow, parent, false);
            // The minimum width comes from a dimension resource and is set only when a row is
            // inflated. Recycled rows keep it.
            convertView.setMinimumWidth(mContext.getResources().getDimensionPixelSize(R.dimen.width_context_meeting_row));
            popupItemHolder.textView = (TextView)convertView.findViewById(R.id.itemTextView);
            convertView.setTag(popupItemHolder);
        } else {
            popupItemHolder = (PopupItemHolder)convertView.getTag();
        }

        // With a null list nothing is bound, though getCount already returns 0 in that case.
        if (items != null) {
            String text= items.get(position);
            // The check guards against a layout without the itemTextView id, since findViewById
            // then returns null.
            if (popupItemHolder.textView != null) {
                popupItemHolder.textView.setText(text);
            }
        }

        return convertView;
    }

    private class PopupItemHolder{
        TextView textView;
    }
}
