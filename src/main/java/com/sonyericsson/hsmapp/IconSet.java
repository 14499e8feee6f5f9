package com.sonyericsson.hsmapp;

import javax.microedition.content.Invocation;
import javax.microedition.content.Registry;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * This is icon class that is used to handle different icon format.
 * It holds the framed, large and monochrome versions of an icon.
 */
public class IconSet {

	//Icon images
	/**
	 * This is large framed image
	 */
	public Image largeImage;	
	/**
	 * This is icon with a frame around it
	 */	
	public Image smallImage;
	/**
	 * This is monochrome version of the small image
	 */
	public Image monoImage;
	/**
	 * Is highlighted or not
	 */
	private boolean highlighted;
	
	public IconSet() {
		
	}
	
	/**
	 * Constructor
	 */
	public IconSet( Image aIcon )
	{
		// Icon with a frame, used for page draw
		if( aIcon != null && smallImage == null )
		{	
			// The canvas is 32x48: a 32x32 framed icon on top and a 16 px mirrored strip below it.
			smallImage = Image.createImage( 32, 48 );
			// Get graph and draw the image with a frame	
			try
			{
					// Scaled to 30x30 so that it fits inside the 1 px frame drawn at 0,0,32,32.
					Image origImage = MenuItem.scaleImage( aIcon, 30, 30, false );
					Graphics g = smallImage.getGraphics();
					
					g.drawImage( origImage, 1, 1, Graphics.TOP | Graphics.LEFT );
					
					g.setColor( 0x00ffffff );
					g.drawRect(0, 0, 32, 32);
					g.drawRect(0, 32, 32, 32);
					
					// flipped copy of the lower half drawn below the frame
					smallImage.getGraphics().drawImage(
						Image.createImage( smallImage, 0, 16, smallImage.getWidth(), 16, 1),
						0, 
						32, 
						Graphics.TOP | Graphics.LEFT );

					
			}
			catch ( Exception e )
			{
				smallImage = null;
			}	
		}	
		
		//Monochrome icon
		monoImage = MenuItem.toMonochrome( smallImage );	
		
		//highlight
		setHighlighted( true );	
		highlighted = true;
		
		// Large icon with a frame
		try
		{
			// The 52x78 canvas holds a 52x52 framed icon with a 26 px mirrored strip below it. The
			// icon is scaled to 50x50 so that it fits inside the 1 px frame.
			largeImage = Image.createImage( 52, 78 );

			// Get graph and draw the image with a frame
			Graphics g = largeImage.getGraphics();
			
			// The image with frame
			g.drawImage( MenuItem.scaleImage( aIcon, 50, 50, false ), 1, 1, Graphics.TOP | Graphics.LEFT );
			g.setColor( 0x00ffffff );
			g.drawRect(0,  0, 52, 52);                    
			g.drawRect(0, 52, 52, 52);                    
			
			g.drawImage( Image.createImage( largeImage, 0, 26, largeImage.getWidth(), 26, 1 ), 0, 52, Graphics.TOP | Graphics.LEFT );				
														
		}
		catch ( Exception e )
		{
			largeImage = null;
		}		
		
		// fadeImage returns null when largeImage is null, so largeImage stays null after a
		// failure.
		largeImage = MenuItem.fadeImage( largeImage, false );
	}
	
	/**
	 * highlite request
	 */
	public final void setHighlighted( boolean aHighlighted )
	{
		// If highlighted status is already applied, do nothing
		if ( aHighlighted == highlighted )
		{
			return;	
		}
		
		highlighted = aHighlighted;
		
		smallImage = MenuItem.fadeImage( smallImage, aHighlighted );
		monoImage = MenuItem.fadeImage( monoImage, aHighlighted );
	}
	
	
	public static boolean sendInvocation(boolean isKX, String url, byte[] data, Class c)
	{
		boolean ok = false;
		try {
			Registry registry
			= Registry.getRegistry(c.getName());
			Invocation invocation = new Invocation();
			invocation.setURL(url);
			invocation.setData(data);
			if (isKX)
			{
				invocation.setType("KX:");
			}
			else
			{
				invocation.setType("KXHS:");
			}
			invocation.setAction("send");
			invocation.setResponseRequired(false);
			registry.invoke(invocation);
			
			// wait while the invocation is still pending
			do {
				try {
					Thread.sleep(50L);
				} catch (Exception e) {}
			} while (invocation.getStatus() == Invocation.WAITING);
			
			System.out.println("Send ok");
			ok = true;
		} catch (Exception e) {
			System.out.println("Exception in Invoke:" + e.toString());
		}
		
		return ok;
	}
}
