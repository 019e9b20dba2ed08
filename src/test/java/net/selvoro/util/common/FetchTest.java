package net.selvoro.util.common;

import static org.junit.jupiter.api.Assertions.*;

import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.FileEntry;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class FetchTest {

	private static final String UA = "selvoro-test";
	private static final String ETAG = "\"v1\"";
	private static final String LAST_MODIFIED = "Wed, 01 Jan 2020 00:00:00 GMT";
	private static final AtomicInteger flakyCalls = new AtomicInteger();
	private static volatile String postedBody;
	private static HttpServer http;
	private static HttpsServer https;
	private static FakeFtpServer ftp;
	private static String httpBase;
	private static String httpsBase;

	static void send(HttpExchange ex, int code, String body) throws java.io.IOException {
		byte[] b = body.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(b);
		}
	}

	static void routes(HttpServer server) {
		server.createContext("/hello", ex -> send(ex, 200, "hello"));
		server.createContext("/big", ex -> send(ex, 200, "0123456789".repeat(1000)));
		server.createContext("/empty", ex -> send(ex, 200, ""));
		server.createContext("/redirect", ex -> {
			ex.getResponseHeaders().add("Location", "/hello");
			send(ex, 302, "");
		});
		server.createContext("/flaky", ex -> send(ex, flakyCalls.incrementAndGet() < 3 ? 500 : 200, "finally"));
		server.createContext("/post", ex -> {
			postedBody = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			send(ex, 200, "posted");
		});
		server.createContext("/cached", ex -> {
			ex.getResponseHeaders().add("ETag", ETAG);
			ex.getResponseHeaders().add("Last-Modified", LAST_MODIFIED);
			if (ETAG.equals(ex.getRequestHeaders().getFirst("If-None-Match"))) {
				send(ex, 304, "");
			} else {
				send(ex, 200, "cached body");
			}
		});
		server.createContext("/slow", ex -> {
			try {
				Thread.sleep(3000);
			} catch (InterruptedException ie) {
				Thread.currentThread().interrupt();
			}
			send(ex, 200, "slow");
		});
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	@BeforeAll
	public static void startServers() throws Exception {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		routes(http);
		httpBase = "http://127.0.0.1:" + http.getAddress().getPort();

		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream("src/test/resources/https/server.p12")) {
			ks.load(in, "changeit".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, "changeit".toCharArray());
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ctx));
		routes(https);
		httpsBase = "https://127.0.0.1:" + https.getAddress().getPort();
		http.createContext("/tohttps", ex -> {
			ex.getResponseHeaders().add("Location", httpsBase + "/slow");
			send(ex, 302, "");
		});

		ftp = new FakeFtpServer();
		ftp.setServerControlPort(0);
		ftp.addUserAccount(new UserAccount("user", "pass", "/data"));
		UnixFakeFileSystem fs = new UnixFakeFileSystem();
		fs.add(new FileEntry("/data/report.txt", "ftp contents"));
		ftp.setFileSystem(fs);
		ftp.start();
	}

	@AfterAll
	public static void stopServers() {
		http.stop(0);
		https.stop(0);
		ftp.stop();
	}

	static String text(byte[] b) {
		return new String(b, StandardCharsets.UTF_8);
	}

	@Test
	public void fetchesOverHttp() throws Exception {
		long before = System.currentTimeMillis();
		FetchedFile ff = CommonUtil.fetch(httpBase + "/hello", UA, -1, true);
		assertEquals("hello", text(ff.getFileBytes()));
		assertEquals(httpBase + "/hello", ff.getFileURL());
		assertTrue(ff.getFetchTime() >= before);

		assertEquals(httpBase + "/hello", CommonUtil.fetch(httpBase + "/redirect", UA, -1, true).getFileURL());
		assertThrows(UnsupportedFileSizeException.class, () -> CommonUtil.fetch(httpBase + "/big", UA, 100, true));
		assertThrows(FileNotFoundException.class, () -> CommonUtil.fetch(httpBase + "/missing", UA, -1, true));
		assertNull(CommonUtil.fetch(httpBase + "/empty", UA, -1, true));
		assertEquals("hello", text(FileIO.readFileFromURL(httpBase + "/hello", UA, -1, true)));
	}

	@Test
	public void retriesAFailingFetch() throws Exception {
		flakyCalls.set(0);
		FetchedFile ff = CommonUtil.fetch(httpBase + "/flaky", UA, -1, true, 1000, 1000, 2, 0);
		assertEquals("finally", text(ff.getFileBytes()));
		assertEquals(3, flakyCalls.get());
	}

	@Test
	public void postsAForm() throws Exception {
		Map<String, String> form = new LinkedHashMap<>();
		form.put("q", "a b");
		form.put("n", "1&2");
		assertEquals("posted", text(CommonUtil.fetchWithPost(httpBase + "/post", UA, -1, true, form).getFileBytes()));
		assertEquals("q=a+b&n=1%262", postedBody);
	}

	@Test
	public void fetchesConditionally() throws Exception {
		FileBytesWithHTTPHeaderFields f = CommonUtil.fetchFile(httpBase + "/cached", UA, -1, true, 1000, 1000, -1, null, true);
		assertEquals("cached body", text(f.getFileBytes()));
		assertEquals(200, f.getHttpResponseCode());
		assertEquals(ETAG, f.getETag());
		assertEquals(1577836800000L, f.getLastModified());
		assertNull(CommonUtil.fetchFile(httpBase + "/cached", UA, -1, true, 1000, 1000, f.getLastModified(), f.getETag(), true));

		FileBytesWithHTTPHeaderFields r = CommonUtil.fetchFile(httpBase + "/redirect", UA, -1, false, 1000, 1000, -1, null, true);
		assertEquals(302, r.getHttpResponseCode());
		assertEquals(httpBase + "/hello", r.getRedirectURL());
		assertThrows(EOFException.class, () -> CommonUtil.fetchFileEx(httpBase + "/empty", UA, -1, true, 1000, 1000, -1, null, true));
	}

	@Test
	public void fetchesOverHttps() throws Exception {
		assertEquals("hello", text(CommonUtil.fetchHttps(httpsBase + "/hello", UA, -1, true).getFileBytes()));
		Map<String, String> form = new LinkedHashMap<>();
		form.put("k", "v w");
		assertEquals("posted", text(CommonUtil.fetchHttpsWithPost(httpsBase + "/post", UA, -1, true, form).getFileBytes()));
		assertEquals("k=v+w", postedBody);
		FileBytesWithHTTPHeaderFields f = CommonUtil.fetchFileHttps(httpsBase + "/cached", UA, -1, 1000, 1000, -1, null, true, true);
		assertEquals(ETAG, f.getETag());
		assertNull(CommonUtil.fetchFileHttps(httpsBase + "/cached", UA, -1, 1000, 1000, -1, ETAG, true, true));
		assertThrows(EOFException.class, () -> CommonUtil.fetchFileHttpsEx(httpsBase + "/empty", UA, -1, 1000, 1000, -1, null, true, true));
	}

	@Test
	public void httpsConditionalFetchKeepsTheCallersTimeouts() {
		for (int i = 0; i < 3; i++) {
			final int call = i;
			long start = System.currentTimeMillis();
			assertThrows(SocketTimeoutException.class, () -> {
				if (call == 0) {
					CommonUtil.fetchFileHttps(httpsBase + "/slow", UA, -1, 1000, 500, -1, null, true, true);
				} else if (call == 1) {
					CommonUtil.fetchFileHttpsEx(httpsBase + "/slow", UA, -1, 1000, 500, -1, null, true, true);
				} else {
					CommonUtil.fetchFile(httpBase + "/tohttps", UA, -1, true, 1000, 500, -1, null, true);
				}
			});
			assertTrue(System.currentTimeMillis() - start < 2500);
		}
	}

	@Test
	public void fetchesOverFtp() throws Exception {
		FetchedFile ff = CommonUtil.fetch("ftp://user:pass@127.0.0.1:" + ftp.getServerControlPort() + "/report.txt", UA, -1, true);
		assertEquals("ftp contents", text(ff.getFileBytes()));
	}
}
