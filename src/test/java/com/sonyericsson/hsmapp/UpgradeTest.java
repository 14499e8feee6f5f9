/*
 * Checks UPGRADE from end to end: a JAD whose MIDlet-Jar-Size disagrees with the 1000-byte JAR
 * must end in a size mismatch and a failed download, and once the JAD gives the right size the
 * MIDlet is expected to send back the logon data from CONFIG and ask for the JAD to be installed.
 */
package com.sonyericsson.hsmapp;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * UPGRADE through the MIDlet and the news service as the README starts them.
 */
public class UpgradeTest {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private static void jad(File kx, int size) throws Exception {
		Files.write(new File(kx, "kx.jad").toPath(), Arrays.asList("MIDlet-Name: KX",
				"MIDlet-Jar-URL: kx.jar", "MIDlet-Jar-Size: " + size), StandardCharsets.UTF_8);
	}

	@Test
	public void aFailedUpgradeIsReportedAndTheNextUpgradeSendsTheLogonDataBack() throws Exception {
		File folder = Program.newsFolder(temp.newFolder());
		File kx = new File(folder, "kx");
		kx.mkdir();
		Files.write(new File(kx, "kx.jar").toPath(), new byte[1000]);
		// 999 against the 1000 bytes served makes the length check in UpgradeManager.download
		// fail.
		jad(kx, 999);
		int port = Program.freePort();
		try (Program news = Program.newsService(folder, port);
				Program midlet = Program.midlet(temp.newFolder(), port)) {
			midlet.type("CONFIG u1 code true 60 true");
			midlet.type("SESSION u1 tok host");
			midlet.await("Write cache:true", 1);
			midlet.type("UPGRADE");
			midlet.await("KX application received STOP", 1);
			midlet.await("JAR size mismatch", 1);
			midlet.await("Download JAR/JAD failed!", 1);
			assertEquals(1, midlet.count("JAR size mismatch"));
			assertEquals(0, midlet.count("KX application received CONFIG"));

			jad(kx, 1000);
			midlet.type("UPGRADE");
			midlet.await("KX application received CONFIG, data 26 bytes", 1);
			midlet.await("following URL: http://news-service.example/kx/kx.jad", 1);
			news.await("GET http://news-service.example/kx/kx.jar 200 1000", 1);
		}
	}
}
