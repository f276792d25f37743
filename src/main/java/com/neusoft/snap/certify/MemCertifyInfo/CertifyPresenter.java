/*
 * Loads dictionary lists and submits the member certification form over HTTP on behalf of a
 * CertifyView. requestDict turns a numeric code into a dict type name and stores it in the type
 * field. It captures that name for the callback, then fetches the dictionary tree and hands the
 * parsed CertifyDataResVo to showDictData. submitCertify checks connectivity and copies the
 * request object into form parameters through buildParams. It then posts them, showing a loading
 * indicator until the reply arrives. A reply code of "0" leads to showSuccess, and any other code
 * shows the server message.
 */
package com.neusoft.snap.certify.MemCertifyInfo;

import android.app.Activity;
import android.text.TextUtils;

import com.zalteto.cflac.R;
import com.neusoft.androidlib.mvp.BasePresenter;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.base.SnapBaseResponse;
import com.neusoft.snap.certify.MemCertifyInfo.vo.CertifyDataResVo;
import com.neusoft.snap.certify.MemCertifyInfo.vo.CertifyInfoVo;
import com.neusoft.snap.certify.MemCertifyInfo.vo.MemCertifyUpdateRequest;
import com.neusoft.snap.utils.HttpRequestUtils;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.ResourceStringUtils;
import com.neusoft.snap.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class CertifyPresenter extends BasePresenter<CertifyContract.CertifyView> {

	private List<CertifyInfoVo> certifyInfos = new ArrayList<>();

	/**
	 * The view passed to the constructor; the dictionary callback reports through this reference
	 * directly, while the submit path goes through getView() and isViewAttached().
	 */
	private CertifyContract.CertifyView view;

	/**
	 * This is the dict type of the latest requestDict call. The response callback takes it when
	 * the request is sent, so each response keeps the type it was requested for.
	 */
	private String type = "";

	public CertifyPresenter(CertifyContract.CertifyView view){
		this.view = view;
	}

	@Override
	public void cancel() {
		
	}

	/**
	 * The activity is used only to show the offline toast; the result arrives later through
	 * showDictData.
	 */
	public void loadDict(int type, Activity activity) {
		requestDict(type, activity);
	}

	/**
	 * When offline it returns before any request, so no loading indicator is shown and only the
	 * network error toast appears.
	 */
	public void submitCertify(final MemCertifyUpdateRequest memCertifyUpdateRequest){
		if (!NetworkUtils.isNetworkAvailable()){
			getView().showToast(ResourceStringUtils.getString(R.string.network_error));
			return ;
		}
		HttpRequestUtils.sendAbsoluteRequest(UrlBuilder.getAssociationUserInfoUpdateUrl(), buildParams(memCertifyUpdateRequest), new JsonResponseHandler() {
			@Override
			public void onStart() {
				// Both success and failure hide this indicator again, but only while the view is
				// still attached.
				getView().showLoading2(false);
			}

			@Override
			public void onSuccess(JSONObject object) {
				// The reply can arrive after the view has gone, so every view call in this
				// callback is guarded.
				if(isViewAttached()) {
					getView().hideLoading2(false);
					SnapBaseResponse result = JsonUtils.fromJson(object.toString(), SnapBaseResponse.class);
					if (result != null) {
						// Code "0" means the update was accepted; for any other code the server's
						// message is shown as a toast instead. If parsing yields null, only the
						// loading indicator is hidden.
						if (TextUtils.equals(result.getCode(), "0")) {
							getView().showSuccess(result.getMsg());
						} else {
							getView().showToast(result.getMsg());
						}
					}
				}
			}

			@Override
			public void onFailure(Throwable e, String errorMsg){
				if(isViewAttached()) {
					getView().hideLoading2(false);
					getView().showToast(ResourceStringUtils.getString(R.string.network_error));
				}

			}

		});
	}

	/**
	 * Copies each request field under a form key of the same name, so the server field names are
	 * fixed here.
	 */
	private RequestParams buildParams(MemCertifyUpdateRequest memCertifyUpdateRequest) {
		RequestParams params = new RequestParams();
		params.put("userId", memCertifyUpdateRequest.getUserId());
		params.put("userName", memCertifyUpdateRequest.getUserName());
		params.put("attachmentPath", memCertifyUpdateRequest.getAttachmentPath());
		params.put("userIdentityCode", memCertifyUpdateRequest.getUserIdentityCode());
		params.put("userMobilephone", memCertifyUpdateRequest.getUserMobilephone());
		params.put("userSexDict", memCertifyUpdateRequest.getUserSexDict());
		params.put("nationDict", memCertifyUpdateRequest.getNationDict());
		params.put("userBirthday", memCertifyUpdateRequest.getUserBirthday());
		params.put("politicalStatusDict", memCertifyUpdateRequest.getPoliticalStatusDict());
		params.put("hometownDict", memCertifyUpdateRequest.getHometownDict());
		params.put("currentAddressDict", memCertifyUpdateRequest.getCurrentAddressDict());
		params.put("titleTypeDict", memCertifyUpdateRequest.getTitleTypeDict());
		params.put("orgDict", memCertifyUpdateRequest.getOrgDict());
		params.put("memberShipId", memCertifyUpdateRequest.getMemberShipId());
		params.put("enrollmentDateYear", memCertifyUpdateRequest.getEnrollmentDateYear());
		params.put("enrollmentDateMonth", memCertifyUpdateRequest.getEnrollmentDateMonth());
		params.put("enrollmentDateDay", memCertifyUpdateRequest.getEnrollmentDateDay());
		params.put("userAddress", memCertifyUpdateRequest.getUserAddress());
		params.put("userZip", memCertifyUpdateRequest.getUserZip());
		params.put("systemTypeDict", memCertifyUpdateRequest.getSystemTypeDict());
		// resources is the only field serialized, sent as a JSON string from JsonUtils.toJson2
		// rather than as a plain value.
		params.put("resources", JsonUtils.toJson2(memCertifyUpdateRequest.getResources()));
		params.put("attachmentName", memCertifyUpdateRequest.getAttachmentName());
		return params;
	}


	/**
	 * Codes 3, 4, 6 and 10 select D_SEX, D_NATION, D_POLITICAL and D_SYSTEM_TYPE. For example,
	 * loadDict(4, a) sends dictType=D_NATION, and the reply reaches showDictData("D_NATION",
	 * data).
	 */
	private void requestDict(int type, final Activity activity) {
		if (!NetworkUtils.isNetworkAvailable()){
			ToastUtils.showToastOnUiThread(activity, activity.getString(R.string.network_error));
			return ;
		}
		RequestParams requestParams = new RequestParams();
		switch (type) {
			case 3:
				requestParams.put("dictType", "D_SEX");
				this.type = "D_SEX";
				break;
			case 4:
				requestParams.put("dictType", "D_NATION");
				this.type = "D_NATION";
				break;
			case 6:
				requestParams.put("dictType", "D_POLITICAL");
				this.type = "D_POLITICAL";
				break;
			case 10:
				requestParams.put("dictType", "D_SYSTEM_TYPE");
				this.type = "D_SYSTEM_TYPE";
		}

		final String requestType = this.type;
		HttpRequestUtils.sendAbsoluteRequest(UrlBuilder.getDictTreeListUrl(), requestParams, new JsonResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(JSONObject object) {
				CertifyDataResVo certifyData = JsonUtils.fromJson(object.toString(),
						CertifyDataResVo.class);
				view.showDictData(requestType, certifyData);
			}

			@Override
			protected void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
		});
	}
}
