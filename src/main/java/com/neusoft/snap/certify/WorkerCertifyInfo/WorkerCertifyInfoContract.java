/*
 * Contract between the worker certification screen and its presenter: the callbacks the presenter
 * uses to show messages, sex options and success.
 */
package com.neusoft.snap.certify.WorkerCertifyInfo;

import com.neusoft.androidlib.mvp.BaseView;
import com.neusoft.snap.certify.MemCertifyInfo.vo.CertifyInfoVo;

import java.util.List;

public interface WorkerCertifyInfoContract {

    interface WorkerCertifyInfoView extends BaseView {
        void showToast(String s);
        void showSubmitSuccess(String msg);
        void showSexOptions(List<CertifyInfoVo> options);
    }
}
