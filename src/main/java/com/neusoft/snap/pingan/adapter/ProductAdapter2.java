/*
 * Lays out a product grid as a list in which each list position is one row of up to three product
 * cells, filled from one string map per row whose keys "1", "3" and "5" hold the cell titles.
 * getView inflates a new row view on every call, then fills titles and fixed drawables. The final
 * position is handled separately so that cells the map has no data for are hidden. A click on a
 * cell is passed through ProductClickListener with the row position and that cell's pair of map
 * keys, so the receiver reads the values from the same list. setListener is expected to have been
 * called before any cell is clicked, since the click handlers call the listener directly.
 */
package com.neusoft.snap.pingan.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalteto.cflac.R;

import java.util.HashMap;
import java.util.List;

public class ProductAdapter2 extends BaseAdapter{
    
    /**
     * One map per grid row, kept as the caller's own list object, so changes the caller makes to
     * it show up on the next getCount and getView.
     */
    private List<HashMap<String, String>>data;
    private LayoutInflater inflater;
    private Context context;
    /**
     * row1 to row3 are the clickable cell layouts; the title and image fields line up with them by
     * number.
     */
    public class ViewHolder{
        private TextView title1,title2,title3;//标题
        private ImageView image1,image2,image3;//图片
        public LinearLayout row1,row2,row3;//每一行布局
        public LinearLayout productLayout;
    }
    public ProductAdapter2(Context context, List<HashMap<String, String>> data){
        this.data = data;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }
    ViewHolder holder = null;
    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    private ProductClickListener listener = null;
    /**
     * Receives the row position plus the two map keys of the clicked cell: "1"/"2" for the first
     * cell, "3"/"4" for the second, "5"/"6" for the third.
     */
    public interface ProductClickListener{
        void onItemClick(int position,String index1,String index2);
    }
    public void setListener(ProductClickListener listener) {
        this.listener = listener;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = new ViewHolder();
        convertView = inflater.inflate(R.layout.pingan_one_product_view, null);
        viewHolder.row1 = (LinearLayout)convertView.findViewById(R.id.pingan_item_product_lin1);
        viewHolder.row2 = (LinearLayout)convertView.findViewById(R.id.pingan_item_product_lin2);
        viewHolder.row3 = (LinearLayout)convertView.findViewById(R.id.pingan_item_product_lin3);
        viewHolder.title1 = (TextView)convertView.findViewById(R.id.pingan_item_product_txt1);
        viewHolder.title2 = (TextView)convertView.findViewById(R.id.pingan_item_product_txt2);
        viewHolder.title3 = (TextView)convertView.findViewById(R.id.pingan_item_product_txt3);
        viewHolder.image1 = (ImageView)convertView.findViewById(R.id.pingan_item_product_iv1);
        viewHolder.image2 = (ImageView)convertView.findViewById(R.id.pingan_item_product_iv2);
        viewHolder.image3 = (ImageView)convertView.findViewById(R.id.pingan_item_product_iv3);
        viewHolder.productLayout = (LinearLayout)convertView.findViewById(R.id.pingan_item_product);
        // The last position is checked before the fixed image sets, so in a one-row list position
        // 0 takes this branch.
        if(position == data.size()-1){
            //最后一行布局
            int type = data.get(position).size()/2;//获取这一行有几个item
            Log.e("为最后一行的布局,位置", "position: "+position +" data.size:"+data.size()+" type:"+type);
            viewHolder.title1.setText(data.get(position).get("1"));
            // The first cell of the last row always gets product_one7, while the second and third
            // cells keep the layout's image.
            viewHolder.image1.setImageDrawable(context.getResources().getDrawable(R.drawable.product_one7));
            if(type == 1){
                // INVISIBLE hides the cells but, unlike GONE, keeps their space in the layout.
                viewHolder.row2.setVisibility(View.INVISIBLE);
                viewHolder.row3.setVisibility(View.INVISIBLE);
            }else{
                viewHolder.title2.setText(data.get(position).get("3"));
                if(type == 2){
                    viewHolder.row3.setVisibility(View.INVISIBLE);
                }else{
                    // A map size of 6 or more gives a count of 3 or more, which fills all three
                    // titles.
                    viewHolder.title3.setText(data.get(position).get("5"));
                }
            }
        }else{
            //设置每一行的内容
            //标题
            viewHolder.title1.setText(data.get(position).get("1"));
            // Rows before the last are treated as full, so all three title keys are read.
            viewHolder.title2.setText(data.get(position).get("3"));
            viewHolder.title3.setText(data.get(position).get("5"));
            
            //设置图片
            if(position == 0){
                viewHolder.image1.setImageDrawable(context.getResources().getDrawable(R.drawable.product_one1));
                viewHolder.image2.setImageDrawable(context.getResources().getDrawable(R.drawable.product_one2));
                viewHolder.image3.setImageDrawable(context.getResources().getDrawable(R.drawable.product_one3));
            }else if(position == 1){
                viewHolder.image1.setImageDrawable(context.getResources().getDrawable(R.drawable.product_one4));
                viewHolder.image2.setImageDrawable(context.getResources().getDrawable(R.drawable.product_one5));
                viewHolder.image3.setImageDrawable(context.getResources().getDrawable(R.drawable.product_one6));
            }
        }
        
        // Each cell's handler captures this call's position together with the key pair for that
        // cell: its title key and the key after it.
        viewHolder.row1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(position, "1", "2");
            }
        });
        viewHolder.row2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(position, "3", "4");
            }
        });
        viewHolder.row3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(position, "5", "6");
            }
        });
        return convertView;
    }

}
