/*
 * Adapts gateway client traffic to the back-end services through CedaApi. The configuration
 * setters write straight into CedaApi's static fields. init copies this proxy's listener,
 * connector and notify proxy there before calling CedaApi.init, so the setters must run first.
 * processLogin turns a login payload into a CONNECT or NO_CONNECT wrapper, processAppRequestReply
 * routes other calls as sync, async or subscribe requests, and the subscription listener forwards
 * pushed messages to sessions through the notify proxy.
 */
package com.gateway.invoke.ceda;

import ats.app.ym.ceda.CedaMessageUtils;
import ats.app.ym.ex.utils.StringUtils;
import ats.foundation.utils.exception.CodeException;

import com.adaptiveMQ2.event.IMessageListener;
import com.adaptiveMQ2.message.Message;
import com.adaptiveMQ2.message.MessageBodyException;
import com.alibaba.fastjson.JSON;
import com.gateway.connector.proto.Proto;
import com.gateway.invoke.AbstractApiProxy;
import com.gateway.message.MessageWrapper;
import com.gateway.message.SystemMessage;
import com.gateway.notify.NotifyProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CedaProxy extends AbstractApiProxy {
	
	public NotifyProxy getNotifyProxy() {
		return notifyProxy;
	}

	public void setNotifyProxy(NotifyProxy notifyProxy) {
		this.notifyProxy = notifyProxy;
	}

	public NotifyProxy notifyProxy;
	
	public void setRequestService(String requestService) {
		CedaApi.requestService = requestService;
	}

	public void setSubscribes(HashMap<String, String> hm){
		CedaApi.subscribes = hm;
	}
	
	public void init(){
		// The listener field is initialised at construction, so it is non-null by the time it is
		// copied here.
		CedaApi.messageListener = messageListener;
		CedaApi.tcpConnector = tcpConnector;
		CedaApi.notifyProxy = notifyProxy;
		CedaApi.init();
	}
	
	/**订阅回调
	 * 
	 */
	IMessageListener messageListener = new IMessageListener() {
		
		@Override
		public void onMessage(Message msg) {
			String topic = msg.getDestination().getName();
			try {
				String content = CedaMessageUtils.getContent(msg.getMessageBody());
				String sid = CedaMessageUtils.getSid(msg);
				// On the login topic only logout events pass; their payload sid, when present,
				// replaces the message sid so that session is the one notified.
				if("SYS.ATS.LOGIN".equals(topic)){
					HashMap<String,Object> hm =  JSON.parseObject(content, HashMap.class);
					Object tsid = hm.get("sid");
					String type = hm.get("type") + "";
					if(!"logout".equals(type)){
						return;
					}
					if(tsid!=null){
						sid = tsid + "";
					}
				}
				
				if(notifyProxy != null){
					// With no sid the message is notified without a session id; otherwise it goes
					// to that sid. Pushes are dropped when notifyProxy is null.
					if(StringUtils.isEmpty(sid)){
						notifyProxy.notify(topic, content);
					}else{
						notifyProxy.notify(sid,topic, content);
					}
				}
				
			} catch (MessageBodyException e) {
				logger.error("decode message on {} failed", topic, e);
			}
		}
	};
	
	@Override
	public MessageWrapper processLogin(SystemMessage sMsg, Proto message , String content) {
		
		try {
			
			// A missing userName or pwd becomes the string "null" through the concatenation below.
			HashMap<String,String> hm = JSON.parseObject(content, HashMap.class);
			String userName = hm.get("userName") + "";
			String pwd = hm.get("pwd") + "";
			Object extendParam =  hm.get("extendParam");
			
			List<Object> arr = null;
			// extendParam is wrapped as the only element so Login sees it as extendsParam[0]; with
			// none, null is passed and Login keeps its defaults.
			if(extendParam != null){
				arr = new ArrayList<Object>();
				arr.add(extendParam);
			}
			
			String result = CedaApi.Login(userName, pwd, arr != null ? arr.toArray() : null );
			String sessionId = "";
			
			boolean isSuccess = false;
			if(!StringUtils.isEmpty(result)){
				HashMap<String, Object> rhm = JSON.parseObject(result, HashMap.class);
				String code = rhm.get("Code") + "";
				// "0001" is the only success code: its sid becomes the session id and the result
				// is CONNECT; any other code, or an empty result, gives NO_CONNECT with an empty
				// session id. E.g. {"Code":"0001","sid":"s1"} sets session "s1".
				if("0001".equals(code)){
					sessionId = rhm.get("sid") + "";
					isSuccess = true;
				}
				message.setBody(result.getBytes());
			}
			message.setSessionId(sessionId);
			
			return new MessageWrapper(isSuccess ? MessageWrapper.MessageProtocol.CONNECT : MessageWrapper.MessageProtocol.NO_CONNECT, sessionId,message);
			
		} catch (Exception e) {
			logger.error("processLogin failed", e);
			throw e;
		}
	}
	
	 @Override
	 public MessageWrapper processAppRequestReply(SystemMessage sMsg, Proto message ,String serverName, String method, String content) 
	 {
		 message.setFormat((short) 1);
		 String sid = message.getSessionId();
		 // For subscribe, the reply is delivered later by SubscribeRspCallBack, so no reply
		 // wrapper is returned.
		 if("subscribe".equals(method)){
		 	try {
				CedaApi.requestAsync(serverName, content,"", false, sid);
			} catch (Exception e) {
				logger.error("processAppRequestReply error", e);
			}
		 	return null;
		 }
		 
		try {
			 // The sync path answers at once, using the method as the topic; the async path
			 // returns null and RspCallBack later sends the reply on this Proto.
			 if(sMsg.isSyncFlag()){
				String body = CedaApi.requestSync(serverName, method, content, sid);
				message.setBody(body.getBytes());
				logger.info("{}:{} result:{}",serverName,method,body);
				return new MessageWrapper(MessageWrapper.MessageProtocol.REPLY, message.getSessionId(), message);
			 }else{
				CedaApi.requestAsync(message, serverName, method, content, false, sid);
				return null;
			 }
		} catch (CodeException e) {
			// Only the async call throws CodeException, since requestSync returns errors as text;
			// this turns it into an immediate error reply.
			message.setBody(CedaApi.faileMsg(e.code(), e.getMessage()).getBytes());
			message.setFormat((short) 1);
			return new MessageWrapper(MessageWrapper.MessageProtocol.REPLY, message.getSessionId(), message);
		}
	 }
}
