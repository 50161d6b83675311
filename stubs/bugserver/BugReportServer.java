/*
 * Replacement of the bug-report server (http://app.example/bug.php), which can't be had here.
 * It takes the form that Main's bug report posts on /bug.php and keeps each report it receives:
 * it prints it and holds it in reports(). stubs/hosts points app.example at this machine.
 * Start it (as root, since the URL has no port and so means port 80):
 *   java -cp target/classes bugserver.BugReportServer
 */
package bugserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class BugReportServer {

	private final HttpServer mServer;
	private final List<Map<String, String>> mReports = new CopyOnWriteArrayList<Map<String, String>>();

	public BugReportServer(int port) throws IOException {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		mServer.createContext("/bug.php", this::receive);
		mServer.start();
	}

	private void receive(HttpExchange exchange) throws IOException {
		if (!"POST".equals(exchange.getRequestMethod())) {
			exchange.sendResponseHeaders(405, -1);
			exchange.close();
			return;
		}
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Map<String, String> report = new LinkedHashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				report.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		mReports.add(report);
		System.out.println("bug report " + mReports.size() + ": " + report);

		byte[] answer = ("report " + mReports.size() + " received\n").getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, answer.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(answer);
		}
	}

	public List<Map<String, String>> reports() {
		return mReports;
	}

	public void stop() {
		mServer.stop(0);
	}

	public static void main(String[] args) throws IOException {
		new BugReportServer(80);
		System.out.println("bug-report server on http://127.0.0.1:80/bug.php");
	}
}
