package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the game platform's server (sign-in, billing, social) on this machine. It listens
 * on 127.0.0.1 and reads each request packet as the client's RequestPacker writes it: a 64-byte
 * header (version at 32, mode at 34, command at 35, big-endian) and a JSON body, which modes 1
 * (AES) and 2 (3DES) encrypt with the app key it shares with the client. It answers in the
 * framing PacketParser reads: a 32-byte header with the command, the result code and a checksum
 * that verifies, then a plain JSON body made from what it was sent and what it holds.
 *
 * A command it serves no answer for yet gets cmd*1000+1, the first error code of that command;
 * each job adds its commands with {@link #serve}. GET answers the address list the client
 * fetches at start.
 * Start it with the app key; point ServiceConstants.SERVICE_BASE_URL at {@link #getBaseUrl()}.
 */
public class PlatformServer {

	/** Answers one command: fills reply and returns the result code. */
	public interface Command {
		int answer(Map<String, Object> request, Map<String, Object> reply);
	}

	private final String appKey;
	private final HttpServer server;
	private final Map<Integer, Command> commands = new HashMap<Integer, Command>();
	private final Map<String, String> accounts = new HashMap<String, String>();
	private final Map<String, Map<String, Object>> versions = new HashMap<String, Map<String, Object>>();
	private boolean sessionExpired;

	public PlatformServer(String appKey) throws IOException {
		this.appKey = appKey;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				byte[] answer;
				try {
					answer = "POST".equals(exchange.getRequestMethod()) ? answer(readAll(exchange.getRequestBody()))
							: addressList(exchange.getRequestURI().getPath());
					exchange.sendResponseHeaders(200, answer.length);
				} catch (Exception e) {
					answer = new byte[0];
					exchange.sendResponseHeaders(400, -1);
				}
				OutputStream os = exchange.getResponseBody();
				os.write(answer);
				os.close();
			}
		});
		serve(98, new Command() { // account check: ErrorCode 0 when the password matches, else 98001
			public int answer(Map<String, Object> request, Map<String, Object> reply) {
				String password = accounts.get(request.get("UserName"));
				reply.put("ErrorCode", password != null && password.equals(request.get("Password")) ? 0 : 98001);
				return 0;
			}
		});
		serve(15, new Command() { // app version: the held version when it is newer than the client's
			public int answer(Map<String, Object> request, Map<String, Object> reply) {
				Map<String, Object> held = versions.get(request.get("AppIdentifier"));
				if (held != null && newer((String) held.get("AppVersion"), (String) request.get("AppVersion"))) {
					reply.putAll(held);
				}
				return 0;
			}
		});
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public String getBaseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void serve(int command, Command handler) {
		commands.put(command, handler);
	}

	public void addAccount(String userName, String password) {
		accounts.put(userName, password);
	}

	public void publishVersion(String appIdentifier, String version, String url, int mustUpdate, String appName,
			String updateLog, int size) {
		Map<String, Object> held = new LinkedHashMap<String, Object>();
		held.put("AppVersion", version);
		held.put("UpdateUrl", url);
		held.put("MustUpdate", String.valueOf(mustUpdate));
		held.put("AppName", appName);
		held.put("UpdateLog", updateLog);
		held.put("SoftSize", String.valueOf(size));
		versions.put(appIdentifier, held);
	}

	/** The session the client holds ends: the next command is answered with code 2. */
	public void expireSession() {
		sessionExpired = true;
	}

	private synchronized byte[] answer(byte[] packet) throws Exception {
		ByteBuffer header = ByteBuffer.wrap(packet, 0, 64);
		byte mode = packet[34];
		short command = header.getShort(35);
		byte[] body = decrypt(mode, Arrays.copyOfRange(packet, 64, packet.length));
		Map<String, Object> request = body.length == 0 ? new HashMap<String, Object>()
				: asMap(new Json(new String(body, "utf-8")).value());
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		int code;
		if (sessionExpired) {
			sessionExpired = false;
			code = 2;
		} else if (commands.containsKey((int) command)) {
			code = commands.get((int) command).answer(request, reply);
		} else {
			code = command * 1000 + 1;
		}
		return frame(command, code, reply.isEmpty() ? new byte[0] : Json.write(reply).getBytes("utf-8"));
	}

	/** Whether version a is after version b, part by part as numbers (0.5 is before 1, 1.10 after 1.9). */
	private static boolean newer(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
			if (d != 0) {
				return d > 0;
			}
		}
		return false;
	}

	/** The 32-byte answer header and body, as PacketParser reads them, in mode 0. */
	public static byte[] frame(short command, int code, byte[] body) throws Exception {
		ByteBuffer out = ByteBuffer.allocate(32 + body.length);
		out.put((byte) 0).putShort(command).putInt(code).put((byte) 0);
		String checksum = Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(body));
		out.put(checksum.substring(0, 4).getBytes("US-ASCII"));
		out.position(32);
		out.put(body);
		return out.array();
	}

	private byte[] decrypt(byte mode, byte[] body) throws Exception {
		if (body.length == 0 || mode == 0) {
			return body;
		}
		if (mode == 2 || mode == 3) {
			byte[] key = Arrays.copyOf(appKey.getBytes("utf-8"), Math.max(24, appKey.getBytes("utf-8").length));
			SecretKey secret = SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(key));
			Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, secret, new IvParameterSpec(Arrays.copyOf(secret.getEncoded(), 8)));
			body = cipher.doFinal(body);
		}
		if (mode == 1 || mode == 3) {
			byte[] key = MessageDigest.getInstance("MD5").digest(appKey.getBytes("utf-8"));
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
			body = cipher.doFinal(body);
		}
		return body;
	}

	/**
	 * GET /: the version of the address list and its file; GET /adrs: the list, which names only the
	 * app centre's page (code -4), here, with the session id's parameter last.
	 */
	private byte[] addressList(String path) throws IOException {
		String text = path.length() <= 1 ? "{\"ver\":\"1\",\"data\":\"adrs\"}"
				: "{\"List\":[{\"U\":\"" + getBaseUrl() + "appcenter?SessionId=\",\"A\":\"-4\"}]}";
		return text.getBytes("utf-8");
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int read;
		while ((read = in.read(buffer)) != -1) {
			bytes.write(buffer, 0, read);
		}
		return bytes.toByteArray();
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> asMap(Object value) {
		return (Map<String, Object>) value;
	}

	/** A small JSON reader and writer: objects, arrays, strings, numbers, true, false, null. */
	static class Json {
		private final String text;
		private int pos;

		Json(String text) {
			this.text = text;
		}

		Object value() {
			skip();
			char c = text.charAt(pos);
			if (c == '{') {
				Map<String, Object> map = new LinkedHashMap<String, Object>();
				pos++;
				while (skip() != '}') {
					String key = (String) value();
					skip();
					pos++; // ':'
					map.put(key, value());
					if (skip() == ',') {
						pos++;
					}
				}
				pos++;
				return map;
			}
			if (c == '[') {
				List<Object> list = new ArrayList<Object>();
				pos++;
				while (skip() != ']') {
					list.add(value());
					if (skip() == ',') {
						pos++;
					}
				}
				pos++;
				return list;
			}
			if (c == '"') {
				StringBuilder sb = new StringBuilder();
				for (pos++; text.charAt(pos) != '"'; pos++) {
					char ch = text.charAt(pos);
					if (ch == '\\') {
						ch = text.charAt(++pos);
						if (ch == 'u') {
							ch = (char) Integer.parseInt(text.substring(pos + 1, pos + 5), 16);
							pos += 4;
						} else if ("bfnrt".indexOf(ch) >= 0) {
							ch = "\b\f\n\r\t".charAt("bfnrt".indexOf(ch));
						}
					}
					sb.append(ch);
				}
				pos++;
				return sb.toString();
			}
			int start = pos;
			while (pos < text.length() && ",}] \n\r\t".indexOf(text.charAt(pos)) < 0) {
				pos++;
			}
			String word = text.substring(start, pos);
			return word.equals("null") ? null : word.equals("true") ? Boolean.TRUE
					: word.equals("false") ? Boolean.FALSE : (Object) Double.valueOf(word);
		}

		private char skip() {
			while (Character.isWhitespace(text.charAt(pos))) {
				pos++;
			}
			return text.charAt(pos);
		}

		static String write(Object value) {
			if (value instanceof Map) {
				StringBuilder sb = new StringBuilder("{");
				for (Iterator<?> it = ((Map<?, ?>) value).entrySet().iterator(); it.hasNext();) {
					Map.Entry<?, ?> e = (Map.Entry<?, ?>) it.next();
					sb.append(write(String.valueOf(e.getKey()))).append(':').append(write(e.getValue()));
					sb.append(it.hasNext() ? "," : "");
				}
				return sb.append('}').toString();
			}
			if (value instanceof List) {
				StringBuilder sb = new StringBuilder("[");
				for (Iterator<?> it = ((List<?>) value).iterator(); it.hasNext();) {
					sb.append(write(it.next())).append(it.hasNext() ? "," : "");
				}
				return sb.append(']').toString();
			}
			if (value instanceof String) {
				StringBuilder sb = new StringBuilder("\"");
				for (char ch : ((String) value).toCharArray()) {
					sb.append(ch == '"' || ch == '\\' ? "\\" + ch : ch < 0x20 ? String.format("\\u%04x", (int) ch) : String.valueOf(ch));
				}
				return sb.append('"').toString();
			}
			return String.valueOf(value);
		}
	}

	/** Runs the stand-in on its own: java standin.PlatformServer APPKEY */
	/** Adds every group of commands the stand-in has; answers the log-in group. */
	public static LoginCommands serveAll(PlatformServer server) throws IOException {
		LoginCommands login = new LoginCommands(server);
		new UserCommands(server, login);
		new ShopCommands(server, login);
		new RankCommands(server, login);
		new MiscCommands(server, login);
		return login;
	}

	public static void main(String[] args) throws Exception {
		PlatformServer server = new PlatformServer(args.length > 0 ? args[0] : "");
		serveAll(server);
		server.start();
		System.out.println(server.getBaseUrl());
	}
}
