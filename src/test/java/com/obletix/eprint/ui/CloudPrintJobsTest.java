package com.obletix.eprint.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obletix.eprint.BaseActivity;
import com.obletix.eprint.R;
import com.obletix.eprint.adapter.MemberGroupSelectAdapter;
import com.obletix.eprint.other.Other;
import com.obletix.eprint.service.ImagePrintService;
import com.obletix.eprint.service.PdfTransImageService;
import com.obletix.eprint.service.PrintService;
import com.obletix.eprint.service.aidl.ImagePrintServiceAidl;
import com.obletix.eprint.service.aidl.PdfTransImageServiceAidl;
import com.obletix.eprint.service.model.PrintInfoDetail;
import com.obletix.eprint.sprint.network.WifiNetwork;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.PrintServiceStandIn;
import standin.PrinterStandIn;

/** Jobs 9-12: cloud print, files from the phone and the cloud, files from other apps, the print services. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CloudPrintJobsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	PrintServiceStandIn service;
	PrinterStandIn printers;

	@Before
	public void setUp() {
		service = PrintServiceStandIn.start();
		service.reset();
		printers = PrinterStandIn.start();
		printers.reset();
		BaseActivity.mPrinterMap.clear();
		Other.printImageList.clear();
		Other.memberList.clear();
		// the phone is on the print point's Wi-Fi
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setSSID("demoprintap");
		shadowOf(WifiNetwork.getInstance(RuntimeEnvironment.getApplication()).wifiManager).setConnectionInfo(wifi);
		// the system binds the app's print service for the screens that ask for it by its action
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.obletix.eprint.service.PrintService").setPackage(app.getPackageName()),
				new ComponentName(app, PrintService.class),
				Robolectric.buildService(PrintService.class).create().get().onBind(null));
	}

	@After
	public void noSecretWentInCleartext() {
		assertEquals("tokens or passwords sent over plain HTTP", "[]", String.valueOf(service.cleartextSecrets()));
	}

	/** Job 9: a picture from the phone, one printer chosen, two copies priced, paid and printed. */
	@Test
	public void pictureIsPricedPaidAndPrinted() throws Exception {
		Activity main = startApp();
		pick(main, R.id.phone_image, jpeg("photo.jpg"));

		ActivityController<PrintUpActivity> up = controller(PrintUpActivity.class);
		signIn("13800000000");
		up.pause().resume();
		PrintUpActivity screen = up.get();
		choosePrinter(screen, "王府井1号机");
		assertTrue(waitFor(() -> text(screen, R.id.total_money).equals(" ¥ 0.50")));
		screen.findViewById(R.id.adds).performClick();
		screen.findViewById(R.id.adds).performClick(); // before the first price is back
		assertTrue(waitFor(() -> text(screen, R.id.total_money).equals(" ¥ 1.50")));
		screen.findViewById(R.id.addfs).performClick();
		assertTrue(waitFor(() -> text(screen, R.id.total_money).equals(" ¥ 1.00")));

		screen.findViewById(R.id.up_btn).performClick();
		next(PrintInfoActivity.class);
		Activity result = next(PrintResultActivity.class);
		assertEquals("您的订单已打印完成！", text(result, R.id.print_result));
		List<Map<String, Object>> jobs = printers.jobs("127.0.0.21");
		assertEquals(1, jobs.size());
		assertEquals(2, ((List<?>) jobs.get(0).get("pages")).size());
		assertTrue(waitFor(() -> text(result, R.id.balance_result).contains("49.00")));

		result.findViewById(R.id.dl_btn).performClick();
		next(DEPrintActivity.class);
	}

	/** Job 9: the PDF preview shows the pages, rendered by the pdfdroid codec, forward and back. */
	@Test
	public void pdfPreviewPagesForwardAndBack() throws Exception {
		Activity main = startApp();
		pick(main, R.id.sdcardl, pdf("three.pdf", 3));
		Activity sdcard = next(PrintUpSdCardActivity.class);
		sdcard.findViewById(R.id.count_d).performClick();
		Activity preview = next(PdfPreviewActivity.class);
		assertEquals(1, shownBars(preview));
		preview.findViewById(R.id.next).performClick();
		preview.findViewById(R.id.next).performClick();
		assertEquals(3, shownBars(preview));
		preview.findViewById(R.id.next).performClick(); // no page 4
		assertEquals(3, shownBars(preview));
		preview.findViewById(R.id.previous).performClick();
		assertEquals(2, shownBars(preview));
	}

	/** Job 9: printing for group members: each chosen member pays (authprint/apply), the batch is followed to its end. */
	@Test
	public void groupMembersPrintAsOneBatch() throws Exception {
		PrintUpActivity screen = groupPrintScreen();
		screen.findViewById(R.id.up_btn).performClick();
		next(PrintInfoActivity.class);
		Activity result = next(PrintResultActivity.class);
		assertEquals("您的订单已打印完成！", text(result, R.id.print_result));
		assertTrue(text(result, R.id.print_info), text(result, R.id.print_info).startsWith("总打印数: 2"));
		assertEquals("19.50", service.member("13800000001").get("balance"));
		assertEquals("0.00", service.member("13800000002").get("balance"));
	}

	/** Job 9: a batch the printer reported failed is continued from the result screen (authprint/continue) and printed. */
	@Test
	public void failedBatchIsContinued() throws Exception {
		groupPrintScreen().findViewById(R.id.up_btn).performClick();
		PrintInfoActivity info = next(PrintInfoActivity.class);
		service.orderFailed(((PrintInfoDetail) info.getIntent().getSerializableExtra("printInfoDetail")).getAuthCode());
		Activity failed = next(PrintResultActivity.class);
		assertTrue(text(failed, R.id.print_result).startsWith("您的订单打印失败"));
		assertTrue(waitFor(() -> failed.findViewById(R.id.continue_btn).getVisibility() == View.VISIBLE));
		failed.findViewById(R.id.continue_btn).performClick();
		next(PrintInfoActivity.class);
		assertEquals("您的订单已打印完成！", text(next(PrintResultActivity.class), R.id.print_result));
	}

	/** Job 10 (and the page range and copies sent): pages 2-3 of a PDF from the phone, duplex, two copies. */
	@Test
	public void pdfPagesFromThePhoneArePrintedInOrder() throws Exception {
		Activity main = startApp();
		pick(main, R.id.sdcardl, pdf("three.pdf", 3));
		ActivityController<PrintUpSdCardActivity> up = controller(PrintUpSdCardActivity.class);
		signIn("13800000000");
		up.pause().resume();
		PrintUpSdCardActivity screen = up.get();
		assertTrue(waitFor(() -> text(screen, R.id.end).equals("3")));
		choosePrinter(screen, "王府井2号机");
		assertTrue(waitFor(() -> text(screen, R.id.total_money).equals(" ¥ 4.50"))); // colour, 1.50 x 3 pages
		type(screen, R.id.start, "4"); // one past the end page: no pages, refused, nothing paid
		assertTrue(waitFor(() -> ShadowToast.showedToast("打印页数或份数不正确")));
		screen.findViewById(R.id.up_btn).performClick();
		assertTrue(waitFor(() -> ShadowToast.showedToast("结束页必须大于等于开始页")));
		assertFalse(service.calls().contains("/atm-openapi/print/apply"));
		type(screen, R.id.start, "2");
		assertTrue(waitFor(() -> text(screen, R.id.total_money).equals(" ¥ 3.00")));
		screen.findViewById(R.id.radio_pr_model_double).performClick();
		assertTrue(waitFor(() -> text(screen, R.id.total_money).equals(" ¥ 2.40"))); // both sides, 1.20
		screen.findViewById(R.id.adds).performClick();
		assertTrue(waitFor(() -> text(screen, R.id.total_money).equals(" ¥ 4.80"))); // two copies

		screen.findViewById(R.id.up_btn).performClick();
		next(PrintInfoActivity.class);
		Activity result = next(PrintResultActivity.class);
		assertEquals(jobs("127.0.0.22"), "您的订单已打印完成！", text(result, R.id.print_result));
		assertEquals(List.of(2, 3, 2, 3), printedBars("127.0.0.22"));
		Map<String, Object> item = firstItem(result.getIntent().getStringExtra("orderNo"));
		assertEquals("1", String.valueOf(item.get("printStartPage")));
		assertEquals("3", String.valueOf(item.get("printEndPage")));
		assertEquals("2", String.valueOf(item.get("copyCount")));
		assertEquals("3", service.order(result.getIntent().getStringExtra("orderNo")).get("status"));
	}

	/** Job 10: the cloud file list shows the member's files; a picture from it is printed. */
	@Test
	public void cloudFileIsListedAndPrinted() throws Exception {
		signInFromHome(startApp());
		Activity files = Robolectric.buildActivity(FileListActivity.class).setup().get();
		waitForText(files, "课程表.pdf");
		View photo = waitForText(files, "照片.jpg");
		((View) photo.getParent().getParent()).findViewById(R.id.time).performClick();
		PrintUpActivity up = next(PrintUpActivity.class);
		choosePrinter(up, "前门1号机");
		assertTrue(waitFor(() -> text(up, R.id.total_money).equals(" ¥ 0.50")));
		up.findViewById(R.id.up_btn).performClick();
		next(PrintInfoActivity.class);
		assertEquals("您的订单已打印完成！", text(next(PrintResultActivity.class), R.id.print_result));
		assertEquals(1, printedBars("127.0.0.23").size());
		assertBlocksDeclareTheirHeights("127.0.0.23");
	}

	/** Job 11: a PDF and a picture another app hands over (VIEW) open the print screens. */
	@Test
	public void filesHandedOverOpenThePrintScreens() throws Exception {
		File pdf = pdf("handed.pdf", 2);
		// the phone's media store knows no such file; the picture comes as a content link
		Robolectric.buildContentProvider(Media.class).create("media");
		Robolectric.buildActivity(LoadingActivity.class,
				new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(pdf), "application/pdf")).setup();
		assertEquals("handed.pdf", text(next(PrintUpSdCardActivity.class), R.id.count_d));

		Uri picture = Uri.parse("content://media/external/images/media/7");
		Media.FILES.put(picture.toString(), jpeg("shared.jpg").getPath());
		Robolectric.buildActivity(LoadingActivity.class,
				new Intent(Intent.ACTION_VIEW).setDataAndType(picture, "image/jpeg")).setup();
		next(PrintUpActivity.class);
		assertEquals("shared.jpg", Other.printImageList.get(0).getName());

		// a text file, and a link whose app gives the phone nothing to read: the home screen opens instead
		Activity text = Robolectric.buildActivity(LoadingActivity.class,
				new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(pdf("notes.txt", 1)), "text/plain")).setup().get();
		assertTrue(waitFor(text::isFinishing));
		Activity link = Robolectric.buildActivity(LoadingActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("content://files.example/7"))).setup().get();
		assertTrue(waitFor(link::isFinishing));
		next(MainActivity.class);
	}

	/**
	 * Job 11: a partner app's print link, after the phone-PDF screen was left: the order is checked through the setting,
	 * its file fetched and printed, after a look at another screen.
	 */
	@Test
	public void partnerOrderLinkIsPrinted() throws Exception {
		pick(startApp(), R.id.sdcardl, pdf("three.pdf", 3));
		controller(PrintUpSdCardActivity.class).pause().stop();
		Robolectric.buildActivity(LoadingActivity.class, new Intent(Intent.ACTION_VIEW,
				Uri.parse("xiaomakuaiyin://schemaprint/MC001/print_order?userNo=U0001&orderNo=MO0001&token=MT0001"))).setup();
		ActivityController<PrintUpSchemaActivity> schema = controller(PrintUpSchemaActivity.class);
		PrintUpSchemaActivity screen = schema.get();
		assertTrue(service.calls().contains("/atm-openapi/print/thirdPartyAppPrint"));
		assertEquals("2", text(screen, R.id.end));
		choosePrinter(screen, "王府井1号机");
		schema.pause().resume(); // another screen looked at, then back
		screen.findViewById(R.id.up_btn).performClick();
		next(PrintLoadingActivity.class);
		Activity result = next(PrintResultInfoActivity.class);
		assertEquals(jobs("127.0.0.21"), "您的订单已打印完成！", text(result, R.id.print_result));
		assertEquals(List.of(1, 2), printedBars("127.0.0.21"));
		// the page images are placed at the resolution they were drawn for: a page is the A4 sheet, 8.27 x 11.69 inches
		Map<String, Object> job = printers.jobs("127.0.0.21").get(0);
		double dpi = Double.parseDouble(((Map<?, ?>) job.get("pjl")).get("RESOLUTION").toString());
		int width = 0, height = 0;
		for (Object block : (List<?>) ((List<?>) job.get("pages")).get(0)) {
			java.awt.image.BufferedImage image = ImageIO.read(new ByteArrayInputStream((byte[]) block));
			width = image.getWidth();
			height += image.getHeight();
		}
		assertTrue(width / dpi <= 8.27);
		assertEquals(11.69, height / dpi, 0.01);
	}

	/** Job 11: the printer cuts the partner order's job off: the result screen says the print failed. */
	@Test
	public void partnerOrderCutOffByThePrinterFails() throws Exception {
		Robolectric.buildActivity(LoadingActivity.class, new Intent(Intent.ACTION_VIEW,
				Uri.parse("xiaomakuaiyin://schemaprint/MC001/print_order?userNo=U0001&orderNo=MO0001&token=MT0001"))).setup();
		PrintUpSchemaActivity screen = next(PrintUpSchemaActivity.class);
		choosePrinter(screen, "王府井1号机");
		printers.dropAfter("127.0.0.21", 0);
		screen.findViewById(R.id.up_btn).performClick();
		Activity result = next(PrintResultInfoActivity.class);
		assertEquals("打印失败，请检查手机网络或者更换打印机！", text(result, R.id.print_result));
	}

	/** Job 11, the wait for the result: when the service keeps refusing the order's state, the wait still ends (in about 50 s). */
	@Test
	public void resultWaitEndsWhenTheServiceKeepsRefusing() throws Exception {
		Robolectric.buildActivity(PrintLoadingActivity.class, new Intent().putExtra("orderNo", "MO9999")).setup();
		assertTrue(waitFor(() -> service.calls().stream().filter("/api/orderDetail.htm"::equals).count() >= 5)); // asked every 5 s
		Activity result = next(PrintResultInfoActivity.class);
		assertEquals("您的订单系统处理中，请稍后在“我的订单”中查询结果", text(result, R.id.print_result));
	}

	/** Job 12: the PDF service turns the chosen pages into images and sends them, in order, to the printer. */
	@Test
	public void pdfServiceSendsTheChosenPagesInOrder() throws Exception {
		PdfTransImageServiceAidl pdfs = PdfTransImageServiceAidl.Stub.asInterface(
				Robolectric.buildService(PdfTransImageService.class).create().get().onBind(new Intent()));
		String dir = tmp.newFolder("pages").getPath() + "/";
		pdfs.initTrans(0.5f, 0, dir, 1, pdf("four.pdf", 4).getPath(), "t");
		pdfs.startTrans(0.5f, 0, 1, 3);
		assertTrue(waitFor(() -> new File(dir + "t_temp_29_.jpeg").exists() && transStopped(pdfs)));
		pdfs.startPrint(0, "", "F1", "000000000000000000", PrinterStandIn.address("127.0.0.23"), "9100", dir + "t_temp_2.jpeg," + dir + "t_temp_1.jpeg", 1);
		assertTrue(waitFor(() -> !printers.jobs("127.0.0.23").isEmpty()));
		assertEquals(List.of(3, 2), printedBars("127.0.0.23"));
	}

	/** Job 12: the picture service applies for the order, sends the picture, and the order is printed. */
	@Test
	public void imageServicePrintsAPaidPicture() throws Exception {
		signInFromHome(startApp());
		android.content.SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("User_preservation", Context.MODE_PRIVATE);
		ImagePrintServiceAidl images = ImagePrintServiceAidl.Stub.asInterface(
				Robolectric.buildService(ImagePrintService.class).create().get().onBind(new Intent()));
		images.printImages(jpeg("card.jpg").getPath(), PrinterStandIn.address("127.0.0.24"), "9100", prefs.getString("userCode", ""),
				prefs.getString("token", ""), "PR0301", "PR0301_SIMPLEX_A4_BW");
		assertTrue(waitFor(() -> !printers.jobs("127.0.0.24").isEmpty() && service.calls().contains("/atm-openapi/print/apply")));
		assertEquals(1, printedBars("127.0.0.24").size());
		assertBlocksDeclareTheirHeights("127.0.0.24");
		assertEquals("49.40", service.member("13800000000").get("balance"));
	}

	// ---------------------------------------------------------------- the rules these rest on

	/** a file that is neither PDF nor picture is refused */
	@Test
	public void otherFileTypesAreRefused() throws Exception {
		Activity main = startApp();
		File notes = tmp.newFile("notes.txt");
		pick(main, R.id.sdcardl, notes);
		assertEquals("请选择PDF文件或图片", ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idle();
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
			assertEquals(null, i.getComponent()); // only the file picker
		}
	}

	/** a member short of balance is told to recharge and the recharge link opens it */
	@Test
	public void memberWithoutBalanceIsSentToRecharge() throws Exception {
		Activity main = startApp();
		pick(main, R.id.phone_image, jpeg("photo.jpg"));
		ActivityController<PrintUpActivity> up = controller(PrintUpActivity.class);
		signIn("13800000002"); // 0.50 left
		up.pause().resume();
		PrintUpActivity screen = up.get();
		choosePrinter(screen, "王府井2号机"); // 1.50 a page
		assertTrue(waitFor(() -> text(screen, R.id.my_money).equals("¥ 0.50") && text(screen, R.id.total_money).equals(" ¥ 1.50")));
		screen.findViewById(R.id.up_btn).performClick();
		assertTrue(waitFor(() -> ShadowToast.showedToast("您的余额不足，请充值后打印")));
		screen.findViewById(R.id.domoney).performClick();
		next(PreDepositActivity.class);
	}

	/** with the network gone the print screen asks for the member again each second, but not once the person has left it */
	@Test
	public void memberQueryStopsWhenTheScreenIsLeft() throws Exception {
		Activity main = startApp();
		pick(main, R.id.phone_image, jpeg("photo.jpg"));
		ActivityController<PrintUpActivity> up = controller(PrintUpActivity.class);
		signIn("13800000000");
		String port = System.getProperty("https.proxyPort");
		System.setProperty("https.proxyPort", "1"); // no network: nothing answers there
		try {
			up.pause().resume();
			long left = System.currentTimeMillis() + 2000;
			waitFor(() -> System.currentTimeMillis() > left);
			up.pause().stop().destroy();
			long gone = System.currentTimeMillis() + 2000;
			waitFor(() -> System.currentTimeMillis() > gone);
		} finally {
			System.setProperty("https.proxyPort", port);
		}
		long asked = service.calls().stream().filter("/api/queryMember.htm"::equals).count();
		long later = System.currentTimeMillis() + 3000;
		waitFor(() -> System.currentTimeMillis() > later);
		assertEquals(asked, service.calls().stream().filter("/api/queryMember.htm"::equals).count());
	}

	/** the service's refusal (a balance the app's own check missed) is shown and nothing is printed */
	@Test
	public void serviceRefusalIsShown() throws Exception {
		Activity main = startApp();
		pick(main, R.id.sdcardl, pdf("three.pdf", 3));
		ActivityController<PrintUpSdCardActivity> up = controller(PrintUpSdCardActivity.class);
		signIn("13800000002");
		up.pause().resume();
		PrintUpSdCardActivity screen = up.get();
		assertTrue(waitFor(() -> text(screen, R.id.end).equals("3") && text(screen, R.id.my_money).equals("¥ 0.50")));
		choosePrinter(screen, "王府井1号机"); // 0.50 x 3 pages
		screen.findViewById(R.id.up_btn).performClick();
		assertTrue(waitFor(() -> "余额不足，请先充值".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(printers.jobs("127.0.0.21").isEmpty());
	}

	// ---------------------------------------------------------------- a person's steps

	/** the launcher activity, then the home screen it opens */
	private Activity startApp() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Robolectric.buildActivity(LoadingActivity.class, launch).setup();
		return next(MainActivity.class);
	}

	/** signs in on the sign-in screen the app opened */
	private void signIn(String mobile) throws Exception {
		Activity in = next(SignInActivity.class);
		type(in, R.id.name_pd, mobile);
		type(in, R.id.pwd_content, "123456");
		in.findViewById(R.id.dl_btn).performClick();
		assertTrue(waitFor(in::isFinishing));
	}

	/** a picture on the print screen, a printer chosen and the group's two members picked */
	private PrintUpActivity groupPrintScreen() throws Exception {
		Activity main = startApp();
		pick(main, R.id.phone_image, jpeg("sheet.jpg"));
		ActivityController<PrintUpActivity> up = controller(PrintUpActivity.class);
		signIn("13800000000");
		up.pause().resume();
		PrintUpActivity screen = up.get();
		choosePrinter(screen, "王府井1号机");
		assertTrue(waitFor(() -> screen.findViewById(R.id.bind_print_info).getVisibility() == View.VISIBLE
				&& text(screen, R.id.total_money).equals(" ¥ 0.50")));
		screen.findViewById(R.id.bind_print).performClick();
		Intent ask = shadowOf(screen).getNextStartedActivityForResult().intent;
		MemberGroupSelectActivity groups = next(MemberGroupSelectActivity.class);
		ExpandableListView list = (ExpandableListView) groups.findViewById(R.id.list);
		waitForText(groups, "三年二班");
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertTrue(waitFor(() -> MemberGroupSelectAdapter.memberListMap.get("G0001") != null));
		list.getChildAt(0).findViewById(R.id.select_all).performClick();
		groups.findViewById(R.id.right).performClick();
		shadowOf(screen).receiveResult(ask, Activity.RESULT_OK, new Intent());
		assertEquals("2人", text(screen, R.id.member_count));
		return screen;
	}

	/** the Me tab's sign-in link */
	private void signInFromHome(Activity main) throws Exception {
		main.findViewById(R.id.lin_4).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.textView1).performClick();
		signIn("13800000000");
	}

	/** a home screen button that lets the person pick a file, and the file picked */
	private static void pick(Activity main, int button, File file) {
		main.findViewById(button).performClick();
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
	}

	/** a PDF whose page i shows i bars */
	private File pdf(String name, int pages) throws Exception {
		File f = tmp.newFile(name);
		try (PDDocument doc = new PDDocument()) {
			for (int i = 1; i <= pages; i++) {
				PDPage page = new PDPage(PDRectangle.A4);
				doc.addPage(page);
				try (PDPageContentStream draw = new PDPageContentStream(doc, page)) {
					for (int bar = 0; bar < i; bar++) {
						draw.addRect(72 + bar * 60, 600, 40, 160);
					}
					draw.fill();
				}
			}
			doc.save(f);
		}
		return f;
	}

	/** the bars on the page the preview shows */
	private static int shownBars(Activity preview) {
		Bitmap b = ((BitmapDrawable) ((ImageView) preview.findViewById(R.id.imageView1)).getDrawable()).getBitmap();
		int[] row = new int[b.getWidth()];
		int most = 0;
		for (int y = 0; y < b.getHeight(); y += 2) {
			b.getPixels(row, 0, b.getWidth(), 0, y, b.getWidth(), 1);
			most = Math.max(most, runs(row));
		}
		return most;
	}

	/** the bars on each page of the printer's jobs, in the order received */
	private List<Integer> printedBars(String ip) throws Exception {
		List<Integer> out = new ArrayList<>();
		for (Map<String, Object> job : printers.jobs(ip)) {
			for (Object page : (List<?>) job.get("pages")) {
				int most = 0;
				for (Object block : (List<?>) page) {
					java.awt.image.BufferedImage img = ImageIO.read(new ByteArrayInputStream((byte[]) block));
					int[] row = new int[img.getWidth()];
					for (int y = 0; y < img.getHeight(); y++) {
						img.getRGB(0, y, img.getWidth(), 1, row, 0, img.getWidth());
						most = Math.max(most, runs(row));
					}
				}
				out.add(most);
			}
		}
		return out;
	}

	/** each picture block's ReadImage declares the block's own height */
	private void assertBlocksDeclareTheirHeights(String ip) throws Exception {
		for (Map<String, Object> job : printers.jobs(ip)) {
			List<Integer> heights = new ArrayList<>();
			for (Object page : (List<?>) job.get("pages")) {
				for (Object block : (List<?>) page) {
					heights.add(ImageIO.read(new ByteArrayInputStream((byte[]) block)).getHeight());
				}
			}
			assertEquals(heights, job.get("blockHeights"));
		}
	}

	/** what the printer received, for a failure's message */
	private String jobs(String ip) {
		StringBuilder sb = new StringBuilder();
		for (Map<String, Object> job : printers.jobs(ip)) {
			sb.append(job.get("pjl")).append(" pages ").append(((List<?>) job.get("pages")).size())
					.append(" bytes ").append(job.get("bytes")).append(" complete ").append(job.get("complete")).append("; ");
		}
		return sb.toString();
	}

	/** dark runs along a row of pixels */
	private static int runs(int[] row) {
		int n = 0;
		boolean dark = false;
		for (int p : row) {
			boolean d = ((p >> 16 & 0xff) + (p >> 8 & 0xff) + (p & 0xff)) < 300;
			n += d && !dark ? 1 : 0;
			dark = d;
		}
		return n;
	}

	private static boolean transStopped(PdfTransImageServiceAidl pdfs) {
		try {
			return pdfs.transDetail().split(",")[2].equals("true");
		} catch (android.os.RemoteException e) {
			throw new IllegalStateException(e);
		}
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> firstItem(String orderNo) {
		return ((List<Map<String, Object>>) service.order(orderNo).get("items")).get(0);
	}

	/** taps a field and types into it */
	private static void type(Activity a, int id, String text) {
		TextView field = (TextView) a.findViewById(id);
		field.requestFocus();
		shadowOf(a).setCurrentFocus(field);
		field.setText(text);
	}

	/** a white picture */
	private File jpeg(String name) throws Exception {
		File f = tmp.newFile(name);
		java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(240, 320, java.awt.image.BufferedImage.TYPE_INT_RGB);
		try (FileOutputStream out = new FileOutputStream(f)) {
			ImageIO.write(image, "jpg", out);
		}
		return f;
	}

	/** the phone's media store: the files behind its content links */
	public static class Media extends ContentProvider {
		static final Map<String, String> FILES = new HashMap<>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor c = new MatrixCursor(new String[] { "_id", "_data" });
			if (FILES.containsKey(uri.toString())) {
				c.addRow(new Object[] { 7, FILES.get(uri.toString()) });
			}
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	// ---------------------------------------------------------------- running the screens

	/** the next activity the app starts (waiting for it), created and shown */
	private <T extends Activity> T next(Class<T> type) throws Exception {
		return controller(type).get();
	}

	private <T extends Activity> ActivityController<T> controller(Class<T> type) throws Exception {
		Intent[] started = new Intent[1];
		assertTrue("no " + type.getSimpleName(), waitFor(() -> {
			Intent i;
			while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
					started[0] = i;
					return true;
				}
			}
			return false;
		}));
		return Robolectric.buildActivity(type, started[0]).setup();
	}

	/** runs the main looper while the stand-ins answer, until the condition holds (at most 60 s) */
	static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end;) {
			if (condition.getAsBoolean()) {
				return true;
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		return condition.getAsBoolean();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** taps a printer once every printer's state is known (the list is rebuilt as each answers) */
	private static void choosePrinter(Activity a, String name) throws InterruptedException {
		View root = a.getWindow().getDecorView();
		assertTrue(name, waitFor(() -> find(root, name) != null && find(root, "（检测中）") == null));
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		((View) find(root, name).getParent()).performClick();
	}

	static View waitForText(Activity a, String text) throws InterruptedException {
		View[] found = new View[1];
		assertTrue("no " + text + "; toast " + ShadowToast.getTextOfLatestToast(),
				waitFor(() -> (found[0] = find(a.getWindow().getDecorView(), text)) != null));
		return found[0];
	}

	static View find(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}
}
