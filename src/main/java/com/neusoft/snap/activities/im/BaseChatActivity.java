/*
 * Shared chat-screen behaviour. Subclasses supply the chat target's id, name and message type plus
 * their views, and this base builds, sends, resends, deletes, copies, forwards, collects, recalls
 * and converts messages for that target. Outgoing messages are built through MessageBuilder, added
 * to chatAdapter so they show at once, scrolled into view in mListView and then sent. A long press
 * on a bubble arrives as a UI event, stores the message in selectedMessage and opens an action
 * sheet whose entries depend on the message's type and content type; the resend, delete and copy
 * helpers read and clear that shared field. Camera, microphone and location features ask for their
 * permission first and act only on grant, while the proximity sensor switches playing voice audio
 * between speaker and communication mode.
 */
package com.neusoft.snap.activities.im;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalteto.cflac.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.permission.lib.core.PermissionConstants;
import com.permission.lib.core.PermissionRequest;
import com.neusoft.libuicustom.ActionSheetDialog;
import com.neusoft.libuicustom.ConfirmDialog;
import com.neusoft.libuicustom.ContentDialog;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.contact.ContactUtils;
import com.neusoft.nmaf.contact.ImageUtils;
import com.neusoft.nmaf.contact.StringUtils2;
import com.neusoft.nmaf.im.ImHelper;
import com.neusoft.nmaf.im.ImProvider;
import com.neusoft.nmaf.im.ImResultCallback;
import com.neusoft.nmaf.im.MessageBuilder;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventHandler;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.adapters.ChatAdapter;
import com.neusoft.snap.adapters.PhotoPickerAdapter;
import com.neusoft.snap.activities.map.LocationSelectActivity;
import com.neusoft.snap.activities.smallvideo.SmallVideoRecorderActivity;
import com.neusoft.snap.db.SnapDBManager;
import com.neusoft.snap.storage.StoragePaths;
import com.neusoft.snap.utils.AnalyticsUtil;
import com.neusoft.snap.utils.HttpRequestUtils;
import com.neusoft.snap.utils.QrCardUtils;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.utils.MessageUtils;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.PermissionUtils;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.views.AudioRecorderButton;
import com.neusoft.snap.views.ChatAudioPlayer;
import com.neusoft.snap.views.ptr.PtrFrameLayout;
import com.neusoft.snap.vo.CardVO;
import com.neusoft.snap.vo.ContactsInfoVO;
import com.neusoft.snap.vo.MessageVO;
import com.neusoft.snap.vo.PersonalInfoVO;
import com.neusoft.snap.vo.PersonalSettingVO;
import com.neusoft.snap.vo.SelectBaseVO;
import com.belrorix.emoji.EmojiconEditText;
import com.yongchun.library.view.ImageSelectorActivity;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses must implement the abstract methods; getTargetId, getTargetName and getMessageType go
 * into every MessageBuilder build call made here, so they must return valid values before any send
 * helper runs.
 */
public abstract class BaseChatActivity extends NmafFragmentActivity implements SensorEventListener {

    protected ClipboardManager clipboardManager;

    protected ListView mListView;

    /**
     * Selected picture paths keyed by Integer; the picture send helpers clear this map only after
     * every entry of the map they were given has been sent.
     */
    protected HashMap<Integer, String> picturePaths = new HashMap<>();
    protected SnapTitleBar titleBar = null;
    protected Handler mHandler = null;
    /**
     * Read once when the instance is constructed, before onCreate; the recall menu entry compares
     * each message's sender with this value.
     */
    protected String currentUserId = UserProfileManager.getInstance().getCurrentUser().getUserId();

    protected SnapDBManager dbManager;
    protected Integer newMsgCtr = 0;

    protected List<ReceivedMessageBodyBean> pendingMessages = new ArrayList<>();
    public List<ReceivedMessageBodyBean> msgList = new ArrayList<>();

    protected PtrFrameLayout refreshLayout;
    protected ChatAdapter chatAdapter;
    /**
     * Message from the last long press that opened a menu; resend, delete and copy act on it and
     * set it back to null, and the convert-to-task and delete callbacks check it for null before
     * acting.
     */
    protected ReceivedMessageBodyBean selectedMessage = null;
    public PhotoPickerAdapter photoPickerAdapter;
    protected ImProvider imManager;
    protected String historyCursor = "now";
    protected long lastMessageTime = 0L;
    protected long lastClickTime;

    protected EmojiconEditText inputEditText;
    protected LinearLayout inputBarLayout;
    protected LinearLayout moreActionsLayout;
    protected LinearLayout bottomBarLayout;
    protected RecyclerView chatRecyclerView;
    protected TextView locationTextView;
    protected TextView noticeTextView;
    protected TextView nameTextView;
    protected TextView panTextView;
    protected TextView tipTextView;
    protected TextView countTextView;
    protected TextView secretChatTextView;
    protected Button sendButton;

    // 语音
    protected Button voiceSwitchButton;
    protected Button keyboardSwitchButton;
    protected LinearLayout securityChatBarLayout;
    protected LinearLayout waitUserLayout;
    protected AudioRecorderButton audioRecorderButton;
    protected TextView waitUserComment;
    protected LinearLayout sendTypeLayout;
    protected Button moreButton;
    protected Button emojiButton;
    protected LinearLayout picSendLayout;
    protected TextView sendCompressedTextView;
    protected TextView cancelTextView;
    protected TextView sendOriginalTextView;
    private ConfirmDialog confirmDialog;

    // 音频播放
    protected SensorManager sensorManager;
    protected Sensor mSensor;
    protected boolean localHistoryExhausted = false;
    protected boolean fromSearch = false;
    protected boolean isSensorRegistered = false;
    /**
     * Proximity screen-off lock created in onCreate; onDestroy releases it only while it is held.
     */
    private PowerManager.WakeLock wakeLock = null;

    /**
     * Created in onCreate, so parseMessages can run only after onCreate has finished.
     */
    protected Gson gson = null;

    protected int loadedCount = 0;

    private ContentDialog contentDialog = null;

    @SuppressLint("InvalidWakeLockTag")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews runs before the clipboard, sensor, wake lock and Gson fields are assigned, so
        // a subclass's initViews must not use any of them.
        initViews();

        clipboardManager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // getDefaultSensor returns null when the device has no proximity sensor.
        mSensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "BaseChatActivity");

        gson = new Gson();

        // Reported on every onCreate, which includes re-creation of the activity after a
        // configuration change.
        ContactUtils.reportAction("talk");
    }

    /**
     * Id of the chat partner or group; also compared with each RefreshChatMessage event's
     * targetId.
     */
    public abstract String getTargetId();

    /**
     * Used as the target name in every built message and as the title once the socket reports a
     * connection.
     */
    public abstract String getTargetName();

    /**
     * Paired with getTargetId to filter RefreshChatMessage events and passed to every message
     * builder call.
     */
    public abstract String getMessageType();

    protected abstract void initViews();

    /**
     * 判断该消息是否可以弹出长按操作菜单
     */
    protected abstract boolean isMessageOperable(ReceivedMessageBodyBean message);

    /**
     * 消息列表被清空时回调, 子类按需覆写
     */
    protected void onMessagesEmpty() {
    }

    /**
     * Only proximity events with values are read, and values[0] is the reading. A value of 0.0 is
     * treated as covered and switches playing audio to communication mode; any other value
     * switches it back to speaker mode. Both switches happen only while ChatAudioPlayer reports
     * playing and the isModeVoicePlaySpaker setting is on, so with that setting off the sensor
     * changes nothing.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] values = event.values;
        if (values != null && event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
            Log.d("BaseChatActivity", "its[0]:" + values[0]);
            if (values[0] == 0.0) {
                if (ChatAudioPlayer.isPlaying && UserProfileManager.getInstance().getPersonalSetting().isModeVoicePlaySpaker()) {
                    ChatAudioPlayer.setCommunicationMode();
                }
            } else {
                Log.d("BaseChatActivity", "hands moved");
                if (ChatAudioPlayer.isPlaying && UserProfileManager.getInstance().getPersonalSetting().isModeVoicePlaySpaker()) {
                    ChatAudioPlayer.setSpeakerMode();
                }
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Shows the connecting text only while IM is disconnected; when connected the title is left as
     * the subclass set it, and webSocketConnSuccess later replaces the connecting text with the
     * target name.
     */
    protected void initTitle() {
        if (!ImHelper.isImConnected() && titleBar != null) {
            titleBar.setTitle(getResources().getString(R.string.websocket_connectting));
        }
    }

    public void openImageSelector() {
        ImageSelectorActivity.a(this, 9, 1
                , true, true, true, false);
    }

    /**
     * 打开地图选点界面
     */
    public void openLocationSelect() {
        // The map picker starts only after the location permission is granted; its result comes
        // back to this activity with request code 4, and a denial shows the location explanation
        // dialog instead.
        PermissionRequest.with(getActivity()).permission(PermissionConstants.LOCATION).callback(new PermissionRequest.PermissionCallback() {
            @Override
            public void onGranted(int requestCode) {
                startActivityForResult(new Intent(getActivity(), LocationSelectActivity.class), 4);
            }

            @Override
            public void onDenied(int requestCode) {
                showPermissionDeniedDlg(getString(R.string.permission_location_des), false);
            }
        });
    }

    /**
     * Opens the member picker limited to one selection with an empty exclude list. The callback is
     * registered through SelectHelper before the picker starts; it takes the first selected item
     * as a ContactsInfoVO, sends it as a card and then finishes the helper activities the picker
     * passes back.
     */
    public void shareContactCard() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), SelectMembersActivity.class);
        SelectHelper.setSelectMode(intent);
        intent.putStringArrayListExtra("myExcludeUserIds", new ArrayList<String>());
        intent.putExtra("myMaxSelectMembers", 1);
        SelectHelper.setListener(new MemberSelectCallback() {
            @Override
            public void onMembersSelected(List<SelectBaseVO> selectList, List<Activity> helperList) {
                ContactsInfoVO vo = (ContactsInfoVO) selectList.get(0);
                sendContactCard(vo);
                finishActivities(helperList);
            }
        });
        startActivity(intent);
    }

    /**
     * A null contact sends nothing. The card carries the user id and name plus only the first
     * department parsed from the contact's department JSON, or an empty department when that list
     * is null or empty; for example, two departments yield just the first one's dept.
     */
    public void sendContactCard(ContactsInfoVO vo) {
        if (vo == null)
            return;
        CardVO cardVO = new CardVO(vo.getUserId(), vo.getUserName());
        List<PersonalInfoVO.DepInfo> depList = JsonUtils.fromJsonArray(vo.getDeptInfos(), PersonalInfoVO.DepInfo.class);
        if (depList != null && depList.size() > 0) {
            for (PersonalInfoVO.DepInfo info : depList) {//只取一个部门信息
                cardVO.setDepartName(info.dept);
                break;
            }
        } else {
            cardVO.setDepartName("");
        }

        ReceivedMessageBodyBean msgBean = MessageBuilder.getInstance().buildCardMessage(getTargetId(),
                getTargetName(), getMessageType(), cardVO);
        // The bubble is added before send so it shows at once, and the list jumps to its last row
        // so the new card is visible.
        chatAdapter.addOrUpdateMessage(msgBean);
        mListView.setSelection(mListView.getCount() -1);

        MessageBuilder.getInstance().send(msgBean);
    }

    /**
     * Camera and microphone are requested one after the other: the microphone request is made only
     * from the camera grant callback, and the recorder starts with request code 6 only when both
     * are granted. A denial at either step shows the matching explanation dialog and stops there.
     * PermissionUtils.lastPromptTime is stamped before the first request.
     */
    public void startSmallVideoRecord() {
        PermissionUtils.lastPromptTime = System.currentTimeMillis();
        PermissionRequest.with(getActivity()).permission(PermissionConstants.CAMERA).callback(new PermissionRequest.PermissionCallback() {
            @Override
            public void onGranted(int requestCode) {
                PermissionRequest.with(getActivity()).permission(PermissionConstants.MICROPHONE).callback(new PermissionRequest.PermissionCallback() {
                    @Override
                    public void onGranted(int requestCode) {
                        startActivityForResult(new Intent(getActivity(), SmallVideoRecorderActivity.class), 6);
                    }

                    @Override
                    public void onDenied(int requestCode) {
                        showPermissionDeniedDlg(getString(R.string.permission_microphone_des), false);
                    }
                });
            }

            @Override
            public void onDenied(int requestCode) {
                showPermissionDeniedDlg(getString(R.string.permission_camera_des), false);
            }
        });
    }

    /**
     * Resends through MessageBuilder without touching the adapter, then clears selectedMessage;
     * with no selection it does nothing.
     */
    protected void resendSelectedMessage() {
        if (selectedMessage != null) {
            ReceivedMessageBodyBean msgBean = selectedMessage;
            MessageBuilder.getInstance().resendMessage(msgBean);
            selectedMessage = null;
        }
    }

    /**
     * selectedMessage is cleared right after the request is issued, not in the callback, so the
     * callback works on the bean it receives as the result. On success that bean is removed from
     * msgList and the adapter; on error the callback's message is shown as a toast. The loading
     * indicator is hidden on both paths.
     */
    protected void deleteSelectedMessage() {
        if (selectedMessage != null) {
            ReceivedMessageBodyBean msgBean = selectedMessage;
            showLoading();
            MessageBuilder.getInstance().deleteMessage(msgBean, new ImResultCallback() {
                @Override
                public void onSuccess(Object result) {
                    hideLoading();
                    ReceivedMessageBodyBean deletedBean = (ReceivedMessageBodyBean) result;
                    msgList.remove(deletedBean);
                    chatAdapter.removeMessage(deletedBean);
                    chatAdapter.notifyDataSetChanged();
                }

                @Override
                public void onError(int code, String message) {
                    hideLoading();
                    ToastUtils.showMessage(getActivity(), message);
                }
            });
            selectedMessage = null;
        }
    }

    /**
     * Copies the text MessageUtils extracts from the selection as a plain-text clip labelled
     * "text"; the toast is shown just before the clip is set, then the selection is cleared.
     */
    protected void copySelectedMessage() {
        if (selectedMessage != null) {
            ClipData data = ClipData.newPlainText("text", MessageUtils.getMessageText(selectedMessage));
            ToastUtils.showMessageRes(getActivity(), R.string.copy_msg_success);
            clipboardManager.setPrimaryClip(data);
            selectedMessage = null;
        }
    }

    /**
     * Collects each MessageVO body in order, renders that list with toString and lets Gson read it
     * as an array of ReceivedMessageBodyBean. Beans stored with local status 2 take the status of
     * the same id from ImProvider's sending map if it is still there, or 1 otherwise. In a
     * MicroAppChatActivity each bean also takes the read state of the MessageVO at the same index;
     * for example, the third bean gets messageList.get(2).getReadState(). This relies on exactly
     * one bean per input message.
     */
    protected List<ReceivedMessageBodyBean> parseMessages(List<MessageVO> messageList) {
        List<ReceivedMessageBodyBean> beans = new ArrayList<>();
        ArrayList<Object> bodies = new ArrayList<>();
        for (MessageVO vo : messageList) {
            bodies.add(vo.getBody());
        }
        beans = gson.fromJson(bodies.toString(),
                new TypeToken<ArrayList<ReceivedMessageBodyBean>>() {}.getType());
        if (beans != null) {
            int index = 0;
            for (ReceivedMessageBodyBean bean : beans) {
                // 发送中的消息: 若仍在发送队列中则沿用队列中的状态, 否则标记为状态 1
                if (2 == bean.getLocalMsgStatus()) {
                    if (ImProvider.getInstance().getSendingMessages().containsKey(bean.getId())) {
                        bean.setLocalMsgStatus(((ReceivedMessageBodyBean) ImProvider.getInstance().getSendingMessages()
                                .get(bean.getId())).getLocalMsgStatus());
                    } else {
                        bean.setLocalMsgStatus(1);
                    }
                }
                if (this instanceof MicroAppChatActivity) {
                    bean.setReadState(messageList.get(index).getReadState());
                    index++;
                }
            }
        }
        return beans;
    }

    /**
     * Sends one compressed image message per entry, in HashMap iteration order, which does not
     * follow key order. A path equal to the string "null" shows the no-picture toast and returns
     * at once, so later entries are not sent and picturePaths is not cleared.
     */
    protected void sendPicturesCompressed(HashMap<Integer, String> paths) {
        for (Map.Entry<Integer, String> entry : paths.entrySet()) {
            String path = entry.getValue().toString();
            if (path != null && !path.equals("null")) {
                sendCompressedPictureMessage(path);
                continue;
            }
            Toast.makeText(this, R.string.chat_no_pic, Toast.LENGTH_SHORT).show();
            return;
        }
        picturePaths.clear();
    }

    /**
     * Same loop as sendPicturesCompressed, but each path is sent as it is through
     * sendPictureMessage.
     */
    protected void sendPictures(HashMap<Integer, String> paths) {
        for (Map.Entry<Integer, String> entry : paths.entrySet()) {
            String path = entry.getValue().toString();
            if (path != null && !path.equals("null")) {
                sendPictureMessage(path);
                continue;
            }
            Toast.makeText(this, R.string.chat_no_pic, Toast.LENGTH_SHORT).show();
            return;
        }
        picturePaths.clear();
    }

    /**
     * Builds the image message on a new background thread, passing 1 as the last builder argument,
     * then switches to the UI thread to add the bubble, scroll to the end and send, so the adapter
     * and list are touched only there. An empty path shows the error toast and sends nothing.
     */
    protected void sendPictureMessage(final String imagePath) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (StringUtils2.isEmpty(imagePath)) {
                    ToastUtils.showMessage(getActivity(), getString(R.string.chat_pic_error));
                    return;
                }
                final ReceivedMessageBodyBean msgBean = MessageBuilder.getInstance()
                        .buildImageMessage(getTargetId(), getTargetName(), getMessageType(), imagePath, 1);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        chatAdapter.addOrUpdateMessage(msgBean);
                        mListView.setSelection(mListView.getCount() - 1);
                        MessageBuilder.getInstance().send(msgBean);
                    }
                });
            }
        }).start();
    }

    /**
     * Same flow as sendPictureMessage, except that the image is first compressed on the background
     * thread into the compressed-image directory, and the builder receives the compressed path
     * with 0 as the last argument.
     */
    protected void sendCompressedPictureMessage(final String imagePath) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (StringUtils2.isEmpty(imagePath)) {
                    ToastUtils.showMessage(getActivity(), getString(R.string.chat_pic_error));
                    return;
                }
                String compressedPath = ImageUtils.compress(imagePath, StoragePaths.getCompressedImageDir().getAbsolutePath());
                final ReceivedMessageBodyBean msgBean = MessageBuilder.getInstance()
                        .buildImageMessage(getTargetId(), getTargetName(), getMessageType(), compressedPath, 0);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        chatAdapter.addOrUpdateMessage(msgBean);
                        mListView.setSelection(mListView.getCount() - 1);
                        MessageBuilder.getInstance().send(msgBean);
                    }
                });
            }
        }).start();
    }

    /**
     * Lazily creates one dialog and hands the same instance to every caller, so each caller must
     * set its own message and OK listener before showing it.
     */
    public ConfirmDialog getConfirmDialog() {
        if (confirmDialog == null) {
            confirmDialog = new ConfirmDialog(getActivity());
        }
        return confirmDialog;
    }

    /**
     * Listens only to the proximity sensor looked up in onCreate, at normal delay;
     * unregisterSensor removes this listener from every sensor.
     */
    public void registerSensor() {
        sensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void unregisterSensor() {
        sensorManager.unregisterListener(this);
    }

    /**
     * Entries are added in a fixed order: convert to task, collect, copy or voice mode, forward,
     * delete and recall. Each one appears only if its own condition holds, and delete is always
     * present once isMessageOperable is true. parseMessageContent runs before any condition is
     * evaluated.
     */
    @UIEventHandler(UIEventType.UIChatMessageBubbleLongClick)
    public void eventOnUIChatMessageBubbleLong(UIEvent event) {
        final ReceivedMessageBodyBean message = (ReceivedMessageBodyBean) event.getData("message");
        List<ActionSheetDialog.Item> items = new ArrayList<>();
        // selectedMessage is set only when the menu is allowed. If isMessageOperable is false,
        // items stays empty and no sheet is shown.
        if (isMessageOperable(message)) {
            selectedMessage = message;
            MessageUtils.parseMessageContent(message);
            // 转为任务
            if (!message.getMessage().getMsg().contains("(snapbot)")
                    && !TextUtils.equals("meeting", message.getMessage().getType())
                    && !TextUtils.equals("discussion", message.getMessage().getType())
                    && !TextUtils.equals("url", message.getMessage().getType())
                    && !TextUtils.equals("micro_app_msg", message.getType()) && !MessageUtils.isSpecialMessage(message)
                    && StringUtils2.equals("", MessageUtils.getContentType(message))) {
                // Reached only for plain text. The text must not contain "(snapbot)", the type
                // must not be meeting, discussion or url, the message must not be micro_app_msg or
                // special, and its content type must be empty.
                items.add(new ActionSheetDialog.Item(getString(R.string.convert_to_task),
                        new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Ignores the click if the selection has been cleared by another action in
                        // the meantime.
                        if (selectedMessage != null) {
                            convertToTask(message);
                        }
                    }
                }));
            }
            // 收藏
            if (!message.getMessage().getMsg().contains("(snapbot)")
                    && !TextUtils.equals("meeting", message.getMessage().getType())
                    && !TextUtils.equals("discussion", message.getMessage().getType())
                    && (TextUtils.equals("", MessageUtils.getContentType(message))
                    && !TextUtils.equals("micro_app_msg", message.getType()) && !MessageUtils.isSpecialMessage(message)
                    || TextUtils.equals("file", MessageUtils.getContentType(message))
                    || TextUtils.equals("CloudFile", MessageUtils.getContentType(message))
                    || TextUtils.equals("image", MessageUtils.getContentType(message))
                    || TextUtils.equals("public_account_article", MessageUtils.getContentType(message)))
                    || TextUtils.equals("url", message.getMessage().getType())) {
                // Because && binds tighter than ||, the url test stands outside the other checks,
                // so a url message gets this entry even if its text contains "(snapbot)". Other
                // messages qualify when their text has no "(snapbot)", their type is not meeting
                // or discussion, and they are either plain (empty content type, not micro_app_msg,
                // not special) or have content type file, CloudFile, image or
                // public_account_article.
                items.add(new ActionSheetDialog.Item(getString(R.string.collect_msg), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        collectMessage(message);
                    }
                }));
            }
            // 复制, 或切换语音播放模式
            if (!message.getMessage().getMsg().contains("(snapbot)")
                    && !TextUtils.equals("meeting", message.getMessage().getType())
                    && !TextUtils.equals("discussion", message.getMessage().getType())
                    && !TextUtils.equals("url", message.getMessage().getType())
                    && !TextUtils.equals("micro_app_msg", message.getType()) && !MessageUtils.isSpecialMessage(message)
                    && StringUtils2.equals("", MessageUtils.getContentType(message))) {
                // Uses the same plain-text condition as convert to task, so the two entries always
                // appear together.
                items.add(new ActionSheetDialog.Item(getString(R.string.copy_msg), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        copySelectedMessage();
                    }
                }));
            } else if (StringUtils2.equals("file", MessageUtils.getContentType(message))) {
                // A message whose content type is "file" and that fails the plain-text test gets a
                // voice-mode toggle instead of copy. With isModeVoicePlaySpaker true the
                // use_voice_msg_mode_earphone text is shown, otherwise the
                // use_voice_msg_mode_spaker text.
                String modeText = UserProfileManager.getInstance().getPersonalSetting().isModeVoicePlaySpaker()
                        ? getString(R.string.use_voice_msg_mode_earphone)
                        : getString(R.string.use_voice_msg_mode_spaker);
                items.add(new ActionSheetDialog.Item(modeText, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Flips the flag and saves it at once; onSensorChanged reads this same
                        // setting on the next sensor reading.
                        PersonalSettingVO setting = UserProfileManager.getInstance().getPersonalSetting();
                        setting.setModeVoicePlaySpaker(!setting.isModeVoicePlaySpaker());
                        UserProfileManager.getInstance().savePersonalSetting(setting);
                    }
                }));
            }
            // 转发
            if (!message.getMessage().getMsg().contains("(snapbot)")
                    && !TextUtils.equals("meeting", message.getMessage().getType())
                    && !TextUtils.equals("discussion", message.getMessage().getType())
                    && (StringUtils2.equals("", MessageUtils.getContentType(message))
                    && !TextUtils.equals("micro_app_msg", message.getType()) && !MessageUtils.isSpecialMessage(message)
                    || StringUtils2.equals("image", MessageUtils.getContentType(message))
                    || StringUtils2.equals("CloudFile", MessageUtils.getContentType(message))
                    || TextUtils.equals("public_account", MessageUtils.getContentType(message))
                    || TextUtils.equals("public_account_article", MessageUtils.getContentType(message)))
                    || TextUtils.equals("url", message.getMessage().getType())) {
                // Grouped like collect, so url messages always get this entry. Other messages need
                // the plain-text case or content type image, CloudFile, public_account or
                // public_account_article; unlike collect, file is not in the list. The click
                // forwards selectedMessage, not the captured message.
                items.add(new ActionSheetDialog.Item(getString(R.string.forward_msg), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ContactUtils.forwardMessage(getActivity(), null, null, selectedMessage);
                    }
                }));
            }
            // 删除
            items.add(new ActionSheetDialog.Item(getString(R.string.delete_msg), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Confirmation reuses the shared ConfirmDialog; only its OK button deletes,
                    // and only if the selection still exists at that moment.
                    ConfirmDialog dialog = getConfirmDialog();
                    dialog.setMessage(R.string.confirm_delete_message);
                    dialog.setOkListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (selectedMessage != null) {
                                deleteSelectedMessage();
                            }
                        }
                    });
                    dialog.show();
                }
            }));
            // 撤回: 仅限自己发送成功且两分钟内的消息
            if (TextUtils.equals(message.getSender(), currentUserId) && message.getLocalMsgStatus() == 0
                    && System.currentTimeMillis() - message.getTime() <= 120000L
                    && !TextUtils.equals("meeting", message.getMessage().getType())
                    && !TextUtils.equals("discussion", message.getMessage().getType())) {
                // Needs the current user as sender, local status 0 and an age of at most 120000
                // ms. A message stamped at T offers recall at T+90000 but not at T+130000, and
                // meeting and discussion types never offer it.
                items.add(new ActionSheetDialog.Item(getString(R.string.recall_msg), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        recallMessage(message);
                    }
                }));
            }
        }
        // An empty list means the message was not operable, so no sheet is built; init is called
        // after all items are added and before show.
        if (items.size() > 0) {
            ActionSheetDialog actionSheet = new ActionSheetDialog(getActivity());
            for (ActionSheetDialog.Item item : items) {
                actionSheet.addItem(item);
            }
            actionSheet.init();
            actionSheet.show();
        }
    }

    /**
     * Checks the network first, then posts to the user or group recall URL depending on whether
     * the bean's type is "user". The chat object is the recipient for user messages and the
     * discussion group id otherwise. Success only hides the loading indicator; the list is not
     * changed here.
     */
    private void recallMessage(ReceivedMessageBodyBean bean) {
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtils.showMessage(this, getString(R.string.network_error));
            return;
        }
        String url = TextUtils.equals(bean.getType(), "user") ? UrlBuilder.getRecallUserMessageUrl()
                : UrlBuilder.getRecallGroupMessageUrl();
        RequestParams params = new RequestParams();
        params.put("chatObjectId",
                TextUtils.equals(bean.getType(), "user") ? bean.getRecipient() : bean.getDiscussionGroupId());
        params.put("recordId", bean.getId());
        params.put("deviceType", "android");
        HttpRequestUtils.post(url, params, new JsonResponseHandler() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(JSONObject object) {
                hideLoading();
            }

            @Override
            public void onFailure(Throwable error, String content) {
                hideLoading();
                ToastUtils.showMessage(BaseChatActivity.this, getString(R.string.network_error));
            }
        });
    }

    /**
     * After the network check it logs a COLLECT analytics event, then posts the message id and
     * type to the collect URL. On success it toasts the server's "msg" field, and a missing field
     * is only printed.
     */
    private void collectMessage(ReceivedMessageBodyBean bean) {
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtils.showMessage(this, getString(R.string.network_error));
            return;
        }
        AnalyticsUtil.eventCustom("COLLECT");
        RequestParams params = new RequestParams();
        params.put("id", bean.getId());
        params.put("type", bean.getType());
        HttpRequestUtils.post(UrlBuilder.getCollectUrl(), params, new JsonResponseHandler() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(JSONObject object) {
                hideLoading();
                try {
                    ToastUtils.showMessage(BaseChatActivity.this, object.getString("msg"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                hideLoading();
                ToastUtils.showMessage(BaseChatActivity.this, getString(R.string.network_error));
            }
        });
    }

    /**
     * Clears and nulls msgList, releases and nulls the adapter, stops sensor updates and releases
     * the wake lock only when it is held; after this msgList and chatAdapter are null.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (msgList != null) {
            msgList.clear();
            msgList = null;
        }
        if (chatAdapter != null) {
            chatAdapter.release();
            chatAdapter = null;
        }
        unregisterSensor();
        if (sensorManager != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    /**
     * Acts only when both the event's targetId and its messageType match this screen and the event
     * carries a deleted list; removal from msgList relies on the beans' equals. Only micro-app
     * chats get onMessagesEmpty, and only once the adapter holds no messages.
     */
    @UIEventHandler(UIEventType.RefreshChatMessage)
    public void refreshChatMessage(UIEvent event) {
        List deletedList = (List) event.getData("deletedMsgBodyBean");
        String targetId = event.getString("targetId");
        String messageType = event.getString("messageType");
        if (StringUtils2.equals(targetId, getTargetId()) && StringUtils2.equals(messageType, getMessageType())
                && deletedList != null) {
            msgList.removeAll(deletedList);
            chatAdapter.removeMessages(deletedList);
            chatAdapter.notifyDataSetChanged();
            if (this instanceof MicroAppChatActivity && chatAdapter.getMessages().size() <= 0) {
                onMessagesEmpty();
            }
        }
    }

    /**
     * Title updates are posted with runOnUiThread so they run on the UI thread whichever thread
     * delivers the event; titleBar stays null until a subclass sets it, and then nothing changes.
     */
    @UIEventHandler(UIEventType.WebSocketStartConn)
    public void startConnWebSocket(UIEvent event) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (titleBar != null) {
                        titleBar.setTitle(getResources().getString(R.string.websocket_connectting));
                    }
                }
            });
        }
    }

    /**
     * Replaces the connecting text with getTargetName once the socket reports success.
     */
    @UIEventHandler(UIEventType.WebSocketConnSuccess)
    public void webSocketConnSuccess(UIEvent event) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (titleBar != null) {
                        titleBar.setTitle(getTargetName());
                    }
                }
            });
        }
    }

    /**
     * One ContentDialog is created lazily and reused. Each call replaces its text and OK listener,
     * and show is skipped when the dialog is already visible, so a second call only updates the
     * text.
     */
    protected void showContentDialog(String content) {
        if (contentDialog == null) {
            contentDialog = new ContentDialog(getActivity());
        }
        contentDialog.setContent(content);
        contentDialog.setCancelable(true);
        contentDialog.setCanceledOnTouchOutside(true);
        contentDialog.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (contentDialog.isShowing()) {
                    contentDialog.dismiss();
                }
            }
        });
        if (!contentDialog.isShowing()) {
            contentDialog.show();
        }
    }

    /**
     * Opens a task-creation web page with the message text URL-encoded as UTF-8. User chats use
     * the plain task URL; the types group, teamGroup, groupMeeting and groupTraining add the
     * discussion group id; any other type does nothing. UTF-8 is always supported in Java, so the
     * catch only prints.
     */
    private void convertToTask(ReceivedMessageBodyBean bean) {
        try {
            String type = bean.getType();
            if (TextUtils.equals("user", type)) {
                String url = UrlBuilder.getCreateTaskUrl(URLEncoder.encode(bean.getMessage().getMsg(), "UTF-8"));
                QrCardUtils.openWebPage(getActivity(), url);
            } else if (TextUtils.equals("group", type) || TextUtils.equals("teamGroup", type)
                    || TextUtils.equals("groupMeeting", type) || TextUtils.equals("groupTraining", type)) {
                String url = UrlBuilder.getCreateGroupTaskUrl(bean.getDiscussionGroupId(),
                        URLEncoder.encode(bean.getMessage().getMsg(), "UTF-8"));
                QrCardUtils.openWebPage(getActivity(), url);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 切换到语音输入
     */
    protected void showVoiceInput() {
        // On microphone grant it hides the text field, input bar and voice switch and shows the
        // keyboard switch and recorder; any of these views a subclass left null is skipped. A
        // denial shows the microphone explanation dialog.
        PermissionRequest.with(getActivity()).permission(PermissionConstants.MICROPHONE).callback(new PermissionRequest.PermissionCallback() {
            @Override
            public void onGranted(int requestCode) {
                if (inputEditText != null) {
                    inputEditText.setVisibility(View.GONE);
                }
                if (inputBarLayout != null) {
                    inputBarLayout.setVisibility(View.GONE);
                }
                if (voiceSwitchButton != null) {
                    voiceSwitchButton.setVisibility(View.GONE);
                }
                if (keyboardSwitchButton != null) {
                    keyboardSwitchButton.setVisibility(View.VISIBLE);
                }
                if (audioRecorderButton != null) {
                    audioRecorderButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onDenied(int requestCode) {
                showPermissionDeniedDlg(getString(R.string.permission_microphone_des), false);
            }
        });
    }

    /**
     * After the camera permission is granted, the photo file is named by the current time in
     * milliseconds, for example 123456789.jpg, inside the camera image directory, and the capture
     * is requested with code 1.
     */
    public void takePhoto() {
        PermissionUtils.lastPromptTime = System.currentTimeMillis();
        PermissionRequest.with(getActivity()).permission(PermissionConstants.CAMERA).callback(new PermissionRequest.PermissionCallback() {
            @Override
            public void onGranted(int requestCode) {
                File dir = StoragePaths.getCameraImageDir();
                File photoFile = new File(dir, String.valueOf(System.currentTimeMillis()) + ".jpg");
                QrCardUtils.takePhoto(getActivity(), photoFile, 1);
            }

            @Override
            public void onDenied(int requestCode) {
                showPermissionDeniedDlg(getString(R.string.permission_camera_des), false);
            }
        });
    }

}
