/*
 * Runs each conference operation as an asynchronous HTTP request and reports the outcome through
 * the caller's listener. Each method picks a URL from UrlBuilder or ConferenceUtils, fills a
 * RequestParams, and sends it with HttpRequestUtils.sendGet or sendAbsoluteRequest along with an
 * anonymous JsonResponseHandler. That handler counts a "code" of "0" as success, reading the reply
 * either by parsing it into a response bean or by pulling single fields. Non-zero codes,
 * exceptions and transport failures all become onError, carrying the server message or a fixed
 * Chinese fallback. Every listener call is null-checked, no state is kept between calls, and only
 * the three paged or list requests forward onFinish.
 */
package com.neusoft.snap.conference;

import android.text.TextUtils;

import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.conference.conflist.ConferenceListBean;
import com.neusoft.snap.conference.detail.ConferenceDetailBean;
import com.neusoft.snap.conference.microapp.ConfMicroAppListBean;
import com.neusoft.snap.conference.microapp.GroupAdminBean;
import com.neusoft.snap.conference.reservation.ReservationAuthBean;
import com.neusoft.snap.conference.reservation.ReserveConferenceBean;
import com.neusoft.snap.conference.signinstatitics.SignInListBean;
import com.neusoft.snap.conference.start.StartConfResultBean;
import com.neusoft.snap.utils.HttpRequestUtils;
import com.neusoft.snap.utils.JsonUtils;

import org.json.JSONObject;

/**
 * 会议操作Api接口实现类
 */

public class ConferenceApiImpl implements ConferenceApi {

    /**
     * One endpoint serves both a new reservation and a recall. The passed confId is ignored unless
     * isRecall is true, so callers making a new reservation may pass any value there. The mode
     * also decides which fixed fallback message every failure path reports.
     */
    @Override
    public void reserveConference(boolean isRecall, int confId, String confName, String confPassword,
                                  long startTime, int duration, int confParties, String ids, boolean retain,
                                  final ReserveConferenceListener listener) {
        // 创建会议或再次召开会议
        String url = UrlBuilder.getConfReservationUrl();
        // The same eight fields are sent in both modes. A null confName, confPassword or ids is
        // passed straight to RequestParams without any checks here.
        RequestParams params = new RequestParams();
        params.put("confName", confName);
        params.put("confPassword", confPassword);
        params.put("startTime", startTime);
        params.put("duration", duration);
        params.put("confParties", confParties);
        params.put("ids", ids);
        // The boolean is turned into a number for the request. For example, retain=true is sent as
        // retain=1 and retain=false as retain=0. editConference encodes it the same way.
        if (retain) {
            params.put("retain", 1);
        } else {
            params.put("retain", 0);
        }

        // Declared final and assigned exactly once in the branch below, so the anonymous handler
        // can capture it. The handler then reuses it in all three of its failure paths.
        final String errMsg;
        if (isRecall) {
            // Only a recall carries confId. Leaving it out is what makes the same URL create a
            // fresh reservation rather than recalling an existing one.
            params.put("confId", confId);
            errMsg = "再次召开会议失败";
        } else {
            errMsg = "预约会议失败";
        }

        // The reply arrives later in the handler's callbacks, not in this method. That is why
        // listener is declared final in the signature, so the anonymous class can capture it.
        HttpRequestUtils.sendAbsoluteRequest(url, params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                try {
                    // The super call sits inside the try, so anything it throws is caught below
                    // and reported as errMsg instead of escaping the callback.
                    super.onSuccess(statusCode, response);
                    ReserveConferenceBean responseBean = JsonUtils.fromJson(response.toString(), ReserveConferenceBean.class);
                    // Success needs a parsed bean whose code is exactly "0". TextUtils.equals is
                    // null-safe, so a missing code is a failure rather than a crash. Unlike the
                    // other bean-based calls, getData() is not checked here, so a "0" reply with
                    // no data still reaches onSuccess.
                    if (responseBean != null && TextUtils.equals("0", responseBean.getCode())) {
                        if (listener != null) {
                            listener.onSuccess(responseBean);
                        }
                    } else {
                        if (listener != null) {
                            // When a bean was parsed but its code is not "0", the server's own msg
                            // is reported. Only when parsing produced no bean at all does the
                            // mode-specific errMsg go out instead.
                            listener.onError(responseBean != null
                                    ? responseBean.getMsg()
                                    : errMsg);
                        }
                    }
                } catch (Exception e) {
                    // This also catches exceptions thrown by the listener's own onSuccess. In that
                    // case the listener is called again through onError with errMsg.
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onError(errMsg);
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // Transport failures ignore the error and body content and always report the fixed
                // errMsg, so the listener cannot tell a network failure from a parse failure.
                super.onFailure(error, content);
                if (listener != null) {
                    listener.onError(errMsg);
                }
            }

            // Only delegates to super. ReserveConferenceListener has no onFinish, so callers learn
            // that the request ended only from onSuccess or onError.
            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * Looks up the conference that matches a number and password. The reply is parsed into
     * StartConfResultBean and passed on whole, with no fields picked out here.
     */
    @Override
    public void startConference(String confNumber, String password,
                                final StartConferenceListener listener) {
        // 请求会议信息
        String url = UrlBuilder.getStartConfUrl();
        RequestParams params = new RequestParams();
        params.put("confNumber", confNumber);
        params.put("password", password);

        // Sent with sendGet, so the number and password travel as request parameters on the lookup
        // URL.
        HttpRequestUtils.sendGet(url, params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                try {
                    super.onSuccess(statusCode, response);
                    StartConfResultBean responseBean = JsonUtils.fromJson(response.toString(), StartConfResultBean.class);
                    // Success also needs a non-null data part. For example,
                    // {"code":"0","data":null} parses to a bean, fails this test, and produces
                    // onError with the bean's msg rather than onSuccess.
                    if (responseBean != null && TextUtils.equals("0", responseBean.getCode())
                            && responseBean.getData() != null) {
                        if (listener != null) {
                            listener.onSuccess(responseBean);
                        }
                    } else {
                        if (listener != null) {
                            // A parsed bean supplies the server message. If no bean was parsed,
                            // the fixed "获取会议信息失败" is used, the same text as the catch and
                            // transport paths.
                            listener.onError(responseBean != null
                                    ? responseBean.getMsg()
                                    : "获取会议信息失败");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onError("获取会议信息失败");
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                if (listener != null) {
                    listener.onError("获取会议信息失败");
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * The request target comes from ConferenceUtils.getConfTypeLabel(type), and its result is used
     * directly as the URL. So type decides which conference list is fetched, and pageNo is passed
     * through unchanged.
     */
    @Override
    public void getConferenceList(String type, int pageNo, final ConferenceListListener listener) {
        // 获取对应的会议列表的url
        String url = ConferenceUtils.getConfTypeLabel(type);
        RequestParams params = new RequestParams();
        params.put("pageNo", pageNo);
        // 每页20个数据
        params.put("pageSize", 20);

        HttpRequestUtils.sendGet(url, params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                try {
                    super.onSuccess(statusCode, response);
                    ConferenceListBean responseBean = JsonUtils.fromJson(response.toString(), ConferenceListBean.class);

                    // Needs code "0" and non-null data. Unlike reserveConference and
                    // startConference, every failure here reports the same fixed text, and any msg
                    // from the server is dropped.
                    if (responseBean != null && TextUtils.equals("0", responseBean.getCode())
                            && responseBean.getData() != null) {
                        if (listener != null) {
                            listener.onSuccess(responseBean);
                        }
                    } else {
                        if (listener != null) {
                            listener.onError("获取会议列表失败");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onError("获取会议列表失败");
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                if (listener != null) {
                    listener.onError("获取会议列表失败");
                }
            }

            // The listener's onFinish is tied to the handler's onFinish, not to either branch of
            // onSuccess or to onFailure. It therefore fires after whichever of those ran, which
            // lets a caller end paging or loading in one place.
            @Override
            public void onFinish() {
                super.onFinish();
                if (listener != null) {
                    listener.onFinish();
                }
            }
        });
    }

    /**
     * The lookup is keyed by groupId. confId narrows it only when non-empty, and TextUtils.isEmpty
     * treats null and "" alike, so passing either omits the parameter entirely.
     */
    @Override
    public void getConferenceDetail(String groupId, String confId, final ConferenceDetailListener listener) {
        // 获取会议信息Url
        String url = UrlBuilder.getMeetingByGroupIdUrl();
        RequestParams params = new RequestParams();
        params.put("groupId", groupId);
        if (!TextUtils.isEmpty(confId)) {
            params.put("confId", confId);
        }

        HttpRequestUtils.sendGet(url, params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                try {
                    super.onSuccess(statusCode, response);
                    // Parsed into ConferenceDetailBean and accepted only with code "0" and
                    // non-null data. Every other outcome collapses into the single fixed message
                    // below.
                    ConferenceDetailBean responseBean = JsonUtils.fromJson(response.toString(), ConferenceDetailBean.class);
                    if (responseBean != null && TextUtils.equals("0", responseBean.getCode())
                            && responseBean.getData() != null) {
                        if (listener != null) {
                            listener.onSuccess(responseBean);
                        }
                    } else {
                        if (listener != null) {
                            listener.onError("获取会议信息失败");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onError("获取会议信息失败");
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                if (listener != null) {
                    listener.onError("获取会议信息失败");
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * The endpoint is chosen by ConferenceUtils.getConfAccessLabel(accessType). Unlike
     * reserveConference, confId is always sent. The reply is read as raw JSON fields rather than
     * parsed into a bean.
     */
    @Override
    public void editConference(String accessType, int confId, String confName, String confPassword,
                               long startTime, int duration, int confParties, String ids, boolean retain,
                               final ConferenceOpListener operateListener) {
        // The URL depends only on accessType. The same eight-field parameter set goes to whichever
        // endpoint that label selects.
        String url = ConferenceUtils.getConfAccessLabel(accessType);
        RequestParams params = new RequestParams();
        params.put("confName", confName);
        params.put("confId", confId);
        params.put("confPassword", confPassword);
        params.put("startTime", startTime);
        params.put("duration", duration);
        params.put("confParties", confParties);
        params.put("ids", ids);
        if (retain) {
            params.put("retain", 1);
        } else {
            params.put("retain", 0);
        }

        HttpRequestUtils.sendAbsoluteRequest(url, params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                try {
                    super.onSuccess(statusCode, response);
                    // Only the "code" field is read to decide the result. Any value other than "0"
                    // counts as failure, including one JsonUtils.getString returns for a missing
                    // key.
                    final String resultCode = JsonUtils.getString(response, "code");
                    if (TextUtils.equals("0", resultCode)) {
                        if (operateListener != null) {
                            operateListener.onSuccess();
                        }
                    } else {
                        // On a non-zero code the server's "msg" field is passed on as is. The
                        // fixed "编辑会议失败" appears only on exceptions and transport failures.
                        String errorMsg = JsonUtils.getString(response, "msg");
                        if (operateListener != null) {
                            operateListener.onError(errorMsg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (operateListener != null) {
                        operateListener.onError("编辑会议失败");
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                if (operateListener != null) {
                    operateListener.onError("编辑会议失败");
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * Identifies the reservation only by its integer confId. The result is judged from the raw
     * "code" and "msg" fields, the same way editConference does it.
     */
    @Override
    public void cancelConference(int confId, final ConferenceOpListener operateListener) {
        // 取消已预约的会议
        String url = UrlBuilder.getCancelConfUrl();
        RequestParams params = new RequestParams();
        params.put("confId", confId);

        HttpRequestUtils.sendAbsoluteRequest(url, params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                try {
                    super.onSuccess(statusCode, response);
                    // As in editConference, a code of "0" means success and gives the no-argument
                    // onSuccess. Any other code passes the server's msg to onError.
                    final String resultCode = JsonUtils.getString(response, "code");
                    if (TextUtils.equals("0", resultCode)) {
                        if (operateListener != null) {
                            operateListener.onSuccess();
                        }
                    } else {
                        String errorMsg = JsonUtils.getString(response, "msg");
                        if (operateListener != null) {
                            operateListener.onError(errorMsg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (operateListener != null) {
                        operateListener.onError("取消会议失败");
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                if (operateListener != null) {
                    operateListener.onError("取消会议失败");
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * Pages through the sign-in records of one group with the same fixed page size as the
     * conference list. The parsed bean is passed on only when both code and data are present.
     */
    @Override
    public void getSignInList(String groupId, int pageNo, final SignInListListener listener) {
        // 获取签到列表Url
        String url = UrlBuilder.getMeetingSignInListUrl();
        RequestParams params = new RequestParams();
        params.put("groupId", groupId);
        params.put("pageNo", pageNo);
        // 每页20个数据
        params.put("pageSize", 20);

        HttpRequestUtils.sendGet(url, params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                try {
                    super.onSuccess(statusCode, response);
                    SignInListBean responseBean = JsonUtils.fromJson(response.toString(), SignInListBean.class);
                    // Any failure, whether a missing bean, a non-zero code or null data, is
                    // reported with the fixed "获取签到列表失败". Server messages are not passed on.
                    if (responseBean != null && TextUtils.equals("0", responseBean.getCode())
                            && responseBean.getData() != null) {
                        if (listener != null) {
                            listener.onSuccess(responseBean);
                        }
                    } else {
                        if (listener != null) {
                            listener.onError("获取签到列表失败");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onError("获取签到列表失败");
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                if (listener != null) {
                    listener.onError("获取签到列表失败");
                }
            }

            // Forwards onFinish like getConferenceList, so paged sign-in loading can be closed out
            // once per request whatever the outcome.
            @Override
            public void onFinish() {
                super.onFinish();
                if (listener != null) {
                    listener.onFinish();
                }
            }
        });
    }

    /**
     * Signing in uses getMeetingSignInUrlAlt with sendAbsoluteRequest, while getSignInStatus uses
     * getMeetingSignInUrl with sendGet. The two calls therefore reach different targets even
     * though both carry only groupId.
     */
    @Override
    public void signIn(String groupId, final SignInListener listener) {
        // 签到
        String url = UrlBuilder.getMeetingSignInUrlAlt();
        RequestParams params = new RequestParams();
        params.put("groupId", groupId);

        HttpRequestUtils.sendAbsoluteRequest(url, params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                try {
                    super.onSuccess(statusCode, response);
                    // The result comes from the raw "code" field. Nothing else in the reply is
                    // read on success, and SignInListener.onSuccess takes no arguments.
                    final String resultCode = JsonUtils.getString(response, "code");
                    if (TextUtils.equals("0", resultCode)) {
                        if (listener != null) {
                            listener.onSuccess();
                        }
                    } else {
                        String errorMsg = JsonUtils.getString(response, "msg");
                        if (listener != null) {
                            listener.onError(errorMsg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onError("签到失败");
                    }
                }
            }

            // This handler does not override onFinish, so nothing extra is reported when the
            // request ends. SignInListener has no onFinish callback to forward to.
            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                if (listener != null) {
                    listener.onError("签到失败");
                }
            }
        });
    }

    /**
     * Asks whether the current user has already signed in for the group. The answer is read from
     * the raw "signIn" field instead of a bean.
     */
    @Override
    public void getSignInStatus(String groupId, final SignInStatusListener listener) {
        // 获取签到状态
        String url = UrlBuilder.getMeetingSignInUrl();
        RequestParams params = new RequestParams();
        params.put("groupId", groupId);

        HttpRequestUtils.sendGet(url, params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                try {
                    super.onSuccess(statusCode, response);
                    final String resultCode = JsonUtils.getString(response, "code");
                    if (TextUtils.equals("0", resultCode)) {
                        // Only the exact string "1" counts as signed in. For example, "signIn":"0"
                        // gives false, and so does a missing field, since the comparison then does
                        // not match "1".
                        boolean hasSignIn = TextUtils.equals("1", JsonUtils.getString(response, "signIn"));
                        if (listener != null) {
                            listener.onResult(hasSignIn);
                        }
                    } else {
                        String errorMsg = JsonUtils.getString(response, "msg");
                        if (listener != null) {
                            listener.onError(errorMsg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onError("获取签到信息失败");
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                if (listener != null) {
                    listener.onError("获取签到信息失败");
                }
            }
        });
    }

    /**
     * The accounts argument is sent under the key "userId". The permission is read from the parsed
     * ReservationAuthBean rather than from raw fields.
     */
    @Override
    public void getReservePermission(String accounts, final ReservePermissionListener listener) {
        // 获取预约权限
        String url = UrlBuilder.getUserAuthUrl();
        RequestParams params = new RequestParams();
        params.put("userId", accounts);

        HttpRequestUtils.sendAbsoluteRequest(url, params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                try {
                    super.onSuccess(statusCode, response);
                    ReservationAuthBean responseBean = JsonUtils.fromJson(response.toString(), ReservationAuthBean.class);

                    if (responseBean != null && TextUtils.equals("0", responseBean.getCode())
                            && responseBean.getData() != null) {
                        if (listener != null) {
                            // The permission is granted only when reservation equals 1. For
                            // example, reservation 0 or 2 gives haveAuth=false, which is reported
                            // through onResult, not onError.
                            boolean haveAuth = responseBean.getData().getReservation() == 1;
                            listener.onResult(haveAuth);
                        }
                    } else {
                        // A missing bean, a non-zero code or null data all count as an error. The
                        // listener therefore never receives false for a reply it could not read.
                        if (listener != null) {
                            listener.onError("获取预约权限信息失败");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onError("获取预约权限信息失败");
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                if (listener != null) {
                    listener.onError("获取预约权限信息失败");
                }
            }
        });
    }

    /**
     * Here duration is a long, whereas the reserve and edit calls take an int. conferenceId is
     * sent under the key "confNumber" and only when non-empty, so the request can be made before
     * any conference exists.
     */
    @Override
    public void getRemainingParties(long startTime, long duration, String conferenceId, final RemainPartiesListener listener) {
        // 获取剩余方数
        String url = UrlBuilder.getRemainNumPartisUrl();
        RequestParams params = new RequestParams();
        params.put("startTime", startTime);
        params.put("duration", duration);
        if (!TextUtils.isEmpty(conferenceId)) {
            params.put("confNumber", conferenceId);
        }

        HttpRequestUtils.sendAbsoluteRequest(url, params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                try {
                    super.onSuccess(statusCode, response);
                    final String resultCode = JsonUtils.getString(response, "code");
                    if (TextUtils.equals("0", resultCode)) {
                        // The count is read from "remainNumPartis", with 0 passed as the default.
                        // If that field is absent, a "0" reply therefore reports a remaining count
                        // of 0 rather than an error.
                        int remainingCount = JsonUtils.getInt(response, "remainNumPartis", 0);
                        if (listener != null) {
                            listener.onRemainingCount(remainingCount);
                        }
                    } else {
                        // On a non-zero code the server's msg is passed through. The fixed
                        // "获取剩余并发方数失败" is used only by the catch and transport paths.
                        String errorMsg = JsonUtils.getString(response, "msg");
                        if (listener != null) {
                            listener.onError(errorMsg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onError("获取剩余并发方数失败");
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                if (listener != null) {
                    listener.onError("获取剩余并发方数失败");
                }
            }
        });
    }

    /**
     * Fetches the micro-app list for a group with a single GET. Success needs code "0" and
     * non-null data, and the whole parsed bean is handed on.
     */
    @Override
    public void getMicroAppList(String groupId, final MicroAppListListener listener) {
        // 获取微应用列表
        String url = UrlBuilder.getVoteAppListUrl();
        RequestParams params = new RequestParams();
        params.put("groupId", groupId);

        HttpRequestUtils.sendGet(url, params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                try {
                    super.onSuccess(statusCode, response);
                    ConfMicroAppListBean responseBean = JsonUtils.fromJson(response.toString(), ConfMicroAppListBean.class);
                    if (responseBean != null && TextUtils.equals("0", responseBean.getCode())
                            && responseBean.getData() != null) {
                        if (listener != null) {
                            listener.onSuccess(responseBean);
                        }
                    } else {
                        if (listener != null) {
                            // Every failure path uses the same generic "获取数据失败" text, so the
                            // listener cannot tell which check failed.
                            listener.onError("获取数据失败");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onError("获取数据失败");
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                if (listener != null) {
                    listener.onError("获取数据失败");
                }
            }

            // Forwards onFinish, the third place besides the conference and sign-in lists, so the
            // caller can end loading however the request turned out.
            @Override
            public void onFinish() {
                super.onFinish();
                if (listener != null) {
                    listener.onFinish();
                }
            }
        });
    }

    /**
     * Reports true when the user is either an admin or the creator of the group. A null parse
     * result and a non-zero code are handled in separate branches with different messages.
     */
    @Override
    public void checkGroupAdmin(String groupId, final GroupAdminListener listener) {
        // 获取当前用户在群组中的身份
        String url = UrlBuilder.getGroupAdminUserUrl();
        RequestParams params = new RequestParams();
        params.put("groupId", groupId);

        HttpRequestUtils.sendGet(url, params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                try {
                    super.onSuccess(statusCode, response);
                    GroupAdminBean groupAdminBean = JsonUtils.fromJson(response.toString(), GroupAdminBean.class);
                    if (groupAdminBean != null) {
                        if (TextUtils.equals("0", groupAdminBean.getCode())) {
                            if (listener != null) {
                                // Each flag must be the exact string "1". For example, admin "0"
                                // with creator "1" gives true, while admin "0" with a missing
                                // creator gives false.
                                boolean isAdmin = TextUtils.equals("1", groupAdminBean.getAdmin()) || TextUtils.equals("1", groupAdminBean.getCreator());
                                listener.onResult(isAdmin);
                            }
                        } else {
                            if (listener != null) {
                                // With a parsed bean but a non-zero code, the bean's own msg is
                                // reported. A null bean falls to the fixed "获取信息失败" instead.
                                listener.onError(groupAdminBean.getMsg());
                            }
                        }
                    } else {
                        if (listener != null) {
                            listener.onError("获取信息失败");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onError("获取信息失败");
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                if (listener != null) {
                    listener.onError("获取信息失败");
                }
            }
        });
    }

    /**
     * The interface calls this argument voteAppId, but it is sent under the key "id". Success and
     * failure are decided by the raw "code" field alone.
     */
    @Override
    public void publish(String id, final PublishListener listener) {
        String url = UrlBuilder.getVoteAppPublishUrl();
        RequestParams params = new RequestParams();
        params.put("id", id);

        HttpRequestUtils.sendAbsoluteRequest(url, params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                try {
                    super.onSuccess(statusCode, response);
                    final String resultCode = JsonUtils.getString(response, "code");
                    if (TextUtils.equals("0", resultCode)) {
                        if (listener != null) {
                            listener.onSuccess();
                        }
                    } else {
                        // On a non-zero code the server's "msg" is forwarded. "发布失败" covers only
                        // exceptions and transport failures, and there is no onFinish override.
                        String errorMsg = JsonUtils.getString(response, "msg");
                        if (listener != null) {
                            listener.onError(errorMsg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onError("发布失败");
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                if (listener != null) {
                    listener.onError("发布失败");
                }
            }
        });
    }
}
