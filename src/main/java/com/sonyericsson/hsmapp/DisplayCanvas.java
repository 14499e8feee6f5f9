/*
 * Full-screen canvas whose paint clears to white and hands drawing to the midlet. Its constructor
 * fills the midlet's frame-size sequences and loads the resource images the midlet draws with. It
 * must therefore run before the midlet paints or animates from those fields.
 */
package com.sonyericsson.hsmapp;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class DisplayCanvas extends Canvas {
	private KxHSMIDlet midlet;
	
	/**
	 * Empty override, so showing or hiding the canvas triggers nothing here.
	 */
	protected final void showNotify()
	{
		return;
	}
	
	protected final void hideNotify()
	{
		return;
	}
	
	// Feed the paint request to our home class
	public final void paint(Graphics brush)
	{
		// each frame is drawn on a blank screen, as the homescreen redraws its background
		brush.setColor(0xffffff);
		brush.fillRect(0, 0, getWidth(), getHeight());
		midlet.paintNews(brush);
	}
		
	public DisplayCanvas(KxHSMIDlet midlet)
	{
		super();
		int i;
		
		this.midlet=midlet;

		// initialize various mathematical structures
		
		for(i=0;i<36;i++) {
			IconFrame temp=new IconFrame();
			temp.width=-1*(i+1);
			temp.height=0;
			midlet.forwardSequence.addElement(temp);
			temp=new IconFrame();
			temp.width=(1*(i+1));
			temp.height=0;
			midlet.backwardSequence.addElement(temp);
		}
		for(i=0;i<11;i++) {
			IconFrame temp=new IconFrame();
			temp.width=(32+(2*i));
			// Height keeps a 52:78 ratio with integer division, e.g. width 32 gives 78*32/52 = 48
			// and width 52 gives 78.
			temp.height=(78*temp.width)/52;
			midlet.focusSequence.addElement(temp);
			temp=new IconFrame();
			temp.width=(52-(2*i));
			temp.height=(78*temp.width)/52;
			// The two lists step in opposite directions: focus widths 32 to 52, extra widths 52 to
			// 32.
			midlet.extraSequence.addElement(temp);
		}
		for(i=0;i<4;i++) {
			IconFrame temp=new IconFrame();
			// Widths come out as 200, 100, 66 and 50, with heights at 87/200 of each, truncated to
			// 87, 43, 28 and 21.
			temp.width=200/(i+1);
			temp.height=(87*temp.width)/200;
			midlet.iconSequence.addElement(temp);
		}				
		IconFrame temp=new IconFrame();
		temp.width=120; temp.height=181;
		midlet.holdSequence.addElement(temp);

		try {
			midlet.arrowLeftActive =Image.createImage("/l1.png");
			midlet.arrowLeftIdle=Image.createImage("/l2.png");
			midlet.arrowRightActive=Image.createImage("/r1.png");
			midlet.arrowRightIdle=Image.createImage("/r2.png");
			midlet.iconFrame3=Image.createImage("/b1.png");
			midlet.iconFrame2=Image.createImage("/b1a.png");
			midlet.iconFrame1=Image.createImage("/b1b.png");
			midlet.iconFrame0=Image.createImage("/b1c.png");
			midlet.standbyIconFrame3=Image.createImage("/b2.png");
			midlet.standbyIconFrame2=Image.createImage("/b2a.png");
			midlet.standbyIconFrame1=Image.createImage("/b2b.png");
			midlet.standbyIconFrame0=Image.createImage("/b2c.png");
			midlet.typeIcon1=Image.createImage("/m1.png");
			midlet.typeIcon2=Image.createImage("/m2.png");
			midlet.typeIcon1018=Image.createImage("/m3.png");
			midlet.typeIcon3=Image.createImage("/m4.png");
			midlet.spin=Image.createImage("/w1.png");
			midlet.loading=Image.createImage("/w2.png");
			midlet.logo=Image.createImage("/default.png");
			midlet.frameDark=Image.createImage("/k1.png");
			midlet.frameLight=Image.createImage("/k2.png");
		} catch (Exception error) {
			System.out.println(error.toString());
		}
	}
}
