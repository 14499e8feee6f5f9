package unnamed;

import javax.microedition.midlet.MIDlet;

/**
 * Downloads the upgrade of the main application: its JAD from the address in the attribute
 * KX-Upgrade-URL, then the JAR that the JAD names, and hands the JAD to the platform's installer.
 */
public final class UpgradeManager {
	private static boolean pending;
	private static boolean busy;

	public static void requestUpgrade() {
		pending = true;
	}

	public static boolean isUpgradePending() {
		return pending;
	}

	public static void completeUpgrade() {
		pending = false;
	}

	/**
	 * @return true while a download runs
	 */
	public static boolean isBusy(boolean wait) {
		// The wait argument is not read.
		return busy;
	}

	/**
	 * @return true when no upgrade is pending and no download runs
	 */
	public static boolean isReady(boolean wait) {
		return !pending && !busy;
	}

	/**
	 * @return true when the JAD and a JAR of the length that it gives arrived
	 */
	public static boolean download(int tries, MIDlet midlet, int accessPoint) {
		// 0 means NewsConnection has never received a status.
		if (accessPoint == 0) {
			return false;
		}
		// Reset in the finally block, so every return, early or not, clears it.
		busy = true;
		try {
			NewsConnection connection = new NewsConnection();
			// With tries of 0 or less, nothing is downloaded and the method returns false.
			for (int i = 0; i < tries; i++) {
				String jadUrl = midlet.getAppProperty("KX-Upgrade-URL");
				if (jadUrl == null) {
					System.out.println("No KX-Upgrade-URL");
					return false;
				}
				byte[] jad = connection.download(jadUrl);
				if (jad == null) {
					continue;
				}
				String text = NewsConnection.toText(jad, 0, jad.length);
				String jarUrl = attribute(text, "MIDlet-Jar-URL");
				String jarSize = attribute(text, "MIDlet-Jar-Size");
				if (jarUrl == null || jarSize == null) {
					continue;
				}
				if (jarUrl.indexOf("://") < 0) {
					jarUrl = jadUrl.substring(0, jadUrl.lastIndexOf('/') + 1) + jarUrl;
				}
				byte[] jar = connection.download(jarUrl);
				try {
					// A truncated or padded JAR fails this check and counts as a failed try.
					if (jar == null || jar.length != Integer.parseInt(jarSize)) {
						System.out.println("JAR size mismatch:" + jarUrl);
						continue;
					}
				} catch (NumberFormatException e) {
					continue;
				}
				try {
					// A failed install request is only printed; the method still returns true.
					midlet.platformRequest(jadUrl);
				} catch (Exception e) {
					System.out.println("Install request failed:" + e.toString());
				}
				return true;
			}
			return false;
		} finally {
			busy = false;
		}
	}

	/**
	 * The value of a "Name: value" line of a JAD
	 */
	private static String attribute(String jad, String name) {
		int start = 0;
		while (start < jad.length()) {
			int end = jad.indexOf('\n', start);
			if (end < 0) {
				end = jad.length();
			}
			// trim also removes the CR of CRLF lines.
			String line = jad.substring(start, end).trim();
			start = end + 1;
			// The name must be followed directly by a colon. The first matching line wins.
			if (line.startsWith(name + ":")) {
				return line.substring(name.length() + 1).trim();
			}
		}
		return null;
	}
}
