/*
 * Robolectric tests cover print points on a map, finding a printer by its QR code, reprinting
 * batch orders and choosing members from groups. setUp clears the static printer, location and
 * batch flags that BaseActivity, BatchDetailsActivity and Other keep, and puts the phone on the
 * print point's Wi-Fi. tearDown restores the location and checks that no secret went over plain
 * HTTP. Batches are applied for and queried by direct HTTPS form calls that use the token and
 * member code that sign-in saved. Screens are reached by taps: nextIntent() drains the
 * application's started-activity queue until the wanted class appears, and open() builds that
 * activity from its intent.
 */
package com.obletix.eprint.ui;

import static com.obletix.eprint.ui.CloudPrintJobsTest.text;
import static com.obletix.eprint.ui.CloudPrintJobsTest.waitFor;
import static com.obletix.eprint.ui.CloudPrintJobsTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.obletix.eprint.BaseActivity;
import com.obletix.eprint.R;
import com.obletix.eprint.entity.PrinterListOld;
import com.obletix.eprint.other.Other;
import com.obletix.eprint.service.PrintService;
import com.obletix.eprint.sprint.DirectPrintAndScanJobsTest;
import com.obletix.eprint.sprint.common.CommonMeta;
import com.obletix.eprint.sprint.network.WifiNetwork;
import com.obletix.eprint.zxing.CaptureActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.CameraFeed;
import standin.PrintServiceStandIn;
import standin.PrinterStandIn;

/** Jobs 7 (print points), 8 (printer by QR code), 14 (batch orders) and the member groups. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DirectPrintAndScanJobsTest.JoiningWifi.class) // the app's Wi-Fi switch joins the network it enables
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrintPointAndPrinterJobsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Started and reset before each test, so orders and batches never carry over.
	 */
	PrintServiceStandIn service;

	@Before
	public void setUp() {
		service = PrintServiceStandIn.start();
		service.reset();
		// These statics outlive a single activity, so a test would otherwise see printers,
		// locations or a print in progress left by an earlier test.
		BaseActivity.mPrinterMap.clear();
		BaseActivity.mPrinterList = null;
		BaseActivity.mSprintUtil = null;
		BaseActivity.bdLocation = null;
		BatchDetailsActivity.printing = false;
		BatchDetailsActivity.isQueryPrinter = false;
		Other.memberList.clear();
		// the phone is on the print point's Wi-Fi
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setSSID("demoprintap");
		// Sets the connection on the wifiManager that the app's WifiNetwork singleton holds, so
		// the app sees this Wi-Fi.
		shadowOf(WifiNetwork.getInstance(RuntimeEnvironment.getApplication()).wifiManager).setConnectionInfo(wifi);
	}

	@After
	public void tearDown() {
		// The location LocationClient reports is static, and noPrintPointNearby moves it, so it is
		// restored for the next test.
		LocationClient.setLocation(new BDLocation(39.915, 116.404, 30f));
		assertEquals("tokens or passwords sent over plain HTTP", "[]", String.valueOf(service.cleartextSecrets()));
	}

	/** Job 7: the points near the phone on the map, a point's printers on to print; the list and one point's map. */
	@Test
	public void printPointsOnTheMapInTheListAndAlone() throws Exception {
		Activity main = startApp();
		main.findViewById(R.id.lin_2).performClick();
		ActivityController<PointListMapActivity> mapController =
				Robolectric.buildActivity(PointListMapActivity.class, nextIntent(PointListMapActivity.class)).setup();
		PointListMapActivity mapScreen = mapController.get();
		BaiduMap map = map(mapScreen);
		assertTrue(waitFor(() -> map.getMarkers().size() == 3)); // PT04 is 11 km away
		Marker shown = map.getMarkers().get(0);
		mapController.pause().resume(); // back on the map: the points are shown again, once
		// After resume the old marker objects are gone and there are still three, so the points
		// were drawn again and not added twice.
		assertTrue(waitFor(() -> !map.getMarkers().contains(shown) && map.getMarkers().size() == 3));

		Marker point = marker(map, "王府井打印点");
		// A marker click opens its info window; clicking the window opens the point's print
		// screen.
		assertTrue(map.clickMarker(point));
		map.getInfoWindow().click();
		next(DEPrintActivity.class);
		List<String> printers = new ArrayList<String>();
		// Opening the point's print screen fills BaseActivity's printer list with that point's
		// printers.
		for (PrinterListOld p : BaseActivity.mPrinterList) {
			printers.add(p.getPrinterCode());
		}
		assertEquals(Arrays.asList("PR0101", "PR0102"), printers);

		// The right button switches from the map to the list of points.
		mapScreen.findViewById(R.id.right_btn).performClick();
		PrintPointActivity list = next(PrintPointActivity.class);
		waitForText(list, "前门打印点");
		// The point's address row is clicked, which opens that one point's map.
		waitForText(list, "北京市东城区王府井大街1号").performClick();
		PointDetailMapActivity detail = next(PointDetailMapActivity.class);
		assertEquals(1, map(detail).getMarkers().size());
		assertEquals("王府井打印点", map(detail).getMarkers().get(0).getTitle());
	}

	/** Job 8: Me, scan a printer's QR code, the printer's details and its orders. */
	@Test
	public void printerFoundByItsQrCodeShowsItsDetailsAndOrders() throws Exception {
		MainActivity main = startApp();
		signIn(main);
		String batch = batch(picture());
		// Marking the batch printed gives the printer a printed total to show.
		service.orderPrinted(batch);

		main.findViewById(R.id.file_list).performClick();
		Intent scan = nextIntent(CaptureActivity.class);
		// scanQr returns the intent of the screen the scan opened; open() checks it is the printer
		// info screen.
		PrinterInfoActivity info = open(scanQr(main, scan, "SSN1001"), PrinterInfoActivity.class);
		assertTrue(waitFor(() -> text(info, R.id.printer_name).equals("打印机名称：王府井1号机")));
		assertEquals("单价：¥0.50 元", text(info, R.id.price));
		// The batch has two members with one page each, so 2 sheets.
		assertEquals("累计：2 张", text(info, R.id.totalCount));

		info.findViewById(R.id.query_order).performClick();
		PrinterOrderActivity orders = next(PrinterOrderActivity.class);
		// Both child orders of the batch must be listed on the printer's orders screen.
		List<String> children = childOrders(batch);
		waitForText(orders, children.get(0));
		waitForText(orders, children.get(1));
	}

	/** Job 14: Me, the batches, a failed one's details, its children, and printing it again. */
	@Test
	public void failedBatchIsShownAndContinued() throws Exception {
		MainActivity main = startApp();
		signIn(main);
		String batch = batch(picture());
		service.orderFailed(batch);
		// The printer is reset and the print service made bindable before printing begins.
		PrinterStandIn.start().reset();
		bindPrintService();

		// The batch list entry on the Me tab appears only once the member has batches.
		assertTrue(waitFor(() -> main.findViewById(R.id.band_order_list).getVisibility() == View.VISIBLE));
		main.findViewById(R.id.band_order_list).performClick();
		BindPrinterOrderActivity batches = next(BindPrinterOrderActivity.class);
		clickRow(waitForText(batches, batch));
		BatchDetailsActivity details = next(BatchDetailsActivity.class);
		assertTrue(waitFor(() -> text(details, R.id.orderStatus).equals("订单状态：打印失败")));
		// Both children failed with the batch, so 2.
		assertEquals("失败学生数：（2）", text(details, R.id.fail_count));
		details.findViewById(R.id.fail_title).performClick(); // opens the failed children
		waitForText(details, "学生甲");
		assertEquals(View.VISIBLE, details.findViewById(R.id.print_btn).getVisibility());

		details.findViewById(R.id.print_btn).performClick();
		next(PrintInfoActivity.class);
		next(PrintResultActivity.class);
		for (String child : childOrders(batch)) {
			// Status is read from the service for each child order of the batch.
			assertEquals("3", service.order(child).get("status")); // printed this time
		}
	}

	/** Member groups: from the print screen, the groups, a group's members, one chosen and handed back. */
	@Test
	public void membersChosenFromAGroupGoBackToThePrintScreen() throws Exception {
		MainActivity main = startApp();
		signIn(main);
		main.findViewById(R.id.lin_1).performClick();
		main.findViewById(R.id.phone_image).performClick();
		// The picture picker was started for a result; it is answered with a file Uri as if the
		// member chose that picture.
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));
		PrintUpActivity up = next(PrintUpActivity.class);
		assertTrue(waitFor(() -> up.findViewById(R.id.bind_print_info).getVisibility() == View.VISIBLE));

		up.findViewById(R.id.bind_print).performClick();
		Intent select = nextIntent(MemberGroupSelectActivity.class);
		MemberGroupSelectActivity groups = open(select, MemberGroupSelectActivity.class);
		clickRow(waitForText(groups, "三年二班"));
		clickRow(waitForText(groups, "学生甲"));
		groups.findViewById(R.id.right).performClick();
		assertTrue(groups.isFinishing());

		// The chosen group member is handed back by hand: Robolectric does not pass a result
		// between activities it built separately.
		shadowOf(up).receiveResult(select, shadowOf(groups).getResultCode(), shadowOf(groups).getResultIntent());
		// One member, M0002, was chosen.
		assertEquals("1人", text(up, R.id.member_count));
		assertEquals("M0002", Other.memberList.get(0).getMemberCode());
	}

	/**
	 * Job 14, printing again: a batch whose printer is not near (the search cancelled, then asked
	 * again), then batches on two printers, the second with the phone on its home Wi-Fi: each batch
	 * is printed on its own printer.
	 */
	@Test
	public void batchesArePrintedAgainOnTheirOwnPrinters() throws Exception {
		MainActivity main = startApp();
		signIn(main);
		PrinterStandIn printers = PrinterStandIn.start();
		printers.reset();
		bindPrintService();
		// PR0401 is a printer whose search fails in this test, so the print button leads to the
		// not-found dialog.
		String far = batch(picture(), "PR0401");
		service.orderFailed(far);
		BatchDetailsActivity details = details(main, far);
		// Tapped twice to show that after a cancel the search can be asked for again.
		for (int tap = 0; tap < 2; tap++) {
			AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
			details.findViewById(R.id.print_btn).performClick();
			// Waits until a dialog other than the one shown before appears, so each tap is judged
			// by its own dialog.
			assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before));
			AlertDialog notFound = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("附近未找到[中关村1号机]打印机!", shadowOf(notFound).getMessage().toString());
			notFound.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			// Runs the cancel's follow-up before the next tap.
			shadowOf(Looper.getMainLooper()).idle();
		}

		for (String printer : new String[] { "PR0101", "PR0102" }) {
			String batch = batch(picture(), printer);
			service.orderFailed(batch);
			if (printer.equals("PR0102")) { // the phone is on its home Wi-Fi; the print point's is in reach
				// The scan result shows the print point's network, while the connection below is
				// another network.
				ScanResult ap = new ScanResult();
				ap.SSID = CommonMeta.SSID_A_NAME;
				WifiManager wifi = WifiNetwork.getInstance(RuntimeEnvironment.getApplication()).wifiManager;
				shadowOf(wifi).setScanResults(Arrays.asList(ap));
				WifiInfo home = ShadowWifiInfo.newInstance();
				shadowOf(home).setSSID("home");
				shadowOf(wifi).setConnectionInfo(home);
			}
			details(main, batch).findViewById(R.id.print_btn).performClick();
			next(PrintInfoActivity.class);
			next(PrintResultActivity.class);
		}
		// Each printer address got exactly one job, so neither batch went to the other's printer
		// and the far batch printed nothing.
		assertEquals(1, printers.jobs("127.0.0.21").size());
		assertEquals(1, printers.jobs("127.0.0.22").size());
	}

	// ---------------------------------------------------------------- the branches these screens rest on

	/** Job 7: far from every print point the map says so and shows no marker. */
	@Test
	public void noPrintPointNearby() throws Exception {
		// Moves the reported location far from every print point.
		LocationClient.setLocation(new BDLocation(31.23, 121.47, 30f));
		Activity main = startApp();
		main.findViewById(R.id.lin_2).performClick();
		PointListMapActivity mapScreen = next(PointListMapActivity.class);
		assertTrue(waitFor(() -> "附近没有找到打印点".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(0, map(mapScreen).getMarkers().size());
	}

	/** Job 8: a code that is no printer's code, and a code that is not a printer code at all. */
	@Test
	public void unknownAndUnreadablePrinterCodes() throws Exception {
		MainActivity main = startApp();
		signIn(main);
		main.findViewById(R.id.file_list).performClick();
		// SXX9999 is a code no printer has.
		PrinterInfoActivity info = open(scanQr(main, nextIntent(CaptureActivity.class), "SXX9999"), PrinterInfoActivity.class);
		assertTrue(waitFor(() -> text(info, R.id.logod_text).equals("未找到此打印机信息！")));
		// The orders link is hidden when no printer was found.
		assertEquals(View.GONE, info.findViewById(R.id.query_order).getVisibility());
		Robolectric.buildActivity(PrinterOrderActivity.class,
				new Intent(main, PrinterOrderActivity.class).putExtra("printerDevSn", "SXX9999")).setup();
		// Opened directly with the unknown code, the printer's orders screen shows the same
		// message as a toast.
		assertTrue(waitFor(() -> ShadowToast.showedToast("未找到此打印机信息！")));

		main.findViewById(R.id.file_list).performClick();
		// A web address is not a printer code: no screen opens and a dialog says the code is
		// unreadable.
		assertEquals(null, scanQr(main, nextIntent(CaptureActivity.class), "http://printer.example/SN1001"));
		assertEquals("无法识别的条形码！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	/** Jobs 8 and 14: a printer with no orders and a member with no batches: each empty list shows its note. */
	@Test
	public void emptyOrderListsShowTheirNote() throws Exception {
		MainActivity main = startApp();
		signIn(main);
		PrinterOrderActivity orders = Robolectric.buildActivity(PrinterOrderActivity.class,
				new Intent(main, PrinterOrderActivity.class).putExtra("printerDevSn", "SN2001")).setup().get();
		assertTrue(waitFor(() -> orders.findViewById(R.id.logod_text).getVisibility() == View.VISIBLE));
		BindPrinterOrderActivity batches = Robolectric.buildActivity(BindPrinterOrderActivity.class).setup().get();
		assertTrue(waitFor(() -> batches.findViewById(R.id.logod_text).getVisibility() == View.VISIBLE));
	}

	/**
	 * Job 14: a batch not yet printed, one printing, one printed, one failed whose picture is no longer
	 * on the phone: each shown, none offered to print again.
	 */
	@Test
	public void batchStatesWithoutPrintingAgain() throws Exception {
		MainActivity main = startApp();
		signIn(main);
		String waiting = batch(picture());
		String printing = batch(picture());
		// One of the two children printed makes the batch printing with one success.
		service.orderPrinted(childOrders(printing).get(0));
		String printed = batch(picture());
		service.orderPrinted(printed);
		File gone = picture();
		String failed = batch(gone);
		service.orderFailed(failed);
		// Deleted after the batch is applied for, since the file's MD5 is needed when applying.
		assertTrue(gone.delete());

		// Each entry is a batch number, its status text and its expected success count; for
		// example the printing batch has 1 of its 2 children printed.
		String[][] expected = { { waiting, "未打印", "0" }, { printing, "打印中", "1" }, { printed, "打印成功", "2" },
				{ failed, "打印失败", "0" } };
		for (String[] e : expected) {
			BatchDetailsActivity details = Robolectric.buildActivity(BatchDetailsActivity.class,
					new Intent(main, BatchDetailsActivity.class).putExtra("orderNo", e[0])).setup().get();
			assertTrue(e[1], waitFor(() -> text(details, R.id.orderStatus).equals("订单状态：" + e[1])));
			assertEquals("成功学生数：（" + e[2] + "）", text(details, R.id.suc_count));
			// None of these states offers printing again, including the failed batch whose picture
			// is gone.
			assertEquals(View.GONE, details.findViewById(R.id.print_btn).getVisibility());
		}
	}

	// ---------------------------------------------------------------- a person's steps

	/** the launcher activity, then the home screen it opens */
	private MainActivity startApp() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Robolectric.buildActivity(LoadingActivity.class, launch).setup();
		MainActivity main = next(MainActivity.class);
		// Waits for the first location, since the map and printer searches use it.
		assertTrue(waitFor(() -> BaseActivity.bdLocation != null));
		return main;
	}

	/** Me, the sign-in link, the member's mobile number and password */
	private void signIn(MainActivity main) throws Exception {
		main.findViewById(R.id.lin_4).performClick();
		// Lets the Me tab show its sign-in link before it is tapped.
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.textView1).performClick();
		SignInActivity in = next(SignInActivity.class);
		shadowOf(in).setCurrentFocus(in.findViewById(R.id.pwd_content)); // typed last
		((TextView) in.findViewById(R.id.name_pd)).setText("13800000000");
		((TextView) in.findViewById(R.id.pwd_content)).setText("123456");
		in.findViewById(R.id.dl_btn).performClick();
		assertTrue(waitFor(in::isFinishing));
	}

	/** shows a QR code to the camera the scan screen opened; hands its answer back: the screen then opened, or null */
	private Intent scanQr(MainActivity main, Intent scan, String text) throws Exception {
		// The capture screen is built from the intent the Me tab started, so it returns its result
		// to the same request.
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
		BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
		int[] argb = new int[240 * 240];
		for (int i = 0; i < argb.length; i++) {
			// Row-major: pixel i is column i % 240 and row i / 240, e.g. i = 241 is (1, 1); set
			// modules are black, others white.
			argb[i] = qr.get(i % 240, i / 240) ? 0xff000000 : 0xffffffff;
		}
		assertTrue(CameraFeed.show(capture, argb, 240, 240));
		// The capture screen finishes after reading a code, whatever the code says.
		assertTrue(waitFor(capture::isFinishing));
		// Its result is delivered to the main screen by hand, which then decides what to open.
		shadowOf(main).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		// Null when the main screen opened nothing.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** a tap on the list row that holds the view */
	private static void clickRow(View inRow) {
		View row = inRow;
		// Climbs parents until the view that is a direct child of the AdapterView, the row itself.
		while (!(row.getParent() instanceof AdapterView)) {
			row = (View) row.getParent();
		}
		AdapterView<?> list = (AdapterView<?>) row.getParent();
		int position = list.getPositionForView(row);
		// Clicks with the row's real position and id, so the list's item listener sees what a tap
		// would give.
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private File picture() throws Exception {
		// A new file for each call, in a folder JUnit deletes after the test.
		File f = File.createTempFile("photo", ".jpg", tmp.getRoot());
		try (FileOutputStream out = new FileOutputStream(f)) {
			// A 240×320 JPEG with every pixel black.
			ImageIO.write(new java.awt.image.BufferedImage(240, 320, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", out);
		}
		return f;
	}

	// ---------------------------------------------------------------- batches at the print service

	/**
	 * A batch on 王府井1号机 for the signed-in member and 学生甲, one page of a picture on the phone
	 * each, as the print screen applies for it; the batch number.
	 */
	private String batch(File file) throws Exception {
		// Defaults to PR0101, the printer the QR tests scan.
		return batch(file, "PR0101");
	}

	private String batch(File file, String printerCode) throws Exception {
		// Token and member code are read from what sign-in saved, so sign in first; if not signed
		// in, empty strings are sent.
		SharedPreferences pref = RuntimeEnvironment.getApplication().getSharedPreferences("User_preservation", Context.MODE_PRIVATE);
		JSONObject item = new JSONObject();
		item.put("printFileName", file.getName());
		item.put("printFilePath", file.getAbsolutePath());
		item.put("printFileType", "IMG");
		item.put("printFileMD5", Other.getMd5ByFile(file));
		item.put("printFileMode", "00");
		item.put("printStartPage", "0");
		item.put("printEndPage", "1");
		item.put("copyCount", "1");
		// PR0101 gets the black-and-white A4 strategy, any other printer colour, e.g. PR0102
		// becomes "PR0102_SIMPLEX_A4_COLOR".
		item.put("priceStrategyCode", printerCode + (printerCode.equals("PR0101") ? "_SIMPLEX_A4_BW" : "_SIMPLEX_A4_COLOR"));
		// Two members, the signed-in one and M0002, so the batch has two child orders.
		JSONObject res = call("/atm-openapi/authprint/apply", "token", pref.getString("token", ""),
				"memberCode", pref.getString("userCode", ""), "printerCode", printerCode,
				"otherMemberCodes", JSON.toJSONString(Arrays.asList(pref.getString("userCode", ""), "M0002")),
				"printFiles", JSON.toJSONString(Arrays.asList(item)));
		assertTrue(res.toString(), res.getBooleanValue("success"));
		return res.getString("batchPrintOrderNo");
	}

	/** a batch's details, once shown */
	private BatchDetailsActivity details(MainActivity main, String batch) throws Exception {
		BatchDetailsActivity details = Robolectric.buildActivity(BatchDetailsActivity.class,
				new Intent(main, BatchDetailsActivity.class).putExtra("orderNo", batch)).setup().get();
		// Waits until the print button is shown, so this is only for batches that offer printing
		// again.
		assertTrue(waitFor(() -> details.findViewById(R.id.print_btn).getVisibility() == View.VISIBLE));
		return details;
	}

	/** the system binds the app's print service for the print screen that asks for it by its action */
	private static void bindPrintService() {
		Application app = RuntimeEnvironment.getApplication();
		// Any bindService for this action in the app's package gets the binder of a PrintService
		// built here.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.obletix.eprint.service.PrintService").setPackage(app.getPackageName()),
				new ComponentName(app, PrintService.class), Robolectric.buildService(PrintService.class).create().get().onBind(null));
	}

	private List<String> childOrders(String batch) throws Exception {
		SharedPreferences pref = RuntimeEnvironment.getApplication().getSharedPreferences("User_preservation", Context.MODE_PRIVATE);
		JSONObject res = call("/atm-openapi/authprint/query", "token", pref.getString("token", ""),
				"memberCode", pref.getString("userCode", ""), "authPrintOrderNo", batch);
		List<String> out = new ArrayList<String>();
		// Child order numbers are returned in the order the service lists them.
		for (Object o : res.getJSONArray("printOrderList")) {
			out.add(((JSONObject) o).getString("printOrderNo"));
		}
		return out;
	}

	private static JSONObject call(String path, String... form) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < form.length; i += 2) {
			// Form pairs alternate key and value, values URL-encoded as UTF-8.
			body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL("https://api.print.example" + path).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		// The JSON reply is parsed as an object for the caller's fields.
		return JSON.parseObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}

	// ---------------------------------------------------------------- running the screens

	private static BaiduMap map(Activity a) {
		return ((MapView) a.findViewById(R.id.busline_map_bmapView)).getMap();
	}

	private static Marker marker(BaiduMap map, String title) {
		for (Marker m : map.getMarkers()) {
			if (title.equals(m.getTitle())) {
				return m;
			}
		}
		// A missing marker fails the test with its title.
		throw new AssertionError("no marker " + title);
	}

	/** the next activity the app starts (waiting for it), created and shown */
	private static <T extends Activity> T next(Class<T> type) throws Exception {
		return open(nextIntent(type), type);
	}

	private static <T extends Activity> T open(Intent intent, Class<T> type) {
		// A wrong screen fails here with both class names.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static Intent nextIntent(Class<?> type) throws Exception {
		Intent[] started = new Intent[1];
		// The failure message carries the latest toast, which often says why the screen did not
		// open.
		assertTrue("no " + type.getSimpleName() + "; toast " + ShadowToast.getTextOfLatestToast(), waitFor(() -> {
			Intent i;
			// Intents for other screens are dropped from the queue while searching, so a later
			// call finds only newer ones.
			while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
					started[0] = i;
					return true;
				}
			}
			return false;
		}));
		return started[0];
	}
}
