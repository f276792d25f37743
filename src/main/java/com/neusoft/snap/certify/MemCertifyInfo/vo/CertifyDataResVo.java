/*
 * Pairs a return code with a list of CertifyInfoVo dictionary items. setData stores the list
 * reference as given without copying it, so the list is null until setData runs.
 */
package com.neusoft.snap.certify.MemCertifyInfo.vo;

import java.io.Serializable;
import java.util.List;

/**
 * 字典列表接口的返回
 */
public class CertifyDataResVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String code;
    private List<CertifyInfoVo> data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public List<CertifyInfoVo> getData() {
        return data;
    }

    public void setData(List<CertifyInfoVo> data) {
        this.data = data;
    }
}
