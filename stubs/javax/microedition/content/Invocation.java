/*
 * Stand-in for JSR 211 (Content Handler API): one request to a content handler.
 */
package javax.microedition.content;

public class Invocation {
	public static final int WAITING = 3;
	public static final int OK = 5;

	private String url;
	private String type;
	private String action;
	private String[] args;
	private byte[] data;
	private boolean responseRequired;
	private String invokingAppName;
	/**
	 * A new invocation starts as WAITING in this stub, unlike JSR 211, where a newly created
	 * invocation has status INIT.
	 */
	private int status = WAITING;

	public String getURL() { return url; }
	public void setURL(String url) { this.url = url; }
	public String getType() { return type; }
	public void setType(String type) { this.type = type; }
	public String getAction() { return action; }
	public void setAction(String action) { this.action = action; }
	public String[] getArgs() { return args; }
	public void setArgs(String[] args) { this.args = args; }
	public byte[] getData() { return data; }
	public void setData(byte[] data) { this.data = data; }
	public boolean getResponseRequired() { return responseRequired; }
	public void setResponseRequired(boolean responseRequired) { this.responseRequired = responseRequired; }
	public String getInvokingAppName() { return invokingAppName; }
	public int getStatus() { return status; }

	void setInvokingAppName(String name) { invokingAppName = name; }
	void setStatus(int status) { this.status = status; }
}
