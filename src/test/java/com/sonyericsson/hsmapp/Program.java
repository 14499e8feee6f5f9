/*
 * Starts a child JVM, collects its merged output line by line on a daemon thread, and lets tests
 * type console lines into its input and poll its output for text. Its two factories start the
 * MIDlet under MicroEmulator's Headless and the news server, and each waits for a start-up line
 * before returning, so tests can type at once. Output is never trimmed, so count and await cover
 * everything printed since the start.
 */
package com.sonyericsson.hsmapp;

import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * A program started as the README starts it, its output collected and its console typed on.
 */
final class Program implements AutoCloseable {
	/**
	 * The child runs on the same Java installation as the tests.
	 */
	private static final String JAVA = System.getProperty("java.home") + "/bin/java";

	private final Process process;
	private final Writer console;
	/**
	 * The buffer is appended by the reader thread while test threads read it, so it must be
	 * synchronized.
	 */
	private final StringBuffer output = new StringBuffer();

	private Program(List<String> command) throws IOException {
		// Merging the error stream puts stack traces into the counted output, and one reader
		// drains both streams.
		process = new ProcessBuilder(command).redirectErrorStream(true).start();
		console = new OutputStreamWriter(process.getOutputStream());
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
				for (String line; (line = in.readLine()) != null;) {
					output.append(line).append('\n');
				}
			} catch (IOException e) {
				output.append(e).append('\n');
			}
		});
		// As a daemon, the reader cannot keep the test JVM alive; readLine gives null once the
		// process ends.
		reader.setDaemon(true);
		reader.start();
	}

	/** The MIDlet under MicroEmulator's Headless, its HTTP sent to the news service on newsPort (0: none). */
	static Program midlet(File home, int newsPort) throws IOException {
		// ConsoleTest reads the log file from this folder after the run.
		new File(home, ".microemulator/filesystem/c:/other").mkdirs();
		List<String> command = new ArrayList<>(Arrays.asList(JAVA, "-Duser.home=" + home));
		if (newsPort != 0) {
			// The proxy properties send HTTP requests for any host, such as news-service.example,
			// to the local service on newsPort.
			command.addAll(Arrays.asList("-Dhttp.proxyHost=127.0.0.1", "-Dhttp.proxyPort=" + newsPort));
		}
		// The paths are relative, so the tests must run from the project folder after the build
		// has filled target.
		command.addAll(Arrays.asList("-cp", "target/emu/*", "org.microemu.app.Headless", "-d",
				"device/phone240x320.xml", "--rms", "file", new File("target/kxhs.jad").toURI().toString()));
		Program program = new Program(command);
		program.await("Homescreen standby information", 1);
		return program;
	}

	/** The news service stand-in serving folder. */
	static Program newsService(File folder, int port) throws IOException {
		Program program = new Program(Arrays.asList(JAVA, "-cp", "target/classes", "newsservice.NewsServer",
				Integer.toString(port), folder.getPath()));
		program.await("News service on", 1);
		return program;
	}

	/** A news folder: user u1 with three items, the third one's icon missing. */
	static File newsFolder(File folder) throws IOException {
		String site = "http://news-service.example/";
		Files.write(new File(folder, "u1.txt").toPath(), Arrays.asList(
				"n1\t1\t1765500000\t" + site + "u1a.png\t" + site + "n1\tFirst headline\tFirst summary",
				"n2\t2\t1765510000\t" + site + "u1b.png\t" + site + "n2\tSecond headline\tSecond summary",
				"n3\t1018\t1765520000\t" + site + "u1c.png\t" + site + "n3\tThird headline\tThird summary"),
				StandardCharsets.UTF_8);
		BufferedImage icon = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
		ImageIO.write(icon, "png", new File(folder, "u1a.png"));
		ImageIO.write(icon, "png", new File(folder, "u1b.png"));
		return folder;
	}

	static int freePort() throws IOException {
		// Port 0 lets the system choose a free port, and the socket is closed so that the child
		// can bind it.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	void type(String line) throws IOException {
		// The newline ends the line for the child's readLine, and flush delivers it now.
		console.write(line + "\n");
		console.flush();
	}

	int count(String text) {
		String all = output.toString();
		int n = 0;
		// The search restarts one character after each match, so overlapping matches count: "aa"
		// is found twice in "aaa".
		for (int i = all.indexOf(text); i >= 0; i = all.indexOf(text, i + 1)) {
			n++;
		}
		return n;
	}

	/** Waits until text has been printed the given number of times. */
	void await(String text, int times) {
		// After 40 seconds the test fails with the whole output in its message.
		long end = System.currentTimeMillis() + 40000;
		while (count(text) < times) {
			if (System.currentTimeMillis() > end) {
				fail("\"" + text + "\" not printed " + times + " time(s) in:\n" + output);
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	public void close() throws InterruptedException {
		// waitFor makes sure the process has ended before the next step reuses its home folder or
		// port.
		process.destroy();
		process.waitFor();
	}
}
