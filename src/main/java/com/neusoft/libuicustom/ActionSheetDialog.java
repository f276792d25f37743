/*
 * Bottom-sheet dialog whose rows are built from ActionSheetItem objects collected by addItem. The
 * constructor inflates the sheet layout and pins the window to the bottom at full screen width.
 * init() then turns the current item list into TextView rows, so an item added after init() stays
 * invisible until init() runs again. A tap on a row closes the dialog first and then runs that
 * item's listener, if it has one.
 */
package com.neusoft.libuicustom;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部弹出的操作菜单。按添加顺序排列条目，init()后show()；
 * 点击条目先关闭菜单再执行条目的监听（监听为空的条目只关闭菜单，如“取消”）。
 */
public class ActionSheetDialog extends Dialog {

    /**
     * Kept in the order items were added; init() reads this list but never clears it, so repeated
     * addItem calls keep accumulating.
     */
    private final List<ActionSheetItem> items = new ArrayList<ActionSheetItem>();
    private LinearLayout itemLayout;

    public ActionSheetDialog(Context context) {
        super(context, R.style.libuicustom_action_sheet);
        setContentView(R.layout.libuicustom_action_sheet);
        itemLayout = (LinearLayout) findViewById(R.id.libuicustom_action_sheet_items);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    public void addItem(ActionSheetItem item) {
        items.add(item);
    }

    /**
     * 根据已添加的条目生成菜单
     */
    public void init() {
        // Clearing first makes repeated init() calls safe: calling it twice with three items still
        // gives three rows, not six.
        itemLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Declared final so each anonymous click listener captures its own item.
        for (final ActionSheetItem item : items) {
            TextView itemView = (TextView) inflater.inflate(R.layout.libuicustom_action_sheet_item, itemLayout, false);
            itemView.setText(item.text);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (item.listener != null) {
                        item.listener.onClick(v);
                    }
                }
            });
            itemLayout.addView(itemView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    public static class ActionSheetItem {
        final String text;
        final View.OnClickListener listener;

        public ActionSheetItem(String text, View.OnClickListener listener) {
            this.text = text;
            this.listener = listener;
        }
    }

    /**
     * A subclass with identical behaviour under a shorter name; either type can be passed to
     * addItem.
     */
    public static class Item extends ActionSheetItem {

        public Item(String text, View.OnClickListener listener) {
            super(text, listener);
        }
    }
}
