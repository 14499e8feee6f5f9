/*
 * Stand-in for JSR 211 (Content Handler API): the server side of a content handler, holding
 * the invocations that wait for it.
 */
package javax.microedition.content;

import java.util.Vector;

public class ContentHandlerServer {
	private final Vector requests = new Vector();
	private RequestListener listener;

	public void setListener(RequestListener listener) {
		this.listener = listener;
	}

	/**
	 * wait is ignored here, giving null at once; JSR 211 blocks instead.
	 */
	public Invocation getRequest(boolean wait) {
		synchronized (requests) {
			if (requests.isEmpty()) {
				return null;
			}
			Invocation invocation = (Invocation) requests.elementAt(0);
			requests.removeElementAt(0);
			return invocation;
		}
	}

	public boolean finish(Invocation invocation, int status) {
		invocation.setStatus(status);
		return true;
	}

	/**
	 * Queue an invocation and tell the listener from another thread, as the phone does.
	 */
	void deliver(Invocation invocation) {
		requests.addElement(invocation);
		final RequestListener current = listener;
		if (current != null) {
			new Thread() {
				public void run() {
					current.invocationRequestNotify(ContentHandlerServer.this);
				}
			}.start();
		}
	}
}
