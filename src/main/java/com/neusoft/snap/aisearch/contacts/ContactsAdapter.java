/*
 * List adapter for the matched-contacts screen: each row shows a round avatar loaded from the
 * user's small mobile avatar URL, plus name, position and department. The adapter keeps its own
 * list; setContacts replaces its contents and refreshes the view, and ContactsPresenter reads the
 * same list back through getContacts to resolve clicked positions. clearData drops every reference
 * when the screen is torn down.
 */
package com.neusoft.snap.aisearch.contacts;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalteto.cflac.R;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.snap.adapters.ViewFinder;
import com.neusoft.snap.views.CircleImageView;
import com.neusoft.snap.vo.ContactsInfoVO;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Title:ContactsAdapter</p>
 */

public class ContactsAdapter extends BaseAdapter {
    private Context mContext;
    private List<ContactsInfoVO> contacts;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;

    public ContactsAdapter(Context mContext) {
        this.mContext = mContext;
        this.contacts = new ArrayList<>();
        imageLoader = ImageLoader.getInstance();
        // Empty URLs and failed loads fall back to the default person icon; images are cached in
        // memory and on disk, downsampled by powers of two, and decoded as RGB_565, which uses two
        // bytes per pixel instead of four.
        displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(0)
                .showImageForEmptyUri(R.drawable.icon_default_person_small)
                .showImageOnFail(R.drawable.icon_default_person_small)
                .cacheInMemory(true).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    /**
     * Copies the given entries into the adapter's own list, so later changes to the caller's list
     * do not show up here. After clearData the list is null and this call does nothing.
     */
    public void setContacts(List<ContactsInfoVO> contacts) {
        if (this.contacts != null) {
            this.contacts.clear();
            this.contacts.addAll(contacts);
            this.notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Object getItem(int i) {
        return contacts.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position serves as the id, so ids change whenever the list is replaced.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        // Rows are recycled: a null convertView is inflated once, otherwise the old row's views
        // are reused and overwritten.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.ai_multiple_contacts_item_layout, null);
        }
        ContactsInfoVO item = this.contacts.get(i);
        final CircleImageView icon = (CircleImageView) ViewFinder.findView(convertView, R.id.ai_contact_icon);
        String avatarUrl = UrlBuilder.getUserMobileSmallAvatarUrl(item.getUserId());
        // Tagging the icon with the URL it should now show lets the listener ignore a load that
        // finishes after the row was recycled, e.g. a slow load of user A's avatar arriving when
        // the row already shows user B.
        icon.setTag(avatarUrl);
        imageLoader.displayImage(avatarUrl,
                icon, displayOptions, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        if (imageUri.equals(icon.getTag())) {
                            icon.setImageResource(R.drawable.icon_default_person_small);
                        }
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        if (imageUri.equals(icon.getTag())) {
                            icon.setImageBitmap(loadedImage);
                        }
                    }
                });
        TextView tvName = (TextView) ViewFinder.findView(convertView, R.id.ai_contact_name);
        // Each text view is filled only if the row layout contains it.
        if (tvName != null)
            tvName.setText(item.getUserName());
        TextView tvPos = (TextView) ViewFinder.findView(convertView, R.id.ai_contact_pos);
        if (tvPos != null)
            tvPos.setText(item.getPos());
        TextView tvDept = (TextView) ViewFinder.findView(convertView, R.id.ai_contact_dept);
        if (tvDept != null)
            tvDept.setText(item.getDeptInfos());
        return convertView;
    }

    public List<ContactsInfoVO> getContacts() {
        return this.contacts;
    }

    /**
     * Releases the list, context, loader and options. ContactsPresenter.cancel calls this and then
     * drops the adapter; the null check turns a second call into a no-op.
     */
    public void clearData() {
        if (this.contacts != null) {
            this.contacts.clear();
            this.contacts = null;
            this.mContext = null;
            this.imageLoader = null;
            this.displayOptions = null;
        }
    }
}
