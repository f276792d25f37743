/*
 * Runs the screen capture session. On creation it turns the capture grant Intent held by
 * SipShareManager in SDK mode, or by ShareManager otherwise, into a MediaProjection kept in a
 * static field, then tells that same manager the projection exists. Other code reads it through
 * getMediaProjection. Removing the task or destroying the service stops sharing through the
 * manager, and onDestroy clears the projection.
 */
package com.belrozo.videobox.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.RequiresApi;

import com.belrozo.videobox.ZMBaseService;
import com.belrozo.videobox.sdk.SdkModeChecker;
import com.belrozo.videobox.sdk.SipShareManager;

/**
 * description: 录屏Service,通过 MediaProjection 获取屏幕信息
 */
public class ScreenShareService extends ZMBaseService {
  /**
   * Static so callers need no binding; it is null until onCreate obtains it and again after
   * onDestroy.
   */
  static MediaProjection projection;

  @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
  @Override
  public void onCreate() {
    super.onCreate();
    //获取用户授权的 Intent
    MediaProjectionManager mpm = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);

    Intent intent;
    if (SdkModeChecker.isSdkMode()) {
      intent = SipShareManager.getInstance().getIntent();
    } else {
      intent = ShareManager.getInstance().getIntent();
    }
    if (intent == null) {
      return;
    }
    // RESULT_OK is passed unconditionally, so the Intent must be the data returned from an
    // approved capture request.
    projection = mpm.getMediaProjection(Activity.RESULT_OK, intent);
    if (projection == null) {
      return;
    }
    if (SdkModeChecker.isSdkMode()) {
      SipShareManager.getInstance().onMediaProjectionCreated();
    } else {
      ShareManager.getInstance().onMediaProjectionCreated();
    }
  }

  public static MediaProjection getMediaProjection() {
    return projection;
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public void onTaskRemoved(Intent rootIntent) {
    super.onTaskRemoved(rootIntent);
    if (SdkModeChecker.isSdkMode()) {
      SipShareManager.getInstance().stopShare();
    } else {
      ShareManager.getInstance().stopShare();
    }
    stopSelf();
  }

  @Override
  public void onDestroy() {
    if (SdkModeChecker.isSdkMode()) {
      SipShareManager.getInstance().stopShare();
    } else {
      ShareManager.getInstance().stopShare();
    }
    super.onDestroy();
    // false ends the foreground state but keeps its notification.
    stopForeground(false);
    projection = null;
  }
}
