package com.sonyericsson.hsmapp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Storage for login session status
 */

public final class SessionStore {
	private static DataStore store=new DataStore();
	
	/* Load a SessionData object pointed to by "data" */
	
	static public boolean loadSession(SessionData data)
	{
		byte[] temp;
		
		if(data==null) return(false);
		// On any failure data keeps its previous field values and false is returned.
		if((temp=store.readData("SESSION"))==null) return(false);
		SessionData newdata=decodeSession(temp);
		if(newdata==null) return(false);
		data.userId=newdata.userId;
		data.token=newdata.token;
		data.host=newdata.host;
		data.marker=newdata.marker;
		return(true);
	}
		
	/* Store the current session information to persistent storage */
	
	static public boolean saveSession(String userId,String token, String host)
	{
		// A null blob from a failed encode is passed straight to writeData.
		return(store.writeData("SESSION", encodeSession(userId,token,host)));
	}
	
	/* Decode a previously encoded binary blob into a SessionData structure */
	
	
	static public SessionData decodeSession(byte[] block)
	{
		DataInputStream data=null;
		ByteArrayInputStream source=null;
		SessionData temp=new SessionData();

		try {
			source=new ByteArrayInputStream(block);
			data=new DataInputStream(source);
			// Field order must match encodeSession: userId, token, host, then the marker.
			temp.userId=data.readUTF();
			temp.token=data.readUTF();
			temp.host=data.readUTF();
			temp.marker=data.readUTF();
			data.close(); data=null;
			source.close();
		} catch (Exception e) {
			try { if(data!=null) data.close(); } catch (Exception f) { }
			try { if(source!=null) source.close(); } catch (Exception f) { }
			return(null);
		}
		
		// Only a record ending in the "JW_MAGIC" marker is accepted; anything else returns null.
		if(temp.marker==null) return(null); else if(temp.marker.compareTo("JW_MAGIC")!=0) return(null);
		return(temp);
	}
	
	
	/* Encode the given session fields into a binary
	   blob which can be stored in a persistent manner */
	
 static private byte[] encodeSession(String userId,String token, String host)
	{
		DataOutputStream data=null;
		ByteArrayOutputStream sink=null;

		try {
			sink=new ByteArrayOutputStream( );
			data=new DataOutputStream( sink );
			// Nulls are written as "", so a reloaded session never holds null strings.
			if(userId==null) data.writeUTF(""); else data.writeUTF(userId);
			if(token==null) data.writeUTF(""); else data.writeUTF(token);
			if(host==null) data.writeUTF(""); else data.writeUTF(host);
			data.writeUTF("JW_MAGIC");
			data.flush();
			byte[] result=sink.toByteArray();
			data.close(); data=null;
			sink.close(); sink=null;
			return(result);
		} catch (Exception e) {
			try { if(data!=null) data.close(); } catch (Exception f) { }
			try { if(sink!=null) sink.close(); } catch (Exception f) { }
			return(null);
		}   	
		
	}

}
