/*
 * Reads the gateway settings from the file named by the first argument, or from the
 * gateway.properties resource when there is none, and then wires and starts the gateway. start
 * builds the TcpConnector on the configured port. It gives a CedaProxy that connector, a
 * NotifyProxy over the same connector, the request service and the subscriptions. It calls init
 * before starting the connector, so the proxy is fully set up before any connection is accepted.
 */
package com.gateway;

import com.gateway.connector.tcp.TcpConnector;
import com.gateway.invoke.ceda.CedaProxy;
import com.gateway.notify.NotifyProxy;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Properties;

/**
 * 网关启动：读取 gateway.properties（或第一个参数指定的文件），连接 CEDA 服务并监听端口
 */
public class Gateway {

	public static void main(String[] args) throws IOException {
		Properties props = new Properties();
		try (InputStream in = args.length > 0 ? new FileInputStream(args[0]) : Gateway.class.getResourceAsStream("/gateway.properties")) {
			props.load(in);
		}
		start(props);
	}

	public static void start(Properties props) throws IOException {
		// A missing port property gives null here, and parseInt then throws NumberFormatException
		// before any socket is opened.
		TcpConnector tcpConnector = new TcpConnector(Integer.parseInt(props.getProperty("port")));
		CedaProxy cedaProxy = new CedaProxy();
		cedaProxy.setTcpConnector(tcpConnector);
		cedaProxy.setNotifyProxy(new NotifyProxy(tcpConnector));
		cedaProxy.setRequestService(props.getProperty("requestService"));
		HashMap<String, String> subscribes = new HashMap<String, String>();
		for (String key : props.stringPropertyNames()) {
			if (key.startsWith("subscribe.")) {
				// The prefix is stripped from the key, so subscribe.quote=Q becomes the entry
				// quote → Q; properties without the prefix are ignored.
				subscribes.put(key.substring("subscribe.".length()), props.getProperty(key));
			}
		}
		cedaProxy.setSubscribes(subscribes);
		cedaProxy.init();
		tcpConnector.start(cedaProxy);
	}
}
