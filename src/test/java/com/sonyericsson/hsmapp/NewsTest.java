/*
 * Runs the MIDlet against a news service process, its HTTP routed there through a proxy setting,
 * and checks a refresh that reads the news list and item icons and writes the cache, and a restart
 * that reads that cache back with no service. One test drives CacheWriter directly to check a
 * request queued while the writer is about to wait.
 */
package com.sonyericsson.hsmapp;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Refresh, cache and restart through the MIDlet and the news service as the README starts them.
 */
public class NewsTest {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/**
	 * CONFIG then SESSION is expected to start a read; newsFolder writes no u1c.png, so the
	 * service answers 404 for it and the MIDlet must log one null icon without an image error.
	 */
	private void refresh(Program midlet, Program news) throws Exception {
		midlet.type("CONFIG u1 code true 60 true");
		midlet.type("SESSION u1 tok host");
		midlet.await("Read news, nRet:1", 1);
		midlet.await("Write cache:true", 1);
		news.await("GET http://news-service.example/u1b.png 200", 1);
		news.await("GET http://news-service.example/u1c.png 404", 1);
		assertEquals(1, midlet.count("icon data:null"));
		assertEquals(0, midlet.count("icon image create error"));
	}

	@Test
	public void refreshKeepsThePlaceholderForAMissingIconAndWritesTheCache() throws Exception {
		int port = Program.freePort();
		try (Program news = Program.newsService(Program.newsFolder(temp.newFolder()), port);
				Program midlet = Program.midlet(temp.newFolder(), port)) {
			refresh(midlet, news);
			news.await("GET http://news-service.example/u1a.png 200", 1);

			// a user that the service doesn't know
			midlet.type("SESSION u9 tok host");
			// u9 has no news file; the read must fail and must not write the cache a second time.
			midlet.await("Read news error", 1);
			assertEquals(1, midlet.count("Write cache:true"));
		}
	}

	@Test(timeout = 10000)
	public void aRequestQueuedJustBeforeTheCacheWriterWaitsStillRuns() throws Exception {
		PrintStream out = System.out;
		// PrintStream.println locks the stream itself, so while the test holds this stream's lock
		// the writer's next print blocks, which shows up as the BLOCKED state.
		PrintStream held = new PrintStream(new ByteArrayOutputStream()) { };
		System.setOut(held);
		try {
			CacheWriter writer;
			NewsList list = new NewsList();
			list.items.addElement(new CacheEntry());
			synchronized (held) {
				writer = new CacheWriter(null);
				// the writer stops at its "wait..." line, before it waits, and misses this notify
				while (writer.getState() != Thread.State.BLOCKED) {
					Thread.sleep(10);
				}
				writer.requestWrite(list);
			}
			// Without handling of the notify it missed, the queue never drains and the timeout
			// fails the test.
			while (writer.queue.size() > 0) {
				Thread.sleep(20);
			}
			writer.running = false;
			// The notify is repeated because one sent before the writer waits again would be lost.
			while (writer.busy) {
				synchronized (writer) {
					writer.notify();
				}
				Thread.sleep(20);
			}
		} finally {
			System.setOut(out);
		}
	}

	@Test
	public void restartReadsTheCacheBackWithoutTheNetwork() throws Exception {
		File home = temp.newFolder();
		int port = Program.freePort();
		try (Program news = Program.newsService(Program.newsFolder(temp.newFolder()), port);
				Program midlet = Program.midlet(home, port)) {
			refresh(midlet, news);
			midlet.type("STOP");
			midlet.await("record stop ok", 1);
		}
		// Port 0 adds no proxy, so a read of news would fail; none may be attempted.
		try (Program midlet = Program.midlet(home, 0)) {
			midlet.await("Read cache:true", 1);
			midlet.type("2");
			midlet.type("11");
			midlet.await("Homescreen key 3: Back", 1);
			// This gives the MIDlet time to print any image error before the counts.
			Thread.sleep(1500);
			assertEquals(0, midlet.count("image create error"));
			assertEquals(0, midlet.count("Read news"));
		}
	}
}
