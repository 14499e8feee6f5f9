/*
 * Stand-in for JSR 234 (AMMS): an effect preset applied to an image.
 */
package javax.microedition.amms.control.imageeffect;

import javax.microedition.media.Control;

public interface ImageEffectControl extends Control {
	void setPreset(String preset);

	void setEnabled(boolean enabled);
}
