/*
 * Stand-in for the phone's homescreen: prints each change of a soft key and hands key presses
 * on to its listeners.
 */
package com.sonyericsson.homescreen;

import java.util.Vector;

public class Homescreen {
	private final Vector listeners = new Vector();

	public void setKey(int key, String label) {
		System.out.println("Homescreen key " + key + ": " + label);
	}

	public void setKey(int key) {
		System.out.println("Homescreen key " + key + ": on");
	}

	public void resetKey(int key) {
		System.out.println("Homescreen key " + key + ": reset");
	}

	public void setStandbyInformation(boolean on) {
		System.out.println("Homescreen standby information: " + on);
	}

	public void addKeyListener(KeyListener listener) {
		listeners.addElement(listener);
	}

	void keyPressed(int keycode) {
		for (int i = 0; i < listeners.size(); i++) {
			((KeyListener) listeners.elementAt(i)).keyPressed(keycode);
		}
	}
}
