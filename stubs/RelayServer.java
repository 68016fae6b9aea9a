/*
 * STAND-IN for the relay server that every CrossPather machine pings. The real relay is another
 * program, not part of CrossPather; this small one only passes messages, kept in memory:
 *   POST /send?to=CODE    the body is a request for the machine CODE; answers the request's new key
 *   GET  /ping?code=CODE  answers "KEY\nREQUEST" for the oldest request waiting for CODE, or 204
 *   POST /write?key=KEY   the body is the next message of the answer to KEY, kept with its type
 *   GET  /read?key=KEY    answers the oldest unread message for KEY, with its type, or 204 if none
 * Start it with: java stubs/RelayServer.java [port]   (port 8765 when none is given)
 */
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class RelayServer {

	private static final String TEXT = "text/plain; charset=UTF-8";

	private record Message(String contentType, byte[] body) {
	}

	/** The requests waiting for each machine code, as "KEY\nREQUEST". */
	private static final Map<String, Queue<String>> requests = new ConcurrentHashMap<>();
	/** The unread messages written back for each request key. */
	private static final Map<String, Queue<Message>> answers = new ConcurrentHashMap<>();
	private static final AtomicLong lastKey = new AtomicLong();

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
		HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/", RelayServer::handle);
		// More than one thread: a file server writes its upload status while its upload comes in.
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		System.out.println("Relay stand-in listening on port " + port);
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		String value = query == null ? "" : URLDecoder.decode(query.substring(query.indexOf('=') + 1), StandardCharsets.UTF_8);
		byte[] body = exchange.getRequestBody().readAllBytes();
		Message reply = null;
		// 204 tells that nothing waits yet.
		int status = 204;
		switch (exchange.getRequestURI().getPath()) {
		case "/send":
			String key = String.valueOf(lastKey.incrementAndGet());
			requests.computeIfAbsent(value, code -> new ConcurrentLinkedQueue<>())
					.add(key + "\n" + new String(body, StandardCharsets.UTF_8));
			reply = new Message(TEXT, key.getBytes(StandardCharsets.UTF_8));
			break;
		case "/ping":
			String request = requests.computeIfAbsent(value, code -> new ConcurrentLinkedQueue<>()).poll();
			reply = request == null ? null : new Message(TEXT, request.getBytes(StandardCharsets.UTF_8));
			break;
		case "/write":
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			answers.computeIfAbsent(value, k -> new ConcurrentLinkedQueue<>())
					.add(new Message(type == null ? "application/octet-stream" : type, body));
			status = 200;
			break;
		case "/read":
			reply = answers.computeIfAbsent(value, k -> new ConcurrentLinkedQueue<>()).poll();
			break;
		default:
			status = 404;
		}
		if (reply == null) {
			exchange.sendResponseHeaders(status, -1);
		} else {
			exchange.getResponseHeaders().set("Content-Type", reply.contentType());
			exchange.sendResponseHeaders(200, reply.body().length == 0 ? -1 : reply.body().length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(reply.body());
			}
		}
		exchange.close();
	}
}
