/*
 * Network implementation of ContactsDataSource. It checks connectivity, sends a GET with the msgId
 * to either the matched-experts or the matched-users URL, parses the data array into
 * ContactsInfoVO objects and reports through the callback. Every failure path ends in onError with
 * a localized message.
 */
package com.neusoft.snap.aisearch.contacts;

import com.zalteto.cflac.R;
import com.neusoft.nmaf.contact.ContactUtils;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestHandle;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.utils.HttpRequestUtils;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.ResourceStringUtils;
import com.neusoft.snap.vo.ContactsInfoVO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>Title:ContactsDataSourceImpl</p>
 */

public class ContactsDataSourceImpl implements ContactsDataSource {

    @Override
    public RequestHandle requestContacts(String msgId, boolean isExpert, final ContactsCallback callback) {
        // Stays null when offline, so callers must accept a null handle; ContactsPresenter checks
        // for null before cancelling.
        RequestHandle pendingRequest = null;
        if (NetworkUtils.isNetworkAvailable()) {
            RequestParams params = new RequestParams();
            params.put("msgId", msgId);
            String url;
            if (isExpert) {
                url = UrlBuilder.getMatchedExpertsUrl();
            } else {
                url = UrlBuilder.getMatchedUsersUrl();
            }
            pendingRequest = HttpRequestUtils.sendGet(url, params, new JsonResponseHandler() {
                @Override
                public void onStart() {
                    callback.onStart();
                }

                @Override
                public void onFinish() {
                    callback.onFinish();
                }

                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    // A missing code defaults to 0 here, so a reply without a code is parsed as
                    // success, unlike AiSearchHelper where it defaults to -1.
                    int code = JsonUtils.getInt(response, "code", 0);
                    if (code == 0) {
                        try {
                            List<ContactsInfoVO> contacts = new ArrayList<>();
                            JSONArray list = response.getJSONArray("data");
                            int length = list.length();
                            for (int i = 0; i < length; i++) {
                                ContactsInfoVO contact = new ContactsInfoVO();
                                JSONObject userJson = (JSONObject) list.get(i);
                                // userId and name are read with the throwing getString, so one
                                // entry lacking either abandons the whole list and reports
                                // onError; pos and dept go through JsonUtils.getString instead.
                                String userId = userJson.getString("userId");
                                contact.setUserId(userId);
                                String userName = userJson.getString("name");
                                contact.setUserName(userName);
                                contact.setPos(JsonUtils.getString(userJson, "pos"));
                                contact.setDeptInfos(JsonUtils.getString(userJson, "dept"));
                                // The sort letter is derived from the display name by
                                // ContactUtils.
                                String letter = ContactUtils.getSortLetter(userName);
                                contact.setSortLetters(letter);
                                contacts.add(contact);
                            }
                            // An empty array produces no onContactsLoaded call, so the list keeps
                            // its previous contents and the caller sees only onStart and onFinish.
                            if (contacts.size() > 0) {
                                callback.onContactsLoaded(contacts);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callback.onError(ResourceStringUtils.getString(R.string.request_error));
                        }

                    } else {
                        callback.onError(ResourceStringUtils.getString(R.string.request_error));
                    }
                }

                @Override
                public void onFailure(Throwable throwable, String exception) {
                    callback.onError(ResourceStringUtils.getString(R.string.request_error));
                }
            });
        } else {
            // Offline, onError is the only callback: no request is sent, so onStart and onFinish
            // never run.
            callback.onError(ResourceStringUtils.getString(R.string.network_error));
        }
        return pendingRequest;
    }
}
