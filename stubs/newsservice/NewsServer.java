/*
 * Stand-in for the news service: an HTTP server on 127.0.0.1 that answers the proxy-form
 * requests of the MIDlet from a folder. A POST is the news list request: the form fields uid,
 * verify and count answer the first count lines of <folder>/<uid>.txt, 403 when uid or verify is
 * empty or the user has no file. A GET answers the file at that path under the folder, 404 when
 * there is none. Each request is printed.
 *
 * Usage: java -cp target/classes newsservice.NewsServer <port> <folder>
 */
package newsservice;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class NewsServer {
	private final File folder;

	private NewsServer(File folder) {
		this.folder = folder;
	}

	public static void main(String[] args) throws IOException {
		if (args.length != 2) {
			System.out.println("Usage: NewsServer <port> <folder>");
			System.exit(2);
		}
		NewsServer news = new NewsServer(new File(args[1]));
		try (ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getByName("127.0.0.1"))) {
			System.out.println("News service on 127.0.0.1:" + args[0] + " serving " + args[1]);
			while (true) {
				Socket socket = server.accept();
				new Thread(() -> news.serve(socket)).start();
			}
		}
	}

	private void serve(Socket socket) {
		try (Socket s = socket) {
			DataInputStream in = new DataInputStream(s.getInputStream());
			String[] request = readLine(in).split(" ");
			int length = 0;
			for (String header; !(header = readLine(in)).isEmpty();) {
				if (header.toLowerCase().startsWith("content-length:")) {
					length = Integer.parseInt(header.substring(15).trim());
				}
			}
			byte[] body = new byte[length];
			in.readFully(body);

			int status;
			byte[] answer = new byte[0];
			if (request[0].equals("POST")) {
				Map<String, String> form = parseForm(body);
				String uid = form.getOrDefault("uid", "");
				String verify = form.getOrDefault("verify", "");
				File list = new File(folder, uid + ".txt");
				if (uid.isEmpty() || verify.isEmpty() || !list.isFile()) {
					status = 403;
				} else {
					int count = Integer.parseInt(form.getOrDefault("count", "10"));
					List<String> lines = Files.readAllLines(list.toPath(), StandardCharsets.UTF_8);
					StringBuilder text = new StringBuilder();
					for (int i = 0; i < Math.min(count, lines.size()); i++) {
						text.append(lines.get(i)).append('\n');
					}
					answer = text.toString().getBytes(StandardCharsets.UTF_8);
					status = 200;
				}
			} else {
				String path = URI.create(request[1]).getPath();
				File file = new File(folder, path == null ? "" : path);
				if (file.isFile()) {
					answer = Files.readAllBytes(file.toPath());
					status = 200;
				} else {
					status = 404;
				}
			}
			System.out.println(request[0] + " " + request[1] + " " + status + " " + answer.length);
			OutputStream out = new BufferedOutputStream(s.getOutputStream());
			out.write(("HTTP/1.0 " + status + (status == 200 ? " OK" : " Error") + "\r\nContent-Length: "
					+ answer.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
			out.write(answer);
			out.flush();
		} catch (Exception e) {
			System.out.println("Request failed: " + e);
		}
	}

	private static String readLine(DataInputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (int c; (c = in.read()) != '\n';) {
			if (c < 0) {
				throw new IOException("Connection closed");
			}
			if (c != '\r') {
				line.write(c);
			}
		}
		return new String(line.toByteArray(), StandardCharsets.ISO_8859_1);
	}

	private static Map<String, String> parseForm(byte[] body) throws IOException {
		Map<String, String> form = new HashMap<>();
		for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}
}
