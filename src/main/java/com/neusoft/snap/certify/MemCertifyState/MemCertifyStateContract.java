/*
 * Declares what the certification-state presenter can ask of its view: a toast message and the
 * merged department list, on top of BaseView.
 */
package com.neusoft.snap.certify.MemCertifyState;

import com.neusoft.androidlib.mvp.BaseView;
import com.neusoft.snap.certify.MemCertifyState.vo.WenlianDeptInfoEntity;

import java.util.List;

public interface MemCertifyStateContract{

    interface CertifyStateView extends BaseView {
        void showToast(String message);

        void showDeptList(List<WenlianDeptInfoEntity> deptInfoEntities);
    }
}
