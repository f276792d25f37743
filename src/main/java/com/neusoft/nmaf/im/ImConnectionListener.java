/*
 * Callbacks for IM socket events: connected, closed with a code and reason, or failed to connect.
 */
package com.neusoft.nmaf.im;

public abstract interface ImConnectionListener
{
	public abstract void onConnected(String phoneNumber);
	public abstract void onClosed(int code, String reason, boolean remote);
	public abstract void onConnectFailed(Exception exception);
}
