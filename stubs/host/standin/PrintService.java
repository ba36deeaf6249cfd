/*
 * Stand-in for the app's print service: the work behind every path the app calls, done on
 * in-memory data (members and their check codes, print points and printers, price strategies,
 * orders and batches, recharges, mails, feedback, versions, the library, cloud files, crash
 * reports). All data are plain JDK maps and lists held in one map (db), so that copies of this
 * class in other class loaders work on the same data. PrintServiceStandIn serves it over HTTP(S).
 */
package standin;

import com.alibaba.fastjson.JSON;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;

final class PrintService {

	/** host of the files the service hands out (pictures, PDFs, the update) */
	static final String FILES = "http://api.printservice.example";

	/** a refusal: errorCode and errorMsg of the answer */
	static final class Fail extends RuntimeException {
		final String code;

		Fail(String code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	final Map<String, Object> db;

	PrintService(Map<String, Object> db) {
		this.db = db;
	}

	// ---------------------------------------------------------------- routing

	/** the answer to a path: a JSON map, a file (map with type and data), or null if unknown */
	Object handle(String path, Map<String, String> p, Map<String, byte[]> files) {
		synchronized (db) {
			this.<String>list("calls").add(path);
			Map<String, Object> blob = table("blobs").get(path);
			if (blob != null) {
				return blob;
			}
			try {
				return switch (path) {
					case "/api/login.htm" -> login(p);
					case "/api/getCheckcode.htm" -> sendCode(p.get("mobile"), "3".equals(p.get("checkType")) ? "mobile" : "register");
					case "/api/findBackPwd", "/api/findBackPwd.htm" -> sendCode(p.get("loginName"), "reset");
					case "/api/verifyCheckcode.htm" -> verifyCode(p.get("mobile"), p.get("checkCode"), p.get("guid"));
					case "/api/register.htm" -> register(p);
					case "/api/findBackPwdReset.htm" -> resetPassword(p);
					case "/api/changePwd.htm" -> changePassword(p);
					case "/api/queryMember.htm" -> queryMember(p);
					case "/atm-openapi/member/edit/info" -> editMember(p, files.get("image"));
					case "/atm-openapi/member/edit/mobile" -> editMobile(p);
					case "/api/queryNearPrintPoint.htm" -> points(p, 5000, false);
					case "/api/queryPrintPoint.htm" -> points(p, Double.MAX_VALUE, true);
					case "/api/queryNearPrinter.htm" -> nearPrinters(p);
					case "/atm-openapi/printer/group" -> printerGroups(p);
					case "/atm-openapi/printer/querysByPrinterDevSn" -> printerInfo(p);
					case "/api/queryPrinterOrder" -> printerOrders(p);
					case "/atm-openapi/print/getAmount" -> amount(p);
					case "/atm-openapi/print/apply" -> printApply(p);
					case "/api/submitOrder.htm" -> submitOrder(p);
					case "/atm-openapi/authprint/apply" -> authApply(p);
					case "/atm-openapi/authprint/query" -> authQuery(p);
					case "/atm-openapi/authprint/query/list" -> authList(p);
					case "/atm-openapi/authprint/continue" -> authContinue(p);
					case "/atm-openapi/group/query" -> ok("memberGroupList", groupsOf(member(p)));
					case "/atm-openapi/group/query/member" -> groupMembers(p);
					case "/api/queryOrder.htm" -> queryOrders(p);
					case "/api/orderDetail.htm" -> orderDetail(p);
					case "/api/queryInpourActivity.htm" -> activities(p);
					case "/api/createInpourActivity.htm" -> createInpour(p);
					case "/api/paymentOrder.htm" -> paymentOrder(p);
					case "/pay/unifiedorder" -> unifiedOrder();
					case "/api/notifyInpourResult.htm" -> notifyInpour(p);
					case "/api/queryRecord.htm" -> records(p);
					case "/api/queryMail.htm" -> mails(p);
					case "/api/sendFeedbackProblems.htm" -> feedback(p);
					case "/api/queryVersion.htm" -> version(p);
					case "/atm-openapi/library/queryLaber" -> ok("laberList", first(list("labers"), num(p.get("pageSize"), 4)));
					case "/atm-openapi/library/queryClasses" -> classes(p.get("merchantCode"), "merchants");
					case "/atm-openapi/library/queryClassesByLaber" -> classes(p.get("laberCode"), "labers");
					case "/atm-openapi/library/queryBookByClass" -> books(p);
					case "/atm-openapi/xiaomaLibrary/bookView" -> ok("downloadUrl", book(p).get("viewUrl"));
					case "/atm-openapi/xiaomaLibrary/bookDownload" -> ok("downloadUrl", book(p).get("downloadUrl"));
					case "/atm-openapi/queryFileList.htm" -> cloudFiles(p);
					case "/atm-openapi/print/thirdPartyAppPrint" -> thirdPartyPrint(p);
					case "/bc-openapi/exception/report" -> crashReport(p);
					default -> null;
				};
			} catch (Fail f) {
				return map("result", "0", "success", false, "errorCode", f.code, "errorMsg", f.getMessage());
			}
		}
	}

	// ---------------------------------------------------------------- members and check codes

	private Map<String, Object> login(Map<String, String> p) {
		Map<String, Object> m = byMobile(p.get("loginName"));
		if (m == null || !m.get("password").equals(p.get("loginPwd"))) {
			throw new Fail("LOGIN_FAIL", "用户名或密码错误");
		}
		return ok("token", issueToken(m), "userCode", m.get("memberCode"));
	}

	private Map<String, Object> sendCode(String mobile, String purpose) {
		if (mobile == null || !mobile.matches("1\\d{10}")) {
			throw new Fail("MOBILE_INVALID", "手机号码格式不正确");
		}
		boolean known = byMobile(mobile) != null;
		if (known && !"reset".equals(purpose)) {
			throw new Fail("MOBILE_USED", "该手机号码已注册");
		}
		if (!known && "reset".equals(purpose)) {
			throw new Fail("MEMBER_NOT_FOUND", "该手机号码未注册");
		}
		String code = String.format("%06d", ThreadLocalRandom.current().nextInt(1000000));
		String guid = UUID.randomUUID().toString();
		table("checkCodes").put(mobile, map("code", code, "guid", guid, "purpose", purpose));
		return ok("guid", guid);
	}

	private Map<String, Object> verifyCode(String mobile, String code, String guid) {
		Map<String, Object> sent = mobile == null ? null : table("checkCodes").get(mobile);
		if (sent == null || !sent.get("code").equals(code) || (guid != null && !guid.isEmpty() && !sent.get("guid").equals(guid))) {
			throw new Fail("CHECKCODE_INVALID", "验证码不正确");
		}
		return ok();
	}

	private Map<String, Object> register(Map<String, String> p) {
		String mobile = p.get("loginName");
		verifyCode(mobile, p.get("checkCode"), null);
		if (byMobile(mobile) != null) {
			throw new Fail("MOBILE_USED", "该手机号码已注册");
		}
		password(p.get("loginPwd"));
		Map<String, Object> m = addMember(next("M"), mobile, p.get("loginPwd"), p.getOrDefault("name", mobile), "0.00");
		table("checkCodes").remove(mobile);
		return ok("token", issueToken(m), "userCode", m.get("memberCode"));
	}

	private Map<String, Object> resetPassword(Map<String, String> p) {
		String mobile = p.get("loginName");
		verifyCode(mobile, p.get("checkCode"), p.get("guid"));
		Map<String, Object> m = byMobile(mobile);
		if (m == null) {
			throw new Fail("MEMBER_NOT_FOUND", "该手机号码未注册");
		}
		m.put("password", password(p.get("pwd")));
		table("checkCodes").remove(mobile);
		return ok();
	}

	private Map<String, Object> changePassword(Map<String, String> p) {
		Map<String, Object> m = member(p);
		if (!m.get("password").equals(p.get("pwd"))) {
			throw new Fail("PASSWORD_WRONG", "原密码不正确");
		}
		m.put("password", password(p.get("repwd")));
		return ok();
	}

	private Map<String, Object> queryMember(Map<String, String> p) {
		Map<String, Object> m = member(p);
		return ok("memberCode", m.get("memberCode"), "name", m.get("name"), "gender", m.get("gender"), "mobile", m.get("mobile"),
				"balance", m.get("balance"), "imageUrl", m.get("imageUrl"), "groupList", groupsOf(m));
	}

	private Map<String, Object> editMember(Map<String, String> p, byte[] image) {
		Map<String, Object> m = member(p);
		if (p.get("name") != null) {
			if (p.get("name").trim().isEmpty()) {
				throw new Fail("NAME_EMPTY", "昵称不能为空");
			}
			m.put("name", p.get("name").trim());
		}
		if (p.get("gender") != null) {
			m.put("gender", p.get("gender"));
		}
		if (image != null) {
			String path = "/files/head/" + next("H") + ".jpg";
			table("blobs").put(path, map("type", "image/jpeg", "data", image));
			m.put("imageUrl", FILES + path);
		}
		return ok("imageUrl", m.get("imageUrl"));
	}

	private Map<String, Object> editMobile(Map<String, String> p) {
		Map<String, Object> m = member(p);
		String mobile = p.get("mobile");
		if (!m.get("password").equals(p.get("password"))) {
			throw new Fail("PASSWORD_WRONG", "登录密码不正确");
		}
		if (p.get("oldMobile") != null && !p.get("oldMobile").equals(m.get("mobile"))) {
			throw new Fail("MOBILE_WRONG", "原手机号码不正确");
		}
		verifyCode(mobile, p.get("checkCode"), p.get("guid"));
		if (byMobile(mobile) != null) {
			throw new Fail("MOBILE_USED", "该手机号码已注册");
		}
		m.put("mobile", mobile);
		table("checkCodes").remove(mobile);
		return ok();
	}

	/** the member the request's token is for; its memberCode / userCode must name the same member */
	private Map<String, Object> member(Map<String, String> p) {
		String token = p.getOrDefault("token", "");
		if (token.isEmpty()) {
			throw new Fail("NOT_LOGIN", "请先登录");
		}
		Map<String, Object> m = table("members").get(tokens().get(token));
		String claimed = p.get("memberCode") != null ? p.get("memberCode") : p.get("userCode");
		if (m == null || (claimed != null && !claimed.isEmpty() && !claimed.equals(m.get("memberCode")) && !claimed.equals(m.get("mobile")))) {
			throw new Fail("TOKEN_INVALID", "登录已失效，请重新登录");
		}
		return m;
	}

	private String issueToken(Map<String, Object> m) {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens().put(token, (String) m.get("memberCode"));
		return token;
	}

	private Map<String, Object> byMobile(String mobile) {
		for (Map<String, Object> m : table("members").values()) {
			if (m.get("mobile").equals(mobile)) {
				return m;
			}
		}
		return null;
	}

	private static String password(String pwd) {
		if (pwd == null || pwd.length() < 6 || pwd.length() > 20) {
			throw new Fail("PASSWORD_INVALID", "密码应该为6-20位字符");
		}
		return pwd;
	}

	private Map<String, Object> addMember(String code, String mobile, String pwd, String name, String balance) {
		Map<String, Object> m = map("memberCode", code, "mobile", mobile, "password", pwd, "name", name, "gender", "male",
				"balance", balance, "imageUrl", null);
		table("members").put(code, m);
		return m;
	}

	private List<Map<String, Object>> groupsOf(Map<String, Object> m) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> g : table("groups").values()) {
			if (g.get("owner").equals(m.get("memberCode"))) {
				out.add(map("memberGroupCode", g.get("groupCode"), "memberGroupName", g.get("groupName")));
			}
		}
		return out;
	}

	private Map<String, Object> groupMembers(Map<String, String> p) {
		Map<String, Object> g = table("groups").get(p.get("memberGroupCode"));
		if (g == null || !g.get("owner").equals(member(p).get("memberCode"))) {
			throw new Fail("GROUP_NOT_FOUND", "没有这个分组");
		}
		List<Map<String, Object>> out = new ArrayList<>();
		for (String code : this.<String>list(g, "members")) {
			Map<String, Object> m = table("members").get(code);
			out.add(map("memberCode", code, "memberName", m.get("name"), "balance", m.get("balance")));
		}
		return ok("memberList", out);
	}

	// ---------------------------------------------------------------- print points and printers

	private Map<String, Object> points(Map<String, String> p, double radius, boolean paged) {
		double[] at = lonlat(p.get("lonlat"));
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> point : byDistance(at)) {
			double d = distance(at, point);
			if (d <= radius) {
				List<Map<String, Object>> printers = new ArrayList<>();
				for (Map<String, Object> printer : printersAt(point)) {
					printers.add(printerJson(printer));
				}
				out.add(map("pointId", point.get("pointId"), "pointName", point.get("pointName"), "address", point.get("address"),
						"lat", point.get("lat"), "lon", point.get("lon"), "distance", meters(d), "printerList", printers));
			}
		}
		if (paged) {
			out = slice(out, num(p.get("pageNo"), 1), num(p.get("pageSize"), 10));
		}
		return ok("pointList", out);
	}

	private Map<String, Object> nearPrinters(Map<String, String> p) {
		double[] at = lonlat(p.get("lonlat"));
		double radius = num(p.get("radius"), 2500);
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> point : byDistance(at)) {
			if (distance(at, point) <= radius) {
				for (Map<String, Object> printer : printersAt(point)) {
					out.add(printerJson(printer));
				}
			}
		}
		return ok("printerList", out);
	}

	private Map<String, Object> printerGroups(Map<String, String> p) {
		double[] at = p.get("longitude") == null ? null
				: new double[] { Double.parseDouble(p.get("longitude")), Double.parseDouble(p.get("latitude")) };
		List<Map<String, Object>> all = new ArrayList<>();
		for (Map<String, Object> point : byDistance(at)) {
			List<Map<String, Object>> printers = new ArrayList<>();
			for (Map<String, Object> printer : printersAt(point)) {
				printers.add(printerJson(printer));
			}
			all.add(map("groupCode", point.get("pointId"), "groupName", point.get("pointName"), "address", point.get("address"),
					"distance", at == null ? "0" : meters(distance(at, point)), "latitude", point.get("lat"),
					"longitude", point.get("lon"), "printerList", printers, "createtype", false));
		}
		int page = num(p.get("pageNumber"), 1), size = num(p.get("pageSize"), 10);
		return ok("groupList", slice(all, page, size), "pageNumber", page, "totalPage", pages(all.size(), size));
	}

	private Map<String, Object> printerInfo(Map<String, String> p) {
		Map<String, Object> printer = printer(p.get("printerDevSn"));
		if (printer == null) {
			throw new Fail("PRINTER_NOT_FOUND", "未找到此打印机信息！");
		}
		Map<String, Object> point = pointOf(printer);
		String day = new SimpleDateFormat("yyyyMMdd").format(new Date()), month = day.substring(0, 6);
		Map<String, Object> info = map("printerCode", printer.get("printerCode"), "printerName", printer.get("printerName"),
				"printerType", printer.get("printType"), "printerdevSn", printer.get("printDevSn"),
				"printerStatus", printer.get("printerStatus"), "longitude", point.get("lon"), "latitude", point.get("lat"),
				"wifiSsid", printer.get("wifiSsid"), "wifiPassword", printer.get("wifiPassword"), "ip", printer.get("printerIp"),
				"address", point.get("address"), "createTime", printer.get("createTime"));
		List<Map<String, Object>> prices = new ArrayList<>();
		for (Map<String, Object> s : strategiesOf(printer)) {
			prices.add(map("priceStrategyCode", s.get("paramId"), "paperType", s.get("paperType"), "price", s.get("printRate")));
		}
		info.put("priceList", prices);
		for (String span : new String[] { "day", "month", "total" }) {
			BigDecimal amount = BigDecimal.ZERO;
			int count = 0, papers = 0;
			for (Map<String, Object> o : table("orders").values()) {
				String date = new SimpleDateFormat("yyyyMMdd").format(new Date(Long.parseLong((String) o.get("orderDate"))));
				boolean inSpan = span.equals("total") || date.startsWith(span.equals("day") ? day : month);
				if (inSpan && o.get("printerCode").equals(printer.get("printerCode")) && !"1".equals(o.get("status"))) {
					amount = amount.add(dec(o.get("paidAmount")));
					count++;
					papers += (Integer) o.get("printedPapers");
				}
			}
			info.put(span + "Amount", money(amount));
			info.put(span + "OrderCount", String.valueOf(count));
			info.put(span + "PageCount", String.valueOf(papers));
		}
		return ok("printerList", List.of(info));
	}

	private Map<String, Object> printerOrders(Map<String, String> p) {
		Map<String, Object> printer = printer(p.get("printDevSn"));
		if (printer == null) {
			throw new Fail("PRINTER_NOT_FOUND", "未找到此打印机信息！");
		}
		List<Map<String, Object>> all = new ArrayList<>();
		for (Map<String, Object> o : newestFirst(table("orders").values())) {
			if (o.get("printerCode").equals(printer.get("printerCode")) && !"1".equals(o.get("status"))) {
				Map<String, Object> j = orderListJson(o);
				j.put("orderStatus", o.get("status"));
				j.put("printOrderNo", o.get("orderNo"));
				j.put("totalAmount", o.get("amount"));
				j.put("paidAmount", o.get("paidAmount"));
				j.put("status", o.get("status"));
				j.put("printSurface", o.get("printSurface"));
				j.put("printedSurface", o.get("printedSurface"));
				j.put("printedPage", o.get("printedPage"));
				all.add(j);
			}
		}
		int page = num(p.get("pageNumber"), 1), size = num(p.get("pageSize"), 10);
		return ok("orderList", slice(all, page, size), "pageNumber", page, "totalPage", pages(all.size(), size));
	}

	private Map<String, Object> printerJson(Map<String, Object> printer) {
		Map<String, Object> j = new LinkedHashMap<>(printer);
		j.remove("pointId");
		j.remove("wifiPassword");
		j.put("paramList", strategiesOf(printer));
		j.put("priceList", strategiesOf(printer));
		return j;
	}

	/** a printer by its code or device serial number */
	private Map<String, Object> printer(String codeOrSn) {
		for (Map<String, Object> printer : table("printers").values()) {
			if (printer.get("printerCode").equals(codeOrSn) || printer.get("printDevSn").equals(codeOrSn)) {
				return printer;
			}
		}
		return null;
	}

	private List<Map<String, Object>> printersAt(Map<String, Object> point) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> printer : table("printers").values()) {
			if (printer.get("pointId").equals(point.get("pointId"))) {
				out.add(printer);
			}
		}
		return out;
	}

	private Map<String, Object> pointOf(Map<String, Object> printer) {
		for (Map<String, Object> point : this.<Map<String, Object>>list("points")) {
			if (point.get("pointId").equals(printer.get("pointId"))) {
				return point;
			}
		}
		return null;
	}

	private List<Map<String, Object>> strategiesOf(Map<String, Object> printer) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> s : table("strategies").values()) {
			if (s.get("printerCode").equals(printer.get("printerCode"))) {
				out.add(map("paramId", s.get("paramId"), "paperType", s.get("paperType"), "printRate", s.get("printRate")));
			}
		}
		return out;
	}

	private List<Map<String, Object>> byDistance(double[] at) {
		List<Map<String, Object>> points = new ArrayList<>(this.<Map<String, Object>>list("points"));
		if (at != null) {
			points.sort(Comparator.comparingDouble(point -> distance(at, point)));
		}
		return points;
	}

	private static double[] lonlat(String lonlat) {
		if (lonlat == null || !lonlat.contains(",")) {
			throw new Fail("LOCATION_INVALID", "无法获取经纬度！");
		}
		String[] s = lonlat.split(",");
		return new double[] { Double.parseDouble(s[0].trim()), Double.parseDouble(s[1].trim()) };
	}

	/** metres from {lon, lat} to a point */
	private static double distance(double[] at, Map<String, Object> point) {
		double lat1 = Math.toRadians(at[1]), lat2 = Math.toRadians(Double.parseDouble((String) point.get("lat")));
		double dLat = lat2 - lat1, dLon = Math.toRadians(Double.parseDouble((String) point.get("lon")) - at[0]);
		double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	private static String meters(double d) {
		return BigDecimal.valueOf(d).setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	// ---------------------------------------------------------------- prices and print orders

	/** the price of one file: pages from the page range, copies, and the strategy's rate (colour, duplex) */
	private Map<String, Object> price(String strategyCode, String printerCode, String start, String end, String copies,
			String mode, String fileCode) {
		Map<String, Object> s = table("strategies").get(strategyCode);
		if (s == null || (printerCode != null && !s.get("printerCode").equals(printerCode))) {
			throw new Fail("STRATEGY_INVALID", "价格策略不存在");
		}
		int pages = num(end, 0) - num(start, 0), count = num(copies, 1);
		if (pages <= 0 || count <= 0) {
			throw new Fail("PAGES_INVALID", "打印页数或份数不正确");
		}
		BigDecimal fee = dec(s.get("printRate")).multiply(BigDecimal.valueOf((long) pages * count));
		BigDecimal copyright = BigDecimal.ZERO;
		Map<String, Object> book = fileCode == null || "00".equals(mode) ? null : table("books").get(fileCode);
		if (book != null) {
			copyright = dec(book.get("price")).multiply(BigDecimal.valueOf((long) pages * count));
		}
		boolean duplex = (Boolean) s.get("duplex");
		return map("pages", pages, "copies", count, "surface", pages * count, "papers", (duplex ? (pages + 1) / 2 : pages) * count,
				"rate", s.get("printRate"), "fee", money(fee), "copyright", money(copyright), "total", money(fee.add(copyright)),
				"paperType", s.get("paperType"), "duplex", duplex);
	}

	private Map<String, Object> amount(Map<String, String> p) {
		Map<String, Object> c = price(p.get("priceStrategyCode"), null, p.get("printStartPage"), p.get("printEndPage"),
				p.get("copyCount"), p.get("printFileMode"), p.get("printFileCode"));
		return ok("printPage", c.get("surface"), "printSurface", c.get("surface"), "printPapers", c.get("papers"),
				"currencyCode", "CNY", "printPrice", c.get("rate"), "totalPrintFee", c.get("fee"),
				"totalCopyrightFee", c.get("copyright"), "totalAmount", c.get("total"), "signStr", "");
	}

	/** the files of printFiles (a JSON array), priced for the printer */
	private List<Map<String, Object>> items(String printFiles, String printerCode) {
		List<Map<String, Object>> items = new ArrayList<>();
		if (printFiles != null) {
			for (Object o : JSON.parseArray(printFiles)) {
				@SuppressWarnings("unchecked")
				Map<String, Object> f = new LinkedHashMap<>((Map<String, Object>) o);
				Map<String, Object> c = price(str(f.get("priceStrategyCode")), printerCode, str(f.get("printStartPage")),
						str(f.get("printEndPage")), str(f.get("copyCount")), str(f.get("printFileMode")), str(f.get("printFileCode")));
				f.putAll(c);
				items.add(f);
			}
		}
		if (items.isEmpty()) {
			throw new Fail("FILES_EMPTY", "没有要打印的文件");
		}
		return items;
	}

	/** a paid print order: the member's balance pays the files' total */
	private Map<String, Object> newOrder(Map<String, Object> payer, Map<String, Object> printer, List<Map<String, Object>> items,
			String orderType, String printMethod, String billingMethod) {
		BigDecimal total = BigDecimal.ZERO;
		int surface = 0, papers = 0;
		for (Map<String, Object> item : items) {
			total = total.add(dec(item.get("total")));
			surface += (Integer) item.get("surface");
			papers += (Integer) item.get("papers");
		}
		if (dec(payer.get("balance")).compareTo(total) < 0) {
			throw new Fail("BALANCE_NOT_ENOUGH", "余额不足，请先充值");
		}
		payer.put("balance", money(dec(payer.get("balance")).subtract(total)));
		String no = next("P");
		Map<String, Object> o = map("orderNo", no, "memberCode", payer.get("memberCode"), "printerCode", printer.get("printerCode"),
				"authCode", authCode(), "orderType", orderType, "status", "2", "orderDate", String.valueOf(System.currentTimeMillis()),
				"amount", money(total), "paidAmount", money(total), "printPage", surface, "printSurface", surface, "printPapers", papers,
				"printedPage", 0, "printedSurface", 0, "printedPapers", 0, "printMethod", printMethod, "billingMethod", billingMethod,
				"items", items, "batchNo", null);
		table("orders").put(no, o);
		return o;
	}

	private Map<String, Object> printApply(Map<String, String> p) {
		Map<String, Object> m = member(p);
		Map<String, Object> printer = printerOrFail(p.get("printerCode"));
		Map<String, Object> o = newOrder(m, printer, items(p.get("printFiles"), (String) printer.get("printerCode")), "1",
				p.getOrDefault("printMethod", "A"), p.getOrDefault("billingMethod", "B"));
		return ok("printOrderNo", o.get("orderNo"), "authCode", o.get("authCode"), "memberCode", m.get("memberCode"));
	}

	private Map<String, Object> submitOrder(Map<String, String> p) {
		Map<String, Object> m = member(p);
		Map<String, Object> printer = printerOrFail(p.get("printerCode"));
		String strategy = null;
		for (Map<String, Object> s : strategiesOf(printer)) {
			if (strategy == null && ((String) s.get("paramId")).contains("SIMPLEX")) {
				strategy = (String) s.get("paramId");
			}
		}
		Map<String, Object> item = map("printFileName", p.get("fileName"), "printFilePath", p.get("filePath"),
				"printFileType", p.get("fileType"), "printFileMode", "00", "printStartPage", p.get("startPage"),
				"printEndPage", p.get("endPage"), "copyCount", p.get("printCount"), "priceStrategyCode", strategy);
		item.putAll(price(strategy, null, p.get("startPage"), p.get("endPage"), p.get("printCount"), "00", null));
		Map<String, Object> o = newOrder(m, printer, new ArrayList<>(List.of(item)), "1", "A", "B");
		return ok("orderNo", o.get("orderNo"), "printOrderNo", o.get("orderNo"), "authCode", o.get("authCode"));
	}

	/** a batch: one order for each chosen member, each paid from that member's balance */
	private Map<String, Object> authApply(Map<String, String> p) {
		Map<String, Object> applicant = member(p);
		Map<String, Object> printer = printerOrFail(p.get("printerCode"));
		List<String> codes = new ArrayList<>();
		if (p.get("otherMemberCodes") != null) {
			for (Object c : JSON.parseArray(p.get("otherMemberCodes"))) {
				codes.add(String.valueOf(c));
			}
		}
		if (codes.isEmpty()) {
			codes.add((String) applicant.get("memberCode"));
		}
		List<String> mine = new ArrayList<>();
		for (Map<String, Object> g : table("groups").values()) {
			if (g.get("owner").equals(applicant.get("memberCode"))) {
				mine.addAll(this.<String>list(g, "members"));
			}
		}
		List<Map<String, Object>> items = items(p.get("printFiles"), (String) printer.get("printerCode"));
		String batchNo = next("B"), authCode = authCode();
		List<Map<String, Object>> details = new ArrayList<>();
		List<String> orderNos = new ArrayList<>();
		for (String code : codes) {
			Map<String, Object> payer = table("members").get(code);
			try {
				if (payer == null || (!mine.contains(code) && !code.equals(applicant.get("memberCode")))) {
					throw new Fail("MEMBER_NOT_IN_GROUP", "不是您的组员");
				}
				Map<String, Object> o = newOrder(payer, printer, items, code.equals(applicant.get("memberCode")) ? "1" : "2",
						p.getOrDefault("printMethod", "B"), p.getOrDefault("billingMethod", "B"));
				o.put("batchNo", batchNo);
				o.put("authCode", authCode);
				orderNos.add((String) o.get("orderNo"));
				details.add(map("memberCode", code, "printOrderNo", o.get("orderNo"), "authCode", authCode, "success", true));
			} catch (Fail f) {
				details.add(map("memberCode", code, "success", false, "errorCode", f.code, "errorMsg", f.getMessage()));
			}
		}
		Map<String, Object> answer = ok("printOrderDetails", details, "authCode", authCode);
		if (!orderNos.isEmpty()) {
			table("batches").put(batchNo, map("batchNo", batchNo, "applicant", applicant.get("memberCode"),
					"printerCode", printer.get("printerCode"), "authCode", authCode, "orderNos", orderNos,
					"date", String.valueOf(System.currentTimeMillis())));
			answer.put("batchPrintOrderNo", batchNo);
		}
		return answer;
	}

	private Map<String, Object> authQuery(Map<String, String> p) {
		Map<String, Object> b = batchOf(p, p.get("authPrintOrderNo"));
		List<Map<String, Object>> children = children(b);
		BigDecimal total = BigDecimal.ZERO, printedAmount = BigDecimal.ZERO;
		int pages = 0, printedPages = 0, printed = 0;
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> o : children) {
			total = total.add(dec(o.get("amount")));
			pages += (Integer) o.get("printPage");
			printedPages += (Integer) o.get("printedPage");
			if ("3".equals(o.get("status"))) {
				printed++;
				printedAmount = printedAmount.add(dec(o.get("paidAmount")));
			}
			list.add(childJson(o));
		}
		return ok("authPrintOrderNo", b.get("batchNo"), "printerCode", b.get("printerCode"), "printTotalPage", String.valueOf(pages),
				"printTotalAmount", money(total), "status", batchStatus(children), "printedTotalPage", String.valueOf(printedPages),
				"printedTotalAmount", money(printedAmount), "printFailPage", String.valueOf(pages - printedPages),
				"printDate", b.get("date"), "printedPage", String.valueOf(printedPages), "printOrderList", list,
				"printTotalCount", children.size(), "printedTotalCount", printed);
	}

	private Map<String, Object> authList(Map<String, String> p) {
		Map<String, Object> m = member(p);
		List<Map<String, Object>> all = new ArrayList<>();
		List<Map<String, Object>> batches = new ArrayList<>(table("batches").values());
		Collections.reverse(batches);
		for (Map<String, Object> b : batches) {
			if (!b.get("applicant").equals(m.get("memberCode"))) {
				continue;
			}
			List<Map<String, Object>> children = children(b);
			BigDecimal total = BigDecimal.ZERO, paid = BigDecimal.ZERO;
			int page = 0, surface = 0, papers = 0, printedPage = 0, printedSurface = 0, printedPapers = 0, success = 0;
			for (Map<String, Object> o : children) {
				total = total.add(dec(o.get("amount")));
				paid = paid.add(dec(o.get("paidAmount")));
				page += (Integer) o.get("printPage");
				surface += (Integer) o.get("printSurface");
				papers += (Integer) o.get("printPapers");
				printedPage += (Integer) o.get("printedPage");
				printedSurface += (Integer) o.get("printedSurface");
				printedPapers += (Integer) o.get("printedPapers");
				success += "3".equals(o.get("status")) ? 1 : 0;
			}
			all.add(map("batchPrintOrderNo", b.get("batchNo"), "batchCount", children.size(), "printPage", page,
					"printSurface", surface, "printPapers", papers, "totalAmount", money(total), "status", batchStatus(children),
					"paidAmount", money(paid), "batchSuccessCount", success, "printedPage", printedPage,
					"printedSurface", printedSurface, "printedPapers", printedPapers));
		}
		int page = num(p.get("pageNumber"), 1), size = num(p.get("pageSize"), 10);
		return ok("orderList", slice(all, page, size), "pageNumber", page, "totalPage", pages(all.size(), size));
	}

	/** a failed batch may print again: its failed orders get a new authorisation, already paid */
	private Map<String, Object> authContinue(Map<String, String> p) {
		Map<String, Object> b = batchOf(p, p.get("printOrderNo"));
		String authCode = authCode();
		b.put("authCode", authCode);
		List<Map<String, Object>> details = new ArrayList<>();
		for (Map<String, Object> o : children(b)) {
			boolean again = "4".equals(o.get("status"));
			if (again) {
				o.put("status", "2");
				o.put("authCode", authCode);
			}
			details.add(map("printOrderNo", o.get("orderNo"), "memberCode", o.get("memberCode"), "success", again,
					"errorMsg", again ? null : "订单无需继续打印"));
		}
		return ok("authPrintOrderNo", b.get("batchNo"), "authCode", authCode, "printOrderDetails", details);
	}

	/** the batch the member applied for or has an order in */
	private Map<String, Object> batchOf(Map<String, String> p, String batchNo) {
		Map<String, Object> m = member(p);
		Map<String, Object> b = batchNo == null ? null : table("batches").get(batchNo);
		if (b != null && !b.get("applicant").equals(m.get("memberCode"))) {
			boolean inIt = false;
			for (Map<String, Object> o : children(b)) {
				inIt |= o.get("memberCode").equals(m.get("memberCode"));
			}
			b = inIt ? b : null;
		}
		if (b == null) {
			throw new Fail("ORDER_NOT_FOUND", "订单不存在");
		}
		return b;
	}

	private List<Map<String, Object>> children(Map<String, Object> b) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (String no : this.<String>list(b, "orderNos")) {
			out.add(table("orders").get(no));
		}
		return out;
	}

	/** N new, I part printed, S all printed, F printing ended with failures */
	private static String batchStatus(List<Map<String, Object>> children) {
		boolean waiting = false, done = false, failed = false;
		for (Map<String, Object> o : children) {
			waiting |= "2".equals(o.get("status"));
			done |= "3".equals(o.get("status"));
			failed |= "4".equals(o.get("status"));
		}
		return waiting ? (done || failed ? "I" : "N") : (failed ? "F" : "S");
	}

	private Map<String, Object> childJson(Map<String, Object> o) {
		Map<String, Object> printer = table("printers").get(o.get("printerCode"));
		List<Map<String, Object>> items = new ArrayList<>();
		boolean printed = "3".equals(o.get("status"));
		for (Map<String, Object> item : this.<Map<String, Object>>list(o, "items")) {
			int pages = (Integer) item.get("pages"), copies = (Integer) item.get("copies");
			List<String> left = new ArrayList<>();
			for (int i = 0; i < ("PDF".equals(item.get("printFileType")) ? pages : 1); i++) {
				left.add(String.valueOf(printed ? 0 : copies));
			}
			items.add(map("printFileName", item.get("printFileName"), "printFilePath", item.get("printFilePath"),
					"printFileType", item.get("printFileType"), "printFileMD5", item.get("printFileMD5"),
					"printStartPage", str(item.get("printStartPage")), "printEndPage", str(item.get("printEndPage")),
					"printedStartPage", printed ? str(item.get("printStartPage")) : "0", "printedEndPage", printed ? str(item.get("printEndPage")) : "0",
					"printPage", String.valueOf(item.get("surface")), "printedPage", printed ? String.valueOf(item.get("surface")) : "0",
					"copyCount", String.valueOf(copies), "paperType", item.get("paperType"),
					"duplexType", (Boolean) item.get("duplex") ? "2" : "0", "strategyNo", item.get("priceStrategyCode"),
					"printFailPage", left));
		}
		return map("printOrderNo", o.get("orderNo"), "memberCode", o.get("memberCode"),
				"memberName", table("members").get(o.get("memberCode")).get("name"), "orderAmount", o.get("amount"),
				"paidAmount", o.get("paidAmount"), "printPage", String.valueOf(o.get("printPage")),
				"printedPage", String.valueOf(o.get("printedPage")), "printerCode", o.get("printerCode"),
				"printerName", printer.get("printerName"), "status", batchStatus(List.of(o)),
				"printMethod", o.get("printMethod"), "billingMethod", o.get("billingMethod"), "printItemList", items);
	}

	private Map<String, Object> printerOrFail(String code) {
		Map<String, Object> printer = code == null ? null : table("printers").get(code);
		if (printer == null) {
			throw new Fail("PRINTER_NOT_FOUND", "打印机不存在");
		}
		return printer;
	}

	private static String authCode() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 8; i++) {
			sb.append("ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(ThreadLocalRandom.current().nextInt(32)));
		}
		return sb.toString();
	}

	/** a printer reports an order (an order number, a batch number or an authorisation code) printed or failed */
	void printed(String key, boolean ok) {
		synchronized (db) {
			for (Map<String, Object> o : new ArrayList<>(table("orders").values())) {
				if ("2".equals(o.get("status")) && (key.equals(o.get("orderNo")) || key.equals(o.get("batchNo")) || key.equals(o.get("authCode")))) {
					o.put("status", ok ? "3" : "4");
					if (ok) {
						o.put("printedPage", o.get("printPage"));
						o.put("printedSurface", o.get("printSurface"));
						o.put("printedPapers", o.get("printPapers"));
						Map<String, Object> printer = table("printers").get(o.get("printerCode"));
						if (printer != null) printer.put("surplusCount", String.valueOf(Math.max(0, num((String) printer.get("surplusCount"), 0) - (Integer) o.get("printPapers"))));
						mail((String) o.get("memberCode"), "您的打印订单" + o.get("orderNo") + "已打印完成。");
					}
				}
			}
		}
	}

	// ---------------------------------------------------------------- a member's orders

	private Map<String, Object> queryOrders(Map<String, String> p) {
		Map<String, Object> m = member(p);
		String type = p.getOrDefault("type", "1");
		List<Map<String, Object>> all = new ArrayList<>();
		for (Map<String, Object> o : newestFirst(table("orders").values())) {
			if (o.get("memberCode").equals(m.get("memberCode")) && type.equals(o.get("orderType"))) {
				all.add(orderListJson(o));
			}
		}
		int page = num(p.get("pageNumber"), 1), size = num(p.get("pageSize"), 10);
		return ok("orderList", slice(all, page, size), "pageNumber", String.valueOf(page), "totalPage", String.valueOf(pages(all.size(), size)));
	}

	private Map<String, Object> orderDetail(Map<String, String> p) {
		Map<String, Object> o = p.get("orderNo") == null ? null : table("orders").get(p.get("orderNo"));
		// an order a merchant's app handed over (thirdPartyAppPrint) is followed by its number alone
		Map<String, Object> m = o != null && String.valueOf(o.get("memberCode")).startsWith("merchant:") ? o : member(p);
		if (o == null || !o.get("memberCode").equals(m.get("memberCode"))) {
			throw new Fail("ORDER_NOT_FOUND", "订单不存在");
		}
		List<Map<String, Object>> files = new ArrayList<>();
		for (Map<String, Object> item : this.<Map<String, Object>>list(o, "items")) {
			files.add(map("fileName", item.get("printFileName"), "printRate", item.get("rate"),
					"totalPage", String.valueOf(item.get("pages")), "printCount", String.valueOf(item.get("copies"))));
		}
		Map<String, Object> j = orderListJson(o);
		j.putAll(ok("paymentType", "余额支付", "fileList", files, "totalCount", String.valueOf(o.get("printPage")),
				"succCount", String.valueOf(o.get("printedPage")), "printStatus", o.get("status")));
		return j;
	}

	private static final String[] STATUS = { "", "未支付", "未打印", "已完成", "打印失败" };

	private Map<String, Object> orderListJson(Map<String, Object> o) {
		return map("orderNo", o.get("orderNo"), "orderDate", o.get("orderDate"), "printType", "自助打印",
				"orderStatus", STATUS[Integer.parseInt((String) o.get("status"))], "amount", o.get("amount"), "discount", "0.00");
	}

	private static List<Map<String, Object>> newestFirst(java.util.Collection<Map<String, Object>> orders) {
		List<Map<String, Object>> out = new ArrayList<>(orders);
		Collections.reverse(out);
		return out;
	}

	// ---------------------------------------------------------------- recharges

	private Map<String, Object> activities(Map<String, String> p) {
		String amount = p.get("amount");
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> a : this.<Map<String, Object>>list("activities")) {
			if (amount == null || amount.isEmpty() || dec(amount).compareTo(dec(a.get("inpourAmount"))) >= 0) {
				out.add(a);
			}
		}
		return ok("activeList", out);
	}

	private Map<String, Object> createInpour(Map<String, String> p) {
		Map<String, Object> m = member(p);
		BigDecimal amount;
		try {
			amount = new BigDecimal(p.getOrDefault("amount", "").trim());
		} catch (NumberFormatException e) {
			amount = BigDecimal.ZERO;
		}
		if (amount.signum() <= 0 || amount.scale() > 2) {
			throw new Fail("AMOUNT_INVALID", "充值金额不正确");
		}
		BigDecimal present = BigDecimal.ZERO;
		for (Map<String, Object> a : this.<Map<String, Object>>list("activities")) {
			if (amount.compareTo(dec(a.get("inpourAmount"))) >= 0 && dec(a.get("presentAmount")).compareTo(present) > 0) {
				present = dec(a.get("presentAmount"));
			}
		}
		String inst = p.getOrDefault("instCode", "Alipay"), no = next("R");
		table("inpours").put(no, map("inpourOrderNo", no, "memberCode", m.get("memberCode"), "instCode", inst,
				"amount", money(amount), "present", money(present), "status", "0", "date", System.currentTimeMillis(), "balance", null));
		Map<String, String> args = new LinkedHashMap<>();
		if ("Wechat".equals(inst)) {
			args.put("url", "https://api.payment-notify.example/pay/unifiedorder");
			args.put("entity", "<xml><body>账户充值</body><out_trade_no>" + no + "</out_trade_no><total_fee>"
					+ amount.movePointRight(2).intValue() + "</total_fee><trade_type>APP</trade_type></xml>");
		} else {
			args.put("alipay", JSON.toJSONString(map("partner", "2088000000000000", "out_trade_no", no, "subject", "账户充值", "body", "账户充值",
					"total_fee", money(amount), "sign", "c3RhbmQtaW4=", "sign_type", "RSA")));
		}
		return ok("inpourOrderNo", no, "instArguments", args);
	}

	private Map<String, Object> paymentOrder(Map<String, String> p) {
		Map<String, Object> m = member(p);
		Map<String, Object> inpour = p.get("orderNo") == null ? null : table("inpours").get(p.get("orderNo"));
		if (inpour == null || !inpour.get("memberCode").equals(m.get("memberCode")) || !"0".equals(inpour.get("status"))) {
			throw new Fail("ORDER_NOT_FOUND", "充值订单不存在");
		}
		String no = next("Y");
		table("payments").put(no, map("paymentOrderNo", no, "orderNo", inpour.get("inpourOrderNo"), "method", p.get("PaymentMethod"), "paid", false));
		return ok("paymentOrderNo", no);
	}

	/** WeChat's unified order, standing in on the service's host: a prepay order the app hands to WeChat */
	private Map<String, Object> unifiedOrder() {
		// The request is not read: every call answers SUCCESS with a new prepay_id and carries no
		// sign or nonce_str, whereas WeChat Pay's unified order checks the request's signature and
		// fields and answers FAIL when they do not match.
		String xml = "<xml><return_code>SUCCESS</return_code><result_code>SUCCESS</result_code><appid>YOUR_WECHAT_APP_ID</appid>"
				+ "<mch_id>1000000001</mch_id><prepay_id>" + next("wx") + "</prepay_id></xml>";
		return map("type", "text/xml", "data", xml.getBytes(java.nio.charset.StandardCharsets.UTF_8));
	}

	/** the app's word on a payment; the balance grows only when the payment institution confirmed it */
	private Map<String, Object> notifyInpour(Map<String, String> p) {
		Map<String, Object> m = member(p);
		Map<String, Object> pay = p.get("paymentOrderNo") == null ? null : table("payments").get(p.get("paymentOrderNo"));
		Map<String, Object> inpour = pay == null ? null : table("inpours").get(pay.get("orderNo"));
		if (inpour == null || !inpour.get("memberCode").equals(m.get("memberCode"))) {
			throw new Fail("ORDER_NOT_FOUND", "支付订单不存在");
		}
		if (!"1".equals(inpour.get("status"))) {
			inpour.put("status", "0".equals(p.get("status")) ? "2" : "3");
		}
		return ok("balance", m.get("balance"));
	}

	/** the payment institution reports a payment order paid: the recharge and its present are credited */
	void confirmPayment(String paymentOrderNo) {
		synchronized (db) {
			Map<String, Object> pay = table("payments").get(paymentOrderNo);
			Map<String, Object> inpour = table("inpours").get(pay.get("orderNo"));
			pay.put("paid", true);
			if (!"1".equals(inpour.get("status"))) {
				Map<String, Object> m = table("members").get(inpour.get("memberCode"));
				m.put("balance", money(dec(m.get("balance")).add(dec(inpour.get("amount"))).add(dec(inpour.get("present")))));
				inpour.put("status", "1");
				inpour.put("balance", m.get("balance"));
				mail((String) m.get("memberCode"), "充值" + inpour.get("amount") + "元成功，赠送" + inpour.get("present") + "元。");
			}
		}
	}

	private static final Map<String, String> INPOUR_STATUS = Map.of("0", "待支付", "1", "充值成功", "2", "充值失败", "3", "确认中");

	/** orderProperty 1: recharges; 2: other records (payments for print orders) */
	private Map<String, Object> records(Map<String, String> p) {
		Map<String, Object> m = member(p);
		List<Map<String, Object>> all = new ArrayList<>();
		String time = "yyyy-MM-dd HH:mm:ss";
		if ("2".equals(p.get("orderProperty"))) {
			for (Map<String, Object> o : table("orders").values()) {
				if (o.get("memberCode").equals(m.get("memberCode"))) {
					all.add(map("inpourOrderNo", o.get("orderNo"), "inpourType", "打印消费", "inpourStatus", "支付成功",
							"inpourAmount", o.get("paidAmount"), "presentAmount", "0.00", "totalAmount", o.get("paidAmount"),
							"inpourDate", new SimpleDateFormat(time).format(new Date(Long.parseLong((String) o.get("orderDate")))),
							"userCode", m.get("memberCode"), "paymentStatus", "1", "sort", Long.parseLong((String) o.get("orderDate"))));
				}
			}
		} else {
			for (Map<String, Object> r : table("inpours").values()) {
				if (r.get("memberCode").equals(m.get("memberCode"))) {
					all.add(map("inpourOrderNo", r.get("inpourOrderNo"), "inpourType", "Wechat".equals(r.get("instCode")) ? "微信" : "支付宝",
							"inpourStatus", INPOUR_STATUS.get(r.get("status")), "inpourAmount", r.get("amount"),
							"presentAmount", r.get("present"), "totalAmount", money(dec(r.get("amount")).add(dec(r.get("present")))),
							"balance", r.get("balance"), "inpourDate", new SimpleDateFormat(time).format(new Date((Long) r.get("date"))),
							"userCode", m.get("memberCode"), "paymentStatus", r.get("status"), "sort", r.get("date")));
				}
			}
		}
		all.sort(Comparator.comparingLong(r -> (Long) r.get("sort")));
		if (!"2".equals(p.get("orderDirection"))) {
			Collections.reverse(all);
		}
		all.forEach(r -> r.remove("sort"));
		return ok("recordList", slice(all, num(p.get("pageNumber"), 1), num(p.get("pageSize"), 10)));
	}

	// ---------------------------------------------------------------- mails, feedback, versions, crashes

	private void mail(String memberCode, String content) {
		this.<Map<String, Object>>list("mails").add(map("memberCode", memberCode, "notifier", "系统消息", "content", content,
				"date", String.valueOf(System.currentTimeMillis())));
	}

	private Map<String, Object> mails(Map<String, String> p) {
		Map<String, Object> m = member(p);
		List<Map<String, Object>> all = new ArrayList<>();
		for (Map<String, Object> mail : newestFirst(this.<Map<String, Object>>list("mails"))) {
			if (mail.get("memberCode") == null || mail.get("memberCode").equals(m.get("memberCode"))) {
				all.add(map("notifier", mail.get("notifier"), "content", mail.get("content"), "date", mail.get("date")));
			}
		}
		return ok("mailList", slice(all, num(p.get("pageNumber"), 1), num(p.get("pageSize"), 20)));
	}

	private Map<String, Object> feedback(Map<String, String> p) {
		String content = p.getOrDefault("feedBackContent", "").trim();
		if (content.isEmpty() || p.get("mobile") == null) {
			throw new Fail("FEEDBACK_EMPTY", "请输入意见内容和手机号码");
		}
		this.<Map<String, Object>>list("feedback").add(map("userCode", p.get("userCode"), "mobile", p.get("mobile"),
				"feedBackType", p.get("feedBackType"), "feedBackContent", content, "time", System.currentTimeMillis()));
		return ok();
	}

	/** versionStatus: 00 no newer version, 01 a newer one, 02 a newer one that must be installed */
	private Map<String, Object> version(Map<String, String> p) {
		List<Map<String, Object>> versions = list("versions");
		int current = 0;
		if (p.get("versionCode") != null) {
			current = num(p.get("versionCode"), 0);
		} else {
			for (Map<String, Object> v : versions) {
				current = v.get("versionName").equals(p.get("version")) ? (Integer) v.get("versionCode") : current;
			}
		}
		Map<String, Object> latest = versions.get(versions.size() - 1);
		boolean force = false;
		for (Map<String, Object> v : versions) {
			force |= (Integer) v.get("versionCode") > current && (Boolean) v.get("forceUpdate");
		}
		boolean newer = (Integer) latest.get("versionCode") > current;
		return ok("versionId", latest.get("versionId"), "newVersion", latest.get("versionName"), "versionType", p.getOrDefault("versionType", "2"),
				"versionDes", latest.get("versionDes"), "versionStatus", newer ? (force ? "02" : "01") : "00", "forceUpdate", force,
				"versionUrlAddress", latest.get("url"), "newVersionUrlAddress", latest.get("url"), "upgradeUrl", latest.get("url"));
	}

	private Map<String, Object> crashReport(Map<String, String> p) {
		if (p.get("errorInfo") == null || p.get("errorInfo").isEmpty()) {
			throw new Fail("ERROR_INFO_EMPTY", "没有异常信息");
		}
		Map<String, Object> report = new LinkedHashMap<>(p);
		report.put("time", System.currentTimeMillis());
		this.<Map<String, Object>>list("crashes").add(report);
		return ok();
	}

	// ---------------------------------------------------------------- library, cloud files, third-party orders

	private Map<String, Object> classes(String code, String key) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> c : this.<Map<String, Object>>list("classes")) {
			if (code == null || code.isEmpty() || list(c, key).contains(code)) {
				out.add(map("classCode", c.get("classCode"), "className", c.get("className"), "childList", List.of()));
			}
		}
		return ok("classList", out);
	}

	private Map<String, Object> books(Map<String, String> p) {
		List<Map<String, Object>> all = new ArrayList<>();
		for (Map<String, Object> b : table("books").values()) {
			if (b.get("classCode").equals(p.get("classCode"))) {
				all.add(map("productCode", b.get("productCode"), "productName", b.get("productName"), "remarks", b.get("remarks"),
						"price", new BigDecimal((String) b.get("price")), "fileType", b.get("fileType")));
			}
		}
		int size = num(p.get("pageSize"), 10);
		return ok("bookList", slice(all, num(p.get("pageNo"), 1), size), "totalPages", pages(all.size(), size));
	}

	private Map<String, Object> book(Map<String, String> p) {
		Map<String, Object> b = p.get("productCode") == null ? null : table("books").get(p.get("productCode"));
		if (b == null) {
			throw new Fail("BOOK_NOT_FOUND", "图书不存在");
		}
		return b;
	}

	private Map<String, Object> cloudFiles(Map<String, String> p) {
		Map<String, Object> m = member(p);
		List<Map<String, Object>> all = new ArrayList<>();
		for (Map<String, Object> f : this.<Map<String, Object>>list("cloudFiles")) {
			if (f.get("memberCode").equals(m.get("memberCode"))) {
				all.add(map("fileId", f.get("fileId"), "fileName", f.get("fileName"), "fileType", f.get("fileType"), "fileURL", f.get("fileURL")));
			}
		}
		return ok("fileList", slice(all, num(p.get("pageNo"), 1), num(p.get("pageSize"), 20)));
	}

	/** a merchant's app hands over one of its orders: the order's file is printed at the merchant's cost */
	private Map<String, Object> thirdPartyPrint(Map<String, String> p) {
		Map<String, Object> mo = table("merchantOrders").get(p.get("merchantCode") + "/" + p.get("orderNo"));
		if (mo == null || !mo.get("userNo").equals(p.get("userNo")) || !mo.get("token").equals(p.get("token"))) {
			throw new Fail("ORDER_NOT_FOUND", "商户订单不存在");
		}
		if (mo.get("printOrderNo") == null) {
			String no = next("P");
			int pages = (Integer) mo.get("pages");
			table("orders").put(no, map("orderNo", no, "memberCode", "merchant:" + mo.get("merchantCode"), "printerCode", "",
					"authCode", authCode(), "orderType", "3", "status", "2", "orderDate", String.valueOf(System.currentTimeMillis()),
					"amount", mo.get("amount"), "paidAmount", mo.get("amount"), "printPage", pages, "printSurface", pages,
					"printPapers", pages, "printedPage", 0, "printedSurface", 0, "printedPapers", 0, "printMethod", "A",
					"billingMethod", "A", "items", new ArrayList<>(), "batchNo", null));
			mo.put("printOrderNo", no);
		}
		Map<String, Object> o = table("orders").get(mo.get("printOrderNo"));
		return ok("orderNo", o.get("orderNo"), "authCode", o.get("authCode"), "fileUrl", mo.get("fileUrl"),
				"fileName", mo.get("fileName"), "amount", o.get("amount"), "merchantCode", mo.get("merchantCode"));
	}

	// ---------------------------------------------------------------- seed data

	/** a new data set: members, print points with printers and prices, library, mails, versions, ... */
	static Map<String, Object> seed() {
		Map<String, Object> db = new LinkedHashMap<>();
		for (String t : new String[] { "members", "tokens", "checkCodes", "printers", "strategies", "orders", "batches", "groups",
				"inpours", "payments", "books", "merchantOrders", "blobs" }) {
			db.put(t, new LinkedHashMap<>());
		}
		for (String l : new String[] { "calls", "points", "activities", "mails", "feedback", "crashes", "versions", "labers",
				"classes", "cloudFiles", "cleartext" }) {
			db.put(l, new ArrayList<>());
		}
		db.put("seq", new AtomicLong());
		PrintService s = new PrintService(db);
		s.addMember("M0001", "13800000000", "123456", "小印", "50.00");
		s.addMember("M0002", "13800000001", "123456", "学生甲", "20.00");
		s.addMember("M0003", "13800000002", "123456", "学生乙", "0.50");
		s.table("groups").put("G0001", map("groupCode", "G0001", "groupName", "三年二班", "owner", "M0001",
				"members", new ArrayList<>(List.of("M0002", "M0003"))));

		// print points around the location stand-in's default (39.915, 116.404)
		s.addPoint("PT01", "王府井打印点", "北京市东城区王府井大街1号", "39.9147", "116.4108");
		s.addPoint("PT02", "前门打印点", "北京市东城区前门大街20号", "39.8995", "116.3977");
		s.addPoint("PT03", "西单打印点", "北京市西城区西单北大街120号", "39.9075", "116.3743");
		s.addPoint("PT04", "中关村打印点", "北京市海淀区中关村大街27号", "39.9834", "116.3162");
		s.addPrinter("PR0101", "PT01", "SN1001", "王府井1号机", "黑白激光", "127.0.0.21", "0.50", "0.40", false);
		s.addPrinter("PR0102", "PT01", "SN1002", "王府井2号机", "彩色激光", "127.0.0.22", "1.50", "1.20", true);
		s.addPrinter("PR0201", "PT02", "SN2001", "前门1号机", "黑白激光一体机", "127.0.0.23", "0.50", "0.40", false);
		s.addPrinter("PR0301", "PT03", "SN3001", "西单1号机", "黑白激光", "127.0.0.24", "0.60", "0.50", false);
		s.addPrinter("PR0401", "PT04", "SN4001", "中关村1号机", "彩色激光", "127.0.0.25", "1.50", "1.20", true);

		for (String[] a : new String[][] { { "50.00", "5.00" }, { "100.00", "15.00" }, { "200.00", "40.00" } }) {
			s.<Map<String, Object>>list("activities").add(map("inpourAmount", a[0], "presentAmount", a[1]));
		}
		long day = 24L * 3600 * 1000, now = System.currentTimeMillis();
		s.<Map<String, Object>>list("mails").add(map("memberCode", null, "notifier", "系统公告", "content", "欢迎使用云打印，附近的打印点可在地图上查看。", "date", String.valueOf(now - 3 * day)));
		s.<Map<String, Object>>list("mails").add(map("memberCode", null, "notifier", "充值活动", "content", "充100元送15元，充200元送40元。", "date", String.valueOf(now - 2 * day)));
		s.<Map<String, Object>>list("mails").add(map("memberCode", "M0001", "notifier", "系统消息", "content", "您的账户已开通，赠送余额50元。", "date", String.valueOf(now - day)));

		String apk = FILES.replace("printservice", "update-server") + "/dlomg/eprint/eprint-1.1.0.apk";
		s.<Map<String, Object>>list("versions").add(map("versionId", "V3", "versionCode", 3, "versionName", "1.0.3", "versionDes", "首个版本", "forceUpdate", false, "url", apk));
		s.<Map<String, Object>>list("versions").add(map("versionId", "V4", "versionCode", 4, "versionName", "1.1.0", "versionDes", "新增图书馆和批量打印", "forceUpdate", false, "url", apk));
		s.blob("/dlomg/eprint/eprint-1.1.0.apk", "application/vnd.android.package-archive",
				apk("<manifest package=\"com.obletix.eprint\" versionCode=\"4\" versionName=\"1.1.0\"/>"));
		// the package UpdateAppService fetches: a placeholder of its own
		s.blob("/dlomg/weishi/weishi_guanwang.apk", "application/vnd.android.package-archive",
				apk("<manifest package=\"placeholder.weishi\" versionCode=\"1\" versionName=\"1.0\"/>"));

		byte[] cover = jpeg(new Color(0xE0, 0x60, 0x5F));
		s.blob("/79/19/1900474864-1_l_4.jpg", "image/jpeg", cover);
		s.addLaber("L001", false, "labers");
		s.addLaber("L002", false, "labers");
		s.addLaber("MC001", true, "merchants");
		s.<Map<String, Object>>list("classes").add(map("classCode", "C01", "className", "语文", "labers", List.of("L001"), "merchants", List.of("MC001")));
		s.<Map<String, Object>>list("classes").add(map("classCode", "C02", "className", "数学", "labers", List.of("L001", "L002"), "merchants", List.of("MC001")));
		s.<Map<String, Object>>list("classes").add(map("classCode", "C03", "className", "英语", "labers", List.of("L002"), "merchants", List.of()));
		s.addBook("B0001", "C01", "一年级语文练习", "课文生字练习", "0.10", 4);
		s.addBook("B0002", "C02", "口算题卡", "二十以内加减法", "0.10", 3);
		s.addBook("B0003", "C03", "英语单词卡", "常用单词图卡", "0.20", 1);

		s.blob("/files/cloud/CF0001.pdf", "application/pdf", pdf("CF0001", 2));
		s.blob("/files/cloud/CF0002.jpg", "image/jpeg", jpeg(new Color(0x3A, 0x7B, 0xD5)));
		s.<Map<String, Object>>list("cloudFiles").add(map("fileId", "CF0001", "memberCode", "M0001", "fileName", "课程表.pdf", "fileType", "1", "fileURL", FILES + "/files/cloud/CF0001.pdf"));
		s.<Map<String, Object>>list("cloudFiles").add(map("fileId", "CF0002", "memberCode", "M0001", "fileName", "照片.jpg", "fileType", "2", "fileURL", FILES + "/files/cloud/CF0002.jpg"));

		s.blob("/files/merchant/MO0001.pdf", "application/pdf", pdf("MO0001", 2));
		s.table("merchantOrders").put("MC001/MO0001", map("merchantCode", "MC001", "orderNo", "MO0001", "userNo", "U0001",
				"token", "MT0001", "amount", "1.00", "pages", 2, "fileName", "MO0001.pdf", "fileUrl", FILES + "/files/merchant/MO0001.pdf",
				"printOrderNo", null));
		return db;
	}

	private void addPoint(String id, String name, String address, String lat, String lon) {
		this.<Map<String, Object>>list("points").add(map("pointId", id, "pointName", name, "address", address, "lat", lat, "lon", lon));
	}

	private void addPrinter(String code, String pointId, String sn, String name, String type, String ip, String simplex, String duplex,
			boolean colour) {
		table("printers").put(code, map("printerId", code.substring(2), "printerCode", code, "printerName", name, "printDevSn", sn,
				"printerIp", PrinterStandIn.address(ip), "printType", type, "printerStatus", "online", "surplusCount", "500", "mobile", "010-6512" + sn.substring(2),
				"pointId", pointId, "wifiSsid", "EPRINT-" + sn, "wifiPassword", "12345678", "index", 0,
				"createTime", System.currentTimeMillis() - 90L * 24 * 3600 * 1000));
		String ink = colour ? "_COLOR" : "_BW";
		table("strategies").put(code + "_SIMPLEX_A4" + ink, map("paramId", code + "_SIMPLEX_A4" + ink, "printerCode", code, "paperType", "1", "printRate", simplex, "duplex", false));
		table("strategies").put(code + "_DUPLEXTOP_A4" + ink, map("paramId", code + "_DUPLEXTOP_A4" + ink, "printerCode", code, "paperType", "1", "printRate", duplex, "duplex", true));
	}

	private void addLaber(String code, boolean merchant, String kind) {
		blob("/files/library/" + code + ".jpg", "image/jpeg", jpeg(merchant ? new Color(0x2E, 0x8B, 0x57) : new Color(0xF0, 0xA0, 0x30)));
		this.<Map<String, Object>>list("labers").add(map("laberCode", code, "imgURL", FILES + "/files/library/" + code + ".jpg", "merchant", merchant));
	}

	private void addBook(String code, String classCode, String name, String remarks, String price, int pages) {
		boolean pdf = pages > 1;
		String path = "/files/library/" + code + (pdf ? ".pdf" : ".jpg"), view = "/files/library/" + code + "-view" + (pdf ? ".pdf" : ".jpg");
		blob(path, pdf ? "application/pdf" : "image/jpeg", pdf ? pdf(code, pages) : jpeg(new Color(0x88, 0x55, 0xCC)));
		blob(view, pdf ? "application/pdf" : "image/jpeg", pdf ? pdf(code, 1) : jpeg(new Color(0x88, 0x55, 0xCC)));
		table("books").put(code, map("productCode", code, "classCode", classCode, "productName", name, "remarks", remarks,
				"price", price, "fileType", pdf ? "1" : "2", "pages", pages, "downloadUrl", FILES + path, "viewUrl", FILES + view));
	}

	private void blob(String path, String type, byte[] data) {
		table("blobs").put(path, map("type", type, "data", data));
	}

	/** a PDF of the given pages, page i showing i bars (no fonts needed) */
	private static byte[] pdf(String title, int pages) {
		try (PDDocument doc = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
			doc.getDocumentInformation().setTitle(title);
			for (int i = 1; i <= pages; i++) {
				PDPage page = new PDPage(PDRectangle.A4);
				doc.addPage(page);
				try (PDPageContentStream draw = new PDPageContentStream(doc, page)) {
					for (int bar = 0; bar < i; bar++) {
						draw.addRect(72 + bar * 30, 700, 20, 60);
					}
					draw.fill();
				}
			}
			doc.save(out);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] jpeg(Color color) {
		BufferedImage image = new BufferedImage(240, 320, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 240, 320);
		g.setColor(color);
		g.fillRect(20, 20, 200, 280);
		g.dispose();
		try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
			ImageIO.write(image, "jpg", out);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** a package holding only the given manifest */
	private static byte[] apk(String manifest) {
		try (ByteArrayOutputStream bytes = new ByteArrayOutputStream()) {
			try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
				zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
				zip.write(manifest.getBytes("UTF-8"));
				zip.closeEntry();
			}
			return bytes.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	// ---------------------------------------------------------------- small helpers

	@SuppressWarnings("unchecked")
	Map<String, Map<String, Object>> table(String name) {
		return (Map<String, Map<String, Object>>) db.get(name);
	}

	@SuppressWarnings("unchecked")
	private Map<String, String> tokens() {
		return (Map<String, String>) db.get("tokens");
	}

	@SuppressWarnings("unchecked")
	<T> List<T> list(String name) {
		return (List<T>) db.get(name);
	}

	@SuppressWarnings("unchecked")
	private <T> List<T> list(Map<String, Object> m, String key) {
		return (List<T>) m.get(key);
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	/** a successful answer: result "1" (the /api/ style) and success true (the openapi style) */
	private static Map<String, Object> ok(Object... kv) {
		Map<String, Object> m = map("result", "1", "success", true);
		m.putAll(map(kv));
		return m;
	}

	private String next(String prefix) {
		long n = ((AtomicLong) db.get("seq")).incrementAndGet();
		return prefix + new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%04d", n);
	}

	private static <T> List<T> slice(List<T> all, int page, int size) {
		int from = Math.max(0, (page - 1) * size);
		return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
	}

	private static <T> List<T> first(List<T> all, int n) {
		return slice(all, 1, n);
	}

	private static int pages(int count, int size) {
		return Math.max(1, (count + size - 1) / size);
	}

	private static int num(String s, int otherwise) {
		try {
			return s == null ? otherwise : Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	private static String str(Object o) {
		return o == null ? null : String.valueOf(o);
	}

	private static BigDecimal dec(Object o) {
		return new BigDecimal(String.valueOf(o));
	}

	private static String money(BigDecimal d) {
		return d.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}
}
