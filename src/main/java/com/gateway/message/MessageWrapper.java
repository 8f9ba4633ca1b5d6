/*
 * Result of a proxy call, read by TcpConnector.
 */
package com.gateway.message;

import com.gateway.connector.proto.Proto;

/**
 * 代理处理的结果：连接如何处理，以及要发回的帧
 */
public class MessageWrapper {

	/**
	 * CONNECT registers the socket under sessionId and then replies. NO_CONNECT replies and then
	 * closes the connection. REPLY only writes the body.
	 */
	public enum MessageProtocol {
		CONNECT, NO_CONNECT, REPLY
	}

	private MessageProtocol protocol;
	private String sessionId;
	private Proto body;

	public MessageWrapper(MessageProtocol protocol, String sessionId, Proto body) {
		this.protocol = protocol;
		this.sessionId = sessionId;
		this.body = body;
	}

	public MessageProtocol getProtocol() {
		return protocol;
	}

	public String getSessionId() {
		return sessionId;
	}

	public Proto getBody() {
		return body;
	}
}
