/*
 * Shows a pull-to-refresh list of feeds in one of three modes (followed, all, favorited), chosen
 * from a drop-down panel under the header title, and each mode has its own server path. All
 * fetching goes through loadFeeds. Its type argument picks an initial load that rebuilds the
 * adapter, a refresh that replaces the list contents, or a next page that appends. The scroll
 * listener, refresh listener, panel clicks and activity results each call it with the path that
 * matches feedType. The loading and hasMore flags gate further page requests, and a broadcast
 * receiver registered in onStart updates or removes single rows in the shared static feedList.
 */
package com.neusoft.snap.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalteto.cflac.R;
import com.neusoft.nmaf.base.BaseFragment;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.activities.feed.ReleaseTrendsActivity;
import com.neusoft.snap.adapters.FeedListAdapter;
import com.neusoft.snap.reponse.FeedListReponse;
import com.neusoft.snap.utils.AnalyticsUtil;
import com.neusoft.snap.utils.HttpRequestUtils;
import com.neusoft.snap.views.PullToRefreshListViewGai;
import com.neusoft.snap.vo.FeedListVO;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 播报列表
 */
public class FeedListFragment extends BaseFragment implements View.OnClickListener, Animation.AnimationListener {
	
	//关注播报
	private String focusFeedUrl = "feed/friends/former";
	//全部播报
	private String allFeedUrl = "feed/all/former"; 
	//收藏播报
	private String favoriteFeedUrl = "feed/favorite";
	//播报种类
	private String feedType = "2";
	/**
	 * feedType always holds one of these three codes, and every handler maps them in the same
	 * order to focusFeedUrl, allFeedUrl and favoriteFeedUrl.
	 */
	private final String focusType = "1";
	private final String allType = "2";
	private final String favoriteType = "3";
	
	//feed接受者
	private FeedReceiver feedReceiver;
	
	private PullToRefreshListViewGai feedListView;
	//视频列表数据
	public static ArrayList<FeedListVO> feedList;
	/**
	 * Holds the batch from the latest successful response; onFinish reads its size to decide
	 * whether paging has ended, so after a failed request it still holds the previous batch.
	 */
	private ArrayList<FeedListVO> tempFeedList;
	//视频列表adapter
	private FeedListAdapter adapter;
	
	View view;
	
	//headleft
	private RelativeLayout headLeftLayout;
	private Button feedBackButton;
	//headright
	private RelativeLayout headRightLayout;
	private Button headRightButton;
	//headmid
	private RelativeLayout headMidLayout;
	private TextView headMidText;
	private ImageView headMidArrow;
	
	// panelLayoutView对象
	private LinearLayout panelLayout;
	//关注视频列表
	private TextView focusFeedText;
	//收藏视频列表
	private TextView favoriteFeedText;
	//全部视频列表
	private TextView allFeedText;
	//全屏透明
    private ImageView transparentImage;
	//panelLayout时候展开
	private boolean panelShown;
	
	/**
	 * Inflated without a parent and added as the list footer; the scroll listener finds its
	 * position to detect the bottom of the list.
	 */
	private View footerView;
	// panelLayout出现动画对象
	private Animation panelInAnim;
	// panelLayout消失动画对象
	private Animation panelOutAnim;
	// 小箭头动画对象
	private Animation arrowRotateAnim;
	
	//footer上显示的文字
	private TextView footerText;
	//footer上显示的progress
	private ProgressBar footerProgress;

	//页面的progress
	private RelativeLayout progressBar;
	
	/**
	 * A new instance is created on each loadFeeds call, and the success callback parses into
	 * whichever instance the field holds when it runs.
	 */
	private FeedListReponse response;
	
	/**
	 * One Intent is shared by both publish handlers, which only set its target class before
	 * starting the activity.
	 */
	Intent intent = new Intent();
	
	//初始加载标识
	private boolean firstLoad;
	//页数
	private int pageNum = 1;
	//是否加载更多数据的标志
	private boolean hasMore = true;
	//是否正在加载
	private boolean loading = false;
    
	/**
	 * Views are bound before initData because the first loadFeeds call's callbacks use
	 * progressBar, the footer and the list view.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.feed_list_fragment, container, false);
		
		initViews(view);
		
		initData();
		 
		initAnimations();
		//事件统计（播报）
		AnalyticsUtil.eventCustom("MEDIA_CIRCLE");
		
		return view;
	}
	
	/**
	 * Binds every view and listener, adds the paging footer, and wires the scroll and
	 * pull-to-refresh callbacks that drive loadFeeds.
	 */
	private void initViews(View view)
	{
		//panel中的layout
        panelLayout = (LinearLayout) view.findViewById(R.id.panelLayout);
        //关注文字
        focusFeedText =(TextView) view.findViewById(R.id.focusFeedTxt);
        focusFeedText.setOnClickListener(this);
        //收藏文字
        favoriteFeedText =(TextView) view.findViewById(R.id.favoriteFeedTxt);
        headMidArrow = (ImageView) view.findViewById(R.id.headMidArrow);
        favoriteFeedText.setOnClickListener(this);
        //全部文字
        allFeedText =(TextView) view.findViewById(R.id.allFeedTxt);
        allFeedText.setOnClickListener(this);
        //全屏透明
        transparentImage=(ImageView) view.findViewById(R.id.transImg);
        transparentImage.setOnClickListener(this);
		//滚动加载
		feedListView = (PullToRefreshListViewGai) view.findViewById(R.id.PullListFeed);
		//页面的progress
		progressBar = (RelativeLayout) view.findViewById(R.id.progress_bar);
		
		//footer详细加载
		footerView = LayoutInflater.from(context).inflate(R.layout.listview_footer2, null);
        footerProgress = (ProgressBar) footerView.findViewById(R.id.listview_foot_progress);
        footerText = (TextView) footerView.findViewById(R.id.listview_foot_more);
        // The footer is added before any adapter is set, so it is part of the list from the first
        // load onward.
        feedListView.addFooterView(footerView);
        feedListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		//ListView滑动监听事件
		feedListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				feedListView.onScrollStateChanged(view, scrollState);
				// Returns early on an empty list, because a next-page request for followed or all
				// feeds reads the last item's feedId.
				if (feedList.size() == 0) {
					return;
				}
				//判断是否滑到底部,
				boolean scrollEnd = false;
				try {
					// The end is reached when the footer is the last visible row; any exception
					// while finding its position counts as not at the end.
					if (view.getPositionForView(footerView) == view.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
					scrollEnd = false;
				}
				// The footer switches to loading text on each qualifying scroll stop, but a
				// request is sent only when loading is false, so at most one page request runs at
				// a time.
				if (scrollEnd && hasMore) {
					//更改显示为載入中
					footerText.setText(R.string.load_ing);
					footerProgress.setVisibility(View.VISIBLE);
					if (!loading) {
						if(TextUtils.equals(feedType, focusType))
							//加载更多
							loadFeeds("2",focusFeedUrl);
						else if(TextUtils.equals(feedType, allType))
							//加载更多
							loadFeeds("2",allFeedUrl);
						else if(TextUtils.equals(feedType, favoriteType))
						    loadFeeds("2",favoriteFeedUrl);
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				feedListView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});
		// Pulling down reloads the first page of the current mode with type "1", which replaces
		// the list without creating a new adapter.
		feedListView.setOnRefreshListener(new PullToRefreshListViewGai.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if(TextUtils.equals(feedType, focusType))
					//刷新
					loadFeeds("1",focusFeedUrl);
				else if(TextUtils.equals(feedType, allType))
					//刷新
					loadFeeds("1",allFeedUrl);
				else if(TextUtils.equals(feedType, favoriteType))
                    loadFeeds("1",favoriteFeedUrl);
			}
		});
		
		//头部
		headLeftLayout = (RelativeLayout) view.findViewById(R.id.feedheadLeftLout);
		headLeftLayout.setOnClickListener(this);
		feedBackButton = (Button) view.findViewById(R.id.feed_back_btn);
		feedBackButton.setOnClickListener(this);
		
		headRightLayout = (RelativeLayout) view.findViewById(R.id.headRightLout);
		headRightLayout.setOnClickListener(this);
		headRightButton = (Button) view.findViewById(R.id.headRightBtn);
		headRightButton.setOnClickListener(this);
		
		headMidLayout = (RelativeLayout) view.findViewById(R.id.headMidLayout);
		headMidText = (TextView) view.findViewById(R.id.headMidTxt);
		headMidLayout.setOnClickListener(this);
		
	}

	public Activity getHostActivity() {
		return this.getActivity();
	}
	
	/**
	 * All three animations report to this fragment, but only arrowRotateAnim is handled in
	 * onAnimationEnd.
	 */
	private void initAnimations() {
		//面板出现
		panelInAnim = AnimationUtils.loadAnimation(context, R.anim.anim_feed_panel);
		panelInAnim.setAnimationListener(this);
		//面板消失
		panelOutAnim = AnimationUtils.loadAnimation(context, R.anim.anim_feed_panel_disapear);
		panelOutAnim.setAnimationListener(this);
		//小箭头慢慢转动
		arrowRotateAnim = AnimationUtils.loadAnimation(context, R.anim.arrow_romate);
		arrowRotateAnim.setAnimationListener(this);

	}
	
	/**
	 * Resets both lists and starts in "all" mode with a type "0" load; firstLoad makes that
	 * request show the page progress bar.
	 */
	private void initData() {
		//初始加载标识
		this.firstLoad = true;
		//视频列表
		feedList = new ArrayList<FeedListVO>();
		//视频列表
		tempFeedList = new ArrayList<FeedListVO>();
		//显示全部播报           
		feedType = "2";
		//加载视频列表(全部)
		loadFeeds("0",allFeedUrl);
	}

	/**
	 * type "0" is an initial or mode-switch load, "1" a refresh and "2" the next page. For
	 * followed and all feeds a next page sends the last item's feedId. For favorites it sends a
	 * page number: from pageNum 1, a "2" call sends page=2, and a later "0" or "1" call sends
	 * page=1 again.
	 */
	private void loadFeeds(final String type , String path) {
    	//正在加载
    	loading = true;
    	//请求参数
		RequestParams params = new RequestParams();
		//当由关注播报和所有播报调用的时候
		if (focusFeedUrl.equals(path) ||  allFeedUrl.equals(path) ) 
		{
			//当type为2时
			if ("2".equals(type))
				//返回当前视频列表中最后一个视频之前的数据
				params.put("feedId", feedList.get(feedList.size() - 1).getFeedId());
        }
		//当由收藏视频调用的时候
		else if (favoriteFeedUrl.equals(path)) 
		{
			//当type为2时
			if ("2".equals(type))
				//页数增1
				pageNum++;
			//当type为0或1时
			else if ("1".equals(type) || "0".equals(type))
				//页数为1
				pageNum = 1;
			//页数参数
			params.put("page", String.valueOf(pageNum));
        }
		//响应类初始化
		response=new FeedListReponse();
		//进行后台请求
		HttpRequestUtils.postApi(path,params , new JsonResponseHandler() {
			// firstLoad becomes false only after a successful type "0" response, so the full-page
			// progress bar appears only until then.
			@Override
			public void onStart() {
				//初始加载标识
				if(firstLoad)
					progressBar.setVisibility(View.VISIBLE);
			}
			// Only a parsed result of "0" with a non-null list changes anything; any other result
			// leaves the list and hasMore as they were.
			@Override
			public void onSuccess(int statusCode, JSONObject data) {
				//进行json解析
				response.parseJson(data);
				Log.e("返回的数据", data.toString());
				//当返回值为0时
				if ("0".equals(response.getResult())) {
					//得到获取的视频列表
					tempFeedList = response.getFeedList();
					//视频列表数据不为空
					if (tempFeedList != null) {
						// Initial and refresh loads re-enable paging; a next-page load leaves
						// hasMore for onFinish to clear.
						if (!"2".equals(type))
							hasMore = true;
						//当type为0时
						if ("0".equals(type))
						{
							//视频列表数据清空
							feedList.clear();
							//在视频列表中添加新加载的数据
							feedList.addAll(tempFeedList);
							//原视频列表adapter数据更换
							adapter = new FeedListAdapter(context, feedList, 0);
							//设置adapter
							feedListView.setAdapter(adapter);
							//初始加载标识false
							firstLoad = false;
							// A first batch of fewer than 10 items ends paging at once. For
							// example, 7 items set the footer to the loaded-all text, hide its
							// spinner and set hasMore to false.
							if(tempFeedList.size() < 10)
							{
								//更改显示为已加载完毕
								footerText.setText(R.string.already_load_data);
								//进度条消失
								footerProgress.setVisibility(View.GONE);
								//没有数据 
								hasMore = false;
							}
						}
						else if ("1".equals(type)) {
							//视频列表数据清空
							feedList.clear();
							//在视频列表中添加新加载的数据
							feedList.addAll(tempFeedList);
							//adapter不为空
							if (adapter != null)
								//原adapter中的数据更新
								adapter.notifyDataSetChanged();

						} else {
							//在视频列表中添加新加载的数据
							feedList.addAll(tempFeedList);
							//原adapter中的数据更新
							adapter.notifyDataSetChanged();
						}

					}
				}
			}
			@Override
			public void onFailure(Throwable e, String error) {
				// A failure only shows a toast; onFinish still runs afterward and clears loading.
				Toast.makeText(context, context.getString(R.string.failure), Toast.LENGTH_SHORT).show();
			}

			// Runs after both success and failure. It hides the page progress and ends the
			// pull-to-refresh state for refresh and next-page calls.
			@Override
			public void onFinish() {
				//进度条消失
				progressBar.setVisibility(View.GONE);
				//根据type的值判定为刷新操作或下一页的操作
				if ("1".equals(type) || "2".equals(type))
					feedListView.onRefreshComplete();
				// For type "2", a batch under 10 items ends paging. For example, a next page of 4
				// items sets hasMore to false until a later "0" or "1" success sets it back to
				// true.
				Log.e("页面数据条数", "tenList: "+(tempFeedList == null ? 0 : tempFeedList.size()));
				if(tempFeedList != null)
				{
					//有返回数据的时候，没有更多数据，type为2时，把footer的文字改为已加载完毕，progress关闭，hasMore标志改false
					if (tempFeedList.size() < 10 && "2".equals(type)) {
						footerText.setText(R.string.already_load_data);
						footerProgress.setVisibility(View.GONE);
						hasMore = false;
					}
				}
				 //加载完毕
				loading = false;

			}

		});
    
			
	}
	
	
	/**
	 * Handles the header, the panel entries, the overlay and the publish and back buttons. The
	 * panel's state is tracked only in panelShown, which each branch keeps matched to the panel's
	 * visibility.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// Toggles the panel; the transparent overlay is shown with it so that a tap outside the
		// panel reaches the transImg case.
		case R.id.headMidLayout:
			//当panelShow为false时，panelLayout出现，赋值为true，小箭头图标上下转换，全部透明出现
			if (!panelShown) {
				panelLayout.setVisibility(View.VISIBLE);
				panelLayout.startAnimation(panelInAnim);
				panelShown = true;
				transparentImage.setVisibility(View.VISIBLE);
				headMidArrow.setBackgroundResource(R.drawable.arrow_up);

			}
			//当panelShow为true时，panelLayout消失，赋值为false，小箭头图标上下转换，全部透明消失
			else {
				panelLayout.setVisibility(View.GONE);
				panelLayout.startAnimation(panelOutAnim);
				panelShown = false;
				transparentImage.setVisibility(View.GONE);
				headMidArrow.setBackgroundResource(R.drawable.arrow_down);
			}
			break;
			
		//全屏透明被按
		case R.id.transImg:
			//全屏透明消失
			transparentImage.setVisibility(View.GONE);
			//panelLayout消失
			panelLayout.setVisibility(View.GONE);
			//小箭头图标上下转换
			headMidArrow.setBackgroundResource(R.drawable.arrow_down);
			//赋值为false
			panelShown = false;
			// Closes the panel the same way a mode choice does, but keeps the current mode and
			// list.
			panelLayout.startAnimation(panelOutAnim);
			break;
		//返回按钮
		case R.id.feed_back_btn:
			//结束当前activity
			this.getHostActivity().finish();
			// The back button and its surrounding layout both finish the host activity.
			break;
			
	    //头部左侧布局
		case R.id.feedheadLeftLout:
			//结束当前activity
			this.getHostActivity().finish();
			break;
		//右边发布新的视频
		case R.id.headRightBtn:		
			// 转到ReleaseTrendsActivity的页面
			intent.setClass(getHostActivity(),ReleaseTrendsActivity.class);
	    	// Both the right-hand layout and its button open ReleaseTrendsActivity with request
	    	// code 1; the list refreshes in onActivityResult only when the result code is -10.
	    	startActivityForResult(intent, 1);
			break;
			//右边发布新的视频
		case R.id.headRightLout:		
			// 转到ReleaseTrendsActivity的页面
			intent.setClass(getHostActivity(),ReleaseTrendsActivity.class);
	    	startActivityForResult(intent, 1);
			break;
			
			//切换到全部视频
		case R.id.allFeedTxt:		
			//panelLayout消失
			panelLayout.setVisibility(View.GONE);
			//小箭头图标上下转换
			headMidArrow.setBackgroundResource(R.drawable.arrow_down);
			//panelLayout动画赋值
			panelLayout.startAnimation(panelOutAnim);
			//全屏透明消失
			transparentImage.setVisibility(View.GONE);
			//feedType为显示全部视频
			feedType = "2";
			//打开全部视频列表
			loadFeeds("0",allFeedUrl);
			// feedType is set before loadFeeds, so later scroll and refresh calls use the new
			// path; the title changes right after the request is sent.
			headMidText.setText(getString(R.string.all_feed));
			//赋值为false
			panelShown = false;
			break;
		//切换到关注视频
		case R.id.focusFeedTxt:		
			//panelLayout消失
			panelLayout.setVisibility(View.GONE);
			//小箭头图标上下转换
			headMidArrow.setBackgroundResource(R.drawable.arrow_down);
			//panelLayout动画赋值
			panelLayout.startAnimation(panelOutAnim);
			//全屏透明消失
			transparentImage.setVisibility(View.GONE);
			//feedType为关注视频
			feedType = "1";
			//打开关注视频列表
            loadFeeds("0",focusFeedUrl);
			// Switching modes uses type "0", so the list is cleared and a new adapter is set once
			// the response arrives.
			headMidText.setText(getString(R.string.focus_feed));
			//赋值为false
			panelShown = false;
			break;
			
		//切换收藏视频
		case R.id.favoriteFeedTxt:	
			//panelLayout消失
			panelLayout.setVisibility(View.GONE);
			//小箭头图标上下转换
			headMidArrow.setBackgroundResource(R.drawable.arrow_down);
			//panelLayout动画赋值
			panelLayout.startAnimation(panelOutAnim);
			//全屏透明消失
			transparentImage.setVisibility(View.GONE);
			//feedType为收藏视频
		    feedType = "3";
			//打开收藏视频列表
            loadFeeds("0",favoriteFeedUrl);
			// For favorites the "0" type also resets pageNum to 1 before the request.
			headMidText.setText(getString(R.string.favorite_feed));
			//赋值为false
			panelShown = false;
			break;
		}
	}
	
	/**
	 * Registers only while feedReceiver is null, so a second onStart on the same fragment
	 * registers nothing more; the receiver stays registered through onStop until onDestroy.
	 */
	@Override
	public void onStart() {
		
		super.onStart();
		//如果其接收者为空
		if(feedReceiver==null){
			Log.e("onStart list", "开始广播");
			//注册视频接受者
			registerFeedReceiver();
		}else{
			Log.e("onStart list", "广播已存在");
		}
	}
	
	//注册视频接受者
	private void registerFeedReceiver(){
		//初始化接受者
		feedReceiver = new FeedReceiver();
		//intentFilter定义
		IntentFilter intentFilter = new IntentFilter();
		//action添加
		intentFilter.addAction("android.intent.action.feed_detail_back");
		//接受者注册
        getActivity().registerReceiver(feedReceiver, intentFilter);
	}
	
	/**
	 * Does nothing beyond the base class, so broadcasts are still handled while the fragment is
	 * stopped.
	 */
	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Unregisters through the host activity before the base class teardown runs.
	 */
	@Override
	public void onDestroy() {
		Log.e("onDestroy list", "停止广播");
		//解除该接受者
        getActivity().unregisterReceiver(feedReceiver);
		super.onDestroy();
	}
	
	//点赞和收藏的统计
	public class FeedReceiver extends BroadcastReceiver		
	{
		/**
		 * type defaults to 2 and position to 0. Type 0 overwrites comment count, like count and
		 * the favorite and support flags from the extras, type 1 removes the row, and any other
		 * type only refreshes the adapter. For example, type 1 with position 3 on a 5-item list
		 * removes the fourth item and leaves 4.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			//操作类型
	        int type = intent.getIntExtra("type", 2);
	        //位置参数
	        int position = intent.getIntExtra("position", 0);
	        Log.e("=FeedReceiver=type=", type+"");
	        Log.e("=FeedReceiver=position=", position+"");
	        //位置超出列表范围时不处理
	        if (feedList == null || position < 0 || position >= feedList.size()) {
	        	return;
	        }
	        //更新操作时
	        if (type == 0) {
	        	//重新设置视频中评论数，点赞数
	        	feedList.get(position).setCommentAmount(
	        			intent.getStringExtra("commentCount"));
				// Each of the four setters takes a string extra read directly from the broadcast
				// intent.
				feedList.get(position).setSupportAmount(
						intent.getStringExtra("zanCount"));
				//重新设置视频中是否收藏，是否点赞
				feedList.get(position).setFavoriteFlag(
						intent.getStringExtra("favor"));
				feedList.get(position).setSupportFlag(
						intent.getStringExtra("support"));
			}else if(type ==1){
				//删除操作时
				feedList.remove(position);
				
			}
            //通知adapter
			adapter.notifyDataSetChanged();
		}
	}
	
	//当acitivity的startAcitivityForResult时
	@Override  
    public void onActivityResult(int requestCode, int resultCode, Intent data)   
    {  
         // Only a result code of -10 triggers a type "1" reload of the current mode. Assigning
         // feedType its own value leaves the mode unchanged, and only the title text is reset.
         super.onActivityResult(requestCode, resultCode, data);   
         //当返回值为特定值的时候
         if(resultCode == -10)
         {
        	//当为全部视频时
        	if(feedType.equals("2"))
        	{
        		//重新加载列表数据
        		loadFeeds("1",allFeedUrl);
				//更改标题
        		headMidText.setText("全部动态");
        		//feedType整合
        		feedType = "2";
        	}
        	 //当为关注视频时 
        	else if(feedType.equals("1"))
        	{
        	    //重新加载列表数据
        		loadFeeds("1",focusFeedUrl);
        		//更改标题
        		headMidText.setText(R.string.focus_feed);
        		//feedType整合
        		feedType = "1";
        	}
        	//当为收藏视频时
        	else if(feedType.equals("3"))
        	{
        		//重新加载列表数据
        		loadFeeds("1",favoriteFeedUrl);
        		//更改标题
        		headMidText.setText(R.string.favorite_feed);
        		//feedType整合
        	    feedType = "3";
        	}
        	
         }
    }  

	
	/**
	 * Only the arrow animation is handled: when it ends, the arrow points up if the panel is
	 * hidden and down if it is shown.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
		//箭头动画结束的时候
		if (animation == arrowRotateAnim) {
			//当panelShow为false时，小箭头图标朝上
			if (!panelShown) {
				headMidArrow.setBackgroundResource(R.drawable.arrow_up);
			}
			//当panelShow为true时，小箭头图标朝下
			else {
				headMidArrow.setBackgroundResource(R.drawable.arrow_down);
			}
		}

	}

	/**
	 * Empty bodies are needed to satisfy the AnimationListener interface.
	 */
	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

}
