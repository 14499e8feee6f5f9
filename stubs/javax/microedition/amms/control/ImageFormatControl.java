/*
 * Stand-in for JSR 234 (AMMS): the format that an image processor writes.
 */
package javax.microedition.amms.control;

import javax.microedition.media.Control;

public interface ImageFormatControl extends Control {
	void setFormat(String format);

	void setParameter(String parameter, int value);
}
