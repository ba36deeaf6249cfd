/*
 * Stand-in for the print service the app calls under many host names, over HTTP and HTTPS. It
 * runs in the test JVM on a loopback address, ports 80 and 443; PrintService does the work.
 *
 * How runs reach it (no change of the app's URLs):
 * - the JVM property jdk.net.hosts.file names a hosts file (it must be set when the JVM starts,
 *   e.g. -Djdk.net.hosts.file=target/standin-hosts in surefire's argLine); start() writes that file,
 *   mapping every host name the app names to the stand-in's address;
 * - HTTPS: the certificate stubs/host/standin/printservice.p12 (all the service names; the path is
 *   taken from the working directory, or -Dstandin.keystore) is trusted through
 *   javax.net.ssl.trustStore; start() sets that property (and its password) if unset;
 * - fixed IP addresses (203.0.113.x) reach it as a plain HTTP proxy: start() sets http.proxyHost
 *   and http.proxyPort to the stand-in (loopback addresses bypass the proxy); over HTTPS, as a
 *   proxy whose CONNECT tunnels end at its port 443 (https.proxyHost, https.proxyPort; the
 *   certificate names 203.0.113.10 too).
 *
 * The first start() in a JVM binds; a copy of this class in another class loader (Robolectric
 * sandboxes) hands over to the copy the system class loader holds, and shares its data.
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class PrintServiceStandIn {

	/** the host names the app calls the service by (and the file hosts it fetches from) */
	static final String[] NAMES = { "api.depositservice.example", "api.docshop.example", "api.eprint.example",
			"api.member-service.example", "api.ordershop.example", "api.papercrane.example", "api.payment-notify.example",
			"api.print.example", "api.printer.example", "api.printhub.example", "api.printservice.example",
			"api.printshop.example", "api.sample-host.example", "api.service-host.example", "api.service.example",
			"api.update-server.example", "api.vendor.example", "bc.printhub.example", "bc.printservice.example",
			"dldir1.qq.com", "img3x4.ddimg.cn", "www.pgyer.com" };

	static final String KEYSTORE = System.getProperty("standin.keystore", "stubs/host/standin/printservice.p12");
	static final String PASSWORD = "changeit";

	private static PrintServiceStandIn instance;
	/** the service's data: JDK maps and lists only, shared with copies of this class in other loaders */
	private static Map<String, Object> db;
	private static String address;

	private PrintServiceStandIn() {
	}

	/** starts the stand-in once per JVM (later calls return the same instance) */
	@SuppressWarnings("unchecked")
	public static synchronized PrintServiceStandIn start() {
		if (instance != null) {
			return instance;
		}
		try {
			Class<?> home = Class.forName(PrintServiceStandIn.class.getName(), true, ClassLoader.getSystemClassLoader());
			if (home != PrintServiceStandIn.class) {
				home.getMethod("start").invoke(null);
				db = (Map<String, Object>) field(home, "db");
				address = (String) field(home, "address");
				return instance = new PrintServiceStandIn();
			}
		} catch (ClassNotFoundException e) {
			// not on the system class path: this copy serves
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		try {
			db = PrintService.seed();
			address = serve();
			writeHostsFile();
			System.setProperty("https.proxyPort", String.valueOf(tunnels()));
			System.setProperty("https.proxyHost", address);
		} catch (Exception e) {
			throw new IllegalStateException("print service stand-in did not start", e);
		}
		System.setProperty("http.proxyHost", address);
		System.setProperty("http.proxyPort", "80");
		if (System.getProperty("javax.net.ssl.trustStore") == null) {
			System.setProperty("javax.net.ssl.trustStore", new File(KEYSTORE).getAbsolutePath());
			System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
			System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
		}
		return instance = new PrintServiceStandIn();
	}

	private static Object field(Class<?> type, String name) throws ReflectiveOperationException {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(null);
	}

	/** binds 80 and 443 on the first free loopback address (127.0.0.1, else 127.0.8.x) and serves */
	private static String serve() throws Exception {
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(KEYSTORE)) {
			keys.load(in, PASSWORD.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, PASSWORD.toCharArray());
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(kmf.getKeyManagers(), null, null);
		for (int i = 0; ; i++) {
			InetAddress at = InetAddress.getByAddress(new byte[] { 127, 0, (byte) (i == 0 ? 0 : 8), (byte) (i == 0 ? 1 : i) });
			HttpServer http = null;
			try {
				http = HttpServer.create(new InetSocketAddress(at, 80), 50);
				HttpsServer https = HttpsServer.create(new InetSocketAddress(at, 443), 50);
				https.setHttpsConfigurator(new HttpsConfigurator(tls));
				start(http);
				start(https);
				return at.getHostAddress();
			} catch (BindException e) {
				if (http != null) {
					http.stop(0);
				}
				if (i == 50) {
					throw e;
				}
			}
		}
	}

	/** a proxy on a free port of the stand-in's address: each CONNECT becomes a tunnel to its port 443 */
	private static int tunnels() throws IOException {
		ServerSocket proxy = new ServerSocket(0, 50, InetAddress.getByName(address));
		daemon(() -> {
			while (true) {
				Socket client = proxy.accept();
				daemon(() -> {
					try (Socket c = client; Socket server = new Socket(address, 443)) {
						InputStream in = c.getInputStream();
						for (int b, last = 0; (b = in.read()) >= 0 && !(b == '\n' && last == '\n'); ) {
							last = b == '\r' ? last : b; // the CONNECT request, up to its empty line
						}
						c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
						Thread back = daemon(() -> {
							server.getInputStream().transferTo(c.getOutputStream());
							c.close();
						});
						in.transferTo(server.getOutputStream());
						server.shutdownOutput();
						back.join();
					}
				});
			}
		});
		return proxy.getLocalPort();
	}

	interface Work {
		void run() throws Exception;
	}

	private static Thread daemon(Work work) {
		Thread t = new Thread(() -> {
			try {
				work.run();
			} catch (Exception e) {
				// a tunnel's end closed
			}
		}, "print-service-stand-in-proxy");
		t.setDaemon(true);
		t.start();
		return t;
	}

	/** started from a daemon thread, so that the server's threads do not keep the JVM alive */
	private static void start(HttpServer server) throws InterruptedException {
		ExecutorService pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "print-service-stand-in");
			t.setDaemon(true);
			return t;
		});
		server.createContext("/", PrintServiceStandIn::exchange);
		server.setExecutor(pool);
		Thread starter = new Thread(server::start);
		starter.setDaemon(true);
		starter.start();
		starter.join();
	}

	/** one request: parameters from the query, a form or multipart body; the answer JSON or a file */
	private static void exchange(HttpExchange ex) throws IOException {
		int status = 200;
		Map<String, Object> answer;
		try {
			byte[] body = ex.getRequestBody().readAllBytes();
			Map<String, String> p = new LinkedHashMap<>();
			Map<String, byte[]> files = new LinkedHashMap<>();
			form(ex.getRequestURI().getRawQuery(), p);
			String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			if (type.startsWith("multipart/form-data")) {
				multipart(body, type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim(), p, files);
			} else {
				form(new String(body, StandardCharsets.UTF_8), p);
			}
			if (!(ex instanceof HttpsExchange) && p.keySet().stream().anyMatch(k -> k.equals("token") || k.equals("password") || k.endsWith("wd"))) {
				synchronized (db) {
					service().<String>list("cleartext").add(ex.getRequestURI().getPath());
				}
			}
			@SuppressWarnings("unchecked")
			Map<String, Object> a = (Map<String, Object>) new PrintService(db).handle(ex.getRequestURI().getPath(), p, files);
			answer = a;
			if (answer == null) {
				status = 404;
				answer = PrintService.map("result", "0", "success", false, "errorCode", "NOT_FOUND", "errorMsg", "没有这个服务");
			}
		} catch (RuntimeException e) {
			status = 500;
			answer = PrintService.map("result", "0", "success", false, "errorCode", "SYSTEM_ERROR", "errorMsg", e.toString());
		}
		byte[] out;
		if (answer.get("data") instanceof byte[]) {
			out = (byte[]) answer.get("data");
			ex.getResponseHeaders().set("Content-Type", (String) answer.get("type"));
		} else {
			out = JSON.toJSONString(answer).getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
		}
		ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(out);
		}
	}

	private static void form(String s, Map<String, String> p) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				p.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
	}

	/** multipart/form-data: text fields to p, file fields (those with a filename) to files */
	private static void multipart(byte[] body, String boundary, Map<String, String> p, Map<String, byte[]> files) {
		String all = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
			int split = part.indexOf("\r\n\r\n");
			int name = part.indexOf("name=\"");
			if (split < 0 || name < 0 || name > split) {
				continue;
			}
			String key = part.substring(name + 6, part.indexOf('"', name + 6));
			String value = part.substring(split + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
			byte[] bytes = value.getBytes(StandardCharsets.ISO_8859_1);
			if (part.substring(0, split).contains("filename=")) {
				files.put(key, bytes);
			} else {
				p.put(key, new String(bytes, StandardCharsets.UTF_8));
			}
		}
	}

	/**
	 * Writes the hosts file the JVM resolves names with (the file jdk.net.hosts.file names, else
	 * target/standin-hosts): localhost and this machine's name to 127.0.0.1, the service's names
	 * to the stand-in's address.
	 */
	private static void writeHostsFile() throws IOException {
		Path file = Paths.get(System.getProperty("jdk.net.hosts.file", "target/standin-hosts"));
		StringBuilder sb = new StringBuilder("127.0.0.1 localhost\n");
		Path hostname = Paths.get("/proc/sys/kernel/hostname");
		String self = Files.exists(hostname) ? Files.readString(hostname).trim() : System.getenv("HOSTNAME");
		if (self != null && !self.isEmpty() && !self.equals("localhost")) {
			sb.append("127.0.0.1 ").append(self).append('\n');
		}
		for (String name : NAMES) {
			sb.append(address == null ? "127.0.0.1" : address).append(' ').append(name).append('\n');
		}
		if (file.getParent() != null) {
			Files.createDirectories(file.getParent());
		}
		Files.writeString(file, sb.toString());
	}

	// ---------------------------------------------------------------- for tests

	/** puts the service's data back to the seed (members, printers, ... as at start; no orders, tokens or codes) */
	public void reset() {
		Map<String, Object> fresh = PrintService.seed();
		synchronized (db) {
			db.clear();
			db.putAll(fresh);
		}
	}

	/** the last check code sent to a mobile number (as its owner reads the SMS), or null */
	public String lastCheckCode(String mobile) {
		synchronized (db) {
			Map<String, Object> sent = service().table("checkCodes").get(mobile);
			return sent == null ? null : (String) sent.get("code");
		}
	}

	/** a member (by mobile number) as the service holds it now, or null */
	public Map<String, Object> member(String mobile) {
		synchronized (db) {
			for (Map<String, Object> m : service().table("members").values()) {
				if (m.get("mobile").equals(mobile)) {
					return new LinkedHashMap<>(m);
				}
			}
			return null;
		}
	}

	/** a print order as the service holds it now (status 1 unpaid, 2 to print, 3 printed, 4 failed), or null */
	public Map<String, Object> order(String orderNo) {
		synchronized (db) {
			Map<String, Object> o = service().table("orders").get(orderNo);
			return o == null ? null : new LinkedHashMap<>(o);
		}
	}

	/** a printer reports an order printed: by order number, batch number or authorisation code */
	public void orderPrinted(String key) {
		service().printed(key, true);
	}

	/** a printer reports an order failed: by order number, batch number or authorisation code */
	public void orderFailed(String key) {
		service().printed(key, false);
	}

	/** the payment institution reports a payment order paid (the recharge is credited) */
	public void confirmPayment(String paymentOrderNo) {
		service().confirmPayment(paymentOrderNo);
	}

	/** the crash reports received (each the parameters of exception/report plus time) */
	public List<Map<String, Object>> crashReports() {
		return copy("crashes");
	}

	/** the feedback received */
	public List<Map<String, Object>> feedback() {
		return copy("feedback");
	}

	/** the paths called over plain HTTP with a token or a password among their parameters */
	public List<String> cleartextSecrets() {
		synchronized (db) {
			return new ArrayList<>(service().<String>list("cleartext"));
		}
	}

	/** the paths called so far, in order */
	public List<String> calls() {
		synchronized (db) {
			return new ArrayList<>(service().<String>list("calls"));
		}
	}

	private List<Map<String, Object>> copy(String name) {
		synchronized (db) {
			List<Map<String, Object>> out = new ArrayList<>();
			for (Map<String, Object> m : service().<Map<String, Object>>list(name)) {
				out.add(new LinkedHashMap<>(m));
			}
			return out;
		}
	}

	private static PrintService service() {
		return new PrintService(db);
	}
}
