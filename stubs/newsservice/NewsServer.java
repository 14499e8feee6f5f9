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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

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
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		final NewsServer news = new NewsServer(new File(args[1]));
		server.createContext("/", exchange -> {
			try {
				news.handle(exchange);
			} finally {
				exchange.close();
			}
		});
		server.start();
		System.out.println("News service on 127.0.0.1:" + args[0] + " serving " + args[1]);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestMethod();
		int status;
		byte[] body = new byte[0];
		if (method.equals("POST")) {
			Map<String, String> form = parseForm(read(exchange.getRequestBody()));
			String uid = form.getOrDefault("uid", "");
			String verify = form.getOrDefault("verify", "");
			File list = new File(folder, uid + ".txt");
			if (uid.isEmpty() || verify.isEmpty() || !list.isFile()) {
				status = 403;
			} else {
				int count = Integer.parseInt(form.getOrDefault("count", "10"));
				List<String> lines = Files.readAllLines(list.toPath(), StandardCharsets.UTF_8);
				StringBuilder answer = new StringBuilder();
				for (int i = 0; i < Math.min(count, lines.size()); i++) {
					answer.append(lines.get(i)).append('\n');
				}
				body = answer.toString().getBytes(StandardCharsets.UTF_8);
				status = 200;
			}
		} else {
			File file = new File(folder, exchange.getRequestURI().getPath());
			if (file.isFile()) {
				body = Files.readAllBytes(file.toPath());
				status = 200;
			} else {
				status = 404;
			}
		}
		System.out.println(method + " " + exchange.getRequestURI() + " " + status + " " + body.length);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream out = exchange.getResponseBody();
			out.write(body);
		}
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream sink = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) > 0) {
			sink.write(buffer, 0, n);
		}
		return sink.toByteArray();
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
