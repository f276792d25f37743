/*
 * Lists a mail's attachments using two row layouts, chosen by each MailFileVo's type. Type 1 is a
 * file shown by its title, and type 2 is a photo loaded from a local path. getView builds or
 * reuses the holder for the row's layout and then binds the data. Delete buttons report the row
 * position to an OnFileDeleteListener, which the owner must set before any delete button can be
 * tapped.
 */
package com.neusoft.snap.pingan.mail.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalteto.cflac.R;
import com.neusoft.snap.pingan.mail.vo.MailFileVo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MailFileAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    /**
     * Only when this is 0 do file rows show and wire their delete button. Photo rows ignore it.
     */
    private int folderType = 1;
    List<MailFileVo> data;
    private FileHolder fileHolder = null;
    private PhotoHolder photoHolder = null;
    private OnFileDeleteListener listener;
    private ImageLoader imageLoader;

    public MailFileAdapter(Context context, ArrayList<MailFileVo> data, int folderType) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.data = data;
        this.folderType = folderType;
    }

    public void setOnFileDeleteListener(OnFileDeleteListener listener) {
        this.listener = listener;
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

    /**
     * ListView keeps a separate recycle pool for each view type, so a convertView passed in came
     * from a row of the same type. The types returned by getItemViewType must therefore lie
     * between 0 and 2.
     */
    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        return data.get(position).getType();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        if (convertView == null) {
            switch (type) {
                case 1:
                    convertView = inflater.inflate(R.layout.item_mail_file, null);
                    fileHolder = new FileHolder();
                    fileHolder.titleText = (TextView) convertView
                            .findViewById(R.id.item_mail_file_tittle);
                    fileHolder.deleteButton = (ImageView) convertView
                            .findViewById(R.id.item_mail_file_delete);
                    convertView.setTag(fileHolder);
                    break;
                case 2:
                    convertView = inflater.inflate(R.layout.item_mail_photo, null);
                    photoHolder = new PhotoHolder();
                    photoHolder.image = (ImageView) convertView
                            .findViewById(R.id.item_mail_photo_img);
                    photoHolder.deleteButton = (ImageView) convertView
                            .findViewById(R.id.item_mail_photo_delete);
                    convertView.setTag(photoHolder);
                    break;
            }
        } else {
            // A recycled view's tag already holds the matching holder type, because the pools are
            // kept per type.
            switch (type) {
                case 1:
                    fileHolder = (FileHolder) convertView.getTag();
                    break;
                case 2:
                    photoHolder = (PhotoHolder) convertView.getTag();
                    break;
            }
        }
        switch (type) {
            case 1:
                fileHolder.titleText.setText(data.get(position).getTitle());
                // Outside folder type 0, the button keeps the visibility set in the layout and
                // gets no click listener here.
                if (folderType == 0) {
                    fileHolder.deleteButton.setVisibility(View.VISIBLE);
                    fileHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A fresh listener is attached on every bind, so it reports the
                            // position this view currently shows.
                            listener.delete(position);
                        }
                    });
                }
                break;
            case 2:
                imageLoader = ImageLoader.getInstance();
                imageLoader.displayImage("file://" + data.get(position).getUrl(), photoHolder.image);
                // Photo rows always get a delete action, whatever the folder type.
                photoHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.delete(position);
                    }
                });
                break;
        }
        return convertView;
    }

    public class PhotoHolder {
        public ImageView image;
        public ImageView deleteButton;
    }

    public class FileHolder {
        public TextView titleText;
        public ImageView deleteButton;
    }

    /**
     * Receives the adapter position of a tapped delete button. The adapter neither removes the
     * item nor refreshes itself.
     */
    public interface OnFileDeleteListener {
        void delete(int position);
    }
}
