/*
 * Holds one received frame's header values and its parsed body. The string headers start as empty
 * strings and the body starts as an empty ReceivedMessageBodyBean, so reads return non-null values
 * unless a setter is given null.
 */
package com.neusoft.nmaf.im.beans;

public class ReceivedMessageBean {
    private String command = "";
	private String destination = "";
    private String contentType = "";
    private String subscription = "";
    private String messageId = "";
    private String contentLength = "";
    private ReceivedMessageBodyBean data = new ReceivedMessageBodyBean();
    public ReceivedMessageBean() {
    	
    }
    /**
     * Command, content type, subscription and message id have setters but no getters here, so
     * toString is the only place they are read back.
     */
    public void setCommand(String command) {
    	this.command = command;
    }
	public String getDestination() {
		return destination;
	}
	public void setDestination(String destination) {
		this.destination = destination;
	}
	public void setContentType(String contentType) {
		this.contentType = contentType;
	}
	public void setSubscription(String subscription) {
		this.subscription = subscription;
	}
	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}
	
	public String getContentLength() {
		return contentLength;
	}
	public void setContentLength(String contentLength) {
		this.contentLength = contentLength;
	}
	public ReceivedMessageBodyBean getData() {
		return data;
	}
	public void setData(ReceivedMessageBodyBean data) {
		this.data = data;
	}
	/**
	 * getBody and getData return the same body object, so a change made through either one is seen
	 * by both.
	 */
	public ReceivedMessageBodyBean getBody() {
		return data;
	}
	public String getTopicKey() {
		return destination;
	}
	@Override
	public String toString() {
		return "ReceivedMessageBean [command=" + command + ", destination="
				+ destination + ", contentType=" + contentType
				+ ", subscription=" + subscription + ", messageId=" + messageId
				+ ", contentLength=" + contentLength + ", data=" + data + "]";
	}
	
	
}
