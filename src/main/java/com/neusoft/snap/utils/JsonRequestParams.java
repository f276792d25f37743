/*
 * Builds a JSON POST request. setBody stores the target URL, and the put methods add fields to one
 * lazily created JSONObject. post sends that object as a UTF-8 application/json body through
 * HttpRequestUtils.uploadAbsolute. URL and body stay on the instance, so later puts add to the
 * same body.
 */
package com.neusoft.snap.utils;

import com.neusoft.nmaf.network.http.HttpCallback;
import com.neusoft.snap.SnapApplication;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：<p>
 * 说明该类的作用：该类只用来实现post请求。
 * 调用：<br>
 * JsonRequestParams jrp = new JsonRequestParams();<br>
 * jrp.setBody(url);<br>
 * jrp.put3("microInfoID", microInfoId);<br>
 * jrp.put2("step", 1);<br>
 * if (jrp.getEntity() != null) {<br>
 * jrp.post(callback);<br>
 * }<br>
 * <br>
 */
public class JsonRequestParams {
	/**
	 * Holds the request URL; setBody(null) returns it unchanged.
	 */
	public StringBuffer stringBody;
	public JSONObject jsonObject;

	/**
	 * 设置请求的url
	 */
	public StringBuffer setBody(String entityid) {
		if (stringBody == null) {
			stringBody = new StringBuffer();
		}
		if (entityid == null) {
			return stringBody;
		}
		// Replaces the whole previous URL, so calling setBody twice keeps only the second value.
		stringBody = stringBody.replace(0, stringBody.length(), entityid);
		return stringBody;
	}

	public JSONObject getJsonObject() {
		if (jsonObject == null) {
			jsonObject = new JSONObject();
		}
		return jsonObject;
	}

	/**
	 * 对json进行key:string格式的添加
	 */
	public JSONObject put3(String key, String value) {
		try {
			// org.json rejects a null key with JSONException, which is printed and ignored here; a
			// null value removes the key instead of storing it.
			getJsonObject().put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return getJsonObject();
	}

	/**
	 * 对json进行key:int格式的添加
	 */
	public JSONObject put2(String key, int value) {
		try {
			getJsonObject().put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return getJsonObject();
	}

	public JSONObject putString(String key, String value) {
		return put3(key, value);
	}

	public JSONObject putParam(String key, String value) {
		return put3(key, value);
	}

	public JSONObject putInt(String key, int value) {
		return put2(key, value);
	}

	public void post(HttpCallback callback2) {
		// setBody(null) reads the stored URL without changing it; if setBody was never called, the
		// URL is "".
		HttpRequestUtils.uploadAbsolute(SnapApplication.context, setBody(null).toString(), getEntity(), "application/json", callback2);
	}

	/**
	 * 得到post请求所需要的Entity
	 */
	public HttpEntity getEntity() {
		try {
			// Serializes the body at call time, so fields put after getEntity are not in that
			// entity; returns null only if UTF-8 were unsupported.
			return new StringEntity(getJsonObject().toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;

	}

}
