/*
 * Holds one attachment of a certification submission as a name string and a path string. The bean
 * only stores them: it neither checks the path nor loads the file, and unset fields read null.
 */
package com.neusoft.snap.certify.MemCertifyInfo.vo;

import java.io.Serializable;

/**
 * 认证提交的附件（图片）
 */
public class AttachmentRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private String attachmentName;
    private String attachmentPath;

    public String getAttachmentName() {
        return attachmentName;
    }

    public void setAttachmentName(String attachmentName) {
        this.attachmentName = attachmentName;
    }

    public String getAttachmentPath() {
        return attachmentPath;
    }

    public void setAttachmentPath(String attachmentPath) {
        this.attachmentPath = attachmentPath;
    }
}
