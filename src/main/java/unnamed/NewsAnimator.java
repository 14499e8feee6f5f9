package unnamed;

/**
 * A request to the news service
 */
public final class NewsAnimator {
	public int requestType;
	public String body;
	public String contentType;
}
