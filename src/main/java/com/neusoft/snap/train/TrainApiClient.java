/*
 * Implements TrainApi as a thin asynchronous HTTP client for training conferences, sign-up,
 * sign-in, micro-apps and training-group notices. Each method builds a fresh RequestParams from
 * its arguments, takes an endpoint from UrlBuilder (or from TrainHelper in createConference),
 * sends it through HttpRequestUtils, and interprets the JSON reply in an anonymous
 * JsonResponseHandler. A reply counts as a success only when its code field equals the string "0".
 * The result then reaches the method's callback in one of three forms: a bean mapped by
 * JsonUtils.fromJson, a single field read from the raw object, or the raw JSONObject itself.
 * Non-zero codes often forward the server's msg, while transport failures and parse exceptions
 * fall back to a fixed per-method message.
 */
package com.neusoft.snap.train;

import android.text.TextUtils;

import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.conference.detail.ConferenceDetailBean;
import com.neusoft.snap.train.activity.ReserveConferenceBean;
import com.neusoft.snap.train.bean.SignInListBean;
import com.neusoft.snap.train.bean.SignUpInfoBean;
import com.neusoft.snap.train.bean.TrainSignUpListBean;
import com.neusoft.snap.train.microapp.ConfMicroAppListBean;
import com.neusoft.snap.train.start.StartConfResultBean;
import com.neusoft.snap.utils.HttpRequestUtils;
import com.neusoft.snap.utils.JsonUtils;

import org.json.JSONObject;

/**
 * Has no fields, so calls share no client-side state and can be issued in any order. Every method
 * returns void. Its outcome arrives later and only through the callback the caller passes in.
 */
public class TrainApiClient implements TrainApi {
    /**
     * Reserves a training conference, or re-convenes an earlier one when sign is true. Name,
     * password, start, duration, party count and ids are always sent. hasPassword then sets three
     * linked fields together, and the lecturer is taken from the logged-in user. The callback gets
     * onReserved with the parsed bean on code "0", or onError with a message chosen in onSuccess
     * below.
     */
    @Override
    public void reserveConference(boolean sign, int confId, String confName, String confPassword, long startTime, int duration, int confParties, String ids, boolean hasPassword, Long signUpEndTime, String signUpState, final ReserveConferenceCallback callback) {
        final String mRequestUrl = UrlBuilder.getTrainConfReservationUrl();
        // A new RequestParams is built on every call, so parameters from one request never carry
        // over into the next.
        RequestParams params = new RequestParams();
        params.put("confName", confName);
        params.put("confPassword", confPassword);
        params.put("startTime", startTime);
        params.put("duration", duration);
        params.put("confParties", confParties);
        params.put("ids", ids);
        // A password-protected training is sent as retained and not public, with sign-up closing
        // at the start time itself. The caller's signUpEndTime is ignored in this branch. Example:
        // hasPassword true, startTime 5000, signUpEndTime 3000 sends retain 1, signUpEndTime 5000,
        // publicFlag 0.
        if (hasPassword) {
            params.put("retain", 1);
            params.put("signUpEndTime", startTime);
            params.put("publicFlag", 0);
        } else {
            params.put("retain", 0);
            params.put("signUpEndTime", signUpEndTime);
            params.put("publicFlag", 1);
        }
        // confId is sent only when re-convening. A first reservation omits the parameter entirely,
        // so whatever confId the caller passes is unused when sign is false.
        if (sign) {
            //再次召开时带上原会议ID
            params.put("confId", confId);
        }
        // The lecturer is not a parameter here; it always comes from UserProfileManager's current
        // user. A reservation made through this method is therefore tied to whoever is logged in.
        params.put("lecturerUserId", UserProfileManager.getInstance().getUserId2());
        // TextUtils.isEmpty treats both null and "" as missing, so either one falls back to the
        // "signUp" default.
        if (TextUtils.isEmpty(signUpState)) {
            //默认已经报名
            params.put("signUpState", "signUp");
        } else {
            //是否报名
            params.put("signUpState", signUpState);
        }
        // The fallback text is chosen once, by mode, and captured by the handler. It is used for
        // transport failures, parse exceptions, and non-zero codes that did not map to a bean.
        final String msg = sign ? "再次召开培训失败" : "预约培训失败";
        HttpRequestUtils.sendAbsoluteRequest(mRequestUrl, params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                // super.onSuccess runs inside the try. Any exception from it, from the mapping or
                // from the callback is therefore turned into onError(msg) instead of leaving the
                // handler.
                try {
                    super.onSuccess(statusCode, response);
                    // The JSONObject is turned back into text so JsonUtils.fromJson can map it
                    // onto ReserveConferenceBean. Only the mapped bean's code and msg are
                    // inspected afterwards.
                    ReserveConferenceBean bean = JsonUtils.fromJson(response.toString(), ReserveConferenceBean.class);
                    // Three outcomes are keyed on code. "0" reports the bean. "-1" reports a fixed
                    // message about a clash with another of the user's own meetings. Any other
                    // code reports the server's msg. Example: a reply with code "2" and msg "x"
                    // gives onError("x"); a reply that fromJson maps to null gives onError(msg).
                    if (bean != null && TextUtils.equals("0", bean.getCode())) {
                        if (callback != null) {
                            callback.onReserved(bean);
                        }
                    } else if (bean != null && TextUtils.equals("-1", bean.getCode())) {
                        if (callback != null) {
                            callback.onError("创建预约会议失败，与自己的其他会议冲突！");
                        }
                    } else {
                        if (callback != null) {
                            callback.onError(bean != null ? bean.getMsg() : msg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onError(msg);
                    }
                }
            }

            // Transport-level failure. errorResponse is not inspected, so the caller only ever
            // sees the mode-specific fallback text.
            @Override
            public void onFailure(Throwable e, String errorResponse) {
                super.onFailure(e, errorResponse);
                if (callback != null) {
                    callback.onError(msg);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * Fetches the data needed to start a conference from its number and password, using sendGet
     * where most methods here use sendAbsoluteRequest. Success requires code "0" and a non-null
     * data section. Otherwise onError receives the bean's msg when mapping succeeded, or a fixed
     * message.
     */
    @Override
    public void startConference(String confNumber, String password, final StartConferenceCallback callback) {
        final String mRequestUrl = UrlBuilder.getTrainStartConfUrl();
        RequestParams params = new RequestParams();
        params.put("confNumber", confNumber);
        params.put("password", password);
        HttpRequestUtils.sendGet(mRequestUrl, params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                try {
                    super.onSuccess(statusCode, response);
                    StartConfResultBean bean = JsonUtils.fromJson(response.toString(), StartConfResultBean.class);
                    // A reply with code "0" but no data is still treated as a failure. So
                    // onConferenceStarted never receives a bean whose getData() is null.
                    if (bean != null && TextUtils.equals("0", bean.getCode()) && bean.getData() != null) {
                        if (callback != null) {
                            callback.onConferenceStarted(bean);
                        }
                    } else {
                        if (callback != null) {
                            callback.onError(bean != null ? bean.getMsg() : "获取培训信息失败");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onError("获取培训信息失败");
                    }
                }
            }

            @Override
            public void onFailure(Throwable e, String errorResponse) {
                super.onFailure(e, errorResponse);
                if (callback != null) {
                    callback.onError("获取培训信息失败");
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * Sends an edit of an existing training to an endpoint picked by conference type. Unlike
     * reserveConference, confId is always sent, and lecturerUserId and signUpState come from the
     * caller with no defaults. signUpEndTime is also sent unchanged whatever hasPassword is.
     * Reports plain onSuccess or onFailure, with no bean.
     */
    @Override
    public void createConference(String confType, int confId, String confName, String confPassword, long startTime, int duration, int confParties, String ids, boolean hasPassword, long signUpEndTime, String lecturerUserId, String signupState, final ConfirmCallback callback) {
        // The helper's return value is passed straight to sendAbsoluteRequest as the request URL.
        // It must therefore be a complete URL for every confType that callers pass in.
        final String mRequestUrl = TrainHelper.getConfTypeName(confType);
        RequestParams params = new RequestParams();
        params.put("confName", confName);
        params.put("confId", confId);
        params.put("confPassword", confPassword);
        params.put("startTime", startTime);
        params.put("duration", duration);
        params.put("confParties", confParties);
        params.put("ids", ids);
        // Here only retain depends on hasPassword. publicFlag is not sent at all, and
        // signUpEndTime is not replaced by startTime.
        if (hasPassword) {
            params.put("retain", 1);
        } else {
            params.put("retain", 0);
        }
        params.put("signUpEndTime", signUpEndTime);
        params.put("lecturerUserId", lecturerUserId);
        params.put("signUpState", signupState);
        HttpRequestUtils.sendAbsoluteRequest(mRequestUrl, params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                try {
                    super.onSuccess(statusCode, response);
                    // Reads code directly from the raw JSONObject instead of mapping a bean. Only
                    // code and, on failure, msg affect the outcome.
                    String code = JsonUtils.getString(response, "code");
                    if (TextUtils.equals("0", code)) {
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    } else {
                        // On a non-zero code the server's msg is forwarded as read, with no
                        // fallback if it is absent.
                        String msg = JsonUtils.getString(response, "msg");
                        if (callback != null) {
                            callback.onFailure(msg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onFailure("编辑培训失败");
                    }
                }
            }

            @Override
            public void onFailure(Throwable e, String errorResponse) {
                super.onFailure(e, errorResponse);
                if (callback != null) {
                    callback.onFailure("编辑培训失败");
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * Asks the server for the current user's identity within a training group. A bean reaches
     * onSignUpInfoLoaded only when code is "0" and getIdentity() is non-null. Every failure path,
     * including a non-zero code, uses the same fixed message, so any server msg is discarded.
     */
    @Override
    public void fetchSignUpInfo(String trainGroupId, final SignUpInfoCallback callback) {
        final String mRequestUrl = UrlBuilder.getTrainIdentityUrl();
        RequestParams params = new RequestParams();
        params.put("groupId", trainGroupId);
        HttpRequestUtils.sendAbsoluteRequest(mRequestUrl, params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                try {
                    super.onSuccess(statusCode, response);
                    SignUpInfoBean bean = JsonUtils.fromJson(response.toString(), SignUpInfoBean.class);
                    if (bean != null && TextUtils.equals("0", bean.getCode()) && bean.getIdentity() != null) {
                        if (callback != null) {
                            callback.onSignUpInfoLoaded(bean);
                        }
                    } else {
                        if (callback != null) {
                            callback.onError("获取当前登录人在培训群中的身份失败");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onError("获取当前登录人在培训群中的身份失败");
                    }
                }

            }

            @Override
            public void onFailure(Throwable e, String errorResponse) {
                super.onFailure(e, errorResponse);
                if (callback != null) {
                    callback.onError("获取当前登录人在培训群中的身份失败");
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * Loads the conference linked to a training group by groupId. onConferenceDetailLoaded
     * requires code "0" and non-null data. Server msg is not forwarded; all failures report one
     * fixed text.
     */
    @Override
    public void fetchConferenceDetail(String trainGroupId, final ConferenceDetailCallback callback) {
        final String mRequestUrl = UrlBuilder.getTrainMeetingByGroupIdUrl();
        RequestParams params = new RequestParams();
        params.put("groupId", trainGroupId);
        HttpRequestUtils.sendAbsoluteRequest(mRequestUrl, params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                try {
                    super.onSuccess(statusCode, response);
                    ConferenceDetailBean bean = JsonUtils.fromJson(response.toString(), ConferenceDetailBean.class);
                    if (bean != null && TextUtils.equals("0", bean.getCode()) && bean.getData() != null) {
                        if (callback != null) {
                            callback.onConferenceDetailLoaded(bean);
                        }
                    } else {
                        if (callback != null) {
                            callback.onError("获取培训信息失败");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onError("获取培训信息失败");
                    }
                }
            }

            @Override
            public void onFailure(Throwable e, String errorResponse) {
                super.onFailure(e, errorResponse);
                if (callback != null) {
                    callback.onError("获取培训信息失败");
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * Posts confId to the URL from UrlBuilder.getTrainCancelConfUrl. It reports onSuccess on code
     * "0", or onFailure with the server's msg. Transport and parse errors use a fixed
     * cancel-failure message. No status value is returned; the outcome is only which callback
     * method fires.
     */
    @Override
    public void queryTrainStatus(int confId, final ConfirmCallback callback) {
        String url = UrlBuilder.getTrainCancelConfUrl();
        RequestParams params = new RequestParams();
        params.put("confId", confId);
        HttpRequestUtils.sendAbsoluteRequest(url, params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                try {
                    super.onSuccess(statusCode, response);
                    String code = JsonUtils.getString(response, "code");
                    if (TextUtils.equals("0", code)) {
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    } else {
                        String msg = JsonUtils.getString(response, "msg");
                        if (callback != null) {
                            callback.onFailure(msg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onFailure("取消培训失败");
                    }
                }
            }

            @Override
            public void onFailure(Throwable e, String errorResponse) {
                super.onFailure(e, errorResponse);
                if (callback != null) {
                    callback.onFailure("取消培训失败");
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * Fetches one page of the group's sign-in list with sendGet. pageNo is forwarded unchanged, so
     * its starting value is whatever the server expects. Success requires code "0" and non-null
     * data; every failure shares one fixed message.
     */
    @Override
    public void fetchSignInList(String trainGroupId, int pageNo, final SignInListCallback callback) {
        final String mRequestUrl = UrlBuilder.getMeetingSignInListUrl();
        RequestParams params = new RequestParams();
        params.put("groupId", trainGroupId);
        params.put("pageNo", pageNo);
        // The page size is fixed at 20 and cannot be changed by callers.
        params.put("pageSize", 20);
        HttpRequestUtils.sendGet(mRequestUrl, params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                try {
                    super.onSuccess(statusCode, response);
                    SignInListBean bean = JsonUtils.fromJson(response.toString(), SignInListBean.class);
                    if (bean != null && TextUtils.equals("0", bean.getCode()) && bean.getData() != null) {
                        if (callback != null) {
                            callback.onSignInListLoaded(bean);
                        }
                    } else {
                        if (callback != null) {
                            callback.onError("获取签到列表失败");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onError("获取签到列表失败");
                    }
                }
            }

            @Override
            public void onFailure(Throwable e, String errorResponse) {
                super.onFailure(e, errorResponse);
                if (callback != null) {
                    callback.onError("获取签到列表失败");
                }
            }

            // onEmpty is issued from onFinish, not from the success or failure paths. So whenever
            // onFinish runs it follows whichever of onSignInListLoaded or onError was delivered.
            // It carries no data and does not depend on the list actually being empty.
            @Override
            public void onFinish() {
                super.onFinish();
                if (callback != null) {
                    callback.onEmpty();
                }
            }
        });
    }

    /**
     * Asks for the remaining party count of a time window. startTime and duration are always sent;
     * confNumber only when non-empty. On code "0" the remainNumPartis field goes to onProgress,
     * and a non-zero code forwards the server's msg.
     */
    @Override
    public void signIn(long time, long duration, String number, final ProgressCallback callback) {
        final String mRequestUrl = UrlBuilder.getTrainRemainNumPartisUrl();
        RequestParams params = new RequestParams();
        params.put("startTime", time);
        params.put("duration", duration);
        // Null and "" both skip the parameter, so the server sees no confNumber at all. Example:
        // number "" sends only startTime and duration.
        if (!TextUtils.isEmpty(number)) {
            params.put("confNumber", number);
        }
        HttpRequestUtils.sendAbsoluteRequest(mRequestUrl, params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                try {
                    super.onSuccess(statusCode, response);
                    String code = JsonUtils.getString(response, "code");
                    if (TextUtils.equals("0", code)) {
                        // A missing field defaults to 0, so an absent value and a real zero look
                        // the same to the caller. Example: a reply with code "0" and no
                        // remainNumPartis gives onProgress(0); remainNumPartis 3 gives
                        // onProgress(3).
                        int num = JsonUtils.getInt(response, "remainNumPartis", 0);
                        if (callback != null) {
                            callback.onProgress(num);
                        }
                    } else {
                        String msg = JsonUtils.getString(response, "msg");
                        if (callback != null) {
                            callback.onError(msg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onError("获取剩余并发方数失败");
                    }
                }
            }

            // Unlike fetchSignInList, this handler has no onFinish override, so no onEmpty end
            // signal follows the result.
            @Override
            public void onFailure(Throwable e, String errorResponse) {
                super.onFailure(e, errorResponse);
                if (callback != null) {
                    callback.onError("获取剩余并发方数失败");
                }
            }
        });
    }

    /**
     * Lists the micro-apps attached to a training group via sendGet. onMicroAppListLoaded requires
     * code "0" and non-null data. Every failure reports the same fixed message, with no server
     * msg.
     */
    @Override
    public void fetchMicroAppList(String trainGroupId, final MicroAppListCallback callback) {
        final String mRequestUrl = UrlBuilder.getVoteAppListUrl();
        RequestParams params = new RequestParams();
        params.put("groupId", trainGroupId);
        HttpRequestUtils.sendGet(mRequestUrl, params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                try {
                    super.onSuccess(statusCode, response);
                    ConfMicroAppListBean bean = JsonUtils.fromJson(response.toString(), ConfMicroAppListBean.class);
                    if (bean != null && TextUtils.equals("0", bean.getCode()) && bean.getData() != null) {
                        if (callback != null) {
                            callback.onMicroAppListLoaded(bean);
                        }
                    } else {
                        if (callback != null) {
                            callback.onError("获取数据失败");
                        }
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                    if (callback != null) {
                        callback.onError("获取数据失败");
                    }
                }
            }

            @Override
            public void onFailure(Throwable e, String errorResponse) {
                super.onFailure(e, errorResponse);
                if (callback != null) {
                    callback.onError("获取数据失败");
                }
            }

            // As in fetchSignInList, onEmpty comes from onFinish. It is therefore independent of
            // whether data or an error was reported.
            @Override
            public void onFinish() {
                super.onFinish();
                if (callback != null) {
                    callback.onEmpty();
                }
            }
        });
    }

    /**
     * Posts idList under the single parameter name "id" to the URL from getVoteAppPublishUrl. Any
     * list must already be encoded into this one string by the caller. Reports onDone on code "0"
     * and the server msg otherwise. Transport and parse errors use a fixed publish-failure
     * message.
     */
    @Override
    public void fetchPartyState(String idList, final PartyStateCallback callback) {
        String mRequestUrl = UrlBuilder.getVoteAppPublishUrl();
        RequestParams params = new RequestParams();
        params.put("id", idList);
        HttpRequestUtils.sendAbsoluteRequest(mRequestUrl, params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                try {
                    super.onSuccess(statusCode, response);
                    String code = JsonUtils.getString(response, "code");
                    if (TextUtils.equals("0", code)) {
                        if (callback != null) {
                            callback.onDone();
                        }
                    } else {
                        String msg = JsonUtils.getString(response, "msg");
                        if (callback != null) {
                            callback.onError(msg);
                        }
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                    if (callback != null) {
                        callback.onError("发布失败");
                    }
                }
            }

            @Override
            public void onFailure(Throwable e, String errorResponse) {
                super.onFailure(e, errorResponse);
                if (callback != null) {
                    callback.onError("发布失败");
                }
            }
        });
    }

    /**
     * Posts groupId to the URL from getTrainSignupCheckUrl and hands the reply's state field to
     * onSuccess. Other codes forward the server's msg; transport and parse errors use a fixed
     * status-query failure message.
     */
    @Override
    public void cancelSignUp(String trainGroupId, final StringResultCallback callback) {
        final String mRequestUrl = UrlBuilder.getTrainSignupCheckUrl();
        RequestParams params = new RequestParams();
        params.put("groupId", trainGroupId);
        HttpRequestUtils.sendAbsoluteRequest(mRequestUrl, params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                try {
                    super.onSuccess(statusCode, response);
                    String code = JsonUtils.getString(response, "code");
                    // state is read before code is checked but is only used on the "0" branch. It
                    // is passed on exactly as JsonUtils.getString returns it, with no check that
                    // the field is present.
                    String state = JsonUtils.getString(response, "state");
                    if (TextUtils.equals("0", code)) {
                        if (callback != null) {
                            callback.onSuccess(state);
                        }
                    } else {
                        String msg = JsonUtils.getString(response, "msg");
                        if (callback != null) {
                            callback.onError(msg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onError("查询当前登录人培训报名状态失败");
                    }
                }
            }

            @Override
            public void onFailure(Throwable e, String errorResponse) {
                super.onFailure(e, errorResponse);
                if (callback != null) {
                    callback.onError("查询当前登录人培训报名状态失败");
                }
            }
        });
    }

    /**
     * Posts groupId to the URL from getTrainSignupNewUrl. Response handling matches cancelSignUp:
     * state goes to onSuccess on code "0", the server msg on other codes, and a fixed message on
     * transport or parse errors.
     */
    @Override
    public void cancelRegistration(String trainGroupId, final StringResultCallback callback) {
        //培训报名
        String mRequestUrl = UrlBuilder.getTrainSignupNewUrl();
        RequestParams params = new RequestParams();
        params.put("groupId", trainGroupId);
        HttpRequestUtils.sendAbsoluteRequest(mRequestUrl, params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                try {
                    super.onSuccess(statusCode, response);
                    String code = JsonUtils.getString(response, "code");
                    String state = JsonUtils.getString(response, "state");
                    if (TextUtils.equals("0", code)) {
                        if (callback != null) {
                            callback.onSuccess(state);
                        }
                    } else {
                        String msg = JsonUtils.getString(response, "msg");
                        if (callback != null) {
                            callback.onError(msg);
                        }
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                    if (callback != null) {
                        callback.onError("培训报名失败");
                    }
                }
            }

            @Override
            public void onFailure(Throwable e, String errorResponse) {
                super.onFailure(e, errorResponse);
                if (callback != null) {
                    callback.onError("培训报名失败");
                }
            }
        });
    }

    /**
     * Fetches a page of sign-ups with a caller-chosen pageNum and pageSize, sent under the name
     * pageNum rather than fetchSignInList's pageNo. The reply is mapped to TrainSignUpListBean.
     * Code "0" gives onSignUpListLoaded; any other code gives a fixed message instead of the
     * server's msg.
     */
    @Override
    public void fetchSignUpList(String trainGroupId, int pageNum, int pageSize, final SignUpListCallback callback) {
        //查询报名列表
        String url = UrlBuilder.getTrainSignupListUrl();
        RequestParams params = new RequestParams();
        params.put("groupId", trainGroupId);
        params.put("pageNum", pageNum);
        params.put("pageSize", pageSize);
        HttpRequestUtils.sendAbsoluteRequest(url, params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                try {
                    super.onSuccess(statusCode, response);
                    TrainSignUpListBean bean = JsonUtils.fromJson(response.toString(), TrainSignUpListBean.class);
                    // When fromJson yields null, neither callback method is invoked. The caller
                    // then receives nothing for that request.
                    if (bean != null) {
                        if (TextUtils.equals("0", bean.getCode())) {
                            if (callback != null) {
                                callback.onSignUpListLoaded(bean);
                            }
                        } else {
                            if (callback != null) {
                                callback.onError("获取培训报名列表失败");
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onError("获取培训报名列表失败");
                    }
                }
            }

            @Override
            public void onFailure(Throwable e, String errorResponse) {
                super.onFailure(e, errorResponse);
                if (callback != null) {
                    callback.onError("获取培训报名列表失败");
                }
            }
        });
    }

    /**
     * Sends an approval decision: attendeeId as id and the integer action as approve. The server
     * defines what each action value means. On code "0", onSuccess receives the code string
     * itself, so the success value is always "0".
     */
    @Override
    public void submitAction(String attendeeId, int action, final StringResultCallback callback) {
        String mRequestUrl = UrlBuilder.getTrainSignupApproveUrl();
        RequestParams params = new RequestParams();
        params.put("id", attendeeId);
        params.put("approve", action);
        HttpRequestUtils.sendAbsoluteRequest(mRequestUrl, params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                try {
                    super.onSuccess(statusCode, response);
                    String code = JsonUtils.getString(response, "code");
                    if (TextUtils.equals("0", code)) {
                        if (callback != null) {
                            callback.onSuccess(code);
                        } else {
                            callback.onError("培训报名审批失败");
                        }
                    } else {
                        String msg = JsonUtils.getString(response, "msg");
                        if (callback != null) {
                            callback.onError(msg);
                        }
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                    if (callback != null) {
                        callback.onError("培训报名审批失败");
                    }
                }
            }

            @Override
            public void onFailure(Throwable e, String errorResponse) {
                super.onFailure(e, errorResponse);
                if (callback != null) {
                    callback.onError("培训报名审批失败");
                }
            }
        });
    }

    /**
     * Posts groupId to the URL from getTrainNoticeObtainUrl. On code "0" the reply's notice field
     * goes to onSuccess; other codes forward msg, and errors use a fixed notice-failure text.
     */
    @Override
    public void confirmAttendance(String trainGroupId, final StringResultCallback callback) {
        //获取培训群显示的公告
        String mRequestUrl = UrlBuilder.getTrainNoticeObtainUrl();
        RequestParams params = new RequestParams();
        params.put("groupId", trainGroupId);
        HttpRequestUtils.sendAbsoluteRequest(mRequestUrl, params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                try {
                    super.onSuccess(statusCode, response);
                    String code = JsonUtils.getString(response, "code");
                    if (TextUtils.equals("0", code)) {
                        String notice = JsonUtils.getString(response, "notice");
                        if (callback != null) {
                            callback.onSuccess(notice);
                        } else {
                            callback.onError("获取培训群显示公告失败");
                        }
                    } else {
                        String msg = JsonUtils.getString(response, "msg");
                        if (callback != null) {
                            callback.onError(msg);
                        }
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                    if (callback != null) {
                        callback.onError("获取培训群显示公告失败");
                    }
                }
            }

            @Override
            public void onFailure(Throwable e, String errorResponse) {
                super.onFailure(e, errorResponse);
                if (callback != null) {
                    callback.onError("获取培训群显示公告失败");
                }
            }
        });
    }

    /**
     * Pages through the group's notice list without mapping anything. On code "0" the whole
     * JSONObject goes to onResponse, so callers must parse the list and any paging fields
     * themselves. Example: pageNum 1, pageSize 10 are sent exactly as given.
     */
    @Override
    public void fetchTrainData(String trainGroupId, int pageNum, int pageSize, final JsonCallback callback) {
        String mRequestUrl = UrlBuilder.getTrainNoticeListUrl();
        RequestParams params = new RequestParams();
        params.put("groupId", trainGroupId);
        params.put("pageNum", pageNum);
        params.put("pageSize", pageSize);
        HttpRequestUtils.sendAbsoluteRequest(mRequestUrl, params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                try {
                    super.onSuccess(statusCode, response);
                    String code = JsonUtils.getString(response, "code");
                    if (TextUtils.equals("0", code)) {
                        if (callback != null) {
                            callback.onResponse(response);
                        } else {
                            callback.onError("获取培训群公告列表失败");
                        }
                    } else {
                        String msg = JsonUtils.getString(response, "msg");
                        if (callback != null) {
                            callback.onError(msg);
                        }
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                    if (callback != null) {
                        callback.onError("获取培训群公告列表失败");
                    }
                }
            }

            @Override
            public void onFailure(Throwable e, String errorResponse) {
                super.onFailure(e, errorResponse);
                if (callback != null) {
                    callback.onError("获取培训群公告列表失败");
                }
            }
        });
    }

    /**
     * Posts groupId and content to the URL from getTrainNoticeAddUrl. Success carries no data;
     * only onComplete fires, and other codes forward the server's msg.
     */
    @Override
    public void joinRoom(String groupId, String content, final SimpleCallback callback) {
        //群公告的新增
        String mRequestUrl = UrlBuilder.getTrainNoticeAddUrl();
        RequestParams params = new RequestParams();
        params.put("groupId", groupId);
        params.put("content", content);
        HttpRequestUtils.sendAbsoluteRequest(mRequestUrl, params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                try {
                    super.onSuccess(statusCode, response);
                    String code = JsonUtils.getString(response, "code");
                    if (TextUtils.equals("0", code)) {
                        if (callback != null) {
                            callback.onComplete();
                        } else {
                            callback.onError("新增公告失败");
                        }
                    } else {
                        String msg = JsonUtils.getString(response, "msg");
                        if (callback != null) {
                            callback.onError(msg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onError("新增公告失败");
                    }
                }
            }

            @Override
            public void onFailure(Throwable e, String errorResponse) {
                super.onFailure(e, errorResponse);
                if (callback != null) {
                    callback.onError("新增公告失败");
                }
            }
        });
    }

    /**
     * Posts a notice id, not a group id, with its new content to the URL from
     * getTrainNoticeUpdateUrl. onComplete fires on code "0".
     */
    @Override
    public void leaveRoom(String id, String content, final SimpleCallback callback) {
        //修改群公告
        String mRequestUrl = UrlBuilder.getTrainNoticeUpdateUrl();
        RequestParams params = new RequestParams();
        params.put("id", id);
        params.put("content", content);
        HttpRequestUtils.sendAbsoluteRequest(mRequestUrl, params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                try {
                    super.onSuccess(statusCode, response);
                    String code = JsonUtils.getString(response, "code");
                    if (TextUtils.equals("0", code)) {
                        if (callback != null) {
                            callback.onComplete();
                        } else {
                            callback.onError("修改公告失败");
                        }
                    } else {
                        String msg = JsonUtils.getString(response, "msg");
                        if (callback != null) {
                            callback.onError(msg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onError("修改公告失败");
                    }
                }
            }

            @Override
            public void onFailure(Throwable e, String errorResponse) {
                super.onFailure(e, errorResponse);
                if (callback != null) {
                    callback.onError("修改公告失败");
                }
            }
        });
    }

    /**
     * Posts ids as one string under "ids" to the URL from getTrainNoticeDeleteUrl. Any multiple
     * ids must already be encoded by the caller in the format the server expects.
     */
    @Override
    public void loadSimpleResult(String ids, final SimpleCallback callback) {
        //删除公告
        String mRequestUrl = UrlBuilder.getTrainNoticeDeleteUrl();
        RequestParams params = new RequestParams();
        params.put("ids", ids);
        HttpRequestUtils.sendAbsoluteRequest(mRequestUrl, params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                try {
                    super.onSuccess(statusCode, response);
                    String code = JsonUtils.getString(response, "code");
                    if (TextUtils.equals("0", code)) {
                        if (callback != null) {
                            callback.onComplete();
                        } else {
                            callback.onError("删除公告失败");
                        }
                    } else {
                        String msg = JsonUtils.getString(response, "msg");
                        if (callback != null) {
                            callback.onError(msg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onError("删除公告失败");
                    }
                }
            }

            @Override
            public void onFailure(Throwable e, String errorResponse) {
                super.onFailure(e, errorResponse);
                if (callback != null) {
                    callback.onError("删除公告失败");
                }
            }
        });
    }

    /**
     * Posts a notice id with content to the URL from getTrainNoticePublishUrl, the same two fields
     * the update call sends. onComplete fires on code "0".
     */
    @Override
    public void endRoom(String id, String content, final SimpleCallback callback) {
        //发布公告
        String mRequestUrl = UrlBuilder.getTrainNoticePublishUrl();
        RequestParams params = new RequestParams();
        params.put("id", id);
        params.put("content", content);
        HttpRequestUtils.sendAbsoluteRequest(mRequestUrl, params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                try {
                    super.onSuccess(statusCode, response);
                    String code = JsonUtils.getString(response, "code");
                    if (TextUtils.equals("0", code)) {
                        if (callback != null) {
                            callback.onComplete();
                        } else {
                            callback.onError("发布公告失败");
                        }
                    } else {
                        String msg = JsonUtils.getString(response, "msg");
                        if (callback != null) {
                            callback.onError(msg);
                        }
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                    if (callback != null) {
                        callback.onError("发布公告失败");
                    }
                }
            }

            @Override
            public void onFailure(Throwable e, String errorResponse) {
                super.onFailure(e, errorResponse);
                if (callback != null) {
                    callback.onError("发布公告失败");
                }
            }
        });
    }

    /**
     * Fetches a topic page address for the group. On code "0" the reply's h5Url field goes to
     * onSuccess, so the success value is a URL string rather than a status. Other codes forward
     * msg, and errors use a fixed failure text.
     */
    @Override
    public void rejectInvite(String groupId, final StringResultCallback callback) {
        //获取培训群中OhwYaa话题地址
        final String mRequestUrl = UrlBuilder.getTrainOhwyaaUrl();
        RequestParams params = new RequestParams();
        params.put("groupId", groupId);
        HttpRequestUtils.sendAbsoluteRequest(mRequestUrl, params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                try {
                    super.onSuccess(statusCode, response);
                    String code = JsonUtils.getString(response, "code");
                    if (TextUtils.equals("0", code)) {
                        String h5Url = JsonUtils.getString(response, "h5Url");
                        if (callback != null) {
                            callback.onSuccess(h5Url);
                        } else {
                            callback.onError("培训群中获取OhwYaa话题地址失败");
                        }
                    } else {
                        String msg = JsonUtils.getString(response, "msg");
                        if (callback != null) {
                            callback.onError(msg);
                        }
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                    if (callback != null) {
                        callback.onError("培训群中获取OhwYaa话题地址失败");
                    }
                }
            }

            @Override
            public void onFailure(Throwable e, String errorResponse) {
                super.onFailure(e, errorResponse);
                if (callback != null) {
                    callback.onError("培训群中获取OhwYaa话题地址失败");
                }
            }
        });
    }
}
