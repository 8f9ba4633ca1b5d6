/*
 * Pushes notifications by building operation-4 frames with format 1, the session id, the topic in
 * method and the content as a UTF-8 body. It hands them to TcpConnector.send, so a session without
 * an open connection receives nothing.
 */
package com.gateway.notify;

import com.gateway.connector.proto.Proto;
import com.gateway.connector.tcp.TcpConnector;

import java.nio.charset.StandardCharsets;

/**
 * 向客户端推送通知
 */
public class NotifyProxy {

	private TcpConnector tcpConnector;

	public NotifyProxy(TcpConnector tcpConnector) {
		this.tcpConnector = tcpConnector;
	}

	/**推送给一个会话
	 * @param sid
	 * @param topic
	 * @param content
	 */
	public void notify(String sid, String topic, String content) {
		Proto proto = new Proto();
		proto.setOperation(4);
		proto.setFormat((short) 1);
		proto.setSessionId(sid);
		proto.setMethod(topic);
		proto.setBody(content.getBytes(StandardCharsets.UTF_8));
		tcpConnector.send(sid, proto);
	}

	/**推送给所有会话
	 * @param topic
	 * @param content
	 */
	public void notify(String topic, String content) {
		// Walks the connector's live session set, so a session that logs in or out during the loop
		// may or may not be reached.
		for (String sid : tcpConnector.getSessionIds()) {
			notify(sid, topic, content);
		}
	}
}
