/*
 * Holds eleven server base addresses as plain strings behind getters and setters, with no defaults
 * and no checks. Nothing here enforces an order of calls: any field not yet set reads as null, and
 * UrlBuilder concatenates whatever it gets, so an unset base turns into a leading "null" in every
 * address built from it.
 */
package com.neusoft.nmaf.im.api;

/**
 * 服务端地址配置，由 UrlConfigHelper 填写，UrlBuilder 读取
 */
public class ApiConfig {
    /**
     * Read only through getRootUrl in UrlBuilder; none of the endpoint builders there start from
     * this field.
     */
    private String url;
    private String webUrl;
    /**
     * UrlBuilder appends "mobile/" and endpoint paths straight onto this value and derives the
     * cookie path from it, so it must end in "/".
     */
    private String apiUrl;
    private String resourceUrl;
    /**
     * This and the next two fields each back one storage area's download, thumbnail or upload
     * addresses in UrlBuilder.
     */
    private String fileUrl;
    private String mirrorFileUrl;
    private String appUrl;
    private String taskUrl;
    private String restUrl;
    private String secondaryUrl;
    private String portalUrl;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    public String getApiUrl() {
        return apiUrl;
    }

    public void setApiUrl(String apiUrl) {
        this.apiUrl = apiUrl;
    }

    public String getResourceUrl() {
        return resourceUrl;
    }

    public void setResourceUrl(String resourceUrl) {
        this.resourceUrl = resourceUrl;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getMirrorFileUrl() {
        return mirrorFileUrl;
    }

    public void setMirrorFileUrl(String mirrorFileUrl) {
        this.mirrorFileUrl = mirrorFileUrl;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    public String getTaskUrl() {
        return taskUrl;
    }

    public void setTaskUrl(String taskUrl) {
        this.taskUrl = taskUrl;
    }

    public String getRestUrl() {
        return restUrl;
    }

    public void setRestUrl(String restUrl) {
        this.restUrl = restUrl;
    }

    public String getSecondaryUrl() {
        return secondaryUrl;
    }

    public void setSecondaryUrl(String secondaryUrl) {
        this.secondaryUrl = secondaryUrl;
    }

    public String getPortalUrl() {
        return portalUrl;
    }

    public void setPortalUrl(String portalUrl) {
        this.portalUrl = portalUrl;
    }
}
