/*
 * Exposes methods to JavaScript running in a WebView and answers the page by loading javascript:
 * URLs through callJs. Calls from the page arrive on a background thread, so work that touches the
 * WebView or dialogs is posted to the WebView's thread first. Most entry points do one of three
 * things: start an activity with context, broadcast a UIEvent through UIEventManager, or fetch a
 * token with TokenUtils and report it to the page's snap_jsdk_sendToken function. Location
 * requests chain checkGpsAndLocate, fetchLocation and sendLocationResult, which share the latitude
 * and longitude fields.
 */
package com.neusoft.snap.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.zalteto.cflac.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.neusoft.libuicustom.ConfirmDialog;
import com.neusoft.libuicustom.utils.DisplayUtils;
import com.neusoft.libuicustom.utils.ShareObj;
import com.neusoft.nmaf.contact.ContactUtils;
import com.neusoft.nmaf.contact.StringUtils2;
import com.neusoft.nmaf.im.ImHelper;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventManager;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.activities.account.LoginActivity;
import com.neusoft.snap.activities.account.UserInfoActivity;
import com.neusoft.snap.activities.webView.H5AppActivity;
import com.neusoft.snap.cordova.CordovaParamVO;
import com.neusoft.snap.train.activity.ReserveTrainActivity;
import com.neusoft.snap.train.activity.TrainDetailInfoActivtiy;
import com.neusoft.snap.utils.HttpRequestUtils;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.utils.LocationUtils;
import com.neusoft.snap.utils.ResourceStringUtils;
import com.neusoft.snap.utils.TokenUtils;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.views.ShareDialog;
import com.neusoft.snap.vo.AttachDownloadVO;
import com.neusoft.snap.vo.LocationVO;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：JS通信的接口
 */
public class WebJsBridge {

    /**
     * Stored only when a non-null activity is passed, otherwise it stays null; it is used only as
     * the source of the login Intent in snap_jsdk_push and addTokenToUrl.
     */
    private Activity activity;
    /**
     * Every activity launch, dialog and toast goes through this. snap_jsdk_share casts it to
     * FragmentActivity and checkGpsAndLocate casts it to Activity, so it must be one.
     */
    private Context context;
    // 持有webview实例，调用其JS函数
    private WebView mWebView;
    private Gson gson;
    /**
     * Built once in the constructor and reused for every collection prompt; its listeners are set
     * again on each show.
     */
    private ConfirmDialog dialog;
    /**
     * Reassigned each time checkGpsAndLocate runs.
     */
    private LocationManager locationManager;
    /** 经纬度*/
    private double latitude =0.0;
    /**
     * Last fix from fetchLocation. It is reset to 0.0 on failure and read by sendLocationResult.
     */
    private double longitude = 0.0;
    /**
     * Shared across share calls so that a dialog already on screen is not added a second time.
     */
    private ShareDialog shareDialog;

    public WebJsBridge(Activity activity, Context context, WebView webView) {
        this.context = context;
        if(activity !=null){
            this.activity = activity;
        }
        gson = new Gson();
        this.mWebView = webView;
        dialog = new ConfirmDialog(this.context);
        shareDialog = new ShareDialog();
        shareDialog.setMessageOnly(false);
    }
    @JavascriptInterface
    public void gotoDownload(String downLoadBean) {
        if (!TextUtils.isEmpty(downLoadBean)) {
            AttachDownloadVO downloadVO = gson.fromJson(downLoadBean, AttachDownloadVO.class);
        }
    }

    @JavascriptInterface
    public void openCamera() {
        UIEvent uiEvent = new UIEvent();
        uiEvent.setType(UIEventType.OpenCamra);
        UIEventManager.getInstance().broadcast(uiEvent);
    }

    @JavascriptInterface
    public void snap_jsdk_getToken(final String data) {
        // Acknowledges the call at once with an empty argument. The token follows in a separate
        // snap_jsdk_sendToken call, with an empty token when no login key is set or the fetch
        // fails.
        callJs("snap_jsdk_getToken_callback", "");
        if(ImHelper.isLoginKeySet()) {
            TokenUtils.fetchUserToken(new TokenUtils.TokenCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onGetTokenSuccess(String token) {
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("token", token);
                    callJs("snap_jsdk_sendToken", jsonObject.toString());
                }

                @Override
                public void onGetTokenFailed(String errorMsg) {
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("token", "");
                    callJs("snap_jsdk_sendToken", jsonObject.toString());
                }
            });
        }else{
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("token", "");
            callJs("snap_jsdk_sendToken", jsonObject.toString());
        }
    }

    @JavascriptInterface
    public void snap_jsdk_share(final String data) {
        // A null result skips the dialog entirely.
        CordovaParamVO cordovaParamVO = JsonUtils.fromJson(data, CordovaParamVO.class);
        if (cordovaParamVO != null) {
            shareDialog.setShareObj(toShareObj(cordovaParamVO));
            // isAdded stops the same fragment from being shown twice when the page calls share
            // again while the dialog is open.
            if (!shareDialog.isAdded()) {
                shareDialog.show(((FragmentActivity)context).getSupportFragmentManager(), "cordova_share");
            }
        }
    }

    @JavascriptInterface
    public void snap_jsdk_retuenHome(final String returnHome) {
        // The page is answered before the event goes out. The broadcast itself is posted, so
        // listeners run on the UI thread rather than the JavaScript thread.
        callJs("snap_jsdk_retuenHome_callback", "");
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                UIEvent event = new UIEvent();
                event.setType(UIEventType.H5ReturnHome);
                event.putData("return_home", returnHome);
                UIEventManager.getInstance().broadcast(event);
            }
        });
    }

    @JavascriptInterface
    public void snap_jsdk_push(String data) {
        Intent intent = new Intent(context, H5AppActivity.class);
        // Quotes are removed before the URL is inspected, because the page may pass it as a quoted
        // string.
        String tempUrl = StringUtils2.stripQuotes(data);
        intent.putExtra("H5_URL", tempUrl);
        // URLs containing this host need a logged-in user and get the cookie flag. Without a login
        // key the login screen opens instead and the H5 page is not launched.
        if (tempUrl.contains("http://cloud.example/co/oapi")) {
            if(ImHelper.isLoginKeySet()) {
                intent.putExtra("H5_COOKIECO_FLAG", true);
            }else {
                context.startActivity(new Intent(activity, LoginActivity.class));
                return;
            }
        } else if(tempUrl.contains("tuijianpingtai")){
            if(addTokenToUrl(intent,tempUrl)) return;
        }
        intent.putExtra("H5_TITLE_FIX_FLAG", false);
        context.startActivity(intent);
    }

    /**
     * Returns true only when no login key is set, after starting LoginActivity. Otherwise it
     * returns false at once while the token fetch runs asynchronously. On success the callback
     * rewrites H5_URL on the same intent, so ".../page" becomes ".../page?urlToken=abc". A failed
     * fetch leaves the URL as it was.
     */
    private boolean addTokenToUrl(final Intent intent, final String tempUrl) {
        if(ImHelper.isLoginKeySet()){
            TokenUtils.getToken(new TokenUtils.TokenCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onGetTokenSuccess(String token) {
                    intent.putExtra("H5_URL", tempUrl + "?urlToken=" + token);
                }

                @Override
                public void onGetTokenFailed(String errorMsg) {
                }
            });
        }else {
            context.startActivity(new Intent(activity, LoginActivity.class));
            return true;
        }
        return false;
    }

    /**
     * Maps the page's share parameters onto ShareObj: brief becomes the description and avatar
     * becomes the thumbnail.
     */
    private ShareObj toShareObj(CordovaParamVO cordovaParamVO) {
        ShareObj shareObj = new ShareObj();
        shareObj.title = cordovaParamVO.getTitle();
        shareObj.description = cordovaParamVO.getBrief();
        shareObj.webpageUrl = cordovaParamVO.getUrl();
        shareObj.thumbImgUrl = cordovaParamVO.getAvatar();
        return shareObj;
    }

    /**
     * 调用JS函数
     *
     * @param functionName 函数名
     * @param param        参数
     */
    public void callJs(final String functionName, final String param) {
        // Posting moves loadUrl onto the WebView's thread. Callers on the JavaScript thread or in
        // network callbacks cannot use it directly.
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                // The parameter is wrapped in single quotes, so callJs("send_loc_json",
                // "{\"code\":\"0\"}") loads javascript:send_loc_json('{"code":"0"}'). The JSON
                // built in this class uses double quotes and fits inside that literal.
                String postUrl = new StringBuilder().append("javascript:")
                        .append(functionName).append("('")
                        .append(param).append("')").toString();
                mWebView.loadUrl(postUrl);
            }
        });
    }

    @JavascriptInterface
    public void snap_jsdk_login(String data) {
        // Follows the same acknowledge-then-token sequence as snap_jsdk_getToken. The difference
        // is that without a login key it opens the login screen and sends no token.
        callJs("snap_jsdk_login_callback", "");
        if (ImHelper.isLoginKeySet()) {
            TokenUtils.fetchUserToken(new TokenUtils.TokenCallback() {
                @Override
                public void onStart() {

                }

                @Override
                public void onGetTokenSuccess(String token) {
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("token", token);
                    callJs("snap_jsdk_sendToken", jsonObject.toString());
                }

                @Override
                public void onGetTokenFailed(String errorMsg) {
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("token", "");
                    callJs("snap_jsdk_sendToken", jsonObject.toString());
                }
            });
        } else {
            if(context != null) {
                ContactUtils.openLogin(context);
            }
        }
    }

    @JavascriptInterface
    public void snap_jsdk_collection(final String data) {
		// Parsed on the JavaScript thread. The login check and any dialog run after the post, on
		// the UI thread.
		final CollectionVO collectionVO = gson.fromJson(data, CollectionVO.class);
		mWebView.post(new Runnable() {
			@Override
			public void run() {
                if (ImHelper.isLoginKeySet()) {
				    postCollection(collectionVO.getId(), collectionVO.getType(), collectionVO.getTitle(), collectionVO.getUrl());
                } else {
                    // Without a login key the user is asked to confirm. Confirming dismisses the
                    // dialog and opens LoginActivity; cancelling only dismisses it.
                    dialog.setContent("收藏需要登录，请登录？");
                    dialog.setTitle(R.string.confirm_tip);
                    dialog.show();
                    dialog.setConfirmListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            context.startActivity(new Intent(context, LoginActivity.class));
                        }
                    });
                    dialog.setCancelListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                }
            }
		});
	}

    /**
     * The request's id field carries the url argument, and extraParams carries the title.
     */
    private void postCollection(String id, String type, String title, String url) {
        RequestParams params = new RequestParams();
        params.put("id", url);
        params.put("type", type);
        params.put("extraParams", title);
        HttpRequestUtils.sendAbsoluteRequest(UrlBuilder.getCollectionSaveUrl(), params, new JsonResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // The server's msg field is shown as a toast. A response without msg is only
                    // logged.
                    ToastUtils.showToastOnUiThread(context, response.getString("msg"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t, String strErrMsg) {
                ToastUtils.showToastOnUiThread(context, strErrMsg);
            }
        });
    }

    @JavascriptInterface
    public void snap_jsdk_appointment(String data) {
        // The data argument is ignored and the reservation screen always opens.
        context.startActivity(new Intent(context, ReserveTrainActivity.class));
    }

    @JavascriptInterface
    public void snap_jsdk_group(String data) {
        String groupId = "";
        try {
            // Reads trainId whatever its JSON type, so {"trainId":12} yields "12". A parse failure
            // or missing key leaves an empty string, and the detail screen still opens.
            groupId = String.valueOf(new JSONObject(data).get("trainId"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        context.startActivity(new Intent(context, TrainDetailInfoActivtiy.class)
                .putExtra("trainId", groupId));
    }

    @JavascriptInterface
    public void snap_jsdk_userInfo(String data) {
        context.startActivity(new Intent().setClass(context, UserInfoActivity.class));
    }

    @JavascriptInterface
    public void snap_jsdk_videoMeeting(String data) {
        String groupId = "";
        try {
            // The groupId value is passed under the trainId extra to the same detail screen. As
            // above, bad input gives an empty id.
            groupId = String.valueOf(new JSONObject(data).get("groupId"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        context.startActivity(new Intent(context, TrainDetailInfoActivtiy.class)
                .putExtra("trainId", groupId));
    }

    @JavascriptInterface
    public void get_loc_bridge(String data){
        // The page receives its answer only through send_loc_json, and only after the GPS and
        // permission checks pass.
        checkGpsAndLocate();
    }

    /**
     * 检查GPS是否可用
     */
    private void checkGpsAndLocate() {
        // With GPS off only a toast is shown, and the page gets no send_loc_json call.
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
            // The first callback continues to fetchLocation and the second shows the location
            // permission tip. context must be an Activity for this cast.
            com.e.a.a.b.u((Activity) context).e(com.e.a.a.a.btH).a(new com.e.a.a.b.a() {
                @Override
                public void bA(int requestCode) {
                    fetchLocation();
                }

                @Override
                public void bB(int requestCode) {
                    DisplayUtils.showPermissionTip(context, ResourceStringUtils.getString(R.string.permission_location_des), false);
                }
            });
        } else {
            Toast.makeText(context, ResourceStringUtils.getString(R.string.open_gps_service), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 获取地理位置
     */
    private void fetchLocation() {
        // On success the fix is stored and sent to the collect URL with a handler that ignores the
        // reply, then the page is told code "0". On failure both fields reset to 0.0 and the page
        // gets "-1". Cancellation sends nothing, so the page gets no answer.
        LocationUtils.startLocation(context,1000,new LocationUtils.LocationCallback() {
            @Override
            public void onLocationSuccess(LocationVO locationVO) {
                latitude =locationVO.getLatitude();
                longitude = locationVO.getLongitude();
                RequestParams requestParams = new RequestParams();
                requestParams.put("longitude",String.valueOf(longitude));
                requestParams.put("latitude",String.valueOf(latitude));
                requestParams.put("mobileType", "Android");
                requestParams.put("userId", UserProfileManager.getInstance().getUserId2());
                HttpRequestUtils.sendAbsoluteRequest(UrlBuilder.getMobileLocationCollectUrl(), requestParams,new JsonResponseHandler());
                sendLocationResult (ResourceStringUtils.getString(R.string.js_positioning_success),"0");
            }

            @Override
            public void onLocationFailed() {
                latitude =0.0;
                longitude = 0.0;
                sendLocationResult(ResourceStringUtils.getString(R.string.js_positioning_failed),"-1");
            }

            @Override
            public void onLocationCanceled() {
            }
        });
    }

    /**
     * h5定位返回
     * @param error 提示信息
     * @param errorCode 结果码
     */
    private void sendLocationResult(String error,String errorCode){
        // Produces an object such as {"latitude":..,"longitude":..,"code":"0","msg":..}, where
        // code is a string and not a number. A JSONException is only logged, and the partly filled
        // object is still sent.
        JSONObject json = new JSONObject();
        try {
            json.put("latitude", latitude); //纬度
            json.put("longitude", longitude); // 经度
            json.put("code", errorCode); // 0代表成功，-1代表失败
            json.put("msg", error);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callJs("send_loc_json",json.toString());

    }

}
