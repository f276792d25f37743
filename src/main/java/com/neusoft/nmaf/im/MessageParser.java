package com.neusoft.nmaf.im;

import android.util.Log;

import com.neusoft.nmaf.im.beans.ReceivedMessageBaseBean;
import com.neusoft.nmaf.im.beans.ReceivedMessageBean;
import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.nmaf.im.beans.ReceivedMessageFileBean;
import com.neusoft.nmaf.im.beans.ReceivedMessageMsgJsonBean;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.vo.CardVO;
import com.neusoft.snap.vo.OfficialAccountsMsgVO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析服务器推送的帧：SockJS的 a["..."] 包着一个STOMP帧，帧体为JSON对象、JSON数组或字符串
 */
public class MessageParser {

    /**
     * 解析一个 a["MESSAGE\n头:值\n...\n\n消息体\u0000"] 帧
     */
    public static ReceivedMessageBean parseFrame(String response) {
        ReceivedMessageBean bean = new ReceivedMessageBean();
        String frame;
        try {
            frame = new JSONArray(response.substring(1)).getString(0);
        } catch (JSONException e) {
            Log.e("snap_im_parser", "bad frame: " + response);
            return bean;
        }

        int headerEnd = frame.indexOf("\n\n");
        String head = headerEnd >= 0 ? frame.substring(0, headerEnd) : frame;
        String body = headerEnd >= 0 ? frame.substring(headerEnd + 2) : "";
        int nul = body.indexOf('\u0000');
        if (nul >= 0) {
            body = body.substring(0, nul);
        }

        String[] lines = head.split("\n");
        bean.setCommand(lines[0]);
        for (int i = 1; i < lines.length; i++) {
            int colon = lines[i].indexOf(':');
            if (colon < 0) {
                continue;
            }
            String key = lines[i].substring(0, colon);
            String value = lines[i].substring(colon + 1);
            if ("destination".equals(key)) {
                bean.setDestination(value);
            } else if ("content-type".equals(key)) {
                bean.setContentType(value);
            } else if ("subscription".equals(key)) {
                bean.setSubscription(value);
            } else if ("message-id".equals(key)) {
                bean.setMessageId(value);
            } else if ("content-length".equals(key)) {
                bean.setContentLength(value);
            }
        }

        bean.setData(parseBody(body.trim()));
        return bean;
    }

    private static ReceivedMessageBodyBean parseBody(String body) {
        ReceivedMessageBodyBean data = new ReceivedMessageBodyBean();
        try {
            if (body.startsWith("{")) {
                fillBody(data, new ReceivedMessageBaseBean(), new JSONObject(body));
            } else if (body.startsWith("[")) {
                JSONArray array = new JSONArray(body);
                List<ReceivedMessageBodyBean> datas = new ArrayList<ReceivedMessageBodyBean>();
                for (int i = 0; i < array.length(); i++) {
                    ReceivedMessageBodyBean item = new ReceivedMessageBodyBean();
                    JSONObject json = array.optJSONObject(i);
                    if (json != null) {
                        fillBody(item, new ReceivedMessageBaseBean(), json);
                    } else {
                        item.setStrMsg(array.optString(i, ""));
                    }
                    datas.add(item);
                }
                data.setDatas(datas);
            } else if (body.startsWith("\"")) {
                data.setStrMsg(new JSONArray("[" + body + "]").getString(0));
            } else {
                data.setStrMsg(body);
            }
        } catch (JSONException e) {
            Log.e("snap_im_parser", "bad body: " + body);
        }
        return data;
    }

    public static void parse(ReceivedMessageBodyBean bodyBean, ReceivedMessageBaseBean baseBean, JSONObject json) throws JSONException {
        fillBody(bodyBean, baseBean, json);
    }

    /**
     * 把一条消息的JSON填入bodyBean，其中message部分填入baseBean
     */
    public static void fillBody(ReceivedMessageBodyBean bodyBean, ReceivedMessageBaseBean baseBean, JSONObject json) throws JSONException {
        bodyBean.setId(str(json, "id"));
        bodyBean.setSender(str(json, "sender"));
        bodyBean.setSenderName(str(json, "senderName"));
        bodyBean.setRecipient(str(json, "recipient"));
        bodyBean.setRecipientName(str(json, "recipientName"));
        bodyBean.setTime(json.optLong("time", 0));
        bodyBean.setChatTime(json.optLong("chatTime", bodyBean.getTime()));
        bodyBean.setType(str(json, "type"));
        bodyBean.setExtraType(str(json, "extraType"));
        bodyBean.setDiscussionGroupId(str(json, "discussionGroupId"));
        bodyBean.setDiscussionGroupName(str(json, "discussionGroupName"));
        bodyBean.setName(str(json, "name"));
        bodyBean.setAvatar(str(json, "avatar"));
        bodyBean.setDept(str(json, "dept"));
        bodyBean.setCreatorId(str(json, "creatorId"));
        bodyBean.setUserId(str(json, "userId"));
        bodyBean.setNewMsgCtr(json.optInt("newMsgCtr", 0));
        bodyBean.setOnline(json.optInt("online", 0));
        bodyBean.setCount(json.optInt("count", 0));
        bodyBean.setReferUserIdList(strList(json, "referUserIdList"));
        bodyBean.setStarFlag(json.optBoolean("starFlag", false));
        bodyBean.setStarUserIds(strList(json, "starUserIds"));
        bodyBean.setUserIdList(strList(json, "userIdList"));
        bodyBean.setCode(str(json, "code"));
        bodyBean.setMsg(str(json, "msg"));
        bodyBean.setContactId(str(json, "contactId"));
        bodyBean.setState(str(json, "state"));
        bodyBean.setValue(str(json, "value"));
        bodyBean.setConferenceType(str(json, "conferenceType"));
        bodyBean.setTeleconfrenceId(str(json, "teleconfrenceId"));
        bodyBean.setTopFlag(str(json, "topFlag"));
        bodyBean.setTopTime(str(json, "topTime"));
        bodyBean.setSecurityFlag(str(json, "securityFlag"));

        Object message = json.opt("message");
        if (message instanceof String && ((String) message).trim().startsWith("{")) {
            message = new JSONObject((String) message);
        }
        if (message instanceof JSONObject) {
            fillMessage(baseBean, (JSONObject) message);
        } else if (message instanceof String) {
            baseBean.setMsg((String) message);
        }
        bodyBean.setMessage(baseBean);
    }

    private static void fillMessage(ReceivedMessageBaseBean baseBean, JSONObject json) {
        baseBean.setId(str(json, "id"));
        baseBean.setMsg(str(json, "msg"));
        baseBean.setType(str(json, "type"));
        baseBean.setSubType(str(json, "subType"));
        baseBean.setLangJson(str(json, "langJson"));
        baseBean.setAvatar(str(json, "avatar"));
        baseBean.setFriendId(str(json, "friendId"));
        baseBean.setFun(str(json, "fun"));
        baseBean.setFunname(str(json, "funname"));
        baseBean.setAppid(str(json, "appid"));
        baseBean.setUrl(str(json, "url"));
        baseBean.setRedirectUrl(str(json, "redirectUrl"));
        baseBean.setMobileUrl(str(json, "mobileUrl"));
        baseBean.setMobileRedirectUrl(str(json, "mobileRedirectUrl"));

        String msgJson = str(json, "msgJson");
        if (msgJson.startsWith("{")) {
            baseBean.setMsgJson(JsonUtils.fromJson(msgJson, ReceivedMessageMsgJsonBean.class));
        }

        String accounts = str(json, "officialAcountsBeanList");
        if (accounts.startsWith("[")) {
            baseBean.setOfficialAcountsBeanList(JsonUtils.fromJsonArray(accounts, OfficialAccountsMsgVO.class));
        }

        JSONObject file = json.optJSONObject("file");
        if (file != null) {
            baseBean.setFmfb(parseFile(file));
        }
    }

    private static ReceivedMessageFileBean parseFile(JSONObject json) {
        ReceivedMessageFileBean file = new ReceivedMessageFileBean();
        file.setId(str(json, "id"));
        file.setName(str(json, "name"));
        file.setExt(str(json, "ext"));
        file.setFrom(str(json, "from"));
        file.setSize(json.optLong("size", 0));
        file.setSecond(json.optDouble("second", 0));
        file.setImageWidth(json.optInt("imageWidth", 0));
        file.setImageHeight(json.optInt("imageHeight", 0));
        file.setMthumbnailWidth((float) json.optDouble("mthumbnailWidth", 0));
        file.setMthumbnailHeight((float) json.optDouble("mthumbnailHeight", 0));
        file.setHaveOriginal(json.optInt("haveOriginal", 0));
        file.setOriginalWidth(json.optLong("originalWidth", 0));
        file.setOriginalHight(json.optLong("originalHight", 0));
        file.setOwner(str(json, "owner"));
        file.setOwnerName(str(json, "ownerName"));
        file.setshareId(str(json, "shareId"));
        file.setPathId(str(json, "pathId"));
        file.setuId(str(json, "uid"));
        file.setLocation(str(json, "location"));
        file.setVideoImage(str(json, "videoImage"));
        file.setInfo(str(json, "info"));
        file.setPreviewUrl(str(json, "previewUrl"));
        file.setCreateTime(str(json, "createTime"));
        file.setCreatorName(str(json, "creatorName"));
        file.setDownloadUrl(str(json, "downloadUrl"));
        file.setContent(str(json, "content"));
        String contact = str(json, "contact");
        if (contact.startsWith("{")) {
            file.setContact(JsonUtils.fromJson(contact, CardVO.class));
        }
        return file;
    }

    /** 缺少或为null时返回"" */
    private static String str(JSONObject json, String key) {
        if (!json.has(key) || json.isNull(key)) {
            return "";
        }
        return json.optString(key, "");
    }

    /** 数组或逗号分隔的字符串 */
    private static List<String> strList(JSONObject json, String key) {
        List<String> list = new ArrayList<String>();
        JSONArray array = json.optJSONArray(key);
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                list.add(array.optString(i));
            }
        } else {
            for (String id : str(json, key).split(",")) {
                if (!id.isEmpty()) {
                    list.add(id);
                }
            }
        }
        return list;
    }
}
