package com.obletix.eprint.sprint;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obletix.eprint.BaseActivity;
import com.obletix.eprint.R;
import com.obletix.eprint.other.Other;
import com.obletix.eprint.service.ImagePrintService;
import com.obletix.eprint.service.PrintService;
import com.obletix.eprint.sprint.asynctask.PrintImagesTask;
import com.obletix.eprint.sprint.common.CommonMeta;
import com.obletix.eprint.sprint.common.Constants;
import com.obletix.eprint.sprint.common.SettingData;
import com.obletix.eprint.sprint.network.PrintCommandImage;
import com.obletix.eprint.sprint.network.WifiNetwork;
import com.obletix.eprint.sprint.runable.BootRunnable;
import com.obletix.eprint.sprint.ui.ScanActivity;
import com.obletix.eprint.sprint.ui.ScanAndCopyActivity;
import com.obletix.eprint.sprint.utils.SprintUtil;
import com.obletix.eprint.ui.LoadingActivity;
import com.obletix.eprint.ui.MainActivity;
import com.obletix.eprint.ui.PrintInfoActivity;
import com.obletix.eprint.ui.PrintResultActivity;
import com.obletix.eprint.ui.PrintUpActivity;
import com.obletix.eprint.ui.SignInActivity;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import standin.PrintServiceStandIn;
import standin.PrinterStandIn;

/** Direct print over Wi-Fi and scanning on the printer stand-in (jobs 21 and 22). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DirectPrintAndScanJobsTest.JoiningWifi.class)
public class DirectPrintAndScanJobsTest {

	/** the multifunction printer of the seed (PR0201), the one the scan screen lists */
	static final String MFP = "127.0.0.23";
	/** where it listens */
	String mfp;

	PrinterStandIn printers;
	Context app;

	@Before
	public void start() throws Exception {
		PrintServiceStandIn.start().reset();
		printers = PrinterStandIn.start();
		printers.reset();
		mfp = PrinterStandIn.address(MFP);
		app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// the phone is on its home Wi-Fi and sees the printers' access point
		WifiManager wifi = wifi();
		ScanResult ap = new ScanResult();
		ap.SSID = CommonMeta.SSID_A_NAME + "-SN2001";
		shadowOf(wifi).setScanResults(Collections.singletonList(ap));
		JoiningWifi.join(wifi, "home");
		// the service the manifest declares, as the device hosts it for bindService
		Intent bind = new Intent("com.obletix.eprint.service.ImagePrintService").setPackage(app.getPackageName());
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName(app, ImagePrintService.class),
				Robolectric.buildService(ImagePrintService.class).create().get().onBind(bind));
		Intent print = new Intent("com.obletix.eprint.service.PrintService").setPackage(app.getPackageName());
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(print,
				new ComponentName(app, PrintService.class), Robolectric.buildService(PrintService.class).create().get().onBind(print));
		BaseActivity.mPrinterMap.clear();
		Other.printImageList.clear();
		SprintUtil.selectPrinter = null;
	}

	@After
	public void noSecretWentInCleartext() {
		assertEquals("tokens or passwords sent over plain HTTP", "[]", String.valueOf(PrintServiceStandIn.start().cleartextSecrets()));
	}

	/**
	 * Job 21: a picture from the phone; the print screen joins the printers' Wi-Fi, shows each
	 * printer's state as the printer answers it, and the chosen printer receives the page.
	 */
	@Test
	public void pictureIsPrintedStraightToThePrinter() throws Exception {
		printers.status("127.0.0.21", "busy");
		MainActivity main = startApp();
		main.findViewById(R.id.phone_image).performClick();
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file("photo.jpg", jpeg(Color.RED)))));
		ActivityController<PrintUpActivity> up = controller(PrintUpActivity.class);
		signIn();
		up.pause().resume();
		PrintUpActivity screen = up.get();

		TextView busy = text(screen, "王府井1号机");
		assertTrue(wifi().getConnectionInfo().getSSID().contains(CommonMeta.SSID_A_NAME));
		run(() -> text(screen, "（正忙）") != null);
		((View) busy.getParent()).performClick();
		run(() -> ShadowToast.showedToast("打印机正忙"));
		((View) text(screen, "前门1号机").getParent()).performClick();
		run(() -> String.valueOf(((TextView) screen.findViewById(R.id.total_money)).getText()).equals(" ¥ 0.50"));
		screen.findViewById(R.id.up_btn).performClick();

		next(PrintInfoActivity.class);
		// the printer reports the page printed; the screen shows the end state
		Activity result = next(PrintResultActivity.class);
		assertEquals("您的订单已打印完成！", ((TextView) result.findViewById(R.id.print_result)).getText().toString());
		assertEquals(1, printers.jobs(MFP).size());
		assertEquals(1, ((List<?>) printers.jobs(MFP).get(0).get("pages")).size());
		assertTrue(printers.jobs("127.0.0.21").isEmpty());
	}

	/**
	 * Job 21, at the start: the home screen connects in the background: it sees the printers'
	 * access point, joins it, finds the printers by mDNS and selects the one found first.
	 */
	@Test
	public void startJoinsThePrintersWifiAndSelectsAFoundPrinter() throws Exception {
		// a fresh start of the app process
		MainActivity.mBootRunnable = null;
		Constants.startNFC = 0;
		Constants.wifiCheckEnable = false;
		startApp();
		run(() -> Constants.wifiCheckEnable);
		assertTrue(wifi().getConnectionInfo().getSSID().contains(CommonMeta.SSID_A_NAME));
		assertEquals(2, Constants.wifiConnectionMode);
		String found = BootRunnable.getPrinterData(0).getIpAddress();
		assertTrue(found, found.matches("127\\.0\\.\\d+\\.2[1-5]")); // a printer stand-in
		assertEquals(found, BootRunnable.getAPIP());
		assertEquals(found, SettingData.getInstance(app).getSettingString(SettingData.KEY_PRINTER_IP));
	}

	/**
	 * Job 22, the scan screen (no screen of the app opens it; it is built as the system would):
	 * it picks the multifunction printer, scans from it, shows the page and hands it to print.
	 */
	@Test
	public void scanScreenScansAndHandsThePageToPrint() throws Exception {
		byte[] page = jpeg(Color.GREEN);
		printers.scanImage(MFP, page);
		startApp();
		ScanActivity screen = Robolectric.buildActivity(ScanActivity.class).setup().get();
		run(() -> mfp.equals(SprintUtil.getSelectPrinter()));
		screen.findViewById(R.id.scan_image).performClick();
		run(() -> screen.findViewById(R.id.scan_saveBtn).isEnabled());
		assertTrue(((ImageView) screen.findViewById(R.id.scan_image)).getDrawable() != null);

		screen.findViewById(R.id.scan_saveBtn).performClick();
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("已扫描1张，确认打印？", shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		next(PrintUpActivity.class);
		assertEquals(1, Other.printImageList.size());
		assertArrayEquals(page, Files.readAllBytes(new File(Other.printImageList.get(0).getUrl()).toPath()));
	}

	/** Job 22: the scan and copy screen joins the printer's Wi-Fi, scans from it, and prints the copy. */
	@Test
	public void scanAndCopyScansThenPrintsTheCopy() throws Exception {
		byte[] page = jpeg(Color.BLUE);
		printers.scanImage(MFP, page);
		MainActivity main = startApp();
		ScanAndCopyActivity screen = signedInAtScanAndCopy(main);
		// the first tap picks the one multifunction printer, the next one scans
		screen.findViewById(R.id.scan_reScanBtn).performClick();
		run(() -> mfp.equals(Other.printIp));
		run(() -> screen.findViewById(R.id.scan_reScanBtn).isEnabled());
		screen.findViewById(R.id.scan_reScanBtn).performClick();
		run(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("已扫描完成"));
		assertEquals("最后一页，第 1 页已扫描完成并保存至相册。", ShadowToast.getTextOfLatestToast());
		File[] saved = new File(screen.getExternalFilesDir("sprint"), "scanImage").listFiles();
		assertEquals(1, saved == null ? 0 : saved.length);
		assertArrayEquals(page, Files.readAllBytes(saved[0].toPath()));
		assertTrue(((ImageView) screen.findViewById(R.id.scan_image)).getDrawable() != null);
		assertTrue(screen.findViewById(R.id.scan_saveBtn).isEnabled());

		screen.findViewById(R.id.scan_saveBtn).performClick();
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("已扫描1张，确认打印？", shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		run(() -> printers.jobs(MFP).size() == 1);
		Map<String, Object> job = printers.jobs(MFP).get(0);
		assertEquals(Boolean.TRUE, job.get("complete"));
		assertEquals(1, ((List<?>) job.get("pages")).size());

		// the screen opened again, the printer chosen before: it scans and prints again
		main.onLogin(3);
		ScanAndCopyActivity again = next(ScanAndCopyActivity.class);
		ShadowToast.reset();
		again.findViewById(R.id.scan_reScanBtn).performClick();
		run(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("已扫描完成"));
		again.findViewById(R.id.scan_saveBtn).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		run(() -> printers.jobs(MFP).size() == 2);
	}

	/** Job 22, ID card copy: the two sides of a card, scanned, are printed on one page; the next card's with its own back. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the copy's pixels
	public void eachIdCardIsCopiedWithItsOwnBack() throws Exception {
		ScanAndCopyActivity screen = signedInAtScanAndCopy(startApp());
		screen.findViewById(R.id.copy_saveBtn).performClick();
		ImageView front = screen.findViewById(R.id.copy_card_one_image), back = screen.findViewById(R.id.copy_card_two_image);
		front.performClick(); // the first tap picks the one multifunction printer
		run(() -> mfp.equals(Other.printIp));
		for (Color[] card : new Color[][] { { Color.GREEN, Color.BLUE }, { Color.GREEN, Color.RED } }) {
			scanSide(front, card[0]);
			scanSide(back, card[1]);
		}
		run(() -> printers.jobs(MFP).size() >= 2);
		List<?> page = (List<?>) ((List<?>) printers.jobs(MFP).get(1).get("pages")).get(0);
		BufferedImage copy = ImageIO.read(new ByteArrayInputStream((byte[]) page.get(page.size() - 1)));
		Color lower = new Color(copy.getRGB(copy.getWidth() / 2, copy.getHeight() * 3 / 4));
		assertTrue(String.valueOf(lower), lower.getRed() > lower.getBlue()); // the second card's back, red
	}

	/** a card side scanned from the printer, once its slot shows it */
	void scanSide(ImageView side, Color colour) throws Exception {
		printers.scanImage(MFP, jpeg(colour));
		Object shown = side.getDrawable();
		side.performClick();
		run(() -> side.getDrawable() != shown);
	}

	/** The command bytes built for pages: each picture a page, in the order given, the job closed. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the pages' pixels
	public void picturesAreSentAsPagesInOrder() throws Exception {
		Other.printIp = mfp;
		PrintCommandImage.authCode = "AUTH-PAGES";
		ArrayList<Uri> uris = new ArrayList<Uri>();
		uris.add(Uri.fromFile(file("red.jpg", jpeg(Color.RED))));
		uris.add(Uri.fromFile(file("blue.jpg", jpeg(Color.BLUE))));
		Other.odUri = uris; // as the image print service hands them over
		ImagePrintService.res = "init";
		new PrintImagesTask(uris, app.getExternalFilesDir("sprint").toString(), app).execute();
		run(() -> "ok".equals(ImagePrintService.res) && !printers.jobs(MFP).isEmpty()); // the printer keeps a job once it has read it
		assertTrue(PrintImagesTask.isPrintOk);
		Map<String, Object> job = printers.jobs(MFP).get(0);
		assertEquals(Boolean.TRUE, job.get("complete"));
		assertEquals("AUTH-PAGES", ((Map<?, ?>) job.get("pjl")).get("FAUTHCODE"));
		@SuppressWarnings("unchecked")
		List<List<byte[]>> pages = (List<List<byte[]>>) job.get("pages");
		assertEquals(2, pages.size());
		assertTrue(redOverBlue(pages.get(0).get(0)) > 0);
		assertTrue(redOverBlue(pages.get(1).get(0)) < 0);
	}

	/** A lost connection: the printer cuts the job off, the app reports the print failed. */
	@Test
	public void lostConnectionFailsThePrint() throws Exception {
		Other.printIp = mfp;
		printers.dropAfter(MFP, 0);
		// eight pages of about 1.2 MB: more than the socket buffers can take in before the cut,
		// so the app is still sending when it comes
		ArrayList<Uri> uris = new ArrayList<Uri>(Collections.nCopies(8, Uri.fromFile(file("noise.jpg", noise()))));
		Other.odUri = uris;
		ImagePrintService.res = "init";
		new PrintImagesTask(uris, app.getExternalFilesDir("sprint").toString(), app).execute();
		run(() -> "ok".equals(ImagePrintService.res) && !printers.jobs(MFP).isEmpty()); // the printer keeps a job once it has read it
		assertFalse(PrintImagesTask.isPrintOk);
		assertEquals(Boolean.FALSE, printers.jobs(MFP).get(0).get("complete"));
	}

	// ---- helpers ----

	/** the phone's Wi-Fi, as the app's direct-print code holds it */
	WifiManager wifi() {
		return WifiNetwork.getInstance(app).wifiManager;
	}

	/** the visible TextView showing text, once the screen shows it */
	static TextView text(Activity a, String text) {
		TextView[] found = new TextView[1];
		run(() -> (found[0] = find(a.getWindow().getDecorView(), text)) != null);
		return found[0];
	}

	static TextView find(View v, String text) {
		if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText())) && v.isShown()) {
			return (TextView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView t = find(((ViewGroup) v).getChildAt(i), text);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	File file(String name, byte[] data) throws Exception {
		File f = new File(app.getExternalFilesDir("pictures"), name);
		Files.write(f.toPath(), data);
		return f;
	}

	/** red minus blue of the picture's middle */
	static int redOverBlue(byte[] jpeg) throws Exception {
		BufferedImage img = ImageIO.read(new ByteArrayInputStream(jpeg));
		Color c = new Color(img.getRGB(img.getWidth() / 2, img.getHeight() / 2));
		return c.getRed() - c.getBlue();
	}

	/** a picture that compresses badly, so that sending it takes many writes */
	static byte[] noise() throws Exception {
		BufferedImage img = new BufferedImage(1200, 1700, BufferedImage.TYPE_INT_RGB);
		Random r = new Random(1);
		for (int y = 0; y < img.getHeight(); y++) {
			for (int x = 0; x < img.getWidth(); x++) {
				img.setRGB(x, y, r.nextInt());
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", out);
		return out.toByteArray();
	}

	/** the launcher, up to the home screen */
	static MainActivity startApp() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Robolectric.buildActivity(LoadingActivity.class, launch).setup();
		return next(MainActivity.class);
	}

	/** the screen the app starts next (of the type given), as the system opens it */
	static <T extends Activity> T next(Class<T> type) {
		return controller(type).get();
	}

	static <T extends Activity> ActivityController<T> controller(Class<T> type) {
		Intent[] started = new Intent[1];
		run(() -> {
			for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
				if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
					started[0] = i;
					return true;
				}
			}
			return false;
		});
		return Robolectric.buildActivity(type, started[0]).setup();
	}

	/** a member signed in, the scan and copy screen, once it knows the printers' state */
	ScanAndCopyActivity signedInAtScanAndCopy(MainActivity main) {
		main.findViewById(R.id.lin_4).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.textView1).performClick();
		signIn();
		// the home screen's scan-and-copy tab (select(3)), reached through its login listener
		main.onLogin(3);
		ScanAndCopyActivity screen = next(ScanAndCopyActivity.class);
		// on the printers' Wi-Fi the screen has asked the printers their state
		run(() -> BaseActivity.mPrinterMap.containsKey("PR0201") && "idle".equals(BaseActivity.mPrinterMap.get("PR0201").getRealStatus()));
		assertTrue(wifi().getConnectionInfo().getSSID().contains(CommonMeta.SSID_A_NAME));
		return screen;
	}

	/** signs the seed member in on the sign-in screen the app opened */
	void signIn() {
		SignInActivity s = next(SignInActivity.class);
		((EditText) s.findViewById(R.id.name_pd)).setText("13800000000");
		((EditText) s.findViewById(R.id.pwd_content)).setText("123456");
		shadowOf(s).setCurrentFocus(s.findViewById(R.id.pwd_content));
		s.findViewById(R.id.dl_btn).performClick();
		run(() -> !app.getSharedPreferences("User_preservation", Context.MODE_PRIVATE).getString("token", "").isEmpty());
	}

	/** runs the main looper while background work answers, until done (at most 60 s) */
	static void run(BooleanSupplier done) {
		boolean ok = false;
		for (long end = System.currentTimeMillis() + 60000; !(ok = done.getAsBoolean()) && System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		assertTrue("timed out", ok);
	}

	static byte[] jpeg(Color c) throws Exception {
		BufferedImage img = new BufferedImage(120, 170, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(c);
		g.fillRect(0, 0, 120, 170);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", out);
		return out.toByteArray();
	}

	/** Robolectric's Wi-Fi, where enabling a saved network joins it (the phone gets .1 of the printers' block there, as a rule 127.0.0.1) */
	@Implements(WifiManager.class)
	public static class JoiningWifi extends ShadowWifiManager {
		@Implementation
		protected boolean enableNetwork(int netId, boolean attemptConnect) {
			for (WifiConfiguration c : getConfiguredNetworks()) {
				if (c.networkId == netId && attemptConnect) {
					setConnectionInfo(info(c.SSID));
				}
			}
			return super.enableNetwork(netId, attemptConnect);
		}

		static void join(WifiManager wifi, String ssid) {
			shadowOf(wifi).setConnectionInfo(info(ssid));
		}

		static WifiInfo info(String ssid) {
			WifiInfo info = ShadowWifiInfo.newInstance();
			shadowOf(info).setSSID(ssid.replace("\"", ""));
			try {
				shadowOf(info).setInetAddress(InetAddress.getByName(PrinterStandIn.address("127.0.0.1")));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			return info;
		}
	}
}
