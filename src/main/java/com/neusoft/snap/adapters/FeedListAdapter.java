/*
 * Binds a list of feed posts to rows that show the author's avatar and name, the post text with
 * clickable links, an optional thumbnail, badges, time, scope, location and attachment, plus like,
 * favourite and comment controls. getView fills each row through a cached holder and attaches
 * listeners that capture the row's position. Like and favourite clicks send a request through
 * FeedRequestHelper and, on success, update the post object in the list. They then mark the row
 * for a one-shot animation and call notifyDataSetChanged, so the next getView redraws icons and
 * counts from the updated model. Row, link, avatar, name and location clicks open other screens,
 * passing the post's data as intent extras.
 */
package com.neusoft.snap.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalteto.cflac.R;
import com.neusoft.nmaf.contact.StringUtils2;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.snap.activities.ImagePagerActivity;
import com.neusoft.snap.activities.LocationMapActivity;
import com.neusoft.snap.activities.account.ContactDetailInfoActivity;
import com.neusoft.snap.activities.feed.FeedDetailActivity;
import com.neusoft.snap.activities.feed.PersonalNewHomePageActivity;
import com.neusoft.snap.activities.feed.TopicActivity;
import com.neusoft.snap.utils.FeedRequestHelper;
import com.neusoft.snap.utils.TimestampFormatUtils;
import com.neusoft.snap.utils.richtext.LinkClickListener;
import com.neusoft.snap.utils.richtext.LinkTarget;
import com.neusoft.snap.utils.richtext.TextLinkifier;
import com.neusoft.snap.views.CircleImageView;
import com.neusoft.snap.vo.FeedListVO;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class FeedListAdapter extends BaseAdapter { 
	/**
	 * Reused by the topic, user and profile click handlers, each of which replaces it with a fresh
	 * Intent before use.
	 */
	Intent intent;
	ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Holds the holder of the row bound most recently; getView reassigns it on every call before
	 * touching any view, so it carries no state from one row to the next.
	 */
	ViewHolder viewHolder = null;
	
	/**
	 * The constructor keeps this reference rather than a copy, so like and favourite clicks write
	 * their new flags and counts straight into these objects.
	 */
	private ArrayList<FeedListVO> list;//数据源
	private LayoutInflater mInflater;
	private Context context;
	/**
	 * Relative endpoint paths passed to FeedRequestHelper.sendFeedRequest together with the feed
	 * id.
	 */
	private String supportUrl = "feed/support";
	private String unsupportUrl = "feed/unsupport";
	private String favoriteUrl = "feed/favorite/declare";
	private String cancelFavoriteUrl = "feed/favorite/cancel";
	/**
	 * A value of 1 makes row and link clicks start the detail screen through an Activity, and 0
	 * through a FragmentActivity; any other value leaves those clicks without an action.
	 */
	private int viewType;
	private boolean isPersonal = false;
	//是否是从通讯录中信息页面返回
	private boolean isFromContact = false;
	/**
	 * Indexed by list position; getView resets each entry from the post's flag string whenever the
	 * row is bound, and the click listeners toggle it before sending a request.
	 */
	private boolean[] supportStates;//支持列表状态
	private boolean[] favoriteStates;//收藏列表状态
	/**
	 * One-shot animation marks: a click clears every entry and sets only its own row, and the next
	 * getView of that row plays favorAnimation and clears the mark again.
	 */
	private boolean[] supportAnimating;
	private boolean[] favoriteAnimating;
	/**
	 * Scratch values for the row being bound, overwritten on every getView call.
	 */
	private String supportAmount;
	private String createTime;
	private Animation favorAnimation;
	private DisplayImageOptions displayOptions;
	
	private  class ViewHolder{
		CircleImageView portrait;//头像
		TextView itemName;//名称
		RelativeLayout favorLayout;
		ImageView favorImage;
		TextView favorText;//赞的个数
		TextView feedText;//微博
		ImageView feedImage;//微博图片
		ImageView feedFlag;//图片上角的标签
		RelativeLayout commentLayout;//评论布局
		TextView commentText;
		ImageView commentImage;//评论数量大于0时显示的评论图标
		ImageView commentImageNot;//评论图标为灰色
		Button favoriteButton;//收藏按钮
		TextView itemFromText;//微博来自文字
		TextView itemTimeText;//时间
		LinearLayout locationLayout;//位置布局
		RelativeLayout userLayout;//用户布局
		TextView locationText;//位置文字
		RelativeLayout attachmentLayout;//附件布局
		RelativeLayout favorLayout2;//赞布局
		RelativeLayout commentLayout2;//评论布局
		RelativeLayout favoriteLayout;//收藏布局
		TextView attachmentText;//附件文字
	}
	
	public FeedListAdapter(Context context,ArrayList<FeedListVO> list,int viewType){
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.list = list;
		// Fixed-size per-position arrays, so list positions index them from 0 to 4999.
		supportStates = new boolean[5000];
		favoriteStates = new boolean[5000];
		supportAnimating = new boolean[5000];
		favoriteAnimating = new boolean[5000];
		// 图片加载配置
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.tranparent)
				.showImageForEmptyUri(R.drawable.tranparent)
				.showImageOnFail(R.drawable.tranparent)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		// A single Animation instance shared by the like icon and the favourite button of
		// whichever row is marked.
		favorAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_favor);
		this.viewType = viewType;
	}
	/**
	 * Same setup as the three-argument constructor, plus two flags. isPersonal is forwarded as
	 * isPersonalStr to the detail screen and sends avatar and name clicks to the contact detail
	 * screen; isFromContact is forwarded under its own name.
	 */
	public FeedListAdapter(Context context,ArrayList<FeedListVO> list,int viewType,boolean isPersonal,boolean isFromContact){
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.list = list;
		supportStates = new boolean[5000];
		favoriteStates = new boolean[5000];
		supportAnimating = new boolean[5000];
		favoriteAnimating = new boolean[5000];
		// 图片加载配置
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.tranparent)
				.showImageForEmptyUri(R.drawable.tranparent)
				.showImageOnFail(R.drawable.tranparent)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		favorAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_favor);
		this.viewType = viewType;
		this.isPersonal = isPersonal;
		this.isFromContact = isFromContact;
	}

	@Override
	public int getCount() {
		// A null list reads as empty; the other methods index the list directly.
		return (list==null)?0:list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, not feed ids, so they shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
			// The first use of a row view inflates the layout and caches its child views in a
			// holder stored as the view's tag; a recycled view just gets its holder back.
			if(view==null){
				view = mInflater.inflate(R.layout.item_feed_list, parent,false);
				viewHolder = new ViewHolder();
				viewHolder.portrait = (CircleImageView) view.findViewById(R.id.portraitFeed);
				viewHolder.itemName = (TextView) view.findViewById(R.id.itemNameFeed);
				viewHolder.favorLayout = (RelativeLayout) view.findViewById(R.id.favorLout);
				viewHolder.favorImage = (ImageView) view.findViewById(R.id.favorImg);
				viewHolder.favorText = (TextView) view.findViewById(R.id.favorTxt);
				viewHolder.feedText = (TextView) view.findViewById(R.id.feedTxt);
				viewHolder.feedImage = (ImageView) view.findViewById(R.id.feedImg);
				viewHolder.feedFlag = (ImageView) view.findViewById(R.id.feedFlag);
				viewHolder.commentLayout = (RelativeLayout) view.findViewById(R.id.commentLout);
				viewHolder.commentText = (TextView) view.findViewById(R.id.commentTxt);
				viewHolder.commentImage = (ImageView) view.findViewById(R.id.commentImg);
				viewHolder.commentImageNot = (ImageView) view.findViewById(R.id.commentImgNot);
				viewHolder.favoriteButton = (Button) view.findViewById(R.id.favoriteImg);
				viewHolder.itemFromText = (TextView) view.findViewById(R.id.itemFromTxt);
				viewHolder.locationLayout = (LinearLayout) view.findViewById(R.id.locationLout);
				viewHolder.locationText = (TextView) view.findViewById(R.id.locTxt);
				//附件
				viewHolder.attachmentLayout = (RelativeLayout) view.findViewById(R.id.attchmentLout);
				viewHolder.attachmentText = (TextView) view.findViewById(R.id.attachmentTxt);

				// These look up the same ids as commentLayout and favorLayout, so each pair points
				// at the same view; the like listener is attached through favorLayout2.
				viewHolder.commentLayout2 = (RelativeLayout) view.findViewById(R.id.commentLout);
				viewHolder.favoriteLayout = (RelativeLayout) view.findViewById(R.id.favoriteLout);
				viewHolder.favorLayout2 = (RelativeLayout) view.findViewById(R.id.favorLout);

				viewHolder.itemTimeText = (TextView) view.findViewById(R.id.itemTimeTxt);
				viewHolder.userLayout = (RelativeLayout) view.findViewById(R.id.userLout);
				view.setTag(viewHolder);
				
			}else {// 取出holder
				viewHolder = (ViewHolder) view.getTag();
			}
			
			// A support amount of "0" shows the label 赞 instead of a number; for example "0" shows
			// 赞 and "12" shows 12.
			supportAmount = list.get(position).getSupportAmount().equals("0")? "赞" : list.get(position).getSupportAmount();
			final String feedId = list.get(position).getFeedId();
			//画头像
			String url = UrlBuilder.getUserMobileMiddleAvatarUrl(list.get(position).getUserId());
			// The avatar URL is loaded only when it is non-empty and not the literal text "null";
			// otherwise the default person icon is set as the background.
			if(! "null".equals(url) && !TextUtils.isEmpty(url)){			
				imageLoader.displayImage(url, viewHolder.portrait,displayOptions);
			}else{
				viewHolder.portrait.setBackgroundResource(R.drawable.icon_default_person_small);
			}
			//标签显示
			if("Microblog_Published_Question".equals(list.get(position).getFeedType())){
				viewHolder.feedFlag.setBackgroundResource(R.drawable.ask);
				if(!  "null".equals(list.get(position).getBestAnswer()) && !TextUtils.isEmpty(list.get(position).getBestAnswer())){
					viewHolder.feedFlag.setBackgroundResource(R.drawable.ask_anwsered);
				}else {
					viewHolder.feedFlag.setBackgroundResource(R.drawable.ask);
				}
				viewHolder.feedFlag.setVisibility(View.VISIBLE);
			}else {//其他类型按推荐类型显示标签

				// Hidden first so that a recycled row never keeps an earlier badge; only commend
				// types p1 to p5 make it visible again, each with its own icon.
				viewHolder.feedFlag.setVisibility(View.GONE);

				if(! "null".equals(list.get(position).getCommendType()) && TextUtils.isEmpty(list.get(position).getCommendType())){
					viewHolder.feedFlag.setVisibility(View.GONE);
				}else if("p1".equals(list.get(position).getCommendType())){
					viewHolder.feedFlag.setBackgroundResource(R.drawable.popgood);
					viewHolder.feedFlag.setVisibility(View.VISIBLE);
				}else if("p2".equals(list.get(position).getCommendType())){
					viewHolder.feedFlag.setBackgroundResource(R.drawable.popcup);
					viewHolder.feedFlag.setVisibility(View.VISIBLE);
				}else if("p3".equals(list.get(position).getCommendType())){
					viewHolder.feedFlag.setBackgroundResource(R.drawable.popstar);
					viewHolder.feedFlag.setVisibility(View.VISIBLE);
				}else if("p4".equals(list.get(position).getCommendType())){
					viewHolder.feedFlag.setBackgroundResource(R.drawable.popsound);
					viewHolder.feedFlag.setVisibility(View.VISIBLE);
				}else if("p5".equals(list.get(position).getCommendType())){
					viewHolder.feedFlag.setBackgroundResource(R.drawable.popmoney);
					viewHolder.feedFlag.setVisibility(View.VISIBLE);
				}
			}	
			
			//如果有微博图片需要展示
			if(!TextUtils.isEmpty(list.get(position).getMthumbnailUrl())){
				viewHolder.feedImage.setVisibility(View.VISIBLE);
				imageLoader.displayImage(list.get(position).getMthumbnailUrl(),viewHolder.feedImage,displayOptions);
				
				viewHolder.feedImage.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						List<String> list2 = new ArrayList<String>();
						list2.add(list.get(position).getImageUrl().toString());
						String[] urls = list2.toArray(new String[list2.size()]);
						Intent intent = new Intent(context, ImagePagerActivity.class);
						intent.putExtra("image_urls", urls);
						intent.putExtra("position", 0);
						context.startActivity(intent);
					}
				});
			}else {//如果没有微博图片默认不显示
				viewHolder.feedImage.setVisibility(View.GONE);
			}
			// The comment count follows the same rule as likes: "0" shows the label 评论.
			viewHolder.commentText.setText(list.get(position).getCommentAmount().equals("0")? "评论" : list.get(position).getCommentAmount());
			viewHolder.favorText.setText(supportAmount);

			viewHolder.itemName.setText(list.get(position).getUserName());
			viewHolder.feedText.setText(list.get(position).getContent());

			//为feedText里填充自定义文本链接点击事件
			CharSequence text = viewHolder.feedText.getText();
			// FeedLinkSpan.onClick reads this tag back from the widget to learn which row was
			// tapped.
			viewHolder.feedText.setTag(position);//这样在span中可以拿到position值
			if(text instanceof Spannable){
				int end = text.length();
				Spannable spannable = (Spannable)text;
				URLSpan[] urlSpans = spannable.getSpans(0,end,URLSpan.class);

				SpannableStringBuilder  style =new SpannableStringBuilder(text);

				// The builder copies the old spans along with the text, so they are cleared before
				// the FeedLinkSpans are added and only those remain.
				style.clearSpans();//should clear old spans
				for(URLSpan urlSpan : urlSpans){
					FeedLinkSpan myURLSpan = new FeedLinkSpan(urlSpan.getURL());
					style.setSpan(myURLSpan,spannable.getSpanStart(urlSpan),spannable.getSpanEnd(urlSpan), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				}
				viewHolder.feedText.setText(style);
			}

			//richText添加。
			TextLinkifier.linkify(viewHolder.feedText, list.get(position).getContent(), new LinkClickListener() {
				@Override
				public void onTopicClick(LinkTarget linkTarget) {
					intent = new Intent();
					intent.putExtra("topic", linkTarget.getTopic());
					intent.setClass(context, TopicActivity.class);
					context.startActivity(intent);

				}

				@Override
				public void onUserClick(LinkTarget linkTarget) {
					intent = new Intent();
					intent.putExtra("userId", linkTarget.getUserId());
					intent.setClass(context, PersonalNewHomePageActivity.class);
					context.startActivity(intent);
				}
			});

			// 设置时间显示格式
			if(!"刚刚".equals(list.get(position).getCreateTime())){
				createTime = TimestampFormatUtils.formatDefault(Long.valueOf(list.get(position).getCreateTime()));
				viewHolder.itemTimeText.setText(StringUtils2.formatRelativeTime(createTime));
			}else{
				createTime = "刚刚";
				viewHolder.itemTimeText.setText(createTime);
			}
			// Tapping the row opens FeedDetailActivity for a result with request code 0, passing
			// the resource id and the position, plus the isPersonalStr and isFromContact flags
			// when they are set.
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (viewType == 1 ) {
						Intent intent = new Intent();
						intent.putExtra("id", list.get(position).getResourceId());
						intent.putExtra("pos", position);
						if (isPersonal) {
							intent.putExtra("isPersonalStr", true);
						}
						if (isFromContact) {
							intent.putExtra("isFromContact", true);
						}
						intent.setClass(context, FeedDetailActivity.class);
						((Activity)context).startActivityForResult(intent, 0);
					}else if(viewType == 0){					
						//点击整行跳转到动态详情
						Log.e("点击跳转到动态详情","回调出去"+position);
						Intent intent = new Intent();
						intent.putExtra("id", list.get(position).getResourceId());
						intent.putExtra("pos", position);
						if (isPersonal) {
							intent.putExtra("isPersonalStr", true);
						}
						if (isFromContact) {
							intent.putExtra("isFromContact", true);
						}
						Log.e("点赞和收藏数据",list.get(position).getFavoriteFlag()+" "+list.get(position).getSupportFlag()+" "+list.get(position).getSupportAmount()+" 评论数量: "+list.get(position).getCommentAmount());
						intent.setClass(context, FeedDetailActivity.class);
						((FragmentActivity)context).startActivityForResult(intent, 0);
					}
				}
			});
			//根据评论数量切换评论图标
			if(Integer.valueOf(list.get(position).getCommentAmount()) > 0){
				viewHolder.commentImage.setVisibility(View.VISIBLE);
				viewHolder.commentImageNot.setVisibility(View.GONE);
			}else {
				viewHolder.commentImage.setVisibility(View.GONE);
				viewHolder.commentImageNot.setVisibility(View.VISIBLE);
			}
	
			// The flag counts as liked only for the string "true"; the state array is re-synced
			// from it on each bind, so a click toggles from the model's last known value.
			if("true".equals(list.get(position).getSupportFlag())){
				supportStates[position] = true;
				viewHolder.favorImage.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.favor_gray));
			}else{//false
				supportStates[position] = false;
				viewHolder.favorImage.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.favor_blue));
			}
			// Plays the like animation once for the row marked by SupportClickListener, then
			// clears the mark so that later rebinds of the row do not replay it.
			if(supportAnimating[position]){
				viewHolder.favorImage.startAnimation(favorAnimation);
				supportAnimating[position] = false;
			}
			if(favoriteAnimating[position]){
				viewHolder.favoriteButton.startAnimation(favorAnimation);
				favoriteAnimating[position] = false;
			}
			//点赞监听
			viewHolder.favorLayout2.setOnClickListener(new SupportClickListener(position,feedId));
			
			// Only the string "true" marks the post as a favourite and shows the yellow button;
			// any other value shows the grey one.
			if("true".equals(list.get(position).getFavoriteFlag())){
				favoriteStates[position] = true;
				viewHolder.favoriteButton.setBackgroundResource(R.drawable.favorite_yellow);
			}else{//false
				favoriteStates[position] = false;
				viewHolder.favoriteButton.setBackgroundResource(R.drawable.favorite_gray);
			}
			
			// Both the button and its surrounding layout toggle the favourite of the same row.
			viewHolder.favoriteButton.setOnClickListener(new FavoriteClickListener(position,feedId));
			//收藏布局监听
			viewHolder.favoriteLayout.setOnClickListener(new FavoriteClickListener(position,feedId));
			
			// A scope name of "null" hides the source line; scope type 02 prefixes the group label
			// 来自群组, 03 prefixes the department label 来自部门, and any other type shows the name
			// alone.
			if("null".equals(list.get(position).getScopeName())){
				viewHolder.itemFromText.setVisibility(View.GONE);
			}else {
				viewHolder.itemFromText.setVisibility(View.VISIBLE);
				if ("02".equals(list.get(position).getScopeType())) {

					viewHolder.itemFromText.setText("来自群组  "+list.get(position).getScopeName());
				} else if ("03".equals(list.get(position).getScopeType())) {
					viewHolder.itemFromText.setText("来自部门  "+list.get(position).getScopeName());
				} else {
					viewHolder.itemFromText.setText(list.get(position).getScopeName());
				}
			}

			// The location is shown for any description that is non-null and not the literal
			// "null", so an empty string still shows the layout.
			if(! "null".equals(list.get(position).getPositionDes()) && list.get(position).getPositionDes() != null){
				viewHolder.locationLayout.setVisibility(View.VISIBLE);
				viewHolder.locationText.setText(list.get(position).getPositionDes());
			}else{
				viewHolder.locationLayout.setVisibility(View.GONE);
			}

			// Unlike the location check, the attachment check also hides the layout for empty
			// text.
			if(! "null".equals(list.get(position).getAttachment()) && list.get(position).getAttachment() != null && !TextUtils.isEmpty(list.get(position).getAttachment())){
				viewHolder.attachmentLayout.setVisibility(View.VISIBLE);
				viewHolder.attachmentText.setText(list.get(position).getAttachment());
			}else{
				viewHolder.attachmentLayout.setVisibility(View.GONE);
			}
			//个人信息监听
			viewHolder.portrait.setOnClickListener(new ProfileClickListener(position));
			viewHolder.itemName.setOnClickListener(new ProfileClickListener(position));
			//位置监听
			viewHolder.locationLayout.setOnClickListener(new LocationClickListener(position));
			viewHolder.locationText.setOnClickListener(new LocationClickListener(position));
		return view;
	}
	
	/**
	 * Toggles the favourite of one row: it flips the local state, sends the declare or cancel
	 * request, and on success writes the new flag into the post.
	 */
	private class FavoriteClickListener implements OnClickListener{
		
		private int position;
		private String feedId;
		
		public FavoriteClickListener(int position,String feedId){
			this.position = position;
			this.feedId = feedId;
		}
		@Override
		public void onClick(View v) {
			//初始化其他动画
			for (int i = 0; i < supportAnimating.length; i++) {
				supportAnimating[i] = false;
				favoriteAnimating[i] = false;
			}
			favoriteAnimating[position] = true;
			//重新给该状态赋值
			favoriteStates[position] = !favoriteStates[position];
			if (favoriteStates[position]) {								// 点亮
				String responseString = FeedRequestHelper.sendFeedRequest(context, favoriteUrl, feedId);
				// A response of "-1" counts as failure: the state is flipped back, a toast is
				// shown and the post's flag stays unchanged. Any other response counts as success.
				if("-1".equals(responseString)){
					Toast.makeText(context, "收藏失败", Toast.LENGTH_SHORT).show();
					favoriteStates[position] = !favoriteStates[position];
				} else {
					list.get(position).setFavoriteFlag("true");
				}
			} else {																	// 熄灭
				String responseString = FeedRequestHelper.sendFeedRequest(
						context, cancelFavoriteUrl, feedId);
				if ("-1".equals(responseString)) {
					favoriteStates[position] = !favoriteStates[position];
					Toast.makeText(context, "取消收藏失败", Toast.LENGTH_SHORT).show();
				} else {
					list.get(position).setFavoriteFlag("false");
				}
			}
			//刷新列表
			notifyDataSetChanged();
		}
		
	}//end class
	
	/**
	 * Toggles the like of one row and changes the stored count by one on success.
	 */
	private class SupportClickListener implements OnClickListener{
		
		private int position;
		private String feedId;
		private String prevSupportAmount;
		
		public SupportClickListener(int position,String feedId){
			this.position = position;
			this.feedId = feedId;
			// Snapshot taken when getView binds the row; since every click ends in
			// notifyDataSetChanged, the next click uses a listener built from the updated count.
			this.prevSupportAmount = list.get(position).getSupportAmount();
		}
		@Override
		public void onClick(View v) {
			//切换点赞状态
			supportStates[position] = !supportStates[position];
			//初始化其他动画
			for (int i = 0; i < supportAnimating.length; i++) {
				supportAnimating[i] = false;
				favoriteAnimating[i] = false;
			}
			supportAnimating[position] = true;
			if (supportStates[position]) {												// 点亮
				String responseString = FeedRequestHelper.sendFeedRequest(context, supportUrl, feedId);			
				if("-1".equals(responseString)){
					Toast.makeText(context, "点赞失败", Toast.LENGTH_SHORT).show();
				}else {					
					list.get(position).setSupportFlag("true");
					// A stored amount reading 赞 counts as zero; for example "4" becomes "5" after
					// a successful like.
					int nowSupportAmount = prevSupportAmount.equals("赞")?0:Integer.valueOf(prevSupportAmount);
					list.get(position).setSupportAmount(String.valueOf(nowSupportAmount + 1));
					Log.e("adapter点击点赞","点赞成功 "+list.get(position).getSupportAmount());
				}
			} else {																	// 熄灭
				String responseString = FeedRequestHelper.sendFeedRequest(context, unsupportUrl, feedId);
				// A "-1" response flips the state back and shows a toast. On success the flag
				// becomes "false" and the count drops by one, for example "5" becomes "4".
				if ("-1".equals(responseString)) {											// 判断是否请求成功
					supportStates[position] = !supportStates[position];
					Toast.makeText(context, "取消赞失败", Toast.LENGTH_SHORT).show();
				} else {
					list.get(position).setSupportFlag("false");
					list.get(position).setSupportAmount(String.valueOf(Integer.valueOf(prevSupportAmount)-1));
					Log.e("adapter点击点赞","取消点赞成功 "+list.get(position).getSupportAmount());
				}
			}
			//刷新列表
			notifyDataSetChanged();
		}
		
	}//end class
		
	
	/**
	 * Opens a user page for the author of the row's post.
	 */
	private class ProfileClickListener implements OnClickListener{
		private int position;
		public ProfileClickListener(int position){
			this.position = position;
		}
		@Override
		public void onClick(View v) {
			// Personal lists open ContactDetailInfoActivity marked isFromPersonal, allowing
			// messages only when the author is not the current user; other lists open
			// PersonalNewHomePageActivity with the author's id and name.
			if(isPersonal){
				intent = new Intent();
				intent.putExtra("userId", list.get(position).getUserId());
				if(UserProfileManager.getInstance().getCurrentUser().getUserId().equals(list.get(position).getUserId())){
					intent.putExtra("canSendMsg", false);
				}else{
					intent.putExtra("canSendMsg", true);
				}
				intent.putExtra("isFromPersonal", true);
			
				intent.setClass(context, ContactDetailInfoActivity.class);
				context.startActivity(intent);
				notifyDataSetChanged();
			}else {
				intent = new Intent();
				intent.putExtra("userId", list.get(position).getUserId());
				intent.putExtra("userName", list.get(position).getUserName());
				Log.e("----userId---",list.get(position).getUserId());
				Log.e("----userName---",list.get(position).getUserName());
				intent.setClass(context, PersonalNewHomePageActivity.class);
				context.startActivity(intent);
				notifyDataSetChanged();
			}
		}
		
	}//end class
	
	/**
	 * Opens LocationMapActivity for the location of the row's post.
	 */
	private class LocationClickListener implements OnClickListener{
		private int position;

		public LocationClickListener(int position){
			this.position = position;
		}@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			FeedListVO feedListVO = list.get(position);
			// Latitude and longitude are stored as strings and parsed with Double.valueOf, which
			// throws NumberFormatException for text that is not a number.
			intent.putExtra("latitude", Double.valueOf(feedListVO.getLatitude()));
			intent.putExtra("longitude", Double.valueOf(feedListVO.getLongitude()));
			intent.putExtra("address", feedListVO.getPositionDes());
			intent.setClass(context, LocationMapActivity.class);
			context.startActivity(intent);
		}
	}///end class

	/**
	 * Stands in place of the URL links in post text; a tap opens the post detail instead of the
	 * link address.
	 */
	private class FeedLinkSpan extends ClickableSpan{
		private String url;
		public FeedLinkSpan(String url){
			this.url = url;
		}

		@Override
		public void onClick(View widget) {
			// The tag is the position that getView set on feedText before adding the spans.
			int position = (int)widget.getTag();

			// Same navigation as a tap on the row, including the cast of context chosen by
			// viewType.
			if (viewType == 1 ) {
				Intent intent = new Intent();
				intent.putExtra("id", list.get(position).getResourceId());
				intent.putExtra("pos", position);
				if (isPersonal) {
					intent.putExtra("isPersonalStr", true);
				}
				if (isFromContact) {
					intent.putExtra("isFromContact", true);
				}
				intent.setClass(context, FeedDetailActivity.class);
				((Activity)context).startActivityForResult(intent, 0);
			}else if(viewType == 0){
				//点击链接跳转到动态详情
				Log.e("点击跳转到动态详情","回调出去"+position);
				Intent intent = new Intent();
				intent.putExtra("id", list.get(position).getResourceId());
				intent.putExtra("pos", position);
				if (isPersonal) {
					intent.putExtra("isPersonalStr", true);
				}
				if (isFromContact) {
					intent.putExtra("isFromContact", true);
				}
				Log.e("点赞和收藏数据",list.get(position).getFavoriteFlag()+" "+list.get(position).getSupportFlag()+" "+list.get(position).getSupportAmount()+" 评论数量: "+list.get(position).getCommentAmount());
				intent.setClass(context, FeedDetailActivity.class);
				((FragmentActivity)context).startActivityForResult(intent, 0);
			}
		}
	}
	
}
