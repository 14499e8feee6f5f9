/*
 * Holds one user's login settings. New instances start with empty strings, enabled, no auto start
 * and an interval of 86400.
 */
package com.sonyericsson.hsmapp;

// Login information stored in the RecordStore
public final class LoginInfo
{
	public String	userId;
	public String	verifyCode;
	public boolean	autoStart;
	public boolean enabled;
	public int refreshInterval;
	public String title;
	
	public LoginInfo()
	{
		userId				= "";
		verifyCode		= "";
		autoStart = false;
		enabled = true;
		refreshInterval = 24*60*60;
		title = "";
	}     
}
