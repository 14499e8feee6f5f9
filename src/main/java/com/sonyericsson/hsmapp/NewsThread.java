package com.sonyericsson.hsmapp;

import javax.microedition.lcdui.Image;

import unnamed.CommandSender;
import unnamed.NewsConnection;
import unnamed.UpdateInfo;

public final class NewsThread extends Thread
{
	boolean running = true;
	
	private KxHSMIDlet midlet = null;
	
	private boolean refreshPending = false;
	
	private String uid;
	
	private String verifyCode;
	
	CommandSender loader;

	private NewsList cache;

	boolean started = false;
	
	public NewsThread( String url, KxHSMIDlet mid  )
	{
		midlet = mid;
		loader = new CommandSender( url );
		
		running  = true;
		
		synchronized( this )
		{
			start();			
		}	
	}
	
	
    public final void requestRefresh( String aUid, String aVerifyCode, NewsList aNewsList )
	{
		uid = aUid;
		verifyCode = aVerifyCode;
		cache = aNewsList;

		int count = 100;
		
		try
		{
			//wait until the the network thread is ready
			while ( !started && count > 0 )
			{
				count--;
				Thread.sleep(30);	
			}	
			
			System.out.println("trig read....");
			synchronized ( this )
			{
				refreshPending = true;
				notify();
			}
		}
		catch( Exception e ) {}
	}	
	
	/**
	 * Waits for refresh requests, downloads the news list and the icons
	 * and hands the result to the cache writer.
	 * @see java.lang.Runnable#run()
	 */
	public final void run()
	{
		int nRet = 0;
		UpdateInfo ui;
		byte[] data = null;		
		CacheEntry ca;

		started = true;
		
		while ( running )
		{
			try
			{
				System.out.println("Network thread wait....");
				synchronized (this)
				{
					// release CPU
					if ( !refreshPending )
					{
						wait();
					}	

					refreshPending = false;
				}

				if ( !running )
				{
					break;	
				}

				System.out.println("Network thread awake....");
	
				//New requests coming when last session is not ready are skipped
				if ( midlet.downloading )
				{
			
				}
				else
				{
					System.out.println("Download...");
					midlet.downloading = true;					

					NewsList newsList = new NewsList();
					//Try twice
					nRet = loader.readNews( uid, verifyCode, 10, newsList);
						
					if ( nRet == 0 )
					{
						nRet = loader.readNews( uid, verifyCode, 10, newsList);	
					}
											
					System.out.println("Read news, nRet:"+nRet);
					
					// 1 means success. Old cache entries are replaced with bare entries whose
					// info and data are null, and another thread fills in info later.
					if ( nRet == 1 )
					{
						int nRefresh;

						synchronized( cache )
						{ 
							
							cache.lastUpdate = System.currentTimeMillis() ;
							
							//Remove old items
							cache.items.removeAllElements();
												
							if ( newsList.items.size() > 0 )
							{
								for( int i = 0; i< newsList.items.size(); i++ )
								{
										
									ca = new CacheEntry();
	
									UpdateInfo item = (UpdateInfo)newsList.items.elementAt( i );
									
									ca.id = item.id;
									ca.title = item.title;
									ca.iconUrl = item.iconUrl;
									ca.link = item.link;
									ca.type = item.type;
									ca.date = item.date;
									ca.text = item.text;
									
									ca.data = null;
									ca.info = null;									
										
									cache.items.addElement( ca );	
								}	
							}	//if
							
							midlet.paintState = 0;
							midlet.newsUpdated = true;

							System.out.println("Network refreshed:"+midlet.newsUpdated);
							
							nRefresh = 0;
						}
							
						//Wait until every cached item has its menu item
						do
						{	
								synchronized( cache )
								{
									if ( cache == null || cache.items == null || cache.items.size() == 0 )
									{
										break;	
									}	
									int i;
									for( i = 0;i < cache.items.size();)
									{
										ca = (CacheEntry)cache.items.elementAt( i );
									
										if ( ca.info == null )
										{
											nRefresh = 1;

											try
											{
												Thread.sleep( 100 );	
											}
											catch(Exception e )
											{}

											break;
										}
																			
										i++;	
									}	
									
									if ( i == cache.items.size() )
									{
										nRefresh = 0;	
									}
								}
						}while ( nRefresh != 0 );	
						
					
						for( int i = 0; i< newsList.items.size() ; i++ )
						{		
							ui = (UpdateInfo)newsList.items.elementAt( i );						

							data = loader.connection.download( ui.iconUrl );	//URL

							// A response of 501 to 599 bytes is checked for WML text and
							// downloaded one more time.
							if ( data != null && data.length < 600 && data.length > 500 )
							{
								// a WML page may come back instead of the icon
								String page = NewsConnection.toText( data, 0, data.length );
								if ( page.indexOf( "onenterforward" ) > 0 )
								{
									System.out.println("WML received... Retry...");
									data = loader.connection.download( ui.iconUrl );
								}
							}
							else if ( data == null )
							{
								System.out.println("Get icon null...");
							}
							
							synchronized( cache )
							{
								// Index i assumes the cache items are still in the same order as
								// newsList.items.
								ca = (CacheEntry)cache.items.elementAt(i);

								ca.data = data;	
								
								if ( data == null )
								{
									System.out.println("icon data:null");
								}
								
								if ( ca.info == null )
								{
									System.out.println("icon aobject:null");
								}
								else if ( data != null )
								{	
									try
									{
										ca.info.setImage( Image.createImage( data, 0, data.length ) );
										ca.info.selected = false;
									}
									catch ( Exception e)
									{
										System.out.println("Network thread: icon image create error" );
										System.out.println(NewsConnection.toText( data, 0, data.length ));

										//cache can not store non image datas
										ca.data = null;									
									}
								}									
							}	//sychro end
						}	//for
					
						// The cache is saved only after all icons have been set, so their data can
						// be stored with them.
						midlet.recordThread.requestWrite( cache );
					}
					else
					{
						System.out.println("Read news error");
						
						synchronized( cache )
						{
							// A zero lastUpdate marks the cache as never refreshed.
							cache.lastUpdate = 0;
						}
					}
					
					midlet.downloading = false;
					System.out.println("Download end");
				}	//if
			}	//try
			catch ( Exception e )
			{
				System.out.println("Read news error:" + e.toString() );
				midlet.downloading = false;
			}	//catch
		}	//while	
		
		started = false;
	}	//run
}
