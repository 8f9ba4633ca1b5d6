package com.adaptiveMQ2.message;

/**
 * Stand-in for the CEDA client's message body: it keeps the content as text.
 */
public class MessageBody {

	private String content;

	public MessageBody(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}
}
