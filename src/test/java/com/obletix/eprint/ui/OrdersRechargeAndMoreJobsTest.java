/*
 * Robolectric tests walk a member through orders, recharge, messages, feedback, the about and
 * update screens, the library and the red packet screen. A print service is started and cleared
 * before each test, and the same service is checked after each test for secrets sent over plain
 * HTTP. Data the screens need, such as orders and payment confirmations, is set up through direct
 * HTTPS form posts or calls on that service object. Screens are reached by taps. next() waits on
 * the main looper for the started intent and builds that activity. until() and settle() interleave
 * virtual main-looper time with short real sleeps so the app's background threads can answer.
 */
package com.obletix.eprint.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.obletix.eprint.BaseActivity;
import com.obletix.eprint.R;
import com.obletix.eprint.other.Other;
import com.obletix.eprint.service.UpdateService;
import com.obletix.eprint.sprint.ui.HongBaoActivity;
import com.obletix.eprint.util.UpdateAppService;
import com.obletix.eprint.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.PrintServiceStandIn;

/** Jobs 13, 15-19 and 23: orders, recharge, messages, feedback, about and update, library, red packet. */
@RunWith(RobolectricTestRunner.class)
public class OrdersRechargeAndMoreJobsTest {

	/**
	 * Mobile number used both for sign-in on screen and for the direct login in order(), so both
	 * act as the same member.
	 */
	static final String MOBILE = "13800000000";
	PrintServiceStandIn service;

	@Before
	public void setUp() {
		// reset() runs on every test, so members, orders and feedback left by an earlier test
		// never reach the next one.
		service = PrintServiceStandIn.start();
		service.reset();
		// Default answers make payments come back unpaid; only the paid tests change them, and
		// only for their own run.
		PayTask.setAnswerForTests("6001");
		WXAPIFactory.setAnswerForTests(-2);
		// The static payment order number is cleared so confirmPaymentWhenOrdered waits for the
		// one this test's recharge creates, not an old one.
		BaseActivity.paymentOrderNo = null;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the phone has its SD card in
	}

	/**
	 * Runs after every test, so a test whose screens all pass still fails if the service saw a
	 * token or password over plain HTTP.
	 */
	@After
	public void noSecretWentInCleartext() {
		assertEquals("tokens or passwords sent over plain HTTP", "[]", String.valueOf(service.cleartextSecrets()));
	}

	// ---------------------------------------------------------------- job 13: orders

	/** Job 13: Me -> print queue lists the member's orders; one opens its details, which can print again. */
	@Test
	public void ordersAreListedAndOneIsShown() throws Exception {
		// The order is made before signing in, so the list must show an order the member did not
		// place from this screen.
		String no = order();
		Activity me = signedInMe();
		me.findViewById(R.id.lin_print).performClick();
		Activity list = next(me, MemberOrderActivity.class);
		AdapterView<?> rows = (AdapterView<?>) list.findViewById(R.id.book_list);
		assertTrue(until(() -> text(rows).contains(no)));
		assertTrue(text(rows).contains("未打印"));
		// Two pages at 0.50 each, as order() submits them, give the 1.00 shown.
		assertTrue(text(rows).contains("¥ 1.00元"));

		// Clicks adapter position 1 with no row view, so the list's item listener decides what
		// opens.
		rows.performItemClick(null, 1, 0);
		Activity details = next(list, DetailsTwoActivity.class);
		assertTrue(until(() -> text(details, R.id.detail_order_no).contains(no)));
		assertEquals("订单状态：未打印", text(details, R.id.order_state));
		// startPage 0 and endPage 2 in order() come out as two pages.
		assertEquals("页数：2", text(details, R.id.size));
		details.findViewById(R.id.print_come).performClick();
		// Only the intent is checked; the print screen is not built.
		assertEquals(PrintUpActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
	}

	/** Job 13: the two tabs of OderPrintActivity list self-service orders and other orders; DetailsActivity shows its rows. */
	@Test
	public void orderTabsAndDetailsScreens() throws Exception {
		String no = order();
		signIn();
		Activity tabs = Robolectric.buildActivity(OderPrintActivity.class).setup().get();
		assertTrue(until(() -> text(tabs.findViewById(R.id.oder_list_XL)).contains(no)));
		// The empty note belongs to the list's parent, so it is looked up there rather than on the
		// activity.
		assertEquals(View.GONE, ((View) tabs.findViewById(R.id.oder_list_XL).getParent()).findViewById(R.id.logod_text).getVisibility());
		tabs.findViewById(R.id.chat_message).performClick();
		// Waits until the service has seen the order query twice, the second time after the tab
		// tap, before the second tab's note is checked.
		assertTrue(until(() -> calls("/api/queryOrder.htm") == 2));
		settle(3);
		View two = tabs.findViewById(R.id.oder_list_XL2);
		assertEquals(View.VISIBLE, ((View) two.getParent()).findViewById(R.id.logod_text).getVisibility());

		Activity details = Robolectric.buildActivity(DetailsActivity.class).setup().get();
		assertEquals("订单详情", text(details, R.id.title));
		assertEquals(2, ((AdapterView<?>) details.findViewById(R.id.content_list)).getAdapter().getCount());
	}

	/** Orders in each state the list shows (to print, printed, failed), newest first. */
	@Test
	public void eachOrderStateIsListed() throws Exception {
		// Created in this order, the waiting order is the newest and the printed one the oldest.
		String printed = order(), failed = order(), waiting = order();
		service.orderPrinted(printed);
		service.orderFailed(failed);
		Activity me = signedInMe();
		me.findViewById(R.id.lin_print).performClick();
		Activity list = next(me, MemberOrderActivity.class);
		View rows = list.findViewById(R.id.book_list);
		assertTrue(until(() -> text(rows).contains(printed)));
		String shown = text(rows);
		// Each check compares an order number with the first place its status text appears, so the
		// number must come before that status.
		assertTrue(shown, shown.indexOf(waiting) < shown.indexOf("未打印"));
		assertTrue(shown, shown.indexOf(failed) < shown.indexOf("打印失败"));
		assertTrue(shown, shown.indexOf(printed) < shown.indexOf("已完成"));
		// Newest first: waiting, then failed, then printed.
		assertTrue(shown, shown.indexOf(waiting) < shown.indexOf(failed) && shown.indexOf(failed) < shown.indexOf(printed));
	}

	/** A member without orders, messages or records sees the empty notes. */
	@Test
	public void emptyListsSayTheyAreEmpty() throws Exception {
		Activity me = signedInMe();
		me.findViewById(R.id.lin_print).performClick();
		Activity list = next(me, MemberOrderActivity.class);
		assertTrue(until(() -> list.findViewById(R.id.logod_text).getVisibility() == View.VISIBLE));

		me.findViewById(R.id.recharge).performClick();
		Activity records = next(me, PiceNewActivity.class);
		// Two record queries are awaited before the empty note is checked, so the note is not
		// judged before both have answered.
		assertTrue(until(() -> calls("/api/queryRecord.htm") == 2));
		settle(3);
		assertTrue(visible(records, R.id.logod_text));
		// The record rows would carry the recharge time label; its absence shows that no row was
		// drawn.
		assertFalse(text(records.findViewById(R.id.viewpager)).contains("充值时间"));
	}

	// ---------------------------------------------------------------- job 15: recharge

	/** Job 15: Me -> recharge shows the activities; Alipay answers unpaid, so the result says the recharge failed. */
	@Test
	public void alipayUnpaidRechargeFails() throws Exception {
		Activity me = signedInMe();
		me.findViewById(R.id.adpice).performClick();
		Activity pay = next(me, PreDepositActivity.class);
		// Waits for the recharge offers to load before typing, so the amount is entered on a
		// finished screen.
		assertTrue(until(() -> text(pay.findViewById(R.id.ac)).contains("充100.00元，送15.00元")));
		((TextView) pay.findViewById(R.id.amount)).setText("100");
		pay.findViewById(R.id.dl_btn).performClick();
		Activity result = next(pay, PreDEpositResultActivity.class);
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		assertEquals("充值失败", text(result, R.id.result));
		assertEquals("当前余额：50.00元", text(result, R.id.balance));
		// Both screen and service keep the starting 50.00, so the unpaid answer changed nothing.
		assertEquals("50.00", service.member(MOBILE).get("balance"));
	}

	/** Job 15: once Alipay (the test's own call) pays and the institution confirms, the balance grows by the recharge and its present. */
	@Test
	public void alipayPaidRechargeRaisesTheBalance() throws Exception {
		// Makes Alipay answer paid for this test only; setUp restores the unpaid answer.
		PayTask.setAnswerForTests("9000");
		Activity me = signedInMe();
		me.findViewById(R.id.adpice).performClick();
		Activity pay = next(me, PreDepositActivity.class);
		((TextView) pay.findViewById(R.id.amount)).setText("100");
		pay.findViewById(R.id.dl_btn).performClick();
		// The payment is confirmed as soon as the app has a payment order, before the result
		// screen is built.
		confirmPaymentWhenOrdered();
		Activity result = next(pay, PreDEpositResultActivity.class);
		assertEquals("充值成功", text(result, R.id.result));
		assertEquals("本次充值金额 100元。", text(result, R.id.amount));
		// 50.00 at the start plus 100 recharged plus the 15 present for 100 gives 165.00.
		assertEquals("当前余额：165.00元", text(result, R.id.balance));
	}

	/** Job 15: WeChat answers unpaid; its result screen says so and the balance stays. */
	@Test
	public void wechatUnpaidRechargeIsCancelled() throws Exception {
		Activity me = signedInMe();
		me.findViewById(R.id.adpice).performClick();
		Activity pay = next(me, PreDepositActivity.class);
		((TextView) pay.findViewById(R.id.amount)).setText("50");
		// Chooses WeChat instead of Alipay before paying.
		pay.findViewById(R.id.ll1).performClick();
		pay.findViewById(R.id.dl_btn).performClick();
		Activity result = next(pay, WXPayEntryActivity.class);
		assertEquals("充值取消", text(result, R.id.pay_result_tips));
		// Even a cancelled payment must reach the service as a notice.
		assertTrue(until(() -> service.calls().contains("/api/notifyInpourResult.htm")));
		assertEquals("50.00", service.member(MOBILE).get("balance"));
	}

	/** Job 15: WeChat paid (the test's own call) and confirmed: the result says so and the recharge records show it. */
	@Test
	public void wechatPaidRechargeShowsInTheRecords() throws Exception {
		// Makes WeChat answer paid for this test only.
		WXAPIFactory.setAnswerForTests(0);
		Activity me = signedInMe();
		me.findViewById(R.id.adpice).performClick();
		Activity pay = next(me, PreDepositActivity.class);
		((TextView) pay.findViewById(R.id.amount)).setText("50");
		pay.findViewById(R.id.ll1).performClick();
		pay.findViewById(R.id.dl_btn).performClick();
		confirmPaymentWhenOrdered();
		Activity result = next(pay, WXPayEntryActivity.class);
		assertEquals("充值成功", text(result, R.id.pay_result_tips));
		assertTrue(until(() -> service.calls().contains("/api/notifyInpourResult.htm")));
		// 50.00 plus 50 gives 105.00; no present is added, since the offers listed start at 100.
		assertEquals("105.00", service.member(MOBILE).get("balance"));

		me.findViewById(R.id.recharge).performClick();
		Activity records = next(me, PiceNewActivity.class);
		assertTrue(until(() -> text(records.findViewById(R.id.viewpager)).contains("充值成功")));
		assertTrue(text(records.findViewById(R.id.viewpager)).contains("微信"));
	}

	/** A recharge without an amount is refused on the screen. */
	@Test
	public void rechargeNeedsAnAmount() throws Exception {
		Activity me = signedInMe();
		me.findViewById(R.id.adpice).performClick();
		Activity pay = next(me, PreDepositActivity.class);
		pay.findViewById(R.id.dl_btn).performClick();
		assertEquals("请输入充值金额", ShadowToast.getTextOfLatestToast());
		// Lets the app run for about two virtual seconds, so a late request would show up in the
		// service's call list.
		settle(20);
		assertFalse(service.calls().contains("/api/createInpourActivity.htm"));
	}

	// ---------------------------------------------------------------- jobs 16, 17: messages, feedback

	/** Job 16: Me -> my messages lists the member's mails and the notices for all. */
	@Test
	public void messagesAreListed() throws Exception {
		Activity me = signedInMe();
		me.findViewById(R.id.lin_message).performClick();
		Activity mails = next(me, MyMessageActivity.class);
		View list = mails.findViewById(R.id.message_list);
		// The first mail is the member's own; the second is a notice for all.
		assertTrue(until(() -> text(list).contains("您的账户已开通，赠送余额50元。")));
		assertTrue(text(list).contains("充100元送15元，充200元送40元。"));
	}

	/** Job 17: Me -> feedback refuses an empty text and a missing type, then sends one the service keeps. */
	@Test
	public void feedbackIsSent() throws Exception {
		Activity me = signedInMe();
		me.findViewById(R.id.lin_feedback).performClick();
		Activity back = next(me, FeedBackActivity.class);
		((TextView) back.findViewById(R.id.advice_mobile)).setText(MOBILE);
		back.findViewById(R.id.tj_btn).performClick();
		assertEquals("请输入意见内容", ShadowToast.getTextOfLatestToast());

		((TextView) back.findViewById(R.id.advice_content)).setText("打印点的打印机缺纸了，请尽快补充。");
		back.findViewById(R.id.tj_btn).performClick();
		assertEquals("请选择意见反馈类型", ShadowToast.getTextOfLatestToast());
		back.findViewById(R.id.advice_type_btn).performClick();
		// The first item in the type dialog is stored as type 1 at the service.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 打印问题
		back.findViewById(R.id.tj_btn).performClick();
		// A successful send finishes the screen; the service is checked only after that.
		assertTrue(until(back::isFinishing));
		assertEquals(1, service.feedback().size());
		assertEquals("打印点的打印机缺纸了，请尽快补充。", service.feedback().get(0).get("feedBackContent"));
		assertEquals(MOBILE, service.feedback().get(0).get("mobile"));
		assertEquals("1", service.feedback().get(0).get("feedBackType"));
	}

	// ---------------------------------------------------------------- job 18: about and update

	/** Job 18: Me -> about shows the version and the newer one; the home screen's update fetches it into a file. */
	@Test
	public void aboutShowsTheNewerVersionAndTheUpdateIsFetched() throws Exception {
		Activity main = startApp();
		main.findViewById(R.id.lin_4).performClick();
		// Lets the "我的" tab load before its about link is tapped.
		settle(5);
		main.findViewById(R.id.lin_about).performClick();
		Activity about = next(main, AboutActivity.class);
		assertEquals("当前版本   V1.0.3", text(about, R.id.cur_version));
		assertTrue(until(() -> text(about, R.id.version_tip).equals("发现新版本   V1.1.0")));
		about.findViewById(R.id.update_version).performClick();
		// The about screen's update button opens the download address in another app; only the end
		// of the address is checked.
		assertTrue(shadowOf(about).getNextStartedActivity().getDataString().endsWith("/eprint-1.1.0.apk"));

		AlertDialog offer = null;
		// The home screen's update offer is the last AlertDialog in the list of shown dialogs.
		for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof AlertDialog) offer = (AlertDialog) d; // the home screen's offer of the new version
		}
		// Accepting the offer starts the update service; Robolectric only records that start, so
		// the service is built and run by hand below.
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle(2);
		Intent update = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// Other services the app started are skipped until UpdateService's start intent is found.
		while (update != null && !update.getComponent().getClassName().equals(UpdateService.class.getName())) {
			update = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		}
		assertEquals(UpdateService.class.getName(), update.getComponent().getClassName());
		Robolectric.buildService(UpdateService.class, update).create().startCommand(0, 1);
		File apk = new File(Environment.getExternalStorageDirectory() + "/download", "eprint_1.1.0.apk");
		// peekNextStartedActivity leaves the install intent in the queue, so it can be checked
		// again while the download finishes.
		assertTrue(until(() -> apk.length() > 0 && "application/vnd.android.package-archive"
				.equals(typeOf(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity()))));
	}

	/** Job 18: UpdateAppService fetches its package into a file and offers to install it. */
	@Test
	public void updateAppServiceFetchesIntoAFile() throws Exception {
		// Built and started by hand: Robolectric does not run a started service by itself.
		Robolectric.buildService(UpdateAppService.class).create().startCommand(0, 1);
		File apk = new File(Environment.getExternalStorageDirectory() + "/vgo/app/Vgo.apk");
		assertTrue(until(() -> "application/vnd.android.package-archive"
				.equals(typeOf(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity()))));
		// Checked after the install offer, so the file is complete by then.
		assertTrue(apk.length() > 0);
	}

	// ---------------------------------------------------------------- job 19: library

	/** Job 19: the library's label opens its classes, a class its books; a book is downloaded and goes on to print. */
	@Test
	public void aBookIsFoundDownloadedAndPrinted() throws Exception {
		signIn();
		Activity library = Robolectric.buildActivity(LibraryActivity.class).setup().get();
		View classes = library.findViewById(R.id.expandableListView);
		assertTrue(until(() -> text(classes).contains("英语")));
		GridView labels = (GridView) library.findViewById(R.id.laber_list_grid);
		// Three labels are awaited before the first is clicked, so the grid has its data.
		assertTrue(until(() -> labels.getAdapter().getCount() == 3));
		// A fresh view of the first grid item is built and its label clicked, since the grid's own
		// rows may not be laid out.
		labels.getAdapter().getView(0, null, labels).findViewById(R.id.laber).performClick();
		Activity byLabel = next(library, BookClassActivity.class);
		ExpandableListView groups = (ExpandableListView) byLabel.findViewById(R.id.expandableListView);
		assertTrue(until(() -> text(groups).contains("数学")));
		// The label narrows the classes: the English class the library showed is gone.
		assertFalse(text(groups).contains("英语"));

		// The first group's first child holds a grid of classes; clicking its first item opens
		// that class's books.
		GridView children = (GridView) groups.getExpandableListAdapter().getChildView(0, 0, true, null, groups)
				.findViewById(R.id.channel_item_child_gridView);
		children.performItemClick(null, 0, 0);
		Activity books = next(byLabel, BookListActivity.class);
		AdapterView<?> rows = (AdapterView<?>) books.findViewById(R.id.book_list);
		assertTrue(until(() -> text(rows).contains("一年级语文练习")));
		// Adapter position 1 of the book list is the row for the book awaited above.
		row(rows, 1).findViewById(R.id.view).performClick();
		Activity preview = next(books, PdfPreviewActivity.class);
		assertNotNull(preview);

		// Cleared first, so the checks below can only see the file this download sets.
		Other.printPDF = null;
		row(rows, 1).findViewById(R.id.download).performClick();
		next(books, PrintUpSdCardActivity.class);
		assertEquals("B0001", Other.printPDF.getBusinessCode());
		// The downloaded book is a non-empty local file.
		assertTrue(new File(Other.printPDF.getUrl()).length() > 0);
	}

	// ---------------------------------------------------------------- job 23: red packet

	/** Job 23: the red packet screen draws its text on white. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void redPacketDrawsItsText() {
		Activity red = Robolectric.buildActivity(HongBaoActivity.class).setup().get();
		View view = ((ViewGroup) red.findViewById(android.R.id.content)).getChildAt(0);
		// 2455×3500 pixels, laid out at the same size so the view draws into the whole bitmap.
		Bitmap picture = Bitmap.createBitmap(2455, 3500, Bitmap.Config.ARGB_8888);
		view.layout(0, 0, 2455, 3500);
		view.draw(new Canvas(picture));
		int dark = 0;
		// Counts dark pixels in a 650×100 strip (65,000 pixels) where the text is drawn.
		for (int x = 1300; x < 1950; x++) {
			for (int y = 1860; y < 1960; y++) {
				// Only the low byte, the blue channel, is tested; below 0x80 counts as dark.
				dark += (picture.getPixel(x, y) & 0xff) < 0x80 ? 1 : 0;
			}
		}
		assertTrue("text pixels: " + dark, dark > 200);
		// The top-left corner must be opaque white.
		assertEquals(0xFFFFFFFF, picture.getPixel(10, 10));
	}

	// ---------------------------------------------------------------- a person's steps

	private Activity startApp() throws Exception {
		// The launcher intent is built from the app's package, as the home screen would send it.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity loading = Robolectric.buildActivity(LoadingActivity.class, launch).setup().get();
		// The loading screen starts the main screen itself; next() waits for that.
		return next(loading, MainActivity.class);
	}

	private void signIn() throws Exception {
		login(Robolectric.buildActivity(SignInActivity.class).setup().get());
	}

	/** signs in on the sign-in screen, as the member types it */
	private static void login(Activity in) throws Exception {
		TextView name = (TextView) in.findViewById(R.id.name_pd);
		// Focus is set before typing so the screen behaves as when a member taps the field.
		name.requestFocus();
		shadowOf(in).setCurrentFocus(name); // the field tapped
		name.setText(MOBILE);
		((TextView) in.findViewById(R.id.pwd_content)).setText("123456");
		in.findViewById(R.id.dl_btn).performClick();
		// The sign-in screen closes itself only after a successful sign-in.
		assertTrue(until(in::isFinishing));
	}

	/** the app started, signed in from its "我的" tab, on that tab */
	private Activity signedInMe() throws Exception {
		Activity main = startApp();
		// Opens the "我的" tab and lets it load before its sign-in link is tapped.
		main.findViewById(R.id.lin_4).performClick();
		settle(5);
		main.findViewById(R.id.textView1).performClick();
		// The sign-in screen started by the main screen is built and filled in.
		login(next(main, SignInActivity.class));
		// Lets the main screen update to the signed-in state before the caller taps more.
		settle(5);
		return main;
	}

	/** an order of the member's, as another print of theirs makes one (2 pages at 0.50) */
	private String order() throws Exception {
		// Logs in straight at the service for a token; each call logs in again.
		String token = (String) post("/api/login.htm", "loginName", MOBILE, "loginPwd", "123456").get("token");
		// Submits an order for pages 0 to 2 of a.pdf on printer PR0101, one copy, and returns its
		// order number.
		return (String) post("/api/submitOrder.htm", "token", token, "printerCode", "PR0101", "fileName", "a.pdf",
				"filePath", "a.pdf", "fileType", "1", "startPage", "0", "endPage", "2", "printCount", "1").get("orderNo");
	}

	/**
	 * Counts exact path matches in the service's call log, so a call with another path is never
	 * counted.
	 */
	private int calls(String path) {
		int n = 0;
		for (String call : service.calls()) n += call.equals(path) ? 1 : 0;
		return n;
	}

	/** the payment institution confirms the app's payment order as soon as there is one, before the app's notice */
	private void confirmPaymentWhenOrdered() throws InterruptedException {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// At most 1000 rounds: each runs one pending main-looper task or, when the looper is idle,
		// sleeps 10 ms, so at most 10 seconds of sleeping.
		for (int i = 0; i < 1000 && BaseActivity.paymentOrderNo == null; i++) {
			if (!looper.isIdle()) looper.runOneTask(); else Thread.sleep(10);
		}
		// Fails here if the app never made a payment order.
		assertNotNull(BaseActivity.paymentOrderNo);
		// Confirming here, before the app's notice, makes the notice find the payment already
		// confirmed.
		service.confirmPayment(BaseActivity.paymentOrderNo);
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> post(String path, String... kv) throws Exception {
		StringBuilder form = new StringBuilder();
		// kv holds key and value in turn; values are URL-encoded as UTF-8 and pairs are joined
		// with "&".
		for (int i = 0; i < kv.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL("https://api.service.example" + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.toString().getBytes(StandardCharsets.UTF_8));
		}
		// The JSON reply is returned as a map; only keys the caller reads are used.
		return (Map<String, Object>) com.alibaba.fastjson.JSON.parse(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}

	// ---------------------------------------------------------------- running the screens

	/** the activity `from` starts next (waiting for it), created and shown */
	@SuppressWarnings("unchecked")
	private <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
		Intent[] started = new Intent[1];
		// The started intent is stored in an array so the lambda can hand it out.
		assertTrue("no " + type.getSimpleName(), until(() -> {
			Intent i = shadowOf(from).getNextStartedActivity();
			// The intent can be found on the starting activity or on the application.
			if (i == null) i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			// Intents with no component or for another class are skipped and dropped from the
			// queue.
			while (i != null && (i.getComponent() == null || !i.getComponent().getClassName().equals(type.getName()))) {
				i = shadowOf(from).getNextStartedActivity();
			}
			started[0] = i;
			return i != null;
		}));
		// The activity is built from the very intent the app started, so its extras reach it.
		T activity = Robolectric.buildActivity(type, started[0]).setup().get();
		// Lets the new screen make its first requests before the caller asserts.
		settle(3);
		return activity;
	}

	private static boolean until(BooleanSupplier done) throws InterruptedException {
		// Up to 300 rounds of 100 ms virtual main-looper time plus a 20 ms real sleep, about 30
		// virtual seconds; the condition is checked once more at the end.
		for (int i = 0; i < 300; i++) {
			if (done.getAsBoolean()) return true;
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// The real sleep gives the app's worker threads and the service time to answer.
			Thread.sleep(20);
		}
		return done.getAsBoolean();
	}

	private static void settle(int rounds) throws InterruptedException {
		for (int i = 0; i < rounds; i++) {
			// Same step as in until(), for a fixed number of rounds.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static boolean visible(Activity a, int id) {
		View v = a.findViewById(id);
		// isShown() also requires every parent to be visible.
		return v != null && v.getVisibility() == View.VISIBLE && v.isShown();
	}

	/** a list's row for an adapter position, as the list would show it */
	private static View row(AdapterView<?> list, int position) {
		// A null convertView makes the adapter build a new row, which works for rows that are not
		// on screen.
		return list.getAdapter().getView(position, null, (ViewGroup) list);
	}

	/** the text a view shows, lists with all their rows and an expandable list with its groups and children */
	private static String text(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		// An invisible view is skipped with everything inside it.
		if (v == null || v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
		// ExpandableListView is checked before AdapterView, since it is one too; this branch reads
		// groups and children from the expandable adapter.
		if (v instanceof ExpandableListView) {
			ExpandableListView e = (ExpandableListView) v;
			android.widget.ExpandableListAdapter a = e.getExpandableListAdapter();
			for (int g = 0; a != null && g < a.getGroupCount(); g++) {
				// Each group is built as expanded and all its children are read, whether or not
				// the list has expanded it.
				collect(a.getGroupView(g, true, null, e), sb);
				for (int c = 0; c < a.getChildrenCount(g); c++) collect(a.getChildView(g, c, false, null, e), sb);
			}
		} else if (v instanceof AdapterView) {
			Adapter a = ((AdapterView<?>) v).getAdapter();
			// Every adapter position is read, including rows not on screen.
			for (int i = 0; a != null && i < a.getCount(); i++) collect(a.getView(i, null, (ViewGroup) v), sb);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
		}
	}

	private static String typeOf(Intent i) {
		// The intent may be null when no activity has started yet.
		return i == null ? null : i.getType();
	}
}
