package unnamed;

/**
 * A request to the news service
 */
public final class NewsRequest {
	public int requestType;
	/**
	 * Sent UTF-8 encoded as the POST body.
	 */
	public String body;
	/**
	 * Sent as the Content-Type header.
	 */
	public String contentType;
}
