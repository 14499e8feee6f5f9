/*
 * Stand-in for the homescreen's keys and for the main KX application: reads lines from
 * standard input. A whole number is a key press; CONFIG, SESSION, START, STOP and UPGRADE
 * are sent to the MIDlet as CHAPI invocations of type KXHS: through IconSet.sendInvocation, as the
 * main application sends them: the logon data encoded by LogonInfoStore, the session as
 * SessionStore reads it.
 */
package com.sonyericsson.homescreen;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import com.sonyericsson.hsmapp.IconSet;
import com.sonyericsson.hsmapp.LogonInfoStore;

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
				send(command, LogonInfoStore.encodeLogonInfo(words[1], words[2], Boolean.parseBoolean(words[3]),
						Integer.parseInt(words[4]), Boolean.parseBoolean(words[5])));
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

	private void send(String command, byte[] data) {
		IconSet.sendInvocation(false, command, data, getClass());
	}
}
