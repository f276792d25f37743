/*
 * Calls the server's WeChat binding endpoints and turns each JSON reply into a callback. Each
 * method sends a GET to a path under UrlBuilder.getWebUrl(). A "code" of "0" counts as success;
 * any other code, a parse error or a transport failure goes to onError with a message. Bind and
 * unbind also broadcast UpdateAccountBindStatus on success so listeners can refresh. Callbacks may
 * be null, and every call into them is guarded.
 */
package com.neusoft.snap.account.wechat;

import android.text.TextUtils;

import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventManager;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.utils.HttpRequestUtils;
import com.neusoft.snap.utils.JsonUtils;

import org.json.JSONObject;

/**
 * 微信绑定 service 实现
 */
public class WeChatBindServiceImpl implements WeChatBindService{

    @Override
    public void fetchWeChatInfo(String code, final WeChatInfoCallback callback) {
        RequestParams params = new RequestParams();
        params.put("code", code);
        HttpRequestUtils.sendGet(UrlBuilder.getWebUrl() + "oapi/wechat/zgwl/bind/check", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(JSONObject resultJson) {
                super.onSuccess(resultJson);

                try {
                    // The whole reply is mapped onto WeChatBindBean. Any exception from the
                    // mapping or from reading the bean ends in the catch and is reported with the
                    // generic message. For example, a null result makes getCode throw.
                    WeChatBindBean weChatBean = JsonUtils.fromJson(resultJson.toString(), WeChatBindBean.class);
                    if(TextUtils.equals("0",weChatBean.getCode())){
                        if(callback!=null){
                            callback.onInfoLoaded(weChatBean);
                        }
                    }else{
                        // On a nonzero code the server's own msg field is passed on. The other
                        // methods report fixed text instead.
                        if(callback!=null){
                            callback.onError(weChatBean.getMsg());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if(callback!=null){
                        callback.onError("获取微信信息失败");
                    }
                }


            }

            @Override
            public void onFailure(Throwable e, String errorResponse) {
                // Every transport failure collapses into the same fixed message; errorResponse is
                // not passed to the caller.
                super.onFailure(e, errorResponse);

                if(callback!=null){
                    callback.onError("获取微信信息失败");
                }

            }
        });
    }

    @Override
    public void checkBindStatus(final BindStatusCallback callback) {
        HttpRequestUtils.sendGet(UrlBuilder.getWebUrl() + "wechat/bind/check/byuser", null, new JsonResponseHandler() {
            @Override
            public void onSuccess(JSONObject resultJson) {
                super.onSuccess(resultJson);

                try {
                    // Reads the public code and bindFlag fields of WeChatBindStatusBean. bindFlag
                    // reaches the caller only when code is "0"; any other code gives the same
                    // fixed text as a failed request.
                    WeChatBindStatusBean weChatBean = JsonUtils.fromJson(resultJson.toString(), WeChatBindStatusBean.class);
                    if(TextUtils.equals("0", weChatBean.code)){
                        if(callback!=null){
                            callback.onBindStatus(weChatBean.bindFlag);
                        }
                    }else{
                        if(callback!=null){
                            callback.onError("获取微信信息失败");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if(callback!=null){
                        callback.onError("获取微信信息失败");
                    }
                }


            }

            @Override
            public void onFailure(Throwable e, String errorResponse) {
                super.onFailure(e, errorResponse);

                if(callback!=null){
                    callback.onError("获取微信信息失败");
                }

            }
        });
    }

    @Override
    public void bind(String unionId, final BindResultCallback callback) {
        RequestParams params = new RequestParams();
        params.put("unionID", unionId);
        HttpRequestUtils.sendGet(UrlBuilder.getWebUrl() + "wechat/bind/update", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(JSONObject resultJson) {
                super.onSuccess(resultJson);

                // Only the "code" field of the reply is read; the rest of the body is ignored.
                String code = JsonUtils.getString(resultJson, "code");
                if(TextUtils.equals("0", code)){
                    // The broadcast is sent before onSuccess runs, so UpdateAccountBindStatus
                    // listeners are notified even when the caller passed a null callback.
                    UIEventManager.getInstance().broadcast(new UIEvent(UIEventType.UpdateAccountBindStatus));
                    if(callback!=null){
                        callback.onSuccess();
                    }
                }else{
                    if(callback!=null){
                        callback.onError("绑定失败");
                    }
                }

            }

            @Override
            public void onFailure(Throwable e, String errorResponse) {
                super.onFailure(e, errorResponse);

                if(callback!=null){
                    callback.onError("绑定失败");
                }

            }
        });
    }

    @Override
    public void unbind(final BindResultCallback callback) {
        HttpRequestUtils.sendGet(UrlBuilder.getWebUrl() + "wechat/bind/delete", null, new JsonResponseHandler() {
            @Override
            public void onSuccess(JSONObject resultJson) {
                super.onSuccess(resultJson);

                // Same flow as bind. Code "0" broadcasts UpdateAccountBindStatus and then calls
                // onSuccess; any other code or a failed request reports the unbind failure text.
                String code = JsonUtils.getString(resultJson, "code");
                if(TextUtils.equals("0", code)){
                    UIEventManager.getInstance().broadcast(new UIEvent(UIEventType.UpdateAccountBindStatus));
                    if(callback!=null){
                        callback.onSuccess();
                    }
                }else{
                    if(callback!=null){
                        callback.onError("解除绑定失败");
                    }
                }

            }

            @Override
            public void onFailure(Throwable e, String errorResponse) {
                super.onFailure(e, errorResponse);

                if(callback!=null){
                    callback.onError("解除绑定失败");
                }

            }
        });
    }

}
