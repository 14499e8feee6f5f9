/*
 * Stand-in for the homescreen's keys and for the main KX application: reads lines from
 * standard input. A whole number is a key press; CONFIG, SESSION, START, STOP and UPGRADE
 * are sent to the MIDlet as CHAPI invocations of type KXHS:, as the main application sends them.
 */
package com.sonyericsson.homescreen;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.microedition.content.Invocation;
import javax.microedition.content.Registry;

final class Console extends Thread {
	private static final String USAGE = "Usage: <key code> | CONFIG <userId> <verifyCode> <autoStart> "
			+ "<refreshInterval> <enabled> | SESSION <userId> <token> <host> | START | STOP | UPGRADE";

	private final Homescreen homescreen;

	Console(Homescreen homescreen) {
		this.homescreen = homescreen;
		setDaemon(true);
	}

	public void run() {
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		try {
			String line;
			while ((line = in.readLine()) != null) {
				handle(line.trim().split("\\s+"));
			}
		} catch (IOException e) {
			System.out.println("Console closed: " + e);
		}
	}

	private void handle(String[] words) {
		try {
			String command = words[0];
			if (command.matches("\\d+") && words.length == 1) {
				homescreen.keyPressed(Integer.parseInt(command));
			} else if (command.equals("CONFIG") && words.length == 6) {
				ByteArrayOutputStream sink = new ByteArrayOutputStream();
				DataOutputStream data = new DataOutputStream(sink);
				data.writeUTF(words[1]);
				data.writeUTF(words[2]);
				data.writeBoolean(Boolean.parseBoolean(words[3]));
				data.writeInt(Integer.parseInt(words[4]));
				data.writeBoolean(Boolean.parseBoolean(words[5]));
				data.writeUTF("JW_MAGIC");
				send(command, sink.toByteArray());
			} else if (command.equals("SESSION") && words.length == 4) {
				ByteArrayOutputStream sink = new ByteArrayOutputStream();
				DataOutputStream data = new DataOutputStream(sink);
				for (int i = 1; i < 4; i++) {
					data.writeUTF(words[i]);
				}
				data.writeUTF("JW_MAGIC");
				send(command, sink.toByteArray());
			} else if (words.length == 1 && (command.equals("START") || command.equals("STOP")
					|| command.equals("UPGRADE"))) {
				send(command, null);
			} else {
				System.out.println(USAGE);
			}
		} catch (NumberFormatException e) {
			System.out.println(USAGE);
		} catch (Exception e) {
			System.out.println("Console error: " + e);
		}
	}

	private void send(String command, byte[] data) throws Exception {
		Invocation invocation = new Invocation();
		invocation.setURL(command);
		invocation.setType("KXHS:");
		invocation.setAction("send");
		invocation.setData(data);
		Registry.getRegistry(getClass().getName()).invoke(invocation);
	}
}
