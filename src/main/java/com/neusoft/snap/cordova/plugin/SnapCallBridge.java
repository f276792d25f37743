/*
 * Cordova plugin that handles the call action from web pages. A share selector opens the native
 * share dialog, and a snap_jsdk_push action opens the given URL in H5AppActivity. Other actions
 * fall through to CordovaPlugin's default handling.
 */
package com.neusoft.snap.cordova.plugin;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.neusoft.libuicustom.utils.ShareObj;
import com.neusoft.snap.activities.webView.H5AppActivity;
import com.neusoft.snap.cordova.CordovaConstants;
import com.neusoft.snap.cordova.CordovaParamVO;
import com.neusoft.snap.cordova.CordovaVO;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.views.ShareDialog;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class SnapCallBridge extends CordovaPlugin {
    private ShareDialog shareDialog;

    /**
     * Allows bridge access for every URL; the navigation and request overrides below return true
     * for every URL in the same way.
     */
    @Override
    public Boolean shouldAllowBridgeAccess(String url) {
        return true;
    }


    @Override
    public Boolean shouldAllowNavigation(String url) {
        return true;
    }

    @Override
    public Boolean shouldAllowRequest(String url) {
        return true;
    }

    /**
     * Cordova's base implementation wraps the raw array in CordovaArgs and calls the CordovaArgs
     * overload, so JSONArray calls still reach the call handler.
     */
    @Override
    public boolean execute(String action, JSONArray rawArgs, CallbackContext callbackContext) throws JSONException {
        return super.execute(action, rawArgs, callbackContext);
    }

    @Override
    public boolean execute(String service, String action, CallbackContext callbackContext) throws JSONException {
        return super.execute(service, action, callbackContext);
    }

    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {
        if (TextUtils.equals(CordovaConstants.ACTION_CALL, action)) {
            // The first argument object is read as a CordovaVO, and its sel value decides between
            // sharing and the push path.
            final CordovaVO cordovaVO = JsonUtils.fromJson(args.getJSONObject(0).toString(), CordovaVO.class);
            if (cordovaVO != null && TextUtils.equals(cordovaVO.getSel(), CordovaConstants.SEL_SHARE)) {
                if (TextUtils.equals(cordovaVO.getSel(), CordovaConstants.SEL_SHARE)) { // 分享
                    // The dialog is created lazily on the UI thread and then reused. isAdded stops
                    // a second show while it is visible.
                    cordova.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (shareDialog == null) {
                                shareDialog = new ShareDialog();
                            }
                            shareDialog.setMessageOnly(false);
                            shareDialog.setShareObj(toShareObj(cordovaVO.getParameter()));
                            if (!shareDialog.isAdded()) {
                                shareDialog.show(((FragmentActivity) cordova.getActivity()).getSupportFragmentManager(), "cordova_share");
                            }
                        }
                    });
                }
            } else {
                // Reached when the parsed object is null or its sel is not share. The push action
                // and URL are read directly from the raw first argument.
                if (TextUtils.equals(JsonUtils.getString(args.getJSONObject(0), CordovaConstants.KEY_ACTION),
                        "snap_jsdk_push")) {
                    String url = JsonUtils.getString(args.getJSONObject(0), CordovaConstants.KEY_URL);
                    Intent intent = new Intent(cordova.getActivity(), H5AppActivity.class);
                    intent.putExtra("H5_URL", url);
                    cordova.getActivity().startActivity(intent);
                }
            }
            // Any call action reports itself as handled, even when neither branch matched. Other
            // actions go to super.
            return true;
        }
        return super.execute(action, args, callbackContext);
    }

    /**
     * Same field mapping as in WebJsBridge: brief becomes the description and avatar becomes the
     * thumbnail.
     */
    private ShareObj toShareObj(CordovaParamVO cordovaParamVO) {
        ShareObj shareObj = new ShareObj();
        shareObj.title = cordovaParamVO.getTitle();
        shareObj.description = cordovaParamVO.getBrief();
        shareObj.webpageUrl = cordovaParamVO.getUrl();
        shareObj.thumbImgUrl = cordovaParamVO.getAvatar();
        return shareObj;
    }
}
