package unnamed;

/**
 * One news item as the news service lists it
 */
public class UpdateInfo {
	/**
	 * The first tab-separated field of a line in the news list.
	 */
	public String id;
	public String title;
	public String text;
	public String link;
	/**
	 * Epoch seconds as text
	 */
	public String date;
	public String iconUrl;
	/**
	 * Item type: 1, 2, 3 and 1018 pick the type icon
	 */
	public int type;
}
