/*
 * Background loop that repaints the midlet's canvas about every 40 ms and sends an idle action
 * after 15 seconds without keys. It also starts a network refresh of the cache once the refresh
 * interval has passed. The thread starts itself in the constructor and runs until running is
 * cleared, and finished turns false only after the loop exits.
 */
package com.sonyericsson.hsmapp;

import unnamed.UpgradeManager;

public final class RefreshThread extends Thread {
	private KxHSMIDlet midlet;
	boolean running=true;
	boolean finished=true;
	private long lastTrigger;
	
	public RefreshThread(KxHSMIDlet midlet)
	{
		this.midlet=midlet;
		running=true;
		start();
	}
	
	public final void run()
	{
		finished=true; running=true; lastTrigger=0;
		long lastUpdate=0;
		long frameTime=0;
		
		while(running) {
			frameTime=System.currentTimeMillis();
			long frameDelta=Math.abs(frameTime-lastUpdate);
			if(frameDelta>=40) {
				try {
					midlet.mainCanvas.repaint();
					midlet.mainCanvas.serviceRepaints();
				} catch (Exception error) {
					System.out.println("Error in paint:"+error.toString());
				}
				lastUpdate=frameTime;
			} else {
				// Keep a fixed frame interval of 40 ms, counted from the last repaint
				try {
					Thread.sleep(40-frameDelta);
				} catch (Exception ex) { }
			}
			try {
				
			   // The idle timeout applies only outside standby.
			   boolean activity=!midlet.standby;
			   if(activity & Math.abs(System.currentTimeMillis()-midlet.lastKeyTime)>15000)
			   {
				  // No key pressed for 15 seconds
				  midlet.handleKeyAction(3);
			   }
			   synchronized(midlet.cache) {
				  // main refresh time
	              long refreshTime=Math.abs(midlet.logonInfo.refreshInterval*1000L);
	              // with a zero refresh interval, only update when nothing has been loaded yet
	              if (refreshTime!=0||midlet.cache.lastUpdate==0) {
	            	 // refreshInterval counts seconds, so a value of 300 waits 300000 ms between
	            	 // refreshes.
	            	 long ticks=System.currentTimeMillis()-midlet.cache.lastUpdate;   
	           	     // Beyond a passed interval in state 1 or 2 with an active session, a first
	           	     // load (lastUpdate 0) starts at once. Later refreshes also need 2 s since the
	           	     // last trigger, a client, no refresh pending and
	           	     // UpgradeManager.isReady(true).
	           	     if ((midlet.state==2||midlet.state==1)&&ticks > refreshTime
	           	    		 &&midlet.sessionActive
	           	    		 &&(midlet.cache.lastUpdate==0
	           	    		 ||Math.abs(lastTrigger-System.currentTimeMillis())>2000
	           	    		 &&midlet.networkClient!=null
	           	    		 &&midlet.sessionActive&&midlet.cache.lastUpdate!=1&&UpgradeManager.isReady(true))) {
	           		     // Here lies main refresh
		           	     System.out.println("Manually set Timestamp trigger:"+midlet.cache.lastUpdate+"    Interval:"+refreshTime);
			             // A lastUpdate of 1 marks a refresh as pending and blocks retriggering
			             // while it stays 1.
			             midlet.cache.lastUpdate=1;
			             lastTrigger=System.currentTimeMillis();
		   	      		 // The cache lock is held while polling for the client to start, so other
		   	      		 // threads locking the cache wait too.
		   	      		 while(running&&midlet.networkClient.started==false) {
		   					 try {
		   						 Thread.sleep(30);
		   					 } catch (Exception error) { }
		   	      		 }
		   	      		 if(running) midlet.networkClient.requestRefresh(midlet.session.userId,midlet.session.token,midlet.cache);
	                 }
	              }
			   }
			} catch (Exception ex) {
	 		    System.out.println("Timer thread exception:"+ex.toString());			
			}			
		}
		finished=false;
	}

}
