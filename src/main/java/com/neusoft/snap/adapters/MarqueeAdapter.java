/*
 * Supplies the rows for an XMarqueeView from a list of TipData. Each row shows the item's name. A
 * tap opens H5AppActivity with the item's URL, or shows a toast when the URL is empty.
 */
package com.neusoft.snap.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zalteto.cflac.R;
import com.neusoft.snap.activities.im.TipData;
import com.neusoft.snap.activities.webView.H5AppActivity;
import com.stx.xmarqueeview.XMarqueeView;
import com.stx.xmarqueeview.XMarqueeViewAdapter;

import java.util.List;

/**
 * Adapter of marquee
 */

public class MarqueeAdapter extends XMarqueeViewAdapter<TipData> {
    /**
     * This is the same list that was handed to the superclass, so both read the same entries.
     */
    private List<TipData> items;
    private Context mContext;

    public MarqueeAdapter(List<TipData> datas, Context context) {
        super(datas);
        items = datas;
        mContext = context;
    }

    /**
     * 拿到View对象，让其填充
     */
    @Override
    public View onCreateView(XMarqueeView parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.marqueeview_item, null);
        return view;
    }

    /**
     * 设置itemView的值
     */
    @Override
    public void onBindView(View parentView, final View itemView, final int position) {
        TextView tv1 = (TextView) itemView.findViewById(R.id.marquee_tv_one);
        tv1.setText(items.get(position).getName());

        // The listener captures the final position and is replaced on every bind, so a reused row
        // opens its current item.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // getUrl must not be null, since isEmpty is called on it directly. A non-empty URL
                // starts the web activity and then shows a toast with that URL.
                if (!items.get(position).getUrl().isEmpty()){
                    Intent intent = new Intent();
                    intent.setClass(mContext, H5AppActivity.class);
                    intent.putExtra("H5_URL", items.get(position).getUrl());
                    mContext.startActivity(intent);
                    Toast.makeText(mContext, "进入网址:" + items.get(position).getUrl(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, "网址为空", Toast.LENGTH_SHORT).show();
                }

            }
        });




    }

}
