/*
 * Stand-in for the network printers the app prints to and scans from directly: plain devices on
 * this machine, one per printer the print service stand-in seeds (127.0.0.21 .. 127.0.0.25; while
 * another run on this machine holds those, the same last numbers in a free block, 127.0.9.x ..:
 * PrinterStandIn.address("127.0.0.21") tells where; the print service's seed asks it too).
 *
 * Usage (tests and the start; every method takes the seed's address):
 *   PrinterStandIn printers = PrinterStandIn.start();   // idempotent: binds once per JVM
 *   printers.status("127.0.0.21", "busy");              // what /device/status answers (idle, busy, error)
 *   printers.scanImage("127.0.0.21", jpegBytes);        // what the next scan sends back
 *   printers.dropAfter("127.0.0.21", 100);              // closes the next print connection after 100 bytes
 *   printers.jobs("127.0.0.21");                        // print jobs received: "pjl" (settings),
 *                                                       // "pages" (each a list of JPEG blocks), "complete",
 *                                                       // "blockHeights" (the height each block's ReadImage declares)
 *   printers.reset();
 * start() also sets the settings eprint.printer.ip / eprint.printer.server (the printer addresses
 * CommonMeta and BootRunnable name) to the first printer's address and the printers' access point
 * when unset, and announces the printers by mDNS on loopback (the run's net.mdns.interface).
 *
 * Each printer listens on its loopback address:
 * - HTTP, port 80: POST /device/status answers {"printerStatus":..,"errorMessage":..};
 *   POST /netscan/post starts a scan (SCANTYPE=2; answer STATUS=0, or STATUS=1 when not idle) and
 *   then sends the image to IPADDRESS:TCPPORT of the body (loopback only) as a header line,
 *   "BLOCK=nnnnnn DATA" lines each followed by its bytes, and "JOBDONE"; SCANTYPE=4 cancels;
 * - UDP 9300 (NPA) is held and not read: the phone's NPA socket wants port 9300 on every address of
 *   this machine, printers' included, and would take its own commands (and ack its own acks without
 *   end); with the port held it does not open, the app sends no NPA, and no job waits on an answer;
 * - TCP 9100: raw print jobs (PJL lines, then PCL XL whose pages hold JPEG blocks as embedded
 *   data, 0xFA + 4-byte length, each page closed by EndPage 0x44). A complete job carrying a
 *   FAUTHCODE is reported printed to the print service stand-in, as a cloud printer does.
 *
 * The first start() binds in the system class loader's copy; copies in Robolectric's loaders
 * share its data (JDK types only).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

public final class PrinterStandIn {

	/** the printers' addresses as the print service stand-in's seed names them */
	public static final String[] ADDRESSES = { "127.0.0.21", "127.0.0.22", "127.0.0.23", "127.0.0.24", "127.0.0.25" };

	private static PrinterStandIn instance;
	/** the loopback block the printers listen in: "127.0.0." unless another run holds it */
	private static String base;
	/** address -> the printer's state: status, paper, scanImage, dropAfter, jobs */
	private static Map<String, Map<String, Object>> printers;

	private PrinterStandIn() {
	}

	@SuppressWarnings("unchecked")
	public static synchronized PrinterStandIn start() {
		if (instance != null) {
			return instance;
		}
		try {
			Class<?> home = Class.forName(PrinterStandIn.class.getName(), true, ClassLoader.getSystemClassLoader());
			if (home != PrinterStandIn.class) {
				home.getMethod("start").invoke(null);
				printers = (Map<String, Map<String, Object>>) field(home, "printers");
				base = (String) field(home, "base");
				return instance = new PrinterStandIn();
			}
		} catch (ClassNotFoundException e) {
			// not on the system class path: this copy serves
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		printers = new LinkedHashMap<>();
		for (int n = 0; base == null; n = n == 0 ? 9 : n + 1) {
			List<Closeable> bound = new ArrayList<>();
			try {
				for (String ip : ADDRESSES) {
					serve("127.0." + n + ip.substring(ip.lastIndexOf('.')), bound);
				}
				base = "127.0." + n + ".";
			} catch (IOException e) {
				for (Closeable c : bound) {
					try {
						c.close();
					} catch (IOException ignored) {
						// already closed
					}
				}
				if (n > 60) {
					throw new IllegalStateException("printer stand-in did not start", e);
				}
			}
		}
		for (String ip : ADDRESSES) {
			printers.put(address(ip), new LinkedHashMap<>());
		}
		// the printer addresses the code names (CommonMeta, BootRunnable) are read from these settings:
		// the first printer, and the printers' access point (the phone joined to it is 127.0.0.1)
		if (System.getProperty("eprint.printer.ip") == null) {
			System.setProperty("eprint.printer.ip", address(ADDRESSES[0]));
			System.setProperty("eprint.printer.server", base + "1");
		}
		daemon(PrinterStandIn::announce).start();
		instance = new PrinterStandIn();
		instance.reset();
		return instance;
	}

	/** answers mDNS on loopback: a _host-config._udp service for each printer, its address in TXT IPADDRESS */
	private static void announce() {
		try {
			JmDNS mdns = JmDNS.create(InetAddress.getLoopbackAddress(), "printer-stand-in");
			for (String ip : ADDRESSES) {
				Map<String, String> txt = new LinkedHashMap<>();
				txt.put("IPADDRESS", address(ip));
				txt.put("MDNSNAME", "Printer");
				mdns.registerService(ServiceInfo.create("_host-config._udp.local.", "Printer " + ip.substring(ip.lastIndexOf('.') + 1), 9100, 0, 0, txt));
			}
		} catch (IOException e) {
			throw new IllegalStateException("printer stand-in: mDNS did not start", e);
		}
	}

	/**
	 * Where the printer the seed names ip (127.0.0.21 ..) listens: the same address, or the same
	 * last number in a free block (127.0.9.21 ..) while another run on this machine holds the first.
	 */
	public static String address(String ip) {
		if (base == null) {
			start();
		}
		return ip.startsWith(base) ? ip : base + ip.substring(ip.lastIndexOf('.') + 1);
	}

	private static Object field(Class<?> type, String name) throws ReflectiveOperationException {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(null);
	}

	/** every printer idle, 500 sheets, nothing on the scanner glass (an empty scan), no jobs */
	public void reset() {
		synchronized (printers) {
			for (Map<String, Object> p : printers.values()) {
				p.clear();
				p.put("status", "idle");
				p.put("paper", 500);
				p.put("scanImage", null);
				p.put("dropAfter", -1);
				p.put("jobs", new ArrayList<Map<String, Object>>());
			}
		}
	}

	public void status(String ip, String status) {
		set(ip, "status", status);
	}

	public void scanImage(String ip, byte[] jpeg) {
		set(ip, "scanImage", jpeg);
	}

	public void dropAfter(String ip, int bytes) {
		set(ip, "dropAfter", bytes);
	}

	/** the jobs received so far (copies of the list; each job a map) */
	@SuppressWarnings("unchecked")
	public List<Map<String, Object>> jobs(String ip) {
		synchronized (printers) {
			return new ArrayList<>((List<Map<String, Object>>) printers.get(address(ip)).get("jobs"));
		}
	}

	private void set(String ip, String key, Object value) {
		synchronized (printers) {
			printers.get(address(ip)).put(key, value);
		}
	}

	private static Object get(String ip, String key) {
		synchronized (printers) {
			return printers.get(ip).get(key);
		}
	}

	private static void serve(String ip, List<Closeable> bound) throws IOException {
		InetAddress at = InetAddress.getByName(ip);
		HttpServer http = HttpServer.create(new InetSocketAddress(at, 80), 20);
		bound.add(() -> http.stop(0));
		ServerSocket raw = new ServerSocket(9100, 20, at);
		bound.add(raw);
		try {
			bound.add(new DatagramSocket(new InetSocketAddress(at, 9300)));
		} catch (SocketException e) {
			// another run's phone holds 9300 on every address: this run's phone cannot open it either
		}
		http.createContext("/", ex -> exchange(ip, ex));
		http.setExecutor(Executors.newCachedThreadPool(PrinterStandIn::daemon));
		http.start();
		daemon(() -> {
			while (true) {
				try {
					Socket s = raw.accept();
					daemon(() -> receive(ip, s)).start();
				} catch (IOException e) {
					return;
				}
			}
		}).start();
	}

	private static Thread daemon(Runnable r) {
		Thread t = new Thread(r, "printer-stand-in");
		t.setDaemon(true);
		return t;
	}

	/** /device/status and /netscan/post */
	private static void exchange(String ip, HttpExchange ex) throws IOException {
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String answer;
		String status = state(ip);
		if (ex.getRequestURI().getPath().equals("/device/status")) {
			String message = status.equals("idle") ? "" : (Integer) get(ip, "paper") <= 0 ? "no paper" : status;
			answer = "{\"printerStatus\":\"" + status + "\",\"errorMessage\":\"" + message + "\"}";
		} else if (ex.getRequestURI().getPath().equals("/netscan/post")) {
			Map<String, String> p = form(body);
			answer = "STATUS=0";
			if ("2".equals(p.get("SCANTYPE"))) {
				if (status.equals("idle")) {
					daemon(() -> sendScan(ip, p.get("IPADDRESS"), Integer.parseInt(p.get("TCPPORT")))).start();
				} else {
					answer = "STATUS=1";
				}
			}
		} else {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		byte[] out = answer.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(200, out.length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(out);
		}
	}

	/** the status the printer reports: its set status, or error when out of paper */
	private static String state(String ip) {
		return (Integer) get(ip, "paper") <= 0 ? "error" : (String) get(ip, "status");
	}

	private static Map<String, String> form(String s) {
		Map<String, String> p = new LinkedHashMap<>();
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				p.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return p;
	}

	/** connects back to the phone (a loopback address only) and sends the scan image in blocks */
	private static void sendScan(String ip, String phone, int port) {
		try {
			InetAddress to = InetAddress.getByName(phone);
			if (to.isAnyLocalAddress()) {
				to = InetAddress.getLoopbackAddress();
			}
			if (!to.isLoopbackAddress()) {
				return;
			}
			byte[] image = (byte[]) get(ip, "scanImage");
			if (image == null) {
				image = new byte[0];
			}
			Thread.sleep(200);
			try (Socket s = new Socket(to, port); OutputStream out = s.getOutputStream()) {
				out.write("NETSCAN=000001 JPEG\n#".getBytes(StandardCharsets.US_ASCII));
				for (int at = 0; at < image.length; at += 65536) {
					int n = Math.min(65536, image.length - at);
					out.write(String.format("BLOCK=%06d DATA\n", n).getBytes(StandardCharsets.US_ASCII));
					out.write(image, at, n);
				}
				out.write("JOBDONE\n".getBytes(StandardCharsets.US_ASCII));
			}
		} catch (IOException | InterruptedException e) {
			// the phone went away: nothing to send to
		}
	}

	/** takes one print connection to its end (or drops it when told to) and keeps the job */
	private static void receive(String ip, Socket s) {
		ByteArrayOutputStream all = new ByteArrayOutputStream();
		int drop = (Integer) get(ip, "dropAfter");
		boolean dropped = false;
		try (Socket c = s; InputStream in = c.getInputStream()) {
			byte[] buf = new byte[65536];
			for (int n; (n = in.read(buf)) != -1;) {
				all.write(buf, 0, n);
				if (drop >= 0 && all.size() >= drop) {
					dropped = true;
					c.setSoLinger(true, 0); // the connection is cut, not closed in order
					break;
				}
			}
		} catch (IOException e) {
			// the connection broke: keep what arrived
		}
		if (dropped) {
			synchronized (printers) {
				printers.get(ip).put("dropAfter", -1);
			}
		}
		Map<String, Object> job = parse(all.toByteArray());
		job.put("complete", (Boolean) job.get("complete") && !dropped);
		synchronized (printers) {
			Map<String, Object> p = printers.get(ip);
			@SuppressWarnings("unchecked")
			List<Map<String, Object>> jobs = (List<Map<String, Object>>) p.get("jobs");
			jobs.add(job);
			p.put("paper", Math.max(0, (Integer) p.get("paper") - ((List<?>) job.get("pages")).size()));
		}
		String auth = ((Map<?, ?>) job.get("pjl")).get("FAUTHCODE") + "";
		if ((Boolean) job.get("complete") && !auth.isEmpty() && !auth.equals("null")) {
			PrintServiceStandIn.start().orderPrinted(auth);
		}
	}

	/**
	 * A job's PJL settings (before the PCL XL stream's header line) and its pages: each page the
	 * JPEG blocks sent as embedded data, up to its EndPage (optionally after a uint16 attribute).
	 * complete: the stream ends with the last page closed and EndSession (0x42) after it.
	 */
	static Map<String, Object> parse(byte[] data) {
		Map<String, Object> job = new LinkedHashMap<>();
		Map<String, String> pjl = new LinkedHashMap<>();
		List<List<byte[]>> pages = new ArrayList<>();
		List<Integer> heights = new ArrayList<>();
		int xl = indexOf(data, "HP-PCL XL".getBytes(StandardCharsets.US_ASCII));
		String text = new String(data, 0, xl < 0 ? data.length : xl, StandardCharsets.UTF_8);
		for (String line : text.split("\n")) {
			if (line.startsWith("@PJL SET ") && line.indexOf('=') > 0) {
				pjl.put(line.substring(9, line.indexOf('=')).trim(), line.substring(line.indexOf('=') + 1).trim());
			}
		}
		List<byte[]> page = new ArrayList<>();
		int end = -1;
		for (int i = Math.max(xl, 0); xl >= 0 && i + 7 < data.length; i++) {
			if ((data[i] & 0xff) != 0xfa || (data[i + 5] & 0xff) != 0xff || (data[i + 6] & 0xff) != 0xd8) {
				continue;
			}
			int n = (data[i + 1] & 0xff) | (data[i + 2] & 0xff) << 8 | (data[i + 3] & 0xff) << 16 | (data[i + 4] & 0xff) << 24;
			if (n < 0 || i + 5 + n > data.length) {
				break;
			}
			page.add(Arrays.copyOfRange(data, i + 5, i + 5 + n));
			heights.add(blockHeight(data, i));
			i += 4 + n;
			int next = i + 1;
			if (next + 3 < data.length && (data[next] & 0xff) == 0xc1) {
				next += 3;
			}
			if (next < data.length && data[next] == 0x44) {
				pages.add(page);
				page = new ArrayList<>();
				end = next;
				i = next;
			}
		}
		job.put("pjl", pjl);
		job.put("pages", pages);
		job.put("blockHeights", heights);
		job.put("bytes", data.length);
		job.put("complete", end >= 0 && page.isEmpty() && indexOf(Arrays.copyOfRange(data, end, data.length), new byte[] { 0x42 }) >= 0);
		return job;
	}

	/** the BlockHeight that the ReadImage before a block declares (the uint16 after StartLine's F8 6D), or -1 */
	private static int blockHeight(byte[] data, int block) {
		for (int j = block - 5; j >= 0; j--) {
			if ((data[j] & 0xff) == 0xf8 && data[j + 1] == 0x6d && (data[j + 2] & 0xff) == 0xc1) {
				return (data[j + 3] & 0xff) | (data[j + 4] & 0xff) << 8;
			}
		}
		return -1;
	}

	private static int indexOf(byte[] data, byte[] what) {
		outer: for (int i = 0; i + what.length <= data.length; i++) {
			for (int j = 0; j < what.length; j++) {
				if (data[i + j] != what[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
