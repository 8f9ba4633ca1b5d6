/*
 * Accepts TCP clients on one port and serves each on its own thread, reading one JSON frame per
 * line. It passes each frame to the proxy and writes back the frame the proxy returns. A CONNECT
 * result ties the socket to its session id in a shared concurrent map. send and getSessionIds use
 * that map so that other threads can push frames to logged-in clients. The entry is removed when
 * that connection ends.
 */
package com.gateway.connector.tcp;

import com.alibaba.fastjson.JSON;
import com.gateway.connector.proto.Proto;
import com.gateway.invoke.AbstractApiProxy;
import com.gateway.message.MessageWrapper;
import com.gateway.message.SystemMessage;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * TCP 接入：每行一帧 JSON，每个连接一个线程
 */
public class TcpConnector {

	private static Logger logger = LoggerFactory.getLogger(TcpConnector.class);
	private int port;
	private Map<String, Socket> sessions = new ConcurrentHashMap<String, Socket>();

	public TcpConnector(int port) {
		this.port = port;
	}

	/**开始监听
	 * @param proxy
	 * @throws IOException
	 */
	public void start(AbstractApiProxy proxy) throws IOException {
		ServerSocket serverSocket = new ServerSocket(port);
		logger.info("listening on {}", port);
		// start returns as soon as the port is bound; this accept loop runs on its own thread, and
		// the first accept failure ends it for good.
		new Thread(() -> {
			while (true) {
				try {
					Socket socket = serverSocket.accept();
					new Thread(() -> serve(socket, proxy)).start();
				} catch (IOException e) {
					logger.error("accept failed", e);
					return;
				}
			}
		}).start();
	}

	/**
	 * Operation 1 goes to processLogin with a synchronous SystemMessage. Every other operation
	 * goes to processAppRequestReply, and only operation 3 is marked asynchronous, so for example
	 * operations 2 and 4 are both handled as synchronous requests.
	 */
	private void serve(Socket socket, AbstractApiProxy proxy) {
		String sessionId = null;
		try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
			String line;
			while ((line = in.readLine()) != null) {
				// A line that fastjson cannot parse into a Proto throws, and the catch below
				// closes the connection.
				Proto proto = JSON.parseObject(line, Proto.class);
				if (sessionId != null) {
					proto.setSessionId(sessionId);
				}
				String content = proto.getBody() == null ? "" : new String(proto.getBody(), StandardCharsets.UTF_8);
				MessageWrapper wrapper = proto.getOperation() == 1 ? proxy.processLogin(new SystemMessage(true), proto, content)
						: proxy.processAppRequestReply(new SystemMessage(proto.getOperation() != 3), proto, proto.getServerName(), proto.getMethod(), content);
				// A null result means there is nothing to write now, and the loop reads the next
				// line.
				if (wrapper == null) {
					continue;
				}
				// Registering before the write lets notifications for this session reach the
				// socket from then on; a second CONNECT on the same connection replaces sessionId,
				// and the older entry stays in the map.
				if (wrapper.getProtocol() == MessageWrapper.MessageProtocol.CONNECT) {
					sessionId = wrapper.getSessionId();
					sessions.put(sessionId, socket);
				}
				write(socket, wrapper.getBody());
				// NO_CONNECT still sends its reply and then leaves the loop, so the finally block
				// closes the socket.
				if (wrapper.getProtocol() == MessageWrapper.MessageProtocol.NO_CONNECT) {
					break;
				}
			}
		} catch (Exception e) {
			logger.warn("connection {} failed", socket, e);
		} finally {
			// Only a connection that reached CONNECT has an entry to remove.
			if (sessionId != null) {
				sessions.remove(sessionId);
			}
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	/**发给会话所在的连接
	 * @param sid
	 * @param proto
	 */
	public void send(String sid, Proto proto) {
		// A session with no live connection is skipped silently.
		Socket socket = sessions.get(sid);
		if (socket != null) {
			write(socket, proto);
		}
	}

	/**
	 * Returns the live key view of the concurrent map, so callers may iterate while sessions come
	 * and go without a ConcurrentModificationException.
	 */
	public Set<String> getSessionIds() {
		return sessions.keySet();
	}

	private void write(Socket socket, Proto proto) {
		byte[] bytes = (JSON.toJSONString(proto) + "\n").getBytes(StandardCharsets.UTF_8);
		// Locking on the socket keeps a reply from the serving thread and a notification from
		// another thread from interleaving bytes inside one line. A failed write is only logged.
		synchronized (socket) {
			try {
				socket.getOutputStream().write(bytes);
			} catch (IOException e) {
				logger.warn("write to {} failed", socket, e);
			}
		}
	}
}
