/*
 * Holds one session's userId, token, host and marker, each starting as an empty string.
 */
package com.sonyericsson.hsmapp;

public final class SessionData {
	public String userId;
	public String token;
	public String host;
	public String marker;
	
	public SessionData()
	{
		userId="";
		token="";
		host="";
		marker="";
	}
	

}
