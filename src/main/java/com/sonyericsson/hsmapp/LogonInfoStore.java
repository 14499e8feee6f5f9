package com.sonyericsson.hsmapp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Manages persistent logon information storage.  This includes the logon
 * username, verification code, auto-start setting, enabled flag and refresh
 * interval.
 */

public final class LogonInfoStore {
	private static DataStore store=new DataStore();
	
	/**
	 * Loads information into a LoginInfo object pointed to by "data"
	 * 
	 * @param data Pointer to prepared LoginInfo structure.
	 * @return true if successful, false otherwise
	 */
	
	public static boolean loadLogonInfo(LoginInfo data) 
	{
		byte[] temp;
		if(data==null) return(false);
		// A missing record, or one that fails to decode, leaves data untouched and returns false.
		if((temp=store.readData( "LOGONINFO" ))==null) return(false);
		LoginInfo newData=decodeLogonInfo(temp);
		if(newData==null) return(false);
		data.userId=newData.userId;
		data.verifyCode=newData.verifyCode;
		data.autoStart=newData.autoStart;
		data.refreshInterval=newData.refreshInterval;
		data.enabled=newData.enabled;
		data.title=newData.title;
		return(true);
	}
	
	
	
	/**
	 * Saves various logon information to a safe storage area for later recall of
	 * subsequent program invocations.
	 * 
	 * @param data logon information to store
	 * @return true if the data was written
	 */
	
	public static boolean saveLogonInfo(LoginInfo data)
	{
		// The title is not passed; the encoder always writes the "JW_MAGIC" marker in its place. A
		// null result from the encoder is handed on to writeData as is.
		return(store.writeData("LOGONINFO", encodeLogonInfo(data.userId,data.verifyCode,data.autoStart,data.refreshInterval,data.enabled)));
	}
	
	
	
	/* Decode a previously encoded binary blob into a LoginInfo structure */

	
	static public LoginInfo decodeLogonInfo(byte[] block)
	{
		DataInputStream data=null;
		ByteArrayInputStream source=null;
		LoginInfo temp=new LoginInfo();

		try {
			source=new ByteArrayInputStream(block);
			data=new DataInputStream(source);
			// Read order must match encodeLogonInfo exactly: UTF, UTF, boolean, int, boolean, UTF
			// marker.
			temp.userId=data.readUTF();
			temp.verifyCode=data.readUTF();
			temp.autoStart=data.readBoolean();
			temp.refreshInterval=data.readInt();
			temp.enabled=data.readBoolean();
			temp.title=data.readUTF();
			data.close(); data=null;
			source.close();
		} catch (Exception e) {
			try { if(data!=null) data.close(); } catch (Exception f) { }
			try { if(source!=null) source.close(); } catch (Exception f) { }
			// Any read failure, including running past the end of a short blob, yields null rather
			// than a partial object.
			return(null);
		}
		
		// A blob is accepted only if its trailing marker reads "JW_MAGIC"; a truncated or
		// differently laid out record is rejected here or fails in the reads above.
		if(temp.title==null) return(null); else if(temp.title.compareTo("JW_MAGIC")!=0) return(null);
		return(temp);
	}
	
	
	/* Encode the given logon fields into a binary blob which can be
	* stored in a persistent manner */
	
	static public byte[] encodeLogonInfo(String userId,String verifyCode,
			boolean autoStart,int refreshInterval,
			boolean enabled)
	{
		DataOutputStream data=null;
		ByteArrayOutputStream sink=null;
	
		try {
			sink=new ByteArrayOutputStream( );
			data=new DataOutputStream( sink );
			// Null strings are stored as "", so after a reload they come back as "" and not null.
			if(userId==null) data.writeUTF(""); else data.writeUTF(userId);
			if(verifyCode==null) data.writeUTF(""); else data.writeUTF(verifyCode);
			data.writeBoolean(autoStart);
			// Four bytes, big-endian; negative values round-trip unchanged.
			data.writeInt(refreshInterval);
			data.writeBoolean(enabled);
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
