/*
 * Holds one frame exchanged between a client and the gateway. TcpConnector reads and writes it as
 * one line of JSON, and fastjson maps each field through its getter and setter.
 */
package com.gateway.connector.proto;

/**
 * 客户端与网关之间的帧，线上为一行 JSON
 */
public class Proto {

	/** 1 登录, 2 同步请求, 3 异步请求, 4 网关通知 */
	private int operation;
	private short format;
	/**
	 * Once a connection has logged in, TcpConnector overwrites this with that connection's session
	 * id, whatever the client sent.
	 */
	private String sessionId;
	private String serverName;
	private String method;
	/**
	 * Carried as raw bytes; TcpConnector decodes it as UTF-8, and a null body becomes empty
	 * content.
	 */
	private byte[] body;

	public int getOperation() {
		return operation;
	}

	public void setOperation(int operation) {
		this.operation = operation;
	}

	public short getFormat() {
		return format;
	}

	public void setFormat(short format) {
		this.format = format;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public byte[] getBody() {
		return body;
	}

	public void setBody(byte[] body) {
		this.body = body;
	}
}
