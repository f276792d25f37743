/*
 * Declares the callbacks a certification screen implements so its presenter can deliver dictionary
 * data, short messages and a success result.
 */
package com.neusoft.snap.certify.MemCertifyInfo;

import com.neusoft.androidlib.mvp.BaseView;
import com.neusoft.snap.certify.MemCertifyInfo.vo.CertifyDataResVo;

public interface CertifyContract {

	interface CertifyView extends BaseView {

		void showDictData(String type, CertifyDataResVo certifyDataResVo);

		void showToast(String msg);

		void showSuccess(String msg);
	}
}
