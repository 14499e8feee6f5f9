package com.sonyericsson.hsmapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Start, keys and CONFIG through the MIDlet as the README starts it.
 */
public class ConsoleTest {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void startSetsTheStandbyLabelLogsAndAcknowledgesStart() throws Exception {
		File home = temp.newFolder();
		try (Program midlet = Program.midlet(home, 0)) {
			midlet.await("Homescreen key 2: Open", 1);
			midlet.type("START");
			midlet.await("\nSTART\n", 1);
		}
		String log = new String(Files.readAllBytes(
				new File(home, ".microemulator/filesystem/c:/other/KX_HS.log").toPath()), StandardCharsets.UTF_8);
		assertTrue(log, log.contains("App auto start:false"));
	}

	@Test
	public void keyTwoInStateZeroShowsTheMainApplication() throws Exception {
		try (Program midlet = Program.midlet(temp.newFolder(), 0)) {
			midlet.type("2");
			midlet.await("KX application received SHOW", 1);
			midlet.type("70");
			midlet.await("KX application received SHOW", 2);
		}
	}

	@Test
	public void configIsStoredAndTheNextStartLeavesStandbyWithKeyTwo() throws Exception {
		File home = temp.newFolder();
		try (Program midlet = Program.midlet(home, 0)) {
			midlet.type("CONFIG u1 code");
			midlet.await("Usage:", 1);
			midlet.type("CONFIG u1 code true sixty true");
			midlet.await("Usage:", 2);
			midlet.type("CONFIG u1 code true 60 true");
			midlet.await("Write login: true", 1);
			assertEquals(1, midlet.count("KXHS::CONFIG"));
		}
		try (Program midlet = Program.midlet(home, 0)) {
			midlet.type("2");
			midlet.await("Homescreen key 3: Back", 1);
			assertEquals(1, midlet.count("Homescreen key 2: Refresh"));
			assertEquals(1, midlet.count("Homescreen key 70: KX"));
			assertEquals(0, midlet.count("KX application received SHOW"));
			midlet.type("3");
			midlet.await("Homescreen key 2: Open", 2);
			midlet.await("Homescreen key 70: reset", 2);
		}
	}
}
