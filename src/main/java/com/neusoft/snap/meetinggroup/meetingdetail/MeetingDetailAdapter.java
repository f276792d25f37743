/*
 * Feeds meeting image records into adapter rows. Each row shows a thumbnail whose URL is built
 * from the record's uid. Tapping a row opens ImagePagerActivity with full-size URLs for every
 * record and the tapped position as the start index. setImages replaces the records and then
 * rebuilds the parallel list of full-size URLs, so index i in both lists refers to the same
 * record. release empties both lists and drops the context; after that, setImages has no effect
 * because the record list is null.
 */
package com.neusoft.snap.meetinggroup.meetingdetail;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zalteto.cflac.R;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.snap.activities.ImagePagerActivity;
import com.neusoft.snap.adapters.ViewFinder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class MeetingDetailAdapter extends BaseAdapter {
    private Context mContext;

    private List<MeetingDetailImgeInfo> images;
    private DisplayImageOptions displayOptions;

    public MeetingDetailAdapter(Context context) {
        mContext = context;
        images = new ArrayList<>();
        // Images are cached in memory only, decoded as RGB_565 and downsampled by powers of two.
        // The meeting icon stands in for an empty URI or a failed load.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(0)
                .showImageForEmptyUri(R.drawable.icon_meeting).showImageOnFail(R.drawable.icon_meeting)
                .showImageOnLoading(R.drawable.icon_meeting).cacheInMemory(true).cacheOnDisk(false)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object getItem(int position) {
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, so every per-row value below must be set again on
        // each call.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.adapter_meeting_detail_pic, null);
        }

        MeetingDetailImgeInfo meetingDetailImgeInfo = images.get(position);

        //显示图片
        final ImageView imageView = ViewFinder.find(convertView, R.id.meeting_detail_pic_iv);
            String pictureUrl = UrlBuilder.getMirrorThumbnailDownloadUrl(meetingDetailImgeInfo.getUid());
            // The tag records which URL this view currently wants. If a recycled view is rebound
            // to another position before an earlier load finishes, the older callback sees a
            // different tag and leaves the view alone.
            imageView.setTag(pictureUrl);
            ImageLoader.getInstance().displayImage(pictureUrl, imageView, displayOptions, new SimpleImageLoadingListener() {

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        if (imageUri.equals(imageView.getTag())) {
                            imageView.setBackgroundResource(R.drawable.icon_meeting);
                        }
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        if (imageUri.equals(imageView.getTag())) {
                            imageView.setImageBitmap(loadedImage);
                        }
                    }
                });

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ImagePagerActivity.class);
                // Sends the full-size URLs, not the thumbnails, with the row position as the start
                // index; imageUrls is filled by setImages.
                intent.putExtra("image_urls", imageUrls.toArray(new String[imageUrls.size()]));
                intent.putExtra("position", position);
                mContext.startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * Full-size download URLs in the same order as images, rebuilt on each setImages call.
     */
    private List<String> imageUrls;


    private List<String> collectImageUrls() {
        List<String> urls = new ArrayList<String>();
        for (MeetingDetailImgeInfo info : images) {
            urls.add(UrlBuilder.getMirrorDownloadUrl(info.getUid()));
        }
        return urls;
    }

    public void setImages(List<MeetingDetailImgeInfo> images) {
        // After release the list is null, so later updates are dropped and imageUrls is not
        // rebuilt.
        if (this.images != null) {
            this.images.clear();
            this.images.addAll(images);
            notifyDataSetChanged();
            imageUrls = collectImageUrls();
        }
    }

    public void release() {
        if (images != null) {
            images.clear();
            images = null;
        }
        if (imageUrls != null) {
            imageUrls.clear();
            imageUrls = null;
        }
        mContext = null;
    }
}
