/*
 * Fills a photo grid from a list of ImageVO entries. Each cell loads the image at the resource
 * base URL plus "image/obtain/" plus the entry id through Universal Image Loader, using one set of
 * display options shared by all cells. Tapping a cell builds the URL list for every entry and
 * opens ImagePagerActivity at the tapped index.
 */
package com.neusoft.snap.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zalteto.cflac.R;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.snap.activities.ImagePagerActivity;
import com.neusoft.snap.activities.onlinedisk.GroupImageActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

/**
 * 照片墙的adapter
 */
public class GroupImageAdapter2 extends BaseAdapter {
    private Context mContext;
    private ArrayList<GroupImageActivity.ImageVO> images;
    private DisplayImageOptions displayOptions;

    public GroupImageAdapter2(Context context, ArrayList<GroupImageActivity.ImageVO> images) {
        this.mContext = context;
        this.images = images;

        // Shows a transparent drawable while loading and a default image when the URI is empty or
        // loading fails. Images are cached in memory and on disk, downsampled by powers of two,
        // and decoded as RGB_565, which takes 2 bytes per pixel instead of 4 for ARGB_8888.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.tranparent)
                .showImageForEmptyUri(R.drawable.msg_image_default)
                .showImageOnFail(R.drawable.msg_image_default)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, so the grid shows no cells.
        if (images == null)
            return 0;
        return images.size();
    }

    @Override
    public Object getItem(int position) {
        if (images == null)
            return null;
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        GroupImageHolder groupImageHolder = null;
        if (convertView == null) {
            groupImageHolder = new GroupImageHolder();
            // Inflates with the parent so the layout params of the cell's root apply, but passes
            // false so the view is not attached here.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_gridview_group_image, parent, false);
            groupImageHolder.imageView = (ImageView)convertView.findViewById(R.id.gridview_item_image);
            convertView.setTag(groupImageHolder);
        } else {
            groupImageHolder = (GroupImageHolder)convertView.getTag();
        }

        if (images != null) {
            GroupImageActivity.ImageVO imageVO = images.get(position);
            if (groupImageHolder.imageView != null) {
                // The URL is rebuilt on each bind, so a recycled cell loads the image of its new
                // position.
                String imageurl = UrlBuilder.getResourceUrl() + "image/obtain/" + imageVO.getId();
                //加载图片
                ImageLoader.getInstance().displayImage(imageurl, groupImageHolder.imageView, displayOptions);
                //点击查看图片
                groupImageHolder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, ImagePagerActivity.class);
                        List<String> urls = new ArrayList<>();
                        // The URL list is built at click time from the current list. For example,
                        // with three images and a tap on the second, this sends three URLs and
                        // position 1.
                        for (GroupImageActivity.ImageVO vo : images) {
                            urls.add(UrlBuilder.getResourceUrl() + "image/obtain/" + vo.getId());
                        }

                        // The array is sized to images.size(), which matches the number of URLs
                        // added in the loop.
                        intent.putExtra("image_urls", urls.toArray(new String[images.size()]));
                        intent.putExtra("position", position);
                        mContext.startActivity(intent);


                    }
                });
            }
        }

        return convertView;
    }

    private class GroupImageHolder {
        ImageView imageView;
    }
}
