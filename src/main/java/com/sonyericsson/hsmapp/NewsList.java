/*
 * Holds the news entries and their last update time, which starts at zero.
 */
package com.sonyericsson.hsmapp;

import java.util.Vector;

public final class NewsList
{
	public Vector items;
	long lastUpdate;
	
	public NewsList()
	{	
		items = new Vector();
		lastUpdate = 0;
	}	
	
}
////////////////////////////////////////////////////////////////////////////////
