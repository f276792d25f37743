/*
 * Shows chat-search results as list rows, each with the peer's name and avatar. A row shows either
 * a count of matching messages or the single message text, with the first case-insensitive keyword
 * match coloured green. Tapping a row reads its record back from the view tag. A record that
 * groups several matches opens a search-result screen for that peer; a single match opens the chat
 * for its type, positioned at the message time. updateRecords swaps the list and the keyword
 * together before refreshing, so rebound rows highlight with the keyword that produced them.
 */
package com.neusoft.snap.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalteto.cflac.R;
import com.neusoft.nmaf.contact.ContactUtils;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.snap.search.SearchChatRecordShowActivity;
import com.neusoft.snap.utils.MessageUtils;
import com.neusoft.snap.views.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belrorix.emoji.EmojiconTextView;

import java.util.List;

public class ChatRecordAdapter extends BaseAdapter {

    private Context mContext;

    private List<ReceivedMessageBodyBean> records;
    
    private String searchKeyword;
    
    private String searchType = "normal_msg";
    
    public ChatRecordAdapter(Context context,List<ReceivedMessageBodyBean> records,String searchKeyword){
        this.mContext = context;
        this.records = records;
        this.searchKeyword = searchKeyword;
    }

    /**
     * Both fields are replaced before notifyDataSetChanged so the rebind that follows highlights
     * the new records with the new keyword, not the old one.
     */
    public void updateRecords(List<ReceivedMessageBodyBean> records,String searchKeyword){
        this.searchKeyword = searchKeyword;
        this.records = records;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ReceivedMessageBodyBean record = records.get(position);
        ChatRecordViewHolder holder ;
        if(convertView == null){
            holder = new ChatRecordViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_chat_record,null);
            holder.contentView =(EmojiconTextView) convertView.findViewById(R.id.talk_content);
            holder.nameView = (TextView) convertView.findViewById(R.id.talk_name);
            holder.avatarView = (CircleImageView) convertView.findViewById(R.id.talk_img);
            convertView.setTag(holder);
        }else{
            holder = (ChatRecordViewHolder) convertView.getTag();
        }

        String displayName = MessageUtils.getPeerName(record);
        
        holder.nameView.setText(displayName);

        // A record bundling more than one match has no single text to highlight, so only the count
        // is shown, e.g. msgCount 3 gives "3条相关的聊天记录".
        if(record.getMsgCount() > 1){
            holder.contentView.setText(record.getMsgCount() + "条相关的聊天记录");
        }else{
        	String content = record.getMessage().getMsg();
        	// Both sides are lowercased, so content "Say Hello" and keyword "hello" match at index
        	// 4 and the green span covers 4 to 9; only the first occurrence is coloured. Content
        	// and keyword must be non-null here.
        	int startMatchedIndex = content.toLowerCase().indexOf(searchKeyword.toLowerCase());
        	if(startMatchedIndex > -1) {
        		// 设置关键字高亮显示
                SpannableStringBuilder style = new SpannableStringBuilder(content);
                style.setSpan(new ForegroundColorSpan(Color.GREEN), startMatchedIndex, startMatchedIndex + searchKeyword.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.contentView.setText(style);
        	}else{
        		holder.contentView.setText(content);
        	}
        }

        String avatarUrl = MessageUtils.getAvatarUrl(record);
        ImageLoader.getInstance().displayImage(avatarUrl,holder.avatarView);
        // The record goes under its own tag key so it does not overwrite the view holder stored
        // with setTag(holder); the shared click listener reads it back from this key.
        convertView.setTag(R.id.tag_msg,record);
        convertView.setOnClickListener(itemClickListener);//跳转到聊天记录
        return convertView;
    }

    /**
     * A single listener instance serves every row; it knows which record was tapped only through
     * the tag set in getView, and returns early if a view has none.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ReceivedMessageBodyBean record = (ReceivedMessageBodyBean)v.getTag(R.id.tag_msg);
            if(record == null){
                return;
            }

            final String peerId = MessageUtils.getPeerId(record);
            final String peerName = MessageUtils.getPeerName(record);
            final String chatType = record.getType();
            final String avatar = record.getAvatar();
            final String creatorId = record.getCreatorId();
            final long timeToLocate = record.getTime();
            
            
            // Grouped records hand the peer, chat type and keyword to the search-result screen so
            // it can list all matches; single records skip that screen and jump straight into the
            // chat at timeToLocate.
            if(record.getMsgCount()>1){
            	Intent intent = new Intent();
    			intent.setClass(mContext, SearchChatRecordShowActivity.class);
    			intent.putExtra("targetUserId", peerId);
    			intent.putExtra("targetUserName", peerName);
    			intent.putExtra("message_type", chatType);
    			
    			intent.putExtra("searchStr", searchKeyword);
    			intent.putExtra("search_type", "normal_msg");
    			mContext.startActivity(intent);
            }else{
            	// Dispatch on chat type: "group" and "teamGroup" share the team-group opener,
            	// "groupMeeting" and "groupTraining" share the meeting opener, and any other type
            	// does nothing on tap.
            	if (TextUtils.equals("user", chatType)) {
                    ContactUtils.ChatTarget chatTarget = new ContactUtils.ChatTarget();
                    // For one-to-one chats the avatar URL is built from the peer id rather than
                    // taken from the record's avatar field.
                    chatTarget.setAvatarUrl(UrlBuilder.getUserMobileSmallAvatarUrl(peerId));
                    chatTarget.setUserId(peerId);
                    chatTarget.setName(peerName);

                    ContactUtils.openUserChat(mContext, chatTarget,timeToLocate);
                } else if (TextUtils.equals("group", chatType)||TextUtils.equals("teamGroup", chatType)) {
                    ContactUtils.openTeamGroupChat(mContext,peerId,peerName,chatType,avatar,creatorId,timeToLocate);
                } else if (TextUtils.equals("groupMeeting", chatType)) {
                    ContactUtils.openMeetingGroupChat(mContext,peerId,peerName,chatType,avatar,creatorId,timeToLocate);
                } else if (TextUtils.equals("groupTraining", chatType)){
                    ContactUtils.openMeetingGroupChat(mContext,peerId,peerName,chatType,avatar,creatorId,timeToLocate);
                }
            }  
        }
    };

    public void setSearchType(String searchType) {
    	this.searchType = searchType;
    }

    /**
     * Caches the three looked-up child views so recycled rows skip findViewById.
     */
    class ChatRecordViewHolder{
        EmojiconTextView contentView;
        TextView nameView;
        CircleImageView avatarView;
    }
}
