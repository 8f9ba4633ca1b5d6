/*
 * Carries only the sync flag, which TcpConnector sets false for operation 3 alone.
 */
package com.gateway.message;

/**
 * 请求的系统信息
 */
public class SystemMessage {

	private boolean syncFlag;

	public SystemMessage(boolean syncFlag) {
		this.syncFlag = syncFlag;
	}

	public boolean isSyncFlag() {
		return syncFlag;
	}
}
