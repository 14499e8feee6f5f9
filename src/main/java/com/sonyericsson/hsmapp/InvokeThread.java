/*
 * Sends one invocation on its own thread. The constructor stores the settings and starts the
 * thread, and run hands them to IconSet.sendInvocation, which polls until the invocation stops
 * waiting, so the caller is not blocked.
 */
package com.sonyericsson.hsmapp;

/**
 * The invocation send thread
 *
 */
public final class InvokeThread extends Thread
{
    private boolean useKx = true;
    private String url;
    private byte[] payload;
    private Class owner;

    public InvokeThread( boolean _useKx, String _url, byte[] _data, Class _owner )
    {
    	useKx = _useKx;
    	url = _url;
    	payload = _data;
    	owner = _owner;
    	
    	synchronized( this )
    	{
    		start();			
    	}		
    }

	/**
	 * Sends the invocation with the stored url and payload.
	 */
	
	public final synchronized void run()
	{
		IconSet.sendInvocation( useKx, url, payload, owner );
	}


}

////////////////////////////////////////////////////////////////////////////////
