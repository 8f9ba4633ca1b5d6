/*
 * Wraps one shared CedaClientWrapper in static helpers that send JSON requests to named back-end
 * services and manage topic subscriptions. init registers a connection listener for each
 * configured service, and that listener subscribes once, on the first connect. Every request first
 * passes the "SERVER."-prefixed service key through isOnline and then builds a type-2 message.
 * requestSync blocks for up to requestTimeout and turns every CodeException into a Code/Msg reply
 * string. Both requestAsync forms instead throw to the caller and deliver replies later to
 * SubscribeRspCallBack or RspCallBack. The static listener, connector, notify proxy and
 * subscription map must be set before init or the first request.
 */
package com.gateway.invoke.ceda;

import ats.app.ym.ceda.CedaClientWrapper;
import ats.app.ym.ceda.CedaMessageUtils;
import ats.app.ym.ceda.ICedaConnectionListener;
import ats.foundation.utils.exception.CodeException;
import ats.message2.CharsetConvertType;
import ats.message2.Exception.SerializerException;
import ats.message2.MsgHelper;

import com.adaptiveMQ2.event.IMessageListener;
import com.adaptiveMQ2.message.BaseDestination;
import com.adaptiveMQ2.message.Message;
import com.adaptiveMQ2.message.MessageBody;
import com.alibaba.fastjson.JSON;
import com.gateway.connector.proto.Proto;
import com.gateway.connector.tcp.TcpConnector;
import com.gateway.notify.NotifyProxy;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.util.TextUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CedaApi {

	/**
	 * Single client instance shared by all static methods and by every configured service.
	 */
	public static CedaClientWrapper cedaClientWrapper = new CedaClientWrapper();
	private static Logger logger = LoggerFactory.getLogger(CedaApi.class);
	
	public static String sid = "BaseApi";
	/**
	 * Sync request timeout in milliseconds.
	 */
	public static long requestTimeout = 10 * 1000;
    /**
     * Error codes written into the "Code" field of replies built by faileMsg: NoKnowCode when a
     * message body cannot be built or read, TimeOut when a service is offline or a sync request
     * gets no reply.
     */
    public static String NoKnowCode = "1003";
	public static String TimeOut = "1007";
	public static String TimeOutMsg = "网络超时";
	
	/**
	 * Prefix added to bare service names to form the key the wrapper uses, e.g. "LoginSvr" becomes
	 * "SERVER.LoginSvr".
	 */
	final static String serverKey = "SERVER.";
	/**
	 * Comma-separated list of bare service names that init connects to;
	 * CedaProxy.setRequestService replaces it.
	 */
	public static String requestService = "LoginSvr";
	/**
	 * Maps a bare service name (without the prefix) to the topic subscribed on first connect; it
	 * must be non-null before any connect callback fires, since onConnected reads it without a
	 * check.
	 */
	public static HashMap<String,String> subscribes;
	/**
	 * Set by CedaProxy.init together with tcpConnector and notifyProxy; the connector is handed to
	 * RspCallBack and the notify proxy to SubscribeRspCallBack.
	 */
	public static IMessageListener messageListener;
	public static TcpConnector tcpConnector;
	public static NotifyProxy notifyProxy;
	public static IMessageListener rpmessageListener;
	
	public static void init(){
		// Example: "LoginSvr,SvrB" yields two listeners, registered under "SERVER.LoginSvr" and
		// "SERVER.SvrB".
		String[] strs = requestService.split(",");
		for(String serverName:strs){
			ICedaConnectionListener cedaClientConnectListener = new ICedaConnectionListener() {
				
				// Per-listener flag, so each service subscribes only once even if it connects
				// again later; onConnected is synchronized so two connect callbacks cannot both
				// pass the check.
				boolean isFirstConnected = false;
				
				@Override
				public void onDisconnected(String serviceKey) {
					
				}
				
				@Override
				public synchronized void onConnected(String serviceKey) {
					if(!isFirstConnected){
						// Looked up by the bare name captured from the loop, while the
						// subscription itself goes to the prefixed serviceKey the callback
						// receives; a blank or missing entry falls back to "**".
						String topic = subscribes.get(serverName);
						if(TextUtils.isBlank(topic)){
							topic = "**";
						}
						subscribe(serviceKey, topic, messageListener);
						isFirstConnected = true;
					}
				}
			};
			
			// The listener is registered before isOnline initialises the wrapper for that key.
			addCedaClientConnectListener(serverKey + serverName, cedaClientConnectListener);
			isOnline(serverKey + serverName);
		}
	}
	
	/**判断服务状态
	 * @param serverName
	 */
	public static boolean isOnline(String serverName){
		// Re-initialises the wrapper for the key on each call, passing "GateWay" as the only array
		// element, then reads its current online status; every request method calls this first
		// with the prefixed key.
		cedaClientWrapper.init(serverName, new String[]{"GateWay"});
		boolean flag = cedaClientWrapper.getOnlineStatus().isOnline(serverName);
		logger.info("{} is online:{}",serverName,flag);
		return flag;
	}
	
	/**添加服务状态监听
	 * @param serviceKey
	 * @param cedaClientConnectListener
	 */
	public static void addCedaClientConnectListener(String serviceKey, ICedaConnectionListener cedaClientConnectListener)
	{
		cedaClientWrapper.addCedaClientConnectListener(serviceKey, cedaClientConnectListener);
	}
	
	/**错误返回
	 * @param code
	 * @param msg
	 * @return
	 */
	public static String faileMsg(String code , String msg)
	{
		// Builds the error reply body as a two-key map, e.g. code TimeOut and msg TimeOutMsg; if
		// serialization fails the trace is printed and null is returned.
		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put("Code", code);
		hm.put("Msg", msg);
		String content = null;
		try {
			content = MsgHelper.Serializer(hm, CharsetConvertType.None);
		} catch (SerializerException e) {
			e.printStackTrace();
		}
		
		return content;
	}
	
	/**登录
	 * @param userName
	 * @param pwd
	 * @param extendsParam
	 * @return
	 */
	public static String Login(String userName,String pwd ,Object... extendsParam){
		// Login always targets LoginSvr on SYS.ATS.LOGIN with an empty signal id.
		String serverName = "LoginSvr";
		String topic = "SYS.ATS.LOGIN";
		
		HashMap<String,Object> hm = new HashMap<String, Object>();
		hm.put("method", "login");
		hm.put("isEncrypt","N");
		hm.put("isManage","N");
		HashMap<String,Object> phm = new HashMap<String, Object>();
		phm.put("userName", userName);
		phm.put("password", pwd);
		
		// Only the first extra argument is used, and only when it is a Map; other types are
		// ignored.
		if(extendsParam!=null && extendsParam.length>0 && extendsParam[0] instanceof Map){
			Map<String,Object> map = (Map<String, Object>) extendsParam[0];
			for(Map.Entry<String, Object> kv : map.entrySet()){
				// isEncrypt and isManage override the top-level "N" defaults and, like every other
				// key, are also copied into parameter, where a key named userName or password
				// would replace the given value; e.g. {isEncrypt:"Y", device:"pc"} gives top-level
				// isEncrypt "Y" and a parameter map holding userName, password, isEncrypt and
				// device.
				if(kv.getKey().equals("isEncrypt")){
					hm.put("isEncrypt", kv.getValue());
				}else if(kv.getKey().equals("isManage")){
					hm.put("isManage", kv.getValue());
				}
				phm.put(kv.getKey(), kv.getValue());
			}
		}
		
		hm.put("parameter", phm);
		String content = JSON.toJSONString(hm);
		
		return requestSync(serverName,topic,content,"");
	}
	
	/**同步请求
	 * @param serverName
	 * @param topic
	 * @param content
	 * @param sid
	 * @return
	 */
	public static String requestSync(String  serverName,String topic,String content,String sid) {
		// Compresses the body by default.
		return requestSync(serverName,topic,content, true,sid );
	}
	
	/**同步请求
	 * @param serverName
	 * @param topic
	 * @param content
	 * @param isZip
	 * @param sid
	 * @return
	 */
	public static String requestSync(String  serverName,String topic,String content,boolean isZip,String sid) {
		try{
		
		// The key is built here, so callers pass bare service names; the logs below then show the
		// prefixed key.
		serverName = serverKey+serverName;
		if(!isOnline(serverName)){
			throw new CodeException(TimeOut, TimeOutMsg);
		}
		Message message = new Message();
		message.setDestination(new BaseDestination(topic));
		// Type 2 and the signal id are set the same way in all three request methods.
		message.setMessageType((byte) 2);
		message.setSignalID(sid);
		
		// login requests carry the password, so their content is not logged
		logger.info("request->{}[{}] content:{}",serverName,topic,"SYS.ATS.LOGIN".equals(topic) ? "******" : content);
		MessageBody body;
			try {
				// Wraps the content as JSON, zipped when isZip is true; any failure becomes a
				// NoKnowCode error.
				body = CedaMessageUtils.createMessageBody(content , null , "JSON", isZip, 1, null, message);
			} catch (Exception e) {
				throw new CodeException(NoKnowCode, e.getMessage());
			}
			message.setMessageBody(body);
			message =  cedaClientWrapper.requestSync(serverName, message, requestTimeout);
			// A null reply from the wrapper is treated as a timeout after requestTimeout.
			if (message == null) {
			                logger.warn(String.format("Timeout, request to svr %s time out", serverName));
			                throw new CodeException(TimeOut, TimeOutMsg);
			}
			try {
				// Failures decoding the reply body also become NoKnowCode.
				content = CedaMessageUtils.getContent(message.getMessageBody());
			} catch (Exception e) {
				throw new CodeException(NoKnowCode, e.getMessage());
			}
			
		} catch (CodeException e) {
			// Every CodeException from the steps above ends here, so this method never throws one;
			// the caller gets either the service reply or a Code/Msg error string.
			content = faileMsg(e.code(), e.getMessage());
		}
		logger.info("{}[{}]->response content:{}",serverName,topic,content);
		return content;
	}
	
	/**异步请求
	 * @param serverName
	 * @param topic
	 * @param content
	 * @param isZip
	 * @param sid
	 * @throws CodeException
	 */
	public static void requestAsync(String  serverName,String topic,String content,boolean isZip,String sid) throws CodeException {
			
		// Unlike requestSync, failures here are thrown to the caller as CodeException rather than
		// returned as text.
		serverName = serverKey+serverName;
		if(!isOnline(serverName)){
			throw new CodeException(TimeOut, TimeOutMsg);
		}
		Message message = new Message();
		message.setDestination(new BaseDestination(topic));
		message.setMessageType((byte) 2);
		message.setSignalID(sid);
		
		logger.info("request->{}[{}] content:{}",serverName,topic,content);
		MessageBody body;
		try {
			body = CedaMessageUtils.createMessageBody(content , null , "JSON", isZip, 1, null, message);
		} catch (Exception e) {
			throw new CodeException(NoKnowCode, e.getMessage());
		}
		message.setMessageBody(body);
		// The reply goes to a new SubscribeRspCallBack bound to the static notifyProxy, so that
		// field must be set before this is called.
		cedaClientWrapper.requestAsync(serverName, message, new SubscribeRspCallBack(notifyProxy));
	}
	
	/**异步请求，带回调
	 * @param proto
	 * @param serverName
	 * @param topic
	 * @param content
	 * @param isZip
	 * @param sid
	 * @throws CodeException
	 */
	public static void requestAsync(Proto proto,String  serverName,String topic,String content,boolean isZip,String sid) throws CodeException {
		
		// Same steps as the other requestAsync, but the reply is later written back into this
		// Proto.
		serverName = serverKey+serverName;
		if(!isOnline(serverName)){
			throw new CodeException(TimeOut, TimeOutMsg);
		}
		Message message = new Message();
		message.setDestination(new BaseDestination(topic));
		message.setMessageType((byte) 2);
		message.setSignalID(sid);
		
		logger.info("request->{}[{}] content:{}",serverName,topic,content);
		MessageBody body;
		try {
			body = CedaMessageUtils.createMessageBody(content , null , "JSON", isZip, 1, null, message);
		} catch (Exception e) {
			throw new CodeException(NoKnowCode, e.getMessage());
		}
		message.setMessageBody(body);
		// RspCallBack receives the already prefixed service name, which it only logs.
		cedaClientWrapper.requestAsync(serverName, message, new RspCallBack(proto, serverName, topic, tcpConnector));
	}
	
	/**发送订阅
	 * @param serverName
	 * @param SvrId
	 * @param topic
	 * @param sid
	 * @param messageListener
	 */
	public static void subscribeWithImage(String serverName,String SvrId,String topic,String sid,IMessageListener messageListener){
		// The wrapper takes topic before SvrId, so the two are swapped relative to this method's
		// parameters; unSubscribeWithImage does the same.
		cedaClientWrapper.subscribeWithImage(serverName, topic, SvrId,sid, messageListener);
	}
	
	/**取消订阅
	 * @param serverName
	 * @param SvrId
	 * @param topic
	 * @param sid
	 * @param messageListener
	 */
	public static void unSubscribeWithImage(String serverName,String SvrId,String topic,String sid,IMessageListener messageListener){
		cedaClientWrapper.unSubscribeWithImage(serverName, topic, SvrId, sid, messageListener);
	}
	
	/**发送订阅
	 * @param serverName
	 * @param topic
	 * @param messageListener
	 */
	public static void subscribe(String serverName,String topic,IMessageListener messageListener){
		// Also called by the connection listener in init, with the prefixed service key.
		cedaClientWrapper.subscribe(serverName, topic, messageListener);
	}
	
	/**取消订阅
	 * @param serverName
	 * @param topic
	 * @param messageListener
	 */
	public static void unSubscribe(String serverName,String topic,IMessageListener messageListener){
		cedaClientWrapper.unSubscribe(serverName, topic, messageListener);
	}
	
}
