// Stand-in for the maker's older base library NetListenerAdapter: request callbacks, override what is needed.
package com.base.net;

public class NetListenerAdapter {
	/** The request failed: errorCode is the HTTP status, or -1 without an answer. */
	public void ConnectFaild(long id, int errorCode) {
	}

	/** The reply has been written completely to the output buffer. */
	public void ConnectFinish(INet net) {
	}
}
