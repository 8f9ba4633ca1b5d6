/*
 * Starts one gateway on a free port with the bundled gateway.properties and drives it through real
 * sockets: login, sync and async requests, subscription images, notifications to every session and
 * login-topic events. It also exercises CedaApi image subscriptions directly. Client writes frames
 * as JSON lines, and next reads until a frame of the wanted operation and method arrives, keeping
 * every frame it reads for later checks. All tests share the one gateway, so sessions and stored
 * content from one test remain visible to the others.
 */
package com.gateway;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gateway.connector.proto.Proto;
import com.gateway.invoke.ceda.CedaApi;

import com.adaptiveMQ2.event.IMessageListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Each job through Gateway's own wiring, with a socket client, against the CEDA stand-ins.
 */
class GatewayTest {

	static int port;

	@BeforeAll
	static void start() throws IOException {
		// Port 0 lets the system pick a free port; the socket is closed again so the gateway can
		// bind that port.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		Properties props = new Properties();
		props.load(Gateway.class.getResourceAsStream("/gateway.properties"));
		props.setProperty("port", port + "");
		// start returns once the server socket is bound, so the clients created in the tests can
		// connect immediately.
		Gateway.start(props);
	}

	/** A client of the gateway; it keeps every frame it reads. */
	static class Client implements AutoCloseable {
		Socket socket = new Socket("localhost", port);
		BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
		List<Proto> frames = new ArrayList<Proto>();

		Client() throws IOException {
			// The five-second read timeout makes a missing frame fail with SocketTimeoutException
			// instead of hanging the test.
			socket.setSoTimeout(5000);
		}

		void send(int operation, String serverName, String method, String body) throws IOException {
			Proto proto = new Proto();
			proto.setOperation(operation);
			proto.setServerName(serverName);
			proto.setMethod(method);
			proto.setBody(body.getBytes(StandardCharsets.UTF_8));
			socket.getOutputStream().write((JSON.toJSONString(proto) + "\n").getBytes(StandardCharsets.UTF_8));
		}

		/** The body of the next frame of that operation and method, passing over others. */
		String next(int operation, String method) throws IOException {
			while (true) {
				Proto proto = JSON.parseObject(in.readLine(), Proto.class);
				frames.add(proto);
				// A null method matches any method, so login takes the first operation-1 frame as
				// its reply.
				if (proto.getOperation() == operation && (method == null || method.equals(proto.getMethod()))) {
					return new String(proto.getBody(), StandardCharsets.UTF_8);
				}
			}
		}

		JSONObject login(String pwd) throws IOException {
			send(1, null, null, "{\"userName\":\"demo\",\"pwd\":\"" + pwd + "\"}");
			return JSON.parseObject(next(1, null));
		}

		@Override
		public void close() throws IOException {
			socket.close();
		}
	}

	static Client loggedIn() throws IOException {
		Client client = new Client();
		// The test expects "0001" for the accepted password, and the shared login helper fails
		// right here otherwise.
		assertEquals("0001", client.login("demo").getString("Code"));
		return client;
	}

	@Test
	void login() throws IOException {
		try (Client good = new Client(); Client bad = new Client()) {
			JSONObject reply = good.login("demo");
			assertEquals("0001", reply.getString("Code"));
			assertFalse(reply.getString("sid").isEmpty());

			reply = bad.login("wrong");
			assertEquals("1001", reply.getString("Code"));
			// After a rejected login, the test expects the gateway to close the connection, so
			// readLine sees end of stream and returns null.
			assertNull(bad.in.readLine());
		}
	}

	@Test
	void syncRequest() throws IOException {
		try (Client client = loggedIn()) {
			client.send(2, "QuoteSvr", "quote.sync", "{\"px\":1}");
			// The reply body is JSON keyed by the method, holding the content last sent to it; for
			// example "quote.sync" maps to {"px":1}.
			assertEquals("{\"px\":1}", JSON.parseObject(client.next(2, "quote.sync")).getString("quote.sync"));
		}
	}

	@Test
	void requestToServiceNotHosted() throws IOException {
		try (Client client = loggedIn()) {
			// Loops over operations 2 (sync) and 3 (async) for a service that is not configured,
			// and both are expected to reply with code 1007 and that message.
			for (int operation = 2; operation <= 3; operation++) {
				client.send(operation, "NoSvr", "quote.none", "{}");
				JSONObject reply = JSON.parseObject(client.next(operation, "quote.none"));
				assertEquals("1007", reply.getString("Code"));
				assertEquals("网络超时", reply.getString("Msg"));
			}
		}
	}

	@Test
	void asyncRequest() throws IOException {
		try (Client client = loggedIn()) {
			client.send(3, "QuoteSvr", "quote.async", "{\"px\":2}");
			assertEquals("{\"px\":2}", JSON.parseObject(client.next(3, "quote.async")).getString("quote.async"));
		}
	}

	@Test
	void subscribeRequestNotifiesImage() throws IOException {
		try (Client client = loggedIn()) {
			client.send(2, "QuoteSvr", "quote.sub", "{\"px\":3}");
			client.next(2, "quote.sub");
			// The first request stored {"px":3} under quote.sub, so the subscribe request is
			// expected to push that stored content at once as an operation-4 frame.
			client.send(2, "QuoteSvr", "subscribe", "quote.sub");
			assertEquals("{\"px\":3}", client.next(4, "quote.sub"));
		}
	}

	@Test
	void publicationReachesEverySession() throws IOException {
		try (Client one = loggedIn(); Client other = loggedIn()) {
			one.send(2, "QuoteSvr", "quote.all", "{\"px\":4}");
			// A request from one session is expected to reach the other session as a notification.
			assertEquals("{\"px\":4}", other.next(4, "quote.all"));
		}
	}

	@Test
	void onlyLogoutIsForwardedFromLoginTopic() throws IOException {
		try (Client watcher = loggedIn(); Client client = new Client()) {
			String sid = client.login("demo").getString("sid");
			client.send(2, "LoginSvr", "SYS.ATS.LOGIN", "{\"method\":\"logout\"}");
			JSONObject event = JSON.parseObject(client.next(4, "SYS.ATS.LOGIN"));
			assertEquals("logout", event.getString("type"));
			assertEquals(sid, event.getString("sid"));

			// Waiting for this reply gives any pending login-topic frame time to arrive first. The
			// loop then checks that none of the frames the watcher read carried SYS.ATS.LOGIN,
			// although a login and a logout both happened meanwhile.
			watcher.send(2, "QuoteSvr", "quote.none", "");
			watcher.next(2, "quote.none");
			for (Proto frame : watcher.frames) {
				assertFalse("SYS.ATS.LOGIN".equals(frame.getMethod()));
			}
		}
	}

	@Test
	void subscribeWithImageThenUnsubscribe() throws InterruptedException {
		List<String> got = new ArrayList<String>();
		IMessageListener listener = message -> got.add(message.getSignalID() + ":" + message.getMessageBody().getContent());
		CedaApi.requestSync("QuoteSvr", "quote.img", "v1", "");
		CedaApi.subscribeWithImage("SERVER.QuoteSvr", "QuoteSvr", "quote.img", "s9", listener);
		CedaApi.requestSync("QuoteSvr", "quote.img", "v2", "");
		CedaApi.unSubscribeWithImage("SERVER.QuoteSvr", "QuoteSvr", "quote.img", "s9", listener);
		CedaApi.requestSync("QuoteSvr", "quote.img", "v3", "");
		// Traced: v1 is stored before subscribing, so subscribeWithImage delivers it with sid s9.
		// v2 is a later publication with a null sid. v3 comes after unsubscribing and is not
		// delivered, giving [s9:v1, null:v2].
		assertEquals("[s9:v1, null:v2]", got.toString());
	}
}
