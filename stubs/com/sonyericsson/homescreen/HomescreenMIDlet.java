/*
 * Stand-in for the phone's homescreen API: a MIDlet that runs on the standby screen. Under
 * MicroEmulator it owns the homescreen stand-in and starts the console that types its keys
 * and the main KX application's commands.
 */
package com.sonyericsson.homescreen;

import javax.microedition.midlet.MIDlet;

public abstract class HomescreenMIDlet extends MIDlet {
	private final Homescreen homescreen = new Homescreen();

	protected HomescreenMIDlet() {
		new Console(homescreen).start();
	}

	public Homescreen getHomescreen() {
		return homescreen;
	}
}
