package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * The stand-in platform server's commands for phone binding, the channel and version packages
 * (see {@link PlatformServer}): a session token for the app centre (7), the logged-in user's
 * bind state (55), an SMS code it issues for a
 * phone number (57) and checks to bind that number (60), and the channel a device registers with
 * (97), the module switches of an app (53) and the count of apps new in the app centre since the
 * time sent (54). A version published here is held by the server's version command (15) with an
 * address on this stand-in's own 127.0.0.1 file server, which serves the version's package file.
 * The user is the one LoginCommands holds the session of.
 */
public class MiscCommands {
	private final PlatformServer server;
	private final LoginCommands login;
	private final HttpServer files;
	private final Map<String, byte[]> packages = new HashMap<String, byte[]>(); // path -> file
	private final Map<String, String> codes = new HashMap<String, String>(); // uin -> phone:code
	private final Map<String, String> phones = new HashMap<String, String>(); // uin -> bound phone
	private final Map<String, Map<String, Object>> modules = new LinkedHashMap<String, Map<String, Object>>(); // app:module -> switch
	private final List<String> apps = new ArrayList<String>(); // the times apps came to the app centre
	private String channel;
	private final Random random = new Random();
	private boolean bindCheck;

	public MiscCommands(PlatformServer server, LoginCommands login) throws IOException {
		this.server = server;
		this.login = login;
		server.serve(7, new PlatformServer.Command() { // a new session token for the app centre's pages
			public int answer(Map<String, Object> request, Map<String, Object> reply) {
				reply.put("SessionToken", Long.toHexString(random.nextLong()));
				return 0;
			}
		});
		server.serve(55, new PlatformServer.Command() { // bind state: Selected 1 and the phone when bound; Checked 1 asks for it
			public int answer(Map<String, Object> request, Map<String, Object> reply) {
				String phone = phones.get(user());
				reply.put("Label", phone == null ? "" : phone);
				reply.put("Subtitle", phone == null ? "" : phone);
				reply.put("Checked", bindCheck ? 1 : 0);
				reply.put("Selected", phone == null ? 0 : 1);
				return 0;
			}
		});
		server.serve(57, new PlatformServer.Command() { // a new code for this phone, sent by SMS
			public int answer(Map<String, Object> request, Map<String, Object> reply) {
				if (user() == null) {
					return 2;
				}
				codes.put(user(), request.get("PhoneNo") + ":" + (100000 + random.nextInt(900000)));
				return 0;
			}
		});
		server.serve(60, new PlatformServer.Command() { // the code issued for this phone binds it
			public int answer(Map<String, Object> request, Map<String, Object> reply) {
				if (user() == null) {
					return 2;
				}
				String sent = request.get("PhoneNo") + ":" + request.get("VerifyCode");
				if (!sent.equals(codes.get(user()))) {
					return 60003;
				}
				codes.remove(user());
				phones.put(user(), (String) request.get("PhoneNo"));
				return 0;
			}
		});
		server.serve(97, new PlatformServer.Command() { // device registration with its channel
			public int answer(Map<String, Object> request, Map<String, Object> reply) {
				channel = (String) request.get("ChannelId");
				return 0;
			}
		});
		server.serve(53, new PlatformServer.Command() { // the switches held for the app sent
			public int answer(Map<String, Object> request, Map<String, Object> reply) {
				List<Object> list = new ArrayList<Object>();
				for (Map<String, Object> module : modules.values()) {
					if (module.get("AppId").equals(request.get("AppId"))) {
						list.add(module);
					}
				}
				reply.put("ModuleList", list);
				return 0;
			}
		});
		server.serve(54, new PlatformServer.Command() { // the apps that came after LastTime, counted up to now
			public int answer(Map<String, Object> request, Map<String, Object> reply) {
				int count = 0;
				for (String time : apps) {
					count += time.compareTo(String.valueOf(request.get("LastTime"))) > 0 ? 1 : 0;
				}
				Map<String, Object> counted = new LinkedHashMap<String, Object>();
				counted.put("CurrentTime", now());
				counted.put("NewProductNum", count);
				reply.put("ProductNum", counted);
				return 0;
			}
		});
		files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		files.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				byte[] file = packages.get(exchange.getRequestURI().getPath());
				exchange.sendResponseHeaders(file == null ? 404 : 200, file == null ? -1 : file.length);
				OutputStream os = exchange.getResponseBody();
				os.write(file == null ? new byte[0] : file);
				os.close();
			}
		});
		files.start();
	}

	private String user() {
		return login.getSessionUser();
	}

	/**
	 * The server offers this version of the app; its package file is served until withdrawn.
	 */
	public void publishVersion(String appIdentifier, String version, int mustUpdate, String appName, byte[] file) {
		String path = "/" + appIdentifier + "_" + version + ".apk";
		packages.put(path, file);
		server.publishVersion(appIdentifier, version, "http://127.0.0.1:" + files.getAddress().getPort() + path,
				mustUpdate, appName, appName + " " + version, file.length);
	}

	/** The server switches a module of the app (1 leaderboards, 2 achievements) on or off. */
	public void switchModule(int appId, int moduleId, boolean enabled) {
		Map<String, Object> module = new LinkedHashMap<String, Object>();
		module.put("AppId", String.valueOf(appId));
		module.put("ModuleId", moduleId);
		module.put("IsEnable", enabled ? 1 : 0);
		modules.put(appId + ":" + moduleId, module);
	}

	/** An app comes to the app centre now. */
	public void addApp() {
		apps.add(now());
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** The package files are no longer served: a download of one fails. */
	public void withdrawPackages() {
		packages.clear();
	}

	/** Whether the server asks its users to bind a phone when they log in. */
	public void setBindCheck(boolean bindCheck) {
		this.bindCheck = bindCheck;
	}

	/** The SMS last sent to this phone for the logged-in user: its code, or null. */
	public String smsTo(String phone) {
		String sent = codes.get(user());
		return sent != null && sent.startsWith(phone + ":") ? sent.substring(phone.length() + 1) : null;
	}

	public String boundPhone(String uin) {
		return phones.get(uin);
	}

	/** The channel the last device registration was sent with. */
	public String getChannel() {
		return channel;
	}

	public void stop() {
		files.stop(0);
	}
}
