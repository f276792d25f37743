/*
 * A mutable holder for one upload: who it targets, where it is sent and with which request
 * parameters, which local file goes up and into which directory id. It does no checking or work of
 * its own. The constructor and setters store values as given, and the getters hand them back.
 */
package com.neusoft.snap.upload;

import com.neusoft.nmaf.network.http.RequestParams;

/**
 * 一个上传任务：目标（个人/群/会议）、上传地址和参数、本地文件及上传到的目录 id
 */
public class UploadTaskVO {

    private String targetId;
    private String targetType;
    private String url;
    private RequestParams params;
    private String filePath;
    private String fileName;
    private String uploadPathID;

    /**
     * Apart from params, the arguments are all positional strings, so targetId, targetType, url,
     * filePath, fileName and uploadPathID must come in exactly this order. params is kept by
     * reference, so later changes to that RequestParams object show through getParams.
     */
    public UploadTaskVO(String targetId, String targetType, String url, RequestParams params, String filePath,
            String fileName, String uploadPathID) {
        this.targetId = targetId;
        this.targetType = targetType;
        this.url = url;
        this.params = params;
        this.filePath = filePath;
        this.fileName = fileName;
        this.uploadPathID = uploadPathID;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public String getTargetType() {
        return targetType;
    }

    public void setTargetType(String targetType) {
        this.targetType = targetType;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public RequestParams getParams() {
        return params;
    }

    public void setParams(RequestParams params) {
        this.params = params;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getUploadPathID() {
        return uploadPathID;
    }

    public void setUploadPathID(String uploadPathID) {
        this.uploadPathID = uploadPathID;
    }
}
