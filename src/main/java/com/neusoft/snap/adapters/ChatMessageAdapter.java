/*
 * Feeds a chat list with rows for system, text, image, voice and location messages, each either
 * sent or received. getItemViewType sorts each message by an empty sender, the file bean's from
 * value and the voice length. inflateItemView picks a layout from that result, and getView fills
 * the row. getView shows a time stamp after gaps, loads thumbnails masked to a bubble shape
 * through Universal Image Loader, and sizes voice bars and attaches playback listeners to them.
 * Received voice files that are not on disk are downloaded in the background into a folder for
 * each chat partner under external storage. The message list is shared with the caller, and
 * addMessage and removeMessage change it and then refresh the list.
 */
package com.neusoft.snap.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalteto.cflac.R;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.nmaf.im.beans.ReceivedMessageFileBean;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.activities.ImagePagerActivity;
import com.neusoft.snap.db.SnapDBManager;
import com.neusoft.snap.utils.CommonUtils;
import com.neusoft.snap.utils.EmojiTextUtils;
import com.neusoft.snap.utils.FileDownloader;
import com.neusoft.snap.utils.MessageUtils;
import com.neusoft.snap.views.ChatAudioPlayer;
import com.neusoft.snap.views.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.belrorix.emoji.EmojiconTextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ChatMessageAdapter extends BaseAdapter {
	/**
	 * Margins applied in getView: itemPaddingLeft becomes the left margin of received bubbles and
	 * groupIconMarginLeft the right margin of sent ones. Both are read from dimension resources in
	 * the constructor.
	 */
	private int itemPaddingLeft;
	private int groupIconMarginLeft;
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * View type ids must stay within 0..typeSystem with no gaps, because getViewTypeCount returns
	 * typeSystem + 1 and the list recycles rows separately for each id.
	 */
	private final int typeTextReceived = 0;
	private final int typeTextSent = 1;
	private final int typeImageSent = 2;
	private final int typeImageReceived = 3;
	private final int typeLocationSent = 4;
	private final int typeLocationReceived = 5;
	private final int typeVoiceSent = 6;
	private final int typeVoiceReceived = 7;
	private final int typeSystem = 8;
	/**
	 * Root folder for downloaded voice files. Each chat partner gets a subfolder named after
	 * targetId, and both isVoiceDownloaded and the download in getView use that subfolder.
	 */
	private String path = Environment.getExternalStorageDirectory()
			.getAbsoluteFile() + "/snap_im/";

	/**
	 * The constructor replaces this list with the caller's list, so adds and removes here act on
	 * that same list object.
	 */
	private List<ReceivedMessageBodyBean> messages = new ArrayList<>();

	private DisplayImageOptions avatarOptions;
	private DisplayImageOptions leftBubbleOptions;
	private DisplayImageOptions rightBubbleOptions;

	private ImageLoader imageLoader = ImageLoader.getInstance();
	private String currentUserId = "";
	private String targetId = "";
	/**
	 * Bounds for the voice bar width. The constructor sets them to 65% and 15% of the screen width
	 * in pixels.
	 */
	private int maxVoiceWidth;
	private int minVoiceWidth;
	private WindowManager windowManager;
	/**
	 * Relative endpoint appended to UrlBuilder.getResourceUrl(), followed by ?fileId= and the file
	 * bean id.
	 */
	private String downloadUrl = "mobile/file/voice/download";
	/**
	 * Reassigned to the current voice row's layout params each time getView builds a voice row.
	 * Nothing is carried over between rows.
	 */
	private android.view.ViewGroup.LayoutParams tempLayoutParams;

	public ChatMessageAdapter(Context c,
			List<ReceivedMessageBodyBean> messsages, String targetId) {
		this.mContext = c;
		setMessages(messsages);
		this.targetId = targetId;
		groupIconMarginLeft = (int) c.getResources().getDimension(
				R.dimen.team_talk_group_icon_margin_left);
		itemPaddingLeft = (int) c.getResources().getDimension(
				R.dimen.team_info_item_padding_left);
		avatarOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.tranparent)
				.showImageForEmptyUri(R.drawable.icon_default_person_small)
				.showImageOnFail(R.drawable.icon_default_person_small)
				.cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// The two bubble option sets differ only in the bubble side. Universal Image Loader first
		// scales the decoded image with the ScaleBitmapProcessor post-processor, then the
		// displayer masks it to the left or right bubble shape.
		leftBubbleOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_launcher).showImageOnFail(R.drawable.ic_launcher).cacheInMemory(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new BubbleMaskProcessor(1))
				.postProcessor(new ScaleBitmapProcessor()).build();
		rightBubbleOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_launcher).showImageOnFail(R.drawable.ic_launcher).cacheInMemory(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new BubbleMaskProcessor(2))
				.postProcessor(new ScaleBitmapProcessor()).build();

		// Sender ids are compared against this id throughout to tell sent rows from received ones.
		currentUserId = UserProfileManager.getInstance().getCurrentUser().getUserId();
		mInflater = LayoutInflater.from(c);

		windowManager = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(dm);
		// Example: on a screen 1080 pixels wide, maxVoiceWidth is 702 and minVoiceWidth is 162.
		maxVoiceWidth = (int) (dm.widthPixels * 0.65f);
		minVoiceWidth = (int) (dm.widthPixels * 0.15f);
	}

	/**
	 * Voice messages with a zero duration are dropped, so they never reach getItemViewType or
	 * getView. Every other message is appended at the end and the list is redrawn.
	 */
	public void addMessage(ReceivedMessageBodyBean mb) {
		ReceivedMessageFileBean fileBean = mb.getMessage().getFmfb();
		if ("file".equals(fileBean.getFrom())
				&& fileBean.getSecond().doubleValue() == 0) {// 时长为0的语音不显示
		} else {
			getMessages().add(mb);
			notifyDataSetChanged();
		}
	}

	/**
	 * Removes only the first message with a matching id. The break is required because removing
	 * from the list inside a for-each loop would throw ConcurrentModificationException on the next
	 * iteration. The view is refreshed even when nothing matched.
	 */
	public void removeMessage(ReceivedMessageBodyBean mb) {
		for (ReceivedMessageBodyBean receivedMessage : messages) {
			if (receivedMessage.getId().equals(mb.getId())) {
				messages.remove(receivedMessage);
				break;
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return getMessages().size();
	}

	@Override
	public Object getItem(int position) {
		return getMessages().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	/**
	 * No row is enabled, so the list itself never reports item clicks. Taps are handled instead by
	 * listeners that getView sets on child views.
	 */
	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public int getViewTypeCount() {
		return typeSystem + 1;// 总共9种
	}

	/**
	 * The checks run in a fixed order. An empty sender marks a system message before the file bean
	 * is read at all. After that, an empty from value means text, "image" means a picture, "file"
	 * with a nonzero duration means voice, and "location" means a location. Sent or received is
	 * decided by comparing the sender with currentUserId, and any other message gets -1.
	 */
	@Override
	public int getItemViewType(int position) {
		ReceivedMessageBodyBean mb = getMessages().get(position);
		//系统消息
		if ("".equals(mb.getSender())) {
			return typeSystem;
		}
		//文字
		if ("".equals(mb.getMessage().getFmfb().getFrom())) {
			if (mb.getSender().equals(currentUserId)) {// 是我发的
				return typeTextSent;
			} else {
				return typeTextReceived;
			}
		}
		//图片
		if ("image".equals(mb.getMessage().getFmfb().getFrom())) {
			if (mb.getSender().equals(currentUserId)) {// 是我发的
				return typeImageSent;
			} else {
				return typeImageReceived;
			}
		}
		//语音
		if ("file".equals(mb.getMessage().getFmfb().getFrom())
				&& mb.getMessage().getFmfb().getSecond().doubleValue() != 0) {
			if (mb.getSender().equals(currentUserId)) {// 是我发的
				return typeVoiceSent;
			} else {
				return typeVoiceReceived;
			}
		}
		// 位置
		if ("location".equals(mb.getMessage().getFmfb().getFrom())) {
			if (mb.getSender().equals(currentUserId)) {
				return typeLocationSent;
			} else {
				return typeLocationReceived;
			}
		}

		return -1;
	}

	/**
	 * Chooses the layout from the same from value that getItemViewType uses. Location messages,
	 * other kinds and a null message all fall through to the received text layout.
	 */
	private View inflateItemView(ReceivedMessageBodyBean mb, int pos) {
		if (mb != null) {
			if ("".equals(mb.getSender())) {
				return mInflater.inflate(R.layout.item_system_message, null);
			}
			int type = getItemViewType(pos);
			if ("".equals(mb.getMessage().getFmfb().getFrom())) {
				// 0 is typeTextReceived, so every other text type gets the sent layout.
				if (type == 0) {
					return mInflater.inflate(R.layout.item_chat_received_message, null);
				} else {
					return mInflater.inflate(R.layout.item_chat_sent_message, null);
				}
			}
			if ("image".equals(mb.getMessage().getFmfb().getFrom())) {
				if (type == typeImageReceived) {
					return mInflater.inflate(R.layout.item_chat_received_image, null);
				} else {
					return mInflater.inflate(R.layout.item_chat_sent_image, null);
				}
			}
			if ("file".equals(mb.getMessage().getFmfb().getFrom())
					&& mb.getMessage().getFmfb().getSecond().doubleValue() != 0) {
				if (type == typeVoiceReceived) {
					return mInflater.inflate(R.layout.item_chat_received_voice, null);
				} else {
					return mInflater.inflate(R.layout.item_chat_sent_voice, null);
				}
			}
		}
		return mInflater.inflate(R.layout.item_chat_received_message, null);

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ReceivedMessageBodyBean message = getMessages().get(position);
		final View hitViewConvertView;
		if (convertView == null) {
			hitViewConvertView = inflateItemView(message, position);
		} else {
			hitViewConvertView = convertView;
		}
		//系统消息
		if (getItemViewType(position) == typeSystem
				) {
			TextView sys_msg = ViewFinder.find(hitViewConvertView,
					R.id.tv_sys_msg);
			sys_msg.setText(message.getMessage().getMsg() + "(" + message.getStrTime() + ")");
			return hitViewConvertView;

		}
		final TextView tvTime = ViewFinder.find(hitViewConvertView,
				R.id.tv_time);
		// The time stamp appears on the first row and whenever more than five whole minutes pass
		// since the previous message. Integer division means a gap of 359999 ms gives 5 and hides
		// it, while a gap of 360000 ms gives 6 and shows it.
		if (position > 0) {
			ReceivedMessageBodyBean pre = getMessages().get(position - 1);
			long len = message.getTime() - pre.getTime();
			if (len / (60 * 1000) > 5) {
				tvTime.setVisibility(View.VISIBLE);
				tvTime.setText(message.getStrTime());

			} else {
				tvTime.setVisibility(View.GONE);
			}
		} else {
			tvTime.setVisibility(View.VISIBLE);
			tvTime.setText(message.getStrTime());
		}

		final CircleImageView avatar = ViewFinder.find(
				hitViewConvertView, R.id.iv_avatar);
		// An avatar image is picked below, but the view stays invisible.
		avatar.setVisibility(View.INVISIBLE);
		final EmojiconTextView contentTv = ViewFinder.find(
				hitViewConvertView, R.id.tv_message);

		TextView itemName = ViewFinder.find(hitViewConvertView,
				R.id.iv_name);
		if (itemName != null) {
			itemName.setText(message.getSenderName().toString());
			itemName.setVisibility(View.GONE);

		}

		final ImageView picImageView = ViewFinder.find(
				hitViewConvertView, R.id.iv_picture);
		final ProgressBar loadingBar = ViewFinder.find(
				hitViewConvertView, R.id.progress_load);
		final ImageView voice = ViewFinder.find(hitViewConvertView,
				R.id.iv_voice);
		final TextView tv_length = ViewFinder.find(hitViewConvertView,
				R.id.tv_voice_length);
		final LinearLayout voicell = ViewFinder.find(hitViewConvertView,
				R.id.layout_voice);
		ImageView unread = ViewFinder.find(hitViewConvertView,
				R.id.iv_unread_flag);
		String disName = UserProfileManager.getInstance().getCurrentUser().getAvatars().get(1);

		final int fType = getItemViewType(position);
		//文字，图片，语音，我方与他方使用不同头像
		if (fType == typeTextSent || fType == typeImageSent
				|| fType == typeVoiceSent) {
			avatar.setImageResource(R.drawable.security_avatar_mine);
		} else {
			avatar.setImageResource(R.drawable.security_avatar_target);
		}
		//进度条
		if (fType == typeImageSent || fType == typeVoiceSent) {
			if (message.getMessageType().intValue() != 1 && message.getMessageType().intValue() != -1) {
				loadingBar.setVisibility(View.VISIBLE);
			} else {
				loadingBar.setVisibility(View.GONE);
			}
		}
		ReceivedMessageFileBean fileBean = message.getMessage().getFmfb();
		//文字类型
		if ("".equals(fileBean.getFrom())) {
			contentTv.setText(EmojiTextUtils.toEmojiText(mContext, message.getMessage().getMsg()));
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) contentTv
					.getLayoutParams();
			if (MessageUtils.isSentByMe(message)) {
				lp.setMargins(0, 0, groupIconMarginLeft, 0);
				lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			} else {
				lp.setMargins(itemPaddingLeft, 0, 0, 0);
				lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			}
		//图片类型
		} else if ("image".equals(fileBean.getFrom())) {
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) picImageView
					.getLayoutParams();
			if (message.getSender().equals(currentUserId)) {
				lp.setMargins(0, 0, groupIconMarginLeft, 0);
				lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				// Loads the thumbnail asynchronously with the options for the right-hand bubble.
				// The listener callbacks do nothing.
				imageLoader.displayImage(fileBean.getThumbnailPath(), picImageView, rightBubbleOptions, new ImageLoadingListener() {
					
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
					
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					}
					
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					}
					
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}
				});
			} else {
				lp.setMargins(itemPaddingLeft, 0, 0, 0);
				lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				imageLoader.displayImage(fileBean.getThumbnailPath(), picImageView, leftBubbleOptions, new ImageLoadingListener() {
					
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
					
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					}
					
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					}
					
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}
				});
			}

			// Opens the image pager on a single image. It passes the message row read from the
			// database, the original-image flag and whether this user sent the message.
			picImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int[] origFlags = {message.getMessage().getFmfb().getHaveOriginal()};
					List<String> listUrls = new ArrayList<String>();
					String chatId = MessageUtils.buildChatId(currentUserId, targetId);
					ArrayList messageInfo = new ArrayList();
					messageInfo.add(SnapDBManager.getInstance(SnapApplication.getInstance()).queryMessage(chatId, "security", message.getId()));
					String thumbnailUrl = message.getMessage().getFmfb().getThumbnailPath();
					String imagePath = thumbnailUrl;
					if (!thumbnailUrl.startsWith("file")) {
						imagePath = thumbnailUrl
								.substring(0, thumbnailUrl.lastIndexOf("_"));
					}
					listUrls.add(imagePath);
					String[] url = listUrls.toArray(new String[listUrls.size()]);

					Intent intent = new Intent(mContext,
							ImagePagerActivity.class);
					intent.putExtra("image_urls", url);
					intent.putExtra("securityChat",
							true);
					intent.putExtra("position", 0);
					intent.putExtra("IS_MESSAGE_SEND", TextUtils.equals(message.getSender(), currentUserId));

					intent.putExtra("ORINAL_IMAGE_ARRAY", origFlags);
					intent.putParcelableArrayListExtra("MESSAGE_INFO", messageInfo);
					mContext.startActivity(intent);
				}
			});

			//语音页面展示
		} else if ("file".equals(fileBean.getFrom())
				&& fileBean.getSecond().doubleValue() != 0
				&& "amr".equals(fileBean.getExt())) {
			// Only voice messages with the amr extension get this layout. The whole block is
			// guarded so that a failure shows a toast instead of breaking the list.
			try {
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) voicell
						.getLayoutParams();
				tv_length.setVisibility(View.VISIBLE);
				if (message.getSender().equals(currentUserId)) {
					lp.setMargins(0, 0, groupIconMarginLeft, 0);
					lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					if (message.getMessageType().intValue() == 1
							|| message.getMessageType().intValue() == -1) {
						tv_length.setVisibility(View.VISIBLE);

						// Width grows by maxVoiceWidth/60 pixels per second above the minimum and
						// is then capped. With 702 and 162, a 10 s clip gives 162 + 11.7 × 10 =
						// 279. From 47 s on (162 + 549.9 = 711.9), the cap of 702 applies.
						int length = CommonUtils
								.toInt(fileBean
										.getSecond());
						tempLayoutParams = voicell
								.getLayoutParams();
						tempLayoutParams.width = (int) (minVoiceWidth + maxVoiceWidth
								/ 60f * length);
						if (tempLayoutParams.width > maxVoiceWidth) {
							tempLayoutParams.width = maxVoiceWidth;
						}
						tv_length
								.setText(
										CommonUtils
												.formatSeconds(length));
					} else {
						// For other message types on a sent voice row, the length label is hidden
						// and the bar keeps its current width.
						tv_length.setVisibility(View.INVISIBLE);
					}
				} else {
					lp.setMargins(itemPaddingLeft, 0, 0, 0);
					lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					// Received voice rows keep the unread flag hidden.
					unread.setVisibility(View.INVISIBLE);
					tv_length.setVisibility(View.VISIBLE);
					int length = CommonUtils
							.toInt(fileBean
									.getSecond());
					tempLayoutParams = voicell
							.getLayoutParams();
					tempLayoutParams.width = (int) (minVoiceWidth + maxVoiceWidth
							/ 60f * length);
					if (tempLayoutParams.width > maxVoiceWidth) {
						tempLayoutParams.width = maxVoiceWidth;
					}
					tv_length
							.setText(
									CommonUtils
											.formatSeconds(length));
					// 语音未下载
					if (!isVoiceDownloaded(targetId,fileBean)) {
						String toDirPath = path
								+ targetId + File.separator;
						// 语音文件名
						String toFileName = message
								.getMessage().getFmfb().getId()
								+ "."
								+ message.getMessage().getFmfb()
										.getExt();
						final String downLoadUrl = UrlBuilder.getResourceUrl() + downloadUrl + "?fileId=" + message.getMessage().getFmfb().getId();
						if (isInsideDir(new File(toDirPath), toFileName)) {
							// FileDownloader.download receives the URL, the folder and the file
							// name in that order. Its result does not change the row.
							new AsyncTask<String, Void, Integer>() {
								@Override
								protected void onPreExecute() {
									super.onPreExecute();
								}

								@Override
								protected Integer doInBackground(
										String... args) {
									return FileDownloader
											.download(args[0],
													args[1],
													args[2]);
								}

								@Override
								protected void onPostExecute(
										Integer result) {
									super.onPostExecute(result);
										if (result == 0) {
										}
								}
							}.execute(downLoadUrl, toDirPath,
									toFileName);
						}
					}
				}

				// Both the icon and the whole bar start playback, each through its own
				// ChatAudioPlayer for this message.
				voice.setOnClickListener(new ChatAudioPlayer(
						mContext, ChatMessageAdapter.this,
						((ReceivedMessageBodyBean) getMessages()
								.get(position)), voice, targetId, true));
				voicell.setOnClickListener(new ChatAudioPlayer(
						mContext, ChatMessageAdapter.this,
						((ReceivedMessageBodyBean) getMessages()
								.get(position)), voice, targetId, true));
				// A recycled row would otherwise lose the playing state. So when ChatAudioPlayer
				// reports this very message as playing, the animated drawable is set and started
				// again. Other rows get the static icon.
				if (ChatAudioPlayer.activePlayer != null
						&& ChatAudioPlayer.isPlaying
						&& ChatAudioPlayer.playingBean
								.equals(getMessages()
										.get(position))) {
					if (message.getSender().equals(
							currentUserId)) {
						voice.setImageResource(R.drawable.anim_chat_voice_right);
					} else {
						voice.setImageResource(R.drawable.anim_chat_voice_left);
					}
					AnimationDrawable voiceAnimation = (AnimationDrawable) voice
							.getDrawable();
					voiceAnimation.start();
				} else {
					if (message.getSender().equals(
							currentUserId)) {
						voice.setImageResource(R.drawable.voice_left3);
					} else {
						voice.setImageResource(R.drawable.voice_right3);
					}
				}
			} catch (Exception e) {
				// Any exception while laying out the voice row is shown as a long toast with its
				// message instead of propagating out of getView.
				Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_LONG).show();
			}
		}

		return hitViewConvertView;
	}
	/**
	 * Compares canonical paths, so names whose .. parts or links resolve outside dir return false.
	 * The separator appended to base stops a sibling folder from matching, so /x/ab/f is not
	 * inside /x/a. An IOException also gives false.
	 */
	private static boolean isInsideDir(File dir, String fileName) {
		try {
			String base = dir.getCanonicalPath();
			String target = new File(dir, fileName).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Returns false early when the partner's folder is missing. Otherwise it checks for <id>.<ext>
	 * inside that folder, the same name getView downloads to.
	 */
	private boolean isVoiceDownloaded(String targetId, ReceivedMessageFileBean fileBean) {
		String sDirPath = path + targetId + "/";
		File dirFile = new File(sDirPath);
		if (!dirFile.exists()) {
			return false;
		}
		File file = new File(sDirPath + fileBean.getId() + "." + fileBean.getExt());
		return file.exists();
	}

	public List<ReceivedMessageBodyBean> getMessages() {
		return messages;
	}

	/**
	 * Stores the given list itself, not a copy.
	 */
	public void setMessages(List<ReceivedMessageBodyBean> messages) {
		this.messages = messages;
	}

	/**
	 * Stretches the nine-patch bubble for the chosen side over an ARGB_8888 canvas the size of the
	 * loaded image. Drawing the image with SRC_IN keeps image pixels only where the bubble is
	 * opaque, so the thumbnail takes the bubble's outline.
	 */
	private final class BubbleMaskProcessor implements BitmapDisplayer {
		int flag = -1;// 1代表左边聊天气泡 2代表右边聊天气泡

		public BubbleMaskProcessor(int flag) {
			super();
			this.flag = flag;
		}

		@Override
		public void display(Bitmap loadedImage, ImageAware bitmapAware,
				LoadedFrom from) {
			int width = loadedImage.getWidth();
			int height = loadedImage.getHeight();
			Bitmap bubbleBitmap = null;
			if (flag == 1)
				bubbleBitmap = BitmapFactory.decodeResource(
						mContext.getResources(), R.drawable.chat_left_qp);
			else if (flag == 2)
				bubbleBitmap = BitmapFactory.decodeResource(
						mContext.getResources(), R.drawable.chat_right_qp);

			Bitmap mask = Bitmap.createBitmap(width, height,
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(mask);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			NinePatch np = new NinePatch(bubbleBitmap,
					bubbleBitmap.getNinePatchChunk(), null);
			np.draw(canvas, new Rect(0, 0, width, height), null);
			canvas.drawBitmap(loadedImage, 0, 0, paint);
			bitmapAware.setImageBitmap(mask);
			paint.setXfermode(null);
		}

	}

	/**
	 * Resizes the image so its diagonal is half the screen width, keeping its aspect ratio. With r
	 * = width/height, dividing r and 1 by sqrt(r²+1) gives the sides of a box with a diagonal of
	 * 1. Example: a 400x300 image on a 1080-pixel screen gives r = 4/3 and a divisor of 5/3, so
	 * the result is 0.8 × 540 = 432 by 0.6 × 540 = 324. mContext must be an Activity.
	 */
	private final class ScaleBitmapProcessor implements BitmapProcessor {

		@Override
		public Bitmap process(Bitmap loadedBitmap) {
			int srcWidth = loadedBitmap.getWidth();
			int srcHeight = loadedBitmap.getHeight();

			WindowManager wm = ((Activity) mContext).getWindowManager();
			DisplayMetrics dm = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(dm);
			int maxWidth = dm.widthPixels;
			double bitmapRatio = srcWidth * 1.0 / srcHeight;
			double maxHeight = java.lang.Math
					.sqrt((bitmapRatio * bitmapRatio + 1));
			Matrix matrix = new Matrix();
			float scaleX = (float) ((bitmapRatio / maxHeight) * (maxWidth / 2) / srcWidth);
			float scaleY = (float) (((1 / maxHeight) * (maxWidth / 2)) / srcHeight);
			matrix.postScale(scaleX, scaleY);
			return Bitmap.createBitmap(loadedBitmap, 0, 0, srcWidth, srcHeight,
					matrix, true);
		}

	}
}
