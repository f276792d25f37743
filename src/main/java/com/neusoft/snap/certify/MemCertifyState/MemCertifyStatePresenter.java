/*
 * Builds the department list from a JSON string resource and gives each entry an icon. It then
 * fetches the user's certification records and copies each record's status onto the department
 * with the same code before handing the list to the view. The same deptList instance lives as long
 * as the presenter and is changed in place by each load. A department keeps its last known state
 * unless a later response overwrites it. Every network callback checks isViewAttached before
 * touching the view.
 */
package com.neusoft.snap.certify.MemCertifyState;

import android.text.TextUtils;

import com.zalteto.cflac.R;
import com.neusoft.androidlib.mvp.BasePresenter;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.snap.certify.MemCertifyState.vo.MemCertifyResponse;
import com.neusoft.snap.certify.MemCertifyState.vo.MemCertifyStateResponse;
import com.neusoft.snap.certify.MemCertifyState.vo.WenlianDeptInfoEntity;
import com.neusoft.snap.utils.HttpRequestUtils;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.ResourceStringUtils;

import java.util.List;

import org.json.JSONObject;

public class MemCertifyStatePresenter extends BasePresenter<MemCertifyStateContract.CertifyStateView>{
    /**
     * Icons are assigned by position, so this order must line up with the order of entries in the
     * dept_info resource.
     */
    private int[] iconResIds = new int[]{R.drawable.wenlian_01_opera, R.drawable.wenlian_02_film, R.drawable.wenlian_03_music,
            R.drawable.wenlian_04_art, R.drawable.wenlian_05_drama, R.drawable.wenlian_06_dance, R.drawable.wenlian_07_people,
            R.drawable.wenlian_08_photo, R.drawable.wenlian_09_book, R.drawable.wenlian_10_acro, R.drawable.wenlian_11_vision,
            R.drawable.wenlian_13_discuss, R.drawable.wenlian_14_volunteer, R.drawable.wenlian_12_write};
    private List<WenlianDeptInfoEntity> deptList;

    public MemCertifyStatePresenter(){
        deptList = JsonUtils.fromJsonArray(ResourceStringUtils.getString(R.string.dept_info), WenlianDeptInfoEntity.class);
        // Walks the icon array, so dept_info must hold at least 14 entries or get(i) throws. Any
        // entries past the fourteenth keep their default resId.
        for(int i = 0, length = iconResIds.length;i < length;i++){
            deptList.get(i).setResId(iconResIds[i]);
        }
    }

    public void initData() {
        // When offline, only a toast is shown and no request is sent.
        if(NetworkUtils.isNetworkAvailable()){
            requestCertifyState();
        } else {
            getView().showToast(ResourceStringUtils.getString(R.string.network_error));
        }
    }

    private void requestCertifyState(){
        HttpRequestUtils.sendGet(UrlBuilder.getUserAuthcInfoUrl(),null, new JsonResponseHandler() {
            @Override
            public void onStart() {
                if(isViewAttached()) {
                    getView().showLoadingDialog(false);
                }
            }

            @Override
            public void onSuccess(int statusCode, JSONObject jsonObject) {
                if(isViewAttached()) {
                    getView().hideLoadingDialog(false);
                    MemCertifyResponse response = JsonUtils.fromJson(jsonObject.toString(),MemCertifyResponse.class);
                    // Only response code "0" updates the list. Any other code, or a parse result
                    // of null, just hides the loading indicator.
                    if(response != null && TextUtils.equals(response.getCode(), "0")){
                        getView().showDeptList(mergeCertifyStates(response.getWenlianAuthc()));
                    }
                }
            }


            @Override
            public void onFailure(Throwable error, String content) {
                if(isViewAttached()){
                    getView().hideLoadingDialog(false);
                    getView().showToast(ResourceStringUtils.getString(R.string.network_error));
                }
            }
        });
    }

    /**
     * For each record, sets the status on every department whose deptCode equals the record's
     * orgId. For example, a record with orgId "X" and status 1 marks department "X" as certified.
     * Departments without a record keep their earlier state. A null record list returns deptList
     * unchanged.
     */
    private List<WenlianDeptInfoEntity> mergeCertifyStates(List<MemCertifyStateResponse> states){
        if(states != null){
            for(MemCertifyStateResponse state : states){
                for(WenlianDeptInfoEntity dept : deptList){
                    if(TextUtils.equals(dept.getDeptCode() , state.getOrgId())){
                        dept.setState(state.getStatus());
                    }
                }
            }
        }
        return deptList;
    }

    @Override
    public void cancel() {

    }


}
