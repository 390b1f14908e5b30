package com.nd.commplatform.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.webkit.WebResourceResponse;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.NdMiscCallbackListener;
import com.nd.commplatform.entry.NdNewAppVersionInfo;
import com.nd.commplatform.entry.NdThirdPlatformConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Scanner;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class PlatformRequestTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private PlatformServer server;

	static class Result<T> extends NdCallbackListener<T> {
		Integer code;
		T data;
		Thread thread;

		public void callback(int error, T data) {
			this.code = error;
			this.data = data;
			this.thread = Thread.currentThread();
		}
	}

	@Before
	public void setUp() throws Exception {
		SdkSettings.appKey = "app-key-of-the-game";
		server = new PlatformServer(SdkSettings.appKey);
		server.start();
		ServiceConstants.SERVICE_BASE_URL = server.getBaseUrl();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static void await(Result<?> result) throws InterruptedException {
		for (int i = 0; i < 1000 && result.code == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private Result<NdNewAppVersionInfo> checkVersion() throws InterruptedException {
		Result<NdNewAppVersionInfo> result = new Result<NdNewAppVersionInfo>();
		new AppVersionRequest().requestAppVersion("com.nd.OnePiece", "15", "1.0", context, result);
		assertNull("answered inside the send", result.code);
		await(result);
		return result;
	}

	@Test
	public void versionAnswerComesBackParsedOnTheMainThread() throws Exception {
		server.publishVersion("com.nd.OnePiece", "1.1", "http://127.0.0.1/op.apk", 1, "航海王", "修正", 2048);
		Result<NdNewAppVersionInfo> result = checkVersion();
		assertEquals(0, (int) result.code);
		assertSame(Looper.getMainLooper().getThread(), result.thread);
		assertEquals("1.1", result.data.getNewVersion());
		assertEquals(1, result.data.getUpdateType());
		assertEquals(2048, result.data.getSoftSize());
	}

	@Test
	public void encryptedAccountCheckReportsTheServersErrorCode() throws Exception {
		server.addAccount("hero", "secret");
		Result<Object> right = new Result<Object>();
		new AccountCheckRequest().requestAccountCheck("hero", "secret", context, right);
		Result<Object> wrong = new Result<Object>();
		new AccountCheckRequest().requestAccountCheck("hero", "guess", context, wrong);
		await(right);
		await(wrong);
		assertEquals(0, (int) right.code);
		assertEquals(ResultCodes.CODE_98001, (int) wrong.code);
	}

	@Test
	public void expiredSessionReachesTheSessionInvalidListener() throws Exception {
		final boolean[] told = new boolean[1];
		NdMiscCallbackListener.sessionInvalidListener = new NdMiscCallbackListener.OnSessionInvalidListener() {
			public void onSessionInvalid() {
				told[0] = true;
			}
		};
		server.expireSession();
		assertEquals(2, (int) checkVersion().code);
		assertTrue(told[0]);
	}

	@Test
	public void badChecksumAndUnreachableServerAreErrorsNotCrashes() throws Exception {
		HttpServer corrupt = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		corrupt.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) {
				try {
					byte[] packet = PlatformServer.frame((short) 15, 0, "{\"AppVersion\":\"1.1\"}".getBytes("utf-8"));
					packet[8] = '!';
					exchange.sendResponseHeaders(200, packet.length);
					exchange.getResponseBody().write(packet);
					exchange.close();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		corrupt.start();
		ServiceConstants.SERVICE_BASE_URL = "http://127.0.0.1:" + corrupt.getAddress().getPort() + "/";
		assertEquals(-3, (int) checkVersion().code);
		corrupt.stop(0);

		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		ServiceConstants.SERVICE_BASE_URL = "http://127.0.0.1:" + closed.getLocalPort() + "/";
		closed.close();
		assertEquals(-2, (int) checkVersion().code);
	}

	@Test
	public void aBodyThatCannotBeEncryptedIsNotSentInTheClear() throws Exception {
		SdkSettings.appKey = null; // the game has not passed its key
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("Password", "secret");
		byte[] packet = new RequestPacker((byte) 1, (short) 4, context).buildPacketWithParams(params);
		assertFalse(new String(packet, "utf-8").contains("secret"));
		assertEquals("the header alone", 64, new RequestPacker((byte) 2, (short) 4, context).buildPacketWithBody("secret".getBytes("utf-8")).length);
	}

	@Test
	public void thirdPartyLogInPageGetsThePlatformOnEitherAddress() {
		String login = new NdThirdPlatformConfig("http://127.0.0.1/login?From=game", "http://127.0.0.1/backup", "").getUrl("2", "7");
		assertTrue(login, login.startsWith("http://127.0.0.1/login?From=game&") && login.contains("ThirdplatformType=2")
				&& login.contains("ThirdplatformId=7"));
		assertTrue(new NdThirdPlatformConfig("", "http://127.0.0.1/backup", "").getUrl("2", "7").contains("ThirdplatformId=7"));
	}

	@Test
	public void aCachedPageResourceIsDownloadedOffTheUiThreadIntoItsFolder() throws Exception {
		final CountDownLatch returned = new CountDownLatch(1);
		final boolean[] askedAfterReturn = new boolean[1];
		HttpServer web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		web.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				try {
					askedAfterReturn[0] = returned.await(5, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					throw new IOException(e);
				}
				byte[] script = "var a = 1;".getBytes("utf-8");
				exchange.sendResponseHeaders(200, script.length);
				exchange.getResponseBody().write(script);
				exchange.close();
			}
		});
		web.start();
		String url = "http://127.0.0.1:" + web.getAddress().getPort() + "/client91_cache/a.js";
		CachingWebViewClient client = new CachingWebViewClient(context);
		client.onLoadResource(null, url);
		returned.countDown();
		File cached = new File(client.buildCachePath(url));
		for (int i = 0; i < 500 && cached.length() < 10; i++) {
			Thread.sleep(10);
		}
		web.stop(0);
		assertTrue("the UI thread did not wait for the download", askedAfterReturn[0]);
		assertEquals(10, cached.length());
	}

	@Test
	public void aCachedPageResourceIsServedFromItsFileAndNotKeptWhenItsDownloadIsCutOff() throws Exception {
		final int[] asked = new int[1];
		HttpServer web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		web.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				exchange.sendResponseHeaders(200, 0);
				exchange.getResponseBody().write("var a".getBytes("utf-8"));
				if (asked[0]++ == 0) {
					exchange.getResponseBody().flush();
					throw new IOException("the connection drops midway");
				}
				exchange.getResponseBody().write(" = 1;".getBytes("utf-8"));
				exchange.close();
			}
		});
		web.start();
		String url = "http://127.0.0.1:" + web.getAddress().getPort() + "/client91_cache/b.js";
		CachingWebViewClient client = new CachingWebViewClient(context);
		assertNull("the WebView loads it itself", client.shouldInterceptRequest(null, url));
		assertEquals("var a = 1;", text(client.shouldInterceptRequest(null, url)));
		assertEquals("var a = 1;", text(client.shouldInterceptRequest(null, url)));
		web.stop(0);
		assertEquals("the second download is kept and served", 2, asked[0]);
	}

	private static String text(WebResourceResponse response) {
		return new Scanner(response.getData(), "utf-8").useDelimiter("\\A").next();
	}
}
