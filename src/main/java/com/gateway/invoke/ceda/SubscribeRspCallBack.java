/*
 * Handles the reply to an asynchronous subscribe request by sending one notification per topic to
 * a single session.
 */
package com.gateway.invoke.ceda;

import ats.app.ym.ceda.CedaMessageUtils;
import ats.app.ym.ex.utils.StringUtils;

import com.adaptiveMQ2.event.IMessageListener;
import com.adaptiveMQ2.message.Message;
import com.alibaba.fastjson.JSON;
import com.gateway.notify.NotifyProxy;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SubscribeRspCallBack implements IMessageListener {

	private static Logger logger = LoggerFactory.getLogger(CedaApi.class);
	private NotifyProxy notifyProxy;
	
	public SubscribeRspCallBack(NotifyProxy notifyProxy) {
		this.notifyProxy = notifyProxy;
	}
	
	@Override
	public void onMessage(Message msg) {
		String body = null;
		try {
			body = CedaMessageUtils.getContent(msg.getMessageBody());
			String sid = CedaMessageUtils.getSid(msg);
			// Both the sid and the body must be non-empty; the body is read as a JSON object whose
			// keys are topics and whose values become the content.
			if(!StringUtils.isEmpty(sid) && !StringUtils.isEmpty(body)){
				HashMap<String,Object> rhm = JSON.parseObject(body, HashMap.class);
				
				rhm.remove("SRL");//删除掉特殊订阅
				
				// Each remaining entry is notified separately, e.g. {"A":1,"SRL":2,"B":"x"} yields
				// notify(sid,"A","1") and notify(sid,"B","x"). Nothing is sent when notifyProxy is
				// null.
				for(Map.Entry<String, Object> entry:rhm.entrySet()){
					String topic = entry.getKey();
					String content = entry.getValue() + "";
					if(notifyProxy!=null){
						notifyProxy.notify( sid, topic, content);
					}
				}
			}
		} catch (Exception e) {
			logger.warn("send {} failed", body, e);
			
		}
		
	}

}
