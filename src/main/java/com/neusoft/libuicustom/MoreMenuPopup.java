/*
 * Popup menu whose rows are built from MenuItem records added through addItem. The constructor
 * inflates the menu layout, sizes the window to its content, and makes the popup focusable and
 * touchable outside. init() rebuilds the rows from the list, so it must run after the last addItem
 * and before the popup is shown. Each row dismisses the popup before running its listener.
 */
package com.neusoft.libuicustom;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 标题栏“更多”弹出菜单：图标 + 文字的竖排条目，按添加顺序排列，init()后显示。
 * 点击条目先收起菜单再执行监听。
 */
public class MoreMenuPopup extends PopupWindow {

    private final Context context;
    private final List<MenuItem> items = new ArrayList<MenuItem>();
    private final LinearLayout itemLayout;

    public MoreMenuPopup(Context context) {
        super(context);
        this.context = context;
        // Inflated with a null root, so layout params on the menu's root element are dropped; the
        // window size comes from setWidth and setHeight instead.
        View contentView = LayoutInflater.from(context).inflate(R.layout.libuicustom_more_menu, null);
        itemLayout = (LinearLayout) contentView.findViewById(R.id.libuicustom_more_menu_items);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // ColorDrawable(0) is a fully transparent background; a background drawable together with
        // outside touchability lets a tap outside dismiss the popup.
        setBackgroundDrawable(new ColorDrawable(0));
    }

    public void addItem(int textRes, int iconRes, View.OnClickListener listener) {
        items.add(new MenuItem(textRes, iconRes, listener));
    }

    /**
     * 根据已添加的条目生成菜单
     */
    public void init() {
        // Clearing first makes repeated init() calls rebuild the rows rather than duplicate them.
        itemLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(context);
        for (final MenuItem item : items) {
            TextView itemView = (TextView) inflater.inflate(R.layout.libuicustom_more_menu_item, itemLayout, false);
            itemView.setText(item.textRes);
            // The icon goes to the left of the text at its intrinsic size; an iconRes of 0 places
            // no icon.
            itemView.setCompoundDrawablesWithIntrinsicBounds(item.iconRes, 0, 0, 0);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (item.listener != null) {
                        item.listener.onClick(v);
                    }
                }
            });
            // Added without explicit params, so the row keeps the params that inflate built from
            // itemLayout.
            itemLayout.addView(itemView);
        }
    }

    private static class MenuItem {
        final int textRes;
        final int iconRes;
        final View.OnClickListener listener;

        MenuItem(int textRes, int iconRes, View.OnClickListener listener) {
            this.textRes = textRes;
            this.iconRes = iconRes;
            this.listener = listener;
        }
    }
}
