/*
 * Stand-in for the statistics server that the analytics library (com.nd.analytics, belvivik)
 * reports to. It listens on 127.0.0.1 (port 0: any free port) and reads the POST bodies as
 * RequestPayloadBuilder writes them (AppId, AppKey, Act, ProtoVer, Content, form-encoded).
 * Act 1 is answered with the config it is given (ConfigJson's fields: PostFunction, PostException,
 * PostUseLong, SendConfig, SendValue, Records, CustomConfig). Every request, with Acts 2 (events),
 * 3 (crash logs) and 4 (sessions), is kept in received, so a run or a test can read what arrived.
 * The answer is what ResponseJson reads: {"Code":0,"Message":...}; a request for another app id
 * or key is refused with Code 1. Point the app at it:
 * AnalyticsManager2.API_BASE_URL = server.getBaseUrl().
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StatisticsServer {

	/** One request as it arrived: its action, protocol version, the client's JSON, and the verdict. */
	public static class Request {
		public final int act;
		public final int protoVer;
		public final String content;
		public final boolean accepted;

		Request(int act, int protoVer, String content, boolean accepted) {
			this.act = act;
			this.protoVer = protoVer;
			this.content = content;
			this.accepted = accepted;
		}
	}

	/** Every request the server was sent, oldest first. */
	public final List<Request> received = new ArrayList<Request>();
	/** The app the server knows; a test may change the key to have requests refused. */
	public volatile int appId;
	public volatile String appKey;
	/** The config (a JSON object text) that Act 1 answers with. */
	public volatile String config;

	private final HttpServer server;

	public StatisticsServer(int appId, String appKey, String config) throws IOException {
		this.appId = appId;
		this.appKey = appKey;
		this.config = config;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				answer(exchange);
			}
		});
		server.start();
	}

	public String getBaseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	/** The Content of each accepted request with the given action, oldest first. */
	public List<String> contents(int act) {
		List<String> list = new ArrayList<String>();
		synchronized (received) {
			for (Request r : received) {
				if (r.act == act && r.accepted) {
					list.add(r.content);
				}
			}
		}
		return list;
	}

	private void answer(HttpExchange exchange) throws IOException {
		Map<String, String> fields = new HashMap<String, String>();
		for (String pair : new String(readAll(exchange.getRequestBody()), "UTF-8").split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		boolean accepted = String.valueOf(appId).equals(fields.get("AppId"))
				&& appKey.equals(fields.get("AppKey"));
		int act = Integer.parseInt(fields.get("Act"));
		synchronized (received) {
			received.add(new Request(act, Integer.parseInt(fields.get("ProtoVer")),
					fields.get("Content"), accepted));
		}
		String reply = "{\"Code\":1,\"Message\":\"unknown app\"}";
		if (accepted) {
			reply = "{\"Code\":0,\"Message\":" + quote(act == 1 ? config : "") + "}";
		}
		System.out.println("statistics " + fields.get("Act") + ": " + reply);
		byte[] body = reply.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream os = exchange.getResponseBody();
		os.write(body);
		os.close();
	}

	private static byte[] readAll(InputStream is) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = is.read(buffer)) > 0) {
			bytes.write(buffer, 0, n);
		}
		return bytes.toByteArray();
	}

	private static String quote(String text) {
		StringBuilder sb = new StringBuilder("\"");
		for (char c : text.toCharArray()) {
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < 0x20) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.append('"').toString();
	}
}
