/*
 * Wraps a third-party meeting SDK in one process-wide object. It authenticates a channel against a
 * web service, starts and joins meetings using flags gathered through its setters, and relays SDK
 * callbacks to listeners the app registers. startMeeting and joinMeeting refuse to run, reporting
 * action code 1003, until sdk.isInitialized() holds. A successful auth stores channelId and authId
 * in static fields, and later operation-log calls carry them. Outcomes reach an ActionListener as
 * pairs of numeric codes, while meeting status, user join and leave, live stream and chat events
 * go to dedicated listeners set through the add methods.
 */
package meeting.confcloud.cn.bizaudiosdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.util.List;

import meeting.confcloud.cn.bizaudiosdk.bean.GsonBeanAuthResult;
import meeting.confcloud.cn.bizaudiosdk.bizconflistener.BizConfEndClickListener;
import meeting.confcloud.cn.bizaudiosdk.bizconflistener.BizConfInMeetingServiceListener;
import meeting.confcloud.cn.bizaudiosdk.bizconflistener.BizConfMeetingServiceListener;
import meeting.confcloud.cn.bizaudiosdk.menum.BizconfMeetingStatus;
import meeting.confcloud.cn.bizaudiosdk.tools.SharedPreferencesTools;

import org.apache.commons.lang.StringUtils;
import org.jetbrains.annotations.Nullable;

import us.zoom.sdk.InMeetingAudioController;
import us.zoom.sdk.InMeetingChatController;
import us.zoom.sdk.InMeetingLiveStreamController;
import us.zoom.sdk.MeetingStatus;
import us.zoom.sdk.MobileRTCSDKError;
import us.zoom.sdk.aj;
import us.zoom.sdk.an;
import us.zoom.sdk.ap;
import us.zoom.sdk.as;
import us.zoom.sdk.h;
import us.zoom.sdk.i;
import us.zoom.sdk.n;
import us.zoom.sdk.p;
import us.zoom.sdk.r;
import us.zoom.sdk.t;
import us.zoom.sdk.u;

/**
 * getInstance keeps only one instance. Because this class implements the listed callback
 * interfaces, the object itself is handed to the SDK services as a listener. Many of the resulting
 * overrides below have empty bodies.
 */
public class AudioServers implements
        Constants,
        InMeetingLiveStreamController.a,
        as,
        n,
        t {
    /**
     * Fixed value 0x64, which is 100, written into the dmI field of every start request.
     */
    private static final int STYPE=0x64;
    private Context context;
    private ActionListener mActionListener;
    private static AudioServers audioServers = null;
    /**
     * Set only in authSdk's onPostExecute when the auth status is 100, and read as text by the
     * operation logs in startMeeting and joinMeeting. It stays 0 until such an auth arrives.
     */
    private static int authId = 0;
    private boolean no_invite;
    /**
     * Holds the channel of the last successful auth. It stays empty before that, so earlier
     * operation logs carry an empty channel.
     */
    private static String channelId = "";
    /**
     * Replaced by the background auth call. onPostExecute treats a null value here as action 1000.
     */
    private GsonBeanAuthResult gsonBeanAuthResult = new GsonBeanAuthResult();
    private WebServerOperation webServerOperation;
    /**
     * InviteOptions_DATA and the flags below are read at the moment of each start or join and
     * copied into a fresh option object. A change therefore applies from the next call on, not to
     * a meeting already started.
     */
    private int InviteOptions_DATA = 0;
    private int meetingViewOptions = 0;
    private boolean disableMeetingTitle;
    private boolean disableCallIn;
    private boolean disableCallOut;
    private boolean disableDriverMode;
    /**
     * While empty, no webinar token is put into the join options. setWebinar_token fills it.
     */
    private String webinar_token = "";
    /**
     * Only read and written through its getter and setter in this class.
     */
    private boolean endButtonStatus = false;

    /**
     * Copied into the dlS field of the start and join options. It stays false unless
     * setMeetingSettingConnectAudio is called.
     */
    private boolean meetingSettingConnectAudio = false;
    private boolean disableTopBar;

    public boolean isDisableTopBar() {
        return disableTopBar;
    }

    public void setDisableTopBar(boolean disableTopBar) {
        this.disableTopBar = disableTopBar;
    }

    private boolean disableBottomBar;
    private SDKInitializeListener mSDKInitializeListener;
    private BizInMeetingServiceListener mBizInMeetingServiceListener;
    private BizMeetingFinishedListener mBizMeetingServiceListener;
    private BizInMeetingLiveStreamListener mBizInMeetingLiveStreamListener;
    private BizConfInMeetingServiceListener mBizConfInMeetingServiceListener;
    public BizConfEndClickListener bizConfEndClickListener;
    public BizConfMeetingServiceListener bizConfMeetingServiceListener;

    public boolean isDisableDriverMode() {
        return disableDriverMode;
    }

    public void setDisableDriverMode(boolean disableDriverMode) {
        this.disableDriverMode = disableDriverMode;
    }

    public boolean isDisableCallOut() {
        return disableCallOut;
    }

    public void setDisableCallOut(boolean disableCallOut) {
        this.disableCallOut = disableCallOut;
    }

    public boolean isDisableCallIn() {
        return disableCallIn;
    }

    public void setDisableCallIn(boolean disableCallIn) {
        this.disableCallIn = disableCallIn;
    }

    public boolean isDisableMeetingTitle() {
        return disableMeetingTitle;
    }

    public void setDisableMeetingTitle(boolean disableMeetingTitle) {
        this.disableMeetingTitle = disableMeetingTitle;
    }

    public int getMeetingViewOptions() {
        return meetingViewOptions;
    }

    public void setMeetingViewOptions(int meetingViewOptions) {
        this.meetingViewOptions = meetingViewOptions;
    }

    public boolean isDisableBottomBar() {
        return disableBottomBar;
    }

    public void setDisableBottomBar(boolean disableBottomBar) {
        this.disableBottomBar = disableBottomBar;
    }

    private boolean meetingSettingCloseCamera;
    public static final int SEND_TOAST_HTTP_STATUS_MESSAGE = 100001;
    /**
     * Built with the no-argument constructor during field initialization, so it binds to the
     * looper of the thread that first calls getInstance. A SEND_TOAST_HTTP_STATUS_MESSAGE must
     * carry an Integer in msg.obj, which is unboxed and reported with action 1004. Other message
     * kinds are ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SEND_TOAST_HTTP_STATUS_MESSAGE:
                    if (mActionListener!=null){
                        mActionListener.onAction(1004,(int)msg.obj);
                    }
                    break;
                default:
                    break;
            }

        }
    };

    private String mTag = "AudioServersMorgan";

    public boolean isEndButtonStatus() {
        return endButtonStatus;
    }

    public void setEndButtonStatus(boolean endButtonStatus) {
        this.endButtonStatus = endButtonStatus;
    }

    /**
     * The context passed here is kept for the singleton's whole life and is used for system
     * services, preference access and SDK calls.
     */
    private AudioServers(Context context) {
        this.context = context;
        webServerOperation = new WebServerOperation();
    }
    /**
     * The first caller's context is kept, and later calls return the same object while ignoring
     * their argument. synchronized stops two threads from each creating an instance.
     */
    public static synchronized AudioServers getInstance(Context context) {
        if (audioServers == null) {
            audioServers = new AudioServers(context);
        }
        return audioServers;
    }

    public Handler getHandler() {
        return mHandler;
    }

    /**
     * With no network, this reports (1005, 0) and stops. Otherwise it loads sdk_version and, on a
     * background task, sends channelId and a token to the auth service. When sdk.isInitialized()
     * is already true, nothing happens at all, not even a listener callback.
     */
    public void authSdk(final String channelId, final String channelKey) {
        try {
            if (isNetworkConnected()) {
                // The properties file must be loaded before getStringValue can read sdk_version
                // from it.
                PropertiesTools.getPropertiesIns(context, "config.properties");
                final String DSKVersion = PropertiesTools.getStringValue("sdk_version");
                // The token is the MD5 digest of channelId, a pipe and channelKey; for example,
                // channel abc with key k hashes the text abc|k. channelKey is not passed to the
                // auth call in any other form.
                final String token = MD5Tool.getMD5Digest(channelId + "|" + channelKey);

                final ap sdk = ap.aCB();

                if (!sdk.isInitialized()) {
                    // doInBackground runs the blocking auth request off the main thread.
                    // onPostExecute then runs on the main thread, so the sdk.a call and any
                    // listener callbacks happen there.
                    new AsyncTask<String, Void, Integer>() {
                        @Override
                        protected Integer doInBackground(String... urls) {
                            gsonBeanAuthResult = webServerOperation.
                                    auth(channelId, token, DSKVersion, context);

                            return 1;
                        }

                        @Override
                        protected void onPostExecute(Integer integer) {
                            // Only status 100 counts as success. In that case the auth id and
                            // channel are stored statically, and the returned key and secret are
                            // passed to sdk.a together with this object.
                            if (gsonBeanAuthResult != null && gsonBeanAuthResult.getStatus() == 100) {
                                GsonBeanAuthResult.DataBean dataBean = gsonBeanAuthResult.getData();
                                authId = dataBean.getAuthId();
                                AudioServers.channelId = channelId;
                                sdk.a(context, dataBean.getKey(), dataBean.getSecret(), "sdk.meetings.example", AudioServers.this, true);
                                BizVideoService.isAutoSuccessed = true;
                            } else {
                                BizVideoService.isAutoSuccessed = false;
                                if (mActionListener!=null) {
                                    if (gsonBeanAuthResult == null) {
                                        mActionListener.onAction(1000, 0);
                                    } else if (gsonBeanAuthResult.getStatus() == 0) {
                                        mActionListener.onAction(1002, 1001);
                                    } else {
                                        mActionListener.onAction(1002, gsonBeanAuthResult.getStatus());
                                    }
                                }
                            }
                            super.onPostExecute(integer);
                        }
                    }.execute();
                }
            } else {
                if (mActionListener!=null){
                    mActionListener.onAction(1005, 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A network that is still connecting counts as available, so authSdk may go ahead before the
     * link is fully up.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }




    /**
     * Returns the service's answer unchanged. Unlike start and join, no isInitialized check is
     * made first.
     */
    public boolean dialOutUser(String number, String name, boolean firstCallout){
        final ap sdk = ap.aCB();
        r meetingService = sdk.aCE();
        return meetingService.dialOutUser(number,name,firstCallout);
    }

    /**
     * Cancels only when aCn() returns true, a check the log labels isDialOutInProgress. Otherwise
     * it returns false without calling cancelDialOut.
     */
    public boolean cancelDialOut(boolean firstCalloutCancel){
        final ap sdk = ap.aCB();
        r meetingService =sdk.aCE();
        if (meetingService.aCn()){
            Log.d(mTag, "isDialOutInProgress: true");
            return meetingService.cancelDialOut(firstCalloutCancel);
        }else {
            Log.d(mTag, "isDialOutInProgress: false");
        }
        return false;
    }

    /**
     * Passes the given listener to meetingService on every call.
     */
    public void addDialOutListener(BizDialOutListener bizDialOutListener){
        final ap sdk = ap.aCB();
        r meetingService =sdk.aCE();
        meetingService.a(bizDialOutListener);
    }

    /**
     * Requires an initialized SDK, otherwise reporting (1003, 0), and a meeting number made of
     * digits after trimming. A bad number is only logged, with no listener callback. The operation
     * log runs on a background task that is not awaited, so the start goes ahead whether or not
     * logging succeeds.
     */
    public void startMeeting(final String userId, final String userName, final String authToken,
                             final String meetingNo, final String cuid,final String zoomToken) {

        final ap sdk = ap.aCB();

        if (!sdk.isInitialized()){
            if (mActionListener!=null){
                mActionListener.onAction(1003,0);
            }
            return ;
        }

        // StringUtils.isNumeric returns true for an empty string, so the explicit empty test is
        // what rejects a blank number. For example, "1234" passes, while "12 34" and "-5" fail.
        if (meetingNo.trim().equals("")||!StringUtils.isNumeric(meetingNo.trim())) {
            Log.e(mTag, "meetingNo error");
            return;
        }

        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... urls) {
                // authId and channelId hold whatever the last successful auth stored, so a start
                // made before any auth logs an empty channel and 0.
                webServerOperation.
                        recordOperationLog("start", channelId, meetingNo, userName, userId, authId + "", "", cuid);
                return null;
            }
        }.execute();


        r meetingService = sdk.aCE();
        // Every option field is taken from this object's current state at this moment.
        aj mStartParams = new aj();
        mStartParams.participant_id = cuid;
        mStartParams.invite_options = InviteOptions_DATA;
        mStartParams.dlS = meetingSettingConnectAudio;
        mStartParams.no_video = meetingSettingCloseCamera;
        mStartParams.no_titlebar = disableTopBar;
        mStartParams.no_bottom_toolbar = disableBottomBar;
        mStartParams.no_invite = no_invite;
        mStartParams.no_driving_mode = disableDriverMode;
        mStartParams.no_dial_in_via_phone = disableCallIn;
        mStartParams.no_dial_out_to_phone = disableCallOut;
        mStartParams.meeting_views_options = meetingViewOptions;
        an meetingParams = new an();
        meetingParams.userId = userId;
        meetingParams.dmH = authToken;
        meetingParams.dmI = STYPE;
        meetingParams.displayName = userName;
        meetingParams.dmF = meetingNo;
        // TextUtils.isEmpty treats null and "" alike, so when the last parameter is missing,
        // authToken fills dmJ as well as dmH.
        if (!TextUtils.isEmpty(zoomToken)) {
            meetingParams.dmJ = zoomToken;
        }else {
            meetingParams.dmJ = authToken;
        }

        meetingService.a(context, meetingParams, mStartParams);

    }

    /**
     * Has the same effect as setAutoConnectVoIPWhenJoinMeeting, and does nothing when aCH()
     * returns null.
     */
    public void setAutoConnectVoIP(boolean microphone){
        ap sdk = ap.aCB();
        u meetingSettings = sdk.aCH();
        if (meetingSettings != null){
            meetingSettings.setAutoConnectVoIPWhenJoinMeeting(microphone);
        }
    }

    /**
     * This is the password variant of join. webInaToken only goes into the operation log; the
     * token placed into the join options is the webinar_token field. An invalid meeting number
     * returns without a log line or a callback.
     */
    public void joinMeeting(final String userName, final String meetingNo, final String password,final String webInaToken, final String cuid ) {
        final ap sdk = ap.aCB();

        if (!sdk.isInitialized()){
            if (mActionListener!=null){
                mActionListener.onAction(1003,0);
            }
            return ;
        }

        if (meetingNo.trim().equals("")||!StringUtils.isNumeric(meetingNo.trim())) {
            return;
        }

        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... urls) {
                webServerOperation.
                        recordOperationLog("join", channelId, meetingNo, userName, "", authId + "", webInaToken, cuid);
                return null;
            }
        }.execute();


        r meetingService = sdk.aCE();
        p mJoinMeetingOptions = new p();
        mJoinMeetingOptions.invite_options = InviteOptions_DATA;
        mJoinMeetingOptions.participant_id = cuid;
        mJoinMeetingOptions.dlS = meetingSettingConnectAudio;
        mJoinMeetingOptions.no_video = meetingSettingCloseCamera;
        mJoinMeetingOptions.no_titlebar = disableTopBar;
        mJoinMeetingOptions.no_bottom_toolbar = disableBottomBar;
        mJoinMeetingOptions.no_invite = no_invite;
        mJoinMeetingOptions.no_driving_mode = disableDriverMode;
        mJoinMeetingOptions.no_dial_in_via_phone = disableCallIn;
        mJoinMeetingOptions.no_dial_out_to_phone = disableCallOut;
        mJoinMeetingOptions.meeting_views_options = meetingViewOptions;

        // equals is called on the field itself, so setWebinar_token must not be given null.
        if (!webinar_token.equals("")){
            mJoinMeetingOptions.webinar_token = webinar_token;
        }

        meetingService.a(context, meetingNo, userName,password, mJoinMeetingOptions);
    }

    /**
     * Runs the same checks and builds the same options as the password variant, but passes no
     * password and logs the integer that meetingService returns.
     */
    public void joinMeeting(final String userName, final String meetingNo, final String webInaToken, final String cuid) {
        final ap sdk = ap.aCB();

        if (!sdk.isInitialized()){
            if (mActionListener!=null){
                mActionListener.onAction(1003,0);
            }
            return ;
        }

        if (meetingNo.trim().equals("")||!StringUtils.isNumeric(meetingNo.trim())) {
            Log.e(mTag, "meetingNo error");
            return;
        }

        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... urls) {
                webServerOperation.
                        recordOperationLog("join", channelId, meetingNo, userName, "", authId + "", webInaToken, cuid);
                return null;
            }
        }.execute();


        r meetingService = sdk.aCE();
        p mJoinMeetingOptions = new p();
        mJoinMeetingOptions.invite_options = InviteOptions_DATA;
        mJoinMeetingOptions.participant_id = cuid;
        mJoinMeetingOptions.dlS = meetingSettingConnectAudio;
        mJoinMeetingOptions.no_video = meetingSettingCloseCamera;
        mJoinMeetingOptions.no_titlebar = disableTopBar;
        mJoinMeetingOptions.no_bottom_toolbar = disableBottomBar;
        mJoinMeetingOptions.no_invite = no_invite;
        mJoinMeetingOptions.no_driving_mode = disableDriverMode;
        mJoinMeetingOptions.no_dial_in_via_phone = disableCallIn;
        mJoinMeetingOptions.no_dial_out_to_phone = disableCallOut;
        mJoinMeetingOptions.meeting_views_options = meetingViewOptions;
        if (!webinar_token.equals("")){
            mJoinMeetingOptions.webinar_token = webinar_token;
        }

        int ret = meetingService.a(context, meetingNo, userName, mJoinMeetingOptions);
        Log.i(mTag, "onClickBtnJoinMeeting, ret=" + ret);
    }

    /**
     * Reports in a fixed order: first both raw codes to the initialize listener, then
     * meeting-status registration on success, then the action listener. The action listener
     * receives (1007, 0) on success, or 1006 with the combined code otherwise.
     */
    @Deprecated
    @Override
    @SuppressLint("LongLogTag")
    public void onZoomSDKInitializeResult(int errorCode, int internalErrorCode) {
        Log.i("onZoomSDKInitializeResult","errorCode=" + errorCode + " internalErrorCode=" + internalErrorCode);
        if (mSDKInitializeListener!=null){
            mSDKInitializeListener.onSDKInitializeResult(errorCode,internalErrorCode);
        }
        if (errorCode == 0){
            // This is the only place in this class that registers for meeting status
            // callbacks. It runs after every successful initialization.
            registerMeetingServiceListener();
        }
        if (mActionListener!=null){
            // Both codes are concatenated into one number for the listener
            String longerr = errorCode+""+Math.abs(internalErrorCode);
            long sdkerr = Long.parseLong(longerr);

            if (errorCode == 0){
                mActionListener.onAction(1007,errorCode);
            }else {
                mActionListener.onAction(1006,sdkerr);
            }
        }
    }

    /**
     * Passes this object to meetingService so that onMeetingStatusChanged can be fed. The step is
     * skipped when no service object comes back.
     */
    private void registerMeetingServiceListener() {
        final ap sdk = ap.aCB();

        r meetingService = sdk.aCE();

        if (null!= meetingService) {

            meetingService.a(this);
        }
    }

    public boolean isInitialized(){
        return ap.aCB().isInitialized();
    }

    /**
     * Only stores the listener. It fires from onMeetingStatusChanged, which depends on the
     * registration made after a successful initialization.
     */
    public void addMeetingFinishedListener(BizMeetingFinishedListener bizMeetingServiceListener){
        this.mBizMeetingServiceListener = bizMeetingServiceListener;
    }

    /**
     * Besides storing the listener, this passes this object to the in-meeting service.
     * onMeetingUserJoin and onMeetingUserLeave call the listener without a null check, so it must
     * be set before those callbacks fire.
     */
    public void addBizInMeetingServiceListener(BizInMeetingServiceListener bizInMeetingServiceListener){
        this.mBizInMeetingServiceListener = bizInMeetingServiceListener;
        ap.aCB().getInMeetingService().a(this);
    }

    @Override
    public void onMeetingLeaveComplete(long ret) {

    }

    /**
     * Every change goes, mapped, to bizConfMeetingServiceListener. The finished listener hears
     * only IDLE, as onMeetingFinished, and INMEETING, as inMeetingStatus; all other statuses reach
     * only the first listener.
     */
    @Override
    public void onMeetingStatusChanged(MeetingStatus meetingStatus, int errorCode, int internalErrorCode) {
        if (bizConfMeetingServiceListener!=null){
            BizconfMeetingStatus bizconfMeetingStatus = BizconfMeetingStatus.getmValue(meetingStatus);
            bizConfMeetingServiceListener.onMeetingStatusChanged(bizconfMeetingStatus,errorCode,internalErrorCode);
        }
        if (meetingStatus == MeetingStatus.MEETING_STATUS_IDLE) {
            if (mBizMeetingServiceListener!=null){
                mBizMeetingServiceListener.onMeetingFinished();
            }
        }else if (meetingStatus == MeetingStatus.MEETING_STATUS_INMEETING){
            if (mBizMeetingServiceListener!=null){
                mBizMeetingServiceListener.inMeetingStatus();
            }
        }
    }

    public boolean isMeetingSettingCloseCamera() {
        return meetingSettingCloseCamera;
    }

    public void setMeetingSettingCloseCamera(boolean meetingSettingCloseCamera) {
        this.meetingSettingCloseCamera = meetingSettingCloseCamera;
    }

    public void setMeetingSettingConnectAudio(boolean meetingSettingConnectAudio) {
        this.meetingSettingConnectAudio = meetingSettingConnectAudio;
    }

    /**
     * Applied to the settings object right away instead of being stored in a field, unlike the
     * flags copied at start or join. Does nothing if aCH() returns null.
     */
    public void setMuteMyMicrophoneWhenJoinMeeting(boolean microphone){
        ap sdk = ap.aCB();
        u meetingSettings = sdk.aCH();
        if (meetingSettings != null){
            meetingSettings.setMuteMyMicrophoneWhenJoinMeeting(microphone);
        }
    }

    public void oHostChanged(long l) {
    }

    public boolean isMuteMyMicrophoneWhenJoinMeeting() {
        return ap.aCB().aCH().aCq();
    }

    public void setAutoConnectVoIPWhenJoinMeeting(boolean b) {
        ap sdk = ap.aCB();
        u meetingSettings = sdk.aCH();
        if (meetingSettings != null){
            meetingSettings.setAutoConnectVoIPWhenJoinMeeting(b);
        }
    }

    public boolean isAutoConnectVoIPWhenJoinMeeting() {
        return ap.aCB().aCH().aCp();
    }

    protected  String getVersion(){
        return ap.aCB().getVersion(context);
    }



    /**
     * Each of these add methods keeps a single listener, so a later call replaces the earlier one.
     */
    public void addSDKInitializeListener(SDKInitializeListener mSDKInitializeListener) {
        this.mSDKInitializeListener = mSDKInitializeListener;
    }

    public void addActionListener(ActionListener mActionListener) {
        this.mActionListener = mActionListener;
    }

    public ActionListener getActionListener() {
        return mActionListener;
    }

    /**
     * The prompt settings are delegated to SharedPreferencesTools using the stored context, rather
     * than kept in fields of this object.
     */
    public void setDisablePromptTime(boolean isShow) {
        SharedPreferencesTools.INSTANCE.putBoolean(context,isShow);
    }

    public boolean isDisablePromptTime() {
        return SharedPreferencesTools.INSTANCE.getBoolean(context);
    }

    public void setPromptText(String promptText) {
        SharedPreferencesTools.INSTANCE.putSeting(context,promptText);
    }

    public String getPromptText() {
        return SharedPreferencesTools.INSTANCE.getString(context);
    }

    /**
     * This override and the other empty ones below ignore their events.
     */
    @Override
    public void onActiveVideoUserChanged(long l) {
    }

    @Override
    public void onActiveSpeakerVideoUserChanged(long l) {
    }

    @Override
    public void onSpotlightVideoChanged(boolean b) {
    }

    @Override
    public void onUserVideoStatusChanged(long l) {
    }

    @Override
    public void onMicrophoneStatusError(InMeetingAudioController.MobileRTCMicrophoneError mobileRTCMicrophoneError) {
    }

    @Override
    public void onUserAudioStatusChanged(long l) {
    }

    @Override
    public void onHostAskUnMute(long l) {
    }

    @Override
    public void onUserAudioTypeChanged(long l) {
    }

    @Override
    public void onMyAudioSourceTypeChanged(int i) {
    }

    @Override
    public void onLowOrRaiseHandStatusChanged(long l, boolean b) {
    }

    @Override
    public void onMeetingHostChanged(long l) {
    }

    @Override
    public void onMeetingCoHostChanged(long l) {
    }

    @Override
    public void onUserNetworkQualityChanged(long l) {
    }

    @Override
    public void onMeetingFail(int errorCode, int internalErrorCode) {

    }

    /**
     * Only the first id in userList is logged and forwarded, so when one callback carries several
     * ids, the rest are not reported. mBizInMeetingServiceListener must already be set through
     * addBizInMeetingServiceListener.
     */
    @Override
    public void onMeetingUserJoin(List<Long> userList) {
        Log.i("Audioservice","onMeetingUserJoin = " +String.valueOf(userList.get(0)));
        mBizInMeetingServiceListener.getMeetingUserJoin(userList.get(0));
    }

    @Override
    public void onMeetingUserUpdated(long userId) {

    }

    @Override
    public void onWebinarNeedRegister() {

    }

    @Override
    public void onJoinWebinarNeedUserNameAndEmail(i iListener) {

    }

    @Override
    public void onMeetingNeedPasswordOrDisplayName(boolean needPassword, boolean needDisplayName, i iListener) {

    }

    @Override
    public void onMeetingNeedColseOtherMeeting(i iListener) {

    }

    /**
     * As with joins, only the first id in userList reaches the listener, and the listener must
     * already be set.
     */
    @Override
    public void onMeetingUserLeave(List<Long> userList) {
        Log.i("Audioservice","onMeetingUserLeave = " +String.valueOf(userList.get(0)));
        mBizInMeetingServiceListener.getMeetingUserLeave(userList.get(0));
    }

    /**
     * The value lasts for the singleton's life and is used by every later join until changed. An
     * empty string stops a token from being sent.
     */
    public void setWebinar_token(String webinar_token) {
        this.webinar_token = webinar_token;
    }

    @Override
    public void onMeetingSecureKeyNotification(byte[] bytes) {
    }

    public boolean isNo_invite() {
        return no_invite;
    }

    public void setNo_invite(boolean no_invite) {
        this.no_invite = no_invite;
    }

    public int getInviteOptions_DATA() {
        return InviteOptions_DATA;
    }

    public void setInviteOptions_DATA(int inviteOptions_DATA) {
        this.InviteOptions_DATA = inviteOptions_DATA;
    }

    /**
     * Live-stream visibility is stored through SharedPreferencesTools, not in a field.
     */
    public boolean isShowStream() {
        return SharedPreferencesTools.INSTANCE.getLiveStreamBoolean(context);
    }

    public void setShowStream(boolean showStream) {
        SharedPreferencesTools.INSTANCE.putLivestreamBoolean(context,showStream);
    }

    /**
     * Hands the three strings to the controller from aCc() and returns its error value unchanged.
     */
    public MobileRTCSDKError addLiveStreamingURL(String rltmpUrl, String broadcastUrl, String streamName) {
        return ap.aCB().getInMeetingService().aCc().H(rltmpUrl,broadcastUrl,streamName);
    }
    public MobileRTCSDKError stopLiveStream(){
        return ap.aCB().getInMeetingService().aCc().stopLiveStream();
    }

    /**
     * Stores the listener that onLiveStreamStatusChange forwards to, and passes this object to the
     * controller from aCc().
     */
    public void addBizInMeetingLiveStreamController(BizInMeetingLiveStreamListener bizInMeetingLiveStreamListener){
        this.mBizInMeetingLiveStreamListener = bizInMeetingLiveStreamListener;
        ap.aCB().getInMeetingService().aCc().a(this);
    }

    public void addBizConfInMeetingServiceListener(BizConfInMeetingServiceListener bizConfInMeetingServiceListener){
        this.mBizConfInMeetingServiceListener = bizConfInMeetingServiceListener;
    }

    public void leaveCurrentMeeting(boolean b){
        ap.aCB().aCE().leaveCurrentMeeting(b);
    }

    public List<Long> getInMeetingUserIdList(){
        return ap.aCB().getInMeetingService().aCd();
    }

    public String getInMeetingUsername(long userId){
        return ap.aCB().getInMeetingService().cp(userId).getUserName();
    }

    /**
     * Incoming chat is only logged here. Forwarding to the chat listener happens in addChatInfo.
     */
    @Override
    public void onChatMessageReceived(h iSinkMeetingChatMessage) {
        Log.i("AudioService","mobileRTCLiveStreamStatus=" + iSinkMeetingChatMessage);
    }

    @Override
    public void onLiveStreamStatusChange(InMeetingLiveStreamController.MobileRTCLiveStreamStatus mobileRTCLiveStreamStatus) {
        Log.i("AudioService","mobileRTCLiveStreamStatus=" + mobileRTCLiveStreamStatus);
        if (mBizInMeetingLiveStreamListener!=null){
            mBizInMeetingLiveStreamListener.onLiveStreamStatusChange(mobileRTCLiveStreamStatus);
        }
    }

    public void addBizConfMeetingServiceListener(BizConfMeetingServiceListener bizConfMeetingServiceListener){
        this.bizConfMeetingServiceListener = bizConfMeetingServiceListener;
    }

    @Override
    public void onSilentModeChanged(boolean b) {
    }

    public void setLockMeeting(boolean isLock){
        ap.aCB().getInMeetingService().fv(isLock);
    }

    public void setMuteOnEntry(boolean isMuteOnEntry) {
        MobileRTCSDKError ret = ap.aCB().getInMeetingService().aCa().fu(isMuteOnEntry);

        if (ret != MobileRTCSDKError.SDKERR_SUCCESS) {
            return;
        }
    }
    /**
     * These setters pass their flag to the object from aCH() as soon as they are called, rather
     * than keeping it for the next start or join.
     */
    public void setTurnOffMyVideoWhenJoinMeeting(boolean b){
        ap.aCB().aCH().setTurnOffMyVideoWhenJoinMeeting(b);
    }

    public void setDIsableVideoShare(boolean d){
        ap.aCB().aCH().fF(d);
    }
    public void setDIsableHintMeeage(boolean d){
        ap.aCB().aCH().fH(d);
    }
    public void setDIsableH323Callout(boolean d){
        ap.aCB().aCH().fI(d);
    }

    public void setDIsableH323Callin(boolean d){
        ap.aCB().aCH().fJ(d);
    }

    public void setDIsableCaptionHiddle(boolean d){
        ap.aCB().aCH().fK(d);
    }
    public void setDIsableHostLeaveMeeting(boolean d){
        ap.aCB().aCH().fG(d);
    }
    
    /**
     * chatController serves only as a gate. When it is null, or no chat listener is registered,
     * the message is dropped; otherwise iSinkMeetingChatMessage goes to the listener.
     */
    public void addChatInfo(@Nullable InMeetingChatController chatController,@Nullable h iSinkMeetingChatMessage){
        if (chatController!=null){
            if (mBizConfInMeetingServiceListener!=null){
                mBizConfInMeetingServiceListener.onChatMessageReceived(iSinkMeetingChatMessage);
            }
        }
    }

    public void sendChatToUser(long userId, String content){
        ap.aCB().getInMeetingService().aCb().g(userId,content);
    }

    public void sendChatToGroup(InMeetingChatController.MobileRTCChatGroup group, String content){
        ap.aCB().getInMeetingService().aCb().a(group,content);
    }

    public void addBizConfEndButtonClickListener(BizConfEndClickListener bizConfEndClickListener){
        this.bizConfEndClickListener = bizConfEndClickListener;
    }

    /**
     * Calls the end-button listener only when flag is true, passing the context given here rather
     * than the stored one. addBizConfEndButtonClickListener must have run first, because the field
     * is used without a null check.
     */
    public void setBizConfEndButtonClickListener(Context context, boolean flag){
        if (flag){
            bizConfEndClickListener.onClickBizConfEndButton(context, flag);
        }
    }
    public void setVideoQuality720p(boolean enable){
        ap.aCB().aCH().fL(enable);
    }

    /**
     * Returns false when either the SDK object or its in-meeting service is null. Only when both
     * exist is the service's own answer returned.
     */
    public boolean isMeetingConnected(){
        if (ap.aCB()!=null) {
            if (ap.aCB().getInMeetingService()!=null) {
                return ap.aCB().getInMeetingService().isMeetingConnected();
            }
        }
        return false;
    }
}
