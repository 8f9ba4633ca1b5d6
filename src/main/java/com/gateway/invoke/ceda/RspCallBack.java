/*
 * Receives the reply to one asynchronous request made with a client's Proto, decodes its body and
 * sends it back over the TCP connector to the session named by the reply's signal id. The Proto
 * the request came from is reused: its body is replaced with the reply text and its format set to
 * 1. Replies without a sid are dropped, and any failure is logged, not rethrown.
 */
package com.gateway.invoke.ceda;

import ats.app.ym.ceda.CedaMessageUtils;
import ats.app.ym.ex.utils.StringUtils;

import com.adaptiveMQ2.event.IMessageListener;
import com.adaptiveMQ2.message.Message;
import com.gateway.connector.proto.Proto;
import com.gateway.connector.tcp.TcpConnector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RspCallBack implements IMessageListener {

	private static Logger logger = LoggerFactory.getLogger(CedaApi.class);
	private Proto message;
	private String serverName;
	private String topic;
	private TcpConnector tcpConnector;
	
	public RspCallBack(Proto proto,String serverName,String topic,TcpConnector tcpConnector) {
		this.message = proto;
		this.serverName = serverName;
		this.tcpConnector = tcpConnector;
		this.topic = topic;
	}
	
	@Override
	public void onMessage(Message msg) {
		String content = null;
		try {
			content = CedaMessageUtils.getContent(msg.getMessageBody());
			String sid = CedaMessageUtils.getSid(msg);
			if(!StringUtils.isEmpty(sid)){
				logger.info("response->severName:{},{},content:{}",serverName,topic,content);
				message.setBody(content.getBytes());
				message.setFormat((short) 1);
				tcpConnector.send(sid, message);
			}
		} catch (Exception e) {
			logger.warn("send {} failed", content, e);
			
		}
	}

}
