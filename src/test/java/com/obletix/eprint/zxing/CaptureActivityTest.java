package com.obletix.eprint.zxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Activity;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.obletix.eprint.scanning.OpenCameraInterface;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.CameraFeed;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CaptureActivityTest {

	@After
	public void noStandInCamera() {
		System.clearProperty(OpenCameraInterface.class.getName());
	}

	@Test
	public void returnsTheTextOfTheQrCodeShownToTheCamera() throws Exception {
		System.setProperty(OpenCameraInterface.class.getName(), CameraFeed.class.getName());
		BitMatrix qr = new QRCodeWriter().encode("S20A1B2C3", BarcodeFormat.QR_CODE, 240, 240);
		int[] argb = new int[240 * 240];
		for (int y = 0; y < 240; y++) {
			for (int x = 0; x < 240; x++) {
				argb[y * 240 + x] = qr.get(x, y) ? 0xff000000 : 0xffffffff;
			}
		}
		CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class).setup().get();

		assertTrue(CameraFeed.show(argb, 240, 240));
		for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}

		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("S20A1B2C3", shadowOf(activity).getResultIntent().getBundleExtra("bundle").getString("result"));
	}
}
