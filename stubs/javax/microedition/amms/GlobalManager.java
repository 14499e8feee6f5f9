/*
 * Stand-in for JSR 234 (AMMS): creates the image processor that MenuItem uses.
 */
package javax.microedition.amms;

import javax.microedition.media.MediaException;

public class GlobalManager {
	public static MediaProcessor createMediaProcessor(String contentType) throws MediaException {
		if (!"image/raw".equals(contentType)) {
			throw new MediaException("Unsupported content type: " + contentType);
		}
		return new ImageProcessor();
	}
}
