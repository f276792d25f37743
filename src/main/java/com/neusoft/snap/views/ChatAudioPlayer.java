/*
 * Plays chat voice messages for one message bubble: a click marks an incoming clip as played,
 * stops whatever clip is playing, then plays the local file or downloads it first. Playback state
 * is shared across all instances through static fields (mediaPlayer, isPlaying, playingBean,
 * activePlayer, audioManager), so a click on any bubble can stop another bubble's clip. Downloads
 * run on a plain thread and post a message to PlayerHandler, which plays the file on the thread
 * whose looper the handler was created with. When a clip completes, the player picks the next
 * unplayed incoming voice message that is later in messageBeans, marks it played in the database
 * and continues with it in the same way. Output follows the user's loudspeaker setting, but in
 * security mode it always takes the earpiece path.
 */
package com.neusoft.snap.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zalteto.cflac.R;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.nmaf.im.beans.ReceivedMessageFileBean;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.snap.activities.im.BaseChatActivity;
import com.neusoft.snap.storage.StoragePaths;
import com.neusoft.snap.db.SnapDBManager;
import com.neusoft.snap.utils.FileDownloader;
import com.neusoft.snap.utils.MessageUtils;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ChatAudioPlayer implements View.OnClickListener {

    /**
     * Voice files live at this directory + chatId + separator + file name; both click paths and
     * the completion path build the same layout.
     */
    private String path = StoragePaths.getVoiceDir();
    private String saveFolder;
    private String fileId;
    private String fileName;
    private String localPath;
    /**
     * Relative path, joined in downloadVoiceFile with UrlBuilder.getResourceUrl() and a fileId
     * query.
     */
    private String downloadUrl = "mobile/file/voice/download";
    ReceivedMessageBodyBean currentBean; //当前点击的语音对象
    public static ReceivedMessageBodyBean playingBean=null; //正在播放的语音对象
    public static ReceivedMessageBodyBean nextBean=null; //下一条语音对象
    /**
     * While true, onClick returns at once, before any clip is marked played or stopped.
     */
    public static boolean clickLocked = false;
    List<ReceivedMessageBodyBean> messageBeans = new ArrayList<>();
    Context context;
    public static boolean isPlaying = false;
    private int retryCount = 0;
    /**
     * Static, so only one clip plays per process; playVoice replaces it and stopVoice releases it.
     */
    static MediaPlayer mediaPlayer;
    private AnimationDrawable voiceAnimation = null;
    private BaseAdapter adapter;
    String currentUserId = "";
    String chatId = "";
    /**
     * Set by the constructor while nothing plays, and again each time playback starts. onClick stops the current clip
     * through this reference, so it must point at the instance whose clip is playing.
     */
    public static ChatAudioPlayer activePlayer;
    /**
     * Overwritten by every constructor; the static mode methods do nothing while it is still null,
     * that is, before any instance exists.
     */
    private static AudioManager audioManager;
    private boolean securityFlag = false;
    ImageView voiceImage;
    /**
     * Created with the constructing thread's looper, so download results are played on that thread
     * and not on the download thread.
     */
    PlayerHandler handler = new PlayerHandler(this);

    /**
     * Holds the player weakly, so a pending download does not keep a discarded player alive; if it
     * has been collected, the message is dropped.
     */
    static class PlayerHandler extends Handler {
        WeakReference<ChatAudioPlayer> ownerRef;

        PlayerHandler(ChatAudioPlayer chatAudioPlayer) {
            ownerRef = new WeakReference<>(chatAudioPlayer);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ChatAudioPlayer player = ownerRef.get();
            if (player == null) { return; }
            // msg.what carries FileDownloader's result, and only 0 leads to playback; any other
            // value plays nothing.
            if(msg.what == 0){
                player.playVoice((String)msg.obj, player.isVoicePlaySpeaker());
            }
        }
    }

    /**
     * Reads the setting on every call, so a change applies from the next clip, including a clip
     * that is continued automatically.
     */
    public boolean isVoicePlaySpeaker(){
        boolean isModeVoicePlaySpeaker = UserProfileManager.getInstance().getPersonalSetting().isModeVoicePlaySpaker();
        if(securityFlag){
            return false;
        }
        return isModeVoicePlaySpeaker;
    }

    /**
     * activePlayer is taken only when nothing plays, so building a new bubble while a clip runs
     * keeps the reference to the instance that is playing.
     */
    public ChatAudioPlayer(Context context, BaseAdapter adapter, ReceivedMessageBodyBean bean, ImageView voiceImage, String _chatId, List<ReceivedMessageBodyBean> messageBeans) {
        this.voiceImage = voiceImage;
        this.currentBean = bean;
        this.context = context;
        this.adapter = adapter;
        this.chatId = _chatId;
        this.messageBeans = messageBeans;
        if (!isPlaying) {
            activePlayer = this;
        }
        currentUserId = UserProfileManager.getInstance().getCurrentUser().getUserId();
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Returns the first match in list order, not the earliest one by time: a voice entry from
     * another sender, with a non-zero length, later than currentBean and with voiceState 0.
     * Example: current A (t=10), list [B own t=20, C other t=30 unplayed, D other t=25 unplayed]
     * gives C. Returns null for a null list, a null current bean or no match.
     */
    public ReceivedMessageBodyBean findNextUnplayedBean(ReceivedMessageBodyBean currentBean, List<ReceivedMessageBodyBean> messageBeans){
        ReceivedMessageBodyBean unPlayedBean = new ReceivedMessageBodyBean();
        boolean findNextFlag = false;
        if(messageBeans == null || currentBean == null){
            return null;
        }
        for(ReceivedMessageBodyBean each : messageBeans){
            ReceivedMessageFileBean fileBean = each.getMessage().getFmfb();
            if("file".equals(fileBean.getFrom())){
                if(fileBean.getSecond() != 0.00 && !each.getSender().equals(currentUserId) && each.getTime() > currentBean.getTime() && each.getMessage().getFmfb().getVoiceState() == 0){
                    findNextFlag = true;
                    unPlayedBean = each;
                    break;
                }
            }
        }
        if(findNextFlag){
            return unPlayedBean;
        }
        return null;
    }

    /**
     * Passes a null list, so findNextUnplayedBean returns null and a security-mode clip never
     * continues into the next message.
     */
    public ChatAudioPlayer(Context context, BaseAdapter adapter, ReceivedMessageBodyBean bean, ImageView voiceImage, String _chatId, boolean securityFlag) {
        this(context, adapter, bean, voiceImage, _chatId, null);
        this.securityFlag = securityFlag;
    }

    /**
     * 设置通信模式,使声音优先走听筒
     */
    static public void setCommunicationMode() {
        if (audioManager == null) return;
        // From Lollipop on, uses MODE_IN_COMMUNICATION and calls the hidden
        // AudioSystem.setForceUse through reflection; if the reflection fails, the failure is only
        // logged and the mode change stays. Older versions use MODE_IN_CALL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            if (audioManager.getMode() != AudioManager.MODE_IN_COMMUNICATION) {
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            }
            try {
                // 通过反射调用隐藏的 AudioSystem.setForceUse
                Class audioSystemClass = Class.forName("android.media.AudioSystem");
                Method setForceUse = audioSystemClass.getMethod("setForceUse", int.class, int.class);
                setForceUse.invoke(null, 1, 0);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        } else if (audioManager.getMode() != AudioManager.MODE_IN_CALL) {
            audioManager.setMode(AudioManager.MODE_IN_CALL);
        }
        // The speaker is switched off, and the music stream raised to its maximum with the volume
        // UI shown, only when it was on.
        if(audioManager.isSpeakerphoneOn()){
            audioManager.setSpeakerphoneOn(false);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                    audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
                    AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_ALLOW_RINGER_MODES);
        }
    }

    /**
     * 设置扬声器,并开启免提模式
     */
    public static void setSpeakerMode() {
        if (audioManager == null) return;
            // Turns the speaker on and returns the mode to normal; the volume change below runs
            // only if the speaker still reads as off after that.
            audioManager.setSpeakerphoneOn(true);
            audioManager.setMode(AudioManager.MODE_NORMAL);

        if(!audioManager.isSpeakerphoneOn()){
            audioManager.setSpeakerphoneOn(true);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                    audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
                    AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_ALLOW_RINGER_MODES);
        }
    }

    /**
     * Each call creates a new MediaPlayer and overwrites the static reference, so the previous one
     * must already have been released by stopVoice. If setDataSource or prepare throws an
     * IOException, the error is logged, the player is released and isPlaying stays false.
     */
    public void playVoice(String path, boolean useSpeaker) {
        // Proximity sensor registration is paired with the unregister call in stopVoice and is
        // skipped in security mode or outside BaseChatActivity.
        if(!securityFlag && context instanceof BaseChatActivity){
            ((BaseChatActivity)context).registerSensor();
        }
        if(useSpeaker){
            setSpeakerMode();
        } else {
            setCommunicationMode();
        }
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
            // isPlaying and playingBean are set only after prepare succeeds, so a file that fails
            // to load leaves them as stopVoice left them.
            isPlaying = true;
            playingBean = currentBean;
            mediaPlayer.start();
            startVoiceAnimation();
            // The list redraws the animation on playingBean's row: after a completion this
            // player's image is still the previous clip's bubble.
            adapter.notifyDataSetChanged();
            // Taken here as well as in the constructor, so a click on any bubble stops this clip
            // through activePlayer.
            activePlayer = this;
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Called by MediaPlayer after the clip ends, and also after an error because
                    // the error listener below returns false.
                    stopVoice();
                    if(securityFlag){
                        Intent intent = new Intent();
                        intent.setAction("com.neusoft.snap.SEC_MESSAGE");
                        intent.putExtra("msg", "Sec_Audio_Played");
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("data", currentBean);
                        intent.putExtras(bundle);
                        context.sendBroadcast(intent);
                    }
                    // stopVoice does not clear playingBean, so the search starts from the clip
                    // that just finished.
                    nextBean = findNextUnplayedBean(playingBean, messageBeans);
                    if(nextBean == null){
                        return;
                    }
                    currentBean = nextBean; //下一条语音播放
                    //将语音设为已播放
                    currentBean.getMessage().getFmfb().setVoiceState(1);
                    String content = MessageUtils.serialize(currentBean);
                    SnapDBManager.getInstance(context.getApplicationContext()).updateMessage(content, currentBean.getId());
                    //下载并播放下一条语音
                    saveFolder = ChatAudioPlayer.this.path + chatId + File.separator;
                    fileId = nextBean.getMessage().getFmfb().getId();
                    fileName = fileId + "." + nextBean.getMessage().getFmfb().getExt();
                    localPath = saveFolder + fileName;
                    if(!new File(localPath).exists()){//若本地没有该语音，则下载
                        // The download thread posts the result to handler, which then plays the
                        // file the same way as the direct branch.
                        downloadVoiceFile(downloadUrl, saveFolder, fileName, fileId);
                    } else {
                        playVoice(localPath, isVoicePlaySpeaker());
                    }

                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Returning false makes MediaPlayer call the completion listener next, so a
                    // failed clip is stopped and playback moves on to the next one.
                    return false;
                }
            });
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Sensor, animation, player and audio mode are all undone here, but isPlaying is cleared and
     * the list refreshed even when no player exists.
     */
    public void stopVoice() {
        if(!securityFlag && context instanceof BaseChatActivity){
            ((BaseChatActivity)context).unregisterSensor();
        }
        stopVoiceAnimation();
        if (mediaPlayer != null) {
            mediaPlayer.setOnErrorListener(null);
            mediaPlayer.stop();
            mediaPlayer.release();
            // Restores the normal mode that setCommunicationMode or setSpeakerMode changed, and
            // only when a player existed.
            audioManager.setMode(AudioManager.MODE_NORMAL); //释放对应用的语音设置和模式
        }
        isPlaying = false;
        adapter.notifyDataSetChanged();
    }


    /**
     * The image must hold an AnimationDrawable after setImageResource; the cast throws otherwise.
     * The drawable follows the sender: own messages use the right-hand animation.
     */
    public void startVoiceAnimation() {
        if (currentBean.getSender().equals(currentUserId)) {//自己发送的语音
            voiceImage.setImageResource(R.drawable.anim_chat_voice_right);
        } else {
            voiceImage.setImageResource(R.drawable.anim_chat_voice_left);
        }
        voiceAnimation = (AnimationDrawable) voiceImage.getDrawable();
        voiceAnimation.start();
    }

    /**
     * Puts back a static frame chosen by sender and stops the animation only if one was started on
     * this instance.
     */
    public void stopVoiceAnimation() {
        if (currentBean.getSender().equals(currentUserId)) {
            voiceImage.setImageResource(R.drawable.voice_left3);
        } else {
            voiceImage.setImageResource(R.drawable.voice_right3);
        }
        if (voiceAnimation != null) {
            voiceAnimation.stop();
        }
    }

    /**
     * Order matters: lock check, mark as played, stop any clip that is playing, then play the
     * tapped clip or download it.
     */
    @Override
    public void onClick(View v) {
        if(clickLocked){
            return;
        }

        //将语音设为已播放
        if(!currentBean.getSender().equals(currentUserId) && (currentBean.getMessage().getFmfb().getVoiceState()==0)){
            currentBean.getMessage().getFmfb().setVoiceState(1);
            String content = MessageUtils.serialize(currentBean);
            SnapDBManager.getInstance(context.getApplicationContext()).updateMessage(content, currentBean.getId());
        }
        /*当前有语音在播放时，将其停止播放*/
        if (isPlaying) {
            isPlaying = false;
            // Stops through activePlayer and not this, because the clip may belong to another
            // bubble's instance.
            activePlayer.stopVoice();
            if (playingBean != null) {
                // A tap on the bubble that is playing only stops it: playingBean is cleared and
                // nothing restarts. A tap on another bubble goes on to play that one.
                if (playingBean.hashCode() == currentBean.hashCode()) {
                    playingBean = null; //该标志位用来保证当前点击的语音条与正在播放的语音条为一个时，只作停止，不再播放
                    return;
                }
            }
        }
        /*自己发送的语音消息*/
        if(currentBean.getSender().equals(currentUserId)){
            // Own messages first try the stored file name, then fileId.ext, and download only if
            // neither file exists.
            saveFolder = path + chatId + File.separator;
            fileName = currentBean.getMessage().getFmfb().getName();
            localPath = saveFolder + fileName;
            if(!new File(localPath).exists()){//若本地没有该语音，再下载，有则直接播放
                fileId = currentBean.getMessage().getFmfb().getId();
                fileName = fileId + "." + currentBean.getMessage().getFmfb().getExt();
                localPath = saveFolder + fileName;
                if(!new File(localPath).exists()){//若本地没有该语音，再下载，有则直接播放
                    downloadVoiceFile(downloadUrl, saveFolder, fileName, fileId);
                } else {
                    playVoice(localPath, isVoicePlaySpeaker());
                }
            } else {
                playVoice(localPath, isVoicePlaySpeaker());
            }
        } else {/*其他人发送的语音消息*/
            saveFolder = path + chatId + File.separator;
            fileId = currentBean.getMessage().getFmfb().getId();
            fileName = fileId + "." + currentBean.getMessage().getFmfb().getExt();
            localPath = saveFolder + fileName;
            if(!new File(localPath).exists()){//若本地没有该语音，再下载，有则直接播放
                downloadVoiceFile(downloadUrl, saveFolder, fileName, fileId);
            } else {
                playVoice(localPath, isVoicePlaySpeaker());
            }
        }
    }

    /**
     * Always returns false; the real result arrives later through handler. Example URL: base +
     * mobile/file/voice/download?fileId=42.
     */
    public boolean downloadVoiceFile(String url, String folderPath, final String fileName, String fileId) {
        String baseUrl = UrlBuilder.getResourceUrl();
        final String fullUrl = baseUrl + url + "?fileId=" + fileId;
        final String saveFolder = folderPath;
        final String fileNameFinal = fileName;
        Thread thread = new Thread(new Runnable(){

            public void run() {
                int errorFlag = FileDownloader.download(fullUrl, saveFolder, fileName);
                Message msg = new Message();
                msg.what = errorFlag;
                msg.obj = saveFolder + fileNameFinal;
                handler.sendMessage(msg);
            }
        });
        thread.start();
        return false;
    }

}
