/*
 * Holds one dictionary entry as a code, a display name and a parent code. Any hierarchy exists
 * only through dictPcode values that match other entries' dictCode, since the bean holds no links
 * of its own.
 */
package com.neusoft.snap.certify.MemCertifyInfo.vo;

import java.io.Serializable;

/**
 * 认证用的字典项，dictPcode 为上级字典项
 */
public class CertifyInfoVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String dictCode;
    private String dictName;
    private String dictPcode;

    public String getDictCode() {
        return dictCode;
    }

    public void setDictCode(String dictCode) {
        this.dictCode = dictCode;
    }

    public String getDictName() {
        return dictName;
    }

    public void setDictName(String dictName) {
        this.dictName = dictName;
    }

    public String getDictPcode() {
        return dictPcode;
    }

    public void setDictPcode(String dictPcode) {
        this.dictPcode = dictPcode;
    }
}
