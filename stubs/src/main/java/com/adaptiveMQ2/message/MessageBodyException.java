package com.adaptiveMQ2.message;

/**
 * Stand-in for the CEDA client's error on reading a message body.
 */
public class MessageBodyException extends Exception {

	public MessageBodyException(String message) {
		super(message);
	}
}
