package ceda.server;

import ats.app.ym.ceda.CedaMessageUtils;
import ats.app.ym.ex.utils.StringUtils;

import com.adaptiveMQ2.event.IMessageListener;
import com.adaptiveMQ2.message.BaseDestination;
import com.adaptiveMQ2.message.Message;
import com.adaptiveMQ2.message.MessageBodyException;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Plain stand-in for the CEDA servers, in this process: it hosts the services named by the system
 * property ceda.services (default LoginSvr,QuoteSvr), keyed "SERVER." + name. LoginSvr logs users in
 * and out against ceda.users (name:password,..., default demo:demo); every other service keeps the
 * last content per topic as its image.
 */
public class CedaServer {

	static final String LOGIN_TOPIC = "SYS.ATS.LOGIN";
	static final List<String> USERS = Arrays.asList(System.getProperty("ceda.users", "demo:demo").split(","));
	static final Map<String, CedaServer> SERVERS = new ConcurrentHashMap<>();
	static {
		for (String name : System.getProperty("ceda.services", "LoginSvr,QuoteSvr").split(",")) {
			SERVERS.put("SERVER." + name, new CedaServer(name));
		}
	}

	private String name;
	private Map<String, String> images = new ConcurrentHashMap<>();
	private Map<String, Set<IMessageListener>> subscriptions = new ConcurrentHashMap<>();

	CedaServer(String name) {
		this.name = name;
	}

	/** The service hosted under that key, or null. */
	public static CedaServer get(String serverKey) {
		return SERVERS.get(serverKey);
	}

	public static Message message(String topic, String content, String sid) {
		Message message = new Message();
		message.setDestination(new BaseDestination(topic));
		message.setSignalID(sid);
		message.setMessageBody(CedaMessageUtils.createMessageBody(content, null, "JSON", false, 1, null, message));
		return message;
	}

	public String image(String topic) {
		return images.get(topic);
	}

	public void subscribe(String topic, IMessageListener listener) {
		subscribers(topic).add(listener);
	}

	public void unSubscribe(String topic, IMessageListener listener) {
		subscribers(topic).remove(listener);
	}

	private Set<IMessageListener> subscribers(String topic) {
		return subscriptions.computeIfAbsent(topic, t -> new CopyOnWriteArraySet<>());
	}

	/** Delivers to the topic's subscribers and to those of "**". */
	private void publish(String topic, String content) {
		Message message = message(topic, content, null);
		for (String key : new String[] { topic, "**" }) {
			for (IMessageListener listener : subscribers(key)) {
				listener.onMessage(message);
			}
		}
	}

	/** The reply, which carries the request's sid. */
	public Message request(Message request) throws MessageBodyException {
		String topic = request.getDestination().getName();
		String content = CedaMessageUtils.getContent(request.getMessageBody());
		String sid = CedaMessageUtils.getSid(request);
		JSONObject reply = new JSONObject();
		if ("LoginSvr".equals(name)) {
			JSONObject req = JSON.parseObject(content);
			String method = req.getString("method");
			JSONObject parameter = req.getJSONObject("parameter");
			if ("logout".equals(method)) {
				publish(LOGIN_TOPIC, event("logout", sid));
				reply.put("Code", "0001");
			} else if ("login".equals(method) && USERS.contains(parameter.getString("userName") + ":" + parameter.getString("password"))) {
				String newSid = UUID.randomUUID().toString();
				publish(LOGIN_TOPIC, event("login", newSid));
				reply.put("Code", "0001");
				reply.put("sid", newSid);
			} else {
				reply.put("Code", "1001");
				reply.put("Msg", "wrong user name or password");
			}
		} else {
			if (!StringUtils.isEmpty(content)) {
				images.put(topic, content);
				publish(topic, content);
			}
			if (images.containsKey(topic)) {
				reply.put(topic, images.get(topic));
			}
		}
		return message(topic, reply.toJSONString(), sid);
	}

	private static String event(String type, String sid) {
		JSONObject event = new JSONObject();
		event.put("type", type);
		event.put("sid", sid);
		return event.toJSONString();
	}
}
