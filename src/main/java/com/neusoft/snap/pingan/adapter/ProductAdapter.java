/*
 * Supplies ListView rows that each show up to three products side by side, reading one string map
 * per row. Within a map, keys "1", "4" and "7" hold the slot names and "3", "6" and "9" the image
 * URLs. Keys "2", "5" and "8" are handed, together with the name key, to the OnItemClickListener.
 * getView inflates a new row each time and fills all three slots for inner rows; for the last row
 * only, it infers the slot count from the map size. loadImage draws into the slot views of the
 * holder field that getView has just set.
 */
package com.neusoft.snap.pingan.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalteto.cflac.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.HashMap;
import java.util.List;

/**
 * 产品列表适配器，每行最多三个产品
 */
public class ProductAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<HashMap<String, String>> data;
    /**
     * Points at the row being bound; loadImage relies on getView setting it first.
     */
    ViewHolder holder = null;
    private Context context;

    ImageLoader imageLoader;
    DisplayImageOptions displayOptions;

    /**
     * Must be set through setListener before a slot is tapped, since the click handlers call it
     * without a null check.
     */
    private OnItemClickListener listener = null;

    public ProductAdapter(Context context, List<HashMap<String, String>> data) {
        this.data = data;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(0)
                .showImageForEmptyUri(R.drawable.product_two101)
                .showImageOnFail(R.drawable.product_two101)
                .cacheInMemory(true).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    public void setListener(OnItemClickListener l) {
        this.listener = l;
    }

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

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A new row is inflated on every call and convertView is ignored, so no slot state from a
        // previous row survives.
        holder = new ViewHolder();
        View view = inflater.inflate(R.layout.pingan_item_product_view, null);
        holder.firstLayout = (LinearLayout) view.findViewById(R.id.pingan_item_product_lin1);
        holder.secondLayout = (LinearLayout) view.findViewById(R.id.pingan_item_product_lin2);
        holder.thirdLayout = (LinearLayout) view.findViewById(R.id.pingan_item_product_lin3);
        holder.firstText = (TextView) view.findViewById(R.id.pingan_item_product_txt1);
        holder.secondText = (TextView) view.findViewById(R.id.pingan_item_product_txt2);
        holder.thirdText = (TextView) view.findViewById(R.id.pingan_item_product_txt3);
        holder.firstImage = (ImageView) view.findViewById(R.id.pingan_item_product_iv1);
        holder.secondImage = (ImageView) view.findViewById(R.id.pingan_item_product_iv2);
        holder.thirdImage = (ImageView) view.findViewById(R.id.pingan_item_product_iv3);
        holder.bottomLayout = (LinearLayout) view.findViewById(R.id.pingan_item_product);
        //设置加载的内容

        //加载三种布局
        if (position == data.size() - 1) {
            //是最后一行，
            int temp = data.get(position).size() / 3;
            // Each product takes three map entries, so the last row's slot count is its map size
            // divided by 3: a map with 6 entries gives 2, filling two slots and hiding the third.
            // A size under 3, or 12 and above, matches no branch and leaves every slot with its
            // layout content. The log line is written at error level on every bind of the last
            // row.
            Log.e("为最后一行的布局,位置", "position: " + position + " data.size:" + data.size() + " type:" + temp);
            if (temp == 1) {
                holder.firstText.setText(data.get(position).get("1"));
                loadImage(data.get(position).get("3"), 1);

                //隐藏二、三的控件
                holder.secondLayout.setVisibility(View.INVISIBLE);
                holder.thirdLayout.setVisibility(View.INVISIBLE);
            } else if (temp == 2) {
                //隐藏第三个
                holder.thirdLayout.setVisibility(View.INVISIBLE);

                holder.secondText.setText(data.get(position).get("4"));
                holder.firstText.setText(data.get(position).get("1"));
                loadImage(data.get(position).get("3"), 1);
                loadImage(data.get(position).get("6"), 2);
            } else if (temp == 3) {
                holder.firstText.setText(data.get(position).get("1"));
                holder.secondText.setText(data.get(position).get("4"));
                holder.thirdText.setText(data.get(position).get("7"));
                loadImage(data.get(position).get("3"), 1);
                loadImage(data.get(position).get("6"), 2);
                loadImage(data.get(position).get("9"), 3);
            }

        } else {
            //显示正常的
            holder.firstText.setText(data.get(position).get("1"));
            holder.secondText.setText(data.get(position).get("4"));
            holder.thirdText.setText(data.get(position).get("7"));
            loadImage(data.get(position).get("3"), 1);
            loadImage(data.get(position).get("6"), 2);
            loadImage(data.get(position).get("9"), 3);
        }

        //增加点击事件
        holder.firstLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onItemClick(position, "1", "2");
            }
        });
        holder.secondLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onItemClick(position, "4", "5");
            }
        });
        holder.thirdLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onItemClick(position, "7", "8");
            }
        });
        return view;
    }

    /**
     * 加载图片
     */
    public void loadImage(String url, final int index) {
        // A null or empty URL is skipped, leaving the slot's image as the layout defines it.
        if (url != null && url.length() > 0) {
            imageLoader = ImageLoader.getInstance();
            // Options are rebuilt on each call and replace the constructor's: the product
            // placeholder while loading or for an empty URL, and the default person icon on
            // failure.
            displayOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.product_two101)
                    .showImageForEmptyUri(R.drawable.product_two101)
                    .showImageOnFail(R.drawable.icon_default_person_small)
                    .cacheInMemory(true).cacheOnDisk(true)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                    .bitmapConfig(Bitmap.Config.RGB_565).build();

            // Index 1 to 3 selects the first, second or third slot; any other index loads nothing.
            if (index == 1) {
                imageLoader.displayImage(url, holder.firstImage,
                        displayOptions, new SimpleImageLoadingListener() {
                        });
            } else if (index == 2) {
                imageLoader.displayImage(url, holder.secondImage,
                        displayOptions, new SimpleImageLoadingListener() {
                        });
            } else if (index == 3) {
                imageLoader.displayImage(url, holder.thirdImage,
                        displayOptions, new SimpleImageLoadingListener() {
                        });
            }
        }
    }

    /**
     * item 事件监听
     */
    public interface OnItemClickListener {
        /**
         * code1 and code2 are the map keys of the tapped slot, such as "1" and "2", not the values
         * stored under them.
         */
        public void onItemClick(int position, String code1, String code2);
    }

    public class ViewHolder {
        public LinearLayout bottomLayout;
        public LinearLayout firstLayout;
        public LinearLayout secondLayout;
        public LinearLayout thirdLayout;
        private TextView firstText;
        private TextView secondText;
        private TextView thirdText;
        private ImageView firstImage;
        private ImageView secondImage;
        private ImageView thirdImage;


    }
}
