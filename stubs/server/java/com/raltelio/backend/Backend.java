package com.raltelio.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.raltelio.util.SecurityUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's own backend (it cannot be had): a small server on 127.0.0.1 port 80 (HTTP) and 443
 * (HTTPS, key and certificate from the build's javax.net.ssl.trustStore), run in the tests' JVM. stubs/hosts
 * points every host name of the app here; it routes on the request path only and ignores the host.
 * Each area (BaseApi, ...) registers its paths in its register(); start() calls each area once.
 */
public final class Backend {

	/** One backend call; answers through the Call (ok, okEnc, error, send). */
	public interface Route {
		void handle(Call c) throws Exception;
	}

	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private static final String RUNNING = "raltelio.backend.servers";
	private static final Map<String, Route> routes = new ConcurrentHashMap<String, Route>();
	private static final Map<String, Integer> failing = new ConcurrentHashMap<String, Integer>();
	private static HttpServer[] servers;

	/** Registers a path without its leading '/' ("base/cities"); a path ending in '/' serves all paths below it. */
	public static void route(String path, Route route) {
		routes.put(path, route);
	}

	/** Starts the server (idempotent): once, and again after another Robolectric sandbox ran its own. */
	public static synchronized void start() {
		Object running = System.getProperties().get(RUNNING);
		if (servers != null && running == servers) {
			return;
		}
		if (servers == null) {
			BaseApi.register();
			VoucherApi.register();
			AddressApi.register();
			UserApi.register();
			UpdateApi.register();
			DealsApi.register();
			DetailApi.register();
			MapApi.register();
			OrderApi.register();
			PayApi.register();
			OrdersApi.register();
		}
		try {
			// the server of another sandbox (class loader) gives way to this one
			if (running instanceof HttpServer[]) {
				for (HttpServer s : (HttpServer[]) running) {
					s.stop(0);
				}
			}
			HttpServer http = bind(HttpServer.create(), 80);
			HttpsServer https = bind(HttpsServer.create(), 443);
			https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
			servers = new HttpServer[] { http, https };
			for (HttpServer s : servers) {
				s.createContext("/", Backend::dispatch);
				s.setExecutor(Executors.newCachedThreadPool(r -> {
					Thread t = new Thread(r, "backend");
					t.setDaemon(true);
					return t;
				}));
				s.start();
			}
			System.getProperties().put(RUNNING, servers);
		} catch (Exception e) {
			throw new IllegalStateException("backend replacement did not start (ports 80/443, trustStore): " + e, e);
		}
	}

	/** Forgets what the server created and its settings (Store) and every fail(). */
	public static void reset() {
		failing.clear();
		Store.reset();
	}

	/** From now on the path (as registered, "base/cities") answers the error envelope retCode, until reset(). */
	public static void fail(String path, int retCode) {
		failing.put(path, retCode);
	}

	/** A data file of stubs/server/data, parsed anew on each call. */
	public static JsonElement data(String name) {
		try (InputStream in = Backend.class.getResourceAsStream("data/" + name)) {
			return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new IllegalStateException("backend data " + name + ": " + e, e);
		}
	}

	/** md5 (hex) of the UTF-8 text. */
	public static String md5(String text) {
		try {
			return SecurityUtil.hexToAscii(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static void dispatch(HttpExchange ex) {
		try {
			Call c = new Call(ex);
			Route route = routes.get(c.path);
			for (int i = c.path.lastIndexOf('/'); route == null && i > 0; i = c.path.lastIndexOf('/', i - 1)) {
				route = routes.get(c.path.substring(0, i + 1));
			}
			Integer code = failing.get(c.path);
			try {
				if (code != null) {
					c.error(code, "服务器繁忙，请稍后再试");
				} else if (route == null) {
					c.send(404, "text/plain", ("no route: " + c.path).getBytes(StandardCharsets.UTF_8));
				} else {
					route.handle(c);
				}
			} catch (Call.ApiError e) {
				c.error(e.code, e.getMessage());
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				ex.sendResponseHeaders(500, -1);
			} catch (Exception ignored) {
			}
		} finally {
			ex.close();
		}
	}

	/**
	 * Binds 127.0.0.1:port; while another JVM (a parallel test run) holds it, waits for it (5 minutes at most),
	 * saying so once.
	 */
	private static <S extends HttpServer> S bind(S server, int port) throws Exception {
		for (long end = System.currentTimeMillis() + 300000, tries = 0;; tries++, Thread.sleep(200)) {
			try {
				server.bind(new InetSocketAddress("127.0.0.1", port), 50);
				return server;
			} catch (BindException e) {
				if (System.currentTimeMillis() > end) {
					throw e;
				}
				if (tries == 0) {
					System.err.println("backend replacement: port " + port + " is busy, waiting up to 5 minutes for it");
				}
			}
		}
	}

	private static SSLContext sslContext() throws Exception {
		char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
			ks.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, password);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}
}
