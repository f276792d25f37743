// Stand-in for an emoji keyboard library (renamed): one page of the keyboard, a grid of emoji
// pictures; a tap hands the emoji to the listener.
package com.belrorix.emoji;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.belrorix.emoji.emoji.Emojicon;

import java.util.List;

public class EmojiconGrid {

    private final GridView rootView;
    private final ArrayAdapter<Emojicon> adapter;

    public EmojiconGrid(Context context, List<Emojicon> emojicons,
                        final com.belrorix.emoji.listener.OnEmojiconClickedListener listener) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        rootView = (GridView) inflater.inflate(EmojiResources.Layout.emojicon_grid, null);
        adapter = new ArrayAdapter<Emojicon>(context, 0, emojicons) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = convertView != null ? convertView
                        : inflater.inflate(EmojiResources.Layout.emojicon_item, parent, false);
                ImageView icon = (ImageView) view.findViewById(EmojiResources.Id.emojicon_icon);
                icon.setImageResource(getItem(position).getIcon());
                return view;
            }
        };
        rootView.setAdapter(adapter);
        rootView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listener.onEmojiconClicked(adapter.getItem(position));
            }
        });
    }

    public View getRootView() {
        return rootView;
    }

    /** Shows a new list, e.g. the recent emojis. */
    public void setEmojicons(List<Emojicon> emojicons) {
        adapter.clear();
        adapter.addAll(emojicons);
    }
}
