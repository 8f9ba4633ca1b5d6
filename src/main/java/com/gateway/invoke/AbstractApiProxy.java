/*
 * Base for the back end that TcpConnector calls once per frame: processLogin for operation 1 and
 * processAppRequestReply for the rest. Each returns the frame to write back and what to do with
 * the connection, or null to write nothing.
 */
package com.gateway.invoke;

import com.gateway.connector.proto.Proto;
import com.gateway.connector.tcp.TcpConnector;
import com.gateway.message.MessageWrapper;
import com.gateway.message.SystemMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 后端服务代理
 */
public abstract class AbstractApiProxy {

	protected Logger logger = LoggerFactory.getLogger(getClass());
	protected TcpConnector tcpConnector;

	public void setTcpConnector(TcpConnector tcpConnector) {
		this.tcpConnector = tcpConnector;
	}

	public abstract MessageWrapper processLogin(SystemMessage sMsg, Proto message, String content);

	public abstract MessageWrapper processAppRequestReply(SystemMessage sMsg, Proto message, String serverName, String method, String content);
}
