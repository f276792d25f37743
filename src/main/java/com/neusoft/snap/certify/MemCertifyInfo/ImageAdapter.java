/*
 * Shows local image files as thumbnails, each with a delete button, in a RecyclerView. Binding
 * stores the item position in the tag of both views, and the one shared onClick reads it back. The
 * delete button passes that position to the ImageActionListener, while a thumbnail opens
 * ImagePagerActivity on that single file. setImages keeps the caller's list and redraws every row.
 */
package com.neusoft.snap.certify.MemCertifyInfo;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalteto.cflac.R;
import com.neusoft.snap.activities.ImagePagerActivity;
import com.neusoft.snap.vo.ImageVO;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageViewHolder>
		implements View.OnClickListener {
	
	private ImageLoader imageLoader = ImageLoader.getInstance();
	
	private Context context;
	
	private List<ImageVO> images;

	// 删除按钮事件监听器
	interface ImageActionListener {
		/**
		 * Receives the position read from the delete button's tag; the adapter itself does not
		 * change its list.
		 */
		void onDeleteClicked(int position);
	}
	
	private ImageActionListener listener;
	
	public ImageAdapter(Context context) {
		this.context = context;
	}
	
	@Override
	public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		
		ImageViewHolder holder = new ImageViewHolder(
				LayoutInflater.from(context).inflate(R.layout.add_photo_img_layout, parent, false));

		// Both click listeners are attached once per holder; the position comes from the tags that
		// onBindViewHolder refreshes.
		holder.thumbnail.setOnClickListener(this);
		holder.deleteButton.setOnClickListener(this);
		return holder;
	}
	
	public void setListener(ImageActionListener listener) {
		this.listener = listener;
	}
	
	public void setImages(List<ImageVO> images) {
		this.images = images;
		notifyDataSetChanged();
	}
	
	@Override
	public void onBindViewHolder(ImageViewHolder holder, int position) {
		imageLoader.displayImage("file://" + images.get(position).getUrl(), holder.thumbnail);
		// Tags are rewritten on every bind because a recycled holder may now show another
		// position.
		holder.thumbnail.setTag(position);
		holder.deleteButton.setTag(position);
	}
	
	@Override
	public int getItemCount() {
		// A null list counts as zero items, so the adapter can be attached before setImages is
		// called.
		return images == null ? 0 : images.size();
	}
	
	class ImageViewHolder extends RecyclerView.ViewHolder {

		private ImageView thumbnail;

		private ImageView deleteButton;
		
		public ImageViewHolder(View itemView) {
			super(itemView);
			thumbnail = (ImageView) itemView.findViewById(R.id.team_send_img);
			deleteButton = (ImageView) itemView.findViewById(R.id.team_send_dele);
		}
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
			case R.id.team_send_dele:
				if (listener != null) {
					listener.onDeleteClicked(((int)v.getTag()));
				}
				break;
			case R.id.team_send_img:
				Intent intent = new Intent(context, ImagePagerActivity.class);
				String url = ((ImageVO) images.get(((int)v.getTag()))).getUrl();
				// The pager gets a one-element array, so position 0 is that image.
				intent.putExtra("image_urls", new String[]{"file://" + url});
				intent.putExtra("position", 0);
				context.startActivity(intent);
				break;
		}
	}
}
