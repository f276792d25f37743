/*
 * Holds an outgoing message's text, its message id and an optional file attachment, and turns the
 * text into the URL-encoded form that gets sent.
 */
package com.neusoft.nmaf.im.beans;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class MessageBody {
	private String msg;
    private String mid;
    private MessageFileInfo file;
    
	public MessageBody(String msg) {
		super();
		this.msg = msg;
	}
	


    public MessageBody(String mid, String msg, MessageFileInfo file) {
        this.mid = mid;
        this.msg = msg;
        this.file = file;
    }



    public String getMid() {
        return mid;
    }



    /**
     * URL-encodes the text as UTF-8, then turns %0A, %09 and %0D back into a raw newline, tab and
     * carriage return, so "a b\n" becomes "a+b\n". msg must be non-null, because replaceAll is
     * called on it first.
     */
    public String encodeMessage() {
        String message = msg.replaceAll("", "")
                .replaceAll("", "")
                .replaceAll("", "")
                .replaceAll("", "")
                .replaceAll("", "");
        try {
            message =URLEncoder.encode(message,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return message.replaceAll("","")
                .replaceAll("","")
                .replaceAll("%0A","\n")
                .replaceAll("%09","\t")
                .replaceAll("%0D","\r");
    }

    public MessageFileInfo getFile(){
        return file;
    }


}
