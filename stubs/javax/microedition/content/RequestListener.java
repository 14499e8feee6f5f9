/*
 * Stand-in for JSR 211 (Content Handler API): told when an invocation waits for a server.
 */
package javax.microedition.content;

public interface RequestListener {
	void invocationRequestNotify(ContentHandlerServer server);
}
