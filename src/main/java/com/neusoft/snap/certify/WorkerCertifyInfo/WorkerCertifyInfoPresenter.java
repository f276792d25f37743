/*
 * Runs the two network calls behind the worker certification screen. initData fetches the D_SEX
 * dictionary and passes its entries to showSexOptions. submitCertify posts the form fields built
 * by buildParams and reports either success or an error message. Both calls first check the
 * network and show a toast instead of sending when it is unavailable. Results are passed to the
 * view only while it is attached, and a response counts as successful only when its code is "0".
 */
package com.neusoft.snap.certify.WorkerCertifyInfo;

import android.text.TextUtils;

import com.zalteto.cflac.R;
import com.neusoft.androidlib.mvp.BasePresenter;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.snap.base.SnapBaseResponse;
import com.neusoft.snap.certify.MemCertifyInfo.vo.CertifyDataResVo;
import com.neusoft.snap.utils.HttpRequestUtils;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.ResourceStringUtils;

import org.json.JSONObject;

public class WorkerCertifyInfoPresenter extends BasePresenter<WorkerCertifyInfoContract.WorkerCertifyInfoView> {

    @Override
    public void cancel() {
    }

    public void initData() {
        if (!NetworkUtils.isNetworkAvailable()) {
            getView().showToast(ResourceStringUtils.getString(R.string.network_error));
            return;
        }

        RequestParams requestParams = new RequestParams();
        // dictType selects which dictionary the tree-list endpoint returns; D_SEX is the sex
        // option list.
        requestParams.put("dictType", "D_SEX");
        HttpRequestUtils.sendAbsoluteRequest(UrlBuilder.getDictTreeListUrl(), requestParams,
                new JsonResponseHandler() {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        if (isViewAttached()) {
                            CertifyDataResVo resVo = JsonUtils.fromJson(jsonObject.toString(), CertifyDataResVo.class);
                            if (resVo != null) {
                                // A missing response or any code other than "0" shows nothing, so
                                // the sex popup is never created in those cases.
                                if (TextUtils.equals(resVo.getCode(), "0")) {
                                    getView().showSexOptions(resVo.getData());
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable, String s) {
                        if (isViewAttached()) {
                            // The failure text supplied by the response handler is shown as is.
                            getView().showToast(s);
                        }
                    }
                });
    }

    public void submitCertify(WorkerCertifyInfoRequest request) {
        if (!NetworkUtils.isNetworkAvailable()) {
            getView().showToast(ResourceStringUtils.getString(R.string.network_error));
            return;
        }

        HttpRequestUtils.sendAbsoluteRequest(UrlBuilder.getLiteraryUserInfoUpdateUrl(),
                buildParams(request), new JsonResponseHandler() {
                    @Override
                    public void onStart() {
                        // The view's progress is shown when the request starts and is hidden in
                        // both outcome callbacks below.
                        getView().showProgress(false);
                    }

                    @Override
                    public void onSuccess(int i, JSONObject jsonObject) {
                        if (isViewAttached()) {
                            getView().hideProgress(false);
                            SnapBaseResponse response = JsonUtils.fromJson(jsonObject.toString(), SnapBaseResponse.class);
                            if (response != null) {
                                // On code "0" the server message is shown in the success dialog;
                                // any other code shows the same message as a toast.
                                if (TextUtils.equals(response.getCode(), "0")) {
                                    getView().showSubmitSuccess(response.getMsg());
                                } else {
                                    getView().showToast(response.getMsg());
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable, String s) {
                        if (isViewAttached()) {
                            getView().hideProgress(false);
                            // A generic network error string is shown instead of the handler's
                            // failure text.
                            getView().showToast(ResourceStringUtils.getString(R.string.network_error));
                        }
                    }
                });
    }

    /**
     * Each request field maps one-to-one onto a form parameter of the same name, and the remark
     * arrives as an empty string when the user left it blank.
     */
    private RequestParams buildParams(WorkerCertifyInfoRequest request) {
        RequestParams params = new RequestParams();
        params.put("userId", request.getUserId());
        params.put("userName", request.getUserName());
        params.put("userSexDict", request.getUserSexDict());
        params.put("userMobilephone", request.getUserMobilephone());
        params.put("userOrgDict", request.getUserOrgDict());
        params.put("userIdentityCode", request.getUserIdentityCode());
        params.put("userIntroduction", request.getUserIntroduction());
        return params;
    }
}
