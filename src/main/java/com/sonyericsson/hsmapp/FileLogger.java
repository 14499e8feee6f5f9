/*
 * Writes log lines to the console or to a file at the given path, depending on the level set
 * through setLevel. At level 2 the file is opened lazily and truncated on every open. It is closed
 * after any write error, so the next log call reopens and empties it.
 */
package com.sonyericsson.hsmapp;

import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public final class FileLogger {
	
	// Logging level:  0=none, 1=console, 2=debug log
	private int level;
	
	private String path;
	private boolean open;
	
	private FileConnection connection;
	private OutputStream stream;
	
	public FileLogger(String path)
	{
		level=0;
		this.path=path;
	}
	
	public final void setLevel(int newLevel)
	{
		if(level==newLevel) return;
		// If we are currently logging to a file, we need to close
		// before setting the new level.
		if(level==2 && isOpen()) close();
		level=newLevel;
		if(level==2) open();
	}
	
	public final void log(String s)
	{
		// Levels other than 0, 1 and 2 match no case and drop the message.
		switch(level) {
		case 0:
			return;
		case 1:
			System.out.println(s);
			break;
		case 2:
			if(!isOpen()) {
				// When the file cannot be opened the line still reaches the console, and the open
				// is retried on each call.
				if(!open()) {
					System.out.println(s);
				    return;
				}
			}
			writeLine(s);
			break;
		}
	}
	
	private final synchronized void writeLine(String s)
	{
		try {
			stream.write((s+"\n").getBytes());
			stream.flush();
		} catch (Exception ex) {
			System.out.println("Log file write error:"+ex);
			close();
		}
	}
	
	private final synchronized boolean open()
	{
		try {
			  connection=(FileConnection)Connector.open(path, Connector.READ_WRITE,false);
			  if(connection.exists())
		      {
		      	  // An existing log is emptied rather than appended to.
		      	  connection.truncate(0);
		      } else {
		      	  connection.create();
		      }
			  stream=connection.openOutputStream();
			  open=true;
		} catch (Exception exception) {
			System.out.println("Log file open error:"+exception);
			close();
		}
		return(open);
	}
	
	private final synchronized boolean isOpen()
	{
		return(open);
	}
	
	private final void close()
	{
		// Handle closing of output stream
		if(stream!=null) {
			try {
				stream.flush();
			} catch (Exception ex) { }
			try {
				stream.close();
			} catch (Exception ex) { }
			stream=null;
		}
		// handle closing of file
		if(connection!=null) {
			try {
				connection.close();
			} catch (Exception ex) { }
			connection=null;
		}
		open=false;
	}

}
