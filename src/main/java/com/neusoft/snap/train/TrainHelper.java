/*
 * Static helpers for the training module: choosing a modify-page URL by conference type,
 * formatting timestamps for display, and authorizing the video SDK. authVideoSdk checks the
 * network first and then passes the SDK's authorization status to VideoSdkCallback.
 */
package com.neusoft.snap.train;

import android.content.Context;
import android.text.TextUtils;

import com.zalteto.cflac.R;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.ResourceStringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import meeting.confcloud.cn.bizaudiosdk.ActionListener;
import meeting.confcloud.cn.bizaudiosdk.BizVideoService;

public class TrainHelper {

    /**
     * 按会议类型返回对应的修改页地址，类型未知时返回空串
     */
    public static String getConfTypeName(String modifyText) {
        // "2" and "0" select their modify URLs; null or any other value gives an empty string.
        if (TextUtils.equals("2", modifyText)) {
            return UrlBuilder.getTrainOpeningConfModifyUrl();
        } else if (TextUtils.equals("0", modifyText)) {
            return UrlBuilder.getTrainConfModifyUrl();
        } else {
            return "";
        }
    }

    public static String formatDateTime(long timeInMillis) {
        // Formats in the device's default time zone as year/month/day, then three spaces, then
        // 24-hour hours:minutes; a new formatter is made on each call.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd   HH:mm");
        Date date = new Date(timeInMillis);
        return sdf.format(date);
    }

    public static void authVideoSdk(Context context, final VideoSdkCallback callback) {
        // Without network, the callback gets the network_error string and authorization is not
        // attempted.
        if (!NetworkUtils.isNetworkAvailable()) {
            if (null != callback) {
                callback.onError(ResourceStringUtils.getString(R.string.network_error));
            }
            return;
        }

        BizVideoService videoService = BizVideoService.getInstance(context.getApplicationContext());
        // The listener is registered before authSdk is called, so a status reported during that
        // call reaches it.
        videoService.addActionListener(new ActionListener() {
            @Override
            public void onAction(int onStatus, long conftype) {
                // Status 0 or 1007 counts as success; any other status goes to onError with its
                // code in the message.
                if(onStatus == 0 || onStatus == 1007){
                    if (null != callback) {
                        callback.onSuccess();
                    }
                } else {
                    if (null != callback) {
                        callback.onError("视频SDK错误，错误码" + onStatus);
                    }
                }
            }
        });
        videoService.authSdk("YOUR_APP_ID", "YOUR_APP_SECRET");
    }

    public interface VideoSdkCallback {
        void onSuccess();
        void onError(String errorMsg);
    }

}
