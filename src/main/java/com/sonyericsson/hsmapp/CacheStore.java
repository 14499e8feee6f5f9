/*
 * Serializes a NewsList of CacheEntry items to and from one DataStore record named "CACHE".
 * saveCache writes a count, the list's lastUpdate when the count is nonzero, each entry's fields
 * and byte payload, and a "JW_MAGIC" trailer. loadCache reads that layout back in the same order,
 * so the two methods must change together. Each method locks the list while touching its items.
 */
package com.sonyericsson.hsmapp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Data storage for the refresh cache.
 */


public final class CacheStore {
	/**
	 * Shared by both methods for the lifetime of the class.
	 */
	private static DataStore store=new DataStore();
	
	public static boolean loadCache(NewsList list)
	{
		byte[] temp;
		ByteArrayInputStream source=null;
		DataInputStream data=null;
		String title;
		
		if(list==null) return(false);
		if((temp=store.readData("CACHE"))==null) return(false);

		try {
			source=new ByteArrayInputStream(temp);
			data=new DataInputStream(source);
			int i,t;
			// The list is emptied before decoding, so a corrupt or truncated record leaves it
			// empty or partly filled while the method returns false.
			synchronized(list) {
				list.items.removeAllElements();
			}
			synchronized(list) {
				t=data.readInt();
				// An empty cache stores no timestamp, so lastUpdate is left unchanged when the
				// count is zero.
				if(t>0) list.lastUpdate=data.readLong();
				for(i=0;i<t;i++) {
					CacheEntry entry=new CacheEntry();
					entry.id=data.readUTF();
					entry.title=data.readUTF();
					entry.text=data.readUTF();
					entry.type=data.readInt();
					entry.link=data.readUTF();
					entry.date=data.readUTF();
					int siz=data.readInt();
					if(siz>0) {
						entry.data=new byte[siz];
						data.read(entry.data);
					} else entry.data=null;
					list.items.addElement(entry);
				}
				title=data.readUTF();
			}
			data.close(); data=null;
			source.close();
		} catch (Exception e) {
			try { if(data!=null) data.close(); } catch (Exception f) { }
			try { if(source!=null) source.close(); } catch (Exception f) { }
			return(false);
		}

		// A trailer other than "JW_MAGIC" rejects the record, though the entries already added
		// stay in the list.
		if(title==null) return(false); else if(title.compareTo("JW_MAGIC")!=0) return(false);		
		return(true);
	}
	
	/* Encode the given NewsList into a persistent memory cache */
	
	static public boolean saveCache(NewsList cache)
	{
		DataOutputStream data=null;
		ByteArrayOutputStream sink=null;
		boolean saved;

		try {
			sink=new ByteArrayOutputStream( );
			data=new DataOutputStream( sink );
			synchronized(cache) {
				if(cache==null||cache.items.size()==0) data.writeInt(0); else {
					int i;
					data.writeInt(cache.items.size());
					data.writeLong(cache.lastUpdate);
					for(i=0;i<cache.items.size();i++) {
						CacheEntry item=(CacheEntry)(cache.items.elementAt(i));
						// Null strings are stored as empty ones, so after a reload these fields
						// read "" rather than null.
						if(item.id==null) data.writeUTF(""); else data.writeUTF(item.id);
						if(item.title==null) data.writeUTF(""); else data.writeUTF(item.title);
						if(item.text==null) data.writeUTF(""); else data.writeUTF(item.text);
						data.writeInt(item.type);
						if(item.link==null) data.writeUTF(""); else data.writeUTF(item.link);
						if(item.date==null) data.writeUTF(""); else data.writeUTF(item.date);
						// A zero length marks no payload, and loadCache turns it back into a null
						// data field.
						if(item.data==null) data.writeInt(0); else {
							data.writeInt(item.data.length);
							data.write(item.data);
						}
					}
				}
				data.writeUTF("JW_MAGIC");
			}
			data.flush();
			// false when the store rejects the write
			saved=store.writeData("CACHE", sink.toByteArray());
			data.close(); data=null;
			sink.close(); sink=null;
		} catch (Exception e) {
			try { if(data!=null) data.close(); } catch (Exception f) { }
			try { if(sink!=null) sink.close(); } catch (Exception f) { }
			return(false);
		} 
		return(saved);
	}
}
