package unnamed;

import java.io.IOException;

import com.sonyericsson.hsmapp.NewsList;

/**
 * Sends the commands of the news service and reads its answers
 */
public final class CommandSender {
	/**
	 * Created once per sender; readNews always sends through this connection.
	 */
	public NewsConnection connection;

	private String url;

	public CommandSender(String url) {
		this.url = url;
		connection = new NewsConnection();
	}

	/**
	 * Read the news list of a user into list.items, one UpdateInfo a line of the answer:
	 * id, type, date, iconUrl, link, title and text, split by tabs.
	 *
	 * @return 1 on success, 0 when the service can't be reached, -1 when it refuses or
	 *         answers no news list
	 */
	public final int readNews(String uid, String verifyCode, int count, NewsList list) {
		// requestType is set here, but exchange in NewsConnection never reads it.
		NewsRequest request = new NewsRequest();
		request.requestType = 1;
		request.body = "uid=" + uid + "&verify=" + verifyCode + "&count=" + count;
		request.contentType = "application/x-www-form-urlencoded";

		byte[] answer;
		try {
			// send throws IOException only when the service can't be reached; an error status
			// comes back as null, so 0 and -1 stay apart.
			answer = connection.send(url, request);
		} catch (IOException e) {
			System.out.println("News service unreachable:" + e.toString());
			return 0;
		}
		if (answer == null) {
			return -1;
		}

		String text = NewsConnection.toText(answer, 0, answer.length);
		int start = 0;
		// An empty answer returns 1 with no items added.
		while (start < text.length()) {
			int end = text.indexOf('\n', start);
			if (end < 0) {
				end = text.length();
			}
			String line = text.substring(start, end);
			start = end + 1;
			// Strips the CR of CRLF line ends so it doesn't end up in the text field.
			if (line.endsWith("\r")) {
				line = line.substring(0, line.length() - 1);
			}
			if (line.length() == 0) {
				continue;
			}
			// The first six fields must each end in a tab; the seventh takes the rest of the line,
			// tabs and all. For example, "n1\t1018\t..." gives id n1 and type 1018.
			String[] fields = new String[7];
			int from = 0;
			for (int i = 0; i < 7; i++) {
				int tab = i < 6 ? line.indexOf('\t', from) : line.length();
				if (tab < 0) {
					// A bad line returns -1 and leaves the items of the lines before it in
					// list.items.
					return -1;
				}
				fields[i] = line.substring(from, tab);
				from = tab + 1;
			}
			UpdateInfo item = new UpdateInfo();
			item.id = fields[0];
			try {
				item.type = Integer.parseInt(fields[1]);
				// The date must parse as a long, but it is kept as text.
				Long.parseLong(fields[2]);
			} catch (NumberFormatException e) {
				return -1;
			}
			item.date = fields[2];
			item.iconUrl = fields[3];
			item.link = fields[4];
			item.title = fields[5];
			item.text = fields[6];
			list.items.addElement(item);
		}
		return 1;
	}
}
