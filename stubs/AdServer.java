/*
 * The ad server stand-in: a plain local replacement for the ad, counter and tracking hosts that the
 * library asks (stubs/hosts points ad.pelraro.ru, ad.example and counter.example at 127.0.0.2).
 * It is not the real ad service. Run from the project's folder: java stubs/AdServer.java [log file]
 *   GET /mobile/<slot>/?<query>  stubs/ads/<slot>.json, 404 where there is none
 *   GET /<path>                  that file under stubs/, as application/octet-stream
 *   any other GET                200 with an empty body (counters, tracking URLs)
 * Each request is written as one line, "<host> <path>?<query>", to the output and to the log file.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class AdServer {
	private static final Path ROOT = Paths.get("stubs").toAbsolutePath().normalize();
	private static String logFile;

	public static void main(String[] args) throws IOException {
		logFile = args.length > 0 ? args[0] : null;
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.2", 80), 0);
		server.createContext("/", AdServer::handle);
		server.start();
		System.out.println("AdServer listening on 127.0.0.2:80");
	}

	private static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getRawPath();
		String query = ex.getRequestURI().getRawQuery();
		log(ex.getRequestHeaders().getFirst("Host") + " " + path + (query != null ? "?" + query : ""));

		boolean ad = path.startsWith("/mobile/");
		Path file;
		String type = "application/octet-stream";
		if (ad) {
			String slot = path.substring("/mobile/".length()).replace("/", "");
			file = ROOT.resolve("ads").resolve(slot + ".json").normalize();
			type = "application/json";
		} else {
			file = ROOT.resolve(path.substring(1)).normalize();
		}

		byte[] body = new byte[0];
		int status = 200;
		if (file.startsWith(ROOT) && Files.isRegularFile(file)) {
			body = Files.readAllBytes(file);
			ex.getResponseHeaders().set("Content-Type", type);
		} else if (ad) {
			status = 404;
		}
		ex.sendResponseHeaders(status, body.length > 0 ? body.length : -1);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	private static synchronized void log(String line) throws IOException {
		System.out.println(line);
		if (logFile != null) {
			try (FileWriter w = new FileWriter(logFile, true)) {
				w.write(line + "\n");
			}
		}
	}
}
