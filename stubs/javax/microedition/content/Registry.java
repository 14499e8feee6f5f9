/*
 * Stand-in for JSR 211 (Content Handler API): an in-process registry. Invocations of type
 * KXHS: go to the homescreen MIDlet's server; any other type is the main KX application's,
 * which is printed as that application receiving it.
 */
package javax.microedition.content;

public class Registry {
	private static ContentHandlerServer server;

	private final String className;

	private Registry(String className) {
		this.className = className;
	}

	/**
	 * Ignores className and shares one server; JSR 211 throws for unregistered classes.
	 */
	public static synchronized ContentHandlerServer getServer(String className) {
		if (server == null) {
			server = new ContentHandlerServer();
		}
		return server;
	}

	public static Registry getRegistry(String className) {
		return new Registry(className);
	}

	public boolean invoke(Invocation invocation) {
		invocation.setInvokingAppName(className);
		if ("KXHS:".equals(invocation.getType())) {
			getServer(className).deliver(invocation);
			return true;
		}
		byte[] data = invocation.getData();
		System.out.println("KX application received " + invocation.getURL() + ", data "
				+ (data == null ? 0 : data.length) + " bytes");
		invocation.setStatus(Invocation.OK);
		return true;
	}
}
