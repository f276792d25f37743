/*
 * Public-field record of one collected item, holding sender, recipient and group details next to
 * the message in several forms.
 */
package com.neusoft.snap.reponse;

import com.neusoft.nmaf.im.beans.ReceivedMessageFileBean;
import com.neusoft.snap.vo.OfficialAccountsMsgVO;

import java.io.Serializable;
import java.util.List;

/**
 * 一条收藏。message 为原消息的 JSON 文本。
 */
public class CollectionResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    public String id;
    public String type;
    public int collectType;
    public long time;
    public String sender;
    public String senderName;
    public String senderPosition;
    public String senderDept;
    public String senderCompany;
    public String recipient;
    public String discussionGroupId;
    public String discussionGroupName;
    public String introduce;
    /**
     * Raw message JSON text; textMsg, msgFileBean and articleVO are separate fields, and nothing
     * here fills them from it.
     */
    public String message;
    public String textMsg;
    public ReceivedMessageFileBean msgFileBean;
    public OfficialAccountsMsgVO articleVO;
    public List<String> remarks;
}
