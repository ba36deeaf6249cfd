package com.welvotec.util.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AsyncHttpClientTest {

	private HttpServer server;
	private String base;

	@Before
	public void startServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// answers with the method and the decoded form it got
		server.createContext("/echo", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				String form = URLDecoder.decode(read(ex.getRequestBody()), "UTF-8");
				reply(ex, 200, ex.getRequestMethod() + " " + form);
			}
		});
		server.createContext("/broken", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				read(ex.getRequestBody());
				reply(ex, 500, "服务忙");
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	/** what the handler saw, and whether each call came on the main thread */
	static class Recorder extends AsyncHttpResponseHandler {
		final List<String> calls = new ArrayList<String>();
		boolean allOnMain = true;
		String content;
		Throwable error;
		volatile boolean done;

		private void note(String call) {
			calls.add(call);
			allOnMain &= Looper.myLooper() == Looper.getMainLooper();
		}

		@Override
		public void onStart() {
			note("start");
		}

		@Override
		public void onSuccess(String content) {
			note("success");
			this.content = content;
			done = true;
		}

		@Override
		public void onFailure(Throwable error, String content) {
			note("failure");
			this.error = error;
			this.content = content;
			done = true;
		}
	}

	private static void waitFor(Recorder r) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!r.done && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue("no answer delivered", r.done);
	}

	@Test
	public void postSendsTheFormAndDeliversTheAnswerOnTheMainThread() throws Exception {
		RequestParams params = new RequestParams();
		params.put("userCode", "u 1&2");
		params.put("name", "张三");
		Recorder r = new Recorder();

		new AsyncHttpClient().post(base + "/echo", params, r);
		waitFor(r);

		assertEquals("[start, success]", r.calls.toString());
		assertTrue(r.allOnMain);
		assertNull(r.error);
		assertEquals("POST userCode=u 1&2&name=张三", r.content);
	}

	@Test
	public void anErrorStatusIsDeliveredAsFailureWithTheBody() throws Exception {
		Recorder r = new Recorder();

		new AsyncHttpClient().post(base + "/broken", new RequestParams(), r);
		waitFor(r);

		assertEquals("[start, failure]", r.calls.toString());
		assertTrue(r.allOnMain);
		assertNotNull(r.error);
		assertEquals("服务忙", r.content);
	}

	@Test
	public void noServerIsDeliveredAsFailure() throws Exception {
		int port = server.getAddress().getPort();
		server.stop(0);
		Recorder r = new Recorder();

		new AsyncHttpClient().post("http://127.0.0.1:" + port + "/echo", new RequestParams(), r);
		waitFor(r);

		assertEquals("[start, failure]", r.calls.toString());
		assertTrue(r.allOnMain);
		assertTrue(r.error instanceof IOException);
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int len;
		while ((len = in.read(buf)) != -1) {
			bos.write(buf, 0, len);
		}
		return bos.toString("UTF-8");
	}

	private static void reply(HttpExchange ex, int code, String body) throws IOException {
		byte[] data = body.getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		ex.sendResponseHeaders(code, data.length);
		OutputStream out = ex.getResponseBody();
		out.write(data);
		out.close();
	}
}
