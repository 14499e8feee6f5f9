/*
 * Stand-in for JSR 234 (AMMS): processes one input into an output stream.
 */
package javax.microedition.amms;

import java.io.OutputStream;

import javax.microedition.media.Controllable;
import javax.microedition.media.MediaException;

public interface MediaProcessor extends Controllable {
	void setInput(Object image) throws MediaException;

	void setOutput(OutputStream output);

	void complete() throws MediaException;
}
