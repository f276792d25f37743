/*
 * Serializable type that declares only its serial version id and holds no data.
 */
package com.neusoft.snap.vo;

import java.io.Serializable;

/**
 * 网页里请求下载的附件（gotoDownload 传入的 JSON）
 */
public class AttachDownloadVO implements Serializable {

    private static final long serialVersionUID = 1L;

}
