/*
 * Holds the content part of one message: text, type codes, an optional structured body, file
 * details and the extra fields used by official-account and micro-app messages. Instances are
 * carried inside ReceivedMessageBodyBean.message and are Serializable, so every nested field type
 * must also be Serializable for Java serialization to succeed. Most fields start as empty strings
 * or fresh objects, so callers can read them without null checks unless a setter stored null.
 */
package com.neusoft.nmaf.im.beans;

import com.neusoft.snap.vo.OfficialAccountsMsgVO;

import java.io.Serializable;
import java.util.List;

/**
 * 消息内容：文本、类型、文件信息以及公众号、微应用消息的附加字段
 */
public class ReceivedMessageBaseBean implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * String fields default to empty, not null; the setters accept null and will then hand null
     * back.
     */
    private String id = "";
    private String msg = "";
    private String type = "";
    private String subType = "";
    private String langJson = "";
    /**
     * Unlike the other object fields, msgJson has no default and stays null until setMsgJson is
     * called.
     */
    private ReceivedMessageMsgJsonBean msgJson;
    /**
     * Created eagerly so getFmfb is non-null by default; the ReceivedMessageBodyBean constructor
     * replaces it only when it is given a non-null file.
     */
    private ReceivedMessageFileBean fmfb = new ReceivedMessageFileBean();
    private String avatar = "";
    private String friendId = "";
    private String fun = "";
    private String funname = "";
    private String appid = "";
    private String url = "";
    private String redirectUrl = "";
    private String mobileUrl = "";
    private String mobileRedirectUrl = "";
    /**
     * Created eagerly, so getMicroAppBean().getTokenType() returns an empty string rather than
     * failing when no micro-app data was set.
     */
    private MicroAppBean microAppBean = new MicroAppBean();
    /**
     * No default: stays null until a list is set, so readers must check for null.
     */
    private List<OfficialAccountsMsgVO> officialAcountsBeanList;

    /**
     * 微应用消息的授权信息
     */
    public static class MicroAppBean implements Serializable {
        /**
         * Needed because MicroAppBean is serialized as part of its enclosing bean.
         */
        private static final long serialVersionUID = 1L;
        private String tokenType = "";

        public String getTokenType() {
            return tokenType;
        }

        public void setTokenType(String tokenType) {
            this.tokenType = tokenType;
        }
    }

    public ReceivedMessageBaseBean() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public String getLangJson() {
        return langJson;
    }

    public void setLangJson(String langJson) {
        this.langJson = langJson;
    }

    public ReceivedMessageMsgJsonBean getMsgJson() {
        return msgJson;
    }

    public void setMsgJson(ReceivedMessageMsgJsonBean msgJson) {
        this.msgJson = msgJson;
    }

    public ReceivedMessageFileBean getFmfb() {
        return fmfb;
    }

    /**
     * Accepts null, which removes the default file bean that readers of getFmfb may expect to be
     * present.
     */
    public void setFmfb(ReceivedMessageFileBean fmfb) {
        this.fmfb = fmfb;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getFriendId() {
        return friendId;
    }

    public void setFriendId(String friendId) {
        this.friendId = friendId;
    }

    public String getFun() {
        return fun;
    }

    public void setFun(String fun) {
        this.fun = fun;
    }

    public String getFunname() {
        return funname;
    }

    public void setFunname(String funname) {
        this.funname = funname;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }

    public String getMobileUrl() {
        return mobileUrl;
    }

    public void setMobileUrl(String mobileUrl) {
        this.mobileUrl = mobileUrl;
    }

    public String getMobileRedirectUrl() {
        return mobileRedirectUrl;
    }

    public void setMobileRedirectUrl(String mobileRedirectUrl) {
        this.mobileRedirectUrl = mobileRedirectUrl;
    }

    public MicroAppBean getMicroAppBean() {
        return microAppBean;
    }

    public void setMicroAppBean(MicroAppBean microAppBean) {
        this.microAppBean = microAppBean;
    }

    public List<OfficialAccountsMsgVO> getOfficialAcountsBeanList() {
        return officialAcountsBeanList;
    }

    public void setOfficialAcountsBeanList(List<OfficialAccountsMsgVO> officialAcountsBeanList) {
        this.officialAcountsBeanList = officialAcountsBeanList;
    }
}
