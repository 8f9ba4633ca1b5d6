package com.adaptiveMQ2.message;

/**
 * Stand-in for the CEDA client's message: destination (the topic), message type, signal id (the sid)
 * and body.
 */
public class Message {

	private BaseDestination destination;
	private byte messageType;
	private String signalID;
	private MessageBody messageBody;

	public BaseDestination getDestination() {
		return destination;
	}

	public void setDestination(BaseDestination destination) {
		this.destination = destination;
	}

	public void setMessageType(byte messageType) {
		this.messageType = messageType;
	}

	public String getSignalID() {
		return signalID;
	}

	public void setSignalID(String signalID) {
		this.signalID = signalID;
	}

	public MessageBody getMessageBody() {
		return messageBody;
	}

	public void setMessageBody(MessageBody messageBody) {
		this.messageBody = messageBody;
	}
}
