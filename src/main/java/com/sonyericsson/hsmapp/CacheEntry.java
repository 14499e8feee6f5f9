package com.sonyericsson.hsmapp;

/**
 * A news item held in the refresh cache
 */

public final class CacheEntry extends unnamed.UpdateInfo {
	
	/**
	 * Raw payload bytes; null when the stored size was zero.
	 */
	public byte[] data;
	
	public MenuItem info;

}
