/*
 * Supplies ListView rows for a list of branch maps, each showing the "brhName" and "simIntroduce"
 * values next to a round avatar picked by row position. Rows are recycled: a new view is inflated,
 * and its ViewHolder stored as the tag, only when convertView is null.
 */
package com.neusoft.snap.pingan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalteto.cflac.R;
import com.neusoft.snap.views.CircleImageView;

import java.util.HashMap;
import java.util.List;

/**
 * 分支列表适配器
 */
public class BranchAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<HashMap<String, String>> data;
	/**
	 * Holds the holder of the row most recently bound by getView and is reassigned on every call.
	 */
	ViewHolder holder = null;
	private Context context;

	public BranchAdapter(Context context, List<HashMap<String, String>> data) {
		this.data = data;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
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
		// The row index doubles as the item id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled convertView already carries its ViewHolder in the tag, so the findViewById
		// lookups run once per inflated view.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.pingan_item_branch_list,
					null);
			holder.allLayout = (LinearLayout) convertView
					.findViewById(R.id.item_branch_list_all);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.item_branch_list_name);
			holder.introView = (TextView) convertView
					.findViewById(R.id.item_branch_list_introduce);
			holder.avatarView = (CircleImageView) convertView
					.findViewById(R.id.item_branch_list_img);
			holder.pointView = (ImageView) convertView
					.findViewById(R.id.item_branch_list_point);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		//显示数据
		holder.nameView.setText(data.get(position).get("brhName"));
		holder.introView.setText(data.get(position).get("simIntroduce"));
		// Avatars cycle through six drawables by position modulo 6: position 7 gives 1 and shows
		// branch2. Every bind sets the image here, so a recycled row never keeps the previous
		// row's avatar.
		int i = position % 6;
		switch (i) {
		case 0:
			holder.avatarView.setImageDrawable(context.getResources().getDrawable(R.drawable.branch1));
			break;
		
		case 1:
			holder.avatarView.setImageDrawable(context.getResources().getDrawable(R.drawable.branch2));
			break;
			
		case 2:
			holder.avatarView.setImageDrawable(context.getResources().getDrawable(R.drawable.branch3));
			break;
			
		case 3:
			holder.avatarView.setImageDrawable(context.getResources().getDrawable(R.drawable.branch4));
			break;
			
		case 4:
			holder.avatarView.setImageDrawable(context.getResources().getDrawable(R.drawable.branch5));
			break;
			
		case 5:
			holder.avatarView.setImageDrawable(context.getResources().getDrawable(R.drawable.branch6));
			break;

		default:
			break;
		}


		return convertView;
	}

	public class ViewHolder {
		public LinearLayout allLayout;
		public TextView nameView;
		public TextView introView;
		CircleImageView avatarView;
		public ImageView pointView;
	}
}
