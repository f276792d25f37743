/*
 * Binds mails to swipeable rows showing the sender's avatar and name, a date, the subject, a
 * preview, star state, an unread dot and an attachment count. At most one row is tracked as swiped
 * open, through expandedPosition. ItemSwipeListener updates that field and closes other rows when
 * one opens. PositionSwipeListener reopens or closes a row on each layout, so a recycled view
 * shows the state of the position it now represents. Each row's two listeners and its position
 * travel in an ItemTag on its SwipeLayout, so getView can retarget them on reuse. Clicks, star
 * taps and deletes go out through OnMailActionListener, which must be set before rows are tapped.
 */
package com.neusoft.snap.pingan.mail.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalteto.cflac.R;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.snap.pingan.mail.vo.ReceListVo;
import com.neusoft.snap.views.CircleImageView;
import com.neusoft.snap.views.SimpleSwipeListener;
import com.neusoft.snap.views.SwipeLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MailListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    /**
     * Only folder type 1 shows the unread dot.
     */
    private int folderType;

    private int typeOne = 1;
    private int typeTwo = 2;
    private int typeThree = 3;
    private int typeFour = 4;
    /**
     * This field is shared across calls, and loadAvatar draws into whichever holder getView set
     * last.
     */
    private MailListHolder holder = null;
    /**
     * Sentinel meaning no row is open. It cannot match a real position because positions start at
     * 0.
     */
    public final int INVALID_POSITION = -1;
    private int expandedPosition = INVALID_POSITION;
    /**
     * Every SwipeLayout created here is added and none is removed, so closeOthers walks all
     * inflated rows, whether visible or recycled.
     */
    private Set<SwipeLayout> openSwipes = new HashSet<SwipeLayout>();
    private OnMailActionListener listener = null;
    private List<ReceListVo> mails;
    DisplayImageOptions displayOptions;
    ImageLoader imageLoader;

    public MailListAdapter(Context context, List<ReceListVo> mails,int folderType) {
        this.mails = mails;
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.folderType = folderType;
        // 头像显示选项
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(0)
                .showImageForEmptyUri(R.drawable.icon_default_person_small)
                .showImageOnFail(R.drawable.icon_default_person_small)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

    }

    public void setOnMailActionListener(OnMailActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return mails.size();
    }

    @Override
    public Object getItem(int position) {
        return mails.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            holder = new MailListHolder();
            convertView = inflater.inflate(R.layout.item_mail_list, null);

            holder.swipeLayout = (SwipeLayout) convertView.findViewById(R.id.item_mail_list_sl);
            holder.deleteButton = (TextView) convertView
                    .findViewById(R.id.item_mail_list_delete);
            holder.unreadDot = (ImageView) convertView
                    .findViewById(R.id.item_mail_list_point);
            holder.starLayout = (LinearLayout) convertView
                    .findViewById(R.id.item_mail_list_star_lin);
            holder.starImage = (ImageView) convertView
                    .findViewById(R.id.item_mail_list_star_img);
            holder.optionLayout = (LinearLayout) convertView
                    .findViewById(R.id.item_mail_list_option_lin);
            holder.optionNum = (TextView) convertView
                    .findViewById(R.id.item_mail_list_option_num);
            holder.starShow = (ImageView) convertView
                    .findViewById(R.id.item_mail_list_star_show);
            holder.avatar = (CircleImageView) convertView
                    .findViewById(R.id.item_mail_list_img);
            holder.nameText = (TextView) convertView
                    .findViewById(R.id.item_mail_list_name);
            holder.timeText = (TextView) convertView
                    .findViewById(R.id.item_mail_list_time);
            holder.titleText = (TextView) convertView
                    .findViewById(R.id.item_mail_list_tittle);
            holder.contentText = (TextView) convertView
                    .findViewById(R.id.item_mail_list_content);

            // If the layout has no swipe container, the row simply has no swipe state.
            if (holder.swipeLayout != null) {
                // Both listeners start with the position this view is first built for. On reuse
                // they are retargeted through the ItemTag.
                PositionSwipeListener positionSwipeListener = new PositionSwipeListener(position);
                ItemSwipeListener itemSwipeListener = new ItemSwipeListener(position);
                holder.swipeLayout.addSwipeListener(itemSwipeListener);
                holder.swipeLayout.addSwipeCallback(positionSwipeListener);
                // The tag is stored under its own key so it does not clash with the holder kept in
                // the view's plain tag.
                holder.swipeLayout.setTag(R.id.sl, new ItemTag(position, itemSwipeListener, positionSwipeListener));

                openSwipes.add(holder.swipeLayout);
            }
            convertView.setTag(holder);
        } else {
            holder = (MailListHolder) convertView.getTag();

            if (holder.swipeLayout != null) {
                ItemTag itemTag = (ItemTag) holder.swipeLayout.getTag(R.id.sl);
                // Points both listeners at the new position. Otherwise a swipe on this recycled
                // view would record or restore the row it showed before.
                itemTag.itemListener.setPosition(position);
                itemTag.positionListener.setPosition(position);
                itemTag.position = position;
            }
        }

        ReceListVo receList = mails.get(position);

        // The avatar URL is built from the sender's user id.
        loadAvatar(UrlBuilder.getUserMobileMiddleAvatarUrl(receList.getFromUserId()));
        holder.nameText.setText(receList.getFromName());
        // Keeps the characters at index 5 to 9; for a value laid out as yyyy-MM-dd this is the
        // MM-dd part. An empty time leaves whatever text the recycled row last showed.
        if(receList.getSendTime().length() > 0 ){
            holder.timeText.setText(receList.getSendTime().substring(5, 10));
        }
        // Starred rows show starShow and use the selected star icon. Unstarred rows hide starShow
        // but keep its space (INVISIBLE) and use the unselected icon.
        if (receList.getIsStar()) {
            holder.starShow.setVisibility(View.VISIBLE);
            holder.starImage.setImageDrawable(context.getResources().getDrawable(R.drawable.mail_star_selete));
        } else {
            holder.starShow.setVisibility(View.INVISIBLE);
            holder.starImage.setImageDrawable(context.getResources().getDrawable(R.drawable.mail_star_no_selete));
        }
        holder.titleText.setText(receList.getTitle());
        holder.contentText.setText(receList.getContent());
        // Outside folder type 1, even unread mails show no dot.
        if (folderType == 1 && !receList.getIsRead()) {
            holder.unreadDot.setVisibility(View.VISIBLE);
        } else {
            holder.unreadDot.setVisibility(View.GONE);
        }
        // INVISIBLE rather than GONE keeps the attachment area's space for rows without
        // attachments.
        if (receList.getHasAttachment()) {
            holder.optionLayout.setVisibility(View.VISIBLE);
            holder.optionNum.setText(String.valueOf(receList.getAttachmentNum()));
        } else {
            holder.optionLayout.setVisibility(View.INVISIBLE);
        }
        // The listener is told first; onItemDeleted then calls notifyDataSetChanged, which
        // rebuilds rows from mails. A removal the listener makes on that same list therefore shows
        // at once.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.delete(position);
                onItemDeleted(position);
            }
        });
        holder.starLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onStarClick(position);
            }
        });

        // While any row is swiped open, a tap on a row only clears expandedPosition and opens no
        // mail. The size check ignores taps whose bound position is past the end of the current
        // list.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (expandedPosition == INVALID_POSITION) {
                    if (mails.size() > position) {
                        listener.onItemClick(position);
                    }
                } else {
                    expandedPosition = INVALID_POSITION;
                }
            }
        });

        return convertView;
    }

    /**
     * Rebuilds the options on each call. While loading, and for an empty URL, the image is
     * transparent; only a failed load shows the default icon. The image is drawn into the avatar
     * of the holder set by the latest getView.
     */
    public void loadAvatar(String path) {
        imageLoader = ImageLoader.getInstance();
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.tranparent)
                .showImageForEmptyUri(R.drawable.tranparent)
                .showImageOnFail(R.drawable.icon_default_person_small)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        imageLoader.displayImage(path, holder.avatar,
                displayOptions, new SimpleImageLoadingListener() {
                });

    }

    /**
     * Clearing the marker when its own row is deleted stops the row that shifts into that position
     * from being reopened on layout.
     */
    public void onItemDeleted(int position) {
        if (expandedPosition == position) {
            expandedPosition = INVALID_POSITION;
        }
        this.notifyDataSetChanged();
    }

    /**
     * Closes every tracked row except the given one, which keeps at most one row open.
     */
    public void closeOthers(SwipeLayout except) {
        for (SwipeLayout s : openSwipes) {
            if (s != except) {
                s.close();
            }
        }
    }

    /**
     * Called when a SwipeLayout lays out. Because rows are recycled, it takes the open state from
     * expandedPosition, not from the view's previous state.
     */
    class PositionSwipeListener implements SwipeLayout.SwipeCallback {
        private int position;

        PositionSwipeListener(int position) {
            this.position = position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onLayout(SwipeLayout layout) {
            // 恢复当前展开项的状态，其余项收起
            if (expandedPosition == position) {
                layout.open(false, false);
            } else {
                layout.close(false, false);
            }
        }
    }

    /**
     * Keeps expandedPosition in step with the user's swipes. A close clears it, a starting open
     * closes the other rows, and a finished open records this row.
     */
    class ItemSwipeListener extends SimpleSwipeListener {
        private int position;

        ItemSwipeListener(int position) {
            this.position = position;
        }

        @Override
        public void onClose(SwipeLayout layout) {
            expandedPosition = INVALID_POSITION;
        }

        @Override
        public void onStartOpen(SwipeLayout layout) {
            closeOthers(layout);
        }

        @Override
        public void onOpen(SwipeLayout layout) {
            // For example, if row 2 is open and row 5 finishes opening, row 2 is closed and
            // expandedPosition becomes 5.
            closeOthers(layout);
            expandedPosition = position;
        }

        public void setPosition(int position) {
            this.position = position;
        }
    }

    /**
     * Kept on the SwipeLayout so a recycled row can find and retarget its listeners. Its position
     * mirrors theirs.
     */
    class ItemTag {
        ItemSwipeListener itemListener;
        PositionSwipeListener positionListener;
        int position;

        ItemTag(int position, ItemSwipeListener itemSwipeListener, PositionSwipeListener positionSwipeListener) {
            this.itemListener = itemSwipeListener;
            this.positionListener = positionSwipeListener;
            this.position = position;
        }
    }

    public class MailListHolder {
        public SwipeLayout swipeLayout;
        public TextView deleteButton;
        public ImageView unreadDot;
        public LinearLayout starLayout;
        public ImageView starImage;
        public LinearLayout optionLayout;
        public TextView optionNum;
        public ImageView starShow;
        public CircleImageView avatar;
        public TextView nameText;
        public TextView timeText;
        public TextView titleText;
        public TextView contentText;
    }

    /**
     * Every action is reported by adapter position. Only delete is followed by an adapter refresh,
     * through onItemDeleted.
     */
    public interface OnMailActionListener {
        void onItemClick(int position);

        void onStarClick(int position);

        void delete(int position);
    }
}
