/*
 * Stand-in for the phone's homescreen API: receives the key presses of the homescreen.
 */
package com.sonyericsson.homescreen;

public interface KeyListener {
	void keyPressed(int keycode);
}
