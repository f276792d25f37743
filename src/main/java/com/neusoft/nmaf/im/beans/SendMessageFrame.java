package com.neusoft.nmaf.im.beans;

import com.neusoft.nmaf.contact.StringUtils2;

import java.util.List;

import org.json.JSONObject;

public class SendMessageFrame {
    private String command;
    private String destination;
    private String recipient;
    private MessageBody body;
    List<String> referUserIdList=null;
    public SendMessageFrame(String command, String destination, String recipient, MessageBody body) {
        this.command=command;
        this.destination=destination;
        this.recipient=recipient;
        this.body=body;
    }

    public void setReferUserIdList(List<String> referUserIdList){
        this.referUserIdList=referUserIdList;
    }

    public String getCommand() {
        return command;
    }

    public String getDestination() {
        return destination;
    }

    public String getRecipient() {
        return recipient;
    }

    public MessageBody getBody() {
        return body;
    }

    @Override
    public String toString() {
        return buildHeader();
    }

    private String buildHeader() {
        StringBuffer header = new StringBuffer();
        header.append("[\"");
        header.append(getCommand());
        header.append("\\ndestination:");
        header.append(getDestination());
        header.append("\\n\\n");
        header.append(buildJsonBody());
        header.append("\\u0000\"]");
        return header.toString();
    }

    private String buildJsonBody() {
        try {
            JSONObject jb = new JSONObject();
            jb.put("msg", getBody().encodeMessage());
            if (getBody().getFile() != null && !getBody().getFile().getId().isEmpty()){
                jb.put("file",getBody().getFile().toJson());
            }
            JSONObject data = new JSONObject();
            data.put("message", jb.toString());
            data.put("recipient", getRecipient());
            data.put("id", getBody().getMid());
            if(referUserIdList!=null&&referUserIdList.size()>0) {
                data.put("referUserIdList", StringUtils2.join(referUserIdList,",",""));
            }

            return JSONObject.quote(data.toString()).substring(1,JSONObject.quote(data.toString()).length()-1);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
