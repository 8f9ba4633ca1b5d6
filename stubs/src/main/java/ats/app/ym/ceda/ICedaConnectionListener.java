package ats.app.ym.ceda;

/**
 * Stand-in for the CEDA client's connection listener, called with the server key.
 */
public interface ICedaConnectionListener {

	void onConnected(String serverKey);

	void onDisconnected(String serverKey);
}
