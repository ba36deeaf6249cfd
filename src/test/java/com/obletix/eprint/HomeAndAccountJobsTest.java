package com.obletix.eprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;

import com.obletix.eprint.adapter.ExpandableListViewAdapter;
import com.obletix.eprint.entity.ClassInfo;
import com.obletix.eprint.other.Other;
import com.obletix.eprint.ui.BookListActivity;
import com.obletix.eprint.ui.DEPrintActivity;
import com.obletix.eprint.ui.ModifyPwdActivity;
import com.obletix.eprint.ui.PrintUpSdCardActivity;
import com.obletix.eprint.util.BPUtil;
import com.obletix.eprint.util.LocalDbApi;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeAndAccountJobsTest {

	/** Job 5: only the code drawn into the picture lets the new password go to changePwd.htm. */
	@Test
	public void changePasswordNeedsThePictureCode() throws Exception {
		final List<String> forms = new ArrayList<String>();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/api/changePwd.htm", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				forms.add(new Scanner(ex.getRequestBody(), "UTF-8").useDelimiter("\\A").next());
				byte[] body = "{\"result\":\"1\"}".getBytes("UTF-8");
				ex.sendResponseHeaders(200, body.length);
				OutputStream out = ex.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		// the screen's plain-http host is sent to the stand-in on loopback
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		try {
			ModifyPwdActivity activity = Robolectric.buildActivity(ModifyPwdActivity.class).setup().get();
			((EditText) activity.findViewById(R.id.old_pwd)).setText("123456");
			((EditText) activity.findViewById(R.id.pwd_1)).setText("654321");
			((EditText) activity.findViewById(R.id.pwd_2)).setText("654321");
			EditText code = (EditText) activity.findViewById(R.id.code);

			code.setText(BPUtil.getInstance().getCode() + "0");
			activity.findViewById(R.id.dl_btn).performClick();
			assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());

			activity.findViewById(R.id.random_image).performClick(); // draws a new code
			code.setText(BPUtil.getInstance().getCode());
			activity.findViewById(R.id.dl_btn).performClick();
			long end = System.currentTimeMillis() + 10000;
			while (!activity.isFinishing() && System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(10);
			}
			assertEquals(1, forms.size());
			assertTrue(forms.get(0), forms.get(0).contains("repwd=654321"));
			assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		} finally {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
			server.stop(0);
		}
	}

	/** Jobs 2, 3: sign-in and registration record the login in the local store. */
	@Test
	public void localStoreKeepsTheLoginMark() {
		LocalDbApi.update("login", 1);
		assertEquals(1, RuntimeEnvironment.getApplication()
				.getSharedPreferences(LocalDbApi.NAME, Context.MODE_PRIVATE).getInt("login", 0));
	}

	/** Job 19: a tapped sub-class opens its book list. */
	@Test
	public void libraryClassOpensItsBookList() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ClassInfo top = new ClassInfo();
		top.setClassName("文学");
		ClassInfo child = new ClassInfo();
		child.setClassName("小说");
		child.setClassCode("C01");
		top.setChildList(Arrays.asList(child));
		ExpandableListViewAdapter adapter = new ExpandableListViewAdapter(activity, new ArrayList<ClassInfo>());
		adapter.setData(Arrays.asList(top));

		GridView grid = (GridView) adapter.getChildView(0, 0, true, null, new ExpandableListView(activity))
				.findViewById(R.id.channel_item_child_gridView);
		grid.performItemClick(null, 0, 0);

		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(BookListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("C01", ((ClassInfo) next.getSerializableExtra("class")).getClassCode());
	}

	/** Job 9: print again with a PDF from the phone goes to the PDF print screen. */
	@Test
	public void printAgainWithAPdfOpensThePdfPrintScreen() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Other.printPDF = null;

		assertTrue(DEPrintActivity.print(activity, Uri.fromFile(new File("/sdcard/doc/a.pdf"))));

		assertEquals("/sdcard/doc/a.pdf", Other.printPDF.getUrl());
		assertEquals(PrintUpSdCardActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(!DEPrintActivity.print(activity, Uri.fromFile(new File("/sdcard/doc/a.txt"))));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
