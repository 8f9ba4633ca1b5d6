package ats.app.ym.ceda;

import ceda.server.CedaServer;

import com.adaptiveMQ2.event.IMessageListener;
import com.adaptiveMQ2.message.Message;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the CEDA client wrapper: it connects to the stand-in servers of CedaServer, which run
 * in this process, and does the client's requests and subscriptions there.
 */
public class CedaClientWrapper {

	public interface OnlineStatus {
		boolean isOnline(String serverKey);
	}

	private Set<String> online = ConcurrentHashMap.newKeySet();
	private Map<String, List<ICedaConnectionListener>> connectListeners = new ConcurrentHashMap<>();

	/** Connects the service the first time it is called for it, then tells its listeners. */
	public synchronized void init(String serverKey, String[] groups) {
		if (online.contains(serverKey) || CedaServer.get(serverKey) == null) {
			return;
		}
		online.add(serverKey);
		for (ICedaConnectionListener listener : listeners(serverKey)) {
			listener.onConnected(serverKey);
		}
	}

	public OnlineStatus getOnlineStatus() {
		return online::contains;
	}

	public void addCedaClientConnectListener(String serverKey, ICedaConnectionListener listener) {
		listeners(serverKey).add(listener);
	}

	private List<ICedaConnectionListener> listeners(String serverKey) {
		return connectListeners.computeIfAbsent(serverKey, k -> new CopyOnWriteArrayList<>());
	}

	/** The service's reply, or null when it is not online. */
	public Message requestSync(String serverKey, Message message, long timeout) {
		try {
			return online.contains(serverKey) ? CedaServer.get(serverKey).request(message) : null;
		} catch (Exception e) {
			return null;
		}
	}

	public void requestAsync(String serverKey, Message message, IMessageListener listener) {
		new Thread(() -> {
			Message reply = requestSync(serverKey, message, 0);
			if (reply != null) {
				listener.onMessage(reply);
			}
		}).start();
	}

	public void subscribe(String serverKey, String topic, IMessageListener listener) {
		CedaServer.get(serverKey).subscribe(topic, listener);
	}

	public void unSubscribe(String serverKey, String topic, IMessageListener listener) {
		CedaServer.get(serverKey).unSubscribe(topic, listener);
	}

	/** Delivers the topic's current image with that sid, then each later publication. */
	public void subscribeWithImage(String serverKey, String topic, String svrId, String sid, IMessageListener listener) {
		CedaServer server = CedaServer.get(serverKey);
		String image = server.image(topic);
		if (image != null) {
			listener.onMessage(CedaServer.message(topic, image, sid));
		}
		server.subscribe(topic, listener);
	}

	public void unSubscribeWithImage(String serverKey, String topic, String svrId, String sid, IMessageListener listener) {
		unSubscribe(serverKey, topic, listener);
	}
}
