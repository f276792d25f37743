/*
 * Routes HTTP calls through one lazily created, shared HttpClient. Relative paths are prefixed
 * with a base from UrlBuilder: the mobile API base, the pfile link base or the mirror file base,
 * while the absolute-URL helpers take full URLs. Every helper except the two Sync methods goes
 * through getClient, which attaches a PersistentCookieStore so cookies persist across requests.
 * getApi, getAbsolute and sendGet send POST requests.
 */
package com.neusoft.snap.utils;

import android.content.Context;

import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.nmaf.network.http.HttpClient;
import com.neusoft.nmaf.network.http.RequestHandle;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.nmaf.network.http.ResponseHandler;
import com.neusoft.snap.SnapApplication;

import org.apache.http.HttpEntity;

public class HttpRequestUtils {
	private static HttpClient client;
	
	
	/**
	 * synchronized keeps concurrent first calls from creating two clients. The cookie-store check
	 * and the 200-connection limit run on every call, but the store is attached only once.
	 */
	public static synchronized HttpClient getClient() {
		if(null == client) {
			client = new HttpClient();
		}
		//初始化cookiestore
		initCookieStore();

		client.setMaxConnections(200);

		return client;
	}
	
	private static void initCookieStore() {
		// The hasCookieStore guard keeps an existing store, so cookies already saved in it are not
		// replaced on later calls.
		if(!client.hasCookieStore()){
			client.setCookieStore(new com.neusoft.snap.utils.PersistentCookieStore(SnapApplication.getInstance()));
		}
	}
	
	public static void postApi(String uri,RequestParams params,ResponseHandler responseHandler) {
		getClient().post(buildApiUrl(uri), params, responseHandler);
	}
	
	public static void getApi(String uri,ResponseHandler responseHandler) {
		getClient().post(buildApiUrl(uri), responseHandler);
	}
	
	public static void getAbsolute(String url,ResponseHandler responseHandler) {
		getClient().post(url, responseHandler);
	}

	public static RequestHandle sendGet(String absoluteUrl, RequestParams params,ResponseHandler handler) {
		return getClient().post(absoluteUrl, params, handler);
	}
	
	public static void postLinkUrl(String uri,RequestParams params,ResponseHandler responseHandler) {
		getClient().post(buildLinkUrl(uri), params, responseHandler);
	}
	
	public static void getApiPath(String uri,ResponseHandler responseHandler) {
		getClient().get(buildApiUrl(uri), responseHandler);
	}
	
	public static void postResource(String uri, RequestParams params, ResponseHandler responseHandler) {
	    getClient().post(buildResourceUrl(uri), params, responseHandler);
    }

	public static void postResourceUrl(String uri, RequestParams params, ResponseHandler responseHandler) {
	    postResource(uri, params, responseHandler);
    }
	
	public static RequestHandle requestLinkSync(String url,RequestParams params,ResponseHandler responseHandler){
		// Reads the field directly without getClient, so an earlier call must have created the
		// client. Sends a GET with params to the link base.
		return client.get(buildLinkUrl(url), params, responseHandler);
	}
	
	public static RequestHandle requestResourceSync(String url,RequestParams params,ResponseHandler responseHandler){
		return client.get(buildResourceUrl(url), params, responseHandler);
	}
	
	public static RequestHandle postAbsolute(String url, RequestParams params, ResponseHandler responseHandler){
		return getClient().post(url, params, responseHandler);
	}

	public static void post(String url, RequestParams params, ResponseHandler responseHandler){
		getClient().post(url, params, responseHandler);
	}
	
	public static RequestHandle sendAbsoluteRequest(String url, RequestParams params, ResponseHandler responseHandler){
		return getClient().get(url, params, responseHandler);
	}
	
	public static void uploadApi(Context context, String uri, HttpEntity httpEntity, String contentType, ResponseHandler responseHandler){
	    getClient().post(context, buildApiUrl(uri), httpEntity, contentType, responseHandler);
	}
	
	public static void uploadAbsolute(Context context, String absoluteUrl, HttpEntity httpEntity, String contentType, ResponseHandler responseHandler){
		getClient().post(context, absoluteUrl, httpEntity, contentType, responseHandler);
	}
	
	public static void getWithContext(Context context, String uri, RequestParams params, ResponseHandler responseHandler) {
	    // Sends a GET against the resource base, not the mirror base that buildResourceUrl uses.
	    getClient().get(context, UrlBuilder.getResourceUrl() + uri, params, responseHandler);
    }

	private static String buildApiUrl(String uri) {
		return UrlBuilder.getMobileUrl() + uri;
	}
		
	public static String buildLinkUrl(String uri) {
	    return UrlBuilder.getPfileUrl() + uri;
	}
	
	public static String buildResourceUrl(String uri) {
	    return UrlBuilder.getMirrorFileUrl() + uri;
	}

	public static void cancelRequests() {
		// Cancels every pending request on the shared client, creating the client first if it does
		// not exist.
		getClient().cancelAllRequests();
	}
}
