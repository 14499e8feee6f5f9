/*
 * Drives the MIDlet under MicroEmulator through its console: the start-up soft keys, START and the
 * log it leaves, key presses, and the parsing and storing of CONFIG across two runs on one home
 * folder; it also checks an InvokeThread invocation on the registry and the level filter of
 * FileLogger directly.
 */
package com.sonyericsson.hsmapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.microedition.content.ContentHandlerServer;
import javax.microedition.content.Invocation;
import javax.microedition.content.Registry;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Start, keys and CONFIG through the MIDlet as the README starts it; the invocations and the log
 * that they rest on.
 */
public class ConsoleTest {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void startSetsTheStandbyLabelLogsAndAcknowledgesStart() throws Exception {
		File home = temp.newFolder();
		// Program.midlet returns only after the standby line, so the key label may already be
		// printed and the await just confirms it.
		try (Program midlet = Program.midlet(home, 0)) {
			midlet.await("Homescreen key 2: Open", 1);
			midlet.type("START");
			// The newlines on both sides match START only as a whole output line, not the START
			// inside the usage text.
			midlet.await("\nSTART\n", 1);
		}
		// The log is read after the try block, once the process has ended; its folder is the one
		// Program.midlet creates under the home.
		String log = new String(Files.readAllBytes(
				new File(home, ".microemulator/filesystem/c:/other/KX_HS.log").toPath()), StandardCharsets.UTF_8);
		assertTrue(log, log.contains("App auto start:false"));
	}

	@Test(timeout = 10000)
	public void anInvokeThreadSendsItsDataAsTheTypeItIsGiven() throws Exception {
		byte[] data = { 1, 2, 3 };
		InvokeThread thread = new InvokeThread(false, "CONFIG", data, getClass());
		// getRequest(false) does not block, so the loop polls until the thread's invocation
		// reaches the server registered for KxHSMIDlet; the timeout ends the test if none comes.
		ContentHandlerServer server = Registry.getServer(KxHSMIDlet.class.getName());
		Invocation invocation;
		while ((invocation = server.getRequest(false)) == null) {
			Thread.sleep(20);
		}
		server.finish(invocation, Invocation.OK);
		thread.join();
		// The type asserted is "KXHS:", while CONFIG was passed to the thread as its second
		// argument.
		assertEquals("KXHS:", invocation.getType());
		assertArrayEquals(data, invocation.getData());
	}

	@Test
	public void theLoggerKeepsTheLevelItIsSet() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Output is captured with autoflush, and the finally restores System.out; level 0 must
		// print nothing and level 1 must print exactly one line.
		System.setOut(new PrintStream(printed, true));
		try {
			FileLogger logger = new FileLogger("file:///c:/other/KX_HS.log");
			logger.setLevel(0);
			logger.log("none");
			logger.setLevel(1);
			logger.log("console");
		} finally {
			System.setOut(out);
		}
		assertEquals("console" + System.lineSeparator(), printed.toString());
	}

	@Test
	public void keyTwoInStateZeroShowsTheMainApplication() throws Exception {
		try (Program midlet = Program.midlet(temp.newFolder(), 0)) {
			midlet.type("2");
			midlet.await("KX application received SHOW", 1);
			midlet.type("70");
			// Counts cover all output of the run, so the second SHOW needs two lines in total.
			midlet.await("KX application received SHOW", 2);
		}
	}

	@Test
	public void configIsStoredAndTheNextStartLeavesStandbyWithKeyTwo() throws Exception {
		File home = temp.newFolder();
		try (Program midlet = Program.midlet(home, 0)) {
			midlet.type("CONFIG u1 code");
			// Three words fail the six-word check of CONFIG, and "sixty" fails Integer.parseInt,
			// so each of the first two lines prints the usage text once.
			midlet.await("Usage:", 1);
			midlet.type("CONFIG u1 code true sixty true");
			midlet.await("Usage:", 2);
			midlet.type("CONFIG u1 code true 60 true");
			midlet.await("Write login: true", 1);
			// Only the third line was sent, so the invocation appears exactly once.
			assertEquals(1, midlet.count("KXHS::CONFIG"));
		}
		try (Program midlet = Program.midlet(home, 0)) {
			midlet.type("2");
			// The second run reuses the home folder with the stored configuration, so key 2 is
			// expected to switch the soft keys rather than show the application.
			midlet.await("Homescreen key 3: Back", 1);
			assertEquals(1, midlet.count("Homescreen key 2: Refresh"));
			assertEquals(1, midlet.count("Homescreen key 70: KX"));
			assertEquals(0, midlet.count("KX application received SHOW"));
			midlet.type("3");
			// Output starts fresh in this run, but the start-up labels count too, so two of each
			// are needed after key 3.
			midlet.await("Homescreen key 2: Open", 2);
			midlet.await("Homescreen key 70: reset", 2);
		}
	}
}
