/*
 * Drives the app's account screens from launch under Robolectric, the way a person would: typing
 * into fields, clicking views and following each started activity. The HTTP answers come from the
 * service object started before each test, which also records calls, members, check codes, crash
 * reports and any secrets sent in cleartext. Because those answers arrive on other threads, most
 * steps poll with until(), which alternates running the main looper with short sleeps. Screens are
 * reached only through the intents the app starts: waitNext() takes the next one from the queue,
 * and open() builds and resumes the activity it names.
 */
package com.obletix.eprint.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obletix.eprint.R;
import com.obletix.eprint.util.BPUtil;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.kymjs.kjframe.utils.FileUtils;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.PrintServiceStandIn;

/** Jobs 1-6 and 20: start, sign in, register, password recovery and change, profile, crash report. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	/**
	 * MOBILE and PWD make up the member that the tests sign in with after each reset.
	 */
	private static final String MOBILE = "13800000000", PWD = "123456";
	private PrintServiceStandIn service;

	@Before
	public void startService() {
		// The service persists across tests, so reset() clears members, codes and recorded calls
		// left by earlier tests.
		service = PrintServiceStandIn.start();
		service.reset();
	}

	@After
	public void noSecretWentInCleartext() {
		// Compares the text form of the recorded list with "[]", so any single recorded entry
		// fails the test after it has otherwise passed.
		assertEquals("tokens or passwords sent over plain HTTP", "[]", String.valueOf(service.cleartextSecrets()));
	}

	// ---------------------------------------------------------------- the jobs

	@Test
	public void startOpensHomeWithItsTabsAndExitClosesAll() throws Exception {
		MainActivity main = start();
		assertTrue(service.calls().contains("/api/queryMember.htm"));
		// The update dialog appears only after the member query answers, so the test polls for it
		// instead of checking at once.
		assertTrue(until(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(update).getMessage().toString().contains("v1.1.0"));
		// The negative button dismisses the update prompt so the home screen can be clicked.
		update.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertTrue(main.findViewById(R.id.sdcardl).isShown());
		click(main, R.id.lin_4);
		assertTrue(main.findViewById(R.id.textView1).isShown());
		assertFalse(main.findViewById(R.id.sdcardl).isShown());
		click(main, R.id.lin_1);
		assertTrue(main.findViewById(R.id.sdcardl).isShown());
		click(main, R.id.lin_2);
		assertEquals(PointListMapActivity.class.getName(), waitNext().getComponent().getClassName());

		SignInActivity signIn = signInScreen(main);
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The first back press only shows this toast, and the second press must then close both
		// the home screen and the sign-in screen opened over it.
		assertEquals("再次点击退出", ShadowToast.getTextOfLatestToast());
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing() && signIn.isFinishing());
	}

	@Test
	public void signInStoresTheLoginForTheOtherScreensAndSignOutDropsIt() throws Exception {
		MainActivity main = start();
		signIn(main, MOBILE, PWD);
		SharedPreferences prefs = main.getSharedPreferences("User_preservation", Context.MODE_PRIVATE);
		// The sign-in answer is written to the "User_preservation" preferences, which the other
		// screens read the login from.
		assertEquals("M0001", prefs.getString("userCode", ""));
		assertTrue(until(() -> "小印".equals(text(main, R.id.textView2))));
		assertEquals("¥ 50.00", text(main, R.id.recharge));

		MemberInformationForMainActivity info = go(main, R.id.textView2, MemberInformationForMainActivity.class);
		click(info, R.id.exitt); // sign out
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // 确定
		assertTrue(until(info::isFinishing));
		// After sign-out the stored token reads back as empty, which is what the default "" also
		// gives when the key is removed.
		assertEquals("", prefs.getString("token", ""));
		assertTrue(until(() -> main.findViewById(R.id.textView1).isShown()));
	}

	@Test
	public void registerWithACheckCodeThenSignIn() throws Exception {
		MainActivity main = start();
		RegisteredActivity reg = go(signInScreen(main), R.id.registered, RegisteredActivity.class);
		type(reg, R.id.phoneNum, "13900000001");
		click(reg, R.id.get_authCode);
		type(reg, R.id.authCode, sms("13900000001"));
		type(reg, R.id.passWord, "abcdef");
		type(reg, R.id.repassWord, "abcdef");
		click(reg, R.id.dl_btn);
		assertTrue(until(reg::isFinishing));
		// After a successful registration, the app finishes the form and starts the home screen.
		assertEquals(MainActivity.class.getName(), waitNext().getComponent().getClassName());
		assertNotNull(service.member("13900000001"));

		// Clearing the stored login makes the new start signed out, so the sign-in screen is
		// reachable again.
		reg.getSharedPreferences("User_preservation", Context.MODE_PRIVATE).edit().clear().commit();
		signIn(start(), "13900000001", "abcdef");
	}

	@Test
	public void recoverThePasswordThenSignInWithTheNewOne() throws Exception {
		MainActivity main = start();
		SignInActivity signIn = signInScreen(main);
		ForGetActivity forget = go(signIn, R.id.no_git, ForGetActivity.class);
		type(forget, R.id.login_name, MOBILE);
		click(forget, R.id.get_checkcode);
		type(forget, R.id.checkcode, sms(MOBILE));
		click(forget, R.id.dl_btn);
		PwdTwoActivity two = open(waitNext(), PwdTwoActivity.class);
		type(two, R.id.newpass, "654321");
		type(two, R.id.newpassConfirm, "654321");
		click(two, R.id.dl_btn);
		PwdEndActivity end = open(waitNext(), PwdEndActivity.class);
		SignInActivity again = go(end, R.id.dl_btn, SignInActivity.class);
		// Opening sign-in from the final step must also finish every screen of the recovery chain
		// behind it.
		assertTrue(until(() -> signIn.isFinishing() && forget.isFinishing() && two.isFinishing()));
		login(again, MOBILE, PWD);
		// The old password has to be refused now, which proves the service applied the change.
		assertEquals("登录失败：用户名或密码错误", ShadowToast.getTextOfLatestToast());
		login(again, MOBILE, "654321");
		assertTrue(again.isFinishing());
	}

	@Test
	public void changeThePasswordWithThePictureCode() throws Exception {
		MainActivity main = start();
		signIn(main, MOBILE, PWD);
		ModifyPwdActivity modify = go(main, R.id.lin_pwd, ModifyPwdActivity.class);
		changePassword(modify, PWD, "654321");
		assertTrue(until(modify::isFinishing));
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		main.getSharedPreferences("User_preservation", Context.MODE_PRIVATE).edit().clear().commit();
		signIn(start(), MOBILE, "654321");
	}

	@Test
	public void profileShowsTheMemberAndTakesNewNameAndMobile() throws Exception {
		MainActivity main = start();
		signIn(main, MOBILE, PWD);
		assertTrue(until(() -> "小印".equals(text(main, R.id.textView2))));
		MemberInformationForMainActivity info = go(main, R.id.textView2, MemberInformationForMainActivity.class);
		assertEquals("小印", text(info, R.id.Name));
		assertEquals(MOBILE, text(info, R.id.phonec));

		CousNameActivity name = go(info, R.id.name, CousNameActivity.class);
		type(name, R.id.ed_text, "印小二");
		click(name, R.id.dl_btn);
		assertTrue(until(name::isFinishing));

		PhoneWriteActivity phone = go(info, R.id.mac, PhoneWriteActivity.class);
		type(phone, R.id.login_name, "13900000002");
		click(phone, R.id.get_checkcode);
		type(phone, R.id.checkcode, sms("13900000002"));
		type(phone, R.id.pwd, PWD);
		click(phone, R.id.dl_btn);
		assertTrue(until(phone::isFinishing));
		// Looking the member up under the new number and finding the new name shows that both
		// edits reached the service.
		assertEquals("印小二", service.member("13900000002").get("name"));

		MainActivity home = start(); // a new query
		click(home, R.id.lin_4);
		assertTrue(until(() -> "印小二".equals(text(home, R.id.textView2))));
		MemberInformationForMainActivity again = go(home, R.id.textView2, MemberInformationForMainActivity.class);
		assertEquals("印小二", text(again, R.id.Name));
		assertEquals("13900000002", text(again, R.id.phonec));
	}

	@Test
	public void aCrashLogIsReportedAtTheNextStart() throws Exception {
		start();
		// An exception left uncaught in a thread is expected to go through the app's crash
		// handler, which writes the log.
		Thread crash = new Thread(() -> {
			throw new IllegalStateException("j9 crash");
		});
		crash.start();
		// join() waits until the handler has finished before the log file is checked.
		crash.join();
		File log = FileUtils.getSaveFile("KJLibrary", RuntimeEnvironment.getApplication().getPackageName() + ".log");
		assertTrue(log.length() > 0);
		start();
		assertTrue(until(() -> !service.crashReports().isEmpty()));
		assertTrue(String.valueOf(service.crashReports().get(0).get("errorInfo")).contains("j9 crash"));
		// Once its report has been sent, the app is expected to delete the log.
		assertTrue(until(() -> !log.exists()));
	}

	// ---------------------------------------------------------------- checks and error paths

	@Test
	public void signInChecksTheFields() throws Exception {
		SignInActivity s = signInScreen(start());
		// Each row holds a mobile, a password and the toast expected for them. The rows run from
		// an empty name, through a 7-digit mobile, an empty password and a 3-character password,
		// to a well-formed but wrong password.
		String[][] cases = { { "", PWD, "用户名不能为空" }, { "1380000", PWD, "用户名格式不正确" }, { MOBILE, "", "密码不能为空" },
				{ MOBILE, "123", "密码应该为6-20位字符" }, { MOBILE, "000000", "登录失败：用户名或密码错误" } };
		for (String[] c : cases) {
			login(s, c[0], c[1]);
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
		assertFalse(s.isFinishing());
	}

	@Test
	public void registerChecksTheFieldsAndTheCode() throws Exception {
		RegisteredActivity reg = go(signInScreen(start()), R.id.registered, RegisteredActivity.class);
		click(reg, R.id.dl_btn);
		assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.phoneNum, "13900000003");
		type(reg, R.id.passWord, "abc");
		click(reg, R.id.dl_btn);
		assertEquals("密码应该为6-20位字符", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.passWord, "abcdef");
		type(reg, R.id.repassWord, "abcdeg");
		click(reg, R.id.dl_btn);
		assertEquals("两次输入的密码不一致.", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.repassWord, "abcdef");
		click(reg, R.id.dl_btn);
		// The fields are valid at this point, so the only thing still missing is a requested check
		// code.
		assertEquals("请获取验证码", ShadowToast.getTextOfLatestToast());
		click(reg, R.id.get_authCode);
		// The "x" prefix guarantees a wrong code while still waiting for a real one to be issued.
		type(reg, R.id.authCode, "x" + sms("13900000003"));
		click(reg, R.id.dl_btn);
		toastShows("验证码不正确");
		// A rejected code must leave no member created on the service.
		assertNull(service.member("13900000003"));
	}

	@Test
	public void passwordScreensRefuseBadInput() throws Exception {
		MainActivity main = start();
		ForGetActivity forget = go(signInScreen(main), R.id.no_git, ForGetActivity.class);
		type(forget, R.id.login_name, "13900000004");
		click(forget, R.id.get_checkcode);
		toastShows("该手机号码未注册");

		signIn(main, MOBILE, PWD);
		ModifyPwdActivity modify = go(main, R.id.lin_pwd, ModifyPwdActivity.class);
		// A picture code of "0000" is entered without generating a picture first, so the check
		// fails before the old password is looked at.
		type(modify, R.id.code, "0000");
		type(modify, R.id.old_pwd, PWD);
		type(modify, R.id.pwd_1, "654321");
		type(modify, R.id.pwd_2, "654321");
		click(modify, R.id.dl_btn);
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		// This time the picture code is correct but the old password is wrong, so the service does
		// the refusing.
		changePassword(modify, "000000", "654321");
		toastShows("原密码不正确");
		assertFalse(modify.isFinishing());
	}

	@Test
	public void profileRefusesBadInputAndAnExpiredLoginGoesToSignIn() throws Exception {
		MainActivity main = start();
		signIn(main, MOBILE, PWD);
		assertTrue(until(() -> "小印".equals(text(main, R.id.textView2))));
		MemberInformationForMainActivity info = go(main, R.id.textView2, MemberInformationForMainActivity.class);
		CousNameActivity name = go(info, R.id.name, CousNameActivity.class);
		type(name, R.id.ed_text, "印");
		click(name, R.id.dl_btn);
		assertEquals("您的昵称太短，长度为2-15位！", ShadowToast.getTextOfLatestToast());
		PhoneWriteActivity phone = go(info, R.id.mac, PhoneWriteActivity.class);
		type(phone, R.id.login_name, MOBILE);
		click(phone, R.id.get_checkcode);
		assertEquals("新手机号码与原手机号码相同", ShadowToast.getTextOfLatestToast());
		type(phone, R.id.login_name, "13800000001");
		click(phone, R.id.get_checkcode);
		toastShows("该手机号码已注册");

		service.reset(); // the login runs out
		click(info, R.id.hd);
		// popuone is read directly from the activity to reach the popup's photo choice.
		info.popuone.getContentView().findViewById(R.id.t2).performClick(); // take a photo
		Intent camera = next();
		// The camera result carries a 4x4 bitmap under "data", which is enough for the screen to
		// act on it with its stored login.
		Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
		shadowOf(info).receiveResult(camera, Activity.RESULT_OK, photo);
		// After the reset the service no longer knows that login, so the app must clear its token
		// and open sign-in.
		assertTrue(until(() -> "".equals(info.getSharedPreferences("User_preservation", Context.MODE_PRIVATE).getString("token", ""))));
		assertEquals(SignInActivity.class.getName(), waitNext().getComponent().getClassName());
	}

	// ---------------------------------------------------------------- a person's steps

	/** from the launcher: LoadingActivity, then the home screen it opens */
	private MainActivity start() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The launcher intent has to name LoadingActivity, and LoadingActivity must start
		// MainActivity next.
		open(launch, LoadingActivity.class);
		return open(waitNext(), MainActivity.class);
	}

	/** the Me tab's sign-in link */
	private SignInActivity signInScreen(MainActivity main) throws Exception {
		click(main, R.id.lin_4);
		return go(main, R.id.textView1, SignInActivity.class);
	}

	private void signIn(MainActivity main, String mobile, String pwd) throws Exception {
		SignInActivity s = signInScreen(main);
		login(s, mobile, pwd);
		assertTrue(s.isFinishing());
		// A non-empty stored token is the proof that sign-in succeeded, beyond the screen closing.
		assertTrue(main.getSharedPreferences("User_preservation", Context.MODE_PRIVATE).getString("token", "").length() > 0);
	}

	private void login(SignInActivity s, String mobile, String pwd) throws Exception {
		type(s, R.id.name_pd, mobile);
		type(s, R.id.pwd_content, pwd);
		// The toast count is noted before the click, so a toast with the same text as the last one
		// still counts as a new answer.
		int toasts = ShadowToast.shownToastCount();
		click(s, R.id.dl_btn);
		// The result is ignored on purpose, and each caller checks the outcome it expects.
		until(() -> s.isFinishing() || ShadowToast.shownToastCount() > toasts);
	}

	private void changePassword(ModifyPwdActivity modify, String old, String pwd) {
		type(modify, R.id.old_pwd, old);
		type(modify, R.id.pwd_1, pwd);
		type(modify, R.id.pwd_2, pwd);
		click(modify, R.id.random_image); // a new picture; its code is read off it
		// BPUtil is a single shared instance, so the test reads the same code the app drew.
		type(modify, R.id.code, BPUtil.getInstance().getCode());
		click(modify, R.id.dl_btn);
	}

	private static void type(Activity a, int id, String text) {
		EditText field = (EditText) a.findViewById(id);
		field.requestFocus();
		shadowOf(a).setCurrentFocus(field); // the field tapped
		field.setText(text);
	}

	private static void click(Activity a, int id) {
		View v = a.findViewById(id);
		assertNotNull(v);
		v.performClick();
		// Running the main looper lets work the click posted finish before the next step.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** clicks a view that opens the screen type */
	private static <T extends Activity> T go(Activity a, int id, Class<T> type) throws InterruptedException {
		click(a, id);
		return open(waitNext(), type);
	}

	/** the check code as its SMS reaches the phone, once the app has had the service's answer */
	private String sms(String mobile) throws InterruptedException {
		assertTrue(until(() -> service.lastCheckCode(mobile) != null));
		// With a condition that is never true, this just runs 10 rounds, about one second of
		// looper time, so the app handles the service's answer before the code is typed.
		until(() -> false, 10);
		return service.lastCheckCode(mobile);
	}

	/** waits for a message on the screen */
	private static void toastShows(String message) throws InterruptedException {
		// When the toast never shows, this comparison reports the actual latest toast as the
		// failure.
		if (!until(() -> ShadowToast.showedToast(message))) {
			assertEquals(message, ShadowToast.getTextOfLatestToast());
		}
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static <T extends Activity> T open(Intent intent, Class<T> type) {
		// A null intent means no screen opened, and the latest toast usually tells why.
		assertNotNull("no screen opened; last toast: " + ShadowToast.getTextOfLatestToast(), intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// setup() takes the activity through create, start and resume, so its views are ready to
		// use.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static Intent next() {
		// Each call removes the intent from the queue, so every started screen is returned only
		// once.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static Intent waitNext() throws InterruptedException {
		// A one-slot array lets the lambda pass out the intent it took, since a lambda cannot
		// assign to a local variable.
		Intent[] got = new Intent[1];
		until(() -> (got[0] = next()) != null);
		return got[0];
	}

	/** runs the main looper while the HTTP calls come back, until done (at most about 15 s) */
	private static boolean until(BooleanSupplier done) throws InterruptedException {
		// 150 rounds of 100 ms of looper time gives the 15 s bound.
		return until(done, 150);
	}

	private static boolean until(BooleanSupplier done, int rounds) throws InterruptedException {
		for (int i = 0; i < rounds; i++) {
			// The check runs before idling, so a condition that is already true returns without
			// advancing the looper.
			if (done.getAsBoolean()) {
				return true;
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// This real sleep gives background HTTP threads time to deliver, while idleFor only
			// advances simulated time.
			Thread.sleep(20);
		}
		return false;
	}
}
