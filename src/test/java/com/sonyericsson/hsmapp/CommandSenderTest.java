/*
 * Runs readNews against a local news service process that serves a temporary folder, and checks
 * each of its results: 1 with the parsed items, -1 for a refused answer or one it cannot parse,
 * and 0 once the service process is gone.
 */
package com.sonyericsson.hsmapp;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import unnamed.CommandSender;
import unnamed.UpdateInfo;

/**
 * readNews against the news service stand-in.
 */
public class CommandSenderTest {
	/**
	 * As a class rule, the folder is made once before start and removed after stop, so both answer
	 * files outlive every request of the test.
	 */
	@ClassRule
	public static TemporaryFolder temp = new TemporaryFolder();

	private static Program news;
	private static String url;

	@BeforeClass
	public static void start() throws Exception {
		File folder = temp.newFolder();
		// Files.write ends each line with the platform separator, and readNews drops a trailing
		// carriage return, so the fields come out the same where that separator is CRLF; the é in
		// the last field checks that the answer is decoded as UTF-8.
		Files.write(new File(folder, "u1.txt").toPath(), Arrays.asList(
				"n1\t1018\t1765500000\thttp://x/a.png\thttp://x/n1\tTitle one\tText, with\u00e9 UTF-8",
				"n2\t2\t1765510000\thttp://x/b.png\thttp://x/n2\tTitle two\tText two"), StandardCharsets.UTF_8);
		// This line has no tab, so readNews finds no end for the first field and returns -1.
		Files.write(new File(folder, "bad.txt").toPath(), Arrays.asList("<html>no news</html>"));
		int port = Program.freePort();
		url = "http://127.0.0.1:" + port;
		news = Program.newsService(folder, port);
	}

	@AfterClass
	public static void stop() throws Exception {
		news.close();
	}

	@Test
	public void readNewsAnswersOneZeroOrMinusOne() throws Exception {
		NewsList list = new NewsList();
		assertEquals(1, new CommandSender(url).readNews("u1", "v", 10, list));
		assertEquals(2, list.items.size());
		UpdateInfo item = (UpdateInfo) list.items.elementAt(0);
		assertEquals("n1", item.id);
		assertEquals(1018, item.type);
		assertEquals("1765500000", item.date);
		assertEquals("http://x/a.png", item.iconUrl);
		assertEquals("http://x/n1", item.link);
		assertEquals("Title one", item.title);
		assertEquals("Text, with\u00e9 UTF-8", item.text);

		list = new NewsList();
		// With count 1 only the first line is expected back, which shows that the count parameter
		// reaches the service.
		assertEquals(1, new CommandSender(url).readNews("u1", "v", 1, list));
		assertEquals(1, list.items.size());

		// refused: unknown user, empty verify code; no news list in the answer
		assertEquals(-1, new CommandSender(url).readNews("u9", "v", 10, new NewsList()));
		assertEquals(-1, new CommandSender(url).readNews("u1", "", 10, new NewsList()));
		assertEquals(-1, new CommandSender(url).readNews("bad", "v", 10, new NewsList()));

		// unreachable
		news.close();
		// close destroyed the service process, so the connection fails with an IOException, which
		// readNews turns into 0; stop later closes the ended process again.
		assertEquals(0, new CommandSender(url).readNews("u1", "v", 10, new NewsList()));
	}
}
