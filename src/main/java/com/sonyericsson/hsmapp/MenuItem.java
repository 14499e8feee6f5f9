package com.sonyericsson.hsmapp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.amms.GlobalManager;
import javax.microedition.amms.MediaProcessor;
import javax.microedition.amms.control.ImageFormatControl;
import javax.microedition.amms.control.imageeffect.ImageEffectControl;
import javax.microedition.amms.control.imageeffect.ImageTransformControl;
import javax.microedition.io.PushRegistry;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

////////////////////////////////////////////////////////////////////////////////

/**
 * MenuItem is general menu item including function icon, application icon and shortcut
 * icon. It also has the basic draw, animation and image conversion methods.
 * Items on a same level form a double linked list structure.
 */
public class MenuItem
{
	IconSet icon;
	
	Image image;
	/**
	 * Selected or not
	 */
	 boolean selected;	

	boolean large;

	int size;

	MenuItem prev;
	MenuItem next;

	int posX;
	int posY;
	int anchor;

	// Constructor
	public MenuItem(){}

	//Constructor
	public MenuItem( Image image, int x, int y, int runMode, boolean _large )
	{
		large = false;
		prev = null;
		next = null;
		posX = 120;
		posY = 181;
		anchor = Graphics.HCENTER|Graphics.VCENTER;
		large = _large;
		icon = new IconSet(image);
		this.image = null;
	}

	/**
	 * Paint the selected icon, and paint neighbours with the same status
	 * This method also help this icon an layout manager.
	 * 
	 * @param g graphics for drawing
	 * @param isSelected whether the current paint object is selected
	 * @param baseOffset the current base offset for target layout position
	 * @param targetSize the target icon size
	 * @param targetHeight the target icon height
	 */	
	public void paint( Graphics g, boolean isSelected, int baseOffset, int targetSize,
									int targetHeight ) 
	{
		paintIcon( g, isSelected, baseOffset, baseOffset, targetSize, targetHeight );

		MenuItem prev = this;
		for( MenuItem temp = next; temp != null; temp = temp.next )
		{
			// Neighbours are laid out outward from this item. Each one is placed relative to the
			// item painted just before it, so the order of these two loops matters.
			temp.setPosX( prev.getRightEdge( 32 ) );
			temp.paintIcon( g, isSelected, baseOffset, baseOffset, targetSize, targetHeight );
			prev = temp;
		}
		prev = this;
		for( MenuItem temp = this.prev; temp != null; temp = temp.prev )
		{
			temp.setPosX( prev.getLeftEdge( 32 ) );
			temp.paintIcon( g, isSelected, baseOffset, baseOffset, targetSize, targetHeight ); 
			prev = temp;
		}
	}

	
	public void paintIcon( Graphics g, boolean isSelected, int adjust, int baseOffset, int targetSize, int targetHeight )
	{
			
		size = targetSize;
		// A large item at target size 52 uses the prebuilt large image as is, raised by 5 px.
		if ( large && targetSize == 52 )
		{
			g.drawImage( icon.largeImage, posX, posY - 5, anchor );
			return;
		}
		//In the animation
		if ( large && targetSize != 32 )
		{
			Image iconScale = scaleImage( icon.largeImage, targetSize, targetHeight, false );
			Image processImg = fadeImage( iconScale, false );
			
			if( processImg == null )  {
				System.out.println("ICON process error");
				return;
			}
			
			// the larger the icon, the higher it is drawn
			g.drawImage( processImg, posX + adjust , posY + baseOffset - 5 * (targetSize - 32) / 20 , anchor );
		}
		else if ( isSelected )
		{
			// With ||, this test holds for any posX, so the branch always runs.
			if ( posX + adjust + 32 > 21 || posX + adjust < 222 )
			{
				icon.setHighlighted( isSelected );
				g.drawImage( icon.monoImage, posX + adjust, posY, anchor );
				return;
			}
		}
		else if ( posX + adjust + 32 > 21 || posX + adjust < 222 )
		{
			icon.setHighlighted( isSelected );
			g.drawImage( icon.smallImage, posX + adjust, posY, anchor );
		}
		
	}

	public boolean setImage( Image image )
	{
		
		if ( image == null )
		{
			return false;
		}
	
	// release old image
	   	icon.largeImage = null;
	   	icon.smallImage = null;
  		// The IconSet is replaced whole because its constructor builds every image variant from
  		// the new source.
	   	
	   	icon = new IconSet( image );
	    
	    return true;
	}

	public int getLeftEdge( int width )
	{
		if ( large )
		{
			// A large item's half-width is size/2, plus a 4 px gap and 16 px for the neighbour's
			// half-width. The width parameter is not used.
			return posX - size / 2 - 4 - 16;
		}
		return posX - 36;
	}
	
	public int getRightEdge( int width )
	{
		if( large )
		{
			return posX + size / 2 + 4 + 16;
		}
		return posX + 36;
	}
	
	public int getPosX()
	{
		return posX;
	}
	
	public void setPosX( int x )
	{
		posX = x;
	}

	/**
	 * Return whether the application was started by the push registry or manually
	 * @return boolean
	 */
	public static boolean isAutoStart()
	{
		//Check the registered alarm in push registry
		String alarms[] = PushRegistry.listConnections( true );
	
		if ( alarms != null && alarms.length > 0 )
		{
			System.out.println("Auto app Start!");
			return true;
		}
		else
		{
			System.out.println("Manual app Start!");			
			return false;
		}

	}
	
	/**
	  * convert a color image to monochrome
	  * this is not optimized yet
	  *
	  * @return the monochrome image
	  */
	public static Image toMonochrome( Image original ) 
	{
		if ( original == null ) {
			System.out.println("null input image");
			return null;
		}  
		  		  
		try
		{
					  
			MediaProcessor mp = GlobalManager.createMediaProcessor("image/raw");
			mp.setInput(original);
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			mp.setOutput(os);
                                    
	        //Effect Control
	        ImageEffectControl effectControl = (ImageEffectControl) mp.getControl(
	                "javax.microedition.amms.control.imageeffect.ImageEffectControl");
	            
	        if(effectControl != null)
	        {
	        	effectControl.setPreset("monochrome");
	        }
	        // Called even when effectControl is null, so the NullPointerException is caught below
	        // and null is returned.
	        effectControl.setEnabled(true);
	
	        ImageFormatControl formatControl = (ImageFormatControl)mp.getControl("javax.microedition.amms.control.ImageFormatControl");
	        formatControl.setFormat("image/jpeg");
	        formatControl.setParameter("quality", 75);
	            
	        mp.complete();
	                    
			ByteArrayInputStream is = new ByteArrayInputStream(os.toByteArray());
		                                  
      			return Image.createImage( is );
		}
		catch( Exception e )
		{
			e.printStackTrace();
			return null;	
		}	
	}
	
     /**
      * Fade a image by rewriting the alpha of every pixel
      * 
      * @param original the icon to fade (gradually)
      * @param inOut whether the upper square keeps the translucent alpha
      * 
      * @return faded icon
      */
    public static Image fadeImage( Image original, boolean inOut ) 
    {
		try
		{	
			int width = original.getWidth();
			int height = original.getHeight();
			int[] data = new int[width * height];
			original.getRGB(data, 0, width, 0, 0, width, height);
				
// Rows with i < width form the square icon. Rows below it are the reflection, whose alpha steps
// down from 0xaa.
int alpha = 0xaa000000;
				
for (int i=0;i<height;i++) {
				//above line control
				if ( ( i < width ) && ( !inOut ) )	{
						
						alpha = 0xff000000;
				}			
				else
				{
					if ( i == width )	{
						alpha = 0xaa000000;
					} 
													
					//below line control: fade out gradually
					if ( i > width )	{
						// The step is 170 divided by the number of reflection rows minus one. For
						// example, a 32x48 image has 16 rows, giving 170/15 = 11 per row. When
						// height - width is 1, this divides by zero and null is returned.
						alpha -= ( 170/( height - width - 1 ) ) << 24;
					}
				}
			
				for (int j=0;j<width;j++) {
					data[i*width+j] = (data[i*width+j] & 0x00ffffff)|alpha;
				}
			}
			return Image.createRGBImage(data,width,height,true);
		}
		catch( Exception e )
		{
			return null;	
		}	
   }
        
   
   /**
    * Resize a image
    * 
    * @param original the image to resize
    * @param width width to be scaled
    * @param height height to be scaled
    * @param ratio whether keep the image size ratio
    * 
    * @return resized image
    */
    public static Image scaleImage( Image original, int width, int height, boolean ratio ) 
    {
		if ( original == null )
		{
			System.out.println("null input image");
			return null;
		}  
		  
		try
		{ 
				MediaProcessor mp = GlobalManager.createMediaProcessor("image/raw");
				mp.setInput(original);
				
				ByteArrayOutputStream	os = new ByteArrayOutputStream();	
				mp.setOutput(os);
				
				ImageTransformControl transformControl = (ImageTransformControl) 
		                mp.getControl(
				"javax.microedition.amms.control.imageeffect.ImageTransformControl");
		                
		        ((ImageFormatControl) mp.getControl("javax.microedition.amms.control.ImageFormatControl")).setFormat("image/png");
		            
		        transformControl.setEnabled(true);
	
		        int tw = transformControl.getSourceWidth();
		        int th = transformControl.getSourceHeight();
		                
		        transformControl.setSourceRect(0, 0, tw, th);
		        transformControl.setTargetSize(width, height, 0);
		            
		        mp.complete();
		                  
				ByteArrayInputStream    	is = new ByteArrayInputStream(os.toByteArray());
				return Image.createImage( is );           
		}
		catch( Exception e)
		{
			e.printStackTrace();
			return null;	
		}	
    }
	
	
    /** 
     * load string list from file
     * 
     * @param fileName the file to load
     * @param cls the calling application class
     */
   public static String[] loadStrings(String fileName, Class cls)
   {
		String[] retString = null;
		int i;

		try {
				// Resource lookup order is the full locale, then its first two letters, then "en".
				String locale = System.getProperty("microedition.locale");
			
        System.out.println( locale );
        
				if ( locale == null )
				{
					locale = "en";	
				}
				
	      InputStream in =
		cls.getResourceAsStream ( "/" + locale + "/" + fileName );
		
		if ( in == null )
		{
			in =
		cls.getResourceAsStream ( "/" + locale.substring(0,2) + "/" + fileName );
			if ( in == null )
			{		
				//default en
				in =
		cls.getResourceAsStream( "/en/" + fileName );
	      }
	    }
			
			if ( in == null )
			{
				return null;
			}
			else
			{
				DataInputStream is = new DataInputStream( in );
				// The file begins with the entry count stored as a UTF string, followed by that
				// many UTF strings.
				retString = new String[ Integer.parseInt( is.readUTF() ) ];

				for(i = 0;i < retString.length; i++)
				{
				 	retString[i] = is.readUTF();
				 }
				    
				is.close();
				in.close();
			}
		} catch (Exception e) { // Catch exception
			System.out.println(e.toString());
			return null;
		}		
		
		return retString;    
 	}
}
