/*
 * Posts a feed action such as a like or favourite as a small JSON body and reports the outcome
 * only through toasts. The returned string says whether the request left the device, not whether
 * the server accepted it. The response handler runs later and cannot change that value.
 */
package com.neusoft.snap.utils;

import android.content.Context;
import android.widget.Toast;

import com.neusoft.nmaf.network.http.JsonResponseHandler;

import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

/**
 * 动态列表中的点赞、收藏等操作：以JSON {"feedId": id} 发到api（相对移动端接口地址）。
 * 请求在后台完成，列表先按成功更新；服务端返回失败时提示。
 */
public class FeedRequestHelper {

    /**
     * @return "0" 请求已发出，"-1" 无网络或请求无法生成，未发出
     */
    public static String sendFeedRequest(final Context context, String api, String feedId) {
        if (!NetworkUtils.isNetworkAvailable()) {
            return "-1";
        }
        StringEntity entity;
        try {
            JSONObject json = new JSONObject();
            json.put("feedId", feedId);
            entity = new StringEntity(json.toString(), HTTP.UTF_8);
        } catch (JSONException | UnsupportedEncodingException e) {
            e.printStackTrace();
            return "-1";
        }
        // The server's own code is checked inside onSuccess: any value other than "0" shows the
        // response's msg. A transport failure shows a fixed network message instead.
        HttpRequestUtils.uploadApi(context, api, entity, "application/json", new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);
                if (!"0".equals(JsonUtils.getString(response, "code"))) {
                    Toast.makeText(context, JsonUtils.getString(response, "msg"), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                Toast.makeText(context, "操作失败，请检查网络", Toast.LENGTH_SHORT).show();
            }
        });
        return "0";
    }
}
