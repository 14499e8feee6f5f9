package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * The HTTP connection to the news service
 */
public final class NewsConnection {
	/**
	 * Access point of the last exchange that succeeded, 0 before the first one
	 */
	private int accessPoint;

	public final int getAccessPoint() {
		return accessPoint;
	}

	/**
	 * GET the given address.
	 *
	 * @return the body, or null on any failure
	 */
	public final byte[] download(String url) {
		try {
			// A null request makes exchange send a GET.
			return exchange(url, null);
		} catch (Exception e) {
			// Every failure becomes null here, so the caller can't tell an unreachable service
			// from an error status.
			System.out.println("Download error:" + url + " " + e.toString());
			return null;
		}
	}

	/**
	 * POST the request to the given address.
	 *
	 * @return the body, or null when the service answers with an error status
	 * @throws IOException when the service can't be reached
	 */
	public final byte[] send(String url, NewsRequest request) throws IOException {
		// Unlike download, this lets IOException out so readNews can report 0.
		return exchange(url, request);
	}

	private byte[] exchange(String url, NewsRequest request) throws IOException {
		HttpConnection c = null;
		InputStream in = null;
		try {
			c = (HttpConnection) Connector.open(url);
			if (request != null) {
				// The body is encoded before the connection is touched, so an encoding failure
				// opens no output stream.
				byte[] body = request.body.getBytes("UTF-8");
				// The method and headers must be set before the body is written; once the
				// connection is made they can no longer be set.
				c.setRequestMethod(HttpConnection.POST);
				c.setRequestProperty("Content-Type", request.contentType);
				OutputStream out = c.openOutputStream();
				out.write(body);
				out.close();
			}
			int code = c.getResponseCode();
			// Set once any status arrives, including an error status, not only on 200.
			accessPoint = 1;
			if (code != HttpConnection.HTTP_OK) {
				System.out.println("HTTP " + code + ":" + url);
				return null;
			}
			in = c.openInputStream();
			ByteArrayOutputStream sink = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int n;
			// read returns -1 at the end of the stream, which ends the loop.
			while ((n = in.read(buffer)) > 0) {
				sink.write(buffer, 0, n);
			}
			return sink.toByteArray();
		} finally {
			// Close failures are swallowed so they can't replace the returned body or the thrown
			// exception.
			try { if (in != null) in.close(); } catch (Exception e) { }
			try { if (c != null) c.close(); } catch (Exception e) { }
		}
	}

	/**
	 * Decode UTF-8 bytes
	 */
	public static String toText(byte[] data, int offset, int length) {
		try {
			return new String(data, offset, length, "UTF-8");
		} catch (Exception e) {
			// If UTF-8 is not supported, this falls back to the platform's default charset.
			return new String(data, offset, length);
		}
	}
}
